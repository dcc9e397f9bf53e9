/*
 * Extends the input-field widget from NonAndroidSDK.HAHtcSpecificInputField so that its counter
 * and two buttons can be driven by a Bundle of keyed values. The constructor empties the widget.
 * It then uses reflection on com.htc.widget.HtcSpecificInputField to null its main editor and call
 * initialMode, installEditor and installButtonContainer in that order. The mode comes from the
 * static mAPButtonMode, so that field must be set before the view is built.
 * updateHtcSpecificInputFieldUI applies only the keys that are present. The selector, text-color
 * and icon-color setters act on the Buttons cached by getButton, and icon IDs are resolved in the
 * package named by mAPPackageName.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HtcSpecificInputFieldView extends NonAndroidSDK.HAHtcSpecificInputField {
    public static String getACTION_CUSTOMIZE_LAND_UI() {
        return "CUSTOMIZE_LAND_UI";
    }

    public static String getATTR_BUTTON_MODE() {
        return "BUTTON_MODE";
    }
    
    public static int getBUTTON_TEXT() {
        return 8;
    }

    public static int getKEYCODE_BTN_ONCLICK_2() {
        return 268435458;
    }

    public static int getKEYCODE_BTN_ONCLICK_1() {
        return 268435457;
    }

    /**
     * Static and shared by all instances, and read only in the constructor, so changing it later
     * does not affect views that already exist. With the default of -1 every bit is set, so -1 |
     * EDITOR_CUSTOMIZED is still -1.
     */
    static public int mAPButtonMode = -1;
    /**
     * Package whose resources getAPDrawable uses to resolve button icon IDs. It is static, so all
     * instances share it.
     */
    static public String mAPPackageName = null;
    private Context mContext = null;
    /**
     * Filled lazily by getButton on first use and never rebuilt, so buttons added to the hierarchy
     * afterwards are not seen.
     */
    private List<Button> mBtnList = null;
    
    /**
     * Builds a new APKResTool on every call from the current mAPPackageName, so the ID is looked
     * up in that package's resources, not in this app's.
     */
    private Drawable getAPDrawable(final int resid) {
        APKResTool ResTool = new APKResTool(mAPPackageName, mContext);
        return ResTool.getDrawableById(resid);
    }
    
	public HtcSpecificInputFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mIsUnSyncWithIME = true;
		// Drops whatever the superclass constructor added, so the reflective install calls below
		// start from an empty layout.
		removeAllViews();

		// Rebuild the widget's internals without the main editor, via its non-public members
		Class<?> clazz = ReflectUtil.getClass("com.htc.widget.HtcSpecificInputField");
		// The field is looked up on the HTC widget class itself and set on this instance before
		// any install call runs.
		Field f = ReflectUtil.getField(clazz, "mMainEditor");
		ReflectUtil.setFieldValue(this, f, null);
		
		// Runs before the two install calls, passing mAPButtonMode ORed with the EDITOR_CUSTOMIZED
		// bit.
		Method m1 = ReflectUtil.getMethod(clazz, "initialMode", int.class);
		ReflectUtil.invoke(this, null, m1, mAPButtonMode|EDITOR_CUSTOMIZED);

		Method m2 = ReflectUtil.getMethod(clazz, "installEditor");
		ReflectUtil.invoke(this, null, m2);

		Method m3 = ReflectUtil.getMethod(clazz, "installButtonContainer");
		ReflectUtil.invoke(this, null, m3);
	}
	
	/**
	 * Each key is applied only when present, so a Bundle with one key changes one property and
	 * leaves the rest untouched. Suffix 1 maps to button index 0 and suffix 2 to index 1. A null
	 * ui throws on the first containsKey.
	 */
	public void updateHtcSpecificInputFieldUI(Bundle ui){
		if(ui.containsKey("COUNTER_TEXT")){
			String counterText = ui.getString("COUNTER_TEXT");
			setCounterText(counterText);
		}
		if(ui.containsKey("COUNTER_COLOR")){
			int counterColor = ui.getInt("COUNTER_COLOR");
			setCounterColor(counterColor);
		}
		if(ui.containsKey("COUNTER_SHOWN")){
			boolean counterShown = ui.getBoolean("COUNTER_SHOWN");
			setCounterShown(counterShown);
		}
		if(ui.containsKey("BTN_ENABLE_1")){
			boolean btnEnable = ui.getBoolean("BTN_ENABLE_1");
			setButtonEnable(0, btnEnable);
		}
		if(ui.containsKey("BTN_ENABLE_2")){
			boolean btnEnable = ui.getBoolean("BTN_ENABLE_2");
			setButtonEnable(1, btnEnable);
		}
		// The value is an int and is passed straight through as the visibility of the button.
		if(ui.containsKey("BTN_SHOWN_1")){
			int btnShown = ui.getInt("BTN_SHOWN_1");
			setButtonVisibility(0, btnShown);
		}
		if(ui.containsKey("BTN_SHOWN_2")){
			int btnShown = ui.getInt("BTN_SHOWN_2");
			setButtonVisibility(1, btnShown);
		}
		// The ID is resolved in the mAPPackageName package through getAPDrawable, not in this app.
		if(ui.containsKey("BTN_ICON_RES_ID_1")){
			int btnIconResID = ui.getInt("BTN_ICON_RES_ID_1");
			setButtonIconDrawable(0, getAPDrawable(btnIconResID));
		}
		if(ui.containsKey("BTN_ICON_RES_ID_2")){
			int btnIconResID = ui.getInt("BTN_ICON_RES_ID_2");
			setButtonIconDrawable(1, getAPDrawable(btnIconResID));
		}
		if(ui.containsKey("BTN_LIGHTON_1")){
			boolean lighton = ui.getBoolean("BTN_LIGHTON_1");
			setTextButtonLightOn(0, lighton);
		}
		if(ui.containsKey("BTN_LIGHTON_2")){
			boolean lighton = ui.getBoolean("BTN_LIGHTON_2");
			setTextButtonLightOn(1, lighton);
		}
		if(ui.containsKey("BTN_TEXT_1")){
			String btnText = ui.getString("BTN_TEXT_1");
			setButtonText(0, btnText);
		}
		if(ui.containsKey("BTN_TEXT_2")){
			String btnText = ui.getString("BTN_TEXT_2");
			setButtonText(1, btnText);
		}
		if(ui.containsKey("BTN_CONTENTDESCRIPTION_1")){
			String btnContentDesc = ui.getString("BTN_CONTENTDESCRIPTION_1");
			setButtonContentDescription(0, btnContentDesc);
		}
		if(ui.containsKey("BTN_CONTENTDESCRIPTION_2")){
			String btnContentDesc = ui.getString("BTN_CONTENTDESCRIPTION_2");
			setButtonContentDescription(1, btnContentDesc);
		}
		if(ui.containsKey("BTN_1_TEXT_COLOR")){
			int btnTextColor = ui.getInt("BTN_1_TEXT_COLOR");
			setButtonTextColor(0, btnTextColor);
		}
		if(ui.containsKey("BTN_2_TEXT_COLOR")){
			int btnTextColor = ui.getInt("BTN_2_TEXT_COLOR");
			setButtonTextColor(1, btnTextColor);
		}
		if(ui.containsKey("BTN_1_ICON_COLOR")){
			int btnIconColor = ui.getInt("BTN_1_ICON_COLOR");
			setButtonIconColor(0, btnIconColor);
		}
		if(ui.containsKey("BTN_2_ICON_COLOR")){
			int btnIconColor = ui.getInt("BTN_2_ICON_COLOR");
			setButtonIconColor(1, btnIconColor);
		}
		// A false value does nothing. This method never removes a selector background once it is
		// applied.
		if(ui.containsKey("BTN_1_SELECTOR")){
			boolean btnSelector = ui.getBoolean("BTN_1_SELECTOR");
			if(btnSelector){
				setButtonSelector(0);
			}
		}
		if(ui.containsKey("BTN_2_SELECTOR")){
			boolean btnSelector = ui.getBoolean("BTN_2_SELECTOR");
			if(btnSelector){
				setButtonSelector(1);
			}
		}
	}
	
	/**
	 * Scans only two levels: direct children that are ViewGroups, and their direct Button
	 * children, in child order. Index 0 is therefore the first Button found. The cached list can
	 * be empty but is never null.
	 */
	private List<Button> getButton(){
		if(mBtnList == null){
			mBtnList = new ArrayList<Button>();		
			int childCount = this.getChildCount();
			for(int i = 0; i < childCount; i++){
				View child = this.getChildAt(i);
				if(child instanceof ViewGroup){
					ViewGroup group = (ViewGroup)child;
					int childCount2 = group.getChildCount();
					for(int j = 0; j < childCount2; j++){
						View child2 = group.getChildAt(j);
						if(child2 instanceof Button){
							mBtnList.add((Button)child2);
						}
					}
				}
			}
		}
		return mBtnList;
	}
	
	private void setButtonSelector(int index){
		List<Button> btnList = getButton();
		if(btnList != null && index >= 0 && index < btnList.size()){
			final int[] colorTypedArray = {
                android.R.attr.listSelector
			};
			// Reads android.R.attr.listSelector from the style with this numeric resource ID.
			TypedArray a = mContext.obtainStyledAttributes(2131690127, colorTypedArray);
			if( a != null ){
				Drawable d = a.getDrawable(0);
				if(d != null){
					// A StateListDrawable is copied state by state so that entries can be
					// filtered. Any other drawable is used as it is.
					if(d instanceof StateListDrawable){
						StateListDrawable stateListDrawable = (StateListDrawable)d;
						StateListDrawable mStateListDrawable = new StateListDrawable();
						// The state accessors of StateListDrawable are hidden, so they are called by reflection
						int count = (Integer)ReflectUtil.invoke(stateListDrawable, 0, ReflectUtil.getMethod(StateListDrawable.class, "getStateCount"));
						Method m1 = ReflectUtil.getMethod(StateListDrawable.class, "getStateSet", int.class);
						Method m2 = ReflectUtil.getMethod(StateListDrawable.class, "getStateDrawable", int.class);
						for(int i = 0; i < count; i++){
							int[] stateSet = (int[]) ReflectUtil.invoke(stateListDrawable, null, m1, i);
							Drawable stateDrawable = (Drawable) ReflectUtil.invoke(stateListDrawable, null, m2, i);
							if( stateSet != null && stateDrawable != null ){
								// Only the first entry of each state set is checked. A set that
								// starts with -state_window_focused, meaning it matches when the
								// window lacks focus, is left out of the copy.
								if(stateSet[0]!=-android.R.attr.state_window_focused){
									mStateListDrawable.addState(stateSet, stateDrawable);
								}
							}
						}
						btnList.get(index).setBackground(mStateListDrawable);
					}else{
						btnList.get(index).setBackground(d);
					}
				}
				// Recycled only when obtained, and after the drawable has been read from it.
				a.recycle();
			}
			// Runs whenever the index is valid, even if no background was set above.
			setButtonPressColorEnable(index, false);
		}
	}
	
	private void setButtonTextColor(int index, int color){
		List<Button> btnList = getButton();
		if(btnList != null && index >= 0 && index < btnList.size()){
			btnList.get(index).setTextColor(color);
		}
	}
	
	private void setButtonIconColor(int index, int color){
		List<Button> btnList = getButton();
		if(btnList != null && index >= 0 && index < btnList.size()){
			// Index 0 of getCompoundDrawables is the left drawable, so only that icon is tinted.
			Drawable compoundDrawables[] = btnList.get(index).getCompoundDrawables();
			if(compoundDrawables[0] != null){
				// mutate keeps the filter from reaching other buttons that share the same drawable
				// state.
				compoundDrawables[0].mutate().
				setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}
}
