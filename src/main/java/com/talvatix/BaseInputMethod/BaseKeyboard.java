/*
 * Keyboard base class holding a name, a previous-keyboard index, a dictionary locale and a
 * three-state shift (off, on, locked). setShifted and setShiftLocked change mShiftState only when
 * the layout has a shift key. After each change they call setShiftViewAsState to update that key,
 * and they call the shiftStateHasChanged hook when the state actually moved. showScreenDimensions
 * only logs display metrics and a resolution class.
 */
package com.talvatix.BaseInputMethod;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.ezsip.Keyboard;

import java.lang.reflect.Method;

public class BaseKeyboard extends Keyboard implements MNKeyboard {
	private static final String TAG = "BaseInputMethod-MNKeyboard";
	
	// Preference identifier of this keyboard
	protected String mPrefId;
	
	/**
	 * Stays null with the two-argument constructor; getDefaultDictionaryLocale reports null as "".
	 */
	protected String mDefaultDictionary;
	protected Context mContext;
	/**
	 * Null after the two-argument constructor; showScreenDimensions creates it on demand.
	 */
	protected DisplayMetrics metrics;
	protected String mName;
    protected int prevKbIndex;
    
	public static final int ICON_MODE_RJ = 0;
	public static final int ICON_MODE_BM = 1;
	public static final int ICON_MODE_JW = 2;
	public static final int ICON_MODE_EN = 3;

	/**
	 * Always one of the STICKY_KEY values, starting at OFF.
	 */
	protected int mShiftState = STICKY_KEY_OFF;

	/**
	 * These values 1 to 3 are the same numbers passed to the shift key's setStatus.
	 */
	public static final int STICKY_KEY_OFF    = 1;
	public static final int STICKY_KEY_ON     = 2;
	public static final int STICKY_KEY_LOCKED = 3;

        public static final int SPLIT_NORMAL = 1;
	public static final int SPLIT_SHIFT  = 2;	
	
	
	
	/**
	 * Sets only mContext; mDefaultDictionary and metrics stay null and prevKbIndex keeps its
	 * default of 0.
	 */
	public BaseKeyboard(Context context, int xmlLayoutResId) {
		super(context , xmlLayoutResId);
		mContext = context;
	}

	public BaseKeyboard(Context context, int xmlLayoutResId,
					String defaultDict) {
		super(context , xmlLayoutResId);
		prevKbIndex=0;
		initMNKeyboard(context, defaultDict);
	}

	/**
	 * mode is ignored; after this() sets mContext, initMNKeyboard sets it again and also sets the
	 * dictionary and metrics.
	 */
	public BaseKeyboard(Context context, int layoutTemplateResId,
			String defaultDict, int mode) {
		this(context,layoutTemplateResId);
		prevKbIndex=0;
		initMNKeyboard(context, defaultDict);
	}

	private void initMNKeyboard(Context context, String defaultDict) {
		mDefaultDictionary = defaultDict;
		mContext = context;
		metrics = new DisplayMetrics();
	}
	
        @Override
	public Keyboard getKeyboard() {
		return this;
	}

	@Override
    public void setName(String name) {
		mName = name;
	}

	@Override
	public String getName() {
		return mName;
	}

        @Override
        public void setPrevKbIndex(int index) {
                prevKbIndex = index;
        }

        @Override
        public int getPrevKbIndex() {
                return prevKbIndex;
        }

	@Override
	public String getKeyboardPrefId() {
		return mPrefId;
	}
	
	@Override
	public String getDefaultDictionaryLocale() {
		return (mDefaultDictionary == null) ? "" : mDefaultDictionary;
	}

	@Override
	public void setModeKeyIcon(int icon_mode) {
	}

	@Override
	public void setImeOptions(Resources res, int options) {
	}

	/**
	 * Passing true locks from any state; passing false only lowers LOCKED to ON and leaves OFF or
	 * ON unchanged. The key view is refreshed even when nothing changed. Returns true only if the
	 * state moved, and returns false at once when there is no shift key.
	 */
	@Override
	public boolean setShiftLocked(boolean shiftLocked) {
		boolean shiftChanged = false;
		if (!keyboardSupportShift()) return shiftChanged;
		int oldShiftState = mShiftState;
		if (shiftLocked) {
			mShiftState = STICKY_KEY_LOCKED;
		}
		else {
			if (mShiftState == STICKY_KEY_LOCKED) 
				mShiftState = STICKY_KEY_ON;
		}
		setShiftViewAsState();
		if (mShiftState != oldShiftState) shiftStateHasChanged(mShiftState);
		if (oldShiftState != mShiftState) shiftChanged = true;
		return shiftChanged;
	}

        @Override
	public boolean isShifted() {
		if (!keyboardSupportShift()) return false;
		// Both ON and LOCKED count as shifted.
		return mShiftState == STICKY_KEY_OFF ? false : true;
	}

        @Override
	public boolean setShifted(boolean shiftState) {
		boolean shiftChanged = false;
		if (keyboardSupportShift()) {
			int oldShiftState = mShiftState;
			if (shiftState == false)
				mShiftState = STICKY_KEY_OFF;
			else {
                                // only set to STICKY_KEY_ON if it's off
				Log.i(TAG,"   mShiftState=" + mShiftState);
				if (mShiftState == STICKY_KEY_OFF) {
					Log.i(TAG, "  ==> STICKY_KEY_OFF. Turning it on");
					mShiftState = STICKY_KEY_ON;
				}
			}
			setShiftViewAsState();
			if (mShiftState != oldShiftState) shiftStateHasChanged(mShiftState);
			if (mShiftState != oldShiftState) shiftChanged=true;
		}
		else {
			 // doesn't call shiftStateHasChanged here
			super.setShifted((shiftState));
		}
		return shiftChanged;
	}
	
	/**
	 * Use this as a notification that mShiftState has changed.
	 * @param newShiftState the new shift state
	 */
	protected void shiftStateHasChanged(int newShiftState) {		
	}

        @Override
	public boolean keyboardSupportShift() {
		// Every shift method checks this first; support depends only on the inherited mShiftKey
		// being set.
		return mShiftKey != null;
	}

       /**
        * Updates the shift key view to match mShiftState
        */
        @Override
	public void setShiftViewAsState() {
		if (mShiftKey == null) return;
		// The key's on flag is set only in the locked state.
		mShiftKey.on = (mShiftState == STICKY_KEY_LOCKED);
		// mName must already be set, or startsWith throws NullPointerException. Keyboards whose
		// name starts with "Symbols" keep their key status unchanged.
		if (!mName.startsWith("Symbols")) { 			
			switch (mShiftState) {
			  case STICKY_KEY_OFF:
				mShiftKey.setStatus(1);
				break;
			  case STICKY_KEY_ON:
				mShiftKey.setStatus(2);
				break;
			  case STICKY_KEY_LOCKED:
				mShiftKey.setStatus(3);
			  	break;
			}
		}
	}

         @Override
	public boolean isShiftLocked() {
		return (mShiftState == STICKY_KEY_LOCKED);
	}
	
	protected void showScreenDimensions(String tag) {
		
		// Replaces mContext with the service instance, so later uses of mContext see this context
		// too.
		mContext = HTCIMEService.peekInstance();
	    if (metrics == null)
	    	metrics = new DisplayMetrics();
	    
		WindowManager wm = (WindowManager) mContext.getSystemService(
				Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		Log.i(tag, "----- Display Metrics -----");
		Log.i(tag, "density:       " + metrics.density);
		Log.i(tag, "scaledDensity: " + metrics.scaledDensity);
		Log.i(tag, "densityDpi:    " + metrics.densityDpi);
		Log.i(tag, "heightPixels:  " + metrics.heightPixels);
		Log.i(tag, "widthPixels:   " + metrics.widthPixels);
		Log.i(tag, "xdpi:          " + metrics.xdpi);
		Log.i(tag, "ydpi:          " + metrics.ydpi);
		// Width in dp is pixels / (dpi / 160); for example 720 px at 320 dpi gives 360 dp.
		Log.i(tag, "width in dp:   "+ (metrics.widthPixels  / (metrics.densityDpi / 160f)));
		Log.i(tag, "---------------------------");

		int mWidth  = metrics.widthPixels;
		int mHeight = metrics.heightPixels;

		
	         // If getRawWidth or getRawHeight cannot be found or invoked, the exception is
	         // swallowed and the metrics width and height are used instead.
	         try {
	             Method mGetRawW = Display.class.getMethod("getRawWidth");
	             Method mGetRawH = Display.class.getMethod("getRawHeight");

	             mWidth  = (Integer) mGetRawW.invoke(display);
	             mHeight = (Integer) mGetRawH.invoke(display);
	             Log.i(tag, "----- Display Metrics from getRawWidth & getRawHeight (ICS)  -----");
	             Log.i(tag, "rawWidth:      " + mWidth);
	             Log.i(tag, "rawHeight:     " + mHeight);
	             Log.i(tag, "------------------------------------------------------------------");
	         } catch (Exception exception) {
	         }


		// Each class matches a portrait width (narrower than tall) or a landscape width (wider
		// than tall). 1280x720 and 720x1280 both give 720p. 480x800 gives WVGA, but 480x320 is
		// landscape and gives HVGA. Sizes other than 720p and above need an exact width match, and
		// any other size falls to the default.
		if ((mWidth >= 720 && mWidth < mHeight) || (mWidth >= 1280 && mWidth > mHeight)) { //720p Res-xhdpi
			Log.i(tag,"Using 720p Resolution, xhdpi");
		}
		else if ((mWidth == 540 && mWidth < mHeight) || (mWidth == 960 && mWidth > mHeight)) { //QHD Res-hdpi
			Log.i(tag,"Using QHD Resolution, hdpi");
		}
		else if ((mWidth == 480 && mWidth < mHeight) || (mWidth == 800 && mWidth > mHeight)) { //WVGA Res-hdpi
			Log.i(tag,"Using WVGA Resolution, hdpi");
		}
		else if ((mWidth == 320 && mWidth < mHeight) || (mWidth == 480 && mWidth > mHeight)) { //HVGA Res-mdpi
			Log.i(tag,"Using HVGA Resolution, mdpi");
		}
		else {
			Log.i(tag,"Will use default displayables");
		}
	}
}
