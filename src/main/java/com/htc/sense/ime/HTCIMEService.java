/*
 * Runs the input method: onCreate loads the input modules (IM) and keyboard panels (SIP) through
 * CodeIMEFinder, and each onStartInputView maps the editor's input type to a numeric method type,
 * picks a panel id and the matching IM, then starts both. Most shared state lives in static fields
 * of HTCIMMData, so the order of finishInput/startInput calls across onFinishInput, setSIP and
 * onConfigurationChanged decides what the panels see. Key events go from onKeyDown/onKeyUp either
 * to the hardware-keyboard object or to the current IM, and the IM calls back into commitText,
 * setComposingText and the WCL setters. One-time setup runs in execOnceAtBoot and execOnceAtBoot2
 * behind flags that onDestroy clears. mGeneralHandler carries delayed work, and the nested
 * InputConnectionWrapper caches text around the cursor between selection updates.
 */
package com.htc.sense.ime;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.TalvatixIME.TalvatixIME;
import com.htc.sense.ime.accessibility.AccessibilityUtils;
import com.htc.sense.ime.accessibility.AccessibleKeyboardViewProxy;
import com.htc.sense.ime.compat.AppWorkaroundsUtils;
import com.htc.sense.ime.compat.InputMethodManagerCompatWrapper;
import com.htc.sense.ime.compat.InputMethodServiceCompatWrapper;
import com.htc.sense.ime.compat.SubtypeSwitcher;
import com.htc.sense.ime.compat.TargetPackageInfoGetterTask;
import com.htc.sense.ime.ezsip.ExternalHWKBView;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.ezsip.handwriting.HandwriteBaseSIP;
import com.htc.sense.ime.ezsip.symsip.EmojiLandSIPView;
import com.htc.sense.ime.ezsip.symsip.EmojiPortSIPView;
import com.htc.sense.ime.ezsip.symsip.VoiceLandSIPView;
import com.htc.sense.ime.ezsip.symsip.VoicePortSIPView;
import com.htc.sense.ime.ezsip.trace.Trace;
import com.htc.sense.ime.latinim.HtcUserDictionaryManager;
import com.htc.sense.ime.latinim.TP.LatinTPEngineInfo;
import com.htc.sense.ime.packageloader.IMEPackageLoader;
import com.htc.sense.ime.packageloader.PackageUpdateTools;
import com.htc.sense.ime.packageloader.UpdateCheckThread;
import com.htc.sense.ime.settings.WordBankSettings.WordBankUtil;
import com.htc.sense.ime.spellcheck.HTCSpellCheckerUtils;
import com.htc.sense.ime.switcher.SIPSwitcher;
import com.htc.sense.ime.switcher.SIPSwitcherHWKB;
import com.htc.sense.ime.switcher.SpellCheckerUpdater;
import com.htc.sense.ime.switcher.SwitcherUtils;
import com.htc.sense.ime.ui.CandidateView;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.AudioService;
import com.htc.sense.ime.util.CharTransfer;
import com.htc.sense.ime.util.CodeIMEFinder;
import com.htc.sense.ime.util.ConfigData;
import com.htc.sense.ime.util.ContactsDBGenerator;
import com.htc.sense.ime.util.CustomizeUtil;
import com.htc.sense.ime.util.FileUtil;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.LogUtil;
import com.htc.sense.ime.util.PowerSavingMonitor;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SipReportUtil;
import com.htc.sense.ime.util.SmartCAPSentinel;
import com.htc.sense.ime.util.VibrationUtil;
import com.htc.sense.ime.voice.VoiceInput;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>HTCIMEService is a HTC IME framework.</p>
 */
public class HTCIMEService extends InputMethodServiceCompatWrapper {
    // Debug Only
    private static final String TAG = "HTCIMEService";

    /**
     * Level passed to IMELog.isLoggable for the routine trace logs; several calls also test levels
     * 3 and 4 directly.
     */
    private static final int DEBUG = 2;
    /**
     * Log tag for lifecycle traces; onCreate assigns it from a system property, choosing an
     * alternate fixed tag or TAG.
     */
    private String IMF_TAG = null;

    private CodeIMEFinder mIMEFinder = null;
    private HtcDAM mDAM = null;

    /**
     * Message codes for mGeneralHandler; handleIconShow posts MSG_STATUS_ICON_SHOW/HIDE 300 ms
     * late, and MSG_DELAY_SET_SIP and MSG_DELAY_DO_LANG_OPT carry panel and language actions that
     * clearSipSwitchMsgs drops when input finishes.
     */
    public static final int MSG_HWKB_HIDE_CHECK = 10005;
    public static final int MSG_STATUS_ICON_SHOW = 10001;
    public static final int MSG_STATUS_ICON_HIDE = 10002;
    private static final int MSG_FIXEDWCL_RELAUNCH = 10006;
    private static final int MSG_HIDE_WHILE_CLOSE_SYSTEM_DIALOGS = 10011;
    private static final int MSG_PACKAGE_CHANGE = 10010;
    private static final int MSG_DISPATH_LONG_PRESS = 10009;
    private static final int MSG_DELAY_DISPATCH_EVENT = 10008;
    public static final int MSG_EXEC_ONCE_AT_BOOT = 10003;
    private static final int MSG_DELAY_SET_SIP = 10012;
    private static final int MSG_DELAY_DO_LANG_OPT = 10013;

    /**
     * Values for mCallByWhichApp, which onStartInput sets from the editor's package; the browser
     * value lets onKeyDown pass keys before the hardware keyboard is ready, and the messaging
     * value selects method type 26 for one exact input type.
     */
    private static final int CALLBY_BROWSER = 1;
    private static final int CALLBY_MMS = 2;
    private static final int CALLBY_NOTDEF = -1;

    /**
     * Option keys checked by isDisableVoiceInput in EditorInfo.privateImeOptions: the first is
     * matched with the editor's package name as prefix, the second without a prefix.
     */
    private static final String IME_OPTION_NO_MICROPHONE = "noMicrophoneKey";
    private static final String IME_OPTION_NO_MICROPHONE_COMPAT = "nm";

    AudioService mAudioService;
    private ContactsDBGenerator mCBDG;
    private SIPSwitcherHWKB mHWKBSwitcher;
    private InputConnectionWrapper mInputConnectionWrapper;
    private SpellCheckerUpdater mSCU;
    SIPSwitcher mSIPSwitcher;
    private SettingsObserver mSettingsObserver;

    private VibrationUtil mVibrator = null;
    /**
     * True only after onStartInputView (or setSIPForHWKB) started input with the hardware keyboard
     * on a field whose inputType is nonzero; onKeyDown and onKeyUp drop keys while it is false and
     * the hardware keyboard is in use.
     */
    boolean mHWKBreadyForInput = false;
    boolean mStatusIconShow = false;
    /**
     * Guard making onFinishInput and handleOnInterrupt run once per input session;
     * onStartInputView resets it, and the key handlers return false while it is set.
     */
    private boolean mAlreadyFinishInput = false;
    private IMEPackageLoader mIMEPackageLoader = null;
    /**
     * Tracks which of start-input, view-click, update-selection and show-request events have been
     * seen, so onUpdateSelection and onShowInputRequested can send the reselection key codes only
     * once per sequence.
     */
    private SmartCAPSentinel mSmartCAPSentinel = new SmartCAPSentinel();
    /**
     * Set by onConfigurationChanged when either hardware-keyboard flag flipped; onStartInputView
     * uses it to abandon a start whose inputType is 0 right after such a change.
     */
    private boolean isExtHWKBStatusChange = false;
    /**
     * Set when a BACK or DEL key down closed the hardware-keyboard symbol window, so the matching
     * key up is swallowed instead of acting a second time.
     */
    private boolean mInterceptUp = false;
    /**
     * First half of a two-step hide used with the built-in hardware keyboard: hideWindow sets it
     * and returns, and the next onStartInput or hideWindow call performs the real hide.
     */
    boolean mDoHideWindow = false;
    HTCIMMView mHTCIMMView_dummy = null;
    /**
     * Never reassigned in this class, so onCreate always posts the boot message and
     * onCreateInputView takes its first branch.
     */
    private boolean isIncreaseFirstLaunchTimeSku = true;
    /**
     * Previous and current Configuration.keyboard values while a hardware keyboard is in use;
     * onShowInputRequested refuses to show when they record a change from QWERTY to no keys during
     * a configuration change.
     */
    private int mOldHardKeyboardType = Configuration.KEYBOARD_UNDEFINED;
    private int mCurHardKeyboardType = Configuration.KEYBOARD_UNDEFINED;
    private int mCallByWhichApp = 0;
    /**
     * Private copy of the last applied configuration; onConfigurationChanged diffs the new one
     * against it and returns early when nothing differs.
     */
    private Configuration mCurConfig = new Configuration();
    /**
     * Set when the orientation changes while the input view is visible; getSIPID then maps the
     * chosen panel id through SIPUtils.PortLandSIPIdMap, and onStartInputView clears it.
     */
    private boolean isOrienChange_when_IMM_VISIBLE = false;

    // Automotive spec.
    private static final String AUTOMOTIVE_ACTION_MODE_CHANGE = "com.htc.AutoMotive.Service.ModeChange";
    /**
     * -1 before any start, 1 when onStartInput saw the settings package's field with the checked
     * input type before execOnceAtBoot2 ran, 0 otherwise; onCreateInputView sleeps 1700 ms when it
     * is 1.
     */
    private int mIsDecryptPWD = -1;
    private static final String AUTOMOTIVE_CURRENT_MODE = "AutoMotive_Current_Mode";
    private static final int AUTOMOTIVE_ENABLED = 0;
    private static final int AUTOMOTIVE_DISABLED = 1;
    public HTCIMMView mHTCIMMView = null;

    /**
     * Set in onCreate and read through peekInstance by InputConnectionWrapper, which has no other
     * reference to the service.
     */
    static HTCIMEService mInstance = null;

    /**
     * Local copy of the candidates-view visibility; setCandidatesViewShown forwards only real
     * changes to the framework.
     */
    private boolean m_bIsCandidatesViewShown = false;
    View mExtractEditText = null;
    private BroadcastReceiver mReceiver = null;

    /**
     * Bit values matching the literals 1 and 2 that checkPrivateIMEOptions ORs into option_flags
     * for WCLPOSY and FULLWCLMARGINTOP.
     */
    private final int FLAG_WCLPOSY = 1;
    private final int FLAG_FULLWCLMARGINTOP = 2;
    /**
     * Starts at -1 so the first checkPrivateIMEOptions call always differs from any extracted
     * color, including 0, and loads the theme selection color into every IM.
     */
    private int mPrevThemeTextSelectionColor = -1;

    /**
     * Returns the most recently created service, or null before onCreate.
     */
    public static HTCIMEService peekInstance() {
        return mInstance;
    }


    /**
     * Creates the settings observer and publishes mInstance before super.onCreate, fills static
     * display data, loads modules through CodeIMEFinder, snapshots the configuration and posts the
     * boot-time setup to the handler instead of running it here.
     */
    @Override
    public void onCreate() {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, IMF_TAG, "[onCreate]");
        }
        mSettingsObserver = new SettingsObserver(mGeneralHandler);
        mInstance = this;
        super.onCreate();

        // Migrate data for sense5.5 when the service is (re)created.
        SIPUtils.sense55DataMigration(this);
        Resources res = getResources();

        // The LARGE_TABLET flag decides whether horizontal keyboard sips are shown
        // only in the "full" portion of the sip.
        int screenSize = res.getInteger(R.integer.HTCDisplayInfoManager_screen_layout_size);
        // Example: a screen layout size of 2 or 3 together with sDeviceType 2 marks a large
        // tablet; size 3 with any other device type does not.
        HTCIMMData.mIsLargeTablet = (screenSize == 2 || screenSize == 3) && HTCIMMData.sDeviceType == 2;
        HTCIMMData.mDensity = res.getDisplayMetrics().density;
        HTCIMMData.HTC_IME_PACKAGENAME = this.getPackageName();
        HTCIMMData.setThemeContext(this);
        SIPUtils.getDisplaySize(this);
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "mDensity=" + HTCIMMData.mDensity + ", mIsLargeTablet=" + HTCIMMData.mIsLargeTablet);
        }

        mIMEFinder = new CodeIMEFinder(this);
        // loadEssential runs first, then initSIPDependentObj loads the IMM configuration and every
        // IME that later lookups by panel id depend on.
        mIMEFinder.loadEssential();
        initSIPDependentObj();

        // Copying the resource configuration means later diffs compare against a private snapshot
        // rather than an object the framework may update.
        mCurConfig = new Configuration(res.getConfiguration());
        HTCIMMData.mKeyboardHidden = mCurConfig.keyboardHidden;
        HTCIMMData.mOrientation = mCurConfig.orientation;
        mHTCIMMView_dummy = null;

        // The boot setup is posted so it runs after onCreate returns; onCreateInputView removes
        // this message and runs the setup directly if it is still pending.
        if (isIncreaseFirstLaunchTimeSku) {
            handleExeOnceAtBoot();
        }

        if (!HTCIMMData.sFeature_Tablet) {
        }

        //try to enable free-bitmap function
        try {
            // The free-native-bitmap setup is optional; any exception only logs a warning so
            // service creation continues.
            boolean freeNativeBitmap = NonAndroidSDK.HAHtcWrapProfileConfig.getFreeNativeBitmap();
            if (freeNativeBitmap) {
                NonAndroidSDK.HAObjectTracker.setKey(this);
            }
        } catch (Exception e) {
            Log.w(TAG, "onCreate, Releasing bitmap mechanism error, releasing bitmap mechanism not applied", e);
        }

        AccessibilityUtils.init(this);
        /***** for making testing team might be easier to recognize log(s) *****/
        if (NonAndroidSDK.AILSystemProperties.getBoolean("htc.imm.samelogtag", false) == true) {
            IMF_TAG = "IMF_HTCIMEService";
        } else {
            IMF_TAG = TAG;
        }

        NonAndroidSDK.HtcThemeAndFont.applyHtcFontscale(this);

        // Window animation is set here and reset at the end of onConfigurationChanged, since
        // configuration handling can rebuild the window's views.
        Window ime_window = super.getWindow().getWindow();
        ime_window.setWindowAnimations(R.style.ime_animation);

        // The wrapper is a process-wide singleton; starting the cache here makes the text getters
        // read 128 characters once per selection change.
        mInputConnectionWrapper = InputConnectionWrapper.getInstance();
        mInputConnectionWrapper.startCache();
    }

    /**
     * Builds the input view, first making sure both boot setup steps ran in order, then selects
     * the initial panel and IM for the current orientation and keyboard mode and reads the
     * switching parameters from system settings.
     */
    @Override
    public View onCreateInputView() {
        if (IMELog.isLoggable(4)) {
            IMELog.d(false, IMF_TAG, "[onCreateInputView]");
        }

        // Delays view creation by 1700 ms when onStartInput flagged the settings package's field
        // before second-stage boot setup had run.
        if(1 == mIsDecryptPWD){
            if(IMELog.isLoggable(3)) IMELog.i(false, TAG, "Pause IME for decrypt page password input field.");

            SystemClock.sleep(1700);
        }

        SIPUtils.getDisplaySize(this);
        if (isIncreaseFirstLaunchTimeSku) {
            if (null != mHTCIMMView_dummy) {
                execOnceAtBoot2();
                mHTCIMMView = mHTCIMMView_dummy;
                mHTCIMMView_dummy.removeAllViews();
            } else {
                // Drops the posted boot message before running execOnceAtBoot directly, so it is
                // not queued for a second (flag-guarded) run.
                removeUnhandledMsg(MSG_EXEC_ONCE_AT_BOOT);
                execOnceAtBoot();
                execOnceAtBoot2();

                // An existing view is finished without its full cleanup before a freshly inflated
                // one replaces it.
                if (null != mHTCIMMView)
                    mHTCIMMView.finishInput(false);
                mHTCIMMView = (HTCIMMView) getLayoutInflater().inflate(R.layout.htc_imm_view, null);
                mHTCIMMView.init(this);
            }
            mHTCIMMView_dummy = null;
        } else {
            execOnceAtBoot();
            execOnceAtBoot2();

            if (null != mHTCIMMView)
                mHTCIMMView.finishInput(false);
            mHTCIMMView = (HTCIMMView) getLayoutInflater().inflate(R.layout.htc_imm_view, null);
            mHTCIMMView.init(this);
        }

        // The WCL view becomes the candidates view only in portrait; in landscape the framework's
        // candidates area keeps its default.
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setCandidatesView(mHTCIMMView.getWCLView());
        }

        // Chooses between the built-in and an attached external hardware keyboard before the panel
        // is picked, since the hardware branch below reads HTCIMMData.mCurrHWKB.
        updateInputDevices(HTCIMMData.mbUseHWkeyboard);

        // With a hardware keyboard the panel object is the hardware keyboard itself, and the
        // chosen panel id is stored in it through setEZSIP.
        if (HTCIMMData.mbUseHWkeyboard) {
            int hwsip_id = HTCIMMData.mCurrHWKB.getSIPId(HTCIMMData.mInputMethodType, HTCIMMData.mOrientation);
            HTCIMMData.mCurrSIP = HTCIMMData.mCurrHWKB;
            HTCIMMData.mCurrIM = this.getIMByTypeAndSIP(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType, hwsip_id);
            HTCIMMData.mCurrHWKB.setEZSIP(hwsip_id);
        } else {
            // Without a hardware keyboard the panel comes from the finder; a panel id of -1 falls
            // back to the first IM, and no IM is chosen when native loading failed.
            int sip_id = getSIPByType(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType);
            HTCIMMData.mCurrSIP = mIMEFinder.getSIPBySIPId(sip_id);
            if (!HTCIMMData.mIsLoadingNativeFail) {
                if (-1 == sip_id)
                    HTCIMMData.mCurrIM = HTCIMMData.mIM[0];
                else
                    HTCIMMData.mCurrIM = this.getIMByTypeAndSIP(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType, sip_id);
            }
        }

        if (HTCIMMData.mCurrSIP instanceof KeyboardView)
            AccessibleKeyboardViewProxy.getInstance().setView((KeyboardView)HTCIMMData.mCurrSIP);

        HTCIMMData.mIsIFlyExist = APKResTool.isPackageExist("com.htc.android.voicedictation", this);
        HTCIMMData.mIsVoiceInputEnable = HTCIMMData.isVoiceKeyEnable();

        // Read the parameters of MMR switching mechanism
        int language_input = Settings.System.getInt(getContentResolver(), "htcime.input.lang", -1);
        if (-1 != language_input) {
            if (IMELog.isLoggable(3)) IMELog.i(false, TAG, "htcime.input.lang=" + language_input);
            int index = (language_input & 0xF0) >> 4; // first half byte (0x_ _)
            HTCIMMData.RETURN_IME_ID = HTCIMMData.SUPPORT_RETURN_IME_ID[index];
            HTCIMMData.mMMRTargetSip = (language_input & 0xF); // last half byte (0x _ )
            HTCIMMData.mMMRFromM = true;
        } else {
            HTCIMMData.mMMRFromM = false;
            HTCIMMData.mMMRTargetSip = -1;
        }
        HTCIMMData.mChangeMMRImmediately = false;

        // With a hardware keyboard that uses the WCL, the framework's default input view is
        // returned instead of the inflated view.
        return (HTCIMMData.mbUseHWkeyboard && HTCIMMData.mbUseHWkbWCL) ? super.onCreateInputView() : mHTCIMMView;
    }

    /**
     * Records which caller package started input, hides the status icon for fields with inputType
     * 0, decides the delay flag for onCreateInputView and completes a pending two-step hide.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Remember whether HTC Browser/MMS is the caller.
        if("com.htc.sense.browser".equals(attribute.packageName)) {
            mCallByWhichApp  = CALLBY_BROWSER;
        } else if("com.htc.sense.mms".equals(attribute.packageName)) {
            mCallByWhichApp = CALLBY_MMS;
        } else {
            mCallByWhichApp = CALLBY_NOTDEF;
        }

        HTCIMMData.mEditWordLen = 0;
        if (0 == attribute.inputType) {
            mHWKBreadyForInput = false;
            handleIconShow(MSG_STATUS_ICON_HIDE);
        }

        // The flag becomes 1 only when it was still -1, second-stage boot setup has not run, and
        // the settings package starts a field with exactly the checked input type; any other start
        // sets it to 0.
        if((-1 == mIsDecryptPWD) && !HTCIMMData.mbExecOnceAtBoot2
                                && "com.android.settings".equals(attribute.packageName)
                                && (0x10081 == attribute.inputType)) {
            mIsDecryptPWD = 1;
        } else {
            mIsDecryptPWD = 0;
        }

        // A hide that hideWindow deferred on the built-in hardware keyboard is completed here,
        // since mDoHideWindow is still set.
        if (mDoHideWindow) {
            hideWindow();
        }
    }

    /* This 'onStartInputView' can get updated editor attributes */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // Main per-field setup: refreshes configuration, maps the input type to mInputMethodType,
        // applies private options and flags, chooses the panel id and IM for hardware, external or
        // on-screen keyboards, starts both and shows the view.
        if (HTCIMMData.mEnableProfilingLog)
            IMELog.v(false, "AutoTest", "[AutoProf](303) [LAUNCH_TIME][HTC_IME][LAUNCH TIME][START]");

        checkAndRefineAPInputType(attribute);
        if (IMELog.isLoggable(4)) {
            StringBuilder sb = new StringBuilder("[onStartInputView] ");
            sb.append("packageName=").append(attribute.packageName)
                .append(", inputType=0x").append(Integer.toHexString(attribute.inputType));
            sb.append(", restarting=").append(restarting);
            IMELog.i(false, IMF_TAG, sb.toString());
        }
        if (IMELog.isLoggable(3)) {
            IMELog.d(false, TAG, "[onStartInputView] id=" + Integer.toHexString(attribute.fieldId) + ", mbUseHWkeyboard=" + HTCIMMData.mbUseHWkeyboard
                    + ", initialSelStart=" + attribute.initialSelStart + ", initialSelEnd=" + attribute.initialSelEnd);
        }

        // WORKAROUND
        // Stop coping with this 0x0 case for now
        if (0 == attribute.inputType && (isOrienChange_when_IMM_VISIBLE|| isExtHWKBStatusChange)) {
            isOrienChange_when_IMM_VISIBLE = isExtHWKBStatusChange = false;
            super.hideWindow();
            Log.w(TAG, "0x0 with ConfigChange, do not finish onStartInputView()");
            return;
        }
        refreshConfigOnStartInputView(attribute, restarting);
        checkContactPDEnabled();

        isExtHWKBStatusChange = false;
        HTCIMMData.mDuringReStart = false;

        // On restart the previous session is finished first, with mDuringReStart set so the
        // finishing components can tell; it is cleared again near the end.
        if (restarting) {
            HTCIMMData.mDuringReStart = true;
            onFinishInput();
        }
        // Judge packages to see if it is allow to enable the prediction.
        HTCIMMData.sIsPredictionPermittedByAP = ((attribute.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0);
        // 12 is the fallback type; it stays when the class matches no case below or a text
        // variation matches no inner case.
        HTCIMMData.mInputMethodType = 12;
        HTCIMMData.mIsIMFAutoCompletion = false ;
        HTCIMMData.mIsIMFAutoCompletionPortrait = false;
        CharTransfer.setTransferable(false);
        // Class and variation come from the standard masks; for example inputType 0x21 has class
        // TYPE_CLASS_TEXT and variation TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20), giving type 5.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_CLASS_TEXT:
            int variation = (attribute.inputType & InputType.TYPE_MASK_VARIATION);
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[onStartInputView]: TYPE_CLASS_TEXT, variation=" + variation);

            switch (variation) {
            case InputType.TYPE_TEXT_VARIATION_NORMAL:
                HTCIMMData.mInputMethodType = 0;
                break;
            case InputType.TYPE_TEXT_VARIATION_URI:
                HTCIMMData.mInputMethodType = 2;
                break;
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                HTCIMMData.mInputMethodType = 5;
                break;
            case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                HTCIMMData.mInputMethodType = 6;
                break;
            case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                HTCIMMData.mInputMethodType = 7;
                break;
            case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
                HTCIMMData.mInputMethodType = 7;
                break;
            case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                HTCIMMData.mInputMethodType = 8;
                break;
            case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                HTCIMMData.mInputMethodType = 9;
                break;
            // All password variations map to type 11 and turn off the forced auto-capitalization
            // check.
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                HTCIMMData.mInputMethodType = 11;
                HTCIMMData.mForceAutoCapCheck = false;
                break;
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                HTCIMMData.mInputMethodType = 11;
                HTCIMMData.mForceAutoCapCheck = false;
                break;
            case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                HTCIMMData.mInputMethodType = 4;
                break;
            // HTC-specific variations
            case 2304:
                HTCIMMData.mInputMethodType = 18;
                break;
            case 2336:
            case 2544:
                HTCIMMData.mInputMethodType = 23;
                break;
            case 2368:
                HTCIMMData.mInputMethodType = 21;
                break;
            case 2400:
                HTCIMMData.mInputMethodType = 24;
                SipReportUtil.finishSIPrecord(getBaseContext());
                SipReportUtil.mIMEinfoRecord.delete(0 , SipReportUtil.mIMEinfoRecord.length());
                break;
            case 2448:
                HTCIMMData.mInputMethodType = 0;
                break;
            case 2464:
                HTCIMMData.mInputMethodType = 27;
                break;
            case 2480:
                HTCIMMData.mInputMethodType = 28;
                break;
            case 2496:
                HTCIMMData.mInputMethodType = 29;
                break;
            }
            boolean isKLPCandidate = false;
            // With the auto-complete flag, completion candidates are used in fullscreen or with a
            // hardware keyboard using the WCL, and the browser's URI fields (type 2) count as
            // cursor-adapter editors.
            if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                boolean isShowExtractView = isFullscreenMode();
                // mIsIMFAutoCompletion: To enable auto completion Candidate
                HTCIMMData.mIsIMFAutoCompletion = isShowExtractView
                        || (HTCIMMData.mbUseHWkeyboard && HTCIMMData.mbUseHWkbWCL);
                HTCIMMData.mIsIMFAutoCompletionPortrait = !isShowExtractView;
                isKLPCandidate = (HTCIMMData.mInputMethodType == 2 && mCallByWhichApp == CALLBY_BROWSER);
            }

            // Bit 0x1000000 marks an editor with IME cursor adapter, except for Google and Twitter apps.
            if (isKLPCandidate || ((attribute.inputType & 0x1000000) != 0
                    && !attribute.packageName.startsWith("com.google.") && !attribute.packageName.startsWith("com.twitter."))) {
                if (IMELog.isLoggable(4)) IMELog.d(false, TAG, "[onStartInputView]: editor with IME cursor adapter.");
                HTCIMMData.sIsIMECursorAdapter = true;
            } else {
                HTCIMMData.sIsIMECursorAdapter = false;
            }
            break;
        // Phone fields use type 30 for variation 2304 and type 10 otherwise.
        case InputType.TYPE_CLASS_PHONE:
            variation = (attribute.inputType & InputType.TYPE_MASK_VARIATION);
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[onStartInputView]: TYPE_CLASS_PHONE, variation phone=" + variation);
            switch (variation) {
            case 2304:
                HTCIMMData.mInputMethodType = 30;
                break;
            default:
                HTCIMMData.mInputMethodType = 10;
                break;
            }
            break;
        // Number fields default to type 30; the decimal or signed flag switches to 10, for example
        // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL (0x2002) gives 10.
        case InputType.TYPE_CLASS_NUMBER:
            variation = (attribute.inputType & InputType.TYPE_MASK_VARIATION);
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[onStartInputView]: TYPE_CLASS_NUMBER, variation number=" + variation);
            HTCIMMData.mInputMethodType = 30;
            int phoneYesNumber = (InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            if ((attribute.inputType & phoneYesNumber) != 0) {
                HTCIMMData.mInputMethodType = 10;
            }
            break;
        case InputType.TYPE_CLASS_DATETIME:
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[onStartInputView]: TYPE_CLASS_DATETIME");
            HTCIMMData.mInputMethodType = 23;
            break;
        default:
            break;
        }

        // Correct mInputMethodType for MMS
        if( mCallByWhichApp == CALLBY_MMS && attribute.inputType == 147537)
            HTCIMMData.mInputMethodType = 26;

        // Decide current IME option flags
        checkPrivateIMEOptions(attribute.privateImeOptions);

        if (IMELog.isLoggable(DEBUG)) IMELog.d(false, TAG, "[onStartInputView]: flags=" + HTCIMMData.mShowFlag);

        // A forced show on an editor reporting no selection (-1, -1) overrides every earlier
        // mapping with type 19.
        if ((HTCIMMData.mShowFlag & InputMethodManager.SHOW_FORCED) != 0) {
            if (-1 == attribute.initialSelStart && -1 == attribute.initialSelEnd) {
                HTCIMMData.mInputMethodType = 19;
            }
        }

        // Decide if we have to disable language switch button and voice input
        if (HTCIMMData.mInputMethodType == 11 || HTCIMMData.mInputMethodType == 18) {
            HTCIMMData.mIsDisableLangSwitch = true;
            HTCIMMData.mIsDisableVoiceInput = true;
        } else {
            HTCIMMData.mIsDisableLangSwitch = false;
            HTCIMMData.mIsDisableVoiceInput = false;

            if (isDisableVoiceInput(attribute))
                HTCIMMData.mIsDisableVoiceInput = true;
        }

        // Rebuilds the WCL when an earlier WCL failure was recorded in either flag.
        if (HTCIMMData.mWCLException || HTCIMMData.mFullWCLException) {
            mHTCIMMView.reinitWCL();
        }

        // Remembers a restart on a password field while a symbol panel is showing, so getSIPID
        // keeps the current panel id instead of choosing a new one.
        if(restarting && (HTCIMMData.mInputMethodType == 11) && (HTCIMMData.mCurSipIsSymbol)) {
            HTCIMMData.mRestartSIPPWD = true;
        } else {
            HTCIMMData.mRestartSIPPWD = false;
        }

        // Set current IM and SIP
        int sip_id;
        IHTCIM newIM = null;
        // With an external keyboard, the symbol panel ids 9 and 3 in landscape or 17 and 7 in
        // portrait cannot take its special keys, so those panels switch the service to on-screen
        // mode.
        if (HTCIMMData.mbUseExternalHWKB) {
            sip_id = getSIPID(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType);

            // Special keys of an external keyboard are not handled on symbol sips,
            // so check whether these have to be blocked.
            boolean should_block_hwkey = false;
            if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (sip_id == 9 ||  sip_id == 3) {
                    should_block_hwkey = true;
                }
            } else {
                if (sip_id == 17 ||  sip_id == 7) {
                    should_block_hwkey = true;
                }
            }
            if (should_block_hwkey)
            {
                HTCIMMData.mbUseHWkeyboard = false;
                HTCIMMData.mbUseHWkeyboard_CS_OFF = HTCIMMData.mbUseHWkeyboard;
                HTCIMMData.mbUseHWkeyboard_CS_ON = !super.onEvaluateInputViewShown();
            } else {
                newIM = this.getIMByTypeAndSIP(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType, sip_id);
                // Called for its side effect of refreshing the hardware-keyboard flags after the
                // IM was chosen.
                this.onEvaluateInputViewShown(); // Refresh hwKB/Onscreen flags
            }
        }

        // In hardware-keyboard mode the external keyboard takes its panel id from getSIPID and the
        // built-in one from the keyboard object; either way the keyboard object becomes the
        // current panel.
        if (HTCIMMData.mbUseHWkeyboard) {
            if (HTCIMMData.mbUseExternalHWKB) {
                if (mSIPSwitcher != null) {
                    if (mSIPSwitcher.isShowingSwitchMenu()) {
                        mSIPSwitcher.hideSwitchMenu();
                    }
                    mSIPSwitcher.updateCircle();
                }
                sip_id = getSIPID(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType);
            } else {
                if (mHWKBSwitcher != null)
                    mHWKBSwitcher.updateCircle();

                sip_id = HTCIMMData.mCurrHWKB.getSIPId(HTCIMMData.mInputMethodType, HTCIMMData.mOrientation);
            }
            HTCIMMData.mCurrSIP = HTCIMMData.mCurrHWKB;
            newIM = this.getIMByTypeAndSIP(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType, sip_id);
            HTCIMMData.mCurrHWKB.setEZSIP(sip_id);
        } else {
            // In on-screen mode an open switch menu is hidden unless this is a restart, which
            // keeps the menu open across the same field.
            if (mSIPSwitcher != null) {
                if (!restarting && mSIPSwitcher.isShowingSwitchMenu()) {
                    mSIPSwitcher.hideSwitchMenu();
                }
                mSIPSwitcher.updateCircle();
            }

            sip_id = -1;
            HTCIMMData.mBackToMMR = false;
            // MMR switching mechanism
            if(HTCIMMData.mMMRFromM) {
                // check is return IME existing in system
                String enable_imes = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
                boolean is_rime_exist = enable_imes!=null && enable_imes.contains(HTCIMMData.RETURN_IME_ID);

                if(!is_rime_exist) {
                    if(IMELog.isLoggable(4))
                        IMELog.i(false, TAG, HTCIMMData.RETURN_IME_ID + " is not enabled, disable MMR switching mechanism");
                    HTCIMMData.mMMRFromM = false;

                    mSIPSwitcher.resetMMRParam();
                } else {
                    // Target 2 selects panel 6 in portrait or 16 in landscape, target 3 selects 5
                    // or 15; both mark mBackToMMR so BACK on emoji panels returns to that IME.
                    if(HTCIMMData.mMMRTargetSip == 2) {
                        sip_id = (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT ? 6 : 16);
                        HTCIMMData.mBackToMMR = true;
                    } else if(HTCIMMData.mMMRTargetSip == 3) { /* for T9 */
                        sip_id = (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 15);
                        HTCIMMData.mBackToMMR = true;
                    }
                }
            }

            // Without a switching target the normal lookup runs; portrait type 27 is then forced
            // to panel 21.
            if(sip_id == -1) {
                sip_id = getSIPID(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType);

                if (Configuration.ORIENTATION_PORTRAIT == HTCIMMData.mOrientation && 27 == HTCIMMData.mInputMethodType) {
                    sip_id = 21;
                }
            }

            HTCIMMData.mCurrSIP = mIMEFinder.getSIPBySIPId(sip_id);
            // if HTCIMM_NDK is not healthy
            if (!HTCIMMData.mIsLoadingNativeFail) {
                newIM = (-1 == sip_id ? HTCIMMData.mIM[0] : this.getIMByTypeAndSIP(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType, sip_id));
            }
        }

        // The IM is started before the panel, and the IM stays null when native loading failed, so
        // later code checks mIsLoadingNativeFail or null first.
        HTCIMMData.mCurrIM = newIM;
        if (!HTCIMMData.mIsLoadingNativeFail && (HTCIMMData.mCurrIM != null)) {
            HTCIMMData.mCurrIM.startInput();
        }
        HTCIMMData.mCurrSIP.startInput();
        if (IMELog.isLoggable(4)) {
            IMELog.i(false, IMF_TAG, "[onStartInputView] mCurrSIP=" + HTCIMMData.mCurrSIP + ", mCurrIM=" + HTCIMMData.mCurrIM + ", sipid=" + sip_id);
        }

        // setSIPView reports whether a horizontal switch panel was set, which showIMMView needs to
        // lay it out.
        boolean isHorizontalSwitchSystemSip = mHTCIMMView.setSIPView((View) HTCIMMData.mCurrSIP);
        mHTCIMMView.showIMMView(isHorizontalSwitchSystemSip);


        // The ready flag that gates hardware keys is set only for a nonzero inputType, and the
        // status icon shows 300 ms later through the handler.
        if (HTCIMMData.mbUseHWkeyboard && attribute.inputType != 0) {
            mHWKBreadyForInput = true;
            handleIconShow(MSG_STATUS_ICON_SHOW);
        } else {
            mHWKBreadyForInput = false;
        }

        // Reopens the finish guard so the next onFinishInput and handleOnInterrupt do their work.
        mAlreadyFinishInput = false;

        if (HTCIMMData.isEmojiSIP()) {
            setCandidatesViewShown(true);
        }

        // Determine if text view is supported for customized function
        getTextViewSupportedFeature();

        // Clears the restart-only flags that getSIPID and the finishing components read during
        // this call.
        HTCIMMData.mDuringReStart = false;
        HTCIMMData.mRestartSIPPWD = false;
        isOrienChange_when_IMM_VISIBLE = false;
        if (HTCIMMData.mCurrSIP instanceof KeyboardView)
            AccessibleKeyboardViewProxy.getInstance().setView((KeyboardView)HTCIMMData.mCurrSIP);

        if (HTCIMMData.mEnableProfilingLog)
            IMELog.v(false, "AutoTest", "[AutoProf](304) [LAUNCH_TIME][HTC_IME][LAUNCH TIME][DATA_READY]");

        // The sentinel records that input started, then the spell checker provider gets the
        // current language and the word bank notification check runs.
        mSmartCAPSentinel.OnStartInput();
        mSCU.updateLanguageToLatinProvider();

        WordBankUtil.checkIfNeedToShowNotification(this);
    }

    /* just destroy fixed luncher if mWCLException,mFullWCLException is true */
    public void checkCVWExcpeption(){
        if (HTCIMMData.mWCLException||HTCIMMData.mFullWCLException) {
            mHTCIMMView.reinitWCL();
        }
    }

    /**
     * Tracked locally because the framework state can be reset when the physical keyboard changes.
     */
    public boolean isCandidatesViewShown() {
        // Tracked locally because the framework state can be reset when the physical keyboard changes.
        return m_bIsCandidatesViewShown;
    }

    /**
     * Forwards only real changes to the framework, so repeated calls with the same value cost
     * nothing and the local flag stays in step.
     */
    @Override
    public void setCandidatesViewShown(boolean m_bShow) {
        if (m_bIsCandidatesViewShown != m_bShow) {
            m_bIsCandidatesViewShown = m_bShow;
            super.setCandidatesViewShown(m_bShow);
        }
    }

    /**
     * The system calls this when either it is taking the input method window away from the user,
     * or when it is becoming inactive; with the built-in hardware keyboard the first call only
     * hides the view and defers, and the second finishes input and hides the window.
     */
    @Override
    // The system calls this when either it is taking the
    // input method window away from the user, or when it is
    // becoming inactive.
    public void hideWindow() {
        if (IMELog.isLoggable(DEBUG) || IMELog.isLoggable(3)) {
            IMELog.d(false, IMF_TAG, "[hideWindow]");
        }

        if (!mDoHideWindow && mHTCIMMView != null){
            if (HTCIMMView.getIMMViewVisible() || HTCIMMData.mbUseHWkeyboard) {
                mHTCIMMView.hideIMMView(true);
            }
        }

        // Trace on the built-in hardware keyboard: first call hides the view, sets mDoHideWindow
        // and returns; the next hideWindow or onStartInput call clears it, finishes input, hides
        // the switch menu and calls super.
        if (!HTCIMMData.mbUseExternalHWKB && HTCIMMData.mbUseHWkeyboard) {
            // With the built-in hardware keyboard the first request is only remembered.
            if (!mDoHideWindow) {
                mDoHideWindow = true;
                return;
            }
        }
        mDoHideWindow = false;

        onFinishInput();

        if(mSIPSwitcher != null)
            mSIPSwitcher.hideSwitchMenu();
        super.hideWindow();
    }

    /**
     * Ends the session once: hides the status icon, drops pending panel switches, finishes the
     * view, panel and IM, cancels voice input, then calls super; nothing runs while
     * mInputMethodType is -1, and the guard stays unset in that case.
     */
    @Override
    public void onFinishInput() {
        if (mAlreadyFinishInput) {
            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, IMELog.getCallStack("onFinishInput", "Unnecessary onFinishInput() request from ", 10));
        } else {
            if (IMELog.isLoggable(DEBUG) || IMELog.isLoggable(3))
                IMELog.d(false, IMF_TAG, "[onFinishInput]");
            mHWKBreadyForInput = false;
            HTCIMMData.mIsIMFAutoCompletion = false ;

            if (HTCIMMData.mInputMethodType != -1) {
                handleIconShow(MSG_STATUS_ICON_HIDE);
                clearSipSwitchMsgs();
                if (mHTCIMMView != null)
                    mHTCIMMView.finishInput(true);

                // Exceptions from the panel and IM are logged so the remaining cleanup and the
                // guard still happen.
                try{
                    if(HTCIMMData.mCurrSIP != null)
                        HTCIMMData.mCurrSIP.finishInput();
                }catch(Exception e){
                    Log.w(TAG,"[onFinishInput] mData.mCurrSIP.finishInput(); Exception = " + e);
                }

                try{
                    if(HTCIMMData.mCurrIM != null)
                        HTCIMMData.mCurrIM.finishInput();
                }catch(Exception e){
                    Log.w(TAG,"[onFinishInput] mData.mCurrIM.finishInput(); Exception = " + e);
                }

                if(mVoiceInput != null)
                    mVoiceInput.cancel();
                mAlreadyFinishInput = true;
                if (IMELog.isLoggable(DEBUG))
                    IMELog.d(false, TAG, "[onFinishInput] end");
                super.onFinishInput();
            }
        }
    }

    /**
     * Resets the edit word length only when the whole input is finishing, not when just the view
     * goes away.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (finishingInput) {
            // reset mEditWordLen
            HTCIMMData.mEditWordLen = 0;
        }
        super.onFinishInputView(finishingInput);
    }

    /**
     * Routes a key down: drops it when finished or not ready, handles voice-panel BACK, the
     * hardware symbol window and shortcuts, then special keys, and finally sends it to the
     * hardware keyboard, super or the current IM.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[onKeyDown]: KeyCode=" + Integer.toHexString(keyCode));
        }

        if (mHTCIMMView == null || mAlreadyFinishInput) {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "onKeyDown, do not handle, KeyCode=" + keyCode);
            }
            return false;
        }
        // With the hardware keyboard not ready, keys pass on to the system except for the browser
        // caller, which continues into the checks below.
        if (HTCIMMData.mbUseHWkeyboard) {
            if(!mHWKBreadyForInput) {
                if(CALLBY_BROWSER != mCallByWhichApp){
                    if (IMELog.isLoggable(DEBUG)) {
                        IMELog.i(false, TAG, "onKeyDown, do not handle, KeyCode=" + keyCode);
                    }
                    return false;
                }
            }
        }


        // BACK on a voice panel returns to the keyboard and is consumed even when no voice input
        // exists yet.
        if (HTCIMMData.mCurrSIP != null && !mAlreadyFinishInput) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (HTCIMMData.mCurrSIP instanceof VoiceLandSIPView ||
                    HTCIMMData.mCurrSIP instanceof VoicePortSIPView) {
                    if(getVoiceInput() != null) {
                        getVoiceInput().backToKeyboard();
                    }
                    return true;
                }
            }
        }

        if (HTCIMMData.mCurrIM == null || keyCode == KeyEvent.KEYCODE_POWER) {
            return false;
        }
        // With the hardware symbol window open, BACK, DEL and MENU close it; in on-screen mode the
        // session is then interrupted and finished and the view hidden; BACK and DEL are consumed
        // and their key up intercepted, while MENU continues below.
        if (mHTCIMMView.mHWKBSymWindow!= null && mHTCIMMView.mHWKBSymWindow.isShowing()) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_MENU) {
                if(mHTCIMMView.hideHWKBSymSip()){
                    if (mHTCIMMView!=null && (!HTCIMMData.mbUseHWkeyboard)) {
                        handleOnInterrupt();
                        onFinishInput();
                        mHTCIMMView.hideIMMView();
                    }
                    //BACK/DEL will lead to onKeyUp, avoid double action caused by this
                    if (keyCode != KeyEvent.KEYCODE_MENU) {
                        mInterceptUp=true;
                        return true;
                    }
                }
            }
            if (mHTCIMMView.handleKeycodeByHWKBSymSip(keyCode))
                return true;
        }

        // Shortcut check comes first to clean the meta state.
        if (HTCIMMData.mCurrHWKB.isShortCutDown(keyCode, event)) {
            resetMetaState();
            return true;
        }

        HTCIMMData.mCurrHWKB.refreshCurFnState();
        HTCIMMData.mCurrHWKB.voiceTextCheck(keyCode);

        switch (keyCode) {
            // BACK with the emoji popup in the matching orientation returns to the primary panel,
            // or to the return IME when mBackToMMR is set; type 27 leaves BACK to the system.
            case KeyEvent.KEYCODE_BACK:
               if (mHTCIMMView.isEmojiPopupShown()) {
                    if (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT && HTCIMMData.mCurrSIP instanceof EmojiPortSIPView) {
                        if (HTCIMMData.mBackToMMR) {
                            SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                            return true;
                        }
                        HTCIMMData.mForceUpdateSIP = true;
                        setSIP(HTCIMMData.mPortPrimarySIP, false);
                        return true;
                    } else if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE && HTCIMMData.mCurrSIP instanceof EmojiLandSIPView) {
                        if (HTCIMMData.mBackToMMR) {
                            SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                            return true;
                        }
                        HTCIMMData.mForceUpdateSIP = true;
                        setSIP(HTCIMMData.mLandPrimarySIP, false);
                        return true;
                    }
                }
                if (HTCIMMData.mInputMethodType == 27) {
                    return false;
                }
                if(HTCIMMData.mbUseHWkeyboard) {
                    return HTCIMMData.mCurrHWKB.onKeyDown(keyCode, event);
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Arrow keys only force the next auto-capitalization check and then fall through
                // to the normal routing below.
                HTCIMMData.mForceAutoCapCheck = true;
                break;

            // Volume keys are left to the system.
            case KeyEvent.KEYCODE_VOLUME_UP:  /* fall through */
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            // The first MENU press with the view visible and type not 27 sends an internal code on
            // the hardware keyboard or hides the view on screen; the key is reported unhandled in
            // every case.
            case KeyEvent.KEYCODE_MENU:
                if (event.getRepeatCount() == 0 && mHTCIMMView != null) {
                    if (HTCIMMView.getIMMViewVisible()) {
                       if (27 != HTCIMMData.mInputMethodType) {
                           if (HTCIMMData.mbUseHWkeyboard) {
                               sendInternalKeyEvent(119275520);
                           } else {
                               handleOnInterrupt();
                               mHTCIMMView.hideIMMView();
                           }
                       }
                   }
               }
               return false;

            default:

                break;
        }

        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "onKeyDown, keyCode=" + keyCode + ", mbUseHWkeyboard="
                           + HTCIMMData.mbUseHWkeyboard + ", mbReadyForInput=" + mHWKBreadyForInput + ", mCurrIM=" + HTCIMMData.mCurrIM
                           + ", getEZSIP()=" + HTCIMMData.mCurrHWKB.getEZSIP());
        }

        // Keys with no bits above the low 24 go to the hardware keyboard while it has a panel,
        // e.g. KEYCODE_A (29) gives 29 & ~0xFFFFFF = 0; before the ready flag is set they go to
        // super instead.
        if (HTCIMMData.mbUseHWkeyboard
                && (keyCode & ~0xFFFFFF) <= 0
                && (HTCIMMData.mCurrHWKB.getEZSIP()) != null) {
            if (mHWKBreadyForInput)
                return HTCIMMData.mCurrHWKB.onKeyDown(keyCode, event);
            else
                return super.onKeyDown(keyCode, event);
        }

        return HTCIMMData.mCurrIM.onKeyDown(event);
    }

    /**
     * Mirrors onKeyDown for key up, with no browser exception, swallowing an intercepted up and
     * interrupting the IM before BACK goes to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[onKeyUp]: KeyCode=" + Integer.toHexString(keyCode));
        }

        if (mHTCIMMView == null || mAlreadyFinishInput)  {
            if (IMELog.isLoggable(3)) IMELog.i(false, TAG, "onKeyUp, do not handle, KeyCode=" + keyCode);
            return false;
        }
        if (HTCIMMData.mbUseHWkeyboard) {
            if(!mHWKBreadyForInput) {
                if (IMELog.isLoggable(3)) {
                    IMELog.i(false, TAG, "onKeyUp, do not handle, KeyCode=" + keyCode);
                }
                return false;
            }
        }
        if (HTCIMMData.mCurrIM == null || keyCode == KeyEvent.KEYCODE_POWER) {
            return false;
        }
        // Consumes the key up whose key down closed the symbol window, then clears the flag so
        // later keys pass.
        if (mInterceptUp) {
            mInterceptUp=false;
            return true;
        }
        // Finding Shortcut List Happening Check
        if (HTCIMMData.mCurrHWKB.isShortCutUp(keyCode, event)) {
            resetMetaState();
            return true;
        }

        switch (keyCode) {
        // Type 27 leaves BACK to the system; otherwise the IM is interrupted before the framework
        // handles BACK.
        case KeyEvent.KEYCODE_BACK:
            if(HTCIMMData.mInputMethodType == 27)
                return false;

            handleOnInterrupt();
            return super.onKeyUp(keyCode, event);

        case KeyEvent.KEYCODE_VOLUME_UP:  /* fall through */
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            return false;
        case KeyEvent.KEYCODE_MENU:
             return false;
        default:
            break;
        }

        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "onKeyUp, keyCode=" + keyCode + ", mbUseHWkeyboard="
                           + HTCIMMData.mbUseHWkeyboard + ", mbReadyForInput=" + mHWKBreadyForInput + ", getEZSIP()=" + HTCIMMData.mCurrHWKB.getEZSIP());
        }

        if (HTCIMMData.mbUseHWkeyboard
                && (keyCode & ~0xFFFFFF) <= 0
                && (HTCIMMData.mCurrHWKB.getEZSIP()) != null) {
            if (mHWKBreadyForInput)
                return HTCIMMData.mCurrHWKB.onKeyUp(keyCode, event);
            else
                return super.onKeyUp(keyCode, event);
        } else
            return HTCIMMData.mCurrIM.onKeyUp(event);
    }

    /**
     * Clears the text cache first so any read after a cursor move is fresh, even when the view is
     * hidden and the rest is skipped.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        clearInputConnectionWrapperCache();
        if (HTCIMMData.mCurrIM == null || mHTCIMMView == null || !HTCIMMView.getIMMViewVisible()) {
            return;
        }
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        /* Remember current cursor position */
        HTCIMMData.setCursorPos(newSelEnd);
        if (newSelEnd > 0xFFFF) {
            IMELog.e(false, TAG, "[onUpdateSelection] Out of range! cursor position = " + newSelEnd);
        }

        // update HTCIMMData
        HTCIMMData.mEditWordLen = candidatesEnd - candidatesStart;


        int overridedKey = 0;
        // The IM may ask for an internal key code to be sent in response; -1 means none.
        overridedKey = HTCIMMData.mCurrIM.onUpdateSelection(newSelStart, newSelEnd, candidatesStart, candidatesEnd, oldSelStart, oldSelEnd, HTCIMMData.mEditWordLen);

        if (overridedKey != -1) {
            sendInternalKeyEvent(overridedKey);
        }

        // Plain cursor move without composing text
        if ((oldSelStart == oldSelEnd) && (newSelStart == newSelEnd)
                && candidatesStart == -1 && candidatesEnd == -1) {
            if(11 != HTCIMMData.mInputMethodType)
                HTCIMMData.mForceAutoCapCheck = true;

            if (mSmartCAPSentinel.isSubscribed_SI()) {
                mSmartCAPSentinel.deal_SI();
                if (HTCIMMData.isQwertyAlphabet()) {
                    if (candidatesStart == -1){
                        sendInternalKeyEvent(0x7050000|newSelEnd);
                        sendInternalKeyEvent(117571584);
                    }
                    sendInternalKeyEvent(0x7080000|newSelEnd);
                }
            } else {
                mSmartCAPSentinel.subscribe_US();
                if (candidatesStart == candidatesEnd && HTCIMMData.isQwertyAlphabet()) {
                    sendInternalKeyEvent(0x7060000|newSelEnd);
                }
            }
        }

        // Any selection range sends one internal code so the IM learns text is selected.
        if (newSelStart != newSelEnd) {
            sendInternalKeyEvent(117899264);
        }
        // The panel is told the cursor moved, and the composing-commit flag is cleared for the
        // next selection update.
        HTCIMMData.mCurrSIP.onCursorChanged();

        HTCIMMData.mCPWCLCOMMIT = false;
    }

    // Monitor user action on TextEditor
    @Override
    public void onViewClicked(boolean focusChanged) {
        mSmartCAPSentinel.subscribe_VC(this);
    }

    /**
     * Stores the cursor rectangle when nothing is composing or the cursor moved to another line,
     * then reshows WCL bars whose text is not empty; right is incremented so a zero-width cursor
     * rectangle still reads as not empty.
     */
    @Override
    public void onUpdateCursor(Rect rect) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[onUpdateCursor]: cursor=" + rect);
        }
        // Only update when nothing is composing yet or the cursor moved to another line.
        if (HTCIMMData.mCurrIM != null && (HTCIMMData.mComposingPos.isEmpty()
                 || HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen == 0
                 || rect.bottom!=HTCIMMData.mComposingPos.bottom)) {
                HTCIMMData.mComposingPos.set(rect);
                HTCIMMData.mComposingPos.right ++;

                if (mHTCIMMView != null && !mHTCIMMView.getFullWCLVisible()) {
                    for (int i = 0; i < 5; i++) {
                        if(HTCIMMData.mWCLText[i]!=null&&(!HTCIMMData.mWCLText[i].equals("")) && mHTCIMMView!=null && mHTCIMMView.getWCLVisible_ID(i)){
                            mHTCIMMView.showWCLBar(i);
                        }
                    }
                }
        }
   }

    /**
     * Releases receivers, audio, IM, contact DB, observer, voice input, the user dictionary and
     * the text cache, clears the boot flags so a new instance repeats setup, and ends the process
     * when memory use exceeds 60%.
     */
    @Override
    public void onDestroy() {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, IMF_TAG, "[onDestroy] start");
        }
        // A pending boot message must not run against a destroyed service.
        removeUnhandledMsg(MSG_EXEC_ONCE_AT_BOOT);
        try {
            if (null != mReceiver) {
                try {
                    unregisterReceiver(mReceiver);
                } catch (Exception e) {
                     Log.w(TAG, "[onDestroy] unregisterReceiver(mReceiver)!!" + e);
                } finally {
                    mReceiver = null;
                }
            }
            NonAndroidSDK.HtcThemeUtilForService.finish();
            unloadAudioService();
            if (HTCIMMData.mCurrIM != null){
                HTCIMMData.mCurrIM.onDestroy();
            }
            if (!HTCIMMData.mIsLoadingNativeFail) {
                // Sends an internal code to the IM only when native loading succeeded.
                sendInternalKeyEvent(120586241);
            }
            if (null != mCBDG) {
                mCBDG.close();
                mCBDG = null;
            }
        } finally {
            // Allow the boot-time initialization to run again
            HTCIMMData.mbExecOnceAtBoot = false;
            HTCIMMData.mbExecOnceAtBoot2 = false;
        }

        if (!HTCIMMData.sFeature_Tablet) {
        }

        // Clear Bitmap Manager
        try {
            // Cancels the delayed release, runs it immediately and clears the tracker key.
            if (NonAndroidSDK.HAHtcWrapProfileConfig.getFreeNativeBitmap()) {
                mGeneralHandler.removeCallbacks(releaseMemoryRunnable);
                releaseMemoryRunnable.run();
                NonAndroidSDK.HAObjectTracker.setKey(null);
            }
        } catch (Exception e) {
            Log.w(TAG, "[onDestroy] Releasing bitmap mechanism error, releasing bitmap mechanism not applied", e);
        }

        if (null != mSettingsObserver) {
            ContentResolver resolver = getContentResolver();
            if (null != resolver) {
                resolver.unregisterContentObserver(mSettingsObserver);
            }
        }

        if (mVoiceInput != null) {
            mVoiceInput.destroy();
            mVoiceInput = null;
        }

        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.w(TAG, "super.onDestroy()", e);
        }

        HtcUserDictionaryManager htcUserDictionaryManager = HTCIMMData.getHtcUserDictionaryManager();
        if (null != htcUserDictionaryManager) {
            htcUserDictionaryManager.close();
            HTCIMMData.setHtcUserDictionaryManager(null);
        }

        if (null != mInputConnectionWrapper) {
            mInputConnectionWrapper.stopCache();
            mInputConnectionWrapper = null;
        }

        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[onDestroy] end");

        // checkMemUsage returns 1 above 60% and 2 above 75% of the maximum heap, so any result
        // above 0 ends the process with exit code 1.
        int warning_level = checkMemUsage();
        if (warning_level > 0) {
            if(IMELog.isLoggable(4)) IMELog.i(false, TAG, "onDestroy exit!!");

            System.exit(1);
        }
    }

    /**
     * Created lazily by getVoiceInput; cancelled by onFinishInput and destroyed in onDestroy.
     */
    private VoiceInput mVoiceInput;

    public VoiceInput getVoiceInput() {
        if (mVoiceInput == null) {
            mVoiceInput = new VoiceInput(this);
        }

        return mVoiceInput;
    }

    /**
     * Sends only a key down to the current IM; without one, codes whose upper byte is 0x0F are
     * committed as the character given by the low 24 bits cast to char.
     */
    public void sendInternalKeyDownEvent(int fullCode) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[sendInternalKeyDownEvent]: keyid=" + Integer.toHexString(fullCode));
        }

        if (HTCIMMData.mCurrIM != null) {
            KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, fullCode);
            HTCIMMData.mCurrIM.onKeyDown(keyevent);
        } else {
            // Without a current IM, commit a simple key code directly as a character.
            int keyData = fullCode & 0xFFFFFF;
            int keyType = fullCode & ~0xFFFFFF;
            if (keyType == 0x0F000000) {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.commitText(String.valueOf((char)keyData), 1);
                }
            }
        }
    }

    /**
     * Key-up counterpart of sendInternalKeyDownEvent, with the same character fallback when no IM
     * exists.
     */
    public void sendInternalKeyUpEvent(int fullCode) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[sendInternalKeyUpEvent]: keyid=" + Integer.toHexString(fullCode));
        }
        if (HTCIMMData.mCurrIM != null) {
            KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_UP, fullCode);
            HTCIMMData.mCurrIM.onKeyUp(keyevent);
        } else {
            // mCurrIM can be null, so handle a simple key code as character input.
            int keyData = fullCode & 0xFFFFFF;
            int keyType = fullCode & ~0xFFFFFF;
            if (keyType == 0x0F000000) {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.commitText(String.valueOf((char)keyData), 1);
                }
            }
        }
    }

    /**
     * Sends a down and up pair to the current IM; without one, 0x0F-typed codes commit their
     * character and code -7 commits ".com".
     */
    public void sendInternalKeyEvent(int fullCode) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[sendInternalKeyEvent]: keyid=" + Integer.toHexString(fullCode));
        }
        if (HTCIMMData.mCurrIM != null) {
            KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, fullCode);
            HTCIMMData.mCurrIM.onKeyDown(keyevent);
            KeyEvent keyevent2 = new KeyEvent(KeyEvent.ACTION_UP, fullCode);
            HTCIMMData.mCurrIM.onKeyUp(keyevent2);
        } else {
            // mCurrIM can be null, so handle a simple key code as character input
            // and the .com key as text.
            int keyData = fullCode & 0xFFFFFF;
            int keyType = fullCode & ~0xFFFFFF;
            if (keyType == 0x0F000000) {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.commitText(String.valueOf((char)keyData), 1);
                }
            } else if (fullCode == -7) { // .com
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.commitText(".com", 1);
                }
            }
        }
    }

    /**
     * Only TalvatixIME takes a code array; for any other IM or none this call has no effect.
     */
    public void sendInternalKeyEvent(int fullCode, int[] codes) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[sendInternalKeyEvent]: keyid=" + Integer.toHexString(fullCode));
        }
        // Only TalvatixIME takes a code array. For any other IM this call has no effect.
        if (HTCIMMData.mCurrIM != null && HTCIMMData.mCurrIM instanceof TalvatixIME) {
            ((TalvatixIME)HTCIMMData.mCurrIM).onKeyCodeEvent(fullCode, codes);
        }
    }

    /**
     * Like the single-code version but passes the touch position to the IM; without an IM only
     * 0x0F-typed codes are committed.
     */
    public void sendInternalKeyEvent(int fullCode, int pos_x, int pos_y) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i("HTCIMEService", "[sendInternalKeyEvent]: keyid=" + Integer.toHexString(fullCode) +
                    ", pos_x=" + pos_x + ", pos_y=" + pos_y);
        }
        if (HTCIMMData.mCurrIM != null) {
            KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, fullCode);
            HTCIMMData.mCurrIM.onKeyDown(keyevent, pos_x, pos_y);
            KeyEvent keyevent2 = new KeyEvent(KeyEvent.ACTION_UP, fullCode);
            HTCIMMData.mCurrIM.onKeyUp(keyevent2, pos_x, pos_y);
        } else if ((fullCode & ~0xFFFFFF) == 0x0F000000) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.commitText(String.valueOf((char)(fullCode & 0xFFFFFF)), 1);
            }
        }
    }

    /**
     * Sends a complete down and up pair through the framework.
     */
    public void sendSimKeyEvent(int keyEventCode) {
        sendSimKeyEvent(keyEventCode, true);
    }

    /**
     * With isDownUp false only a key down is sent, flagged as a soft keyboard key that keeps touch
     * mode; the caller is responsible for any key up.
     */
    public void sendSimKeyEvent(int keyEventCode, boolean isDownUp) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[sendSimKeyEvent] keyEventCode=" + Integer.toHexString(keyEventCode) + ", isDownUp=" + isDownUp);
        }
        if(isDownUp) {
            super.sendDownUpKeyEvents(keyEventCode);
        } else {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                long now = SystemClock.uptimeMillis();
                ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            }
        }
    }

    /**
     * Offers the arrow key to the IM first; if native loading failed or the IM declines, the
     * cursor moves through the editor's private command when feature bit 8 is set, otherwise
     * through a simulated key.
     */
    public void sendArrowKeyEvent(int keyEventCode) {

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[sendArrowKeyEvent]: eventCode=" + Integer.toHexString(keyEventCode));
        }

        KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode);

        if (HTCIMMData.mIsLoadingNativeFail || !HTCIMMData.mCurrIM.onKeyDown(keyevent)) {
            HTCIMMData.mForceAutoCapCheck = true;
            if ((HTCIMMData.mTextViewSupportedFeature & 8) != 0) {
                // The text view moves the cursor through a private command.
                InputConnection ic = getCurrentInputConnection();

                if (ic != null) {
                    Bundle data = new Bundle();
                    data.putInt("DIRECTION", keyEventCode);
                    ic.performPrivateCommand("com.htc.sense.ime.movecursor", data);
                }
            } else {
                sendSimKeyEvent(keyEventCode, true);
            }
        }

    }

    /**
     * In WCL mode 3 with slot 2 and the drop-down not at the bottom the two-line index is stored;
     * otherwise the slot's index is, and the view is refreshed only for slots holding text.
     */
    public void setWCLSelByIndex(int WCLIdx) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[setWCLSelByIndex]: wclIdx=" + WCLIdx);
        }
        if (3 == mHTCIMMView.getWCLMode() && 2 == HTCIMMData.mWCLId &&
            HTCIMMData.mDropDownBottomWCL == false) {
            HTCIMMData.m2LinesWCLIdx = WCLIdx;
        } else {
            HTCIMMData.mWCLIdx[HTCIMMData.mWCLId] = WCLIdx;
        }
        if (HTCIMMData.mWCLText[HTCIMMData.mWCLId].length() > 0) {
            mHTCIMMView.setWCLSelByIndex_ID(HTCIMMData.mWCLId);
        }
    }

    /**
     * Slots 0 to 4 exist; any larger index returns an empty string.
     */
    public String getWCLText(int idx) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, "[getWCLText(idx)]: ");
        }
        if(idx < 5)
            return HTCIMMData.mWCLText[idx];
        else
            return "";
    }

    /**
     * Stores the transformed candidate text, index and slot, marks the drop-down as bottom, and
     * refreshes the visible view; slot 3 goes to the spelling WCL, others to their own slot, and
     * slots 5 or higher are ignored.
     */
    public void setWCLText(String wordSelText, int idx, int mWCLID_In) {
        if(mWCLID_In >= 5) return;

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[setWCLTextByID]: candIdx=" + idx + ", wclID=" + mWCLID_In);
        }

        String newWordSelString = (null == wordSelText) ? "" : CharTransfer.transfer(wordSelText);
        HTCIMMData.mWCLText[mWCLID_In] = newWordSelString;
        HTCIMMData.mWCLIdx[mWCLID_In] = idx;
        HTCIMMData.mWCLId = mWCLID_In;
        HTCIMMData.mDropDownBottomWCL = true;
        if (null != mHTCIMMView && HTCIMMView.getIMMViewVisible()) {
            if (3 == mWCLID_In) {
                mHTCIMMView.setSpellingWCLText(true);
            } else {
                mHTCIMMView.setWCLTextByID(mWCLID_In);
            }
        }
    }

    /**
     * Same storage as setWCLText but always refreshes the spelling WCL in its full form.
     */
    public void setSpellFullWCLText(String fullwordSelText, int idx, int mWCLID_In) {
        if(mWCLID_In >= 5) return;
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[setWCLTextByID]: candIdx = " + idx + ", wclID = " + mWCLID_In);
        }
        String newWordSelString = (null == fullwordSelText) ? "" : CharTransfer.transfer(fullwordSelText);
        HTCIMMData.mWCLText[mWCLID_In] = newWordSelString;
        HTCIMMData.mWCLIdx[mWCLID_In] = idx;
        HTCIMMData.mWCLId = mWCLID_In;
        HTCIMMData.mDropDownBottomWCL = true;
        if (null != mHTCIMMView && HTCIMMView.getIMMViewVisible()) {
            mHTCIMMView.setSpellingWCLText(false);
        }
    }


    //set sip from native, called by codeIME
    public void setSIPfromNotify(int nsip, boolean setDefault) {
         setSIP(nsip, setDefault);
    }


    /**
     * Removes a pending request first so only the latest delay applies; the handler skips the
     * action while an orientation change is being handled.
     */
    public void doLanguageOptionDelayed(int delayTime) {
        mGeneralHandler.removeMessages(MSG_DELAY_DO_LANG_OPT);
        mGeneralHandler.sendMessageDelayed(mGeneralHandler.obtainMessage(MSG_DELAY_DO_LANG_OPT), delayTime);
    }


    /**
     * Packs the request into the message: for example panel 6 with setDefault true becomes arg1 6
     * and arg2 1; an earlier pending request is dropped.
     */
    public void setSIPDelayed(int nsip, boolean setDefault, int delayTime) {
        mGeneralHandler.removeMessages(MSG_DELAY_SET_SIP);
        mGeneralHandler.sendMessageDelayed(mGeneralHandler.obtainMessage(MSG_DELAY_SET_SIP, nsip, setDefault?1:0, null), delayTime);
    }


    /**
     * Switches to a panel by id while the view is visible, optionally remembering it as the
     * default for the current type and orientation; the finish, swap, init, start and show order
     * keeps IM and panel in step.
     */
    public void setSIP(int nsip, boolean setDefault) {
        if (!HTCIMMView.getIMMViewVisible()) {
            Log.w(TAG, "IMMView is not visible! Ignore setSIP request.");
            return;
        }

        IHTCSIP newSIP;

        newSIP = mIMEFinder.getSIPBySIPId(nsip);

        boolean isLand = HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
        // Remembered ids go into the per-type table of the current orientation, which getSIPByType
        // and getSIPID read on the next start.
        if (setDefault) {
            if (isLand) {
                HTCIMMData.mLandSIPByType[HTCIMMData.mInputMethodType] = nsip;
            } else {
                HTCIMMData.mPortSIPByType[HTCIMMData.mInputMethodType] = nsip;
            }
        }

        IHTCIM newIM = getIMByTypeAndSIP(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType, nsip);

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[setSIP]: sip=" + nsip + ", isRemember=" + setDefault + ", newSIP= " + newSIP + ", HTCIMMData.mCurrSIP= " + HTCIMMData.mCurrSIP);
        }

        // Only switch while the SIP changed
        if (null == newSIP) {
            Log.w(TAG, "newSIP is null!");
        } else if (newSIP != HTCIMMData.mCurrSIP) {
            if (!HTCIMMData.mIsLoadingNativeFail) HTCIMMData.mCurrIM.finishInput();
            HTCIMMData.mCurrSIP.finishInput();
            HTCIMMData.mCurrIM = newIM;
            HTCIMMData.mCurrSIP = newSIP;

            HTCIMMData.mCurrSIP.init(this);

            if (!HTCIMMData.mIsLoadingNativeFail) HTCIMMData.mCurrIM.startInput();
            mHTCIMMView.setSIPView((View)HTCIMMData.mCurrSIP);
            HTCIMMData.mCurrSIP.startInput();
            if (!HTCIMMData.mIsLoadingNativeFail) HTCIMMData.mCurrIM.preProcess();
            mHTCIMMView.showIMMView(true);
            // A non-fixed candidates view is hidden after the switch; a fixed one that is showing
            // is re-attached.
            if (!CandidateView.isFixed()) {
                setCandidatesViewShown(false);
            } else {
                if (isCandidatesViewShown()) {
                    mHTCIMMView.setWCLView();
                }
            }
        }

        if (HTCIMMData.mCurrSIP instanceof KeyboardView)
            AccessibleKeyboardViewProxy.getInstance().setView((KeyboardView)HTCIMMData.mCurrSIP);
    }

    /**
     * Shows the hardware-keyboard symbol window with the given panel; only landscape looks the
     * panel up, so in portrait it logs an error and returns false.
     */
    public boolean setHWKBSymSIP(int nsip, boolean setRemember) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(TAG, "[setHWKBSymSIP]: sip=" + nsip + ", isRemember=" + setRemember);
        }

        IHTCSIP newSymSIP = null;

        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            newSymSIP = mIMEFinder.getSIPBySIPId(nsip);
            if (setRemember)
                HTCIMMData.mLandSIPByType[HTCIMMData.mInputMethodType] = nsip;
        }

        boolean isShown = false;
        if (newSymSIP == null) {
            Log.e(TAG, "[setHWKBSymSIP] newSymSIP is null!");
        } else {
            // Only switch while the SIP changed
            if (newSymSIP != HTCIMMData.mCurrSIP) {

                HTCIMMData.mCurrSIP.finishInput();
                HTCIMMData.mCurrSIP = newSymSIP;
                HTCIMMData.mCurrSIP.startInput();
                mHTCIMMView.setHWKBSymSIP((View)HTCIMMData.mCurrSIP);
            }

            mHTCIMMView.showHWKBSymSip();
            isShown = true;
        }

        return isShown;
    }

    /**
     * Switches IM and hardware-keyboard panel together for hardware input and marks input ready;
     * the order matches setSIP without the optional default and native checks.
     */
    public void setSIPForHWKB(int nsip) {
        HTCIMMData.mCurrIM.finishInput();
        HTCIMMData.mCurrSIP.finishInput();

        HTCIMMData.mCurrIM = getIMByTypeAndSIP(HTCIMMData.mOrientation, HTCIMMData.mInputMethodType, nsip);
        HTCIMMData.mCurrHWKB.setEZSIP(nsip);
        HTCIMMData.mCurrSIP = HTCIMMData.mCurrHWKB;
        mHWKBreadyForInput = true;
        mHTCIMMView.setSIPView((View) HTCIMMData.mCurrSIP);

        HTCIMMData.mCurrIM.startInput();
        HTCIMMData.mCurrSIP.startInput();
        HTCIMMData.mCurrIM.preProcess();
        mHTCIMMView.showIMMView(true);
    }

    /* override to get private command */
    @Override
    public void onAppPrivateCommand(String action, Bundle data) {
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "[onAppPrivateCommand] action=" + action + ", data=" + SIPUtils.printBundle(data));
        }

        if (null == HTCIMMData.mCurrIM || null == action || null == data)
            return;
        if (action.equals("TextView_EditorExtras")) {
            // Heights apply only to the on-screen keyboard; the same keys are also read from
            // EditorInfo extras in refreshConfigOnStartInputView.
            if (mHTCIMMView != null && !HTCIMMData.mbUseHWkeyboard) {
                if (data.containsKey("dialer_handwriting_height")) {
                    HandwriteBaseSIP.setSmartDialPanelHeight(data.getInt("dialer_handwriting_height"));
                }
                if (data.containsKey("dialer_footer_height")) {
                    HandwriteBaseSIP.setSmartDialFooterBarHeight(data.getInt("dialer_footer_height"));
                }
            }
        }
        else if (action.equals("TextView_MetaStatus")) {
            // Update HWKB Fn, Caps status
            int hwkb_fn_status = data.getInt("FN", 0);
            int hwkb_caps_status = data.getInt("CAPS", 0);
            HTCIMMData.mCurrHWKB.updateFNCAPSMode(hwkb_fn_status, hwkb_caps_status);
        }
        else if(HTCIMMData.mCurrIM != null && action.equals("smartdialcommit")) {
            if(data.containsKey("BACK"))
                sendInternalKeyEvent(119341056);
        }
        else if(action.equals("ime_switch_dialog")) {
            boolean show = data.getBoolean("show");
            if(show) {
                if(mHTCIMMView!=null)
                    sendInternalKeyEvent(118489088);
            }
        } else if(action.equals("TextView_SupportedFeature")) {
            HTCIMMData.mTextViewSupportedFeature = data.getInt("supportedfeature", 0);
        }
    }


    public int getUpperLineIndex() {
        return mHTCIMMView.getUpperLineIndex();
    }

    public int getLowerLineIndex() {
        return mHTCIMMView.getLowerLineIndex();
    }

    /**
     * Skips the call without an IM, extract composing position or view; if the framework throws,
     * the default extract text view is used, and the stored extract composing position is then
     * emptied.
     */
    @Override
    public void setExtractView (View view) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, "[setExtractView]");
        }
        if (HTCIMMData.mCurrIM == null ) return;

        if (HTCIMMData.mExtractComposingPos == null) return;
        if (view == null) return;

        try {
            super.setExtractView(view);
        } catch (Exception e) {
            Log.w(TAG, "Use default ExtractEditText, exception occurred in setExtractView():" + e);
            super.setExtractView(super.onCreateExtractTextView());
        }

        if(mExtractEditText!=null)
            mExtractEditText.forceLayout();
        if(HTCIMMData.mExtractComposingPos != null)
            HTCIMMData.mExtractComposingPos.setEmpty();
    }


    /* Input connection operation */
    public void commitTyped(InputConnection inputConnection, CharSequence text) {
        text = CharTransfer.transfer(text);

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(TAG, "[commitTyped] mComposing =" + text);
        }

        if (text != null && text.length() > 0) {
            inputConnection.commitText(text, text.length());
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "[commitTyped] Finish commitText");
            }

            if(HTCIMMData.mEnableProfilingLog)
                IMELog.v(false, "AutoTest", "[AutoProf](302) [OTHER][HTC_IME][INPUT CHARACTER][FINISH]");
        }
    }
    /**
     * The newCursorPosition argument is only logged; the commit always uses 1, placing the cursor
     * right after the text, and the input lag check follows.
     */
    public void commitText(CharSequence text, int newCursorPosition) {

        text = CharTransfer.transfer(text);

        if (IMELog.isLoggable(DEBUG)) {
        IMELog.i(TAG, "[commitText]: text=" + text + ", newCursorPosition=" + newCursorPosition);
        }

        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.commitText(text, 1);
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "[commitText] Finish commitText");
            }

            if(HTCIMMData.mEnableProfilingLog)
                IMELog.v(false, "AutoTest", "[AutoProf](302) [OTHER][HTC_IME][INPUT CHARACTER][FINISH]");
        } else {
            Log.e(TAG, "commitText, null pointer.");
        }


        checkInputLag("commitText", text.toString());
    }

    public void setSelection(int start, int end) {
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "[setSelection]: start = " + start + ", end=" + end);
        }
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.setSelection(start,end);
        } else {
            Log.e(TAG, "setSelection, null pointer.");
        }
    }
    /**
     * A missing connection shows up as a caught NullPointerException and is only logged.
     */
    public void setComposingText(Spanned spanText, int newCursorPosition) {
        spanText = CharTransfer.transfer(spanText);
        InputConnection inputConnection = getCurrentInputConnection();

        try {
            inputConnection.setComposingText(spanText, 1);
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "Finish setComposingText");
            }
        }catch (NullPointerException e) {
            Log.w(TAG, "[setComposingText] ic = " + inputConnection);
        }
        checkInputLag("setComposingText", spanText.toString());
    }

    /**
     * Finishes the composing region so the composed text stays as plain text.
     */
    public void finishComposingText(){
        // it will zero out IMM's composing string
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, "[finishComposingText]");
        }

        InputConnection inputConnection = getCurrentInputConnection();
        try {
            inputConnection.finishComposingText();
            if (IMELog.isLoggable(3)) IMELog.d(false, TAG, "Finish finishComposingText");
        } catch (NullPointerException e) {
            Log.e(TAG,"[finishComposingText] ic = " + inputConnection);
        }
    }

    /**
     * Reads through the wrapper with flags 0; in cache mode the answer comes from the 128 cached
     * characters.
     */
    public CharSequence getTextBeforeCursor(int length) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[getTextBeforeCursor]: n=" + length);
        }


        return mInputConnectionWrapper.getTextBeforeCursor(length, 0);
    }

    /**
     * Recreates and starts the wrapper if onDestroy released it; the wait time is only logged.
     */
    public CharSequence getTextBeforeCursor(int length, int flags, int lateTime_ms) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[getTextBeforeCursor_wT]: n=" + length
                    + ", waitTime=" + lateTime_ms);
        }

        if (null == mInputConnectionWrapper) {
            mInputConnectionWrapper = InputConnectionWrapper.getInstance();
            mInputConnectionWrapper.startCache();
        }

        return mInputConnectionWrapper.getTextBeforeCursor(length, flags);
    }

    public CharSequence getTextAfterCursor(int length) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[getTextAfterCursor]: n=" + length);
        }

        if (null == mInputConnectionWrapper) {
            mInputConnectionWrapper = InputConnectionWrapper.getInstance();
            mInputConnectionWrapper.startCache();
        }

        return mInputConnectionWrapper.getTextAfterCursor(length, 0);
    }

    public CharSequence getTextAfterCursor(int length, int flags, int lateTime_ms) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[getTextAfterCursor_wT]: n=" + length);
        }

        return mInputConnectionWrapper.getTextAfterCursor(length, flags);
    }

    /**
     * Returns false when there is no connection or the call throws.
     */
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        boolean retunrValue=false;
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[deleteSurroundingText]: leftLength=" + leftLength + ", rightLength=" + rightLength);
        }
        InputConnection ic = getCurrentInputConnection();
        try {
            retunrValue = ic.deleteSurroundingText(leftLength, rightLength);
        } catch (Exception e) {
            Log.w(TAG, "[deleteSurroundingText] ic = " + ic);
        }
        return retunrValue;
    }

    /**
     * Deletes one character before the cursor: a selection is deleted by a DEL key, and from Jelly
     * Bean on, fields other than TYPE_NULL and 0x901 delete through the connection, removing a
     * surrogate pair as one unit.
     */
    public void handleBackspace() {
        InputConnection ic = getCurrentInputConnection();
        if(ic == null) {
            IMELog.w(false, TAG, "[handleBackspace] Current input connection is null, can not handle backspace.");
            return;
        }

        if(ic.getSelectedText(0) != null) {
            if(IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "[handleBackspace] There is a text selection, send KeyEvent.KEYCODE_DEL");
            }
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        } else {
            // From Jelly Bean on, delete through the input connection so that
            // surrogate pairs are removed as a whole.
            if(!AppWorkaroundsUtils.getInstance().isBeforeJellyBean()
             && HTCIMMData.mInputFieldAttribute.inputType != InputType.TYPE_NULL
             && HTCIMMData.mInputFieldAttribute.inputType != 0x00000901) {

                // Reads two characters with styles; for example an emoji stored as a high and low
                // surrogate makes isSurrogatePair true, so 2 chars are deleted instead of 1.
                CharSequence text_ahead = ic.getTextBeforeCursor(2, 1);

                if(text_ahead !=null && text_ahead.length() == 2 &&
                   Character.isSurrogatePair(text_ahead.charAt(0), text_ahead.charAt(1))) {
                    ic.deleteSurroundingText(2, 0);
                } else {
                    ic.deleteSurroundingText(1, 0);
                }
            } else
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
    }


    /**
     * Delegates to the current IM, which must not be null here.
     */
    public int keyRegionCorrect(int outersideKeyCode, int downKey_x, int downKey_y) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i("HTCIMEService", "[keyRegionCorrect]: keyCode=" + Integer.toHexString(outersideKeyCode) + ", pos_x=" + downKey_x
                    + ", pos_y=" + downKey_y);
        }
       return HTCIMMData.mCurrIM.keyRegionCorrect(outersideKeyCode, downKey_x, downKey_y);
    }

    /**
     * Picks a panel id from the per-type tables without changing anything except recording a
     * primary panel when none is set; type 23 in landscape keeps 1, and in portrait gives 27 when
     * the primary is 1, else 3.
     */
    public int getSIPByType(int orientation, int type) {

        int id = 1;
        boolean isLand = orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;

        if (isLand) {
            int landSIP = HTCIMMData.mLandSIPByType[type];
            if (HTCIMMData.mLandPrimarySIP == -1 && landSIP == 0)
                HTCIMMData.mLandPrimarySIP = landSIP;

            if (type != 23) {
                if (landSIP != 0) {
                    id = landSIP;
                } else {
                    id = HTCIMMData.mLandPrimarySIP;
                }
            }
        } else {
            // Example in portrait: mPortSIPByType[5] = 2 with primary -1 records primary 2 and
            // returns 2; a table value of 7 is returned as is.
            int portSIP = HTCIMMData.mPortSIPByType[type];
            if (HTCIMMData.mPortPrimarySIP == -1 && (portSIP == 2 || portSIP == 1))
                HTCIMMData.mPortPrimarySIP = portSIP;

            if (type == 23) {
                if(HTCIMMData.mPortPrimarySIP == 1) {
                    id = 27;
                } else {
                    id = 3;
                }
            }
            else {
                if (portSIP != 2 && portSIP != 1) {
                    id = portSIP;
                } else {
                    id = HTCIMMData.mPortPrimarySIP;
                }
            }
        }

        return id;
    }

    // Like getSIPByType, but may also update the primary SIP in HTCIMMData
    public int getSIPID(int orientation, int type) {
        int id = 1;
        boolean isLand = orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;

        if (isLand) {
            int landSIP;
            if(HTCIMMData.mInputFieldAttribute.inputType == InputType.TYPE_NULL)
                landSIP = HTCIMMData.mCurrSIP.getSIPData().sipID;
            else
                landSIP = HTCIMMData.mLandSIPByType[type];
            // Landscape ids 1, 8 and 11 are used directly and 2 leaves the default 1; any other
            // value is replaced by the content-sensitive id.
            switch (landSIP) {
            case 1:
            case 8://EmojiSIP
            case 11://embed SIP
                id = landSIP;
                break;
            case 2:
                break;
            default:
                //get SIP_ID by content sensitive
                id = mSIPSwitcher.getContentSensitiveSIP(type, landSIP, orientation);
                HTCIMMData.mLandPrimarySIP = id;
                break;
            }
        } else {
            if(HTCIMMData.mPortPrimarySIP == -1 && (HTCIMMData.mPortSIPByType[type] == 2
                    || HTCIMMData.mPortSIPByType[type] == 1))
                HTCIMMData.mPortPrimarySIP = HTCIMMData.mPortSIPByType[type];

            if (type == 23) {
                if(HTCIMMData.mPortPrimarySIP == 1) {
                     id = 27;
                } else {
                    id = 3;
                }
             } else {
                if(HTCIMMData.mInputFieldAttribute.inputType == InputType.TYPE_NULL)
                    id = HTCIMMData.mCurrSIP.getSIPData().sipID;
                else
                    id = HTCIMMData.mPortSIPByType[type];
            }

            // Portrait ids 3, 18, 20 and 23 are used directly, 4 becomes 3 on a large tablet, and
            // the rest go through the content-sensitive choice.
            switch (id) {
            case 3:
            case 18:
            case 20:
            case 23:
                break;
            case 4:
                if (HTCIMMData.mIsLargeTablet) {
                    id = 3;
                }
                break;
            default:
                //get SIP_ID by content sensitive
                id = mSIPSwitcher.getContentSensitiveSIP(type, id, orientation);
                HTCIMMData.mPortPrimarySIP = id;
                break;
            }
        }


        // A password restart on a symbol panel keeps the current panel; otherwise a visible
        // orientation change maps the id between portrait and landscape.
        if(HTCIMMData.mRestartSIPPWD) {
            id = HTCIMMData.mCurrSIP.getSIPData().sipID;
        } else if (isOrienChange_when_IMM_VISIBLE) {
            id = SIPUtils.PortLandSIPIdMap(id);
            if(IMELog.isLoggable(DEBUG)) Log.i(TAG, "landscape getsipid, isOrienChange_when_IMM_VISIBLE: " + isOrienChange_when_IMM_VISIBLE + " mPreviousSIPSYM: " + HTCIMMData.mPreviousSIPSYM + " sip_id: " + id);
        }
        return id;
    }
    /**
     * Looks up the preferred IM id for a panel; the table follows HTCIMMData.mOrientation and the
     * built-in keyboard state, while the Latin correction below uses the orientation argument.
     */
    public IHTCIM getIMByTypeAndSIP(int orientation, int type, int SipId) {
        int id = 0;

        //assign IM id via current orientation/SIP ID
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE ||
                (HTCIMMData.mbUseHWkeyboard && !HTCIMMData.mbUseExternalHWKB)) {
            // With the built-in hardware keyboard and no Chinese support the id stays 0.
            if (HTCIMMData.sFeature_HWKB_ChineseSupport ||
                    (!HTCIMMData.mbUseHWkeyboard || HTCIMMData.mbUseExternalHWKB)) {
                id = HTCIMMData.mLandSIPPreferredIME[SipId];
            }
        } else {
            id = HTCIMMData.mPortSIPPreferredIME[SipId];
        }

        // Correct IM id for LatinIME
        switch (id) {
            // IM 0 is replaced by the Latin module for the type on portrait panel 2 or landscape
            // panel 0 without extract view, unless trace is active on all fields, the editor is a
            // cursor adapter or the package is excluded.
            case 0:
                if (!HTCIMMData.mTrace.isActiveOnAllField(SipId)
                    && !HTCIMMData.sIsIMECursorAdapter
                    && !isDisableLatinAutoComplete())
                {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT && SipId == 2)
                        id = HTCIMMData.mLatinModuleByType[type];
                    else if (orientation == Configuration.ORIENTATION_LANDSCAPE && SipId == 0 && !isExtractViewShown())
                        id = HTCIMMData.mLatinModuleByType[type];
                }
                break;
            default:
                break;
        }

        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "[getIMByTypeAndSIP] preferredIM=" + id);
        }

        // In the lite build only IM 0 and the chosen IM stay loaded; others are finished and
        // dropped, and the chosen one is initialized or created on demand.
        if (HTCIMMData.sFeature_Lite) {
            for (int i = 0; i < HTCIMMData.mIM.length; ++i) {
                if (i != id && i != 0 &&  // CodeIME is kept
                     HTCIMMData.mIM[i] != null) {
                     HTCIMMData.mIM[i].finishInput();
                     HTCIMMData.mIM[i] = null;
                }
            }

            if (HTCIMMData.mIM[id] != null) {
                 if (!HTCIMMData.mIM[id].isInited()) {
                     HTCIMMData.mIM[id].init(this);
                 }
            } else {
                 mIMEFinder.initPreferredIM(id);
            }
        }

        return HTCIMMData.mIsLoadingNativeFail ? null : ( mIMEFinder.getSpecificIM(id));
    }

    /**
     * Applies configuration changes: locale reloads, orientation change cleanup, hardware keyboard
     * attach or detach, keyboard mode flags, and then the framework's own handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, IMF_TAG, "onConfigurationChanged");
        }

        // Before any IM exists the state is dumped and the change is not recorded in mCurConfig.
        if (HTCIMMData.mCurrIM == null)
        {
            Log.w(TAG, "onConfigurationChanged mData.mCurrIM is null");
            super.dump(FileDescriptor.err, new PrintWriter(System.err, true), null);
            return;
        }

        int confDiff = -1;

        // An empty diff against the stored copy ends the method with no work.
        if (mCurConfig != null) {
            // Check first to see if this configuration change has any significant changes for us.
            confDiff = newConfig.diff(mCurConfig);
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "onConfigurationChanged, confDiff =" + confDiff);
            }
        }

        boolean noConfigChange = (confDiff == 0 ? true : false);

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "old config = " + (mCurConfig != null ? mCurConfig.toString() : null)
                  + ", new config = " + newConfig + ", noConfigChange = " + noConfigChange);
        }


        if (noConfigChange) {
            if(IMELog.isLoggable(4)) {
                IMELog.i(false, TAG, "onConfigurationChanged, nothing changes");
            }
            return;
        }

        mCurConfig.setTo(newConfig);

        if (HTCIMMData.mbUseHWkeyboard && HTCIMMData.mbUseHWkbWCL) {
            setCandidatesViewShown(false);
        }

        ContentResolver cr = getContentResolver();

        boolean needChangeIM = false;
        // Settings value 1 marks a pending locale change; customization is reloaded and the value
        // is reset to 0.
        int languageChange = Settings.System.getInt(cr, "LocaleChange", -1);
        if (languageChange == 1) {
            String lan = newConfig.locale.getLanguage();
            String country = newConfig.locale.getCountry();
            needChangeIM = true;
            cusomizationLoader();
            SwitcherUtils.localeChangeUpdate(this, lan, country);

            if (IMELog.isLoggable(3)) {
                IMELog.i(false, TAG, "Locale changed, new language=" + lan + ", country=" + country);
            }
            HTCIMMData.SettingUtil.System.putInt(this, cr, "LocaleChange", 0);
        }

        if (!newConfig.locale.getCountry().equals(HTCIMMData.mLocaleCountryNow)
                || !newConfig.locale.getLanguage().equals(HTCIMMData.mLocaleLanguageNow)) {
            HTCIMMData.mLocaleCountryNow = newConfig.locale.getCountry();
            needChangeIM = true;
        }

        // A new language reloads the locale strings; a locale that cannot be translated ends the
        // method early, skipping orientation and keyboard handling.
        if (!newConfig.locale.getLanguage().equals(HTCIMMData.mLocaleLanguageNow)) {
            // Reload customized resource for locale change.
            HTCIMMData.mLocaleLanguageNow = newConfig.locale.getLanguage();

            int local_for_Default=SIPUtils.htcIMELocaleTranslator(newConfig.locale);

            if (-1 == local_for_Default) {
                Log.e(TAG, "global locale translate failed");
                return ;
            }


            SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(this);
            Resources res = getResources();

            // Store the new system language as default when it is supported and differs.
            if (prefs != null && res != null) {
                if(SIPUtils.isLanguageSupport(this, local_for_Default)){
                    // The default language is stored as a string; for example a stored "0" with a
                    // translated locale of 3 writes 3 when that language is supported.
                    if (local_for_Default != Integer.parseInt(prefs.getString(res.getString(R.string.preference_cime_current_default_language), "0"))){
                        (new ConfigData()).updateLocaleToSharePrefs(this, local_for_Default);
                    }
                }
            }

            CustomizeUtil.updateLocaleString(this);
        }

        if (needChangeIM) {
            CustomizeUtil.cimeConfigLoader(this);
            // Chinese locales pass their country to the default language update; other locales use
            // "HK" only on HK builds.
            if ("zh".equals(HTCIMMData.mLocaleLanguageNow)) {
                SIPUtils.updateCIMEDefaultLanguage(this, newConfig.locale.getCountry());
            } else if(SIPUtils.isHKBuild()){
                SIPUtils.updateCIMEDefaultLanguage(this, "HK");
            }
        }

        // On an orientation change the view state is noted, the switch menu is hidden and the
        // session interrupted and finished; mDuringOrientationTest blocks the delayed language
        // option meanwhile.
        if (newConfig.orientation != HTCIMMData.mOrientation) {

            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "onConfigurationChanged, newConfig.orientation-" + newConfig.orientation);
            }
            HTCIMMData.mDuringOrientationTest = true;
            // Set flag before orientation is going to be updated
            if (mHTCIMMView!=null && HTCIMMView.getIMMViewVisible()) {
                isOrienChange_when_IMM_VISIBLE = true;
                HTCIMMData.mPreviousSIPSYM = SIPUtils.isSymbolSIP(HTCIMMData.mCurrSIP.getSIPData().sipID, HTCIMMData.mOrientation);
            } else if (mHTCIMMView_dummy != null) {
                mHTCIMMView_dummy.removeAllViews();
                mHTCIMMView_dummy = null;
            }
            HTCIMMData.mForceUpdateSIP = true;

            // Hide the switch menu before the orientation change is applied
            if (mSIPSwitcher != null) { mSIPSwitcher.hideSwitchMenu(); }

            handleOnInterrupt();

            onFinishInput();
            if (mHTCIMMView != null) {
                mHTCIMMView.hideHWKBSymSip();
            }
            HTCIMMData.mDuringOrientationTest = false;
        }

        HTCIMMData.mOrientation = newConfig.orientation;

        // Physical keyboard attach/detach
        if(newConfig.keyboard == Configuration.KEYBOARD_QWERTY) {
            if(HTCIMMData.mKeyboardHidden != newConfig.hardKeyboardHidden) {
                onFinishInput();
                HTCIMMData.mKeyboardHidden = newConfig.hardKeyboardHidden;
                if (HTCIMMData.mKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                    HTCIMMData.mForceUpdateSIP = true;
                    handleIconShow(MSG_STATUS_ICON_HIDE);
                } else {
                    HTCIMMData.mCurrHWKB.forceLoadDefaultSIP();
                }
            }
        }

        if (mHTCIMMView!=null) {
            mHTCIMMView.dismissFixedWCLSymbol();
        }
        isExtHWKBStatusChange = false;
        boolean bBefore_evaluateInputViewShown_HWKB= HTCIMMData.mbUseHWkeyboard;
        boolean bBefore_evaluateInputViewShown_useExtKB = HTCIMMData.mbUseExternalHWKB;
        // The framework answer is inverted: a hardware keyboard is in use when super would not
        // show the input view.
        HTCIMMData.mbUseHWkeyboard = !super.onEvaluateInputViewShown();

        if(HTCIMMData.mbUseHWkeyboard)
        {
            // An external keyboard check runs only when the keyboard type changed while hardware
            // input is in use.
            if(newConfig.keyboard != mCurHardKeyboardType)
            {
                mOldHardKeyboardType = mCurHardKeyboardType;
                mCurHardKeyboardType = newConfig.keyboard;
                updateInputDevices(mCurHardKeyboardType == Configuration.KEYBOARD_QWERTY);
            }
        }
        else
        {
            HTCIMMData.mbUseExternalHWKB = false;
            mCurHardKeyboardType = Configuration.KEYBOARD_UNDEFINED;
            mOldHardKeyboardType = Configuration.KEYBOARD_UNDEFINED;
        }

        // Either flag flipping marks the change so a following start with inputType 0 is
        // abandoned.
        if(bBefore_evaluateInputViewShown_HWKB != HTCIMMData.mbUseHWkeyboard || bBefore_evaluateInputViewShown_useExtKB != HTCIMMData.mbUseExternalHWKB)
            isExtHWKBStatusChange = true;

        SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("UseExternalHWKB", HTCIMMData.mbUseExternalHWKB).apply();

        // Only diffs with bits other than MCC/MNC reach super; for example a diff of CONFIG_MCC
        // alone is skipped. On an exception the input view is rebuilt and super retried.
        if ( (confDiff & ~(ActivityInfo.CONFIG_MCC|ActivityInfo.CONFIG_MNC)) != 0 ) {
            try {
                super.onConfigurationChanged(newConfig);
            } catch (Exception e) {
                Log.w(TAG, "super.onConfigurationChanged:", e);
                setInputView(onCreateInputView());
                super.onConfigurationChanged(newConfig);
            }
        } else {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false,TAG, "onConfigurationChanged, confDiff =" + confDiff);
            }
        }

        SIPUtils.getDisplaySize(this);

        Window ime_window = super.getWindow().getWindow();
        ime_window.setWindowAnimations(R.style.ime_animation);
    }

    public AudioService getAudioService() {
        return mAudioService;
    }

    /**
     * With sound enabled and a nonzero level the audio service is loaded; otherwise it is
     * released.
     */
    private void loadOrUnloadAudio() {
        if (IMELog.isLoggable(4)) {
            Log.i(IMF_TAG, "Sound Enable:" + HTCIMMData.mSoundFlag + ", level:" + HTCIMMData.mSoundLevel);
        }
        if (HTCIMMData.mSoundFlag && (HTCIMMData.mSoundLevel != 0 ||
            HTCIMMData.mSoundLevel >= AudioService.SOUND_EFFECT_VOLUME_LIST.length)) {
            loadAudioService();
        } else {
            unloadAudioService();
        }
    }

    /**
     * Creates the service only once; later calls keep the existing one.
     */
    private void loadAudioService() {
        if (mAudioService == null) {
            mAudioService = new AudioService(this, 0);
            mAudioService.init();
        }
    }

    private void unloadAudioService() {
        if (mAudioService != null) {
            mAudioService.destroy();
        }
        mAudioService = null;
    }

    public SpellCheckerUpdater getSpellCheckerUpdater() {
        if (mSCU == null) {
            mSCU = new SpellCheckerUpdater(this);
        }
        return mSCU;
    }

    /**
     * Returns null until the input view exists, and creates the helper on the first call after
     * that.
     */
    public VibrationUtil getVibrator() {
        if (mVibrator == null && mHTCIMMView != null) {
            mVibrator = new VibrationUtil(this);
        }

        return mVibrator;
    }

    /**
     * Registers one receiver for ringer, dialog, IME change, mode change, customization, font
     * scale and test actions; senders must hold the given permission.
     */
    private void receiverRegister() {
        // Add receiver for ringer mode change
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
        // broadcast receiver for CarMode
        filter.addAction(AUTOMOTIVE_ACTION_MODE_CHANGE);
        filter.addAction("com.htc.launcher.intent.LOADING_COMPLETE");
        // SIP-Recorder done message
        filter.addAction("com.htc.sense.ime.SIP_RECORDER_DONE");
        filter.addAction("START_VENDOR_QC_AUTO_COMPLETE");
        filter.addAction("START_VENDOR_QC_AUTO_CORRECTION");
        filter.addAction("START_VENDOR_QC_DICTIONARY");
        filter.addAction(NonAndroidSDK.AISettings.ACTION_SHOW_INPUT_METHOD_PICKER);
        filter.addAction("com.htc.intent.action.CUSTOMIZATION_CHANGE");
        filter.addCategory(NonAndroidSDK.HtcThemeAndFont.CATEGORY_CONFIG_FONTSCALE);
        filter.addAction(NonAndroidSDK.HtcThemeAndFont.ACTION_HTC_CONFIG_CHANGED);

        // Closing system dialogs is posted to the handler; the service's intent receiver handles
        // the other actions.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    mGeneralHandler.sendEmptyMessage(MSG_HIDE_WHILE_CLOSE_SYSTEM_DIALOGS);
                } else {
                    new HTCIMEServiceIntentReceiver(HTCIMEService.this).onReceive(context, intent);
                }
            }
        };

        registerReceiver(mReceiver, filter, "com.htc.permission.APP_PLATFORM", null);
    }

    /**
     * Completions are built into the WCL only when onStartInputView enabled IMF auto completion.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (HTCIMMData.mCurrIM != null && HTCIMMData.mIsIMFAutoCompletion) {
            HTCIMMData.mCurrIM.buildWCL_AutoCompleteText(completions);
        }
    }

    // Returns
    // true to indicate you handled the request and do not want the
    //      normal standard UI to be shown.
    // false to have the normal mechanism for displaying the IME run.
    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, IMF_TAG, "[onShowInputRequested]: flags=" + flags + " configChange-" + configChange);
        }

        if (!NonAndroidSDK.HtcAdded.isHTCDevice()) {
            NonAndroidSDK.HtcAdded.showNotCompatibleMessage(this, null);

            // Switches to the first enabled IME that is not this one when more than one is
            // enabled, and after 3 seconds switches to the next one.
            InputMethodManager imme = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imme != null) {
                List<InputMethodInfo> list = imme.getEnabledInputMethodList();
                if (list.size() > 1) {
                    String targetId = list.get(0).getId();
                    if (getString(R.string.code_ime_name).equals(targetId)) {
                        targetId = list.get(1).getId();
                    }
                    switchInputMethod(targetId);
                    Log.w(TAG, "Switch to " + targetId);
                }
            }

            mGeneralHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) HTCIMEService.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        InputMethodManagerCompatWrapper.getInstance().switchToNextInputMethod(true);
                    }
                }
            }, 3000);

            return false;
        }

        // The callback can come before IM creation finished; the super result is then ignored and
        // processing continues.
        if (HTCIMMData.mCurrIM == null) {
            // The callback can come before IM creation finished.
            super.onShowInputRequested(flags, configChange);
        }

        HTCIMMData.mShowFlag = flags;

        // A forced show makes the next start update the panel.
        if((flags& InputMethodManager.SHOW_FORCED) != 0) HTCIMMData.mForceUpdateSIP = true;

        // Outside a start-input sequence, an earlier update-selection subscription is answered by
        // sending the position codes unless text is selected; otherwise a start-input subscription
        // is recorded.
        if(!mSmartCAPSentinel.isOnStartInput()) {
            if (mSmartCAPSentinel.isSubscribed_US()){
                mSmartCAPSentinel.deal_US();

                InputConnection ic = getCurrentInputConnection();
                if(HTCIMMData.isQwertyAlphabet() && (ic!=null) && ic.getSelectedText(0)==null) {
                    sendInternalKeyEvent(0x7080000 | HTCIMMData.getCursorPos());
                    sendInternalKeyEvent(0x7050000 | HTCIMMData.getCursorPos());
                }else if(ic==null){
                    Log.w(TAG, "[onShowInputRequested] InputConnection is null, skip TextReselection event.");
                }else if(ic!=null && ic.getSelectedText(0)!=null) {
                    if (IMELog.isLoggable(4)) {
                        IMELog.i(false, TAG, "[onShowInputRequested] User is doing a common control selection, skip TextReselection event.");
                    }
                }
            } else {
                mSmartCAPSentinel.subscribe_SI();
            }
        }

        // A configuration change that removed the QWERTY keyboard declines to show.
        if(configChange && mOldHardKeyboardType != mCurHardKeyboardType &&
           mOldHardKeyboardType == Configuration.KEYBOARD_QWERTY && mCurHardKeyboardType == Configuration.KEYBOARD_NOKEYS) {
            return false;
        }

        // With an external keyboard the request is reported handled without the framework check.
        return HTCIMMData.mbUseExternalHWKB ? true : super.onShowInputRequested(flags, configChange);
    }

    /**
     * First-stage setup: receiver, model map, contact DB, trace, optional DAM, package loader,
     * user dictionary and theme; the flag is set last, so a step that throws leaves it unset.
     */
    public void execOnceAtBoot() {
        if(HTCIMMData.mbExecOnceAtBoot) return;

        receiverRegister();

        LatinTPEngineInfo.createAMMap(this);

        if(HTCIMMData.mContactPredictEnable)
            mCBDG = new ContactsDBGenerator(this);

        // IME data trace initialization
        HTCIMMData.mTrace = new Trace(this);

        if (HTCIMMData.sFeature_DAMEnable) {
            mDAM = new HtcDAM();
        }

        if(mIMEPackageLoader == null) {
            mIMEPackageLoader = new IMEPackageLoader(this);
        }

        if (HTCIMMData.getHtcUserDictionaryManager() == null) {
            HTCIMMData.setHtcUserDictionaryManager(new HtcUserDictionaryManager(this));
        }

        NonAndroidSDK.HtcThemeUtilForService.init(this);

        HTCIMMData.mbExecOnceAtBoot = true;
    }


    /**
     * Second-stage setup that needs the first: IME manager and subtype wrappers, customization,
     * both switchers bound to the hardware keyboard, update check, log level, spell check
     * defaults, app directory and return IME id.
     */
    public void execOnceAtBoot2() {
        if(HTCIMMData.mbExecOnceAtBoot2) return;

        InputMethodManagerCompatWrapper.init(this);

        SubtypeSwitcher.init(this);

        CustomizeUtil.execBootNeedTask(this);

        cusomizationLoader();

        mSIPSwitcher = new SIPSwitcher(this);
        HTCIMMData.mCurrHWKB.init(this);
        mHWKBSwitcher = new SIPSwitcherHWKB(this);
        HTCIMMData.mCurrHWKB.setSwitcher(mHWKBSwitcher);

        // Check for keyboard package updates.
        if(HTCIMMData.sFeature_KeyboardDownload && HTCIMMData.sFeature_KeyboardUpdateAutoCheck) {
            UpdateCheckThread updateTh = new UpdateCheckThread(this);
            updateTh.start();
        }
        // Logging level can be overridden through settings for debugging
        int logging_level = Settings.System.getInt(getContentResolver(), "htcime.logginglevel", -1);
        if(logging_level >0 && logging_level <=5) {
            IMELog.setLogLevel(logging_level);
            Log.w(TAG, "Set logging level to " + logging_level);
        }

        // Spell checker defaults are written only once; the preference records that this happened.
        if (!ConfigData.isInitialized(this,1)) {
            HTCSpellCheckerUtils.initSpellCheckValue(this);
            SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(this);
            if (prefs != null) {
                prefs.edit().putBoolean("init_spell_check", true).apply();
            }
        }

        FileUtil.initAppDir(this);

        // For setting to return back of IM
        SIPUtils.setMMRIMEid(this);

        // For Reset word bank Notification id
        WordBankUtil.resetNotificationID(this);

        HTCIMMData.mbExecOnceAtBoot2 = true;
    }


    private void initSIPDependentObj() {
        mIMEFinder.loadIMMConfig();
        mIMEFinder.loadAllIME();
    }


    private void cusomizationLoader() {
        CustomizeUtil.getCustomizationData(this);
        CustomizeUtil.getIMEServiceData(this);
    }

    public SIPSwitcher getSIPSwitcher() {
        return mSIPSwitcher;
    }

    /**
     * Reads private options only while the view exists: "|"-separated items, a color item
     * "theme_text_selection_color:<hex>", and for this package
     * "<pkg>:WCLPOSY#120|FULLWCLMARGINTOP#30|DISABLEURLAPPEND|SHOW_SMILEY_KEY#0".
     */
    private void checkPrivateIMEOptions(String optionsString) {

        HTCIMMData.mShowSmileyKey = HTCIMMData.sFeature_Smiley_Enable;

        if (mHTCIMMView!=null) {
            HTCIMMData.mCustomizedFullWCLMargenTop = 0;

            int option_flags = 0;
            int color_extract = 0;

            if (optionsString != null) {
                Pattern patternC = Pattern.compile(":");
                Pattern patternOption = Pattern.compile("\\|");
                Pattern patternContent = Pattern.compile("#");
                String pkgString[] = patternC.split(optionsString);
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.i(TAG, "ime private options - " + optionsString);
                }

                String[] optionArr = optionsString.split("\\|");
                for (String option : optionArr) {
                    if(option.contains("theme_text_selection_color")) {
                        String[] color_item = option.split(":");
                        if(color_item != null && color_item.length > 1) {
                            // Example: "ff336699" parses as 0xFF336699 and casts to int -13408615;
                            // an unparsable value leaves -1.
                            if(color_item[0].equals("theme_text_selection_color")) {
                                long color_long = -1;
                                try {
                                     color_long = Long.parseLong(color_item[1], 16);
                                } catch (Exception e) {
                                    Log.w(TAG, "Can not parse theme_text_selection_color:", e);
                                }
                                color_extract = (int)color_long;
                            }
                        }
                    }
                }

                // Options for this package are read only when a ':' part follows the package name.
                if (pkgString.length > 1 && pkgString[0].equalsIgnoreCase("com.htc.sense.ime")) {
                    String[] patterOptionString = patternOption.split(pkgString[1]);
                    for (int index = 0; index < patterOptionString.length; index++) {
                        String[] patterContentString = patternContent.split(patterOptionString[index]);
                        if (patterContentString[0].equalsIgnoreCase("WCLPOSY")) {
                            int pos_y;
                            // An option with a missing or non-numeric value after '#' is skipped.
                            try {
                                pos_y = Integer.parseInt(patterContentString[1]);
                            } catch (RuntimeException e) {
                                Log.w(TAG, "Invalid WCLPOSY option: " + patterOptionString[index]);
                                continue;
                            }
                            option_flags |= 1;
                            if (null != mHTCIMMView) {
                                int pos_flag = 0;// portrait
                                mHTCIMMView.updateCustomizedWCLPos(true, pos_flag, pos_y);
                            }
                        } else if (patterContentString[0].equalsIgnoreCase("FULLWCLMARGINTOP")) {
                            try {
                                HTCIMMData.mCustomizedFullWCLMargenTop = Integer.parseInt(patterContentString[1]);
                                option_flags |= 2;
                            } catch (RuntimeException e) {
                                Log.w(TAG, "Invalid FULLWCLMARGINTOP option: " + patterOptionString[index]);
                            }
                        } else if (patterContentString[0].equalsIgnoreCase("DISABLEURLAPPEND")) {
                            HTCIMMData.sIsIMECursorAdapter = true;
                        } else if (patterContentString[0].equals("SHOW_SMILEY_KEY")) {
                            // SHOW_SMILEY_KEY#0 hides the key and any other value shows it, but
                            // only while the feature is enabled.
                            if (HTCIMMData.sFeature_Smiley_Enable) {
                                if (patterContentString.length > 1 && "0".equals(patterContentString[1])) {
                                    HTCIMMData.mShowSmileyKey = false;
                                } else {
                                    HTCIMMData.mShowSmileyKey = true;
                                }
                            } else {
                                HTCIMMData.mShowSmileyKey = false;
                            }
                        }
                    }
                }
            }

            // A color of 0 means none was given and loads the theme default; any change is pushed
            // to every loaded IM.
            if (mPrevThemeTextSelectionColor != color_extract) {
                if (color_extract == 0) {
                    mPrevThemeTextSelectionColor = HTCIMMData.mThemeTextSelectionColor = HTCIMMData.getAppThemeColor(this, R.attr.htc_text_selection_color);
                } else {
                    HTCIMMData.mThemeTextSelectionColor = color_extract;
                    mPrevThemeTextSelectionColor = HTCIMMData.mThemeTextSelectionColor;
                }

                for (int i = 0; HTCIMMData.mIM != null && i < HTCIMMData.mIM.length; i++) {
                    if (HTCIMMData.mIM[i] != null) {
                        HTCIMMData.mIM[i].updateTextSelectionColor();
                    }
                }
            }

            // Without a WCLPOSY option the customized WCL position is turned off.
            if((option_flags&1) != 1) {//Not found it at privateOptionString
                if (mHTCIMMView!=null) {
                    mHTCIMMView.updateCustomizedWCLPos(false, 0, 0);
                }
            }
        }
    }


    /**
     * Always returns true so the input view is created even with a hardware keyboard; the
     * framework answer only sets the hardware keyboard flags, and IM 2 forces on-screen mode with
     * an external keyboard.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        if (HTCIMMData.mCurrIM == null)
            super.onEvaluateInputViewShown();

        if(HTCIMMData.mbUseExternalHWKB) {
            if (HTCIMMData.mCurrIM == HTCIMMData.mIM[2]) {
                HTCIMMData.mbUseHWkeyboard = false;
            } else {
                HTCIMMData.mbUseHWkeyboard = !super.onEvaluateInputViewShown();
            }
            HTCIMMData.mbUseHWkeyboard_CS_OFF = HTCIMMData.mbUseHWkeyboard;
            HTCIMMData.mbUseHWkeyboard_CS_ON = !super.onEvaluateInputViewShown();
        } else {
            HTCIMMData.mbUseHWkeyboard = !super.onEvaluateInputViewShown();
        }

        return true;
    }


    /**
     * Starts with the candidates view hidden and returns the WCL view when the main view exists.
     */
    @Override
    public View onCreateCandidatesView() {
         setCandidatesViewShown(false);
        if (mHTCIMMView!=null) {
            return mHTCIMMView.getWCLView();
        } else {
            Log.w(TAG, "[FixedWCL]onCreateCandidateView mHTCIMMView == null");
            return super.onCreateCandidatesView();
        }
    }

    /**
     * No fullscreen for editors with IME_FLAG_NO_EXTRACT_UI, tablets, or hardware keyboard use;
     * otherwise the framework decides.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        if (HTCIMMData.mCurrIM == null) {
            return super.onEvaluateFullscreenMode();
        } else {
            // The editor can exclude the extract view.
            boolean isExclude = false;
            EditorInfo info = getCurrentInputEditorInfo();

            if(info!=null && (info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0)
                isExclude = true;

            if (isExclude) {
                return false;
            }

            onEvaluateInputViewShown();
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.d(false,TAG, "[onEvaluateFullscreenMode] HTCIMMData.mbUseHWkeyboard= " + HTCIMMData.mbUseHWkeyboard);
            }

            String displayInfo = NonAndroidSDK.AILSystemProperties.get("ro.product.display_resolution", "Unknown");

            String[] result;
            boolean isTablet = false;
            try {
                // The property is read as "<size> inch"; for example "7.0 inch" counts as a tablet
                // and "5.0 inch" does not, and a parse failure is logged and treated as not a
                // tablet.
                result = displayInfo.split(" ");
                if (HTCIMMData.sFeature_Tablet) {
                    isTablet = true;
                } else if (!displayInfo.equalsIgnoreCase("Unknown")
                           && result[1].equals("inch")
                           && Float.parseFloat(result[0]) >= 7) {
                    isTablet = true;
                }
            } catch(Exception e) {
                Log.w(TAG, "[onEvaluateFullscreenMode] e = " + e + ", displayInfo = " + displayInfo);
            }

            if (isTablet) {
                return false;
            } else {
               boolean isFullScreen = false;
                if (!HTCIMMData.mbUseHWkeyboard)
                   isFullScreen = super.onEvaluateFullscreenMode();
               return isFullScreen;
            }
        }
    }

    public HtcDAM getDAM() {
        return mDAM;
    }

    public IMEPackageLoader getIMEPackageLoader() {
        if(mIMEPackageLoader == null)
            mIMEPackageLoader = new IMEPackageLoader(this);
        return mIMEPackageLoader;
    }

    /**
     * Actions unknown to PackageUpdateTools (-1) are dropped; others are handled on the handler
     * thread.
     */
    public void packageUpdateForReceiver(String action, String packageName) {
        if (IMELog.isLoggable(3)) {
            IMELog.d("HTCIMEService", "packageUpdateForReceiver, action: " + action + " packageName: " + packageName);
        }
        int actionInt = PackageUpdateTools.getUpdateAction(action);
        if (actionInt != -1) {
            Message msg = mGeneralHandler.obtainMessage(MSG_PACKAGE_CHANGE, actionInt, -1, packageName);
            mGeneralHandler.sendMessage(msg);
        }
    }

    public void setTwoLinesWCLText(String toptext, int twolinepos) {
        toptext = CharTransfer.transfer(toptext);
        HTCIMMData.m2LinesWCLTopText = toptext;
        HTCIMMData.m2LinesWCLIdx = twolinepos;
        mHTCIMMView.setTwoLinesWCLSuggestions(HTCIMMData.m2LinesWCLTopText, HTCIMMData.m2LinesWCLIdx);
    }

    /**
     * Warns once per touch when processing took over 99 ms on a QWERTY alphabet layout; for
     * example start 1000 and now 1150 gives 150 ms. Other layouts use Long.MAX_VALUE so never
     * warn.
     */
    public void checkInputLag(String tag, String inputString) {
        if(HTCIMMData.touchEvent_doLagAlert) {
           long duration = SystemClock.uptimeMillis() - HTCIMMData.touchEvent_start;
           if (duration > (HTCIMMData.isQwertyAlphabet()?99:Long.MAX_VALUE) && IMELog.isLoggable(3)) {
               IMELog.w(true, TAG, "[" + tag + "] Process time of touch down event is too long! (" + Long.toString(duration)
                     + "ms)", " text=" + inputString, null);
           }
           HTCIMMData.touchEvent_doLagAlert = false;
        }
    }

    /**
     * Interrupts the IM's current work unless input already finished; exceptions are logged.
     */
    final void handleOnInterrupt() {
        if (mAlreadyFinishInput) {
            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, IMELog.getCallStack("handleOnInterrupt", "Unnecessary handleOnInterrupt() request from ", 10));
        } else {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "[handleOnInterrupt]:");
            }
            try{
                if(HTCIMMData.mCurrIM != null)
                    HTCIMMData.mCurrIM.onInterrupt();
            }catch(Exception e){
                Log.w(TAG,"[handleOnInterrupt] mData.mCurrIM.onInterrupt(); Exception = " + e);
            }
        }
    }

    public boolean isStatusIconShow() {
        return mStatusIconShow;
    }

    /**
     * Removes both pending messages so only the latest show or hide request fires, 300 ms later.
     */
    public void handleIconShow(int msgWhat) {
        mGeneralHandler.removeMessages(MSG_STATUS_ICON_SHOW);
        mGeneralHandler.removeMessages(MSG_STATUS_ICON_HIDE);
        mGeneralHandler.sendEmptyMessageDelayed(msgWhat, 300L);
    }

    private void clearSipSwitchMsgs() {
        mGeneralHandler.removeMessages(MSG_DELAY_SET_SIP);
        mGeneralHandler.removeMessages(MSG_DELAY_DO_LANG_OPT);
    }

    private void handleExeOnceAtBoot() {
        mGeneralHandler.sendEmptyMessage(MSG_EXEC_ONCE_AT_BOOT);
    }

    private void removeUnhandledMsg(int msgWhat) {
        mGeneralHandler.removeMessages(msgWhat);
    }

    /**
     * Content top inset equals the visible top, so the app is laid out above the visible keyboard
     * area.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        outInsets.contentTopInsets = outInsets.visibleTopInsets;
    }

    /** Use this function to reset current meta status. */
    public void resetMetaState() {
        Bundle data = new Bundle();
        data.putString("META", "RESET");
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.performPrivateCommand("com.htc.sense.ime.adjustMetaState", data);
        }
    }


    private void getTextViewSupportedFeature() {
        HTCIMMData.mTextViewSupportedFeature = 0;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.performPrivateCommand("com.htc.sense.ime.supportedFeature", null);
        }
    }


    public void getTextViewEditorExtras() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.performPrivateCommand("com.htc.sense.ime.getInputExtras", null);
        }
    }

    /** Use this function to modify variable value in TextView. */
    public void modifyVariable(String variable, int value) {
        if (variable != null && !variable.equals("")) {
            Bundle data = new Bundle();
            data.putString("VARIABLE", variable);
            data.putInt("VALUE", value);
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.performPrivateCommand("com.htc.sense.ime.modifyVariable", data);
            }
        }
    }


    /**
     * Chooses the external keyboard when any alphabetic device is attached, creating a new
     * external keyboard object each time, otherwise the built-in one.
     */
    private void updateInputDevices(boolean isCurHardKeyboard) {
        final int KEYBOARDTYPE_NONE = 0;

        if(isCurHardKeyboard == false)
        {
            HTCIMMData.mbUseExternalHWKB = false;
            HTCIMMData.mCurrHWKB = HTCIMMData.mHWKB[0];
        }

        int i;
        int [] deviceIds = InputDevice.getDeviceIds();
        int externalDeviceCount = 0;

        // Walk the device ids from the end (the latest attached device);
        // index 0 is never checked.
        for (i = (deviceIds!=null)?deviceIds.length -1 :0; i > 0  ; i--) {
                InputDevice device = InputDevice.getDevice(deviceIds[i]);
                int keyboardType = (device == null)?KEYBOARDTYPE_NONE:device.getKeyboardType();
                if(keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
                {
                    // mark the device id that used for IME
                    ++externalDeviceCount;
                }
                else
                {
                    deviceIds[i] = -1;
                }
        }

        // use external keyboard only if keyboard attached
        if(externalDeviceCount > 0)
        {
            HTCIMMData.mbUseExternalHWKB = true;
            HTCIMMData.mHWKB[1] = new ExternalHWKBView(this);
            HTCIMMData.mCurrHWKB = HTCIMMData.mHWKB[1];
            HTCIMMData.mCurrHWKB.init(this);
            HTCIMMData.mCurrHWKB.setSwitcher(mHWKBSwitcher);
        }
        else
        {
            HTCIMMData.mbUseExternalHWKB = false;
            HTCIMMData.mCurrHWKB = HTCIMMData.mHWKB[0];

            HTCIMMData.mHWKB[1] = null;
        }
    }

    /**
     * Cancels a pending bitmap release so bitmaps stay while the window is shown.
     */
    @Override
    public void onWindowShown() {
        if (!HTCIMMData.sFeature_Tablet) {
        }
        //free-bitmap
        try {
            if (NonAndroidSDK.HAHtcWrapProfileConfig.getFreeNativeBitmap()) {
                if (null != releaseMemoryRunnable) mGeneralHandler.removeCallbacks(releaseMemoryRunnable);
                NonAndroidSDK.HAObjectTracker.setKey(this);
            }
        } catch (Exception e) {
            Log.w(TAG, "[onWindowShown] Releasing bitmap mechanism error, releasing bitmap mechanism not applied", e);
        }
        super.onWindowShown();
    }

    /**
     * Schedules a bitmap release 20 seconds later, hides candidates, and above 75% memory calls
     * onDestroy, which exits the process.
     */
    @Override
    public void onWindowHidden() {

        if (!HTCIMMData.sFeature_Tablet) {
        }
        try {
            if (NonAndroidSDK.HAHtcWrapProfileConfig.getFreeNativeBitmap()) {
                mGeneralHandler.postDelayed(releaseMemoryRunnable, 20000L);
                NonAndroidSDK.HAObjectTracker.setKey(null);
            }
        } catch (Exception e) {
            Log.w(TAG, "onWindowHidden, Releasing bitmap mechanism error, releasing bitmap mechanism not applied", e);
        }

        setCandidatesViewShown(false);

        super.onWindowHidden();

        int warning_level = checkMemUsage();
        if (warning_level > 1) {
            if(IMELog.isLoggable(4)) IMELog.i(false, TAG, "Try to do onDestroy!!");
            onDestroy();
        }
    }

    public void doClearBitmap() {
        mGeneralHandler.post(releaseMemoryRunnable);
    }

    public CharSequence getCurrentText() {
        return NonAndroidSDK.HAInputMethodUtil.getText(this);
    }
    /**
     * Sends touch points to the extract view only while it is shown in fullscreen; an UP is
     * delayed 30 ms, other actions are dispatched at once.
     */
    public boolean dispatchExtractViewPoint(float x, float y, int touchAction, boolean doDelayLP) {

        if (!isInputViewShown() || !isFullscreenMode()) {
            return false;
        }

        final long now = SystemClock.uptimeMillis();
        MotionEvent me = MotionEvent.obtain(now, now, touchAction, x, y, 0);
        Message msg = null;
        if (touchAction == MotionEvent.ACTION_UP) {
            msg = mGeneralHandler.obtainMessage(MSG_DELAY_DISPATCH_EVENT);
            msg.obj = me;
        } else {
            getWindow().dispatchTouchEvent(me);
        }

        // For a delayed long press, text on either side of the cursor dispatches an UP now and
        // schedules a DOWN with arg1 1; with no text arg1 is 0 and the handler skips dispatch.
        if (doDelayLP) {
            CharSequence tc_before = getTextBeforeCursor(1 , 0, 100);
            CharSequence tc_after = getTextAfterCursor(1, 0, 100);
            boolean empty = (tc_before == null || tc_before.length() < 1)
                       && (tc_after == null || tc_after.length() < 1);
            if (!empty) {
                me = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
                getWindow().dispatchTouchEvent(me);
            }

            msg = mGeneralHandler.obtainMessage(MSG_DISPATH_LONG_PRESS);
            msg.arg1 = !empty ? 1 : 0;
            msg.obj = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        }

        if (null != msg) { mGeneralHandler.sendMessageDelayed(msg, 30L); }


        return true;
    }

    /**
     * Runs delayed work for the service on the thread that created it.
     */
    Handler mGeneralHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;

            if(IMELog.isLoggable(DEBUG))
            IMELog.d(false, IMF_TAG, "[handleMessage] " + msg + "/msgWhat=" + msgWhat);
            switch (msgWhat) {


            case MSG_EXEC_ONCE_AT_BOOT:
                execOnceAtBoot();
                break;

            case MSG_HIDE_WHILE_CLOSE_SYSTEM_DIALOGS:
                if(null != mHTCIMMView)
                   mHTCIMMView.hideWindowWhileCloseSystemDialogs();
                break;

            case MSG_FIXEDWCL_RELAUNCH:
                break;

            // arg1 1 dispatches the stored DOWN and recycles it; emoji panels then switch to
            // portrait extract mode either way.
            case MSG_DISPATH_LONG_PRESS:
                if (msg.arg1 == 1) { // has candidate sugg.
                    if (null != msg.obj && msg.obj instanceof MotionEvent) {
                        MotionEvent me = (MotionEvent)msg.obj;
                        getWindow().dispatchTouchEvent(me);
                        me.recycle();
                    }
                }

                if (HTCIMMData.isEmojiSIP() && (mHTCIMMView != null)) {
                    mHTCIMMView.doPortraitExtractMode();
                }
                break;
            case MSG_DELAY_DISPATCH_EVENT:
                if (null != msg.obj && msg.obj instanceof MotionEvent) {
                    MotionEvent me = (MotionEvent)msg.obj;
                    getWindow().dispatchTouchEvent(me);
                    me.recycle();
                }
                break;
            // Package changes are applied only once the package loader exists.
            case MSG_PACKAGE_CHANGE:
                if (mIMEPackageLoader == null) {
                    break;
                }
                PackageUpdateTools.performPackageUpdate(HTCIMEService.this, msg.arg1, (String)msg.obj);
                break;

            case MSG_DELAY_SET_SIP:
                setSIP(msg.arg1, msg.arg2 == 1 ? true : false);
                break;

            case MSG_DELAY_DO_LANG_OPT:
                if(mHTCIMMView!=null && HTCIMMData.mDuringOrientationTest == false)
                    mHTCIMMView.doLanguageOption(0);
                break;
            }
        }

    };

    // Frees the native bitmaps tracked for this service.
    private Runnable releaseMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            NonAndroidSDK.HAObjectTracker.recycle(HTCIMEService.this);
        }
    };

    /**
     * True for text fields without the no-suggestions flag when bit 0x800000 is set or the
     * variation is email subject, long or short message, or web edit text; for example 0x51 (text,
     * long message) returns true.
     */
    private boolean isSuggestionsEnabled(int inputType) {
        boolean suggEnable = false;
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) <= 0) {
                int variation = inputType & InputType.TYPE_MASK_VARIATION;
                boolean suggFlag = (inputType & 0x800000) != 0;
                if (suggFlag
                    || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT
                    || variation == InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                    || variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
                 )
                suggEnable = true;
            }
        }
        return suggEnable;
    }

    /**
     * Refreshes per-field state: package workarounds, suggestion and display flags, the stored
     * EditorInfo, settings, audio, cap mode, contact DB, handwriting heights and theme values.
     */
    private void refreshConfigOnStartInputView(EditorInfo attribute, boolean restarting) {
        PackageInfo pi = TargetPackageInfoGetterTask.getCachedPackageInfo(attribute.packageName);
        AppWorkaroundsUtils.getInstance().setPackageInfo(pi);
        // Start task to load package info of the target package.
        if (pi == null) {
            new TargetPackageInfoGetterTask(this, new TargetPackageInfoGetterTask.OnPackageInfoResultListener() {
                @Override
                public void onResult(String packageName, PackageInfo pi) {
                    // Set package info asynchronously.
                    AppWorkaroundsUtils.getInstance().setPackageInfo(pi);
                }
            }).execute(attribute.packageName);
        }

        if (attribute != null) {
            HTCIMMData.mInformSPCChangeOfLang = isSuggestionsEnabled(attribute.inputType);
        } else {
            HTCIMMData.mInformSPCChangeOfLang = false;
        }

        HTCIMMData.bMagnificationEnabled = HTCIMMData.checkDisplayMagnificationEnabledSetting(this);
        HTCIMMData.sPowerSavingNoVibrate = PowerSavingMonitor.evaluateSkipIMEVibration(this);
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "PowerSavingNoVibrate=" + HTCIMMData.sPowerSavingNoVibrate + ", MagnificationEnabled=" + HTCIMMData.bMagnificationEnabled);
        }

        // Check if current locale is CHT for HK
        HTCIMMData.checkHKLocale(this);

        HTCIMMData.mInputFieldAttribute = attribute;
        final SubtypeSwitcher subtypeSwitcher = SubtypeSwitcher.getInstance();
        if (subtypeSwitcher != null) {
            subtypeSwitcher.updateParametersOnStartInputView();
        }

        HTCIMMData.mIsVoiceInputEnable = HTCIMMData.isVoiceKeyEnable();
        // Marks one mail app's field by its exact inputType and package name.
        HTCIMMData.mInGmailToField = 17498145 == attribute.inputType
                                     && attribute.packageName.equalsIgnoreCase("com.google.android.gm");

        new ConfigData().loadConfigFromSettings(this);

        loadOrUnloadAudio();

        // Cap flags are checked in order: characters gives 3, words 2, sentences 1, none 0; for
        // example both words and sentences flags give 2.
        if((attribute.inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
            HTCIMMData.mAutoCapMode = 3;
        } else if((attribute.inputType & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0) {
            HTCIMMData.mAutoCapMode = 2;
        } else if((attribute.inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) {
            HTCIMMData.mAutoCapMode = 1;
        } else {
            HTCIMMData.mAutoCapMode = 0;
        }

        // The contact database is refreshed only on fresh starts, not restarts.
        if (null != mCBDG && !restarting) {
            mCBDG.updateMDB();
        }

        Bundle attrApp = attribute.extras;
        if (attrApp != null) {
            if (attrApp.containsKey("dialer_handwriting_height")) {
                HandwriteBaseSIP.setSmartDialPanelHeight(attrApp.getInt("dialer_handwriting_height", -1));
            }
            if (attrApp.containsKey("dialer_footer_height")) {
                HandwriteBaseSIP.setSmartDialFooterBarHeight(attrApp.getInt("dialer_footer_height", -1));
            }
        }

        getTextViewEditorExtras();


        NonAndroidSDK.HtcThemeUtilForService.init(this);
        NonAndroidSDK.HtcThemeUtilForService.getThemeValue(this);
    }


    /**
     * Checks comma-separated private options for an exact key; with a package the key becomes
     * "<package>.<key>", for example "com.example.app.noMicrophoneKey".
     */
    private static boolean inPrivateImeOptions(String packageName, String key,
                                               EditorInfo attribute) {
        if (attribute == null) {
            return false;
        }
        String fieldOpts = attribute.privateImeOptions;
        if (TextUtils.isEmpty(fieldOpts)) {
            return false;
        }
        if (packageName != null) {
            key = packageName + "." + key;
        }
        final String[] optionList = fieldOpts.split(",");
        for (final String opt : optionList) {
            if (opt.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDisableVoiceInput(EditorInfo attribute) {
        return inPrivateImeOptions(attribute.packageName, IME_OPTION_NO_MICROPHONE, attribute) ||
               inPrivateImeOptions(null, IME_OPTION_NO_MICROPHONE_COMPAT, attribute);
    }

    /**
     * Counts the key when profiling is on, then shows the agreement dialog; accepting restarts
     * voice input and records acceptance even if the restart throws.
     */
    public void invokeVoiceInput() {
        if (HTCIMMData.sFeature_UserProfilingLog) {
            LogUtil.mVoiceKey++;
        }

        String title = getResources().getString(R.string.improve_htc_soft_keyboard);
        NonAndroidSDK.IMEHtcUserAgreeDialogWrapper.launchUserAgreeDialog(this, new NonAndroidSDK.IMEHtcUserAgreeDialogWrapper.ResultListener() {

            @Override
            public void onAccept() {
                try {
                    getVoiceInput().restartVoiceInput();
                } finally {
                    HTCIMMData.getHtcUserDictionaryManager().acceptUserAgreeDialog();
                }
            }

            @Override
            public void onDecline() {
                getVoiceInput().cancel();
            }
        }, title, mHTCIMMView);
    }

   /**
    * Disable Latin IM auto complete for specific apps.
    */
    private boolean isDisableLatinAutoComplete() {
        String[] exceptionPackages = {
        "com.android.chrome",
        "com.android.email"
        };

        String[] exceptionPackagesPrefix = {
        };

        if (HTCIMMData.mInputFieldAttribute != null) {
            String pkg = HTCIMMData.mInputFieldAttribute.packageName;
            if (pkg != null) {
                for (String prefix_pkg : exceptionPackagesPrefix) {
                    if (pkg.startsWith(prefix_pkg)) {
                        return true;
                    }
                }

                for (String ex_pkg : exceptionPackages) {
                    if (pkg.equals(ex_pkg))
                        return true;
                }

            }
        }
        return false;
    }

    /**
     * Creates the contact database helper when prediction is enabled and none exists.
     */
    private void checkContactPDEnabled() {
        if (HTCIMMData.mContactPredictEnable) {
            if(mCBDG == null)
                mCBDG = new ContactsDBGenerator(mInstance);
        }
    }

    /**
     * A TYPE_NULL field from one remote-desktop package still accepts text, so its type becomes
     * 0x901; handleBackspace sends DEL keys for that type.
     */
    private void checkAndRefineAPInputType(EditorInfo attribute) {
        // Chrome Remote Desktop (com.google.chromeremotedesktop) set inputType to TYPE_NULL.
        // But we can type in text field. So refine the inputType.
        if (attribute.inputType == InputType.TYPE_NULL && attribute.packageName.equals("com.google.chromeremotedesktop")) {
            int originalType = attribute.inputType;
            attribute.inputType = 0x901;
            IMELog.i(TAG,"[checkAndRefineAPInputType] Workaroubd for Chrome Remote Desktop issue : Change input type from 0x" +
            Integer.toHexString(originalType) + " to 0x" + Integer.toHexString(attribute.inputType));
        }
    }

    /*
     * Clear cached text to let cache be renewed.
     */
    public void clearInputConnectionWrapperCache() {
        if (mInputConnectionWrapper != null) {
            mInputConnectionWrapper.clearCache();
        }
    }

    // Returns 2 when memory usage is very high, 1 when too high, otherwise 0.
    private int checkMemUsage() {
        long total_mem = Runtime.getRuntime().maxMemory();
        long app_mem = Debug.getPss();

        total_mem /= 1024;

        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "Memory usage, max=" + total_mem + ", getPss()=" + app_mem);
        }

        if (app_mem > (float)total_mem*0.75F) {
        if(IMELog.isLoggable(4)) {
            IMELog.w(false, TAG, "Memory usage very high, max=" + total_mem + ", getPss()=" + app_mem);
        }
            return 2;
        } else if (app_mem > (float)total_mem*0.6F) {
        if(IMELog.isLoggable(4)) {
            IMELog.w(false, TAG, "Memory usage too high, max=" + total_mem + ", getPss()=" + app_mem);
        }
            return 1;
        }

        return 0;
    }

/**
 * Singleton cache of up to 128 characters on each side of the cursor, filled on the first read
 * after a clear; onUpdateSelection clears it.
 */
static class InputConnectionWrapper {
    private static final int CHARACTERS_N = 128;
    private static InputConnectionWrapper sICInstance = null;
    private CharSequence mBeforeCursor = null;
    private CharSequence mAfterCursor = null;
    private boolean mCacheState = false;

    private InputConnectionWrapper() {
    }

    static InputConnectionWrapper getInstance() {
        if (sICInstance == null) {
            sICInstance = new InputConnectionWrapper();
        }
        return sICInstance;
    }

    final void startCache() {
        mCacheState = true;
        mBeforeCursor = null;
        mAfterCursor = null;
    }

    final void stopCache() {
        mCacheState = false;
        mBeforeCursor = null;
        mAfterCursor = null;
    }
    final void clearCache() {
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, "HTCIMEService", "Clear IC cache!");
        }
        mBeforeCursor = null;
        mAfterCursor = null;
    }

    /**
     * Example: n 5 returns the last 5 cached characters, and n 200 returns all 128; flags are
     * ignored in cache mode, and any exception returns null and leaves the cache empty for a
     * retry.
     */
    final CharSequence getTextBeforeCursor(int n, int flags) {
        CharSequence beforeCursorRet = null;
        final InputConnection ic = HTCIMEService.peekInstance().getCurrentInputConnection();
        try {
            if (mCacheState) {
                if (mBeforeCursor == null) {
                    mBeforeCursor = ic.getTextBeforeCursor(CHARACTERS_N, InputConnection.GET_TEXT_WITH_STYLES);
                    if (IMELog.isLoggable(Log.VERBOSE)) {
                        IMELog.d(true, "HTCIMEService", "[getTextBeforeCursor] ic.getTextBeforeCursor(128, 1)", ", beforeCursor=" + mBeforeCursor.toString(), null);
                    }
                }
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    IMELog.d(false, "HTCIMEService", "[getTextBeforeCursor] Hit cache!!!");
                }
                if (n < mBeforeCursor.length()) {
                    final int ln = mBeforeCursor.length();
                    beforeCursorRet = mBeforeCursor.subSequence(ln - n, ln);
                } else {
                    beforeCursorRet = mBeforeCursor;
                }
            } else {
                beforeCursorRet = ic.getTextBeforeCursor(n, flags);
            }
        } catch (Exception e) {
            Log.w("HTCIMEService", "[getTextBeforeCursor] ic = " + ic + " error = " + e);
            beforeCursorRet = null;
        }
        return beforeCursorRet;
    }

    /**
     * Returns the first n cached characters, or the whole cache when it is shorter.
     */
    final CharSequence getTextAfterCursor(int n, int flags) {
        CharSequence afterCursorRet = null;
        final InputConnection ic = HTCIMEService.peekInstance().getCurrentInputConnection();
        try {
            if (mCacheState) {
                if (mAfterCursor == null) {
                    mAfterCursor = ic.getTextAfterCursor(CHARACTERS_N, InputConnection.GET_TEXT_WITH_STYLES);
                    if (IMELog.isLoggable(Log.VERBOSE)) {
                        IMELog.d(true, "HTCIMEService", "[getTextAfterCursor] ic.getTextAfterCursor(128, 1)", ", afterCursor=" + mAfterCursor.toString(), null);
                    }
                }
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    IMELog.d(false, "HTCIMEService", "[getTextAfterCursor] Hit cache!!!");
                }
                if (n < mAfterCursor.length()) {
                    afterCursorRet = mAfterCursor.subSequence(0, n);
                } else {
                    afterCursorRet = mAfterCursor;
                }
            } else {
                afterCursorRet = ic.getTextAfterCursor(n, flags);
            }
        } catch (Exception e) {
            Log.w("HTCIMEService", "[getTextAfterCusror] ic = " + ic + " error = " + e);
            afterCursorRet = null;
        }
        return afterCursorRet;
    }
}

/**
 * Registers itself on construction for the settings-modified flag and clears the SharedPreferences
 * cache; a nonzero flag clears it again on each change.
 */
class SettingsObserver extends ContentObserver {
   final  HTCIMEService service ;

    SettingsObserver(Handler handler) {
        super(handler);
        service = HTCIMEService.this ;

        SIPUtils.clearSPCache();
        service.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("htc.ime.settings.modified"), false, this);
    }

    public void onChange(boolean selfChange) {
        boolean modified = false;
        synchronized ("htc.ime.settings.modified") {
             modified = Settings.System.getInt(service.getContentResolver(),
                    "htc.ime.settings.modified", 0) != 0;
            if (modified) {
                SIPUtils.clearSPCache();
            }
        }
    }
}
}
