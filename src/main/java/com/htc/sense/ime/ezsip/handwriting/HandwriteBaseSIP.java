/*
 * A keyboard view that hosts a handwriting surface: a PPStrokeView shown either inside a
 * PopupWindow placed at the bottom of the screen above the keyboard, or directly for SIP IDs 17
 * and 9. Layout callbacks rebuild the panel, reload pen and recognizer settings through
 * initialSetting, and post a delayed MSG_SHOW_PANEL that hides and re-shows the popup. If the SIP
 * is not visible, that request is parked in mbShowPanelPending and replayed from
 * onWindowVisibilityChanged. Key presses, clicks and recognition requests become integer key
 * events through sendKeyEvent or SIP switches on mHTCIMM. State is shared statically through
 * HTCIMMData and PPConfigProperty, and init must supply mHTCIMM, mKeyboard and the status bar
 * manager that later callbacks read.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHandwritingSIP;
import com.htc.sense.ime.NonAndroidSDK.AIContext;
import com.htc.sense.ime.NonAndroidSDK.AILStatusBarManager;
import com.htc.sense.ime.NonAndroidSDK.HtcAdded;
import com.htc.sense.ime.PPIME.PPConfigProperty;
import com.htc.sense.ime.PPIME.Pphwr;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.ConfigData;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class HandwriteBaseSIP extends KeyboardView implements IHandwritingSIP {
    private final String TAG = "HandwriteBaseSIP";
    private final String LOG_TAG = HandwriteBaseSIP.class.getSimpleName();
    private final String LOG_CLASS = "[" + LOG_TAG + "] ";
    /**
     * Level passed to IMELog.isLoggable to gate the verbose trace lines in this class.
     */
    private final int DUMP_LOG = 2;

    /**
     * Message codes handled by mHandler: one re-shows the popup panel, the other replays a
     * long-press touch point.
     */
    private final int MSG_SHOW_PANEL = 1;
    private final int MSG_DISPATH_LONG_PRESS = 2;
    /**
     * Delay in milliseconds before MSG_SHOW_PANEL runs. Each sender first removes pending copies,
     * so a burst of measure and size callbacks within 100 ms collapses into one hide/show cycle.
     */
    private final int SHOW_PANEL_DELAY_TIME = 100;
    private final int SWITCH_SIP_DELAY_TIME = 100;

    /**
     * Message type accepted by notify; it clears the strokes and toggles between the paired
     * handwriting SIPs.
     */
    public final static int SWITCH_HW_SCREENMODE = 2001;

    /**
     * Records whether this instance disabled status bar expansion, so EnableStatusBarExpand only
     * restores what DisableStatusBarExpand turned off.
     */
    private boolean mbStatusBarDisabled = false;

    /**
     * Continuous-input modes; switchInputMode only alternates between the first two values.
     */
    public final static int HWR_OVERLAP_CHINESE_MODE = 1;
    public final static int HWR_MULTIPLE_ENG_MODE = 2;// for  eng
    public final static int HWR_MULTIPLE_NUM_MODE = 3;

    /**
     * Preference key under which switchInputMode stores the mode minus one: mode 1 is saved as 0
     * and mode 2 as 1.
     */
    final static String CI_Preference_Key = "continuous_input_key";
    /**
     * Static, so the chosen mode is shared by every instance and survives the creation of a new
     * SIP object within the process.
     */
    public static int mContinuousInputMode = HWR_OVERLAP_CHINESE_MODE;

    /**
     * Smart Dial sizes: the panel height is used as the popup height for SIP 21, and the task bar
     * height as its vertical offset. Each constructor call reloads both from resources, replacing
     * values set through the static setters.
     */
    private static int sSMART_DIAL_HIGH_PANEL_HEIGHT = 0;
    public static int sSMART_DIAL_TASK_BAR_HEIGHT = 56;

    protected HTCSIPData mMyData;
    protected PPStrokeView mStrokeView;

    /**
     * Layout resource used by init to build a Keyboard, but only when no keyboard has been set
     * yet; it has to be assigned before init runs.
     */
    protected int m_nKeyboard;

    /**
     * Read by MSG_SHOW_PANEL to decide whether to show now or defer; kept in step by
     * onWindowVisibilityChanged.
     */
    boolean m_bIsSipVisible;

    /**
     * Set when a show request arrives while the SIP is hidden; consumed on the next VISIBLE
     * change.
     */
    private boolean mbShowPanelPending = false;

    /**
     * Created only in buildHandwritePanel, and only together with a stroke view that method
     * creates. If setStrokeView supplied the view first, this stays null and every popup path is
     * skipped.
     */
    private PopupWindow mPopup;

    private AILStatusBarManager mStatusBar;

    protected int mSipKeyBase = 50331648;

    protected int mEngSipID = 2;
    /**
     * Target SIP for the symbol keys (-30 short press and -2) in onClick.
     */
    protected int mSymSipID = 3;

    /**
     * When true, the panel takes one of the fixed half-panel heights, chosen by SIP ID; otherwise
     * it takes the height computed from the display.
     */
    protected boolean m_bIsPanelEmbeddedInSip;

    protected ConfigData mConfigData;

    protected ListView mListView = null;

    /**
     * Besides creating the per-SIP data, it refreshes both static Smart Dial sizes, so
     * constructing any instance overrides earlier calls to setSmartDialPanelHeight or
     * setSmartDialFooterBarHeight.
     */
    public HandwriteBaseSIP(Context context) {
        super(context);
        mMyData = new HTCSIPData();

        Resources res = context.getResources();
        sSMART_DIAL_HIGH_PANEL_HEIGHT = res.getDimensionPixelSize(R.dimen.smart_dial_floating_container_height_front);
        sSMART_DIAL_TASK_BAR_HEIGHT = res.getDimensionPixelSize(R.dimen.smart_dial_taskbar_container_height);
    }

    @Override
    public void setStrokeView(PPStrokeView strokeView) {
        if (IMELog.isLoggable(DUMP_LOG)) {
            IMELog.i(false, LOG_TAG, "[setStrokeView]");
        }

        mStrokeView = strokeView;
    }

    /**
     * Binds the service and prepares the keyboard, configuration object and status bar manager. It
     * must run before layout callbacks, because they use mHTCIMM, mKeyboard and mStatusBar.
     */
    public void init(HTCIMEService htcime) {

        mHTCIMM = htcime;

        if (mKeyboard == null) {
            setKeyboard(new Keyboard(mContext, m_nKeyboard));
        }

        if (mConfigData == null) {
            mConfigData = new ConfigData();
        }

        // Passing -1 (any value other than 10) makes initialSetting publish the recognizer
        // database and send its setup key event rather than dismissing the popup.
        initialSetting(-1);

        m_bIsSipVisible = false;

        mStatusBar = new AILStatusBarManager(mContext.getSystemService(AIContext.STATUS_BAR_SERVICE));
        mbStatusBarDisabled = false;
        // The portrait keyboard view height doubles as the half-panel height that
        // showHandwritePanel uses for embedded SIP 17.
        PPStrokeView.sPORT_HALF_PANEL_HEIGHT = HTCIMMData.getPortKBVHeight(getResources());
    }

    @Override
    public void startInput() {
        super.startInput();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {

        if (IMELog.isLoggable(DUMP_LOG)) {
            IMELog.i(
                    false,
                    LOG_TAG,
                    "[onWindowVisibilityChanged]: "
                            + "mPopup "
                            + (mPopup == null ? "is null" : (mPopup.isShowing() ? "is showing" : " is not showing!")));
        }

        switch (visibility) {
        case View.VISIBLE:
            // Popup SIPs show the panel unless the input method type is 10. For that type,
            // initialSetting dismisses the popup instead, so showing it here would be undone.
            if (HTCIMMData.mInputMethodType != 10
                    && mMyData.sipID != 17 && mMyData.sipID != 9) {
                if (mPopup != null && !mPopup.isShowing())
                    showHandwritePanel();
            }
            // If the branch above just showed the popup, isShowing is now true and settings are
            // not reloaded a second time. They are reloaded only when the popup exists but stays
            // hidden, as with type 10.
            if (mMyData.sipID != 17 && mMyData.sipID != 9) {
                if (mPopup != null && !mPopup.isShowing()) {
                    initialSetting(HTCIMMData.mInputMethodType);
                }
            } else if (mMyData.sipID == 17 || mMyData.sipID == 9) {
                if (mStrokeView != null && mStrokeView.getVisibility() != View.VISIBLE) {
                    if (mStrokeView != null)
                    {
                        mStrokeView.setSIP(this);
                        if (HTCIMMData.m_stroke == null) {
                            HTCIMMData.m_stroke = new PPStroke(mContext);
                        }

                        mStrokeView.setPPStroke(HTCIMMData.m_stroke);
                    }
                    initialSetting(HTCIMMData.mInputMethodType);
                }
            }
            // MSG_SHOW_PANEL reads this flag. A show request deferred while the SIP was hidden is
            // queued again here.
            m_bIsSipVisible = true;
            if (mbShowPanelPending) {
                mbShowPanelPending = false;
                mHandler.removeMessages(MSG_SHOW_PANEL);
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_PANEL, SHOW_PANEL_DELAY_TIME);
            }
            break;
        case View.GONE:
        case View.INVISIBLE:
            // Hiding also restores status bar expansion through hideHandwritePanel, so a hidden
            // SIP never leaves the bar locked by this instance.
            if (mPopup != null && mPopup.isShowing())
                hideHandwritePanel();
            m_bIsSipVisible = false;
            break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (IMELog.isLoggable(DUMP_LOG)) {
            IMELog.i(false, LOG_TAG, "[onSizeChanged]: w = " + w + ", h = " + h + "oldw = " + oldw + "oldh = "
                    + oldh);
        }
        buildHandwritePanel();
        initialSetting(-1);

        if (HTCIMMData.mInputMethodType != 10
                && mMyData.sipID != 17 && mMyData.sipID != 9) {
            if (mPopup != null) {
                mHandler.removeMessages(MSG_SHOW_PANEL);
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_PANEL, SHOW_PANEL_DELAY_TIME);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (IMELog.isLoggable(DUMP_LOG)) {
            IMELog.i(false, LOG_TAG, "[onMeasure]: widthMeasureSpec = " + widthMeasureSpec
                    + ", heightMeasureSpec = " + heightMeasureSpec);
        }
        buildHandwritePanel();
        initialSetting(-1);

        if (HTCIMMData.mInputMethodType != 10
                && mMyData.sipID != 17 && mMyData.sipID != 9) {
            if (mPopup != null) {
                mHandler.removeMessages(MSG_SHOW_PANEL);
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_PANEL, SHOW_PANEL_DELAY_TIME);
            }
        }
    }

    @Override
    protected void onKeyDown(int btnIdx, int pos_x, int pos_y) {
        if (btnIdx >= 0 && btnIdx < mKeys.length) {
            Keyboard.Key key = mKeys[btnIdx];
            int keyIdx = key.mXT9IdxMap != -999 ? key.mXT9IdxMap : btnIdx;
            // Repeatable keys start auto-repeat and skip the per-code handling below.
            if (mKeys[btnIdx].repeatable) {
                repeatKey();
            } else {
                switch (key.codes[0]) {
                case -23:
                    // The voice key does nothing unless voice input is enabled.
                    if (HTCIMMData.mIsVoiceInputEnable) {
                        sendKeyEvent(119275520);
                        invokeVoiceInput();
                    }
                    break;
                case -26:
                case -21:
                case -20:
                case -19:
                case -18:
                    defaultHandleKey(btnIdx);
                    break;
                case 8:
                case ' ':
                case '\n':
                    // The SIP ID and key index are ORed into one code, so the index must fit in
                    // bits that mSIP_ID leaves clear.
                    sendKeyEvent(mSIP_ID | keyIdx);
                    break;
                case -59:
                    sendKeyEvent(118489088);
                    // When property 31 is 0, toggling the input mode also discards drawn strokes
                    // and the recognizer's overlap cache, so strokes from the old mode are not
                    // recognized under the new one.
                    switchInputMode();
                    if (HTCIMMData.mPPConfigProperty.getProperty(31) == 0) {
                        resetStrokeView();
                        Pphwr.getInstance().clearOverlapCache();
                    }
                    break;
                case -58:
                    // Strokes are cleared before switching, because the next SIP shares the same
                    // PPStroke data.
                    mStrokeView.reset();
                    switchHandwritingMode();
                    break;
                }
            }

        }
    }

    @Override
    public void onKeyUp(int btnIdx, int pos_x, int pos_y) {
        if (btnIdx >= 0 && btnIdx < mKeys.length) {
            Keyboard.Key key = mKeys[btnIdx];
            checkReturnMMR(key.codes[0]);
            super.onKeyUp(btnIdx, pos_x, pos_y);
        }
    }

    /**
     * Switches SIP only while this instance is still the current SIP, so a switch queued by an
     * outdated SIP is ignored. IDs 17 and 7 are passed with true and recorded as mCurrPortHWRSID;
     * all others are passed with false.
     */
    private void setSip(int sipID) {
        if ((mHTCIMM != null) && (HTCIMMData.mCurrSIP == this)) {
            if (17 != sipID && 7 != sipID)
                mHTCIMM.setSIP(sipID, false);
            else {
                HTCIMMData.mCurrPortHWRSID = sipID;
                mHTCIMM.setSIP(sipID, true);
            }
        } else {
            Log.w("HandwriteBaseSIP", "ignore MSG_SWITCH_SIP. sip had been changed");
        }
    }

    @Override
    public void onClick(int btnIdx, int pos_x, int pos_y) {

        if (IMELog.isLoggable(DUMP_LOG)) {
            IMELog.i(TAG, "[onClick]: btnIdx=" + btnIdx + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
        }

        Keyboard.Key key = mKeys[btnIdx];
        btnIdx = key.mXT9IdxMap != -999 ? key.mXT9IdxMap : btnIdx;

        switch (key.codes[0]) {
        case -30:
            // A long press on -30 opens SIP 5 in orientation 1 and SIP 15 otherwise; a short press
            // sends the fixed key event and opens the symbol SIP.
            if (mLongPress) {
                if (HTCIMMData.mOrientation == 1) {
                    mHTCIMM.setSIP(5, false);
                } else {
                    mHTCIMM.setSIP(15, false);
                }
            } else {
                mHTCIMM.sendInternalKeyEvent(118489088);
                setSip(mSymSipID);
            }
            break;
        case -2:
            mHTCIMM.sendInternalKeyEvent(118489088);
            setSip(mSymSipID);
            break;

        case -27:
            mHTCIMM.sendInternalKeyEvent(118489088);
            mHTCIMM.setHWKBSymSIP(10, false);
            break;
        case -16:
            sendKeyEvent(118489088);
            mHTCIMM.doLanguageOptionDelayed(100);
            break;
        case -4:
            mHTCIMM.sendInternalKeyEvent(118489088);
            mHTCIMM.mHTCIMMView.hideIMMView();
            break;

        case 0x20:// Space key
            sendKeyEvent(btnIdx | mSIP_ID);
            break;
        case 0xFF0C:
        case 0xFF1F:
        case 0x3002:
        case 0x2026:
        case 0xFF01:
        case '?':
        case '.':
        case ',':
        case '!':
            // The character code is ORed with 0xf000000; for example ',' (0x2C) goes out as
            // 0xF00002C and U+3002 as 0xF003002.
            sendKeyEvent(key.codes[0] | 0xf000000);
            break;
        }

        super.onClick(btnIdx, pos_x, pos_y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        if (IMELog.isLoggable(DUMP_LOG)) {
            IMELog.i(LOG_TAG, LOG_CLASS + "onTouchEvent():" + me);
        }

        boolean ret = false;
        // customize ACTION_CANCEL
        if (me.getAction() == MotionEvent.ACTION_CANCEL) {
            sendKeyEvent(122552320);
            ret = true;
        } else {
            ret = super.onTouchEvent(me);
        }

        return ret;

    }

    // interfaces

    public void recognize(boolean fromAutoDetected) {
        checkReturnMMR(-1, true);
        sendKeyEvent((fromAutoDetected ? 65528 : 65535) | 0xa000000);
    }

    public void submitCandidate() {
        sendKeyEvent(118161408);
    }

    @Override
    public void setPanelResolution(int width, int height) {
        HTCIMMData.m_nStrokePanelW = width;
        HTCIMMData.m_nStrokePanelH = height;

        if (HTCIMMData.m_stroke == null) {
            HTCIMMData.m_stroke = new PPStroke(mContext);
        }

        if (HTCIMMData.m_stroke != null) {
            HTCIMMData.m_stroke.setPanelArea(width, height);
        }

        sendKeyEvent(167837690);
    }

    @Override
    public void resetStrokeView() {
        if (mStrokeView != null) {
            mStrokeView.resetStrokeView();
        }
    }

    public void getSymbolCandidate() {
        sendKeyEvent(167837692);
    }

    /**
     * Available height is the display height minus the keyboard height, status-bar allowance and
     * top margin; for example 1920 - 600 - 75 - 0 = 1245. In car mode the allowance comes from the
     * "HtcListItemHeight" property, falling back to the status bar height if reading it throws.
     * Returns 0 without a context.
     */
    private int getPreferHandwritePanelHeight() {
        int nDisplayHeight, nStatusBarHeight;
        if (mContext != null) {
            nDisplayHeight = SIPUtils.getDisplaySize(mContext, false);
            if (HTCIMMData.mIsCarMode) {
                try {
                    nStatusBarHeight = (int) HtcAdded.getProperty(mContext, "HtcListItemHeight");
                } catch (Exception e) {
                    Log.w("HandwriteBaseSIP", "Excetion occurred in getPreferHandwritePanelHeight(): " + e, e);
                    nStatusBarHeight = HTCIMMData.mStatusBarHeight;
                }
            } else {
                nStatusBarHeight = HTCIMMData.mStatusBarHeight;
            }

            if (IMELog.isLoggable(DUMP_LOG)) {
                IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] getPreferHandwritePanelHeight() nDisplayHeight="
                        + nDisplayHeight);
            }

            nDisplayHeight = nDisplayHeight - mKeyboard.getHeight() - nStatusBarHeight
                    - HTCIMMData.mCustomizedFullWCLMargenTop;
        } else
            nDisplayHeight = 0;

        return nDisplayHeight;
    }

    /**
     * Full display width, or 0 without a context.
     */
    private int getPreferHandwritePanelWidth() {
        int nDisplayWidth;
        if (mContext != null) {
            nDisplayWidth = SIPUtils.getDisplaySize(mContext, true);
        } else
            nDisplayWidth = 0;

        return nDisplayWidth;
    }

    /**
     * Returns early when the popup is already showing, which is why MSG_SHOW_PANEL hides first so
     * a new size and position take effect. Status bar expansion is disabled before any sizing.
     */
    final void showHandwritePanel() {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] showHandwritePanel() ");

        if (mPopup != null && mPopup.isShowing())
            return;

        DisableStatusBarExpand();

        int nPanelHeight = 0;
        if (m_bIsPanelEmbeddedInSip == true) {
            nPanelHeight = (17 == mMyData.sipID) ? PPStrokeView.sPORT_HALF_PANEL_HEIGHT
                    : PPStrokeView.sLAND_HALF_PANEL_HEIGHT;
        } else {
            nPanelHeight = getPreferHandwritePanelHeight();
            mStrokeView.setAnimation(null);
        }

        // Smart Dial panel uses a fixed height.
        if (mMyData.sipID == 21) {
            mStrokeView.setAnimation(null);// Disable animation
            nPanelHeight = sSMART_DIAL_HIGH_PANEL_HEIGHT;
            HTCIMMData.mHTCIMMViewHeight = nPanelHeight;
        }

        // The popup always spans the full display width.
        int nPanelWidth = getPreferHandwritePanelWidth();

        int[] pt_panel = new int[2];
        int kb_height_val;

        // Offset from the bottom edge: the keyboard height, or the Smart Dial task bar height for
        // SIP 21, so the panel sits above the keyboard.
        if (mMyData.sipID == 21) {
            kb_height_val = sSMART_DIAL_TASK_BAR_HEIGHT;
        } else {
            kb_height_val = mKeyboard.getHeight();
        }

        // add nav bar height.
        if (Build.VERSION.SDK_INT >= 19)// Build.VERSION_CODES.KITKAT
        {
            // Adds the gap between real and usable display height, such as a navigation bar; for
            // example 1920 real minus 1794 usable adds 126 to the offset.
            int realScreenHeight = SIPUtils.getRealDisplaySize(mContext, false);
            int diffHeight = realScreenHeight - HTCIMMData.mDisplayHeight;
            kb_height_val += diffHeight;
        }

        // The stroke area is sized before the popup appears, so stroke coordinates match the
        // panel's dimensions.
        setPanelResolution(nPanelWidth, nPanelHeight);
        pt_panel[0] = 0;// x
        pt_panel[1] = kb_height_val;// y

        if (mPopup != null) {
            mPopup.setHeight(nPanelHeight);
            mPopup.setWidth(nPanelWidth);
            mPopup.showAtLocation(this, Gravity.BOTTOM, pt_panel[0], pt_panel[1]);
            // The candidate list is dismissed only if its recorded show time is nonzero and
            // already past.
            if (HTCIMMData.WCL_Show_Time != 0 && HTCIMMData.WCL_Show_Time < SystemClock.uptimeMillis()) {
                mHTCIMM.mHTCIMMView.dismissWCL();
            }
        }
        // Set even when mPopup is null, so this flag tells that a show was requested, not that a
        // popup is on screen.
        HTCIMMData.bIsHandwritingPanelDown = true;
    }

    /**
     * The dismiss and stroke reset share one try, so a failing dismiss also skips the reset.
     * Status bar expansion is restored only if the popup was showing, but the panel flag is always
     * cleared.
     */
    public void hideHandwritePanel() {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] hideHandwritePanel()");

        if (mPopup != null && mPopup.isShowing()) {
            try {
                mPopup.dismiss();
                if (mStrokeView != null) {
                    mStrokeView.reset();
                }
            } catch (Exception e) {
                Log.w("HandwriteBaseSIP", "hideHandwritePanel() : mPopup.dismiss() exception:" + e);
            }

            EnableStatusBarExpand();
        }

        HTCIMMData.bIsHandwritingPanelDown = false;
    }

    /**
     * Can be called repeatedly: it creates the stroke view and popup only once, but rebinds the
     * view to this SIP and the shared PPStroke on every call.
     */
    protected void buildHandwritePanel() {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] buildHandwritePanel()");

        boolean mbIsPopupPanelBuilt = false;
        if (mStrokeView == null) {
            mStrokeView = new PPStrokeView(mContext);
            mbIsPopupPanelBuilt = true;
        }

        mStrokeView.setSIP(this);// Retrieve SIP ID

        if (HTCIMMData.m_stroke == null)
            HTCIMMData.m_stroke = new PPStroke(mContext);

        mStrokeView.setPPStroke(HTCIMMData.m_stroke);
        // For SIP 21 with log level 2 enabled, the view gets a translucent tint, making its bounds
        // visible.
        if (21 == mMyData.sipID) {
            if (IMELog.isLoggable(2)) {
                mStrokeView.setBackgroundColor(0x22004C4C);
            }
        }

        if (mbIsPopupPanelBuilt) {
            mPopup = new PopupWindow(mContext, null);
            mPopup.setBackgroundDrawable(null);
            mPopup.setContentView(mStrokeView);
            // Touches outside are not delivered to the popup, and clipping is disabled so the
            // popup may extend past the screen edges when placed with the keyboard-height offset.
            mPopup.setOutsideTouchable(false);
            mPopup.setClippingEnabled(false);
        }
    }

    /**
     * A Handler built with the no-argument constructor, bound to the looper of the thread that
     * constructs this view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (IMELog.isLoggable(DUMP_LOG))
                IMELog.i(false, LOG_TAG, "[handleMessage]");
            switch (msg.what) {
            case MSG_SHOW_PANEL:
                // The panel is hidden and then shown, so the popup picks up any new size and
                // position. While the SIP is not visible, the request is deferred until the SIP
                // becomes visible again.
                if (m_bIsSipVisible == true) {
                    hideHandwritePanel();
                    showHandwritePanel();
                } else
                    mbShowPanelPending = true;
                break;
            case MSG_DISPATH_LONG_PRESS:
                // msg.obj is the up event queued by dispatchTouchPoint, and arg1 is 1 when text
                // was found around the cursor. The replayed down/up pair passes isFromLongPress
                // false, so no further long-press message is queued.
                MotionEvent event = (MotionEvent) msg.obj;
                float x = event.getX();
                float y = event.getY();
                boolean isNeedToUpEvent = (msg.arg1 == 1);
                Bundle data = new Bundle();
                data.putFloat("POINT_X", x);
                data.putFloat("POINT_Y", y);
                data.putInt("MOTION", event.getAction());
                data.putBoolean("LONG_PRESS", true);
                InputConnection ic = mHTCIMM.getCurrentInputConnection();
                if (ic != null)
                    ic.performPrivateCommand("com.htc.sense.ime.touchPoint", data);
                if (isNeedToUpEvent) {
                    dispatchTouchPoint(x, y, MotionEvent.ACTION_DOWN, false);
                    dispatchTouchPoint(x, y, MotionEvent.ACTION_UP, false);
                }
                break;
            }
        }
    };

    /**
     * Loads the saved properties and fills each key still at -1 with a default, saving only when a
     * default was applied. It then picks a recognizer database and pushes the pen settings to the
     * stroke view.
     */
    public void initialSetting(int nContentType) {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] initialSetting(): nContentType = " + nContentType);
        int cur_db_def;

        boolean update_input_type = false;
        HTCIMMData.mPPConfigProperty.loadPropertiesEx(mHTCIMM);
        if (HTCIMMData.mPPConfigProperty.getProperty(0) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(0, 0);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(1) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(1, 1);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(3) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(3, 0);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(2) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(2, 0);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(5) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(5, 0);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(6) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(6, PPConfigProperty.PENCOLOR.YELLOW.ordinal());
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(10) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(10, 2);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(11) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(11, 3);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(12) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(12, 0);
            update_input_type = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(13) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(13, 0);
            update_input_type = true;
        }

        if (update_input_type) {
            HTCIMMData.mPPConfigProperty.saveProperties(mHTCIMM);
        }

        // Property 7 chooses the branch: 1 gives 127 directly, while 0 and other values pick from
        // two tables by the Chinese output type. For example, value 0 with output type 1 gives
        // 7940.
        int handwrite_lang = HTCIMMData.mPPConfigProperty.getProperty(7);
        if (handwrite_lang == 1) {
            cur_db_def = 127;
        } else if (handwrite_lang == 0) {
            switch (HTCIMMData.getChineseOutType(0)) {
            case 0:
                cur_db_def = 12036;
                break;
            case 1:
                cur_db_def = 7940;
                break;
            default:
                cur_db_def = 3844;
                break;
            }
        } else {
            switch (HTCIMMData.getChineseOutType(0)) {
            case 0:
                cur_db_def = 12159;
                break;
            case 1:
                cur_db_def = 8063;
                break;
            case 3:
                cur_db_def = 53119;
                break;
            default:
                cur_db_def = 3967;
                break;
            }
        }
        // Content type 10 dismisses any showing popup and sends the fixed key event, without
        // publishing a database.
        if (nContentType == 10) {
            if (mPopup != null && mPopup.isShowing()) {
                try {
                    mPopup.dismiss();
                } catch (Exception e) {
                    Log.e("HandwriteBaseSIP", "initialSetting() : mPopup.dismiss() exception:" + e);
                }
            }
            sendKeyEvent(118489088);
        } else {
            // With property 1 equal to 1, the fallback defaults get 0x78 ORed in: 3844 (0xF04)
            // becomes 3964 (0xF7C), while 3967 (0xF7F) already has those bits and stays unchanged.
            if ((cur_db_def == 3844 || cur_db_def == 3967)
                    && (HTCIMMData.mPPConfigProperty.getProperty(1) == 1))
                PPConfigProperty.cur_db = cur_db_def | 0x78;
            else
                PPConfigProperty.cur_db = cur_db_def;
            sendKeyEvent(167837691);
        }

        if (mStrokeView != null) {
            // Property 6 is used as an index into PPConfigProperty.pen_color, so it must stay
            // within that array's bounds.
            int pen_color_idx = HTCIMMData.mPPConfigProperty.getProperty(6);
            int pen_color = PPConfigProperty.pen_color[pen_color_idx];
            mStrokeView.setPenColor(pen_color);

            int pen_width = HTCIMMData.mPPConfigProperty.getProperty(10);
            mStrokeView.setPenWidth(pen_width);

            int pen_type = HTCIMMData.mPPConfigProperty.getProperty(12);
            mStrokeView.setPenType(pen_type);

            int pen_speed = HTCIMMData.mPPConfigProperty.getProperty(11);
            mStrokeView.setPenSpeed(pen_speed);

            int pen_animation = HTCIMMData.mPPConfigProperty.getProperty(13);
            mStrokeView.setAnimation(pen_animation != 0);

            int dynamicTiming = HTCIMMData.mPPConfigProperty.getProperty(30);
            mStrokeView.setDynamicWatingTimeEnable(dynamicTiming != 0);
        }
    }

    /**
     * In orientation 1 it swaps SIPs 7 and 17 through setSip; in orientation 2 it swaps 3 and 9
     * directly and records mCurrLandHWRSID. From any other SIP, nSipId stays -1 and that -1 is
     * still stored as the primary SIP and persisted.
     */
    public void switchHandwritingMode() {
        sendKeyEvent(118489088);
        int nSipId = -1;
        if (1 == HTCIMMData.mOrientation) {
            switch (mMyData.sipID) {
            case 7:
                nSipId = 17;
                setSip(17);
                break;
            case 17:
                nSipId = 7;
                setSip(7);
                break;
            default:
                break;
            }
            HTCIMMData.mPortPrimarySIP = nSipId;
        } else if (2 == HTCIMMData.mOrientation) {
            switch (mMyData.sipID) {
            case 3:
                nSipId = 9;
                mHTCIMM.setSIP(9, true);
                HTCIMMData.mCurrLandHWRSID = 9;
                break;
            case 9:
                nSipId = 3;
                mHTCIMM.setSIP(3, true);
                HTCIMMData.mCurrLandHWRSID = 3;
                break;
            default:
                break;
            }
            HTCIMMData.mLandPrimarySIP = nSipId;
        }
        ConfigData configData = new ConfigData();
        configData.setHandWritingData(mHTCIMM, nSipId);
    }

    public int getHandwritingSipID() {
        return mMyData.sipID;
    }

    /**
     * Passes the visibility straight to the IME view, which must already exist.
     */
    public void setSIPVisibility(int sipVisibility) {
        mHTCIMM.mHTCIMMView.setSIPVisibility(sipVisibility);
    }

    /**
     * Only mode 1 moves to mode 2; every other value, including mode 3, returns to mode 1. The
     * preference write and layout refresh happen only when a context is present.
     */
    private void switchInputMode() {
        if (mContinuousInputMode == HWR_OVERLAP_CHINESE_MODE) {
            mContinuousInputMode = HWR_MULTIPLE_ENG_MODE;
        } else {
            mContinuousInputMode = HWR_OVERLAP_CHINESE_MODE;
        }

        if (IMELog.isLoggable(3))
            IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] handleContinuousSwitchMenuClick, mContinuousInputMode = "
                    + mContinuousInputMode);
        if (mContext != null) {
            SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(mContext);
            prefs.edit().putInt(CI_Preference_Key, mContinuousInputMode - 1).apply();

            updateHWRLayout();
        }
    }

    protected void updateHWRLayout() {
        // Replaces the key array with the split layout for the current mode, so key indices used
        // by later touches refer to the new layout.
        mKeys = mKeyboard.setSplitKeyLayout(mContinuousInputMode);
        if (mKeyboard.mContinuousInputKey != null) {
            String label = "\u7D9C";
            // In overlap mode, the label is one of the two escaped characters, chosen by the
            // locale language with a feature flag or by the country code. English mode shows
            // "abc", and any other mode keeps the default escaped label.
            if (mContinuousInputMode == HWR_OVERLAP_CHINESE_MODE)
                label = ((HTCIMMData.sFeature_CMCC_Request && HTCIMMData.mLocaleLanguageNow.equals("en")) || HTCIMMData.mLocaleCountryNow
                        .equalsIgnoreCase("CN")) ? "\u7EFC" : "\u7D9C";
            else if (mContinuousInputMode == HWR_MULTIPLE_ENG_MODE) {
                label = "abc";
            }
            mKeyboard.mContinuousInputKey.label = label;
        }
        invalidateAll();
    }

    /**
     * In fullscreen mode with SIP 3, the point goes to the extract view with y shifted up by the
     * status bar height. Otherwise it goes to the editor as a private command.
     */
    public boolean dispatchTouchPoint(float x, float y, int motionEvent, boolean isFromLongPress) {
        boolean ret = false;
        if (null != mHTCIMM) {
            if (mHTCIMM.isFullscreenMode() && mMyData.sipID == 3) {
                ret = mHTCIMM.dispatchExtractViewPoint(x, (y - HTCIMMData.mStatusBarHeight), motionEvent, isFromLongPress);
            } else {
                Bundle data = new Bundle();
                data.putFloat("POINT_X", x);
                data.putFloat("POINT_Y", y);
                data.putInt("MOTION", motionEvent);
                data.putBoolean("LONG_PRESS", false);
                InputConnection ic = mHTCIMM.getCurrentInputConnection();
                if (null != ic) {
                    ret = ic.performPrivateCommand("com.htc.sense.ime.touchPoint", data);
                    // For a long press, one character before and after the cursor is checked, and
                    // an immediate UP is sent only if text exists. An UP event is then queued
                    // after 30 ms so the handler can replay the point with the long-press flag.
                    if (isFromLongPress) {
                        CharSequence cs1 = mHTCIMM.getTextBeforeCursor(1, 0, 100);
                        CharSequence cs2 = mHTCIMM.getTextAfterCursor(1, 0, 100);
                        boolean hasText = ((cs1 != null && cs1.length() >= 1) || (cs2 != null && cs2.length() >= 1));

                        if (hasText) {
                            data.putInt("MOTION", MotionEvent.ACTION_UP);
                            ret = ic.performPrivateCommand("com.htc.sense.ime.touchPoint", data);
                        }

                        // queue an Up event for the long press
                        long now = SystemClock.uptimeMillis();
                        MotionEvent upEvent = MotionEvent.obtain(now, now,
                                MotionEvent.ACTION_UP, x, y, 0);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DISPATH_LONG_PRESS, hasText ? 1 : 0, -1, upEvent), 30);
                    }
                }
            }
        }

        return ret;
    }

    private void DisableStatusBarExpand() {
        // Expansion is locked only for SIPs 7 and 3, and the flag records it for later
        // restoration.
        if (mStatusBar != null && (mMyData.sipID == 7 || mMyData.sipID == 3)) {
            if (IMELog.isLoggable(3))
                IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] DisableStatusBarExpand()");
            mStatusBar.disable(AILStatusBarManager.DISABLE_EXPAND);
            mbStatusBarDisabled = true;
        }
    }

    /**
     * Clears the disable only if this instance set it, so calling it repeatedly or before any
     * disable does nothing.
     */
    protected void EnableStatusBarExpand() {
        if (mStatusBar != null && mbStatusBarDisabled == true) {
            if (IMELog.isLoggable(3))
                IMELog.i(false, LOG_TAG, "[HandwriteBaseSIP] EnableStatusBarExpand()");
            mStatusBar.disable(AILStatusBarManager.DISABLE_NONE);
            mbStatusBarDisabled = false;
        }
    }

    @Override
    public void finishInput() {
        EnableStatusBarExpand();

        super.finishInput();
    }

    /**
     * The release request is sent only when the Lite feature flag is set.
     */
    public void freeHWREngBuf() {
        if (HTCIMMData.sFeature_Lite)
            sendKeyEvent(167837689);
    }

    /**
     * Three message types are handled: 1001 switches to the given SIP, 1002 restarts input, and
     * SWITCH_HW_SCREENMODE clears strokes and toggles the handwriting SIP. Other types are
     * ignored.
     */
    public void notify(int msgType, int sipID, String str) {
        switch (msgType) {
        case 1001:
            mHTCIMM.setSIP(sipID, false);
            break;
        case 1002:
            startInput();
            break;
        case SWITCH_HW_SCREENMODE:
            mStrokeView.reset();
            switchHandwritingMode();
            break;
        }
    }

    @Override
    protected void setKeyboard(int resId, String layoutId) {
        super.setKeyboard(resId, layoutId);
        PPStrokeView.sPORT_HALF_PANEL_HEIGHT = HTCIMMData.getPortKBVHeight(mContext.getResources());
    }

    /**
     * Negative heights are ignored. The stored value also lasts only until the next constructor
     * call reloads it from resources.
     */
    public static void setSmartDialPanelHeight(int height) {
        if (height >= 0) {
            sSMART_DIAL_HIGH_PANEL_HEIGHT = height;
        }
    }

    /**
     * Same rule as the panel setter: negative values are ignored, and a later constructor call
     * overwrites the stored height.
     */
    public static void setSmartDialFooterBarHeight(int height) {
        if (height >= 0) {
            sSMART_DIAL_TASK_BAR_HEIGHT = height;

        }
    }
}
