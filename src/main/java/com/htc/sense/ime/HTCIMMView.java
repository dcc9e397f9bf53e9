package com.htc.sense.ime;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.htc.sense.ime.Intf.IHandwritingSIP;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.ezsip.cpsip.PYP12SIP;
import com.htc.sense.ime.ezsip.cpsip.ZYP12SIP;
import com.htc.sense.ime.ezsip.handwriting.HandwriteBaseSIP;
import com.htc.sense.ime.ezsip.handwriting.PPStrokeView;
import com.htc.sense.ime.ui.CandidateView.CVEventListener;
import com.htc.sense.ime.ui.CandidateViewWindow;
import com.htc.sense.ime.ui.EmojiWindow;
import com.htc.sense.ime.ui.FullWCL;
import com.htc.sense.ime.ui.SpellHintWindow;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.IMGCHandler;
import com.htc.sense.ime.util.LogUtil;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SipReportUtil;

/**
 * Container of keyboard, symbol and word candidate views.
 * It is the container of the entire software keyboard.
 * Including:
 *    1. Word candidate view. Only show the suggested words.
 *    2. Symbol keyboard. A big group of buttons where user can type symbols (including all alpha-numerics).
 */
public class HTCIMMView extends LinearLayout {

	private static final String TAG = "HTCIMMView";
	/**
	 * Log.w calls run when this is at least 2, and the same value is passed to IMELog.isLoggable
	 * for the info logs.
	 */
	private static final int DEBUG = 2;

    /**
     * Only this code is public; mWCLHandler ignores msg.what and always shows the default bar with
     * arg1 as the index key.
     */
    public final static int MSG_SHOW_WCL = 1;
    /**
     * These codes are handled by mHandler near the end of the class.
     */
    private final static int SHOW_SIP_SWITCH_MENU = 2;
    private final static int INFLATE_WCL = 4;
    private final static int MSG_REMOVE_ALL_VIEWS = 6;
    private final static int MSG_CLOSE_FULL_WCL = 7;
    /**
     * Static, so every instance reports the same flag; it is set true in showIMMView and false in
     * finishInput and hideIMMView(boolean).
     */
    public static boolean getIMMViewVisible(){
       return sIMMVisible;
    }

    /**
     * Set by init; many methods call it without a null check, so init has to come first.
     */
    HTCIMEService mHTCIMM = null;
	private LayoutInflater mInflater = null;
	/**
	 * Built lazily in inflateWCL; the next-word, two-line and spelling bars are created only when
	 * the current input method has imID other than 0, so they can stay null.
	 */
	private CandidateViewWindow  mCVW = null;
	private CandidateViewWindow  mNWP_CVW = null;
	private CandidateViewWindow  m2LINES_CVW = null;
	private CandidateViewWindow  mSPELL_CVW = null;
	/**
	 * Created together with the bars in inflateWCL, so any path through getWCLById guarantees it
	 * is non-null.
	 */
	private SpellHintWindow mSpellHint = null;

    /**
     * Identifies the bar that the d-pad and selection helpers act on; showFullWCL and
     * setWCLTextByID overwrite it.
     */
    private int mWCLID = DEFAULT_WCL;

	/**
	 * Recreated by each inflateFullWCL call and by reinitWCL after a failure; its content is
	 * mFullWCL.
	 */
	private PopupWindow mFullWCLWindow = null;
    /**
     * Built only once in setHWKBSymSIP, so later calls keep the first content view and size.
     */
    PopupWindow mHWKBSymWindow = null;
    FullWCL mFullWCL = null;
	/**
	 * Scratch buffers refilled by getLocationInWindow and getLocationOnScreen; index 1 is the y
	 * value, and methods such as getSIPPosY and updateOffset read whatever the last refresh
	 * stored.
	 */
	private int  mOffsetInWindow[] = new int[2];
    private int mOffsetOnScreen[] = new int[2];
    /**
     * Candidates view handed to the service; its measured height is what getFixedWCLHeight
     * reports.
     */
    private RelativeLayout mFakeWCLView = null;

    /**
     * Both indexes are reset to 0 each time showHWKBSymSip runs and are moved only by the arrow
     * keys in handleKeycodeByHWKBSymSip.
     */
    public int     mCurHWKBSymRow = 0;         // current hardware keyboard symbols popup window row
    public int     mCurHWKBSymPos = 0;         // current hardware keyboard symbols popup window position

    /**
     * Holds one of the WCLMode values; setWCLTextByID chooses between the bars and the full list
     * from it, and setWCLButtonFocus acts only in NORMAL.
     */
    private int mWCLMode = WCLMode.CLOSE;

    /**
     * Pixel heights read from dimension resources in loadConstant; being static, they hold the
     * values loaded by the most recent instance.
     */
    private static int s2LinesWCL_HEIGHT;
    private static boolean sIMMVisible = false;
    public static int sWCL_HEIGHT;
    public static int sWCL_LAND_HEIGHT;

    /**
     * When nonzero, showWCLBar places an undragged bar at this y plus s2LinesWCL_HEIGHT minus the
     * bar height; showIMMView and showWCLBar for the two-line bar reset it to 0.
     */
    private int mCurrPos_2lineWCL = 0;
    private EmojiWindow mEmojiWindow;

    // for choosing candidate view window by view ID. Any candidate view window should fit
    public final static int DEFAULT_WCL = 0;
    /**
     * These IDs index mWCLText and mWCLIdx and select a window in getWCLById, where any unmatched
     * ID, FULLWCL_FIRSTLINE included, maps to the default bar.
     */
    public final static int NWP_WCL = 1;
    public final static int TWO_LINES_WCL = 2;
    public final static int SPELL_WCL = 3;
    public final static int FULLWCL_FIRSTLINE = 4;
    /**
     * Upper bound checked by setWCLSelByIndex_ID before indexing mWCLIdx.
     */
    public final static int MAX_WCL_NUM = 5;

    /**
     * Last y computed by calWCLPositionY, in window coordinates; updateOffset subtracts it to turn
     * a touch y into an offset inside the bar.
     */
    private int mFloatWCLY;

    public final boolean FWCL_SHOWADDWORD = false;

    /**
     * Read from preferences in loadConstant; when true, setSIPView adjusts the keyboard margins
     * and setSIPVisibility applies visibility requests.
     */
    private boolean enableaHideHWSIP = true;

    /**
     * Loads the shared heights and the hide preference before anything else so the static sizes
     * exist before the first layout.
     */
    public HTCIMMView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadConstant(context);
        mContext = context;
    }

    /** Callback of activity initialization */
	public void init(HTCIMEService i) {
		// Also clears both exception flags, so the full list and the bars are not blocked by a
		// failure from an earlier session; mInflater is needed later by inflateFullWCL, setSIPView
		// and getWCLView.
		mHTCIMM = i;
		Context c = i.getApplicationContext();
		mInflater = NonAndroidSDK.prepareIMELayoutInflater(c);
		HTCIMMData.mFullWCLException = false;
		HTCIMMData.mWCLException = false;
	}

    private Context mContext;
    private PPStrokeView mStrokeView = null;
    /**
     * Used for the 50 ms delayed show in setWCLTextByID; removing MSG_SHOW_WCL there before
     * sending means only the latest text update is shown.
     */
    private Handler mWCLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showDefaultWCL(msg.arg1);
        }
    };

    /**
     * Returns without setting anything when either the preferences or the resources are null,
     * leaving the static heights at their earlier or default values.
     */
    private void loadConstant(Context context) {

        Resources res = context.getResources();
        SharedPreferences pref = SIPUtils.getDefaultSharedPreferences(context);
        if(pref==null || res==null) return;
        sWCL_HEIGHT = res.getDimensionPixelSize(R.dimen.wcl_dimension_land);
        sWCL_LAND_HEIGHT = res.getDimensionPixelSize(R.dimen.wcl_dimension_port);
        sLAND_WCL_HEIGHT = res.getDimensionPixelSize(R.dimen.wcl_dimension_port);
        sFULL_WCL_BAR_HEIGHT = res.getDimensionPixelSize(R.dimen.wcl_dimension_land);

        // The return value is not used; the log at the end reads mStatusBarHeight from the shared
        // data.
        HTCIMMData.getStatusBarHeight(context);

        s2LinesWCL_HEIGHT = res.getDimensionPixelSize(R.dimen.two_lines_candidate_window_height);
        // The default is turned into a string because the preference is stored as a string; only
        // the text "1" turns the feature on, another number such as "0" turns it off, and
        // non-numeric text falls back to on.
        String defaultValue = Integer.toString(res.getInteger(R.integer.Feature_AutoHideHwrSipSettingDefaultValue));
        String key = res.getString(R.string.enable_hide_Hwr_sip_settings_key);
        String value = pref.getString(key, defaultValue);
        try{
            enableaHideHWSIP = Integer.parseInt(value) == 1;
        }catch(NumberFormatException e){
        	if (DEBUG>=2) {
        		Log.w(TAG, " can not resolve value of Feature_AutoHideHwrSip, Feature_AutoHideHwrSip =  " + value);
        		Log.w(TAG , " set enableaHideHWSIP = true");
        	}
        	enableaHideHWSIP = true;
        }

        if(IMELog.isLoggable(DEBUG)){
            IMELog.i(false, TAG, "sWCL_HEIGHT = " + sWCL_HEIGHT + ", HTCIMMData.mStatusBarHeight = " + HTCIMMData.mStatusBarHeight);
        }
    }


    /**
     * Posts INFLATE_WCL so the bars are built on a later pass of the message loop; a direct
     * inflateWCL call removes that pending message.
     */
    public void sendInflateWCLMSG(){
        mHandler.sendEmptyMessage(INFLATE_WCL);
    }

    /** Show input method indicator */
    public void showIMMView(boolean restarting) {

        // Needs mCurrSIP to be non-null; with no current input method eimID stays -1, so the
        // stroke panel is never shown.
        int sipID = HTCIMMData.mCurrSIP.getSIPData().sipID;
        int eimID = -1;
        if(HTCIMMData.mCurrIM!=null){
            eimID = HTCIMMData.mCurrIM.getInputMethodData().imID;
        }
        // stroke input on one of the two handwriting SIPs
        boolean strokeSip =
            (17 == sipID
             || 9 == sipID) && 2 == eimID;
        // Resets the remembered two-line position and closes any hardware symbol popup, which also
        // restores mCurrSIP to the hardware keyboard.
        mCurrPos_2lineWCL = 0;
        hideHWKBSymSip();
        // Relies on onFinishInflate having created mStrokeView.
        mStrokeView.setVisibility(strokeSip ? VISIBLE : GONE);
		if (HTCIMMView.this.getVisibility() != VISIBLE) {
	    	HTCIMMView.this.setVisibility(VISIBLE);
		}

        if(HTCIMMData.sFeature_UserProfilingLog){
            getLogShowIMMView();
        }

        // The flag has to be set before refreshIMMView, which publishes a height of 0 while the
        // flag is false or the view is not visible.
        sIMMVisible = true;
        refreshIMMView();
        //Take spell suggestion list as a popup menu, when new IM view be shown
        if(mSpellHint != null) {
        	mSpellHint.hide();
        }

        if(runLanguageSelect()) {
            //use handler to show language select window, simply show dialog will crash
            // because the input method view point windows is not finished creating, handler
            //will run after initialization, so we use it.
            mHandler.sendEmptyMessageDelayed(SHOW_SIP_SWITCH_MENU, 500);
        }
    }

    /**
     * Marks the view hidden, clears the composing rectangle, and dismisses every popup;
     * clearDragged on each bar lets the next showWCLBar recompute its position instead of keeping
     * a dragged one.
     */
    public void finishInput(boolean delayRemove) {
        sIMMVisible = false;

        // An empty composing rectangle makes calWCLPositionY ignore composing text when placing
        // bars.
        HTCIMMData.mComposingPos.setEmpty();

        //dismiss all WCL
        dismissFullWCL();
        if(mCVW!=null){
        	if(mCVW.isShowing()) {
        		mCVW.dismiss();
        		mCVW.clearDragged();
        	}
 		}
 		if(mNWP_CVW!=null){
 			if(mNWP_CVW.isShowing()) {
 				mNWP_CVW.dismiss();
 				mNWP_CVW.clearDragged();
 			}
		}
		if(m2LINES_CVW != null){
			if(m2LINES_CVW.isShowing()) {
				m2LINES_CVW.dismiss();
				m2LINES_CVW.clearDragged();
			}
		}
		if(mSPELL_CVW!=null){
			if(mSPELL_CVW.isShowing()) {
				mSPELL_CVW.dismiss();
				mSPELL_CVW.clearDragged();
			}
    	}

		if(mSpellHint != null){
			mSpellHint.dismiss();
		}

        // Reset only when the stroke panel is on screen.
        if(mStrokeView != null && mStrokeView.getVisibility() == View.VISIBLE){
            mStrokeView.reset();
        }
        if(mHandler != null){
            // Any earlier delayed removal is cancelled first so at most one is queued; with
            // delayRemove the children stay for 500 ms, and a setSIPView call in that window
            // cancels the removal again.
            mHandler.removeMessages(MSG_REMOVE_ALL_VIEWS);

            if(delayRemove){
                //Remove unused views later to prevent latency
                mHandler.sendEmptyMessageDelayed(MSG_REMOVE_ALL_VIEWS, 500);
            }else{
                removeAllViews();
            }
            // Drops a switch menu that showIMMView queued but that has not yet appeared.
            mHandler.removeMessages(SHOW_SIP_SWITCH_MENU);
        }
        dismissEmojiPopup();

        // Only the two keyboards that own a spelling container have it hidden.
        View sip = (View) HTCIMMData.mCurrSIP;
        if(sip instanceof PYP12SIP){
            ((PYP12SIP) sip).hideSpellScrollView();
        }else if(sip instanceof ZYP12SIP){
            ((ZYP12SIP) sip).hideSpellScrollView();
        }
    }

    /**
     * Wraps the real work in start and finish profiling markers and passes false, so the service
     * is always asked to hide itself.
     */
    public void hideIMMView() {
        if (HTCIMMData.mEnableProfilingLog)
            IMELog.v(false,"AutoTest","[AutoProf](301) [OTHER][HTC_IME][CLOSE SIP][START]");

        hideIMMView(false);

        if (HTCIMMData.mEnableProfilingLog)
            IMELog.v(false,"AutoTest","[AutoProf](302) [OTHER][HTC_IME][CLOSE SIP][FINISH]");
    }

    /**
     * Closes the popups and clears the composing rectangle; with delayRemove the service is not
     * asked to hide.
     */
    public void hideIMMView(boolean delayRemove) {
        dismissPopupWindows();

        HTCIMMData.mComposingPos.setEmpty();
        if(!delayRemove){
            mHTCIMM.requestHideSelf(0);
        }

        if(HTCIMMData.sFeature_UserProfilingLog){
            // Reads the visible flag before it is cleared below, so usage is counted only when the
            // keyboard was actually shown and no hardware keyboard is in use.
            if(getIMMViewVisible()&& !HTCIMMData.mbUseHWkeyboard){
                HTCIMMData.countSIPUsage();
                HTCIMMData.mPrevSIPName = "";
            }
            new LogUtil(mContext).updateTellHTCLog(mContext);
        }
        // With the flag false, refreshIMMView publishes a view height of 0.
        sIMMVisible = false;
        refreshIMMView();
        if(SipReportUtil.mIIRFlag)
            SipReportUtil.finishSIPrecord(mContext);

        System.gc();

        int eimID = -1;
        if(HTCIMMData.mCurrIM!=null){
            eimID = HTCIMMData.mCurrIM.getInputMethodData().imID;
        }
        // Only input method 0 resets the handler's state.
        if(0 == eimID) {
            IMGCHandler.reset();
         }

	}

    /**
     * Closes the full list, all bars with the spelling hint, the hardware symbol popup and the
     * emoji popup; closing the symbol popup also resets the meta state and restores mCurrSIP.
     */
    void dismissPopupWindows(){
        dismissFullWCL();

        dismissWCL();

        hideHWKBSymSip();

        dismissEmojiPopup();
    }

    /** Closing the system dialogs also closes the popups and the candidates view. */
    public void hideWindowWhileCloseSystemDialogs() {
        dismissPopupWindows();
        mHTCIMM.setCandidatesViewShown(false);
    }

    /** The language key moves to the next keyboard of the switch list; option 0 is the only one. */
    public void doLanguageOption(int option) {
        mHTCIMM.getSIPSwitcher().swicthSIP();
    }

    /** Re-evaluates the fullscreen (extract) mode after a long press was replayed into it. */
    public void doPortraitExtractMode() {
        mHTCIMM.updateFullscreenMode();
    }

    /**
     * Called directly or through mWCLHandler; key selects the highlighted index in mWCLIdx, while
     * the text always comes from the default slot. Empty or null text clears and hides the bar,
     * hides the hint and sets CLOSE; otherwise the bar is filled, sized with calWCLBarWidth and
     * shown through showWCLBar, which sets NORMAL. mCVW must already exist, as setWCLTextByID
     * inflates it first.
     */
    final void showDefaultWCL(int key){
        if(HTCIMMData.mWCLText[DEFAULT_WCL] == null
           || HTCIMMData.mWCLText[DEFAULT_WCL].equals("")){

            mCVW.clearText();

            mCVW.hide();

            mWCLMode = WCLMode.CLOSE;
            if(mSpellHint != null) {
            	mSpellHint.hide();
            }

        }else{
            mCVW.setSuggestions(HTCIMMData.mWCLText[DEFAULT_WCL], HTCIMMData.mWCLIdx[key]);
            int itemCount = mCVW.getCandidateCount();
            // A single candidate keeps the button in the pressed-selected state; with several, the
            // state is cleared.
            if(itemCount == 1){
                // just for single candidate, still highlight button
                mCVW.setButton(true, View.PRESSED_SELECTED_STATE_SET);
            }else{
                mCVW.setButton(true, View.EMPTY_STATE_SET);
            }
            mCVW.setWidth(mCVW.calWCLBarWidth());
            showWCLBar(DEFAULT_WCL);

            mWCLMode = WCLMode.NORMAL;
        }
    }
    
    /**
     * mWCLText[SPELL_WCL] must be non-null because equals is called on it. Empty text hides the
     * spelling bar, sets CLOSE, clears button focus, and passes the empty text to showFullWCL,
     * which dismisses the full list.
     */
    public void setSpellingWCLText(boolean needShowWCL) {
        if(mSPELL_CVW == null) inflateWCL();
        if(HTCIMMData.mWCLText[SPELL_WCL].equals("")){
            if(mSPELL_CVW != null){
            	mSPELL_CVW.clearText();
            	mSPELL_CVW.hide();
            }
            mWCLMode = WCLMode.CLOSE;
            if(HTCIMMData.mWCLText[SPELL_WCL].length()==0){
                setWCLButtonFocus(false, false, false, false);
            }
            //close full list if full list popups
            showFullWCL(HTCIMMData.mWCLText[SPELL_WCL], HTCIMMData.mWCLIdx[SPELL_WCL], SPELL_WCL);
        }else{
            // The bar is filled only when asked; the full list below is refreshed either way.
            if(needShowWCL) {
            	if(mSPELL_CVW != null){
	                mSPELL_CVW.setSuggestions(HTCIMMData.mWCLText[SPELL_WCL], HTCIMMData.mWCLIdx[SPELL_WCL]);
	                mSPELL_CVW.setButton(true, View.EMPTY_STATE_SET);
	                mSPELL_CVW.setWidth(mSPELL_CVW.calWCLBarWidth());
            	}
                showWCLBar(SPELL_WCL);
            }
            // Passes the text of the bar in mWCLID but tags the list as SPELL_WCL; for example,
            // with mWCLID at DEFAULT_WCL the default text is shown, and showFullWCL then sets
            // mWCLID to SPELL_WCL, so later calls use the spelling text.
            showFullWCL(HTCIMMData.mWCLText[this.mWCLID], HTCIMMData.mWCLIdx[this.mWCLID], SPELL_WCL);
        }
    }

    /**
     * Does nothing until inflateWCL has built the two-line bar.
     */
    public void setTwoLinesWCLSuggestions(String text, int idx) {
        if(m2LINES_CVW != null){
            m2LINES_CVW.setTwoLinesWCLSuggestions(text, idx);
        }
    }

	/**
	 * Returns false without changes when view is already the first child, except for sipID 7,
	 * which is always rebuilt. A pending delayed removal from finishInput is cancelled first so it
	 * cannot strip the views added here.
	 */
	public boolean setSIPView(View  view) {
        boolean retVal = true;
        final int sipID = HTCIMMData.mCurrSIP.getSIPData().sipID;
        if(mHandler != null){
            mHandler.removeMessages(MSG_REMOVE_ALL_VIEWS);
        }
		if((getChildCount() > 0 && view.equals(getChildAt(0)))
           && (7!=sipID)){
			retVal = false;
		}else{
            // When stroke input is active, the stroke panel is added first, full display width and
            // half-panel height, so it sits above the keyboard in the vertical layout.
            removeAllViews();

            int imID = -1;
            if(HTCIMMData.mCurrIM!=null){
                imID = HTCIMMData.mCurrIM.getInputMethodData().imID;
            }
            // stroke input on one of the two handwriting SIPs
            boolean strokeSip =
                (17 == sipID
                 || 9 == sipID) && 2 == imID;

            if (null != view) {
                if(strokeSip) {
                    if(IMELog.isLoggable(DEBUG)){
                        IMELog.i(false,TAG, "[setSIPView]: sipID= " + sipID);
                    }
                    ((IHandwritingSIP)view).setStrokeView(mStrokeView);
                }
                try{
                     final int w = SIPUtils.getDisplaySize(mContext, true);
                     int h;

                     if (strokeSip) {
                        // sipID 17 uses the portrait half-panel height; the other stroke keyboard
                        // uses the landscape one.
                        h = 17 == sipID ?
                                PPStrokeView.sPORT_HALF_PANEL_HEIGHT :
                             PPStrokeView.sLAND_HALF_PANEL_HEIGHT;

                        setOrientation(LinearLayout.VERTICAL);
                        this.addView(mStrokeView, new LinearLayout.LayoutParams(w, h, 0));
                        // notify sip of stroke view resolution
                        ((IHandwritingSIP)view).setPanelResolution(w,h);
                     }
                     // Added with MATCH_PARENT width and WRAP_CONTENT height (-1, -2) and no
                     // weight.
                     this.addView(view, new LinearLayout.LayoutParams(-1, -2, 0));
                     if(enableaHideHWSIP) {
                         LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                         if(strokeSip){
                             // A negative top margin equal to the keyboard height shifts the
                             // keyboard up by its full height, over the stroke panel.
                             lp.topMargin = -HTCIMMData.mCurrSIP.getSIPData().sipHeight;
                             lp.leftMargin = 0;
                         }
                         else{
                             lp.topMargin = 0;
                         }
                     }
                     // In portrait, sipIDs 12 and 10 get a spelling container beside the keyboard,
                     // which is why the orientation switches to horizontal.
                     if(HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT
                        && (12 == sipID || 10 == sipID)){
                        RelativeLayout ll = (RelativeLayout) mInflater.inflate(
                                R.layout.candidates_container, null);
                        setOrientation(LinearLayout.HORIZONTAL);
                        this.addView(ll, new LinearLayout.LayoutParams(-2, -2, 0));
                        if(view instanceof PYP12SIP){
                            PYP12SIP pp = (PYP12SIP) view;
                            pp.setSpellScrollView(ll);
                        }else if (view instanceof ZYP12SIP){
                            ZYP12SIP pp = (ZYP12SIP) view;
                            pp.setSpellScrollView(ll);
                        }
                    }
                }catch(IllegalStateException e){
                	if(DEBUG>=2) {
                		Log.w(TAG, "Exception in setSIPView(): " + e, e);
                	}
                    ViewGroup parent = ((ViewGroup) view.getParent());
                    parent.removeAllViews();
                    return false;
                }
			}
    		// Recomputes the published height after the children change.
    		refreshIMMView();
        }
        return retVal;
	}

    /**
     * Builds the popup only once; later calls are ignored while it exists. The view is detached
     * from its old parent first because a view can have only one parent, and the size is taken
     * from the current keyboard height and the display width at that moment.
     */
    public void setHWKBSymSIP(View view) {
        if (null == mHWKBSymWindow) {
            mHWKBSymWindow = new PopupWindow( mContext );
            mHWKBSymWindow.setBackgroundDrawable(null);
            if(view!=null){
                if(view.getParent() instanceof ViewGroup){
                  ((ViewGroup)view.getParent()).removeAllViews();
                }
            }
            mHWKBSymWindow.setContentView(view);
            mHWKBSymWindow.setOutsideTouchable(false);
            mHWKBSymWindow.setClippingEnabled(false);
            mHWKBSymWindow.setHeight(HTCIMMData.mCurrSIP.getSIPData().sipHeight);
            mHWKBSymWindow.setWidth(HTCIMMData.mDisplayWidth);
        }
    }

    /**
     * Shows the popup only when it is not already showing and the view is attached to a window.
     * Its y is offsetInWindow minus the keyboard height; for example, with a 300 px keyboard and
     * this view at y 900, y is 600, so the 300 px popup ends exactly at this view's top.
     */
    public void showHWKBSymSip() {
        getLocationInWindow(mOffsetInWindow);

        if (null != mHWKBSymWindow && !mHWKBSymWindow.isShowing() && getWindowToken() != null) {
          	/* set sip view be PopupWindow's parent*/
            if(HTCIMMData.mCurrSIP instanceof KeyboardView){
                ((KeyboardView)HTCIMMData.mCurrSIP).setPopupParent(this);
            }

            mHWKBSymWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0,
                    -(HTCIMMData.mCurrSIP.getSIPData().sipHeight - mOffsetInWindow[1]));
        }

        // The hint cursor is reset to the first symbol even when the popup was already open.
        mCurHWKBSymPos = 0;
        mCurHWKBSymRow = 0;
        if(HTCIMMData.mCurrSIP instanceof KeyboardView){
            ((KeyboardView) HTCIMMData.mCurrSIP).showHint(mCurHWKBSymPos);
        }
    }

    // return value: return true when symbol window is found
    public boolean hideHWKBSymSip() {
        // Returns true only when a showing popup was dismissed; only then are the meta state reset
        // and mCurrSIP restored to the hardware keyboard.
        boolean retVal = false;
        if (null != mHWKBSymWindow && mHWKBSymWindow.isShowing()) {
            mHWKBSymWindow.dismiss();

            mHTCIMM.resetMetaState();

            HTCIMMData.mCurrSIP = HTCIMMData.mCurrHWKB;

            retVal = true;
        }
        return retVal;
    }

    /**
     * countPerRow is used as cumulative end positions, so row r ends at countPerRow[r] - 1 and
     * mCurHWKBSymPos is a flat index. Returns true for arrows and most other keys, which are
     * consumed, and false for delete, enter, center, menu and back, or when the current keyboard
     * is not a KeyboardView.
     */
    public boolean handleKeycodeByHWKBSymSip(int kcode){
        boolean redraw = false;
        boolean retVal = false;
        if(HTCIMMData.mCurrSIP instanceof KeyboardView){

        int row = ((KeyboardView)HTCIMMData.mCurrSIP).getTotalRows();
        int[] countPerRow = ((KeyboardView) HTCIMMData.mCurrSIP).getCountPerRow();

        switch(kcode){
        //arrow key event
        case KeyEvent.KEYCODE_DPAD_UP:
            // Moving up subtracts the length of the row being left; with counts {10, 20, 25}, row
            // 1 position 15 becomes row 0 position 5.
            if(mCurHWKBSymRow > 0){
                mCurHWKBSymRow--;
                if(countPerRow != null && mCurHWKBSymPos > 0)
                    mCurHWKBSymPos -= countPerRow[mCurHWKBSymRow + 1] - countPerRow[mCurHWKBSymRow];
                redraw = true;
            }
            retVal = true;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // Moving down adds the length of the row being entered; with counts {10, 20, 25}, row
            // 0 position 5 becomes row 1 position 15.
            if(mCurHWKBSymRow < row - 1){
                mCurHWKBSymRow++;
                if(countPerRow != null
                   && mCurHWKBSymPos <  countPerRow[row - 1]){
                    mCurHWKBSymPos += countPerRow[mCurHWKBSymRow] - countPerRow[mCurHWKBSymRow - 1];
                }
                redraw = true;
            }
            retVal = true;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Stepping left past the start of a row moves to the previous row; with counts {10,
            // 20, 25}, row 1 position 10 becomes position 9, which is at most 10 - 1, so the row
            // becomes 0.
            if(mCurHWKBSymPos > 0){
                mCurHWKBSymPos--;
                if(mCurHWKBSymRow > 0){
                    if(mCurHWKBSymPos <= countPerRow[mCurHWKBSymRow - 1] - 1){
                        mCurHWKBSymRow--;
                    }
                }
                redraw = true;
            }
            retVal = true;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Stepping right stops at the last symbol (countPerRow[row - 1] - 1) and moves to the
            // next row once the position passes the current row's end.
            if(countPerRow != null && mCurHWKBSymPos <  countPerRow[row - 1] - 1){
                mCurHWKBSymPos++;
                if(mCurHWKBSymPos > countPerRow[mCurHWKBSymRow] - 1){
                   mCurHWKBSymRow ++;
                }
                redraw = true;
            }
            retVal = true;
            break;
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_BACK:
            break;
        // other key event
        default:
            retVal = true;
        }

        if(redraw){
            ((KeyboardView)HTCIMMData.mCurrSIP).showHint(mCurHWKBSymPos);
        }
        }

        return retVal;
    }

    /**
     * Also refreshes the shared mOffsetInWindow buffer that other position methods read.
     */
    public int getLocationTop(){
        getLocationInWindow(mOffsetInWindow);
        return mOffsetInWindow[1];
    }

    /**
     * Creates the stroke panel that showIMMView, setSIPView and finishInput use.
     */
    @Override
    public void onFinishInflate() {
        mStrokeView = new PPStrokeView(mContext);
    }

    /**
     * Dismisses any earlier list before replacing it and builds a new popup each call; callers
     * follow this with mFullWCL.init. A click on the list background goes through the delayed
     * handleFullWCLClose, and clipping is turned off so the popup may extend past the screen
     * edges.
     */
    final void inflateFullWCL(Context context) {
        if(mFullWCL != null){
            mFullWCL.dismiss();
        }
        mFullWCL = (FullWCL) mInflater.inflate(R.layout.full_wcl, null);
        mFullWCL.setPadding(0, 0, 0, 0);
        mFullWCL.requestLayout();
        mFullWCL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFullWCLClose();
            }
        });
        mFullWCL.setBackgroundColor(context.getResources().getColor(R.color.full_wcl_bg_color));
        mFullWCLWindow = new PopupWindow( mContext );
        mFullWCLWindow.setBackgroundDrawable(null);
        mFullWCLWindow.setClippingEnabled( false );
        mFullWCLWindow.setContentView(mFullWCL);
    }

    /**
     * Both are set in loadConstant; the first is the bar height in landscape, and the second is
     * subtracted from the full list height as its bar.
     */
    static private int sLAND_WCL_HEIGHT;
    static private int sFULL_WCL_BAR_HEIGHT;

    /**
     * Shared by the default and spelling bars. type selects the action and pos carries a value:
     * type 0 opens the full list for pos, except pos 3, which only sends an event; type 1 is a
     * drag offset; types 2 to 6 and 8 send an internal key code with pos in its low bits, -1
     * mapped to 0. For example, type 3 with pos 2 sends 0x7120002.
     */
    CVEventListener floatWCLListener = 
    	new CVEventListener() {
    	  public void eventProcess_I(int type, int pos) {
              switch (type) {
              case 0:
                  // The full list is inflated lazily on the first drop-down.
                  if(mFullWCL==null){
                      //inflate full window
                      inflateFullWCL(mHTCIMM);
                      mFullWCL.init(mHTCIMM, HTCIMMView.this);
                  }
                  mFullWCL.setPressAtBottomLine(false);
                  if(pos == 3) {
                      mHTCIMM.sendInternalKeyEvent(0x7530000);
                  }
                  else {
                      showFullWCL(pos);
                      mHTCIMM.sendInternalKeyEvent(0x7510000);
                  }
                  break;
              case 1:
                  updateWCLWin_ID(DEFAULT_WCL, pos);
                  break;
              case 2:
                  mHTCIMM.sendInternalKeyEvent(((pos!=-1)?pos:0) | 0x70b0000);
                  // The report is given the 1-based position, so pos 0 is recorded as 1.
                  SipReportUtil.recordWCL(pos + 1);
                  break;
              case 3:
                  mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7120000);
                  break;
              case 4:
                  mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7230000);
                  break;
              case 5:
                  mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7490000);
                  break;
              case 6:
                  mHTCIMM.sendInternalKeyEvent(0x7100000 | (pos==-1?0:pos));
                  break;
              case 8:
                  mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7520000);
                  break;
              default: break;
              }
      }
    };

    /**
     * Used by the next-word bar; unlike the shared listener, type 0 always opens the full list
     * without sending an event, drags move NWP_WCL, and there is no type 8.
     */
    CVEventListener predictWCLListener =
        	new CVEventListener() {
        	  public void eventProcess_I(int type, int pos) {
	              switch (type) {
	          	  case 0:
	                  if(mFullWCL==null){
	                      //inflate full window
                      inflateFullWCL(mHTCIMM);
	                      mFullWCL.init(mHTCIMM, HTCIMMView.this);
                  }
                  mFullWCL.setPressAtBottomLine(false);
                  showFullWCL(pos);
                  break;
                case 1:
                    updateWCLWin_ID(NWP_WCL, pos);
                    break;
        	    case 2:
                    mHTCIMM.sendInternalKeyEvent(((pos!=-1)?pos:0) | 0x70b0000);
                	break;
                case 3:
                    mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7120000);
                	break;
                case 4:
                	mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7230000);
              	  	break;
                case 5:
                    // Before the event is sent, the stroke panel is reset when the current
                    // keyboard is landscape slot 9 or 3.
                    if(HTCIMMData.mCurrSIP == HTCIMMData.mLandSIP[9] || HTCIMMData.mCurrSIP == HTCIMMData.mLandSIP[3]){
                        ((IHandwritingSIP)(View)HTCIMMData.mCurrSIP).resetStrokeView();
                    }
                	mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7490000);
              	  break;
                case 6:
                	mHTCIMM.sendInternalKeyEvent(0x7100000 | (pos==-1?0:pos));
                  	  break;
                default: break;
              }
        	  }
        	};

    /**
     * Used by the two-line bar; type 0 uses pos as the ID of the list to open, and type 7 opens it
     * by dragging downward.
     */
    CVEventListener TwoLinesWCLListener =
    	new CVEventListener() {
          public void eventProcess_I(int type, int pos) {
              switch (type) {
              case 0:
                if(mFullWCL==null){
                    //inflate full window
                    inflateFullWCL(mHTCIMM);
                    mFullWCL.init(mHTCIMM, HTCIMMView.this);
                }
                mFullWCL.setWCLID(pos);
                mFullWCL.setPressAtBottomLine(false);
                // Clearing this flag makes setWCLSelByIndex_ID select with the top-line index
                // m2LinesWCLIdx while the list is open; type 7 sets it so the regular index is
                // used.
                HTCIMMData.mDropDownBottomWCL = false;
                handleWCLDropDown(HTCIMMData.m2LinesWCLTopText, HTCIMMData.m2LinesWCLIdx, pos);
                break;
              case 1:
                updateWCLWin_ID(TWO_LINES_WCL, pos);
                break;
    	      case 2:
                mHTCIMM.sendInternalKeyEvent(((pos!=-1)?pos:0) | 0x70b0000);
                break;
    	      case 3:
                mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7120000);
                break;
    	      case 4:
                mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7230000);
                break;
    	      case 5:
                mHTCIMM.sendInternalKeyEvent((pos!=-1?pos:0) | 0x7490000);
                break;
    	      case 6:
                mHTCIMM.sendInternalKeyEvent(0x7100000 | (pos==-1?0:pos));
                break;
    	      case 7:
                // popup full WCL by dragging 2 lines candidate view downward
                HTCIMMData.mDropDownBottomWCL = true;
                showFullWCL(pos);
                break;
            default: break;
              }
    	  }
    	};

	/**
	 * Snap distance in pixels: a dragged bar that comes within it of the status bar, the keyboard
	 * top or the default bar is docked there.
	 */
	final int DockThreshold = 15;
    /**
     * Set by updateCustomizedWCLPos; calWCLPositionY applies it only in portrait with sipID 21,
     * because other portrait keyboards take the first branch there.
     */
    private boolean mCustomizedWCLPos = false;
    private int mCustomizedY = 0;
    /**
     * The bar window stays on screen but its candidates are hidden.
     */
    public void showFixedWCLSymbol() {
    	showWCLBar(DEFAULT_WCL);// autoComplete symbol not remove
    	getWCLById(DEFAULT_WCL).hide();//keep autoComplete bar but hide its candidate when show symbol view
    }

    public void dismissFixedWCLSymbol() {
        if(mCVW != null){
    	mCVW.dismiss();
        }

    }

    public void preShowWCL() {
        if(mCVW != null){
            mCVW.preShow();
        }
        if(mSpellHint != null){
            mSpellHint.preShow();
        }
    }

    /**
     * Positions and shows the bar for ID. The next-word bar floats one bar height higher while the
     * default bar is visible, and the two-line bar uses its own height. Returns early when that
     * window was never built, which happens for non-default IDs under input method 0.
     */
    public void showWCLBar(int ID) {
        final int screenWidth = getWidth();
        final int wclHeight = (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) ? sLAND_WCL_HEIGHT : sWCL_HEIGHT;

    	int tdimension = wclHeight;
      int floatUpY = 0;
      CandidateViewWindow cvw = getWCLById(ID);
        switch(ID){
        case NWP_WCL:
             if(mCVW!=null && mCVW.isShowingAndVisible())
             floatUpY = tdimension;
            break;
        case TWO_LINES_WCL:
             tdimension = s2LinesWCL_HEIGHT;
            mCurrPos_2lineWCL = 0;
            break;
        default:
            break;
        }
        if(cvw == null) return;
        
        // it should remain the same y that we use to drag when it's dragged away so don't reset.
    	if(!cvw.isDragged()){	
	    	int yOffset = (SPELL_WCL == ID)? calWCLPositionY(tdimension) : calWCLPositionY(tdimension) - floatUpY;
	        // Example: with mCurrPos_2lineWCL 500, two-line height 160 and bar height 100, the bar
	        // goes to 560.
	        cvw.setWindowPositionY((mCurrPos_2lineWCL != 0)? mCurrPos_2lineWCL + s2LinesWCL_HEIGHT - tdimension : yOffset);
    	}
    	int wclSepSpaceWidth = cvw.calWCLBarWidth();// get width
    	int windowWidth = screenWidth;
    	int windowXPos = 0;
    	// A positive width centres the bar; with display 1080 and width 800, x is 140. Otherwise
    	// the bar spans the view at x 0.
    	if(0 < wclSepSpaceWidth){
    		windowXPos = 
    				(HTCIMMData.mDisplayWidth - wclSepSpaceWidth)/2;
    		windowWidth = wclSepSpaceWidth;
    	} else{
    		windowWidth = screenWidth;
    	}
    	cvw.setCandidateHeight(tdimension);
    	if(cvw.isShowing()){
            cvw.updateWCL(windowXPos, cvw.getWindowPositionY(), windowWidth, tdimension);
    	}else{
    		cvw.setDimension(tdimension, windowWidth);
    	    cvw.showWindow(windowXPos, cvw.getWindowPositionY());
    	    // A failed show is recorded by the window, and reinitWCL then replaces it.
    	    if(cvw.getException()){
    	  	    reinitWCL();
    		}
    	}
        if(ID == SPELL_WCL) {
            mWCLMode = WCLMode.FULL;
        } else {
            mWCLMode = WCLMode.NORMAL;
        }

        if(HTCIMMData.mCurrIM!=null){
            if(HTCIMMData.mCurrIM.showSpellingPopup()){
                int spellCount=0;
                spellCount = HTCIMMData.mCurrIM.getSpellCount();
                if(spellCount>0) {
                    // mSpellHint is non-null here because getWCLById above ran inflateWCL; the
                    // hint follows the next-word bar when the default bar is shown below it.
                    CandidateViewWindow nwpCVW = getWCLById(NWP_WCL);
                    if(ID == DEFAULT_WCL && null != nwpCVW && nwpCVW.isShowingAndVisible()) {
                        mSpellHint.showHint(HTCIMMData.mCurrIM.getHintSpell(), nwpCVW.getWindowPositionY());
                    } else {
                        mSpellHint.showHint(HTCIMMData.mCurrIM.getHintSpell(), cvw.getWindowPositionY());
                    }
                } else {
                    mSpellHint.hide();
                }
            }
        }
    }

    /**
     * Returns the bar's y in window coordinates and stores it in mFloatWCLY. In portrait, except
     * sipID 21, the bar sits just above this view, but never lower than the bottom of the fixed
     * candidates area. Example: view at 1500, bar 100, fixed area 120 gives 1400, which is then
     * capped to 20.
     */
    private int calWCLPositionY(int wclBarHeight){
    	
    	int wcl_y;
        getLocationInWindow(mOffsetInWindow);
        getLocationOnScreen(mOffsetOnScreen);

        if(HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT && !isPhoneHWR() ) {
            mFloatWCLY = mOffsetInWindow[1] - wclBarHeight;
            if(mFloatWCLY + wclBarHeight > getFixedWCLHeight()){
            	mFloatWCLY = getFixedWCLHeight() - wclBarHeight;
            	final Rect composingPos = mHTCIMM.isExtractViewShown() ? HTCIMMData.mExtractComposingPos
                            : HTCIMMData.mComposingPos;
            	final int sipOffsetOnScreen = mOffsetOnScreen[1] - mOffsetInWindow[1];
            	final int y = mFloatWCLY + sipOffsetOnScreen;
            	// move above the composing text if the bar would cover it
            	if ( composingPos.bottom > y && composingPos.bottom - y < wclBarHeight ){
            		mFloatWCLY = composingPos.top - wclBarHeight - sipOffsetOnScreen;
            	}
            }
            wcl_y =  mFloatWCLY;
        } else if(mCustomizedWCLPos && HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT ) {
            mFloatWCLY = mCustomizedY - getSIPPosY(0);
       	 	wcl_y = mFloatWCLY;
        }else if(HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
       	 	mFloatWCLY = -wclBarHeight + mOffsetInWindow[1];
       	 	wcl_y = mFloatWCLY;
        }else{

            final Rect composingPos = mHTCIMM.isExtractViewShown() ? HTCIMMData.mExtractComposingPos
                    : HTCIMMData.mComposingPos;
            final boolean borderShown = mOffsetOnScreen[1] - wclBarHeight < composingPos.bottom
                            && composingPos.top < mOffsetOnScreen[1];
            // With no composing text the bar sits above the view; when the text overlaps the strip
            // just above the keyboard, the bar is put above the text.
            if(composingPos.isEmpty()){
            	mFloatWCLY = - wclBarHeight + mOffsetInWindow[1];
            }else if (borderShown) {
            	// keep the bar above the composing text
                mFloatWCLY= composingPos.top - wclBarHeight - getSIPPosY(0) + mOffsetInWindow[1];
            } else {
                if(1 == HTCIMMData.mOrientation){
                    mFloatWCLY = -wclBarHeight;
                } else {
                    if(HTCIMMData.mbUseHWkeyboard){
                        mFloatWCLY = -wclBarHeight + mOffsetInWindow[1];
                    } else {
                            mFloatWCLY = mOffsetInWindow[1] - wclBarHeight;
                    }
                }
            }

            /* Position Float View at the upper of SIP window. */
            if(HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
        		// Clamp: a bar whose bottom would fall below the top of this window goes to
        		// -height; one that would reach above the status bar is pushed down to just below
        		// it.
        		if(mFloatWCLY + wclBarHeight > 0){
        			mFloatWCLY = -wclBarHeight;
        		} else if((mFloatWCLY + getSIPPosY(0)) < HTCIMMData.mStatusBarHeight) {
        			mFloatWCLY 	= HTCIMMData.mStatusBarHeight - getSIPPosY(0);
                }
            }

            if(HTCIMMData.mCurrSIP != null && HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT){
                switch(HTCIMMData.mCurrSIP.getSIPData().sipID ) {
                	// sipID 21 ignores the result above and puts the bar at the view height minus
                	// the task bar height.
                	case 21:
                	    mFloatWCLY = getHeight() - HandwriteBaseSIP.sSMART_DIAL_TASK_BAR_HEIGHT;
                		break;
                    default:
                		if(mFloatWCLY + wclBarHeight > 0){
                			mFloatWCLY = -wclBarHeight;
                		} else if((mFloatWCLY + getSIPPosY(0)) < HTCIMMData.mStatusBarHeight) {
                			mFloatWCLY 	= HTCIMMData.mStatusBarHeight - getSIPPosY(0);
                        }
                        break;
                }
            }
            wcl_y = mFloatWCLY;
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "showWCLBar mFloatWCLY=" + mFloatWCLY + ", getSIPPosY=" + getSIPPosY(0) + ", mOffsetInWindow[1]=" + mOffsetInWindow[1]);
            }
        }
        return wcl_y;
    }

    /**
     * Turns a screen y into a position relative to the bar, using the offsets and mFloatWCLY left
     * by the last calWCLPositionY.
     */
    public int updateOffset( int eventY ){
    	return eventY - getSIPPosY(0) - mFloatWCLY + mOffsetInWindow[1];
    }

    public void updateCustomizedWCLPos(boolean toAdjust , int touchX, int touchY){
		if(IMELog.isLoggable(DEBUG)){
            IMELog.i(false, TAG, "updateCustomizedWCLPos , x-" + touchX + ", y-" + touchY + ", c-" + toAdjust);
        }
		mCustomizedWCLPos 	= toAdjust;
		mCustomizedY 		= touchY;
    }

    /**
     * Screen y of this view, as of the last getLocationOnScreen call, minus defaultValue.
     */
    public int getSIPPosY(int defaultValue) {
    	return mOffsetOnScreen[1] - defaultValue;
    }

    /**
     * Publishes the keyboard height used for full list sizing: 0 while hidden or in landscape with
     * a hardware keyboard, the half-panel height for stroke input, else the keyboard's own height.
     */
    public void refreshIMMView(){
        int sipHeight;
        if(HTCIMMView.getIMMViewVisible() && HTCIMMView.this.getVisibility()==VISIBLE){
            int sipID = HTCIMMData.mCurrSIP.getSIPData().sipID;
            int eimID = -1;
            if(HTCIMMData.mCurrIM!=null){
                eimID = HTCIMMData.mCurrIM.getInputMethodData().imID;
            }
            boolean strokeSip =
                (17 == sipID
                 || 9 == sipID) &&
                2 == eimID;

            sipHeight = strokeSip ?
                (17 == sipID ?
                 PPStrokeView.sPORT_HALF_PANEL_HEIGHT:
                 PPStrokeView.sLAND_HALF_PANEL_HEIGHT) :
                HTCIMMData.mCurrSIP.getSIPData().sipHeight;
            if(HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE && HTCIMMData.mbUseHWkeyboard){
                sipHeight = 0;
            }
        }else{
            sipHeight=0;
        }
        HTCIMMData.mHTCIMMViewHeight = sipHeight;
    }

    /**
     * Dismisses the list and sets CLOSE when the text is empty or the popup was never built;
     * otherwise the list is sized and placed, shown or updated, and the selection limit is set
     * from the candidate count. line1Idx does not affect the result.
     */
    public void showFullWCL(String line1Text, int line1Idx, int wclID) {
        if(line1Text==null||line1Text.length()==0||mFullWCLWindow==null){
            dismissFullWCL();
            mWCLMode = WCLMode.CLOSE;
            return;
        }
        final int   sipID    = HTCIMMData.mCurrSIP.getSIPData().sipID;
        int eimID = -1;
        if(HTCIMMData.mCurrIM!=null){
            eimID = HTCIMMData.mCurrIM.getInputMethodData().imID;
        }
        // Input methods 0 and 7 are flagged as Latin for other code that reads the shared flag.
        HTCIMMData.sIsLatinIME = (0 == eimID || 7 == eimID);
        HTCIMMData.mWCLId      = wclID;
        mWCLID = wclID;

        int      closeBarHeight;
        // For the spelling list the bar height is held back so the spelling bar stays visible
        // above the list.
        if(mWCLID == SPELL_WCL) {
            closeBarHeight = (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) ? sWCL_HEIGHT : sLAND_WCL_HEIGHT;
        } else {
            closeBarHeight = 0;
        }
        final boolean extractViewShown = mHTCIMM.isExtractViewShown();
        getLocationInWindow(mOffsetInWindow);
        getLocationOnScreen(mOffsetOnScreen);

        int fullWCLWindowHeight;
        // Example with the soft keyboard, candidates view shown, fixed area 120, keyboard 800 and
        // a portrait spelling bar of 100: the list is 820 tall and sits 100 px below where the
        // fixed area starts.
        if(!HTCIMMData.mbUseHWkeyboard &&
                (3 != sipID || HTCIMMData.mOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
            if(7 == sipID && HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                fullWCLWindowHeight = HTCIMMData.mDisplayHeight
                        - (HTCIMMData.mIsIMFAutoCompletion ? 0 : HTCIMMData.mHTCIMMViewHeight)
                        - HTCIMMData.mStatusBarHeight;
            } else {
                int highVal = mHTCIMM.isCandidatesViewShown() ? getFixedWCLHeight() : 0;
                fullWCLWindowHeight = highVal + HTCIMMData.mHTCIMMViewHeight - closeBarHeight;
            }
        } else {
            fullWCLWindowHeight = HTCIMMData.mDisplayHeight - HTCIMMData.mStatusBarHeight;
        }
        // sipID 21 overrides the height set above with the keyboard height and places the list
        // relative to the task bar.
        if(21 == sipID){
            fullWCLWindowHeight = HTCIMMData.mHTCIMMViewHeight;
        }

        // Adjust the y-pos
        int      WCLWinPosY;
        if(21 == sipID){
            WCLWinPosY = -(HandwriteBaseSIP.sSMART_DIAL_TASK_BAR_HEIGHT + fullWCLWindowHeight - getFixedWCLHeight());
        } else if(3 == sipID && HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(extractViewShown) {
                WCLWinPosY = 0;
            } else {
                WCLWinPosY = HTCIMMData.mHTCIMMViewHeight - fullWCLWindowHeight + mOffsetInWindow[1];
            }
        } else if(!HTCIMMData.mbUseHWkeyboard &&
                (7 != sipID || HTCIMMData.mOrientation != Configuration.ORIENTATION_PORTRAIT)) {
            WCLWinPosY = closeBarHeight + (mOffsetInWindow[1] - (mHTCIMM.isCandidatesViewShown() ? getFixedWCLHeight() : 0));
        } else if(HTCIMMData.mIsIMFAutoCompletion) {
            WCLWinPosY = 0;
        } else {
            WCLWinPosY = -fullWCLWindowHeight + mOffsetInWindow[1];
        }

        mFullWCLWindow.setWidth(HTCIMMData.mDisplayWidth);
        mFullWCLWindow.setHeight(fullWCLWindowHeight);
        final int fullBarHeight = sFULL_WCL_BAR_HEIGHT;
        if(mFullWCL == null){
            inflateFullWCL(mHTCIMM);
            mFullWCL.init(mHTCIMM, this);
        }
        // The content area is the display width and the window height, less padding and less the
        // list's own bar height.
        mFullWCL.setCandidateViewHeight(HTCIMMData.mDisplayWidth - mFullWCL.getPaddingLeft() - mFullWCL.getPaddingRight(),
                                        fullWCLWindowHeight - mFullWCL.getPaddingTop() - mFullWCL.getPaddingBottom() - fullBarHeight);
         mFullWCL.setLastLineWidth(-1); // this will set last line be gridview width
         mFullWCL.showWCL(wclID);
         // Needs a current input method; this limit is what handleFullWCLCloseInner later clamps
         // indices against.
         HTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit = HTCIMMData.mCurrIM.getWCLCount(wclID, false);

        if(mFullWCLWindow.isShowing()){
             updateFullWCL(0, WCLWinPosY, HTCIMMData.mDisplayWidth, fullWCLWindowHeight);
        }else{
             showFullWCL(this, Gravity.NO_GRAVITY, 0, WCLWinPosY);
             HTCIMMData.WCL_Show_Time = SystemClock.uptimeMillis();
        }
        //show FullWCL spell Hint after FullWCL has been shown
        if(mSpellHint.isShowing()) {
        	if(HTCIMMData.mCurrIM != null){
            	if(HTCIMMData.mCurrIM.showSpellingPopup()){
            		mSpellHint.showHint(HTCIMMData.mCurrIM.getHintSpell(), 0);
            	}
        	}
        }
    }

    /**
     * Both return 0 while the full list has not been inflated.
     */
    public int getUpperLineIndex() {
    	return (mFullWCL!=null)?mFullWCL.findLineSelection(false):0;
    }

    public int getLowerLineIndex() {
    	return (mFullWCL==null)?0:mFullWCL.findLineSelection(true);
    }

    /**
     * When the candidates view is shown, the default bar is only hidden and the next-word bar
     * dismissed; otherwise every bar is dismissed. Focus is cleared before the mode becomes FULL
     * because setWCLButtonFocus acts only in NORMAL.
     */
    public void handleWCLDropDown(String line1Text, int line1Idx, int wclID) {
        if(mHTCIMM.isCandidatesViewShown()){
            mCVW.hide();
            if(mNWP_CVW != null){
                mNWP_CVW.dismiss();
            }
        }else{
            dismissWCL();
        }
        showFullWCL(line1Text, line1Idx, wclID);
        setWCLButtonFocus(false, false, false, false);
        mWCLMode = WCLMode.FULL;
    }

    /** handleFullWCLCloseInner*/
    final void handleFullWCLCloseInner() {
    	// Passing empty text dismisses the list; the mode is then set to NORMAL so the bars can be
    	// restored below.
    	setWCLButtonFocus(false, false, false, false);
    	showFullWCL("", 0, mWCLID);
    	mWCLMode = WCLMode.NORMAL;

    	HTCIMMData.mCurrIM.fullWCLClosed();
        mCVW.setSuggestions(HTCIMMData.mWCLText  [DEFAULT_WCL], HTCIMMData.mWCLIdx [DEFAULT_WCL]);

        // Indices past the limit set by showFullWCL are pulled back; for example, index 12 with
        // limit 10 becomes 9 and the code is sent with 9 in its low bits.
        if ( HTCIMMData.mWCLIdx [DEFAULT_WCL] >= HTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit ) {
            HTCIMMData.mWCLIdx [DEFAULT_WCL] = HTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit - 1;
            mHTCIMM.sendInternalKeyEvent( 0x7120000 | HTCIMMData.mWCLIdx [DEFAULT_WCL] );
        }

        mCVW.setSelection(HTCIMMData.mWCLIdx[DEFAULT_WCL]);
        if(mNWP_CVW != null){
            mNWP_CVW.setSuggestions(HTCIMMData.mWCLText  [NWP_WCL], HTCIMMData.mWCLIdx [NWP_WCL]);
            mNWP_CVW.setSelection(HTCIMMData.mWCLIdx[NWP_WCL]);
        }

        if(m2LINES_CVW != null){
            m2LINES_CVW.setTwoLinesWCLSuggestions(HTCIMMData.m2LinesWCLTopText, HTCIMMData.m2LinesWCLIdx);

            // The two-line top index is clamped against its own limit, imSelectTopIdxLimit.
            if ( HTCIMMData.m2LinesWCLIdx >= HTCIMMData.mCurrIM.getInputMethodData().imSelectTopIdxLimit ) {
                HTCIMMData.m2LinesWCLIdx = HTCIMMData.mCurrIM.getInputMethodData().imSelectTopIdxLimit - 1;
                mHTCIMM.sendInternalKeyEvent( 0x7490000 | HTCIMMData.m2LinesWCLIdx );
            }
        	m2LINES_CVW.setSuggestions(HTCIMMData.mWCLText  [TWO_LINES_WCL], HTCIMMData.mWCLIdx [TWO_LINES_WCL]);

            if ( HTCIMMData.mWCLIdx [TWO_LINES_WCL] >= HTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit ) {
                HTCIMMData.mWCLIdx [TWO_LINES_WCL] = HTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit - 1;
                 mHTCIMM.sendInternalKeyEvent( 0x7120000 | HTCIMMData.mWCLIdx [TWO_LINES_WCL] );
            }

            m2LINES_CVW.setSelection(HTCIMMData.mWCLIdx[TWO_LINES_WCL]);
        }

            // Only bars with text are shown again; mWCLText entries must be non-null here.
            if(HTCIMMData.mWCLText  [DEFAULT_WCL].length()>0){
                showWCLBar(DEFAULT_WCL);
            }

	    if(HTCIMMData.mWCLText  [NWP_WCL].length()>0) {
                    showWCLBar(NWP_WCL);
            }

	    if(HTCIMMData.mWCLText  [TWO_LINES_WCL].length()>0 && HTCIMMData.m2LinesWCLTopText.length()>0) {
                    showWCLBar(TWO_LINES_WCL);
	    }

    	if(mSPELL_CVW != null){
	        if(mSPELL_CVW.isShowing()){
	        	mSPELL_CVW.dismiss();
	        }
    	}

        mHTCIMM.sendInternalKeyEvent(0x7540000);
    }

    /**
     * Closing is deferred by 100 ms, and each new call restarts the delay, so several calls in a
     * row close the list once.
     */
    public void handleFullWCLClose() {
        mHandler.removeMessages(MSG_CLOSE_FULL_WCL);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_FULL_WCL, 100);
    }

    // Get window candidate layout (WCL) mode
    public int getWCLMode() {
        return mWCLMode;
    }

    /**
     * These forward to the bar in mWCLID, which may be null when that bar was never built.
     */
    public boolean onDpadKeyEventUp(int kcode){
        return getWCLById(mWCLID).onDpadKeyEventUp(kcode);
    }

    public boolean onDpadKeyEventDown(int kcode){
        return getWCLById(mWCLID).onDpadKeyEventDown(kcode);
    }

    public boolean getWCLSelectionAtButton() {
        return getWCLById(mWCLID).getWCLSelectionAtButton();
    }
    // set WCL button focus for trackball move key
    public void setWCLButtonFocus(boolean dropdown, boolean prev, boolean next, boolean wclAddWord) {
        // Only NORMAL mode changes anything; a drop-down or add-word focus sets the selected
        // state, anything else clears it. prev and next do not affect the result.
        CandidateViewWindow cvw = null;
        switch (mWCLMode) {
        case WCLMode.NORMAL:
        	cvw = getWCLById(mWCLID);
        	if(cvw == null) break;

	    	if (dropdown) {
	    		cvw.setButton(true, View.SELECTED_STATE_SET);
	    	} else if (wclAddWord) {
	    		cvw.setButton(true, View.SELECTED_STATE_SET);
	    	} else {
	    		cvw.setButtonState(View.EMPTY_STATE_SET);
	    	}
            break;
        default:
            break;
        }
     }

    /**
     * Both buttons act on the default bar: pressed on key down, cleared on any other action.
     */
    public void dispatchTrackballevent(HTCIMMData.WCLSELECTION wSel, int action) {
        CandidateViewWindow cvw = getWCLById(DEFAULT_WCL);
        switch (wSel) {
        case DROP_DOWN_BUTTON:
            if (KeyEvent.ACTION_DOWN == action) {
                cvw.setButton(true, View.PRESSED_STATE_SET);
            } else {
                cvw.setButton(true, View.EMPTY_STATE_SET);
            }
            break;
        case WCL_ADDWORD_BTN:
            if (KeyEvent.ACTION_DOWN == action) {
                cvw.setButton(true, View.PRESSED_STATE_SET);
            } else {
                cvw.setButton(true, View.EMPTY_STATE_SET);
            }
            break;
        default:break;
        }
    }

	/**
	 * With the hide feature off nothing changes; with it on, only the stroke keyboard follows the
	 * requested visibility and any other keyboard is forced visible.
	 */
	public void setSIPVisibility(int visible){
		View sip = (View)HTCIMMData.mCurrSIP;
        final int   sipID    = HTCIMMData.mCurrSIP.getSIPData().sipID;
        int eimID = -1;
        if(HTCIMMData.mCurrIM!=null){
            eimID = HTCIMMData.mCurrIM.getInputMethodData().imID;
         }

        //Only the stroke SIP follows the requested visibility
        boolean strokeSip =
            (17 == sipID
             || 9 == sipID) &&
            2 == eimID;

		if(enableaHideHWSIP) {
            if(strokeSip)
                sip.setVisibility(visible);
            else
                sip.setVisibility(VISIBLE);
        }
	}



	/**
	 * Unlike finishInput, this does not clear the dragged state, so a dragged bar comes back at
	 * the same place.
	 */
	public void dismissWCL(){
		if(mCVW!=null){
			mCVW.dismiss();
		}
		if(mNWP_CVW!=null){
			mNWP_CVW.dismiss();
		}
		if(m2LINES_CVW!=null){
			m2LINES_CVW.dismiss();
		}
 		if(mSPELL_CVW!=null){
			mSPELL_CVW.dismiss();
    	}
 		//while hide all WCL we should hide mSpellHint too
		if(mSpellHint != null){
			mSpellHint.dismiss();
		}
	}

	/**
	 * Each bar whose show failed is replaced by a new window with the same listener, height and
	 * drag setting; the full list popup is rebuilt when its flag is set, reusing mFullWCL after
	 * detaching it from the old popup.
	 */
	public void reinitWCL(){
		if(mCVW!=null){
			if(mCVW.getException()){
				mCVW.dismiss();
				mCVW = new CandidateViewWindow(mContext, mHTCIMM, this);
            	mCVW.init(floatWCLListener);
                mCVW.setCandidateHeight(sWCL_HEIGHT);
                mCVW.setWCLID(DEFAULT_WCL);
			}
		}

		if(mNWP_CVW!=null){
			if(mNWP_CVW.getException()){
				mNWP_CVW.dismiss();
				mNWP_CVW = new CandidateViewWindow(mContext, mHTCIMM, this);
            	mNWP_CVW.init(predictWCLListener);
                mNWP_CVW.setCandidateHeight(sWCL_HEIGHT);
                mNWP_CVW.setDragStatus(false);
                mNWP_CVW.setWCLID(NWP_WCL);
			}
		}

		if(m2LINES_CVW!=null){
			if(m2LINES_CVW.getException()){
				m2LINES_CVW.dismiss();
                m2LINES_CVW = new CandidateViewWindow(mContext, mHTCIMM, this);
                m2LINES_CVW.init(TwoLinesWCLListener);
                m2LINES_CVW.setCandidateHeight(sWCL_HEIGHT);
                m2LINES_CVW.setDragStatus(false);
                m2LINES_CVW.setWCLID(NWP_WCL);
			}
		}

 		if(mSPELL_CVW!=null){
 			if(mSPELL_CVW.getException()){
				mSPELL_CVW.dismiss();
                mSPELL_CVW = new CandidateViewWindow(mContext, mHTCIMM, this);
                mSPELL_CVW.init(floatWCLListener);
                mSPELL_CVW.setCandidateHeight(sWCL_HEIGHT);
                mSPELL_CVW.setDragStatus(false);
                mSPELL_CVW.setWCLID(SPELL_WCL);
			}
    	}

 		// Cleared after the bars are rebuilt so they can be shown again.
 		HTCIMMData.mWCLException = false;

 		//full window
        if( HTCIMMData.mFullWCLException ){
             //construct full window
             mFullWCLWindow = new PopupWindow( mContext );
             mFullWCLWindow.setBackgroundDrawable(null);
             mFullWCLWindow.setClippingEnabled( false );
             if(mFullWCL != null && mFullWCL.getParent() instanceof ViewGroup){
                 ((ViewGroup)mFullWCL.getParent()).removeAllViews();
             }
             mFullWCLWindow.setContentView(mFullWCL);
             HTCIMMData.mFullWCLException = false;
        }

	}

	/**
	 * Skipped while the exception flag is set; any exception here sets it, which blocks show,
	 * update and dismiss of the list until reinitWCL rebuilds the popup. The mode becomes CLOSE
	 * even when dismissing fails.
	 */
	private void dismissFullWCL(){
		if(mFullWCLWindow!=null && !HTCIMMData.mFullWCLException){
			try{
				if(mFullWCLWindow!=null){
			            mFullWCLWindow.dismiss();
		        }
			}catch(Exception e) {
				HTCIMMData.mFullWCLException = true;
				if(DEBUG>=2){
					Log.e(TAG, "dismissFullWCL: " + e);
			    }
	    	}
		    mWCLMode = WCLMode.CLOSE;
		}
	}

	/**
	 * Same guard and flag as dismissFullWCL; -1 is not special-cased here.
	 */
	private void updateFullWCL(int x, int y, int w, int h){
	    if( mFullWCLWindow != null && !HTCIMMData.mFullWCLException ){
		      try{
		           mFullWCLWindow.update(x, y, w, h);
		      } catch (Exception e) {
		      		HTCIMMData.mFullWCLException = true;
		      		if(DEBUG>=2){
		               Log.e(TAG, "updateFullWCL: " + e);
		      	}
		      }
	    }
	}

	/**
	 * Same guard and flag; a failure leaves the list hidden until reinitWCL runs.
	 */
	private void showFullWCL(View view, int gravity, int x, int y){
    	if(mFullWCLWindow!=null && !HTCIMMData.mFullWCLException){
		    try{
		          mFullWCLWindow.showAtLocation(view, gravity, x, y );
		    } catch (Exception e) {
		          HTCIMMData.mFullWCLException = true;
		          if(DEBUG>=2){
		             Log.e(TAG, "showFullWCL: " + e);
		    	}
			}
   		}
	}

	/**
	 * Stores a new y for a dragged bar without moving its window. A bar docked on the keyboard top
	 * (y equal to offsetInWindow - height) stays put, and the result never goes below that line;
	 * with offset 1000 and height 100, y 700 plus delta 300 is capped to 900.
	 */
	public void updateWCLWin_ID(int key, int start_y, int cur_y){
	    CandidateViewWindow cvw = getWCLById(key);
        final int h = (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) ? sLAND_WCL_HEIGHT : sWCL_HEIGHT;
        int wclHeight = (TWO_LINES_WCL == key) ? s2LinesWCL_HEIGHT : h;
		if(cvw != null && cvw.isDragged()){
			int delta = cur_y - start_y;
			int y = cvw.getWindowPositionY();
			getLocationInWindow(mOffsetInWindow );
			getLocationOnScreen(mOffsetOnScreen );
			if(y != 0 - wclHeight + mOffsetInWindow[1]){
				y += delta;
			}
			// never below the top of the SIP
	        cvw.setWindowPositionY(y > -wclHeight + mOffsetInWindow[1] ? -wclHeight + mOffsetInWindow[1] : y);
		}
	}

	/**
	 * cur_y is the bar's top on screen. Within DockThreshold of the status bar it docks just below
	 * it, within DockThreshold of the keyboard it docks on the keyboard top, and otherwise it
	 * follows the finger. Sizes of -1 keep the current width and height.
	 */
	public void updateWCLWin_ID(int key, int x, int touchY, int offsetY){
		CandidateViewWindow cvw = getWCLById(key);
        final int h = (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) ? sLAND_WCL_HEIGHT : sWCL_HEIGHT;
        int wclHeight = (TWO_LINES_WCL == key) ? s2LinesWCL_HEIGHT : h;
		if(cvw != null && cvw.isShowing()){
			int cur_y = touchY - offsetY;
			getLocationInWindow(mOffsetInWindow );
			int windowPositionY = cvw.getWindowPositionY();
			int y;
			if(cur_y < HTCIMMData.mStatusBarHeight + DockThreshold){
				y = -(getSIPPosY(0) - HTCIMMData.mStatusBarHeight) + mOffsetInWindow[1];
			}else if(cur_y + wclHeight + DockThreshold > getSIPPosY(0)){
				y = 0 - wclHeight + mOffsetInWindow[1];
			}else{
				y = touchY - getSIPPosY(0) - offsetY + mOffsetInWindow[1];
			}
	        cvw.setWindowPositionY(y);
	        cvw.updateWCL(x, y, -1, -1);
		}
	}

	/**
	 * Moves the bar by offset, snapping to the status bar, to just above a visible default bar
	 * (next-word bar only) or to the keyboard top when within DockThreshold. The width is
	 * recomputed and centred, and a negative x is clamped to 0; for example, display 1080 and
	 * width 1200 give -60, which becomes 0.
	 */
	public void updateWCLWin_ID(int key, int offset){
		CandidateViewWindow cvw = getWCLById(key);
        final int h = (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) ? sLAND_WCL_HEIGHT : sWCL_HEIGHT;
        int wclHeight = (TWO_LINES_WCL == key) ? s2LinesWCL_HEIGHT : h;
	   	if(cvw != null && cvw.isShowing()){
	   		getLocationInWindow(mOffsetInWindow );
	   		getLocationOnScreen(mOffsetOnScreen );
	   		int y = cvw.getWindowPositionY() + offset;
	   		if(mOffsetOnScreen[1] - mOffsetInWindow[1] + y < HTCIMMData.mStatusBarHeight + DockThreshold){
	   			y = - (mOffsetOnScreen[1] - mOffsetInWindow[1] - HTCIMMData.mStatusBarHeight);
	   		} else if(key == NWP_WCL && mCVW != null && mCVW.isShowingAndVisible()
	   				&& y  >(mCVW.getWindowPositionY() - wclHeight - DockThreshold)){
	   			y = mCVW.getWindowPositionY() - wclHeight;
	   		} else if( (y-mOffsetInWindow[1]) > (- DockThreshold - wclHeight) ){
	   			y = mOffsetInWindow[1] - wclHeight;
	   		}
	   		// adjust SIP window y too
	   		cvw.setWindowPositionY(y);

	    	int wclSepSpaceWidth = cvw.calWCLBarWidth();// get width
	    	cvw.setWidth(wclSepSpaceWidth);

	    	int windowXPos = (HTCIMMData.mDisplayWidth - wclSepSpaceWidth) / 2 ;

	    	cvw.updateWCL(( windowXPos  < 0 ) ? 0 : windowXPos, y, -1, -1);

		}
	}

	/**
	 * Keys at or above MAX_WCL_NUM are ignored. In FULL mode the selection goes to the full list,
	 * and the two-line list uses the top-line index unless it was opened by dragging the bottom
	 * line.
	 */
	public void setWCLSelByIndex_ID(int key) {
    	if(key < MAX_WCL_NUM){
    		if (mWCLMode == WCLMode.FULL) {
    			if (mFullWCL == null) {
                    //inflate full window
                    inflateFullWCL(mHTCIMM);
    				mFullWCL.init(mHTCIMM, this);
    			}
                if( TWO_LINES_WCL == key &&
                    !HTCIMMData.mDropDownBottomWCL) {
                    mFullWCL.setSelection(HTCIMMData.m2LinesWCLIdx);
                } else {
                    mFullWCL.setSelection(HTCIMMData.mWCLIdx[key]);
                }
    		}else{
    		    CandidateViewWindow cvw = getWCLById(key);
    		    if(cvw != null){
	    		    cvw.setSelection(HTCIMMData.mWCLIdx[key]);
			    }
    		}
    	}
	}

	public void setWCLText_ID(int key) {
    	setWCLTextByID(key);
	}

    /**
     * Reports false when the window was never built.
     */
    public boolean getWCLVisible_ID(int key) {
        CandidateViewWindow cvw = getWCLById(key);
        return cvw != null ? cvw.isShowingAndVisible() : false;
    }

    /**
     * False until the full list popup has been created.
     */
    public boolean getFullWCLVisible() {
        return mFullWCLWindow == null ? false : mFullWCLWindow.isShowing();
    }

    /**
     * mWCLID is updated first even when ADDWORD mode then ignores the text. In FULL mode the text
     * goes to the full list, and empty text clears focus, hides the hint and closes the list
     * through showFullWCL.
     */
    public void setWCLTextByID(int key) {
        //set the value temporary
        mWCLID = key;
        switch (mWCLMode) {
        case WCLMode.FULL:
            if (mFullWCL == null) {
                    inflateFullWCL(mHTCIMM);
                    mFullWCL.init(mHTCIMM, this);
            }
            mFullWCL.setWCLID(key);
			if(HTCIMMData.mWCLText[key].length() == 0){
	    		//all of list have been downloaded, close full list
	    		setWCLButtonFocus(false, false, false, false);
                if(mSpellHint != null){
                    mSpellHint.hide();
                }
       		}
            showFullWCL(HTCIMMData.mWCLText[key], HTCIMMData.mWCLIdx[key], key);

           break;
        case WCLMode.ADDWORD:
            break;
        default:
            // Outside FULL and ADDWORD the bars are built on demand before the text is applied.
            if(mCVW == null || mNWP_CVW == null || m2LINES_CVW == null) {
                    inflateWCL();
            }
			switch(key) {
			case DEFAULT_WCL:
                switch(HTCIMMData.mCurrSIP.getSIPData().sipID){
                // For sipIDs 0 and 2 the default bar is shown after 50 ms; an earlier pending show
                // is removed so only the newest text appears.
                case 0:
                case 2:
                    // show with a short delay on these SIPs
                    mWCLHandler.removeMessages(MSG_SHOW_WCL);
                    mWCLHandler.sendMessageDelayed(mWCLHandler.obtainMessage(MSG_SHOW_WCL, key, -1), 50);
                    break;
                default:
                    showDefaultWCL(key);
                    break;
                }
				break;
			case NWP_WCL:
	            // Emptying any one bar sets the whole mode to CLOSE.
	            if(HTCIMMData.mWCLText[NWP_WCL].equals("")){
	            	if (mNWP_CVW != null) {
		            	mNWP_CVW.clearText();
		            	mNWP_CVW.hide();
		    			// With the next-word bar empty and the default bar visible, a showing
		    			// spelling hint moves to the default bar's y.
		    			if(mSpellHint.isShowing() && HTCIMMData.mCurrIM!=null && HTCIMMData.mCurrIM.showSpellingPopup() &&
		    					mCVW != null && mCVW.isShowingAndVisible()) {

		    				//If NWP is empty and SPELL is showing, move spell's hint to mCVW position
		    				mSpellHint.showHint(HTCIMMData.mCurrIM.getHintSpell(), mCVW.getWindowPositionY());
		    			}
	        		}

	               mWCLMode = WCLMode.CLOSE;
            } else {
    	            if(mNWP_CVW != null) {
    	                mNWP_CVW.setSuggestions(HTCIMMData.mWCLText[NWP_WCL], HTCIMMData.mWCLIdx[key]);
                        mNWP_CVW.setButton(true, View.EMPTY_STATE_SET);
    	                mNWP_CVW.setWidth(mNWP_CVW.calWCLBarWidth());
                    }
                    showWCLBar(NWP_WCL);
  		            mWCLMode = WCLMode.NORMAL;
                }

	        	break;
	        case TWO_LINES_WCL:
	            if(HTCIMMData.mWCLText[TWO_LINES_WCL].equals("")){
		        	// The y of a showing two-line bar is kept in mCurrPos_2lineWCL before it is
		        	// hidden, so showWCLBar can reuse it; otherwise it is reset to 0.
		        	if (null == m2LINES_CVW || !m2LINES_CVW.isShowing()) {
		        		mCurrPos_2lineWCL = 0;
		        	}else {
		        		mCurrPos_2lineWCL = m2LINES_CVW.getWindowPositionY();
		        	}
	            	if (null != m2LINES_CVW){
                        m2LINES_CVW.clearText(); 
                        m2LINES_CVW.hide();
	            	}
                    mWCLMode = WCLMode.CLOSE;
	            } else {

                        if (m2LINES_CVW != null){
            	            m2LINES_CVW.setSuggestions(HTCIMMData.mWCLText[TWO_LINES_WCL], HTCIMMData.mWCLIdx[key]);
            	            m2LINES_CVW.setButton(true, View.EMPTY_STATE_SET);
            	            // The two-line bar takes the next-word bar's width, and keeps its own
            	            // width when that bar does not exist.
            	            if(mNWP_CVW != null) {
    		    		m2LINES_CVW.setWidth(mNWP_CVW.calWCLBarWidth());
            	            }
                        }
                        showWCLBar(TWO_LINES_WCL);
                        mWCLMode = WCLMode.NORMAL;
	            }
			break;
			default:
			    break;
			}
            break;
        }
	}

	/**
	 * False while the switch dialog is already running; the forced flag wins over everything else,
	 * and otherwise the dialog is offered only after setup has finished and for input method types
	 * other than 27, 30 and 11.
	 */
	private  boolean runLanguageSelect() {
		return !HTCIMMData.mLangSwitchDialogExecute &&
            (HTCIMMData.sIsForceShow1stKBSelectionDialog ||
             (HTCIMMData.sOobeFinished &&
                (HTCIMMData.mInputMethodType != 27) &&
                (HTCIMMData.mInputMethodType != 30 &&
                 HTCIMMData.mInputMethodType != 11)));
	}

    /**
     * A null keyboard counts as sipID 2, which gives false; only sipID 7 in portrait or sipID 3 in
     * landscape gives true.
     */
    public boolean isFullScreenHWR(){
        int sipID = ( HTCIMMData.mCurrSIP == null )? 2  : HTCIMMData.mCurrSIP.getSIPData().sipID;
        return (
           HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT &&
           sipID == 7) ||
          (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE &&
           sipID == 3);
    }

    //For this sip, the WCL populated will always stay on the top of the WCL.
    public boolean isPhoneHWR(){
        // A null keyboard counts as sipID 2, which gives false.
        int sipID = ( HTCIMMData.mCurrSIP == null )? 2  : HTCIMMData.mCurrSIP.getSIPData().sipID;
        return (
           sipID == 21);
    }

    /**
     * Returns 0 until getWCLView has inflated the fake candidates view.
     */
    public int getFixedWCLHeight(){
        return mFakeWCLView != null ? mFakeWCLView.getHeight() : 0;
    }

    /**
     * Re-registers a candidates view only when none exists; getWCLView sets the field before
     * calling this, so the call there does nothing and cannot recurse.
     */
    public void setWCLView() {
        if (mFakeWCLView == null) {
            Log.w(TAG, "[FixedWCL] adjustWCLHeight mFakeWCLView == null, allocate again");
            mHTCIMM.setCandidatesView(getWCLView());
        }
    }

    /**
     * Each call inflates a new view and replaces the one held before.
     */
    public View getWCLView() {
        mFakeWCLView = (RelativeLayout) mInflater
                .inflate(R.layout.fakewcl, null);
        setWCLView();
    	return mFakeWCLView;
    }

    /** Show full WCL. */
    public void showFullWCL(int id) {
    	// A two-line ID marks the press as coming from the bottom line; the list then drops down
    	// with that ID's text and index.
    	if (mFullWCL == null) {
            //inflate full window
            inflateFullWCL(mHTCIMM);
    		mFullWCL.init(mHTCIMM, this);
    	}
    	if (id == TWO_LINES_WCL) {
    		mFullWCL.setPressAtBottomLine(true);
    	}
    	mFullWCL.setWCLID(id);
        handleWCLDropDown(HTCIMMData.mWCLText[id], HTCIMMData.mWCLIdx[id], id);
    }

    /**
     * Counts keyboard usage only when the keyboard name changes and no hardware keyboard is used.
     * Before the view is shown, a change is counted only when a previous name exists and the
     * orientation prefix flips, for example a name starting SIP_PORT replaced by one starting
     * SIP_LAND. While shown, a name ending in SYMBOL is counted neither way and the previous name
     * is kept.
     */
    private void getLogShowIMMView(){
        String sipName = HTCIMMData.getSIPNameByIHTCSIP(HTCIMMData.mOrientation, HTCIMMData.mCurrSIP);

        if(!HTCIMMData.mPrevSIPName.equals(sipName)
           && !HTCIMMData.mbUseHWkeyboard){

            if(!HTCIMMView.getIMMViewVisible()){
                //Before opening IME, there is a SIP ; and that SIP isn't the same as new SIP,
                if(!HTCIMMData.mPrevSIPName.equals("") &&
                (
                 (HTCIMMData.mPrevSIPName.startsWith("SIP_LAND")  && sipName.startsWith("SIP_PORT"))  ||
                 (HTCIMMData.mPrevSIPName.startsWith("SIP_PORT")  && sipName.startsWith("SIP_LAND"))
                 )
                ){
                    HTCIMMData.countSIPUsage();
                }
            }else{
                if(sipName.endsWith("SYMBOL")){
                    //the SYMBOL sip is not recorded
                    sipName = HTCIMMData.mPrevSIPName;
                }else{
                    HTCIMMData.countSIPUsage();
                }
            }
            HTCIMMData.mPrevSIPName = sipName;
        }
    }

    /**
     * Cancels a queued INFLATE_WCL and builds only the windows that are missing; the default bar
     * and the spelling hint are always built, the other three only when an input method other than
     * 0 is current.
     */
    final void inflateWCL(){
        mHandler.removeMessages(INFLATE_WCL);
        if(mCVW == null){
            mCVW = new CandidateViewWindow(mContext, mHTCIMM, this);
            mCVW.init(floatWCLListener);
            mCVW.setCandidateHeight(sWCL_HEIGHT);
            mCVW.setWCLID(DEFAULT_WCL);
            mCVW.updatemRSpaceReserve(0);
            mCVW.updateDimension();
        }
        if(HTCIMMData.mCurrIM != null && HTCIMMData.mCurrIM.getInputMethodData().imID != 0){
            if( mNWP_CVW == null){
                mNWP_CVW = new CandidateViewWindow(mContext, mHTCIMM, this);
                mNWP_CVW.init(predictWCLListener);
                mNWP_CVW.setCandidateHeight(sWCL_HEIGHT);
                mNWP_CVW.setDragStatus(false);
                mNWP_CVW.setWCLID(NWP_WCL);
                mNWP_CVW.updatemRSpaceReserve(0);
                mNWP_CVW.updateDimension();
            }
            if(m2LINES_CVW == null){
                m2LINES_CVW = new CandidateViewWindow(mContext, mHTCIMM, this);
                m2LINES_CVW.init(TwoLinesWCLListener);
                m2LINES_CVW.setCandidateHeight(s2LinesWCL_HEIGHT);
                m2LINES_CVW.setWCLID(TWO_LINES_WCL);
                m2LINES_CVW.updatemRSpaceReserve(0);
                m2LINES_CVW.updateDimension();
            }
            if(mSPELL_CVW == null){
                mSPELL_CVW = new CandidateViewWindow(mContext, mHTCIMM, this);
                mSPELL_CVW.init(floatWCLListener);
                mSPELL_CVW.setCandidateHeight(sWCL_HEIGHT);
                mSPELL_CVW.setDragStatus(false);
                mSPELL_CVW.setWCLID(SPELL_WCL);
                mSPELL_CVW.updatemRSpaceReserve(0);
                mSPELL_CVW.updateDimension();
            }
        }
        if(mSpellHint == null){
            mSpellHint = new SpellHintWindow(mContext, this);
        }
    }

    /**
     * Goes through getWCLById, so the bars are inflated if needed, unlike getDefaultWCL.
     */
    public CandidateViewWindow getDefaultCandidateViewWindow(){
        return getWCLById(DEFAULT_WCL);
    }

    public FullWCL getFullWCL(){
        return mFullWCL;
    }

    /**
     * Whenever any of the four bars is null, inflateWCL runs again; under input method 0 this
     * happens on every call and the next-word, two-line and spelling IDs return null.
     */
    public CandidateViewWindow getWCLById(int wcl_ID){
        if(mCVW == null || mNWP_CVW == null || m2LINES_CVW == null || mSPELL_CVW == null) {
            inflateWCL();
        }
        switch(wcl_ID){
        case NWP_WCL:
            return mNWP_CVW;
        case TWO_LINES_WCL:
            return m2LINES_CVW;
        case SPELL_WCL:
            return mSPELL_CVW;
        default:
            return mCVW;
        }
    }

    //Handle remove views and other timeout events.
    private Handler mHandler = new Handler(){
        // Handles the switch menu queued by showIMMView, deferred inflation, the delayed child
        // removal from finishInput and the debounced close of the full list.
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case(SHOW_SIP_SWITCH_MENU):
                mHTCIMM.getSIPSwitcher().showSwitchMenu();
                break;
            case(INFLATE_WCL):
                inflateWCL();
                break;
            case(MSG_REMOVE_ALL_VIEWS):
                removeAllViews();
                if(IMELog.isLoggable(3)){
                    IMELog.i(false, TAG, "MSG_REMOVE_ALL_VIEWS");
                }
                break;
            case(MSG_CLOSE_FULL_WCL):
                handleFullWCLCloseInner();
                break;
            default:
                break;
            }
        }
    };

    // ========================  emoji selection=================== //
    public void showEmojiPopup(Keyboard.Key key , int mode) {
    	// The window and its popup key are set only on the first call; later calls reuse them
    	// until resetEmojiWindow clears the window.
    	if (mEmojiWindow == null) {
    		mEmojiWindow = new EmojiWindow(mContext, this, mHTCIMM);
            mEmojiWindow.setPopupKey(key);
    	}

    	mEmojiWindow.showEmojiPopup(mode);
    	if(HTCIMMData.sFeature_UserProfilingLog) {
    	    // Counts emoji popups only when user profiling is on.
    	    LogUtil.mEmojiKey++;
    	}
    }

    public void dismissEmojiPopup() {
    	if (mEmojiWindow != null) {
            mEmojiWindow.dismissEmojiPupop();
        }
    }

    public boolean isEmojiPopupShown(){
        return mEmojiWindow != null ?mEmojiWindow.isEmojiPopupShown(): false;
    }

    /**
     * Dropping the window makes the next showEmojiPopup build a new one with the new key.
     */
    public void resetEmojiWindow() {
    	dismissEmojiPopup();
    	mEmojiWindow = null;
    }

    /**
     * Returns mCVW as it is, possibly null, without inflating.
     */
    public CandidateViewWindow getDefaultWCL() {
    	return mCVW;
    }

    /**
     * Plain int constants so mWCLMode can be used in switch statements; this view sets NORMAL,
     * FULL and CLOSE and checks ADDWORD in setWCLTextByID.
     */
    public static final class WCLMode {

        // Window candidate layout mode
        public final static int NORMAL = 1;
        public final static int SINGLE = 2;
        public final static int FULL   = 3;
        public final static int ADDWORD = 4;
        public final static int CLOSE = 5;
    }

}
