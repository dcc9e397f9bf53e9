/*
 * Draws a keyboard's keys and turns touches on them into key events for the input method service.
 * onTouchEvent folds one or two pointers into a single-pointer stream and passes each event to
 * onModifiedTouchEvent. That method clamps and biases the coordinates (correctBias, plus the
 * optional DHA shift in correctBiasInDTZ), finds the key with getKeyIndicesClosest, and drives the
 * press preview popup and the repeat and long-press messages on mHandler. It then calls the
 * overridable hooks onKeyDown, onKeyUp and onClick. Much state is read from static HTCIMMData
 * fields, and setKeyboard must run before the view draws or takes touches, since it builds mKeys
 * and the preview popup.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.accessibility.AccessibilityUtils;
import com.htc.sense.ime.accessibility.AccessibleKeyboardViewProxy;
import com.htc.sense.ime.accessibility.KeyCodeDescriptionMapper;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.cpsip.CPLandQweSymSIPView;
import com.htc.sense.ime.ezsip.cpsip.CPPortQweSymSIPView;
import com.htc.sense.ime.ezsip.gesture.GestureHandler;
import com.htc.sense.ime.ui.CandidateViewWindow;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.LogUtil;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SipReportUtil;
import com.htc.sense.ime.util.SmartRecoderUtil;
import com.htc.sense.ime.util.VibrationUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * onClick, onRelease, shiftStateCheck and checkReturnMMR(int) do nothing here except logging, so
 * committing a tapped key depends on a subclass overriding them; this class supplies touch
 * tracking, preview, repeat, accent and drawing around those hooks.
 */
public class KeyboardView extends View {

    private static final String TAG = "KeyboardView";

    /**
     * Sentinel for "no key", stored in the key-index fields and returned by getKeyIndicesClosest;
     * every method that indexes mKeys checks the range first, so passing this value is harmless.
     */
    public static final int NOT_A_KEY = -1;

    /**
     * Values of MT_SHIFT_STATUS: onShiftRestore acts only on MT_SHIFT_WITH_ALPHABET, and showHint
     * treats FIRST_TIME or WITH_ALPHABET as "shift is held" when picking a multi-line key's top
     * label.
     */
    public static final int MT_SHIFT_OFF = 0;
    public static final int MT_SHIFT_FIRST_TIME = 1;
    public static final int MT_SHIFT_WITH_ALPHABET = 2;

    protected Context mContext;
    protected Keyboard mKeyboard;
    /**
     * Anchor view handed to PopupWindow.showAtLocation in showHint; initPreview resets it to this
     * view and setPopupParent can replace it afterwards.
     */
    private View mPopupParent;

    /**
     * Array snapshot of the keyboard's key list; setKeyboard, adjustButtons and switchPage (for
     * split layouts) rebuild it, so a key index is only meaningful for the snapshot it came from.
     */
    public Key[] mKeys;
    /**
     * Biased position of the last ACTION_DOWN; isUnderTouchThreshold measures the first move
     * against it.
     */
    protected int mStartX;
    protected int mStartY;
    /**
     * Coordinates that belong to mCurrentKey; when ACTION_UP reverts to the previous key within
     * mKeyChangingThreshold, touchX/touchY are restored from these.
     */
    protected int mLastCodeX;
    protected int mLastCodeY;

    /**
     * One drawable shared by every key background; drawKeyBackground resets its bounds and color
     * filter on each draw, so no key's state survives to the next.
     */
    private Drawable mKeyBg;
    private LinearLayout mPreviewLayout;
    private RelativeLayout mHint;

    private RelativeLayout.LayoutParams mFeedBackParams;

    /**
     * Flat rectangle placed over the pressed key inside the preview popup; showHint sizes it
     * through mFeedBackParams and fades it in with pressAnimation.
     */
    View mFeedBack;

    TextView mPreviewText;
    ImageView mPreviewIcon;
    PopupWindow mPreviewPopup;

    /**
     * Durations are set in initPreview: 33 ms fade-in for the press rectangle and 165 ms fade-out
     * for release.
     */
    private Animation pressAnimation = new AlphaAnimation(0.f, 1.f);
    Animation releaseAnimation = new AlphaAnimation(1.f, 0.f);

    protected final int DUMPLOG = Log.VERBOSE;
    /**
     * Must be assigned before the view draws or takes a touch, because draw, onTouchEvent,
     * feedbackEffect and the key-sending methods call through it directly.
     */
    public HTCIMEService mHTCIMM = null;
    protected SharedPreferences mSharePref = null;

    /**
     * Key index found for the latest event in onModifiedTouchEvent; on ACTION_UP in accent mode it
     * is replaced with mCurrentKey, the key that opened the accent window.
     */
    protected int keyIndex;
    /**
     * True when the editor's input type lacks the multi-line flag; recomputed in each startInput.
     */
    protected boolean isSingleLine = false;

    protected boolean mAddWordFlag = false;
    private HtcDAM mDHA = null;

    /**
     * Key whose preview is currently shown; showPreview compares the old and new value to tell a
     * slide to another key from a repeat on the same key.
     */
    private int mCurrentKeyIndex = NOT_A_KEY;
    /**
     * Last key index passed to showHint.
     */
    int mCurrentFocusIndex = NOT_A_KEY;
    private int mPreviewBtnDist = 0;
    private int mMarginM = 0;
    private int mMarginS = 0;
    private int mLeading = 0;

    /**
     * Display name of the current SIP, refreshed on every draw; it labels the language-switch keys
     * and their preview.
     */
    String mCurrLang = "";

    // For Accent
    protected AccentWindow mAccentWindow = null;
    /**
     * Accent window selection captured in handleAccent; handleLangKeyAccent compares it against
     * the letter count to pick the settings entries.
     */
    protected int mAccentWordIndex = 0;
    /**
     * Written only through setAccentMode, which also swaps touchThresold; getAccentMode reports
     * false while a hardware keyboard is in use even if this is true.
     */
    private boolean mAccentMode = false;

    // For shiftState
    protected int mShiftState = 1;
    protected int mPageShiftState = 1;

    // Preview
    private boolean mShowPreview = true;
    /**
     * Preview width computed by the most recent showHint; the accent window receives it so it can
     * size itself to match.
     */
    int mCurrPreviewWidth = 0;

    // For Keypad
    protected int mCurrentKey = NOT_A_KEY;
    /**
     * Reset to NOT_A_KEY on every ACTION_UP.
     */
    protected int[] mKeyIndices = new int[12];
    /**
     * Index of the key being auto-repeated. It is set on ACTION_DOWN for a repeatable key and
     * cleared when the finger leaves that key or a trace takes over. On ACTION_UP a value here,
     * for a non-arrow key, routes the release to onKeyUp_RepeatMode instead of onKeyUp.
     */
    protected int mRepeatKeyIndex = NOT_A_KEY;

    // For Trace
    protected boolean mEnableTrace = false;

    // For internal key events
    protected int mSIP_ID = 16777216;
    /**
     * mSIP_ID and mSIP_LP_ID are ORed with a key index or character to build internal event codes:
     * mSIP_ID in repeatKey and onKeyUp_RepeatMode, mSIP_LP_ID in handleAccent. When mSIP_ID is 0,
     * repeatKey sends simulated key events instead, and when mSIP_LP_ID equals 251658240
     * handleAccent omits the touch coordinates.
     */
    protected int mSIP_LP_ID = 67108864;

    // For MultiTouch
    protected int[] eventXY = new int[2];
    /**
     * Milliseconds; an ACTION_UP that lands on a different key less than this long after the down
     * or the last significant move is credited to the previous key instead.
     */
    protected int mKeyChangingThreshold = 150;

    // For Multi Touch param
    private static int sVERTICAL_CORRECTION = 0;
    /**
     * Distance limit for the nearest-key fallback in getKeyIndicesClosest. Like the other static
     * thresholds it is loaded in loadConstant, so every instance overwrites the value shared by
     * all of them.
     */
    protected static int sNEAR_THRESHOLD = 0;
    static int mRepeatDelCounter = 0;
    /**
     * Two thresholds that setAccentMode swaps into touchThresold. isUnderTouchThreshold compares
     * them against a squared pixel distance, not a plain one.
     */
    private static int sAccent_touchThresold = 0;
    private static int sGeneral_touchThresold = 0;
    private int touchThresold = 0;

    //long press delay
    static final int LONGPRESS_DELAY_L = 450;
    static final int LONGPRESS_DELAY_S = 450;

    //auto delete
    protected boolean mAutoPressDelCan = false;

    private static final int DRAW_POS_CENTER = 0;
    private static final int DRAW_POS_TOP    = 1;
    private static final int DRAW_POS_BOTTOM = 2;

    private long mKeyUpTime = 0;
    private long mPrevKeyUPTime = 0;

    // For repeat mode(DEL and Arrows)
    private static final int REPEAT_INTERVAL = 100;
    private static final int REPEAT_INTERVAL_DEL_MIDDLE = 50;
    private static final int REPEAT_INTERVAL_DEL_FINAL = 20;
    private static final int REPEAT_WAIT_DEL_WRD = 300;
    private static final int REPEAT_ARROWS_INTERVAL = 200;
    /**
     * Wait before the first MSG_REPEAT after a repeatable key goes down.
     */
    private static final int REPEAT_START_DELAY = 400;
    protected int mRepeatDelCount = 0;
    protected boolean mDelWordMode = false;
    protected final int DELWORDDELAY = 400;
    boolean mRepeatArrowsMode = false;

    public static final int SWITCH_SIP_DELAY_TIME = 100;

    /**
     * When the finger leaves all keys, showPreview schedules removal of the press rectangle and
     * then of the popup after these delays rather than at once.
     */
    private static final int FEEDBACK_DISMISS_DELAY = 70;
    private static final int DELAY_AFTER_PREVIEW = 70;

    /**
     * Used by repeatKey for backspace: on the fifth auto-repeat, if the word being edited still
     * has at least ten characters, a clear event is sent instead of another single delete.
     */
    protected static final int MAX_AP_REMAINDER = 10;
    protected static final int MAX_AP_CLEAR = 5;

    protected static final int MIN_PREDICT_DELAY = 100;
    protected static final int PREDICT_DELAY = 100;

    /**
     * If the five most recent tap-to-tap intervals are all measured and sum to less than 2500 ms
     * (an average under 500 ms), the shorter long-press delay of each key is used.
     */
    private static final int LPD_TIME_THRESHOLD = 2500;
    private static final int LPD_AMOUNT_OF_TAP_TO_PROBE = 5;
    /**
     * Column layout of the cursors returned by queryKeyCenterPos and queryKeyAndAccentedPosByText:
     * key code or label, center x, center y, then an index or flag.
     */
    private static final String KEY_POS_COLUMNS [] = { "KEYCODE", "POS_X",
        "POS_Y", BaseColumns._ID
    };

    /**
     * Static, so the tap timing samples are shared by every KeyboardView instance and survive
     * switching between keyboards.
     */
    private static long sLPD_clock_s, sLPD_clock_e;
    /**
     * Ring of LPD_AMOUNT_OF_TAP_TO_PROBE intervals. A 0 means "not measured yet" and
     * Long.MAX_VALUE marks a backspace tap; either one keeps the sum from counting.
     */
    private static long[] sLPD_time_cost = new long[LPD_AMOUNT_OF_TAP_TO_PROBE];
    private static int sLPD_time_cost_idx = 0;
    private static boolean sLPD_isShortDelay = false;

    /**
     * Set when a long press opens a popup and cleared on the next ACTION_DOWN. While set,
     * lpd_checkPoint takes no sample and onTouchEvent does not synthesize events for a second
     * finger.
     */
    protected static boolean sLPD_isLongPress = false;

    // Constants for MsgHandler
    protected static final int MSG_SHOW_PREVIEW = 1;
    /**
     * Message codes handled by mHandler.
     */
    private static final int MSG_REMOVE_PREVIEW = 2;
    protected static final int MSG_REPEAT = 3;
    protected static final int MSG_LONGPRESS = 4;
    protected static final int MSG_DO_PREDICT = 5;
    private static final int MSG_REMOVE_FEEDBACK = 6;
    private static final int MSG_SWITCH_SIP = 7;
    private static final int MSG_SWITCH_LANG = 8;
    private static final int MSG_RESTART = 9;
    private static final int MSG_LANG_ACCENT = 10;

    // Resource for View
    int sLAND_PREVIEW_HEIGHT = 0;
    /**
     * Preview popup dimensions in pixels, already multiplied by the length scale in loadConstant.
     */
    private int sPORT_PREVIEW_WIDTH_BASE = 0;
    private int sLAND_PREVIEW_WIDTH_BASE = 0;
    private int sPORT_PREVIEW_ENLARGE_H = 0;
    int sPORT_PREVIEW_HEIGHT = 0;

    /**
     * Overwritten from resources in loadConstant; the literal only applies before that runs.
     */
    private int mFunctionTextColor = 0xff5d5d5d;
    private int mFunctionTextAlpha = 0;

    private int mVisualFeedbackBgColor = 0;
    private int mSpaceWidthShort = 0;
    private int mSpaceWidthLong = 0;
    private int mPressedAlpha = 0;
    private int mPressedIconAlpha = 0;
    private int mPressedBgColor = 0;

    /**
     * Monitor that queryKeyAndAccentedPosByText waits on while the UI thread opens the accent
     * window.
     */
    Object mAWOpenedSyncForSR = new Object();

    // handler message
    protected KVHandler mHandler = new KVHandler(this);

    /**
     * Key height is divided by this to get the DHA adjustment band, for example 116 / 7.25 = 16
     * px.
     */
    private static final float DYNAMIC_TOUCH_ZONE_HEIGHT_FACTOR = 7.25F;

    protected boolean mbIsTouchPal = false;
    /**
     * In portrait, a touch in the upper part of the down-arrow or left-arrow keys is pushed up to
     * the key above. The band is 10 px normally, and half the key height if a letter key went down
     * less than 500 ms earlier.
     */
    protected final int dpadkeyDecreaseTimeThreshold = 500;
    protected final int dpadkeyDecreaseHeight_normal = 10;
    protected int dpadkeyDecreaseHeight = dpadkeyDecreaseHeight_normal;

    /**
     * Biased coordinates of the current event; ACTION_UP may reset them to mLastCodeX/mLastCodeY.
     */
    protected int touchX;
    protected int touchY;
    /**
     * Raw coordinates before correctBias; correctBiasInDTZ treats them as the original touch
     * point.
     */
    protected int touchX_org;
    protected int touchY_org;

    /**
     * Screen x of the event, forwarded to the accent window for certain SIP and input method
     * combinations.
     */
    private int mRawX;
    /**
     * Last point that passed moveThreshold, written at the end of onModifiedTouchEvent; small
     * moves do not update it, so their distance keeps adding up until the threshold is crossed.
     */
    protected int mLastX;
    protected int mLastY;
    /**
     * Copy of the action of the event being handled. getKeyIndicesClosest, correctBiasInDTZ,
     * correctBias and showDHAHint all read it, so it must be set before the key lookup.
     */
    protected int action;
    protected long eventTime;
    protected float pressure;

    protected Paint mPaint;
    /**
     * True once a long-press preview has opened; showHint then shows the key's long-press drawable
     * instead of its label.
     */
    protected boolean mLongPress;
    /**
     * Window position of this view, cached lazily by showHint and cleared in startInput so that a
     * new input session measures it again.
     */
    private int[] mOffsetInWindow;

    /**
     * Time of the ACTION_DOWN or of the last MOVE that passed moveThreshold; the
     * mKeyChangingThreshold check on ACTION_UP measures from here.
     */
    private long mKeyTime;
    protected long mDownTime;
    protected int mAutoPressCount;
    protected int mLastKey;

    /**
     * False between ACTION_DOWN and ACTION_UP; an ACTION_CANCEL synthesizes an ACTION_UP only
     * while this is false, so a key is never released twice.
     */
    public boolean isHandledKeyUp = true;

    /**
     * Per-layout event memory, recreated by setKeyboard. Its mLastDownBtnIndex uses 0xFF to mean
     * "no previous down key".
     */
    protected EventKeeper mLastEventState;
    protected GestureHandler mGestureHandler;

    /**
     * Results of the last correctBiasInDTZ_Inner, read afterwards by isSpecialCase_DTZ; the order
     * of those two calls matters.
     */
    boolean isInsideShiftKey;
    private boolean isInsideSpaceKey;
    private boolean isInsideSpaceKey2;

    public KeyboardView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * mKeyboard is still null here, so the preview popup and key array are not built until
     * setKeyboard.
     */
    private void init(Context context) {
        if (IMELog.isLoggable(DUMPLOG))
            IMELog.i(false, TAG, "KeyboardView");
        mContext = context;

        loadConstant(context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(HTCIMMData.mTypefaceCondensed);

        mLastEventState = new EventKeeper(this);

        mSharePref = SIPUtils.getDefaultSharedPreferences(context);
    }

    /**
     * Rebuilds the preview popup for the current keyboard. It must run after mKeyboard is
     * assigned, because it reads isLandscapeSIP. The old popup is dismissed first, since
     * mPreviewPopup is replaced and the old one would otherwise stay on screen.
     */
    private void initPreview(Context context) {
        previewDismiss();
        // The press rectangle is just a view that floods its area with the feedback color;
        // showHint positions and sizes it.
        mFeedBack = new View(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(mVisualFeedbackBgColor);
            }
        };
        pressAnimation.setDuration(33);

        releaseAnimation.setDuration(165);

        mFeedBackParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mHint = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.keyboard_key_preview, null);
        // The rectangle lives in the same root as the preview bubble, so one popup window carries
        // both.
        mHint.addView(mFeedBack, mFeedBackParams);

        mPreviewText = (TextView) mHint.findViewById(R.id.keyboard_key_feedback);
        Resources res = context.getResources();
        float previewTextSize = res
                .getDimensionPixelSize(R.dimen.feedbackText_SmartTouch);
        // Scales the preview text by the user's font scale, then rounds it to whole pixels.
        previewTextSize *= SIPUtils.getFontScale(res);
        mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SIPUtils.round(previewTextSize));
        mPreviewText.setTypeface(HTCIMMData.mTypefaceCondensed);

        mPreviewIcon = (ImageView) mHint.findViewById(R.id.keyboard_key_feedback_icon);
        // SRC_ATOP tints only the opaque pixels of the backgrounds, keeping their shape while
        // changing the color.
        mPreviewText.getBackground().setColorFilter(mVisualFeedbackBgColor ,PorterDuff.Mode.SRC_ATOP);
        mPreviewIcon.getBackground().setColorFilter(mVisualFeedbackBgColor ,PorterDuff.Mode.SRC_ATOP);
        mPreviewPopup = new PopupWindow(context);
        mPreviewPopup.setContentView(mHint);
        // The popup has no background, receives no touches and is not clipped to the screen, so
        // the view underneath keeps getting touch events and the bubble can be placed above this
        // view.
        mPreviewPopup.setBackgroundDrawable(null);
        mPreviewPopup.setTouchable(false);
        mPreviewPopup.setClippingEnabled(false);

        mPreviewLayout = (LinearLayout) mHint.findViewById(R.id.keyboard_key_preview_layout);
        // The bubble height follows the keyboard's orientation: sLAND_PREVIEW_HEIGHT for a
        // landscape SIP, otherwise sPORT_PREVIEW_HEIGHT.
        mPreviewLayout.getLayoutParams().height = mKeyboard.isLandscapeSIP()? sLAND_PREVIEW_HEIGHT : sPORT_PREVIEW_HEIGHT;
        mPopupParent = this;
    }

    /**
     * Reads dimensions, colors and drawables from resources. Preview sizes and space-bar icon
     * widths are multiplied by SIPUtils.getLengthScale; the margins, leading and touch thresholds
     * are not.
     */
    private void loadConstant(Context context) {
        Resources res = context.getResources();
        float length = SIPUtils.getLengthScale(res);

        sVERTICAL_CORRECTION = (int) res.getDimension(R.dimen.key_vertical_correction);
        sNEAR_THRESHOLD = (int) res.getDimension(R.dimen.key_near_threshold);
        sAccent_touchThresold = (int) res.getDimension(R.dimen.Accent_touchThresold);
        sGeneral_touchThresold = (int) res.getDimension(R.dimen.General_touchThresold);
        touchThresold = sGeneral_touchThresold;

        sPORT_PREVIEW_WIDTH_BASE = SIPUtils.round(res.getDimensionPixelSize(R.dimen.set_portrait_preview_Width) * length);
        sLAND_PREVIEW_WIDTH_BASE = SIPUtils.round(res.getDimensionPixelSize(R.dimen.set_landscape_preview_Width) * length);
        sPORT_PREVIEW_HEIGHT = SIPUtils.round(res.getDimensionPixelSize(R.dimen.set_portrait_preview_Height) * length);
        sLAND_PREVIEW_HEIGHT = SIPUtils.round(res.getDimensionPixelSize(R.dimen.set_landscape_preview_Height) * length);
        sPORT_PREVIEW_ENLARGE_H = SIPUtils.round(res.getDimensionPixelSize(R.dimen.set_portrait_preview_Enlarge_Height) * length);

        mSpaceWidthShort = SIPUtils.round(res.getDimensionPixelSize(R.dimen.IconSpaceShort) * length);
        mSpaceWidthLong = SIPUtils.round(length * res.getDimensionPixelSize(R.dimen.IconSpaceLong));

        mMarginM = res.getDimensionPixelSize(R.dimen.marginM);
        mMarginS = res.getDimensionPixelSize(R.dimen.marginS);
        mLeading = res.getDimensionPixelSize(R.dimen.leading);

        mFunctionTextColor = res.getColor(R.color.FunctionTextColor_SmartTouch);

        mVisualFeedbackBgColor = res.getColor(R.color.VisualFeedbackBgColor);

        mPreviewBtnDist = res.getDimensionPixelSize(R.dimen.Preview_Btn_Distance);
        mFunctionTextAlpha = res.getColor(R.color.FunctionTextColorAlpha);

        mPressedAlpha = res.getColor(R.color.Pressed_Text_Alpha);
        mPressedIconAlpha = res.getInteger(R.integer.Pressed_Icon_Alpha);

        mPressedBgColor = res.getColor(R.color.Pressed_Color);
        mKeyBg = res.getDrawable(R.drawable.keyboard_key_bg);
        if (IMELog.isLoggable(DUMPLOG))
            IMELog.i(false, TAG,"sVERTICAL_CORRECTION = " + sVERTICAL_CORRECTION + ", sNEAR_THRESHOLD = " + sNEAR_THRESHOLD
                        + ", sAccent_touchThresold = " + sAccent_touchThresold + ", sGeneral_touchThresold = " + sGeneral_touchThresold);
    }

    /**
     * Called when a new input session begins: resets per-session caches and trace state, then
     * reads the editor's input type.
     */
    public void startInput() {
        mOffsetInWindow = null;
        // For example, an input type without TYPE_TEXT_FLAG_MULTI_LINE gives (type & flag) == 0,
        // so the field is treated as single-line.
        isSingleLine = (HTCIMMData.mInputFieldAttribute.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;

        HTCIMMData.mLastSipIsSymbol = HTCIMMData.mCurSipIsSymbol;
        // A null current SIP is treated as SIP id 2 when deciding whether it is a symbol SIP.
        HTCIMMData.mCurSipIsSymbol = SIPUtils.isSymbolSIP(
                HTCIMMData.mCurrSIP == null ? 2
                        : HTCIMMData.mCurrSIP.getSIPData().sipID, HTCIMMData.mOrientation);

        HTCIMMData.mTrace.startInput(this);
        mEnableTrace = false;
        previewDismiss();

        SipReportUtil.recordStartInput();
        // 0xFF means no previous down key, which turns off the quick-tap arrow shrink in
        // getKeyIndicesClosest for the first tap of the session.
        mLastEventState.mLastDownBtnIndex = 0xFF;
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            updateFullscreenMode();
    }

    /**
     * Stops the trace and removes only the pending SIP switch, language switch and restart
     * messages; other pending messages are left alone.
     */
    public void finishInput() {
        if(HTCIMMData.mTrace != null)
            HTCIMMData.mTrace.finish();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SWITCH_SIP);
            mHandler.removeMessages(MSG_SWITCH_LANG);
            mHandler.removeMessages(MSG_RESTART);
        }
    }

    /**
     * Clears the tap timing ring and the clock, so the long delay applies until five fresh
     * intervals have been measured.
     */
    protected void init_lpd_data() {
        sLPD_clock_s = 0;
        int i = 0;
        for (i = 0; i < LPD_AMOUNT_OF_TAP_TO_PROBE; ++i)
            sLPD_time_cost[i] = 0;
        sLPD_time_cost_idx = 0;
        sLPD_isShortDelay = false;
    }

    /**
     * Called on every ACTION_UP to time the gap since the previous qualifying release. The last
     * five gaps decide sLPD_isShortDelay, which ACTION_DOWN uses to pick popupDelay_S or
     * popupDelay_L.
     */
    private void lpd_checkPoint(int keyIndex) {
        // No sample is taken for an invalid index, while a long press is active, or for a key
        // whose first code is 8. Only the code-8 case changes the ring.
        if (keyIndex < 0 || keyIndex >= mKeys.length || sLPD_isLongPress || mKeys[keyIndex].codes[0] == 8) {

            // A code-8 tap stops the clock and writes Long.MAX_VALUE into the next slot. The sum
            // cannot count again until that slot is overwritten, which takes five more sampled
            // taps.
            if (keyIndex >= 0 && keyIndex < mKeys.length && mKeys[keyIndex].codes[0] == 8) {
                sLPD_clock_s = 0;
                sLPD_time_cost[sLPD_time_cost_idx] = Long.MAX_VALUE;
                sLPD_isShortDelay = false;
                ++sLPD_time_cost_idx;
                sLPD_time_cost_idx = sLPD_time_cost_idx % LPD_AMOUNT_OF_TAP_TO_PROBE;
            }
            if (keyIndex == NOT_A_KEY) {
                Log.w(TAG, "keyIndex is NOT_A_KEY.");
            }
            return;
        }

        // A gap is measured only when an earlier release started the clock; the first tap after a
        // reset or backspace just starts it.
        if (sLPD_clock_s > 0) {
            sLPD_clock_e = SystemClock.uptimeMillis();
            sLPD_time_cost[sLPD_time_cost_idx] = sLPD_clock_e - sLPD_clock_s;

            // The sum only counts when all probe slots hold a measured delay.
            long sum = Long.MAX_VALUE;
            // For example, slots [300, 350, 400, 320, 380] add up to 1750, which is under 2500, so
            // the short delay applies. A single 0 or Long.MAX_VALUE slot stops the loop, leaving
            // sum at Long.MAX_VALUE.
            long partialSum = 0;
            int counter = 0;
            while (true) {
                if (counter >= LPD_AMOUNT_OF_TAP_TO_PROBE) {
                    sum = partialSum;
                    break;
                }

                if (sLPD_time_cost[counter] == 0 || sLPD_time_cost[counter] == Long.MAX_VALUE) {
                    break;
                }

                partialSum += sLPD_time_cost[counter];
                counter++;
            }

            if (sum < LPD_TIME_THRESHOLD) {
                sLPD_isShortDelay = true;
            } else {
                sLPD_isShortDelay = false;
            }

            // Advances the ring position; modulo 5 wraps slot 4 back to slot 0.
            sLPD_time_cost_idx++;
            sLPD_time_cost_idx %= LPD_AMOUNT_OF_TAP_TO_PROBE;
        }
        // Restarts the clock at this release, so the next gap is measured from here.
        sLPD_clock_s = SystemClock.uptimeMillis();
    }

    /**
     * Installs a keyboard layout, rebuilds everything derived from it and hides any preview from
     * the old layout first.
     */
    public void setKeyboard(Keyboard keyboard) {
        if (IMELog.isLoggable(DUMPLOG))
            IMELog.i(false,TAG, "setKeyboard");

        if (mKeyboard != null) {
            showPreview(NOT_A_KEY, true);
            if(mKeyboard != keyboard)
                keyboard.mQwertyType = HTCIMMData.sQwertyType;
        }

        // a keyboard of another height (VNI's five rows after Telex's four) needs a new layout
        if (mKeyboard == null || mKeyboard.getHeight() != keyboard.getHeight())
            requestLayout();
        // Assigned before initPreview and calculateDHAHeight, because both read mKeyboard.
        mKeyboard = keyboard;
        List<Key> keys = mKeyboard.getKeys();
        mKeys = keys.toArray(new Key[keys.size()]);
        // A fresh EventKeeper drops the last-down index from the old layout, which would not be
        // valid for the new mKeys.
        mLastEventState = new EventKeeper(this);
        invalidateAll();

        initPreview(mContext);
        calculateDHAHeight();
        initGestureDetector(mContext);

        // The accent window has to measure its window offset again for the new layout.
        if (mAccentWindow != null) {
            mAccentWindow.resetOffsetInWindow();
        }
    }

    /**
     * With touch exploration on, maps a hover point to the nearest key and asks the accessibility
     * proxy to announce that key's description; otherwise it returns false and does nothing.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (!AccessibilityUtils.getInstance().isTouchExplorationEnabled()) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        List<Key> keys = getKeyboard().getKeys();
        Key key;
        int keyIndex = getKeyIndicesClosest(x, y, null);
        if (keyIndex < 0 || keyIndex >= keys.size()) {
            return false;
        }

        key = keys.get(keyIndex);
        String description = KeyCodeDescriptionMapper.getInstance()
                .getDescriptionForKey(key);

        return AccessibleKeyboardViewProxy.getInstance().dispatchHoverEvent(
                event, description);
    }

    /**
     * Builds a new Keyboard from the layout id only when the id, the qwerty type or the display
     * width differs from the current one, so repeated calls with the same id reuse the layout.
     */
    protected void setKeyboard(int keyboardId, String name) {
        if (IMELog.isLoggable(Log.INFO))
            IMELog.i(false,TAG, "HTCIMMData.mQwertyType=" + HTCIMMData.sQwertyType
                    + ", name=" + name);

        if (mKeyboard == null || keyboardId != mKeyboard.mXmlID
                || mKeyboard.mQwertyType != HTCIMMData.sQwertyType
                || mKeyboard.getWidth() != HTCIMMData.mDisplayWidth)
            setKeyboard(new Keyboard(mContext, keyboardId));
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * Maps the input method's shift state to the view without sending anything back: 0 and 1 both
     * become state 1, 2 and 3 pass through, and other values are ignored.
     */
    protected void setCapModeFromIM(int nShiftState) {
        switch (nShiftState) {
            case 0:
                setCapModeInner(1, false);
                break;
            case 1:
                setCapModeInner(1, false);
                break;
            case 2:
                setCapModeInner(2, false);
                break;
            case 3:
                setCapModeInner(3, false);
                break;
            default:
                break;
        }
    }

    /**
     * Changes the shift state and reports it to the service as 0x7010000 ORed with the new state,
     * either when the state actually changed or when force is set.
     */
    protected void setIMECapMode(int nShiftState, boolean force) {
        if (setCapModeInner(nShiftState, force) || force) {
            mHTCIMM.sendInternalKeyEvent(0x7010000
                    | mShiftState);
        }
    }

    /**
     * Returns false without touching the state when there is no keyboard or the layout has no
     * shift key. Otherwise the keyboard counts as shifted for any state other than 1, the shift
     * and caps keys take the state, and the whole view redraws.
     */
    private boolean setCapModeInner(int shiftState, boolean force) {
        boolean stateChanged = false;
        if (mShiftState != shiftState || force) {
            if (null == mKeyboard) {
                return false;
            }

            if (mKeyboard.getShiftKeyIndex() == NOT_A_KEY)
                return false;

            mShiftState = shiftState;
            mKeyboard.setShifted(mShiftState != 1);
            mKeyboard.mShiftKey.setStatus(mShiftState);
            if (mKeyboard.mCapsKey != null)
                mKeyboard.mCapsKey.setStatus(mShiftState);

            invalidateAll();
            stateChanged = true;
        }
        return stateChanged;
    }

    /**
     * Recreates the extract text view in fullscreen mode; startInput calls it only in landscape
     * and it does nothing while a hardware keyboard is in use.
     */
    public void updateFullscreenMode() {
        if (!HTCIMMData.mbUseHWkeyboard && mHTCIMM.isFullscreenMode()) {
            View v = mHTCIMM.onCreateExtractTextView();
            if (v != null)
                mHTCIMM.setExtractView(v);
        }
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        mShowPreview = previewEnabled;
    }

    public void setPopupParent(View v) {
        mPopupParent = v;
    }

    public int[] getCountPerRow() {
        return mKeyboard != null ? mKeyboard.getCountPerRow() : null;
    }

    public int getTotalRows() {
        return mKeyboard != null ? mKeyboard.getTotalRows() : 0;
    }

    /**
     * Upper-cases the label only when the keyboard is shifted and the first character is lower
     * case. Under a Turkish default locale it uses the English locale, so "i" becomes "I" rather
     * than the dotted capital.
     */
    protected CharSequence adjustCase(CharSequence label) {
        if (mKeyboard.isShifted() && label != null
                && Character.isLowerCase(label.charAt(0))) {
            if (Locale.getDefault().getLanguage()
                    .compareTo("tr") == 0) {
                label = label.toString().toUpperCase(new Locale(Locale.ENGLISH.getLanguage()));
            } else {
                label = label.toString().toUpperCase();
            }
        }
        return label;
    }

    /**
     * Height is always the keyboard height plus padding. Width is the keyboard's minimum width
     * plus padding, except that the offered size is used when it is less than that plus 10; for
     * example, with min width 1080, no padding and spec 1080, 1080 < 1090 so 1080 is used, while
     * spec 1200 also yields 1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null)
            setMeasuredDimension(getPaddingLeft() + getPaddingRight(),
                    getPaddingTop() + getPaddingBottom());
        else {
            int width = mKeyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();
            int shiftWidth = width + 10;
            setMeasuredDimension(
                    View.MeasureSpec.getSize(widthMeasureSpec) < shiftWidth ? View.MeasureSpec.getSize(widthMeasureSpec) : width,
                    mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom());
        }
    }

    /**
     * Draws nothing while a hardware keyboard is in use unless the current SIP id is 10. SIP id 17
     * gets no keyboard background, and the trace curve is drawn last so it sits on top of the
     * keys.
     */
    @Override
    public void draw(Canvas canvas) {
        if (HTCIMMData.mbUseHWkeyboard) {
            if (10 != HTCIMMData.mCurrSIP.getSIPData().sipID)
                return;
        }

        mCurrLang = mHTCIMM.getSIPSwitcher().getCurSIPDisplay();

        boolean isNormalSIP = (HTCIMMData.mCurrSIP != null &&
                (17 != HTCIMMData.mCurrSIP.getSIPData().sipID))
                ? true : false;

        onBufferDrawInner(canvas, mCurrLang, isNormalSIP, HTCIMMData.isHWRSip());

        if (HTCIMMData.mTrace.isNeedDrawCurve())
            HTCIMMData.mTrace.onDrawTrace(canvas);
    }

    /**
     * Paints the background and then every key. In portrait the theme image is used when present,
     * otherwise a filled rectangle in the theme color with its opacity.
     */
    protected void onBufferDrawInner(Canvas canvas, final String langStr,
            boolean isNormalSIP, boolean isHWRSip) {

        if (isNormalSIP) {
            if (NonAndroidSDK.HtcThemeUtilForService.sIMEBg != null
                    && HTCIMMData.mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                NonAndroidSDK.HtcThemeUtilForService.sIMEBg.setBounds(0, 0, mKeyboard.getWidth(), mKeyboard.getHeight());
                NonAndroidSDK.HtcThemeUtilForService.sIMEBg.draw(canvas);
            } else {
                mPaint.setColor(NonAndroidSDK.HtcThemeUtilForService.sIMEColorKeyboardBg);
                mPaint.setAlpha(SIPUtils.getOpacity(NonAndroidSDK.HtcThemeUtilForService.sIMEColorKeyboardBg));
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);
            }
        }

        // Draw all the keys
        int keyCount = mKeys.length;
        boolean isLoggable = IMELog.isLoggable(Log.VERBOSE);
        // Keys are painted from last to first, so an earlier key paints over a later one where
        // they overlap.
        for (int i = keyCount - 1; i >= 0; i--) {
            Key key = mKeys[i];
            if (isLoggable)
                IMELog.i(false,TAG, "Key, label=" + key.label + ", x=" + key.x
                        + ", y=" + key.y + ", width=" + key.width + ", height="
                        + key.height + ", hgap=" + key.hgap + ", vgap="
                        + key.vgap);

            // drawKey works in key-local coordinates, so the canvas is moved to the key's corner
            // before the call and moved back after it.
            canvas.translate(key.x, key.y);

            drawKey(key, canvas, langStr, false, isHWRSip);
            if (key.codes[0] == -16 || key.codes[0] == -24)
                key.description = "language switch";
            canvas.translate(-key.x, -key.y);
            key.setValidate(true);
        }

        if (HTCIMMData.mShowDHALine) {
            drawDHADebugLine(canvas, mPaint);
        }
        // On every draw, voice input starts listening when the current SIP id is 24 in portrait or
        // 12 in landscape and the service has a voice input object.
        if ((HTCIMMData.mCurrSIP != null)
                && (((HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT)
                ? (24 ==
                HTCIMMData.mCurrSIP.getSIPData().sipID)
                : (12 ==
                HTCIMMData.mCurrSIP.getSIPData().sipID)))
                && mHTCIMM.getVoiceInput() != null) {
            mHTCIMM.getVoiceInput().startListening(mHTCIMM, this);
        }
    }

    /**
     * Picks the sound effect id from the key's first code: 8 gives 2, 10 gives 1, 32 gives 3,
     * anything else 0.
     */
    protected void playKeyClick(int primaryCode) {
        int sound;
        switch (primaryCode) {
            case 8:
                sound = 2;
                break;
            case 10:
                sound = 1;
                break;
            case 32:
                sound = 3;
                break;
            default:
                sound = 0;
                break;
        }
        SIPUtils.playSoundEffect(mHTCIMM.getAudioService(), sound);
    }

    /**
     * Vibration pattern: 1 for a key whose first code is 32, 2 for other function keys, and 0 for
     * everything else, including a null key or one with null codes.
     */
    protected void VibrationEffect(Key key) {
        VibrationUtil vb = mHTCIMM.getVibrator();
        if (vb != null)
            vb.playVibrationEffect(
                    key == null || key.codes == null
                    || 32 != key.codes[0] ? (key != null && key.function ? 2
                            : 0) : 1);
    }

    /**
     * Decides whether the DHA touch shift should be skipped, returning true to skip. It reads
     * isInsideSpaceKey and isInsideShiftKey as set by correctBiasInDTZ_Inner just before it is
     * called. An empty exact word always skips.
     */
    boolean isSpecialCase_DTZ() {
        boolean ret = true;

        String exactWord = HTCIMMData.mCurrIM.DHA_getExactWord();
        int strLen = exactWord.length();

        if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
            IMELog.i("DHA", "isSpecialCase_DTZ exactWord = " + exactWord);
        }

        if (strLen == 0) {
            if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
                IMELog.i(false, "DHA", "isSpecialCase_DTZ strLen = 0, return true");
            }
            return true;
        }

        // With one typed letter and the original touch on the space key, only a, i or u in either
        // case skip the shift; any other single letter lets it happen.
        if (strLen == 1 && isInsideSpaceKey) {

            switch (exactWord.charAt(0)) {
                case 'a':
                case 'i':
                case 'u':
                case 'A':
                case 'I':
                case 'U':
                    if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
                        IMELog.i(false, "DHA", "isSpecialCase_DTZ" +
                                " strLen == 1 && isInsideSpaceKey, " +
                                "exactWord.charAt(0) = " + exactWord.charAt(0) + ", return true");
                    }
                    return true;

                default:
                    if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
                        IMELog.i(false, "DHA", "isSpecialCase_DTZ return false");
                    }
                    return false;
            }
        }

        // At the shift key the shift is skipped unless the word is all lower case; for example,
        // "Hello" skips it while "hello" does not.
        if (isInsideShiftKey) {
            boolean allLowerCase = true;
            for (int i = 0; i < strLen; i++) {
                if (!Character.isLowerCase(exactWord.charAt(i))) {
                    allLowerCase = false;
                    break;
                }
            }

            if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
                IMELog.i(false, "DHA", "isSpecialCase_DTZ insideShiftKey = true" +
                        " && allLowerCase = " + allLowerCase + ", return " + !allLowerCase);
            }

            if (allLowerCase) {
                ret = false;
            } else {
                ret = true;
            }

            return ret;
        }

        // Otherwise any lower-case letter allows the shift. Words with no lower-case letters, such
        // as "OK" or "123", skip it.
        for (int i = 0; i < strLen; i++) {
            if (Character.isLowerCase(exactWord.charAt(i))) {
                return false;
            }
        }

        if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
            IMELog.i(false, "DHA", "isSpecialCase_DTZ all upper case = true");
        }

        return ret;
    }

    /**
     * Computes mDTZ_deltaY, the vertical shift for the touch point. oldTouch is the raw point, and
     * newTouch is the point after correctBias. Each band is the key height / 7.25 from
     * calculateDHAHeight. The delta is left at zero when no case applies.
     */
    private void correctBiasInDTZ_Inner(Point newTouch, Point oldTouch) {

        int gapSpaceKey = mAdjSpaceKeyH;
        int gapCommaKey = mAdjCommaKeyH;
        int gapPeriodKey = mAdjPeriodKeyH;
        int gapLandSwitchKey = mAdjLandSwitchH;
        int gapShiftKey = mAdjShiftH;

        // Original touch point
        isInsideSpaceKey = mKeyboard.mSpaceKey.inside(oldTouch.x, oldTouch.y);
        // The first group tests the raw point against the bottom-row keys as drawn.
        boolean isInsideCommaKey = mKeyboard.mCommaKey.inside(oldTouch.x,
                oldTouch.y);
        boolean isInsidePeriodKey = mKeyboard.mPeriodKey.inside(oldTouch.x,
                oldTouch.y);
        boolean isInsideLandSwitchKey = mKeyboard.mLangSwitchKey.inside(
                oldTouch.x, oldTouch.y);

        // New touch point with bias
        isInsideShiftKey = mKeyboard.mShiftKey.inside(newTouch.x, newTouch.y);
        // The second group tests the raw point moved down by each key's band, which catches
        // touches just above those keys.
        isInsideSpaceKey2 = mKeyboard.mSpaceKey.inside(oldTouch.x, oldTouch.y
                + gapSpaceKey);
        boolean isInsideCommaKey2 = mKeyboard.mCommaKey.inside(oldTouch.x,
                oldTouch.y + gapCommaKey);
        boolean isInsidePeriodKey2 = mKeyboard.mPeriodKey.inside(oldTouch.x,
                oldTouch.y + gapPeriodKey);
        boolean isInsideLandSwitchKey2 = mKeyboard.mLangSwitchKey.inside(
                oldTouch.x, oldTouch.y + gapLandSwitchKey);

        if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
            boolean isSuggestionGoodToBeSubmited = HTCIMMData.mCurrIM
                    .DHA_isSuggestionGoodToBeSubmited();
            boolean insideShiftKey = mKeyboard.mShiftKey.inside(newTouch.x,
                    newTouch.y);

            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner start");
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsideShiftKey = " + isInsideShiftKey);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsideSpaceKey = " + isInsideSpaceKey);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsideCommaKey = " + isInsideCommaKey);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsidePeriodKey = " + isInsidePeriodKey);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsideLandSwitchKey = " + isInsideLandSwitchKey);

            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsideSpaceKey2 = " + isInsideSpaceKey2);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsideCommaKey2 = " + isInsideCommaKey2);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsidePeriodKey2 = " + isInsidePeriodKey2);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isInsideLandSwitchKey2 = " + isInsideLandSwitchKey2);

            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner inSideShiftKey = " + insideShiftKey);
            IMELog.i(false, "DHA", "correctBiasInDTZ_Inner isSuggestionGoodToBeSubmited = " + isSuggestionGoodToBeSubmited);

            IMELog.i("DHA", "mAC_Start_with_CVB = " + HTCIMMData.mCurrIM.DHA_isAC_Start_With_CVB() +
                    " str = " + HTCIMMData.mCurrIM.DHA_getCVB_Match_Str());
            IMELog.i("DHA", "mAC_Start_with_A = " + HTCIMMData.mCurrIM.DHA_isAC_Start_With_A() +
                    " str = " + HTCIMMData.mCurrIM.DHA_getA_Match_Str());
        }

        // Must come after the inside tests above, because isSpecialCase_DTZ reads isInsideSpaceKey
        // and isInsideShiftKey.
        if (isSpecialCase_DTZ()) {
            return;
        }

        // A touch on space, comma, period or language switch is pushed up by that key's band when
        // the current suggestion is not good enough to submit, moving it toward the row above.
        if (isInsideSpaceKey || isInsideCommaKey || isInsidePeriodKey || isInsideLandSwitchKey) {

            if (!HTCIMMData.mCurrIM.DHA_isSuggestionGoodToBeSubmited()) {
                if (isInsideSpaceKey)
                    mDTZ_deltaY = gapSpaceKey * -1;
                else if (isInsideCommaKey)
                    mDTZ_deltaY = gapCommaKey * -1;
                else if (isInsidePeriodKey)
                    mDTZ_deltaY = gapPeriodKey * -1;
                else if (isInsideLandSwitchKey)
                    mDTZ_deltaY = gapLandSwitchKey * -1;
            }

        } else if (isInsideShiftKey) {

            // A touch on shift is pushed up by the shift band under the same condition.
            if (!HTCIMMData.mCurrIM.DHA_isSuggestionGoodToBeSubmited()) {
                mDTZ_deltaY = gapShiftKey * -1;
            }

        } else if (isInsideSpaceKey2 || isInsideCommaKey2 || isInsidePeriodKey2 || isInsideLandSwitchKey2) {

            // A touch just above the bottom-row keys is pulled down into them only when the
            // suggestion is good. If the completion starts with the x, c, v, b or n row,
            // DHA_Is_Enlarge_Space must also agree for the letter under the raw point.
            if (HTCIMMData.mCurrIM.DHA_isSuggestionGoodToBeSubmited()) {
                boolean check = false;
                if (!HTCIMMData.mCurrIM.DHA_isAC_Start_With_CVB()) {
                    check = true;
                } else {
                    boolean tmp[] = HTCIMMData.mCurrIM.DHA_getAC_Start_With_CVB_detail();
                    String str[] = HTCIMMData.mCurrIM.DHA_getAC_CVB_words();
                    StringBuilder keyStr = new StringBuilder("");

                    if (mKeyboard.mKeyX.inside(oldTouch.x, oldTouch.y))
                        keyStr.append("x");
                    else if (mKeyboard.mKeyC.inside(oldTouch.x, oldTouch.y))
                        keyStr.append("c");
                    else if (mKeyboard.mKeyV.inside(oldTouch.x, oldTouch.y))
                        keyStr.append("v");
                    else if (mKeyboard.mKeyB.inside(oldTouch.x, oldTouch.y))
                        keyStr.append("b");
                    else if (mKeyboard.mKeyN.inside(oldTouch.x, oldTouch.y))
                        keyStr.append("n");

                    // keyStr stays empty when the raw point is on none of the five letters, and
                    // then only an empty entry in the word list can match.
                    check = DHA_Is_Enlarge_Space(str, tmp, keyStr.toString());
                }

                if (check) {
                    if (!isInsideSpaceKey2) {
                        if (isInsideCommaKey2) {
                            gapSpaceKey = gapCommaKey;
                        } else if (isInsidePeriodKey2) {
                            gapSpaceKey = gapPeriodKey;
                        } else if (isInsideLandSwitchKey2) {
                            gapSpaceKey = gapLandSwitchKey;
                        } else {
                            gapSpaceKey = 0;
                        }
                    }

                    // Moves newTouch to oldTouch.y plus the band. For example, with oldTouch.y
                    // 490, band 16 and newTouch.y 495, the delta is 16 + 490 - 495 = 11, so y
                    // becomes 506, inside a key that starts at 500.
                    mDTZ_deltaY = gapSpaceKey + oldTouch.y - newTouch.y;
                }
            }
        }
    }

    /**
     * Finds the last word in str equal to keyStr, ignoring case, and returns the opposite of its
     * flag in tmp. It returns false when no word matches.
     */
    private boolean DHA_Is_Enlarge_Space(String str[], boolean tmp[], String keyStr) {
        boolean ret = false;
        int i;

        for (i = str.length - 1; i >= 0; --i) {
            if (!keyStr.equalsIgnoreCase(str[i])) {
                continue;
            }

            if (tmp[i]) {
                ret = false;
            } else {
                ret = true;
            }

            break;
        }

        return ret;
    }

    /**
     * Applies the DHA shift to newTouch and returns true only when a non-zero offset was applied.
     * It works only for language 0 on a qwerty alphabet layout of an EZSIPView in prediction mode,
     * with the feature supported and native loading successful.
     */
    boolean correctBiasInDTZ(Point newTouch, Point oldTouch) {
        if (!HTCIMMData.isDHA_ON) {
            return false;
        }

        if (HTCIMMData.mLanguage != 0 ||
                !HTCIMMData.isQwertyAlphabet() ||
                HTCIMMData.mIsLoadingNativeFail || !(HTCIMMData.mCurrIM.DHA_isFeatureSupport()) ||
                !(this instanceof EZSIPView) ||
                !(((EZSIPView)this).getPredictionMode())) {

            if (IMELog.isLoggable(4)) {
                IMELog.i(false, "DHA", "DHA do Nothing");
            }
            return false;
        }

        // ACTION_DOWN recomputes the delta and ACTION_MOVE clears it. ACTION_UP recomputes it only
        // after a move, so a tap without movement reuses the delta from its down and both events
        // land on the same key.
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (mDTZ_isFingerMoved) {
                    mDTZ_isFingerMoved = false;
                    mDTZ_deltaX = mDTZ_deltaY = 0;
                    correctBiasInDTZ_Inner(newTouch, oldTouch);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mDTZ_isFingerMoved = false;
                mDTZ_deltaX = mDTZ_deltaY = 0;
                correctBiasInDTZ_Inner(newTouch, oldTouch);
                break;
            case MotionEvent.ACTION_MOVE:
                mDTZ_isFingerMoved = true;
                mDTZ_deltaX = mDTZ_deltaY = 0;
                break;
        }

        if (mDTZ_deltaX == 0 && mDTZ_deltaY == 0) {
            if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
                IMELog.i(false, "DHA", "DHA return false");
            }

            return false;
        } else {
            newTouch.offset(mDTZ_deltaX, mDTZ_deltaY);
            if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
                IMELog.i(false, "DHA", "DHA return true");
            }

            return true;
        }
    }

    /**
     * Returns the index of the key for a point, or NOT_A_KEY. A key that contains the point wins,
     * possibly after the arrow-key band or the DHA shift moves the point and the scan restarts.
     * Otherwise the nearest enabled key within sNEAR_THRESHOLD is used. allKeys is not read.
     */
    public int getKeyIndicesClosest(int x, int y, int[] allKeys) {
        final Key[] keys = mKeys;
        int primaryIndex = NOT_A_KEY;
        int closestKey = NOT_A_KEY;
        int nearest = sNEAR_THRESHOLD + 1;
        int keyCount = keys.length;
        boolean isCoordinateAdjusted = false;

        // Points below the keyboard's height never match a key.
        if (y > mKeyboard.getHeight()) {
            return NOT_A_KEY;
        }

        boolean isFinger_Inside = false;
        for (int i = 0; i < keyCount; i++) {
            Key key = keys[i];
            // The containment test is told whether a trace or accent window is active, which
            // key.inside may use to change its hit area.
            if (key.inside(x, y, HTCIMMData.mTrace.isTracing()
                    || getAccentMode())) {

                // A touch inside a disabled key returns no key at all; it does not fall through to
                // a neighbour.
                if(!key.enable) {
                    return NOT_A_KEY;
                }

                // Portrait down-arrow and left-arrow keys. The band is chosen only on ACTION_DOWN
                // and reused for the moves and release of the same touch.
                if ((key.codes[0] == -19 || key.codes[0] == -20)
                        && HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT){
                    // For example, with a key height of 100 and a letter pressed 200 ms ago the
                    // band is 50; otherwise it is 10.
                    if (action == MotionEvent.ACTION_DOWN) {
                        if(mKeys.length > mLastEventState.mLastDownBtnIndex
                                && mLastEventState.mLastDownBtnIndex != 0xFF
                                && isWordComponent(mKeys[mLastEventState.mLastDownBtnIndex])
                                && (SystemClock.uptimeMillis() - mLastEventState.mLastQPTime < dpadkeyDecreaseTimeThreshold)) {

                            dpadkeyDecreaseHeight = (int) (key.height * 0.5);

                        } else {
                            dpadkeyDecreaseHeight = dpadkeyDecreaseHeight_normal;
                        }
                    }

                    // For example, with key.y 300 and a band of 50, a touch at y 360 stays on the
                    // arrow key, while y 320 is moved to 270 and the keys are scanned again.
                    if (y >= key.y + dpadkeyDecreaseHeight) {
                        showDHAHint(primaryIndex, i, isCoordinateAdjusted);
                        return i;
                    }

                    isFinger_Inside = true;
                    y -= dpadkeyDecreaseHeight;
                    // Scan the keys again with the shifted coordinate.
                    i = 0;
                }
                else {
                    // On the rescan after a shift, the first containing key is final and gets no
                    // second DHA correction.
                    if (isFinger_Inside) {
                        showDHAHint(primaryIndex, i, isCoordinateAdjusted);
                        return i;
                    }

                    Point newTouch, oldTouch;

                    newTouch = new Point(x, y);
                    oldTouch = new Point(touchX_org, touchY_org);

                    // correctBiasInDTZ may change newTouch; when it reports no change, the
                    // containing key is returned as is.
                    if (!correctBiasInDTZ(newTouch, oldTouch)) {
                        showDHAHint(primaryIndex, i, isCoordinateAdjusted);
                        return i;
                    }

                    x = newTouch.x;
                    y = newTouch.y;
                    isCoordinateAdjusted = true;

                    // onRelease, an overridable hook, runs before the rescan with the adjusted
                    // point, and the first key is kept as primaryIndex for the DHA hint.
                    onRelease();
                    primaryIndex = i;
                    isFinger_Inside = true;
                    // Scan the keys again with the adjusted coordinate.
                    i = 0;
                }
            }
        }

        // The fallback picks the enabled key whose distFrom is smallest and below sNEAR_THRESHOLD.
        // On qwerty alphabet layouts it skips non-arrow function keys whose vertical range does
        // not include y, so a miss between rows does not land on a function key beside them.
        boolean doFunKeyChecking = isDoFunKeyChecking();
        closestKey = NOT_A_KEY;
        for (int i = 0; i < keyCount; i++) {
            Key key = keys[i];
            if (doFunKeyChecking && key.function && !isDpad(key.codes[0])
                    && !key.insideY(y)) {
                continue;
            }
            if (key.enable) {
                int dist = key.distFrom(x, y);
                if ((dist < sNEAR_THRESHOLD) && (dist < nearest)) {
                    nearest = dist;
                    closestKey = i;
                }
            }
        }

        showDHAHint(primaryIndex, closestKey, isCoordinateAdjusted);

        return (closestKey == NOT_A_KEY) ? NOT_A_KEY : closestKey;
    }

    private boolean isDoFunKeyChecking() {
        return HTCIMMData.isQwertyAlphabet();
    }

    private boolean isDpad(int code) {
        return (code == -20 || code == -21
                || code == -18 || code == -19);
    }

    /**
     * Shows an "old->new" hint when the DHA shift moved an ACTION_DOWN from one key to another. It
     * returns quietly when either index is out of range, the hint setting is off, the event is not
     * a down, the point was not adjusted, or both keys are the same.
     */
    private void showDHAHint(int oldKeyIdx, int newKeyIdx,
            boolean isTouchPointAdjusted) {

        if (IMELog.isLoggable(HTCIMMData.DEBUG_DHA)) {
            IMELog.i(false, "DHA", "mShowDHAHint = " + HTCIMMData.mShowDHAHint + ", action = " + action);
            IMELog.i(false, "DHA", "showDHAToast = " + isTouchPointAdjusted + ", oldKeyIdx = " + oldKeyIdx + " newKeyIdx = " + newKeyIdx);
        }

        if (mKeys == null ||
                oldKeyIdx < 0 || oldKeyIdx >= mKeys.length ||
                newKeyIdx < 0 || newKeyIdx >= mKeys.length) {
            return;
        }

        if (!HTCIMMData.mShowDHAHint) {
            return;
        }

        if (action != MotionEvent.ACTION_DOWN) {
            return;
        }

        if (!isTouchPointAdjusted) {
            return;
        }

        if (oldKeyIdx == newKeyIdx) {
            return;
        }


        if (mDHA == null) {
            mDHA = new HtcDAM();
        }

        String oldKeyStr, newKeyStr;
        // Space, language switch, shift and symbol keys get fixed names; other keys are shown as
        // the character of their first code.
        int oldKeyCode = mKeys[oldKeyIdx].codes[0];
        int newKeyCode = mKeys[newKeyIdx].codes[0];


        if (oldKeyCode == mKeyboard.mSpaceKey.codes[0]) {
            oldKeyStr = "Space";
        } else if (oldKeyCode == -16 || oldKeyCode == -23 || oldKeyCode == -24) {
            oldKeyStr = "LangSwitch";
        } else if (oldKeyCode == mKeyboard.mShiftKey.codes[0]) {
            oldKeyStr = "Shift";
        } else if (oldKeyCode == mKeyboard.mSYMKey.codes[0]) {
            oldKeyStr = "12#";
        } else {
            try {
                // A negative code is not a valid character for %c, so String.format throws and the
                // hint is dropped; the same applies to newKeyCode below.
                oldKeyStr = String.format("%c", oldKeyCode);
            } catch (Exception e) {
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    IMELog.e(TAG, "format keycode error oldKeyIdx = " + oldKeyIdx);
                    IMELog.e(TAG, "format keycode error oldKeyCode = " + oldKeyCode);
                }
                return;
            }
        }

        if (newKeyCode == mKeyboard.mSpaceKey.codes[0]) {
            newKeyStr = "Space";
        } else if (newKeyCode == -16 || newKeyCode == -23 || newKeyCode == -24) {
            newKeyStr = "LangSwitch";
        } else if (newKeyCode == mKeyboard.mShiftKey.codes[0]) {
            newKeyStr = "Shift";
        } else if (newKeyCode == mKeyboard.mSYMKey.codes[0]) {
            newKeyStr = "12#";
        } else {
            try {
                newKeyStr = String.format("%c", newKeyCode);
            } catch (Exception e) {
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    IMELog.e(TAG, "format keycode error newKeyIdx = " + newKeyIdx);
                    IMELog.e(TAG, "format keycode error newKeyCode = " + newKeyCode);
                }
                return;
            }
        }

        String hint = oldKeyStr + "->" + newKeyStr;
        if (HTCIMMData.mShowDHAHint) {
            mDHA.notifyDHAWork(mContext, this, hint);
        }
    }

    /**
     * Updates which key the preview popup shows. With a hardware keyboard it does nothing unless
     * the current SIP id is 10. removeImmediate is not read here.
     */
    protected void showPreview(int keyIndex, boolean removeImmediate) {
        if (!HTCIMMData.mbUseHWkeyboard || 10 == HTCIMMData.mCurrSIP.getSIPData().sipID) {
            int oldKeyIndex = mCurrentKeyIndex;
            mCurrentKeyIndex = keyIndex;

            // When WCL_Show_Time is 0, the candidate view gets preShowWCL before the first
            // preview.
            if (HTCIMMData.WCL_Show_Time == 0 && mHTCIMM.mHTCIMMView != null) {
                mHTCIMM.mHTCIMMView.preShowWCL();
            }
            // A pending add-word toast dismisses the popup and clears its flag.
            checkIfNeedHidePreview();

            // Sliding from one key to another: drop the old preview and
            // show the new one.
            if ((oldKeyIndex != mCurrentKeyIndex) && mShowPreview) {
                // A preview that was waiting to be shown would be for the old key, so it is
                // cancelled.
                mHandler.removeMessages(MSG_SHOW_PREVIEW);

                // Leaving all keys schedules the press rectangle to go after 70 ms and the popup
                // after 70 ms, instead of removing them at once.
                if (previewIsShowing()) {
                    if (keyIndex == NOT_A_KEY) {
                        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_FEEDBACK,
                                FEEDBACK_DISMISS_DELAY);
                        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_PREVIEW,
                                DELAY_AFTER_PREVIEW);
                    }
                    // The popup is dismissed when it was shown before the candidate window, so the
                    // next showHint opens it again above that window.
                    if (HTCIMMData.previewPopup_Show_Time < HTCIMMData.WCL_Show_Time) {
                        previewDismiss();
                    }
                }

                if (keyIndex != NOT_A_KEY) {
                    showHint(keyIndex);
                }
            } else if (oldKeyIndex == mCurrentKeyIndex) {
                // On the same key, the hint is only redrawn after a long press, so that the
                // long-press drawable replaces the label.
                if (mLongPress && mShowPreview && previewIsShowing()) {
                    if (mHint.getVisibility() == View.VISIBLE &&
                            (oldKeyIndex != NOT_A_KEY)) {
                            showHint(keyIndex);
                    }
                }
            }
        }
    }

    /**
     * Shows the preview bubble and press rectangle for a key. The popup spans the display width
     * and is placed previewH + mPreviewBtnDist above this view. Inside it the bubble sits at
     * key.y, which puts it that far above the key, and the rectangle sits at previewH + offset +
     * key.y, right over the key.
     */
    public void showHint(int keyIndex) {
        final Key key = mKeys[keyIndex];
        mCurrentFocusIndex = keyIndex;
        final PopupWindow popup = mPreviewPopup;
        final LinearLayout previewL = mPreviewLayout;
        int popupH = key.height;
        final int popupW = key.width;
        final int popupPaddingLeft = mPreviewLayout.getPaddingLeft();
        // Cancels any pending removal, so a quick move to a new key keeps the popup up.
        mHandler.removeMessages(MSG_REMOVE_FEEDBACK);
        mHandler.removeMessages(MSG_REMOVE_PREVIEW);

        // The window position is measured once per input session; startInput clears the cache.
        if (mOffsetInWindow == null) {
            mOffsetInWindow = new int[2];
            this.getLocationInWindow(mOffsetInWindow);
        }

        int previewH = 0;
        int previewW = 0;

        if (mKeyboard.isLandscapeSIP()) {
            // The default bubble width is the base width plus the enlarge margin on both sides,
            // for example 60 + 2 * 8 = 76 px.
            previewW = sLAND_PREVIEW_WIDTH_BASE + 2 * sPORT_PREVIEW_ENLARGE_H;
            previewH = sLAND_PREVIEW_HEIGHT;
        } else {
            previewW = sPORT_PREVIEW_WIDTH_BASE + 2 * sPORT_PREVIEW_ENLARGE_H;
            previewH = sPORT_PREVIEW_HEIGHT;
        }

        int previewOffsetY = mPreviewBtnDist;

        // The popup is sized and opened only the first time; later calls just move the bubble and
        // rectangle inside it.
        if (!popup.isShowing()) {
            popup.setWidth(HTCIMMData.mDisplayWidth);
            popup.setHeight(getHeight() + previewH + previewOffsetY);
            try {
                popup.showAtLocation(mPopupParent, Gravity.NO_GRAVITY, 0,
                    mOffsetInWindow[1] - previewH - previewOffsetY);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // If showing fails, the exception is logged and a flag in HTCIMMData is set.
                HTCIMMData.mKBViewNullTokenException = true;
            }
            HTCIMMData.previewPopup_Show_Time = SystemClock.uptimeMillis();
        }

        boolean bShowMsg = false;
        // Bubble content, in order of priority: the long-press drawable during a long press, the
        // language name for the language keys, the key label, then the key's preview icon. With
        // none of these, or with previews off for the key or keyboard, only the press rectangle
        // shows.
        if (key.showPreview && !mKeyboard.mDisablePreview) {
            if (mLongPress && (key.longpressPreview != null)) {
                Drawable d = key.getCurrentLongpressPreview().getCurrent();
                mPreviewIcon.setImageDrawable(d);
                mPreviewIcon.setVisibility(View.VISIBLE);
                mPreviewText.setVisibility(View.GONE);
                bShowMsg = true;
            } else if ((key.codes[0] == -16) || (key.codes[0] == -24)) {
                mPreviewText.setText(mCurrLang);
                float previewtexttextSize = key.popupTextSize == -1 ? mKeyboard.mDefaultPopupTextSize
                        : key.popupTextSize;
                        mPreviewText.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, previewtexttextSize);
                        mPreviewText.setVisibility(View.VISIBLE);
                        mPreviewIcon.setVisibility(View.GONE);
                        bShowMsg = true;
            } else if (key.label != null) {
                CharSequence label;

                // Keyboards with mDefaultPreviewTopLevel always preview the multi-line label.
                if (mKeyboard.mDefaultPreviewTopLevel) {
                    label = key.getMultiLineLabel();
                } else {
                    // While shift is held, show the top label of multi-line keys.
                    if (HTCIMMData.sFeature_TopLabelHoldOnSHIFT
                            && key.multiLine
                            && key.top_label != null
                            && (MT_SHIFT_WITH_ALPHABET == MT_SHIFT_STATUS || MT_SHIFT_FIRST_TIME == MT_SHIFT_STATUS)) {
                        label = key.top_label;
                    } else {
                        label = key.getSingleLineLabel();
                    }
                }
                mPreviewText.setText(adjustCase(label));

                float previewtexttextSize = key.popupTextSize == -1 ? mKeyboard.mDefaultPopupTextSize
                        : key.popupTextSize;

                mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        previewtexttextSize);

                mPreviewText.setVisibility(View.VISIBLE);
                mPreviewIcon.setVisibility(View.GONE);
                bShowMsg = true;
            } else {
                Drawable d = key.getCurrentIconPreview();
                if (d != null) {
                    mPreviewIcon.setImageDrawable(d.getCurrent());
                    mPreviewIcon.setVisibility(View.VISIBLE);
                    mPreviewText.setVisibility(View.GONE);
                    bShowMsg = true;
                } else {
                    mPreviewText.setVisibility(View.GONE);
                    mPreviewIcon.setVisibility(View.GONE);
                }
            }
        } else {
            mPreviewText.setVisibility(View.GONE);
            mPreviewIcon.setVisibility(View.GONE);
        }

        // Multi-line keys let the preview text wrap; all others keep it to one line.
        if (key.multiLine) {
            mPreviewText.setSingleLine(false);
        } else {
            mPreviewText.setSingleLine(true);
        }

        // Measure this text view and reset the desired width according to the
        // text
        int textLength = (int) mPreviewText.getPaint().measureText(mPreviewText.getText().toString()) + mMarginM + mMarginM;

        // previewWidthType 1 ties the width to the key: key width plus both margins.
        if (key.previewWidthType == 1) {
            previewW = popupW + 2 * sPORT_PREVIEW_ENLARGE_H;
        } else {
            // Otherwise the bubble widens to the key width plus margins when the default is
            // narrower than the key or the text, or for key code -7, and then to the text width if
            // that is larger still. For example, with a key width of 90, margin 8 and text 70: 90
            // + 16 = 106.
            if (previewW < popupW || previewW < textLength || key.codes[0] == -7) {
                previewW = popupW + 2 * sPORT_PREVIEW_ENLARGE_H;
                if (textLength > previewW)
                    previewW = textLength;
            }
        }
        // Centers the bubble on the key; for example, (106 - 90) / 2 = 8 px to the left of key.x.
        int moveX = (previewW - popupW) / 2;

        mCurrPreviewWidth = previewW;
        final int BgW = previewW + 2 * popupPaddingLeft;
        // The left edge is clamped so the whole bubble, padding included, stays within
        // 0..mDisplayWidth.
        int realX = key.x - moveX - popupPaddingLeft + mOffsetInWindow[0];
        if (realX < 0) {
            realX = 0;
        } else if (realX + BgW > HTCIMMData.mDisplayWidth) {
            realX = HTCIMMData.mDisplayWidth - BgW;
        }
        // Bubble margins are updated only when something is shown, so an empty bubble keeps its
        // last position.
        if (bShowMsg) {
            RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) previewL
                    .getLayoutParams();
            previewParams.leftMargin = realX;
            previewParams.rightMargin = HTCIMMData.mDisplayWidth - realX
                    - BgW;
            previewParams.topMargin = key.y;
            previewParams.width = BgW;
        }

        mFeedBackParams.topMargin = previewH + key.y + previewOffsetY;
        mFeedBackParams.leftMargin = key.x;
        mFeedBackParams.rightMargin = HTCIMMData.mDisplayWidth - key.x - popupW;
        mFeedBackParams.height = popupH;
        mFeedBackParams.width = popupW;
        // The fade-in plays only when the rectangle first appears, not on every move between keys.
        if (mFeedBack.getVisibility() != View.VISIBLE) {
            mFeedBack.setVisibility(View.VISIBLE);
            mFeedBack.startAnimation(pressAnimation);
        }
        mHint.setVisibility(View.VISIBLE);
        mFeedBack.invalidate();
    }

    protected void showKey_PreviewGone() {
        mPreviewText.setVisibility(View.GONE);
        mPreviewIcon.setVisibility(View.GONE);
    }

    public void invalidateAll() {
        invalidate();
    }

    /**
     * Marks one key as stale and redraws just its rectangle, shifted by the view padding;
     * out-of-range indexes are ignored.
     */
    private void invalidateKey(int keyIndex) {
        if (keyIndex < 0 || keyIndex >= mKeys.length) {
            return;
        }

        final Key key = mKeys[keyIndex];
        key.setValidate(false);
        invalidate(key.x + getPaddingLeft(), key.y + getPaddingTop(), key.x
                + key.width + getPaddingLeft(), key.y + key.height
                + getPaddingTop());
    }

    /**
     * Creates the accent window and registers an observer that reacts to the window hiding. It
     * clears mAccentWindowException so the window is not rebuilt again on the next long press.
     */
    private void initAccentWindow() {
        mAccentWindow = new AccentWindow(this, mContext, mHTCIMM);
        mAccentWindow.setShiftTopAndMargin(-mPreviewBtnDist);

        PreviewHideObserver observer = new PreviewHideObserver(this);
        mAccentWindow.addObserver(observer);
        HTCIMMData.mAccentWindowException = false;
    }

    /**
     * Long-press handler for mCurrentKey. A key with popup characters opens the accent window and
     * returns true. A key with only a long-press drawable switches the preview to it and returns
     * false. Either way sLPD_isLongPress is set first.
     */
    protected boolean openPopupIfRequired(MotionEvent me) {
        if ((mCurrentKey >= 0) && (mCurrentKey < mKeys.length)) {
            sLPD_isLongPress = true;
            // Without a window token the accent window cannot be shown, so this returns false even
            // though the long-press flag is already set.
            if (getWindowToken() == null) {
                if(IMELog.isLoggable(Log.VERBOSE))
                    IMELog.w(false, TAG, "openPopupIfRequired: Detect null token, return false without doing anything");
                return false;
            }
            Key popupKey = mKeys[mCurrentKey];
            // A null accent window, or one marked with an exception, is recreated before use.
            if (popupKey.popupCharacters != null) {
                // Show an Accent Window
                if (mAccentWindow == null || HTCIMMData.mAccentWindowException)
                    initAccentWindow();
                setAccentMode(true);
                // The accent window gets the orientation's preview height and the last preview
                // width, so it matches the press preview.
                int defaultH = mKeyboard.isLandscapeSIP() ? sLAND_PREVIEW_HEIGHT : sPORT_PREVIEW_HEIGHT;
                mAccentWindow.showAccentLetters(
                        this,
                        popupKey,
                        mShiftState,
                        me,
                        defaultH,
                        mCurrPreviewWidth);

                return true;
            } else if (popupKey.longpressPreview != null) {
                // Show LongPress Preview
                mLongPress = true;
                showPreview(mCurrentKey, false);
            }

        }
        return false;
    }

    /**
     * Returns true, so the caller drops the event, for a move that stays within the threshold of
     * the down point before any real move has been recorded. The value is a squared distance, for
     * example dx 3 and dy 4 give 25. Trace keyboards use the keyboard's own threshold.
     */
    protected boolean isUnderTouchThreshold(int action, int[] eventXY) {
        if (action == MotionEvent.ACTION_MOVE) {
            if (!mLastEventState.mIsFingerMoved) {
                float x_dist = Math.abs(eventXY[0] - mStartX);
                float y_dist = Math.abs(eventXY[1] - mStartY);
                int dist = (int) (x_dist * x_dist + y_dist * y_dist);
                if (IMELog.isLoggable(Log.VERBOSE))
                    IMELog.i(false,TAG, " dist - " + dist + " - " + touchThresold);
                return HTCIMMData.sIsTraceKeyboard ? dist < mKeyboard.touchThresold_TraceKeyboard : dist < touchThresold;
            }
        }
        return false;
    }

    /**
     * True when the finger has moved at least 3 px from mLastX/mLastY, that is a squared distance
     * of 9 or more.
     */
    protected boolean moveThreshold() {
        float x_dist = Math.abs(touchX - mLastX);
        float y_dist = Math.abs(touchY - mLastY);
        int dist = (int) (x_dist * x_dist + y_dist * y_dist);
        if (dist < 9)
            return false;
        else
            return true;
    }

    /**
     * After the final finger lifts, if shift was used together with a letter, the shift state
     * saved in mShiftStateSaved is restored and reported to the service.
     */
    protected void onShiftRestore() {
        if (MT_SHIFT_STATUS == MT_SHIFT_WITH_ALPHABET) {
            MT_SHIFT_STATUS = MT_SHIFT_OFF;
            setIMECapMode(mShiftStateSaved, false);

        }
    }

    /**
     * Set when a second finger tapped and lifted while the first stayed down; the remaining
     * finger's events are then swallowed until every finger is up.
     */
    private boolean mPrimaryFingerInactive = false;
    private boolean mSecondaryFingerInactive = false;
    /**
     * Last non-move action and pointer index, used to tell a quick tap by one finger (down then up
     * of the same index) from other sequences.
     */
    private int mPreviousActionMasked = MotionEvent.ACTION_UP;
    private int mPreviousActionIndex = 0;
    protected int MT_SHIFT_STATUS = MT_SHIFT_OFF;
    protected int mPointerCount = 1;
    protected int mShiftStateSaved = 1;


    /**
     * Turns up to two pointers into one stream of single-pointer events for onModifiedTouchEvent.
     * When a second finger goes down, an ACTION_UP is synthesized for the first finger and an
     * ACTION_DOWN for the new one, so both keys register. Gestures with three or more pointers
     * return false and are not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {

        long eventTime;
        boolean result = true;

        mPointerCount = me.getPointerCount();
        eventTime = me.getEventTime();

        int actionMasked = me.getActionMasked();
        int pointerId = me.getActionIndex();
        int action = me.getAction();

        // Clears the service's input connection cache on every event before any key handling.
        mHTCIMM.clearInputConnectionWrapperCache();

        if (mPointerCount == 1) {
            // While a finger is inactive, the one-finger events that remain are consumed and
            // ignored.
            if (mPrimaryFingerInactive || mSecondaryFingerInactive) {
                result = true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (!isHandledKeyUp) {
                    MotionEvent newEvent = MotionEvent.obtain(eventTime,
                            eventTime,
                            MotionEvent.ACTION_UP,
                            me.getX(),
                            me.getY(),
                            me.getMetaState());
                    result = onModifiedTouchEvent(newEvent);
                    newEvent.recycle();
                    action = MotionEvent.ACTION_UP;
                } else {
                    result = false;
                }
            } else {
                result = onModifiedTouchEvent(me);
            }

            // Only the final lift restores the shift state and reactivates both fingers.
            if (action == MotionEvent.ACTION_UP) {
                onShiftRestore();
                mSecondaryFingerInactive = false;
                mPrimaryFingerInactive = false;
            }
        } else if (mPointerCount == 2) {
            switch (actionMasked) {
                // With two fingers, moves go to the default case and are ignored; only pointer
                // downs, pointer ups and cancel are translated.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (pointerId == 1) {
                        // The first finger was made inactive earlier, so the new finger just gets
                        // a down and becomes active.
                        if (mPrimaryFingerInactive) {
                            if (!sLPD_isLongPress) {
                                MotionEvent newEvent = MotionEvent.obtain(eventTime,
                                        eventTime,
                                        MotionEvent.ACTION_DOWN,
                                        me.getX(mPointerCount - 1),
                                        me.getY(mPointerCount - 1),
                                        me.getMetaState());
                                result = onModifiedTouchEvent(newEvent);
                                newEvent.recycle();
                                mPrimaryFingerInactive = false;
                            } else {
                                result = false;
                            }
                        } else {
                            // The usual two-finger roll: the key under the first finger is
                            // released and the key under the new finger pressed. During a long
                            // press nothing is synthesized, so the popup stays open.
                            if (!sLPD_isLongPress) {
                                MotionEvent newEvent = MotionEvent
                                        .obtain(
                                                eventTime,
                                                eventTime,
                                                MotionEvent.ACTION_UP,
                                                me.getX(),
                                                me.getY(),
                                                me.getMetaState());
                                onModifiedTouchEvent(newEvent);
                                newEvent.recycle();

                                MotionEvent xEvent = MotionEvent.obtain(
                                        eventTime,
                                        eventTime,
                                        MotionEvent.ACTION_DOWN,
                                        me.getX(mPointerCount - 1),
                                        me.getY(mPointerCount - 1),
                                        me.getMetaState()
                                        );

                                result = onModifiedTouchEvent(xEvent);
                                xEvent.recycle();
                            } else {
                                result = false;
                            }
                        }
                    } else if (pointerId == 0) {
                        // Same as above with the roles swapped, for when the new pointer reports
                        // index 0.
                        if (mSecondaryFingerInactive) {
                            if (!sLPD_isLongPress) {
                                MotionEvent newEvent = MotionEvent.obtain(
                                        eventTime,
                                        eventTime,
                                        MotionEvent.ACTION_DOWN,
                                        me.getX(),
                                        me.getY(),
                                        me.getMetaState()
                                        );
                                result = onModifiedTouchEvent(newEvent);
                                newEvent.recycle();
                                mSecondaryFingerInactive = false;
                            } else {
                                result = false;
                            }
                        } else {
                            if (!sLPD_isLongPress) {
                                MotionEvent newEvent = MotionEvent
                                        .obtain(eventTime,
                                                eventTime,
                                                MotionEvent.ACTION_UP,
                                                me.getX(mPointerCount - 1),
                                                me.getY(mPointerCount - 1),
                                                me.getMetaState()
                                                );
                                onModifiedTouchEvent(newEvent);
                                newEvent.recycle();

                                MotionEvent xEvent = MotionEvent
                                        .obtain(eventTime,
                                                eventTime,
                                                MotionEvent.ACTION_DOWN,
                                                me.getX(),
                                                me.getY(),
                                                me.getMetaState()
                                                );
                                result = onModifiedTouchEvent(xEvent);
                                xEvent.recycle();
                            } else {
                                result = false;
                            }
                        }
                    } else {
                        result = false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (pointerId == 1) {
                        // A finger that lifts straight after its own pointer down is released, and
                        // the other finger, which already got its synthetic up, is marked
                        // inactive.
                        if ((mPreviousActionMasked == MotionEvent.ACTION_POINTER_DOWN)
                                && (mPreviousActionIndex == 1)) {
                            if (!sLPD_isLongPress) {
                                MotionEvent newEvent = MotionEvent.obtain(
                                        eventTime,
                                        eventTime,
                                        MotionEvent.ACTION_UP,
                                        me.getX(mPointerCount - 1),
                                        me.getY(mPointerCount - 1),
                                        me.getMetaState()
                                        );
                                result = onModifiedTouchEvent(newEvent);
                                newEvent.recycle();
                                mPrimaryFingerInactive = true;
                            } else {
                                result = false;
                            }
                        }
                    } else if (pointerId == 0) {
                        if ((mPreviousActionMasked == MotionEvent.ACTION_POINTER_DOWN)
                                && (mPreviousActionIndex == 0)) {
                            if (!sLPD_isLongPress) {
                                MotionEvent newEvent = MotionEvent.obtain(
                                        eventTime,
                                        eventTime,
                                        MotionEvent.ACTION_UP,
                                        me.getX(),
                                        me.getY(),
                                        me.getMetaState()
                                        );
                                result = onModifiedTouchEvent(newEvent);
                                newEvent.recycle();
                                mSecondaryFingerInactive = true;
                            } else {
                                result = false;
                            }
                        }
                    } else {
                        result = false;
                    }
                    break;
                // A two-finger cancel releases through a synthetic up and reactivates both
                // fingers.
                case MotionEvent.ACTION_CANCEL:
                    MotionEvent newEvent = MotionEvent.obtain(eventTime, eventTime,
                            MotionEvent.ACTION_UP,
                            me.getX(),
                            me.getY(),
                            me.getMetaState());
                    result = onModifiedTouchEvent(newEvent);
                    newEvent.recycle();
                    mSecondaryFingerInactive = false;
                    mPrimaryFingerInactive = false;
                    break;
                default:
                    break;
            }
        } else {
            result = false;
        }

        // Only non-move actions are remembered; moves would otherwise overwrite the pointer-down
        // history that pointer-up checks.
        if (action != MotionEvent.ACTION_MOVE) {
            mPreviousActionMasked = actionMasked;
            mPreviousActionIndex = pointerId;
        }

        return result;
    }

    /**
     * Handles one single-pointer event. It records and biases the coordinates, finds the key, then
     * on down starts preview, repeat and long-press timers and calls onKeyDown; on up it settles
     * the final key and calls onKeyUp; on move it tracks key changes. It always returns true.
     */
    protected boolean onModifiedTouchEvent(MotionEvent me) {
        long preTime = SystemClock.uptimeMillis();

        // Events reaching a view that is no longer the current SIP are swallowed.
        if (HTCIMMData.mCurrSIP != this) {
            Log.w(TAG, "onModifiedTouchEvent: ignored due to HTCIMMData.mCurrSIP(" + HTCIMMData.mCurrSIP
                    + ") != this(" + this + ")");
            return true;
        }

        pressure = me.getPressure();
        action = me.getAction();
        eventTime = me.getEventTime();
        eventXY[0] = (int) me.getX();
        eventXY[1] = (int) me.getY();

        // The raw point is saved before correctBias changes eventXY in place, because the DHA
        // shift compares the two.
        touchX_org = eventXY[0];
        touchY_org = eventXY[1];

        correctBias(eventXY);
        mRawX = (int)me.getRawX();

        // Tiny early moves are dropped before any key lookup or state change.
        if(isUnderTouchThreshold(action, eventXY))
            return true;

        touchX = eventXY[0];
        touchY = eventXY[1];
        keyIndex = getKeyIndicesClosest(touchX, touchY, null);

        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(true, TAG, "[onModifiedTouchEvent] action=" + action + ", keyIndex=" + keyIndex,
                    ", X=" + touchX + ", Y=" + touchY, null);
        }

        // Outside accent and trace modes, a recognized gesture consumes the event and cancels
        // preview, repeat and long press.
        if (!getAccentMode() &&
                !mEnableTrace && mGestureHandler != null) {
            if (mGestureHandler.onTouchEvent(me)) {
                showPreview(NOT_A_KEY, true);
                mHandler.removeMessages(MSG_REPEAT);
                mHandler.removeMessages(MSG_LONGPRESS);
                return true;
            }
        }

        int sipID = HTCIMMData.mCurrSIP.getSIPData().sipID;
        int imID = HTCIMMData.mCurrIM == null ? -1
                : HTCIMMData.mCurrIM.getInputMethodData().imID;
        // For SIP ids 17 and 9 with input method id 2, the accent window is fed screen x instead
        // of view x.
        boolean sendRawXToAccent = ((17 == sipID) || (9 == sipID))
                && (2 == imID);

        if (HTCIMMData.mTrace.checkMT(mPointerCount))
            invalidateAll();
        // Lag measurement starts only on down and up; other actions leave it at Long.MAX_VALUE.
        HTCIMMData.touchEvent_start = Long.MAX_VALUE;
        HTCIMMData.touchEvent_doLagAlert = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (HTCIMMData.mEnableProfilingLog) {
                    IMELog.v(false, "AutoTest",
                            "[AutoProf](301) [OTHER][HTC_IME][INPUT CHARACTER][START]");
                }
                HTCIMMData.touchEvent_start = SystemClock.uptimeMillis();

                mStartX = touchX;
                mStartY = touchY;
                mLastCodeX = touchX;
                mLastCodeY = touchY;
                mKeyTime = eventTime;
                mLastKey = NOT_A_KEY;

                mCurrentKey = keyIndex;
                mDownTime = me.getEventTime();
                mAutoPressCount = 0;
                mLongPress = false;
                sLPD_isLongPress = false;
                isHandledKeyUp = false;
                mRepeatDelCount = 0;
                mDelWordMode = false;
                mRepeatArrowsMode = false;
                // Keys whose long-press delay for the chosen speed is 0 show no press preview on
                // down, when the accent page is -1 or the current page.
                boolean needGeneratePreview = true;
                if ((mCurrentKey >= 0) && (mCurrentKey < mKeys.length)) {
                    Key key = mKeys[mCurrentKey];
                    // Repeat starts after REPEAT_START_DELAY; for the arrow keys,
                    // mRepeatArrowsMode makes the later up go to onKeyUp instead of the
                    // repeat-mode release.
                    if (key.repeatable) {
                        mRepeatKeyIndex = mCurrentKey;
                        mRepeatDelCounter = 0;
                        mHandler.sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_START_DELAY);
                        if (isDpad(key.codes[0])) {
                            mRepeatArrowsMode = true;
                        }
                    }
                    // Every key except one whose first code is -1 schedules a long press, with the
                    // short or long delay picked by lpd_checkPoint's measurement.
                    if (key.codes[0] != -1) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_LONGPRESS, me),
                                sLPD_isShortDelay ? key.popupDelay_S : key.popupDelay_L);
                    }

                    if ((mKeyboard.mAccentPage == -1)
                            || (mKeyboard.mAccentPage == mKeyboard.mPage)) {
                        long delayTime = sLPD_isShortDelay ? key.popupDelay_S
                                : key.popupDelay_L;
                        needGeneratePreview = (delayTime != 0);
                    }

                    if (HTCIMMData.sFeature_UserProfilingLog) {
                        LogUtil.mTotalKey++;
                        if (key.codes[0] == 8) {
                            LogUtil.mBSKey++;
                        }
                    }
                }

                if (needGeneratePreview) {
                    long preTimeLocal = SystemClock.uptimeMillis();
                    showPreview(keyIndex, false);
                    if (IMELog.isLoggable(Log.DEBUG) && (SystemClock.uptimeMillis() - preTimeLocal > 50)) {
                        IMELog.d(false, TAG, "[onModifiedTouchEvent] action=" + action + " showPreview:"
                                + (SystemClock.uptimeMillis() - preTimeLocal));
                    }
                }

                // voiceTextCheck only checks the index range here, then sound and vibration play
                // for the pressed key.
                voiceTextCheck(keyIndex);
                feedbackEffect(keyIndex);
                mLastEventState.resetState();

                // The trace handler may claim the down; only if it does not is onKeyDown called.
                if (!HTCIMMData.mTrace.handleDown(SIPkey2IMkey(keyIndex),
                        touchX, touchY, getKey(keyIndex), mShiftState)) {

                    onKeyDown(keyIndex, touchX, touchY);
                }

                // A candidate window in add-word mode is hidden as soon as a key goes down.
                CandidateViewWindow CVW = mHTCIMM.mHTCIMMView.getDefaultWCL();
                if (CVW != null && CVW.isAddWordMode()) {
                    CVW.hide();
                }
                break;

            case MotionEvent.ACTION_UP:
                isHandledKeyUp = true;
                HTCIMMData.touchEvent_start = SystemClock.uptimeMillis();
                // Taps are timed from the release, before accent handling changes keyIndex.
                lpd_checkPoint(keyIndex);

                // In accent mode the release belongs to the key that opened the window, wherever
                // the finger is now.
                if (getAccentMode()) {
                    mAccentWindow.hideAccentLetters();
                    keyIndex = mCurrentKey;
                }
                mHandler.removeMessages(MSG_SHOW_PREVIEW);
                mHandler.removeMessages(MSG_REPEAT);
                mHandler.removeMessages(MSG_LONGPRESS);

                // For example, down on one key at 1000 ms and lift over its neighbour at 1080 ms:
                // 80 < 150, so the first key is committed at its own coordinates.
                if (keyIndex != mCurrentKey) {
                    mLastKey = mCurrentKey;
                    mCurrentKey = keyIndex;
                    if ((eventTime - mKeyTime) < mKeyChangingThreshold) {
                        mCurrentKey = mLastKey;
                        touchX = mLastCodeX;
                        touchY = mLastCodeY;
                    }
                }

                showPreview(NOT_A_KEY, true);
                Arrays.fill(mKeyIndices, NOT_A_KEY);
                // If the trace handler claims the release, only the shift check runs; otherwise a
                // non-arrow repeating key ends its repeat and any other key goes through onKeyUp.
                if (HTCIMMData.mTrace.handleUp(SIPkey2IMkey(mCurrentKey),
                        touchX, touchY, get1stKeyCode(mCurrentKey),
                        getAccentMode())) {
                    mLastEventState.mShiftCehck = true;
                    shiftStateCheck();
                    mLastEventState.mShiftCehck = false;
                    invalidateAll();
                } else {
                    if ((mRepeatKeyIndex != NOT_A_KEY) && !mRepeatArrowsMode)
                        onKeyUp_RepeatMode(mRepeatKeyIndex, touchX, touchY);
                    else
                        onKeyUp(mCurrentKey, touchX, touchY);
                }
                mRepeatKeyIndex = NOT_A_KEY;
                onRelease();

                // Gaps between releases of 2000 ms or less feed the profiling counters.
                mPrevKeyUPTime = mKeyUpTime;
                mKeyUpTime = SystemClock.uptimeMillis();

                if ((mPrevKeyUPTime != 0) && HTCIMMData.sFeature_UserProfilingLog) {
                    long dd = mKeyUpTime - mPrevKeyUPTime;
                    if (dd <= 2000) {
                        LogUtil.mSumDD += dd;
                        LogUtil.mTotalDD++;
                    }
                }
                AccessibilityUtils utils = AccessibilityUtils.getInstance();
                // With touch exploration on, releasing a key whose first code is -1 announces the
                // new shift state.
                if (utils.isTouchExplorationEnabled() && (-1 == get1stKeyCode(mCurrentKey))) {
                    AccessibleKeyboardViewProxy.getInstance().notifyShiftState(mShiftState);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves under 3 px return early without updating mLastX, so slow drags add up
                // until they cross the threshold.
                if (moveThreshold()) {
                    mKeyTime = eventTime;
                } else {
                    return true;
                }

                // In accent mode a move only changes the accent selection; key tracking is
                // skipped.
                if (getAccentMode()) {
                    if (sendRawXToAccent) {
                        mAccentWindow.sendEventToAccent(mRawX);
                    } else {
                        mAccentWindow.sendEventToAccent(touchX);
                    }
                    break;
                }

                // When the trace handler takes over, repeat and long press stop and the preview is
                // hidden while tracing.
                if (HTCIMMData.mTrace.handleMove(me)) {
                    mHandler.removeMessages(MSG_LONGPRESS);
                    mHandler.removeMessages(MSG_REPEAT);
                    mRepeatKeyIndex = NOT_A_KEY;

                    if (keyIndex != NOT_A_KEY) {
                        mLastEventState.mIsFingerMoved = true;
                        if (mCurrentKey == NOT_A_KEY) {
                            mCurrentKey = keyIndex;
                        } else {
                            if (keyIndex != mCurrentKey) {
                                mLastKey = mCurrentKey;
                                mLastCodeX = mLastX;
                                mLastCodeY = mLastY;
                                mCurrentKey = keyIndex;
                            }
                        }
                    }

                    if (HTCIMMData.mTrace.isTracing()) {
                        showPreview(NOT_A_KEY, true);
                        mHandler.removeMessages(MSG_REMOVE_PREVIEW);
                        mHint.setVisibility(View.GONE);
                        invalidate();
                    } else {
                        showPreview(keyIndex, true);
                    }

                    break;
                }

                // The long-press timer survives only while the finger stays on the same key; any
                // key change or move off the keys cancels it.
                boolean continueLongPress = false;
                if (keyIndex != NOT_A_KEY) {
                    mLastEventState.mIsFingerMoved = true;
                    if (mCurrentKey == NOT_A_KEY) {
                        mCurrentKey = keyIndex;
                    } else {
                        if (keyIndex == mCurrentKey) {
                            continueLongPress = true;
                        } else {
                            mLastKey = mCurrentKey;
                            mLastCodeX = mLastX;
                            mLastCodeY = mLastY;
                            mCurrentKey = keyIndex;
                        }
                    }
                    // Moving off the repeating key stops the repeat.
                    if (keyIndex != mRepeatKeyIndex) {
                        mHandler.removeMessages(MSG_REPEAT);
                        mRepeatKeyIndex = NOT_A_KEY;
                    }
                }
                if (!continueLongPress) {
                    // Cancel old longpress
                    mHandler.removeMessages(MSG_LONGPRESS);
                }
                showPreview(keyIndex, true);
                break;
        }

        // Saved for every handled action except small moves, which returned earlier.
        mLastX = touchX;
        mLastY = touchY;

        SipReportUtil.recordTouchPoint(me, keyIndex, this);

        long postTime = SystemClock.uptimeMillis();
        if ((postTime - preTime) > 2000 && IMELog.isLoggable(Log.INFO)) {
            IMELog.w(TAG, "[onTouchEvent] touch event handle over 2 sec!");
        }
        return true;
    }

    /**
     * Called after the trace handler claims a release; it does nothing in this class.
     */
    protected void shiftStateCheck() {
        return;
    }

    /**
     * Handles an accent window selection made from the language key (code -16). It sends 119275520
     * first. On a handwriting SIP, the second-to-last entry opens settings and the last opens the
     * handwriting pattern screen; for example, with 5 entries, index 3 opens settings and index 4
     * the pattern screen. Any other choice schedules MSG_LANG_ACCENT after 100 ms.
     */
    protected boolean handleLangKeyAccent(Key key) {
        boolean ret = false;
        if (key.codes[0] == -16) {
            sendKeyEvent(119275520);
            int lettersCount = mAccentWindow.getLettersCount();
            if (HTCIMMData.isHWRSip()) {
                if (mAccentWordIndex == lettersCount - 2) {
                    launchSettings();
                } else if (mAccentWordIndex == --lettersCount) {
                    launchHWRPatternSettings();
                } else {
                    mHandler.removeMessages(MSG_SWITCH_LANG);
                    mHandler.sendEmptyMessageDelayed(MSG_LANG_ACCENT, SWITCH_SIP_DELAY_TIME);
                }
            } else {
                mHandler.removeMessages(MSG_SWITCH_LANG);
                mHandler.sendEmptyMessageDelayed(MSG_LANG_ACCENT, SWITCH_SIP_DELAY_TIME);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Commits the accent window's selection and leaves accent mode; returns false only when accent
     * mode is off. The word index is captured before handleLangKeyAccent reads it.
     */
    protected boolean handleAccent() {
        boolean ret = false;
        if (getAccentMode()) {
            mAccentWordIndex = mAccentWindow.getWordIndex();
            if (handleLangKeyAccent(mKeys[mCurrentKey])) {
                setAccentMode(false);
                ret = true;
            } else {
                int fnKey;
                CharSequence s = mAccentWindow.getAccentString();
                if (IMELog.isLoggable(Log.VERBOSE))
                    IMELog.i(false,TAG, "sendKeyEvent : " + s);
                // An empty selection sends nothing but still leaves accent mode. A multi-character
                // selection is sent only if it matches an entry in sSpecTerms, as 0x7110000 ORed
                // with that entry's index.
                if (s.length() > 0) {
                    if (s.length() > 1) {
                        for (fnKey = 0; fnKey < HTCIMMData.sSpecTerms.length; fnKey++) {
                            if (s.equals(HTCIMMData.sSpecTerms[fnKey])) {
                                sendKeyEvent(0x7110000
                                        | fnKey);
                                break;
                            }
                        }
                    } else if (mSIP_LP_ID == 251658240) {
                        // A single character is sent ORed with mSIP_LP_ID, along with the
                        // coordinates of the last committed point.
                        sendKeyEvent(mSIP_LP_ID | s.charAt(0));
                    } else {
                        sendKeyEvent(mSIP_LP_ID | s.charAt(0), mLastCodeX,
                                mLastCodeY);
                    }
                }
                setAccentMode(false);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Sends one repeat of the key at mRepeatKeyIndex, so callers must ensure that index is valid.
     * The arrow keys first send their arrow key, then every key also goes through the switch
     * below.
     */
    protected boolean repeatKey() {
        int xt9KeyEvent;
        Key key = mKeys[mRepeatKeyIndex];
        // mXT9IdxMap of -999 means the key has no mapping, so its index is used as the code.
        xt9KeyEvent = (key.mXT9IdxMap == -999) ? mRepeatKeyIndex : key.mXT9IdxMap;

        if (key.codes[0] == -20) {
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (key.codes[0] == -21) {
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (key.codes[0] == -18) {
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
        } else if (key.codes[0] == -19) {
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // With mSIP_ID 0 the repeat is sent as a simulated key event; otherwise as an internal
        // event carrying the mapped index.
        if (mSIP_ID == 0) {
            switch (key.codes[0]) {
                case 8:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                    break;
                case 32:
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_SPACE, false);
                    break;
                default:
                    mHTCIMM.sendInternalKeyDownEvent(0xf000000 | key.codes[0]);
            }
        } else {
            switch (key.codes[0]) {
                case 8:
                    int inputMethodID = HTCIMMData.mCurrIM == null ? -1
                            : HTCIMMData.mCurrIM.getInputMethodData().imID;
                    if (2 == inputMethodID) {
                        mHTCIMM.sendInternalKeyDownEvent(xt9KeyEvent
                                | mSIP_ID);
                    } else if (HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen == 0) {
                        mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                    } else {
                        mAutoPressCount++;
                        // For example, a 12-character word being edited: repeats 1 to 4 delete one
                        // at a time, and the fifth sends the clear event and sets
                        // mAutoPressDelCan.
                        if (mAutoPressCount == MAX_AP_CLEAR && (HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= MAX_AP_REMAINDER)) {
                            mAutoPressDelCan = true;
                            sendKeyEvent(119144448);
                        } else {
                            mHTCIMM.sendInternalKeyDownEvent(xt9KeyEvent | mSIP_ID);
                        }
                    }
                    break;
                case 32:
                    mHTCIMM.sendInternalKeyDownEvent(xt9KeyEvent | mSIP_ID);
                    break;
                default:
                    mHTCIMM.sendInternalKeyDownEvent(xt9KeyEvent | mSIP_ID);
                    break;
            }
        }
        return true;
    }

    /**
     * Tears down transient UI: releases the keyboard through getDAM(), dismisses the preview,
     * releases a pressed key, cancels repeat, long press and pending preview, and hides the accent
     * window. The lite build also asks the service to clear its bitmap.
     */
    public void closing() {
        if ((mHTCIMM != null) && (mHTCIMM.getDAM() != null)) {
            mHTCIMM.getDAM().releaseKeyboard(null);
        }

        previewDismiss();

        // Outside the lite build, a key left pressed is released and redrawn so it does not stay
        // highlighted.
        if (!HTCIMMData.sFeature_Lite &&
                (mCurrentKey >= 0) && (mCurrentKey < mKeys.length)
                && mKeys[mCurrentKey].pressed) {
            mKeys[mCurrentKey].onReleased();
            invalidateKey(mCurrentKey);
        }
        mHandler.removeMessages(MSG_REPEAT);
        mHandler.removeMessages(MSG_LONGPRESS);
        mHandler.removeMessages(MSG_SHOW_PREVIEW);

        setAccentMode(false);
        if (mAccentWindow != null)
            mAccentWindow.hideAccentLetters();

        if (HTCIMMData.sFeature_Lite) {
            HTCIMEService service = HTCIMEService.peekInstance();
            if (service != null) {
                service.doClearBitmap();
            }
        }
    }

    /**
     * Leaving the window runs the same cleanup as closing.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closing();
    }

    protected void onRelease() {
    }

    /**
     * On down, only a repeatable key acts at once, sending its first repeat right away; other keys
     * act on release.
     */
    protected void onKeyDown(int keyIndex, int touchX, int touchY) {
        if ((keyIndex >= 0) && (keyIndex < mKeys.length)
                && mKeys[keyIndex].repeatable) {
            repeatKey();
        }
    }

    /**
     * An open accent selection takes priority. Otherwise only non-repeatable keys are clicked,
     * since repeatable ones already fired on down and through MSG_REPEAT.
     */
    protected void onKeyUp(int keyIndex, int touchX, int touchY) {
        if (!handleAccent()) {
            if ((keyIndex >= 0) && (keyIndex < mKeys.length)
                    && !mKeys[keyIndex].repeatable) {
                onClick(keyIndex, touchX, touchY);
            }
        }
    }

    /**
     * Ends a repeat with an internal key-up of mSIP_ID ORed with the key index.
     */
    protected void onKeyUp_RepeatMode(int keyIndex, int touchX, int touchY) {
        mHTCIMM.sendInternalKeyUpEvent(mSIP_ID | keyIndex);
    }

    public void onClick(int keyIndex, int touchX, int touchY) {
        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + keyIndex + ", pos_x=" + touchX
                    + ", pos_y=" + touchY);

    }

    /**
     * Fallback for arrow keys and code -26: the arrows send arrow key events and -26 sends
     * 251658249; other keys do nothing.
     */
    protected void defaultHandleKey(int key) {
        switch (mKeys[key].codes[0]) {
            case -26:
                sendKeyEvent(251658249);
                break;
            case -21:
                mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case -20:
                mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case -19:
                mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case -18:
                mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                break;
            default:
                break;
        }
    }

    public void sendKeyEvent(int eventcode) {
        mHTCIMM.sendInternalKeyEvent(eventcode);
    }

    protected void sendKeyEvent(int eventcode, int touchX, int touchY) {
        mHTCIMM.sendInternalKeyEvent(eventcode, touchX, touchY);
    }

    /**
     * Entering accent mode switches touchThresold to the accent threshold, and leaving restores
     * the general one.
     */
    protected void setAccentMode(boolean mode) {
        mAccentMode = mode;
        if (mAccentMode)
            touchThresold = sAccent_touchThresold;
        else
            touchThresold = sGeneral_touchThresold;
    }

    protected boolean getAccentMode() {
        return (mAccentMode && !HTCIMMData.mbUseHWkeyboard);
    }

    /**
     * Both checks go only by whether the key's first code is a letter.
     */
    protected boolean isAlphabet(Key key) {
        return Character.isLetter(key.codes[0]);
    }

    protected boolean isWordComponent(Key key) {
        return Character.isLetter(key.codes[0]);
    }

    /**
     * Opens the keyboard settings screen in a new task with the "fromMenu" extra. The keyboard is
     * hidden first, except when the editor belongs to the one package listed.
     */
    protected void launchSettings() {
        if (HTCIMMData.mInputFieldAttribute != null &&
                HTCIMMData.mInputFieldAttribute.packageName != null &&
                (HTCIMMData.mInputFieldAttribute.packageName).equalsIgnoreCase("com.google.android.talk")) {
            if (IMELog.isLoggable(Log.DEBUG))
                IMELog.i(TAG, "skip close ime to avoid google talk issue.");
        } else {
            mHTCIMM.mHTCIMMView.hideIMMView();
        }

        Intent intent = new Intent();
        intent.setClassName(HTCIMMData.HTC_IME_PACKAGENAME,
                "com.htc.sense.ime.settings.KeyboardSettings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromMenu", true);
        mHTCIMM.startActivity(intent);

        if (HTCIMMData.sFeature_UserProfilingLog) {
            LogUtil.mSettingKey++;
        }
    }

    /**
     * Hides the keyboard and opens the handwriting pattern screen in a new task.
     */
    private void launchHWRPatternSettings() {
        mHTCIMM.mHTCIMMView.hideIMMView();

        Intent intent = new Intent();
        intent.setClassName(HTCIMMData.HTC_IME_PACKAGENAME,
                "com.htc.sense.ime.ui.HandwritePatternToWord");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mHTCIMM.startActivity(intent);
    }

    /**
     * Changes eventXY in place. First it clamps the point into the view, for example x = -5
     * becomes 0 and x = width becomes width - 1. Landscape does nothing more; other orientations
     * apply a vertical shift or, in portrait, a linear bias.
     */
    protected void correctBias(int[] eventXY) {
        if (eventXY[0] < 0)
            eventXY[0] = 0;
        else if (eventXY[0] >= getWidth())
            eventXY[0] = getWidth() - 1;

        if (eventXY[1] < 0)
            eventXY[1] = 0;
        else if (eventXY[1] >= getHeight())
            eventXY[1] = getHeight() - 1;

        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            return;

        // In orientations other than landscape and portrait, points above the bottom
        // mDefaultHeight band move down by sVERTICAL_CORRECTION and are clamped, unless they lie
        // on a function key.
        if (HTCIMMData.mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            int count = mKeys.length;
            for (int i = 0; i < count; i++) {
                Key key = mKeys[i];
                if (key.function && key.pos.contains(eventXY[0], eventXY[1])) {
                    return;
                }
            }

            if (eventXY[1] <= getHeight() - mKeyboard.mDefaultHeight) {
                int correctedY = eventXY[1] + sVERTICAL_CORRECTION;
                if (correctedY >= 0 && correctedY < getHeight()) {
                    eventXY[1] = correctedY;
                } else if (correctedY < 0) {
                    eventXY[1] = 0;
                } else {
                    eventXY[1] = getHeight() - 1;
                }
            }
            return;
        }

        // Process the portrait bias
        switch (HTCIMMData.mCurrSIP.getSIPData().sipID) {
            // The portrait bias applies only to SIP id 2 and never to points on function keys.
            case 2:
                int count = mKeys.length;
                for (int i = 0; i < count; i++) {
                    Key key = mKeys[i];
                    if (key.function && key.pos.contains(eventXY[0], eventXY[1])) {
                        return;
                    }
                }

                float portBias[];
                // Zero scale entries (indexes 1 and 3) mark the stored bias as invalid, so the
                // default coefficients are used.
                if (HTCIMMData.mPortBias[1] != 0 && HTCIMMData.mPortBias[3] != 0) {
                    portBias = HTCIMMData.mPortBias;
                } else {
                    portBias = HTCIMMData.KEYBOARD_P_BIAS_DEF;
                    if (action == MotionEvent.ACTION_DOWN)
                        Log.w(TAG, "[correctBias] Invalid value of mPortBias, default value instead.");
                }

                // x' = offset + x * scale; for example, {5, 1.0, -8, 1.0} maps x 100 to 105. A
                // result outside the view is discarded and x stays as it was.
                float biasedX = portBias[0] + eventXY[0] * portBias[1];
                if (biasedX >= 0 && biasedX < getWidth()) {
                    eventXY[0] = (int) biasedX;
                }

                // y is biased only above the bottom mBiasCorrectHeight band; for example, y 200
                // becomes 1.0 * 200 - 8 = 192.
                if (eventXY[1] <= getHeight() - mKeyboard.mBiasCorrectHeight) {
                    float biasedY = portBias[3] * eventXY[1] + portBias[2];
                    if (biasedY >= 0 && biasedY < getHeight()) {
                        eventXY[1] = (int) biasedY;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Deletes back to the start of the previous word, trailing separators included, using up to 64
     * characters before the cursor. When there is no text before the cursor, it sends a single DEL
     * instead.
     */
    protected void performDelTest() {
        InputConnection ic = mHTCIMM.getCurrentInputConnection();

        if (ic == null) {
            Log.w(TAG, "null inputConnection");
            return;
        }

        if (mHTCIMM.getTextBeforeCursor(64) == null) {
            Log.w(TAG, "null text before cursor");
            return;
        }

        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG, "performDelTest start- ");

        String fieldText = null;
        try {
            fieldText = mHTCIMM.getTextBeforeCursor(64).toString();
        } catch (Exception e) {
            Log.w(TAG, "[KeyboardView][performDelTest] getTextBeforeCursor() error!!", e);
            return;
        }

        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(TAG, "fieldText length- " + fieldText.length() +
                    " fieldText - " + fieldText);

        if (fieldText.length() == 0) {
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL, false);
        } else {
            try {
                // getTrailDeleteLen gives the number of characters before the cursor to remove;
                // nothing after the cursor is touched.
                ic.deleteSurroundingText(getTrailDeleteLen(fieldText), 0);
            } catch (Exception e) {
                Log.w(TAG, "[KeyboardView][performDelTest] deleteSurroundingText() error!!", e);
                return;
            }
        }

        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG, "performDelTest end- ");
    }

    /**
     * Counts the trailing separators (semicolon, comma, period, space), then adds the word length
     * back to the separator before it. For example, "hello world " gives 1 + 5 = 6, leaving "hello
     * ". "abc" gives 0 + 3, deleting everything.
     */
    private int getTrailDeleteLen(String fieldText) {
        boolean isC_Sep = true;
        int offset = -1;

        while (isC_Sep) {
            offset++;
            isC_Sep = isLastCSeparator(fieldText, offset);

            // The loop stops once offset reaches the text length, so text made only of separators
            // is removed in full.
            if (offset >= fieldText.length())
                break;
        }

        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG, "offset - " + offset);
        return offset + getNextSP(fieldText, offset);
    }

    /**
     * True when the character offset + 1 places from the end is one of the four separators;
     * lastIndexOf returns that same position only when the character there matches.
     */
    private boolean isLastCSeparator(String fieldText, int offset) {
        boolean result = false;

        offset++;
        int p_semicolon = fieldText.lastIndexOf(';',
                fieldText.length() - offset);
        int p_comma = fieldText.lastIndexOf(',', fieldText.length() - offset);
        int p_period = fieldText.lastIndexOf('.', fieldText.length() - offset);
        int p_space = fieldText.lastIndexOf(' ', fieldText.length() - offset);

        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG,
                    " p_semicolon - " + p_semicolon +
                            " p_comma - " + p_comma +
                            " p_period - " + p_period +
                            " p_space - " + p_space);

        if (p_semicolon == fieldText.length() - offset ||
                p_comma == fieldText.length() - offset ||
                p_period == fieldText.length() - offset ||
                p_space == fieldText.length() - offset) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the distance from the separator nearest before the given offset to the end of the
     * unscanned text, that is, the length of the word before the trailing separators. With no
     * separator, p_max is -1 and the whole remaining length is returned.
     */
    private int getNextSP(String fieldText, int offset) {

        offset++;
        int p_semicolon = fieldText.lastIndexOf(';',
                fieldText.length() - offset);
        int p_comma = fieldText.lastIndexOf(',', fieldText.length() - offset);
        int p_period = fieldText.lastIndexOf('.', fieldText.length() - offset);
        int p_space = fieldText.lastIndexOf(' ', fieldText.length() - offset);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(TAG, "-- getNextSP -- string - " + fieldText +
                    " offset-" + (offset - 1));
            IMELog.i(false, TAG,
                    " p_semicolon - " + p_semicolon +
                            " p_comma - " + p_comma +
                            " p_period - " + p_period +
                            " p_space - " + p_space);
        }

        int p_max = (p_semicolon > p_comma) ? p_semicolon : p_comma;
        int p_max2 = (p_period > p_space) ? p_period : p_space;
        p_max = (p_max > p_max2) ? p_max : p_max2;

        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG, "l-" + (fieldText.length() - offset - p_max));
        return fieldText.length() - offset - p_max;
    }

    /**
     * Sets the popup characters of the key with code -7: the smiley set when mSIP_ID is 16777216,
     * otherwise a set chosen by whether its top label is "@", a "$" label, or none. It then
     * recomputes the DHA bands.
     */
    public void updateKeys() {
        Key shortCutKey = mKeyboard.getKey(-7);
        if (null != shortCutKey) {
            Resources res = mContext.getResources();
            if (mSIP_ID == 16777216) {
                shortCutKey.popupCharacters = res.getString(R.string.keyboard_key_shortcut_smiley);
            } else {
                shortCutKey.popupCharacters =
                        (shortCutKey.top_label != null)
                                ? ((shortCutKey.top_label.toString().equalsIgnoreCase("@"))
                                        ? res.getString(R.string.keyboard_key_shortcut_smiley_at) :
                                        res.getString(R.string.keyboard_key_shortcut_smiley_dollar))
                                : res.getString(R.string.keyboard_key_shortcut_dollar);
            }
        }
        calculateDHAHeight();
    }

    /**
     * Any exception from dismissing is logged and flagged in HTCIMMData rather than thrown.
     */
    protected void previewDismiss() {
        if (mPreviewPopup != null) {
            try {
                if (mPreviewPopup.isShowing()) {
                    mPreviewPopup.dismiss();
                }
            } catch (Exception e) {
                Log.w(TAG, "previewDismiss() : " + e, e);
                HTCIMMData.mKBViewNullTokenException = true;
            }
        }
    }

    /**
     * Callers must have built the popup through setKeyboard first, because this reads
     * mPreviewPopup directly.
     */
    private boolean previewIsShowing() {
        return mPreviewPopup.isShowing();
    }

    public void voiceTextCheck(int keyIndex) {
        if ((keyIndex < 0) || (keyIndex >= mKeys.length)) {
            return;
        }
    }

    protected void invokeVoiceInput() {
        mHTCIMM.invokeVoiceInput();
    }

    /**
     * Plays sound and vibration for a valid key; an out-of-range index only logs a warning.
     */
    protected void feedbackEffect(int keyIndex) {
        if ((keyIndex < 0) || (keyIndex >= mKeys.length)) {
            Log.w(TAG,
                    "Ignore feedbackEffect Keyboard=" + Integer.toHexString(getId())
                            + "key_idx=" + keyIndex);
            return;
        }
        Key key = mKeys[keyIndex];
        playKeyClick(key.codes[0]);
        VibrationEffect(key);
    }

    protected void initGestureDetector(Context ctx) {
        mGestureHandler = new GestureHandler(ctx);
    }

    /**
     * Returns the center of the first key whose first code is keyCode, or of every key when
     * keyCode is 0. x is in view coordinates and y is offset by the view's top on screen; the last
     * column is the key index.
     */
    public MatrixCursor queryKeyCenterPos(int keyCode) {
        MatrixCursor mc = new MatrixCursor(KEY_POS_COLUMNS);
        boolean emitAllKeys = keyCode == 0;

        int[] screenXY = new int[2];
        getLocationOnScreen(screenXY);
        int delta_y = screenXY[1];

        int keyCount = mKeys.length;
        for (int i = 0; i < keyCount; i++) {
            Object[] row = new Object[KEY_POS_COLUMNS.length];

            Key key = mKeys[i];
            float cx = mKeys[i].x + mKeys[i].width / 2f;
            float cy = mKeys[i].y + mKeys[i].height / 2f + delta_y;

            if (emitAllKeys) {
                row[0] = key.codes[0];
                row[1] = cx;
                row[2] = cy;
                row[3] = i;
                mc.addRow(row);
            } else {
                if (key.codes[0] == keyCode) {
                    row[0] = key.codes[0];
                    row[1] = cx;
                    row[2] = cy;
                    row[3] = i;
                    mc.addRow(row);
                    break;
                }
            }
        }
        return mc;
    }

    /**
     * Returns key positions matched by label for a recording or test tool. Names known to
     * SmartRecoderUtil are looked up by key code; null text returns all keys. For a key with popup
     * characters it also opens the accent window and adds one row per accent letter.
     */
    public MatrixCursor queryKeyAndAccentedPosByText(String text) {
        MatrixCursor mc;
        Key key = null;

        int keyCode = SmartRecoderUtil.getKeyCodeByName(text);
        // -98 is the "not a named key" result; any other code goes through queryKeyCenterPos
        // instead.
        if (keyCode != -98) {
            mc = queryKeyCenterPos(keyCode);
            return mc;
        }

        mc = new MatrixCursor(KEY_POS_COLUMNS);
        // With null text the loop never breaks, so i reaches keyCount and the method returns
        // before the text is read.
        boolean emitAllKeys = (text == null); // if text is null, return whole
                                              // keyboard pos

        int delta_y = 0;

        int[] screenXY = new int[2];
        getLocationOnScreen(screenXY);
        delta_y = screenXY[1];

        int keyCount = mKeys.length;
        int i = 0;
        float cx = -1, cy = -1;
        for (i = 0; i < keyCount; i++) {
            Object[] row = new Object[KEY_POS_COLUMNS.length];

            key = mKeys[i];
            cx = key.x + key.width / 2f;
            cy = key.y + key.height / 2f + delta_y;

            if (emitAllKeys) {
                row[0] = adjustCase(key.label);
                row[1] = cx;
                row[2] = cy;
                row[3] = i;
                mc.addRow(row);
            } else if (key.label != null
                    && adjustCase(key.label).toString().trim().equals(text)) {
                row[0] = adjustCase(key.label);
                row[1] = cx;
                row[2] = cy;
                row[3] = i;
                mc.addRow(row);
                break;
            }
        }
        if (null == key) {
            return mc;
        }

        if (i == keyCount) { // no matching key found
            return mc;
        }
        // Keys with no accent letters can add one long-press row, one key height above the key:
        // for code -30, or for a period key when voice input is enabled. Its flag column is 1.
        if (key.popupCharacters == null) {
            if (key.longpressPreview != null) {
                // Emit long-pressed btn's pos info.
                if ((key.codes.length > 0 && key.codes[0] == -30)) {
                    Object[] row = new Object[KEY_POS_COLUMNS.length];
                    row[0] = SmartRecoderUtil.getKeyNameByCode(-30);
                    row[1] = cx;
                    row[2] = cy - key.height;
                    row[3] = 1;
                    mc.addRow(row);
                } else if ((text.equals(".") || text.trim().equals("\u3002"))
                        && HTCIMMData.mIsVoiceInputEnable) {
                    Object[] row = new Object[KEY_POS_COLUMNS.length];
                    row[0] = SmartRecoderUtil.getKeyNameByCode(-23);
                    row[1] = cx;
                    row[2] = cy - key.height;
                    row[3] = 1;
                    mc.addRow(row);
                }
            }
            return mc;
        }

        // Emit accented letters' pos info.
        if (mAccentWindow == null || HTCIMMData.mAccentWindowException)
            initAccentWindow();

        // simulate to make a AccentView.
        long eventTime = System.currentTimeMillis();
        // A fake down event at the key center for the accent window to position itself from.
        final MotionEvent emuMotionEvent = MotionEvent.obtain(
                eventTime,
                eventTime,
                MotionEvent.ACTION_DOWN, cx, cy, 0);
        final int accentKeyIndex = i;
        final Key accentKey = key;

        // The current thread holds the monitor while posting, and wait releases it, so the posted
        // runnable can enter, open the window and notifyAll. The wait ends after at most 1500 ms
        // even if the runnable has not run.
        synchronized (mAWOpenedSyncForSR) {
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mAWOpenedSyncForSR) {
                        mCurrentKey = accentKeyIndex;
                        setAccentMode(true);
                        int defaultH = mKeyboard.isLandscapeSIP() ? sLAND_PREVIEW_HEIGHT : sPORT_PREVIEW_HEIGHT;
                        mAccentWindow.showAccentLetters(KeyboardView.this, accentKey, mShiftState,
                                emuMotionEvent, defaultH, mCurrPreviewWidth);
                        mAWOpenedSyncForSR.notifyAll();
                    }
                }
            });
            try {
                // On interruption an error cursor is returned instead of positions.
                mAWOpenedSyncForSR.wait(1500);
            } catch (InterruptedException e) {
                Log.w(TAG, "Exception occurred in queryKeyAndAccentedPosByText(): " + e, e);
                return SmartRecoderUtil.getErrorCursor(
                        e.getLocalizedMessage());
            }
        }

        // The last column is 1 for the accent window's default word index and 0 for all other
        // letters.
        int letterCount = mAccentWindow.getLettersCount();
        int wordIdx = mAccentWindow.getWordIndex();

        for (i = 0; i < letterCount; i++) {
            Point p = mAccentWindow.getLetterCenterPosByIdx(i);

            Object[] row = new Object[KEY_POS_COLUMNS.length];
            row[0] = mAccentWindow.getLetterByIdx(i);
            row[1] = p.x;
            row[2] = p.y;
            row[3] = wordIdx == i ? 1 : 0;
            mc.addRow(row);
        }
        // dismiss the accent view.
        post(new Runnable() {
            // The accent window is closed later on the UI thread, after the positions have been
            // read.
            @Override
            public void run() {
                setAccentMode(false);
                mAccentWindow.hideAccentLetters();
            }
        });
        return mc;
    }

    /**
     * Converts a view key index to the input method's index: the key's mXT9IdxMap unless it is
     * -999. Out-of-range indexes give NOT_A_KEY.
     */
    private int SIPkey2IMkey(int keyIndex) {
        int ret = NOT_A_KEY;

        if ((keyIndex < 0) || (keyIndex >= mKeys.length)) {
            return ret;
        }

        Key key = mKeys[keyIndex];
        ret = (key.mXT9IdxMap == -999) ? keyIndex : key.mXT9IdxMap;
        return ret;
    }

    /**
     * Returns -98 for an index outside mKeys, otherwise the key's first code.
     */
    private int get1stKeyCode(int keyIndex) {
        if ((keyIndex < 0) || (keyIndex >= mKeys.length)) {
            return -98;
        }
        return mKeys[keyIndex].codes[0];
    }

    public Key getKey(int keyIndex) {
        if ((keyIndex < 0) || (keyIndex >= mKeys.length)) {
            return null;
        }
        return mKeys[keyIndex];
    }

    /*********************** for DHA settings *****************************************/
    private boolean mDTZ_isFingerMoved;
    /**
     * Vertical and horizontal shifts from the last DHA calculation. correctBiasInDTZ applies them
     * to the touch point; only the vertical one is ever set non-zero.
     */
    private int mDTZ_deltaX;
    private int mDTZ_deltaY;

    /**
     * Per-key band heights in pixels from calculateDHAHeight; they stay 0 while DHA is off or when
     * a needed key is missing.
     */
    private int mAdjSpaceKeyH = 0;
    private int mAdjCommaKeyH = 0;
    private int mAdjPeriodKeyH = 0;
    private int mAdjLandSwitchH = 0;
    private int mAdjShiftH = 0;

    /**
     * Sets each band to the key height / 7.25, truncated. For example, a 116 px space key gives
     * 16. Any exception, such as one of these keys being null, resets all bands to 0.
     */
    private void calculateDHAHeight() {
        if (HTCIMMData.isDHA_ON) {
            try {
                mAdjSpaceKeyH = (int) (mKeyboard.mSpaceKey.height / DYNAMIC_TOUCH_ZONE_HEIGHT_FACTOR);
                mAdjCommaKeyH = (int) (mKeyboard.mCommaKey.height / DYNAMIC_TOUCH_ZONE_HEIGHT_FACTOR);
                mAdjPeriodKeyH = (int) (mKeyboard.mPeriodKey.height / DYNAMIC_TOUCH_ZONE_HEIGHT_FACTOR);
                mAdjLandSwitchH = (int) (mKeyboard.mLangSwitchKey.height / DYNAMIC_TOUCH_ZONE_HEIGHT_FACTOR);
                mAdjShiftH = (int) (mKeyboard.mShiftKey.height / DYNAMIC_TOUCH_ZONE_HEIGHT_FACTOR);
            } catch (Exception e) {
                resetDHAHeight();
            }
        }
    }

    public void resetDHAHeight() {
        mAdjSpaceKeyH = 0;
        mAdjCommaKeyH = 0;
        mAdjPeriodKeyH = 0;
        mAdjLandSwitchH = 0;
        mAdjShiftH = 0;
    }

    /** ********************* ---- Content ---- *********************** **/

    final void drawKey(Key key, Canvas canvas, String langStr,
            boolean isPressed, boolean isHWRSip) {
        // Draws one key in key-local coordinates: background first, then top label and top/bottom
        // icons, then a center element. The center is the label between two icons, a bottom label
        // under a top icon, the main icon, or the centered label, in that order of preference. The
        // language keys draw langStr in place of their label.
        Paint paint = mPaint;
        boolean isYawkat = (key.codes[0] == -16
                || key.codes[0] == -24);

        drawKeyBackground(key, paint, canvas, isPressed, isHWRSip);

        if (key.multiLine && (key.top_label != null)) {
            drawText(key, isPressed, canvas, paint, DRAW_POS_TOP, null);
        }
        if (key.topIcon != null) {
            drawIcon(key, isPressed, canvas, DRAW_POS_TOP);
        }
        if (key.bottomIcon != null) {
            drawIcon(key, isPressed, canvas, DRAW_POS_BOTTOM);
        }
        if (key.topIcon != null && key.bottomIcon != null && key.label != null) {
            drawText(key, isPressed, canvas, paint, DRAW_POS_CENTER, null);
        } else if ((key.label != null || isYawkat) && key.topIcon != null) {
            drawText(key, isPressed, canvas, paint, DRAW_POS_BOTTOM,
                    isYawkat ? langStr : key.label.toString());
        } else if (key.icon != null) {
            drawIcon(key, isPressed, canvas, DRAW_POS_CENTER);
        } else if ((key.label != null && !key.label.equals("")) || isYawkat) {
            drawText(key, isPressed, canvas, paint, DRAW_POS_CENTER, isYawkat ? langStr
                    : adjustCase(key.label)
                    .toString());
        }
        return;
    }

    /**
     * Draws one of the key's icons scaled by iconScale, centered horizontally in the padded area.
     * Center icons are centered vertically, top icons sit at the top shift, and bottom icons are
     * placed from the bottom.
     */
    private void drawIcon(Key key, boolean isPressed, Canvas canvas, int pos) {
        Drawable keyIcon;
        if (pos == DRAW_POS_TOP) {
            keyIcon = key.getCurrentIcon(key.topIcon);
        } else if (pos == DRAW_POS_BOTTOM) {
            keyIcon = key.getCurrentIcon(key.bottomIcon);
        } else {
            keyIcon = key.getCurrentIcon();
        }
        if (keyIcon == null) {
            Log.w(TAG, "keyIcon = " + keyIcon + ", key.code = " + key.codes[0]);
            return;
        }

        int w = keyIcon.getIntrinsicWidth();
        int h = keyIcon.getIntrinsicHeight();
        w = Math.round(w * key.iconScale);
        h = Math.round(h * key.iconScale);

        // Despite the names, these are the padded content width and height of the key.
        int keyLeftPadding = key.width - key.padding.left - key.padding.right;
        int keyTopPadding = key.height - key.padding.top - key.padding.bottom;

        // The space icon uses the long width, or the short one when the long one does not fit.
        if (key.codes[0] == 32) {
            w = mSpaceWidthLong;
            if (w > keyLeftPadding) {
                w = mSpaceWidthShort;
            }
        }

        final int drawableX = Math.round((keyLeftPadding - w) / 2) + key.padding.left;
        int drawableY = 0;

        // positioning
        if (pos == DRAW_POS_CENTER) {
            drawableY = Math.round((keyTopPadding - h) / 2) + key.iconShiftY
                    + key.padding.top;
        } else if (pos == DRAW_POS_TOP) {
            drawableY = key.topIconShiftY + key.padding.top;
        } else if (pos == DRAW_POS_BOTTOM) {
            drawableY = keyTopPadding - h + key.bottomIconShiftY - key.padding.bottom;
        }

        canvas.translate(drawableX, drawableY);
        keyIcon.setBounds(0, 0, w, h);
        // Disabled keys draw at half the icon's alpha. Idle character keys are tinted with the key
        // text color at full alpha, and pressed keys get the highlight tint below.
        if (!key.enable) {
            keyIcon.setAlpha((int) (keyIcon.getAlpha() * 0.5));
        } else if (!key.function && !isPressed) {
            keyIcon.setColorFilter(NonAndroidSDK.HtcThemeUtilForService.sIMEColorKeyText,
                    PorterDuff.Mode.SRC_ATOP);
            keyIcon.setAlpha(255);

        }

        if (isPressed) {
            if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) {
                keyIcon.setColorFilter(NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor,
                        PorterDuff.Mode.SRC_ATOP);
                keyIcon.setAlpha(mPressedIconAlpha);

            } else {
                keyIcon.setColorFilter(NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight,
                        PorterDuff.Mode.SRC_ATOP);
                keyIcon.setAlpha(255);

            }
        }
        keyIcon.draw(canvas);
        canvas.translate(-drawableX, -drawableY);

        // Alpha and color filter are restored after drawing, so the state set here does not carry
        // into later draws of the same drawable.
        keyIcon.setAlpha(255);
        keyIcon.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        return;
    }

    /**
     * Draws the key's label at the top, center or bottom position, choosing the color from press
     * state, key kind and theme, shrinking wide text horizontally and placing the baseline by
     * position.
     */
    private void drawText(Key key, boolean isPressed, Canvas canvas,
            Paint paint, int pos, String yawkatLabel) {
        int labelShiftY = key.labelShiftY;

        float textSize;
        int textColor;
        int code = key.codes[0];

        // Codes -55, -56 and -8 show two labels: the top one is highlighted while the key is on
        // and the center one while it is off.
        boolean isAlternativeKey = (code == -55 ||
                code == -56 || code == -8);

        // Sticky keys with codes -61, -52 or -54 that are currently off use the highlight color;
        // all other idle keys use function, top-label or text colors.
        if (isPressed) {
            if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) {
                textColor = NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor
                        & mPressedAlpha;
            } else {
                textColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
            }
        } else if ((code != -61 && code != -52 && code != -54)
                || key.on || !key.sticky) {
            if (key.function) {
                if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) {
                    textColor = mFunctionTextColor & mFunctionTextAlpha;
                } else {
                    textColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorTopLabel;
                }
            } else {
                if (pos == DRAW_POS_TOP) {
                    textColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorTopLabel;
                } else {
                    textColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorKeyText;
                }
            }
        } else {
            if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) {
                textColor = NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor;
            } else {
                textColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
            }
        }
        if (isAlternativeKey) {
            if (pos == DRAW_POS_TOP && key.on || pos == DRAW_POS_CENTER
                    && !key.on) {
                if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) {
                    textColor = NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor;
                } else {
                    textColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
                }
            } else {
                if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor) {
                    textColor = mFunctionTextColor & mFunctionTextAlpha;
                } else {
                    textColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorTopLabel;
                }
            }
        }
        // Disabled keys draw their text at half opacity.
        if (!key.enable) {
            textColor = SIPUtils.setColorOpacity(textColor, 0.5f);
        }
        paint.setColor(textColor);
        // Draw key label
        String label;

        if (pos == DRAW_POS_TOP) {
            label = key.top_label.toString();
        } else if (yawkatLabel != null) {
            label = yawkatLabel;
        } else {
            label = key.label != null ? key.label.toString() : "";
        }

        float dy = 0;
        float dx = 0;
        // Top labels use the key's top size or the keyboard default. Other labels use the key's
        // own size, or the keyboard default multiplied by textScale.
        textSize = pos == DRAW_POS_TOP ? key.topLabelTextSize == -1 ? mKeyboard.mDefaultTopLevelTextSize
                : key.topLabelTextSize
                : key.textSize == -1 ? mKeyboard.mDefaultKeyTextSize
                        * key.textScale
                        : key.textSize;
        paint.setTextSize(textSize);

        float labelWidth = paint.measureText(label);

        int keyLeftPadding = key.width - key.padding.left - key.padding.right;
        int keyTopPadding = key.height - key.padding.top
                - key.padding.bottom;

        // Text wider than the content area is squeezed horizontally to fit; for example, an 80 px
        // area and a 100 px label give a scale of 0.8.
        if (labelWidth > keyLeftPadding) {
            float scaleFont = keyLeftPadding / labelWidth;
            paint.setTextScaleX(scaleFont);
        } else {
            paint.setTextScaleX(1.0f);
        }

        // bfTop is the height above the baseline, the text size minus the descent.
        float bfTop = paint.getTextSize() - paint.descent();

        // Positioning Vertically
        if (pos == DRAW_POS_CENTER) {
            // For example, a content height of 100, size 40 and descent 10 give bfTop 30 and a
            // baseline at 100 - 35 = 65, so the glyphs span 35 to 65.
            dy = keyTopPadding - Math.round((keyTopPadding - bfTop) / 2);

            dy += labelShiftY;
            if (!key.function && !key.bIgnoreDefaultOffsetY)
                dy += mKeyboard.mDefaultKeyTextYOffset;

            // The center label of a two-label key ignores the centering and sits a leading or
            // small margin above the bottom of the content area.
            if (isAlternativeKey) {
                int insertH = (mKeyboard.isLandscapeSIP()) ? mLeading : mMarginS;
                dy = keyTopPadding - insertH
                        + key.labelShiftY;
            }
            // Padding Top
            dy = dy + key.padding.top;
        } else if (pos == DRAW_POS_BOTTOM) {
            dy = keyTopPadding
                    - Math.round((Math.round(keyTopPadding / 2) - bfTop) / 2)
                    + labelShiftY + key.padding.bottom;
        } else if (pos == DRAW_POS_TOP) {
            dy = bfTop + key.toplabelShiftY;
            dy += (key.bIgnoreDefaultToplabelOffsetY ? 0
                    : mKeyboard.mDefaultTopLevelTextYOffset);
            if (isAlternativeKey) {
                int topFix = (mKeyboard.isLandscapeSIP()) ? mLeading : mMarginS;
                dy = bfTop
                        + topFix
                        + key.toplabelShiftY;
            }
            dy = dy + key.padding.top;
        }

        // Positioning Horizontal
        if (pos == DRAW_POS_TOP) {
            // When both the keyboard and the key use a top text type, the top label is
            // right-aligned with the keyboard's x offset; otherwise it is centered.
            if (mKeyboard.mTopLevelTextType != 0
                    && (key.mTopLevelTextType != 0)) {
                dx = (keyLeftPadding - labelWidth)
                        + mKeyboard.mDefaultTopLevelTextXOffset
                        + key.toplabelShiftX;
            } else {
                dx = Math.round(keyLeftPadding / 2) + key.toplabelShiftX;
            }
        } else {
            dx = Math.round(keyLeftPadding / 2) + key.labelShiftX;
        }
        // Padding left
        dx = dx + key.padding.left;

        canvas.drawText(label, dx, dy, paint);
        paint.setAlpha(255);
        return;
    }

    /**
     * Debug overlay: yellow lines at each special key's top plus and minus its DHA band, with one
     * line below the shift key's top. A missing key ends the drawing quietly.
     */
    private void drawDHADebugLine(Canvas canvas, Paint paint) {
        try {
            paint.setColor(Color.YELLOW);

            int tmpStart = mKeyboard.mSpaceKey.x;
            int tmpWidth = mKeyboard.mSpaceKey.width;
            int tmpRight = tmpStart + tmpWidth;
            int tmpY = mKeyboard.mSpaceKey.y - mAdjSpaceKeyH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);
            tmpY = mKeyboard.mSpaceKey.y + mAdjSpaceKeyH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);

            tmpStart = mKeyboard.mCommaKey.x;
            tmpWidth = mKeyboard.mCommaKey.width;
            tmpRight = tmpStart + tmpWidth;
            tmpY = mKeyboard.mCommaKey.y - mAdjCommaKeyH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);
            tmpY = mKeyboard.mCommaKey.y + mAdjCommaKeyH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);

            tmpStart = mKeyboard.mPeriodKey.x;
            tmpWidth = mKeyboard.mPeriodKey.width;
            tmpRight = tmpStart + tmpWidth;
            tmpY = mKeyboard.mPeriodKey.y - mAdjPeriodKeyH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);
            tmpY = mKeyboard.mPeriodKey.y + mAdjPeriodKeyH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);

            tmpStart = mKeyboard.mShiftKey.x;
            tmpWidth = mKeyboard.mShiftKey.width;
            tmpRight = tmpStart + tmpWidth;
            tmpY = mKeyboard.mShiftKey.y + mAdjShiftH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);

            tmpStart = mKeyboard.mLangSwitchKey.x;
            tmpWidth = mKeyboard.mLangSwitchKey.width;
            tmpRight = tmpStart + tmpWidth;
            tmpY = mKeyboard.mLangSwitchKey.y - mAdjLandSwitchH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);
            tmpY = mKeyboard.mLangSwitchKey.y + mAdjLandSwitchH;
            canvas.drawLine(tmpStart, tmpY, tmpRight, tmpY, paint);
        } catch (NullPointerException e) {
        }

    }

    /**
     * Arrow keys, except on handwriting SIPs, fill their whole rectangle with the function key
     * color. Other keys draw the shared background inside their padding, tinted by press state and
     * key kind.
     */
    private void drawKeyBackground(Key key, Paint paint, Canvas canvas, boolean isPressed, boolean isHWRSip) {
        if (key.isArrowKey() && !isHWRSip) {
            paint.setColor(NonAndroidSDK.HtcThemeUtilForService.sIMEColorFunctionKeyBg);
            canvas.drawRect(0, 0, key.width, key.height, paint);
        } else {
            Drawable bg = mKeyBg;

            bg.setBounds(key.padding.left, key.padding.top, key.width
                    - key.padding.right, key.height - key.padding.bottom);
            // mutate gives the drawable its own state, so the tint and alpha set here do not
            // change other users of the same resource.
            bg.mutate();

            if (isPressed) {
                bg.setColorFilter(mPressedBgColor, PorterDuff.Mode.SRC_ATOP);
            } else if (key.function) {
                bg.setColorFilter(NonAndroidSDK.HtcThemeUtilForService.sIMEColorFunctionKeyBg,
                        PorterDuff.Mode.SRC_ATOP);
                bg.setAlpha(SIPUtils.getOpacity(NonAndroidSDK.HtcThemeUtilForService.sIMEColorFunctionKeyBg));
            } else {
                bg.setColorFilter(NonAndroidSDK.HtcThemeUtilForService.sIMEColorCommonKeyBg,
                        PorterDuff.Mode.SRC_ATOP);
                bg.setAlpha(SIPUtils.getOpacity(NonAndroidSDK.HtcThemeUtilForService.sIMEColorCommonKeyBg));
            }
            bg.draw(canvas);
        }
    }

    /**
     * Language ids whose XT9 labels go on the third row; the two helpers below do the same for the
     * other language groups.
     */
    protected boolean isXT9LabelAtRow3() {
        return HTCIMMData.mLanguage == 14 || HTCIMMData.mLanguage == 32 || HTCIMMData.mLanguage == 8
                || HTCIMMData.mLanguage == 10 || HTCIMMData.mLanguage == 9 || HTCIMMData.mLanguage == 12
                || HTCIMMData.mLanguage == 4 || HTCIMMData.mLanguage == 34 || HTCIMMData.mLanguage == 36;
    }

    protected boolean isXT9LabelAtRow3Rus() {
        return HTCIMMData.mLanguage == 6 || HTCIMMData.mLanguage == 24 || HTCIMMData.mLanguage == 31
                || HTCIMMData.mLanguage == 30;
    }

    protected boolean isXT9LabelAtRow4Rus() {
        return HTCIMMData.mLanguage == 33 || HTCIMMData.mLanguage == 37;
    }

    /**
     * Moves to the previous page when the page key is on and to the next page otherwise, wrapping
     * around the ends. For example, with 3 pages, 3 + 1 wraps to 1 and 1 - 1 wraps to 3.
     */
    public void switchPage(Key key) {
        if (key.on) {
            mKeyboard.mPage--;
        } else {
            mKeyboard.mPage++;
        }

        // Wrap around the page range.
        if (mKeyboard.mPage > mKeyboard.mTotalPage) {
            mKeyboard.mPage = 1;
        } else if (mKeyboard.mPage <= 0) {
            mKeyboard.mPage = mKeyboard.mTotalPage;
        }

        // Split symbol views also rebuild mKeys from the page's split layout, so earlier key
        // indexes no longer apply.
        if (this instanceof CPPortQweSymSIPView || this instanceof CPLandQweSymSIPView) {
            mKeys = mKeyboard.setSplitKeyLayout(mKeyboard.mPage);
        }
        mKeyboard.setPage(mKeyboard.mPage);
        invalidateAll();
    }

    /**
     * On page p > 1 a key with at least p codes uses codes[p - 1]; for example, page 2 uses
     * codes[1]. Otherwise it uses its first code.
     */
    protected int getKeyCodeByPage(Key key) {
        int code = key.codes[0];
        return (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 1)
                ? key.codes[mKeyboard.mPage - 1] : code;
    }

    /**
     * Sets which key of each group is visible, depending on voice input, language, page and 12-key
     * SIP layout, then decides the smiley group. mKeys is refreshed only when any group changed.
     */
    protected void adjustButtons() {
        boolean keysChanged;
        if (HTCIMMData.mIsVoiceInputEnable && !HTCIMMData.mIsDisableVoiceInput) {
            if (HTCIMMData.mLanguage == 37 && mKeyboard.mPage == 2) {
                keysChanged = mKeyboard.showGroupedKey(3, -32, 1);
            } else {
                keysChanged = mKeyboard.showGroupedKey(3, -31, 1);
            }
            if (mKeyboard.showGroupedKey(2, -23, 0)) {
                keysChanged = true;
            }
            if (is12KeySIP()) {
                if (mHTCIMM.getSIPSwitcher().getSIPCount() > 1) {
                    if (mKeyboard.showGroupedKey(1, -24, 0)) {
                        keysChanged = true;
                    }
                } else if (mKeyboard.showGroupedKey(1, -23, 0)) {
                    keysChanged = true;
                }
            }
        } else {
            if (HTCIMMData.mLanguage == 37 && mKeyboard.mPage == 2) {
                keysChanged = mKeyboard.showGroupedKey(3, 58, 1);
            } else {
                keysChanged = mKeyboard.showGroupedKey(3, 46, 1);
            }
            if (mKeyboard.showGroupedKey(3, 12290, 1)) {
                keysChanged = true;
            }
            if (mKeyboard.showGroupedKey(2, -3, 0)) {
                keysChanged = true;
            }
            if (is12KeySIP()) {
                if (mHTCIMM.getSIPSwitcher().getSIPCount() > 1) {
                    if (mKeyboard.showGroupedKey(1, -16, 0)) {
                        keysChanged = true;
                    }
                } else if (mKeyboard.showGroupedKey(1, 63, 0)) {
                    keysChanged = true;
                }
            }
        }

        // The smiley group is set separately and its change is combined with the others when
        // deciding whether to refresh mKeys.
        boolean smileyChanged = HTCIMMData.mShowSmileyKey
                ? mKeyboard.showGroupedKey(4, -30, 0)
                : mKeyboard.showGroupedKey(4, -2, 0);
        if (smileyChanged || keysChanged) {
            List<Key> keys = mKeyboard.getKeys();
            mKeys = keys.toArray(new Key[keys.size()]);
        }
    }

    protected void checkReturnMMR(int keyCode) {
    }

    /**
     * Sets mChangeMMRImmediately once when mMMRFromM is on. This happens when forced, or for keys
     * other than the two language keys when no long press is active.
     */
    protected void checkReturnMMR(int keyCode, boolean force) {
        if (HTCIMMData.mMMRFromM && !HTCIMMData.mChangeMMRImmediately
                && (force || (keyCode != -24 && keyCode != -16 && !mLongPress))) {
            HTCIMMData.mChangeMMRImmediately = true;
        }
    }

    /**
     * True only in portrait for SIP ids 1, 8, 10, 12, 19 or 27; a null current SIP is treated as
     * id 2, which gives false.
     */
    protected boolean is12KeySIP() {
        int sipID;
        if (HTCIMMData.mCurrSIP == null) {
            sipID = 2;
        } else {
            sipID = HTCIMMData.mCurrSIP.getSIPData().sipID;
        }
        return HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT
                && (1 == sipID || 8 == sipID || 10 == sipID || 12 == sipID || 19 == sipID || 27 == sipID);
    }

    /**
     * When the add-word toast has been shown, the preview popup is dismissed and the flag cleared,
     * so the toast is not covered.
     */
    private void checkIfNeedHidePreview() {
        if (HTCIMMData.mIMEAddWordToastShowed) {
            previewDismiss();
            HTCIMMData.mIMEAddWordToastShowed = false;
        }
    }
}
