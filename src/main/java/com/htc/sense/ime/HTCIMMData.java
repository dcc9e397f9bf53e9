/*
 * Holds the input method's process-wide state as public static fields, along with the integer ids
 * that index its keyboard-layout and input-method tables and small helpers that read that state.
 * Other classes write fields such as mCurrSIP, mOrientation and the mPortSIP/mLandSIP arrays, and
 * the helpers here compare against them, so those arrays must be filled before the layout queries
 * run. The static initializer reads device configuration through getACCvalue and derives the SKU-
 * and CID-based flags once, at class load. Theme colors go through a cached themed context, and
 * resource heights and framework ids are cached after their first lookup. Nested classes hold
 * build flags, permission-checked settings writers and a candidate-bar selection enum.
 */
package com.htc.sense.ime;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.PPIME.PPConfigProperty;
import com.htc.sense.ime.compat.SubtypeSwitcher;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.QwertyHWKBView;
import com.htc.sense.ime.ezsip.handwriting.PPStroke;
import com.htc.sense.ime.ezsip.trace.Trace;
import com.htc.sense.ime.latinim.HtcUserDictionaryManager;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.LogUtil;
import com.htc.sense.ime.util.SIPUtils;

/**
 * The private constructor leaves only static members, so each value here is shared by everything
 * in the process.
 */
public class HTCIMMData {
	private static final String TAG = "HTCIMMData";
	public static final boolean P_Log = false;
	public static final String P_TAG = "Performance Test";
	public static final String TAG_DHA = "DHA";
	public static final String mAutoTestTag = "AutoTest";
	static public long fstart, fstop;
	static public long click_start;
	/**
	 * Evaluates to false, because the conditional only copies P_Log, which is false.
	 */
	static public boolean touchEvent_doLagAlert = P_Log ? true : false;
	static public long touchEvent_start;
	public static final long MAX_TIME_TOUCH_EV_COST = 99L;
	
	public static final String PERMISSION_APP_PLATFORM = "com.htc.permission.APP_PLATFORM";
	/**
	 * Package whose framework resources getInternalId queries by name.
	 */
	private static final String INTERNAL_PACKAGE_NAME = "android";

	public static final boolean IS_ENABLE_SWITCH_SIP = true;

	public static final int HTCIME_ACTION_BASE = 1000;
	public static final int HTCIME_ACTION_SWITCHSIP = 1001;
	public static final int HTCIME_ACTION_RESTARTSIP = 1002;
	public static final int HTCIME_ACTION_UPDATELAYOUT = 1003;
	/**
	 * The actions run one past the base, from 1001 to 1003, and this bound equals the last action,
	 * so it is inclusive rather than a count.
	 */
	public static final int HTCIME_ACTION_MAX = 1003;

	public static final int ID_WCL_BAR_INTERNAL_CANDIDATE = 0;
	public static final int ID_WCL_BAR_CLIENT_CANDIDATE = 1;

	public static final int EVENT_WCL_PRESS_NONWORD = 118161664;
	public static final int EVENT_WCL_ADD_NONWORD = 118161920;
	public static final int VALUE_WCL_PRESS_NONWORD = 256;
	public static final int VALUE_WCL_ADD_NONWORD = 512;

	/**
	 * Opaque gray: alpha FF and each color channel A0.
	 */
	public static final int SELECTED_HILITE_COLOR = 0xFFA0A0A0;

	public static float mDensity = 1.0f;    
	public static boolean sIsLatinIME = false;
	public static boolean mIsDisableVoiceInput = false;
	public static boolean mInGmailToField = false;
	// default touch scoring mode of the diagnostic tools (off)
	public static boolean mScoring = false;

	static public boolean mIsCarMode = false;
	static public boolean mIsLoadingNativeFail = false;
	static public boolean mIsLargeTablet;
	static public int mShowFlag;
	static public boolean mVibrateSkip;
	static public int mVibrateSkipThreshold;
	
	static public boolean mIsEnableHandWriting = false;
	static public int mCurSelectedWCLIdx = 0;
	static public PPStroke m_stroke = null;
	static public PPConfigProperty mPPConfigProperty = new PPConfigProperty();
	static public final Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;

	static public int mHTCIMMViewHeight = 0;
	/**
	 * The integer constant for stroke panel.
	 */
	public static final int DEFAULT_STROK_SPEED_LEVEL = 2;
	public static final int MINMUN_STROKE_AUTO_SPEED_INTERVAL = 400;
	public static final int MAXIMUM_STROK_SPEED_LEVEL = 5;
	
	public static int PREVIEW_DISMISS_DELAY = 70;
	/**
	 * Evaluated once, when the class loads, from the verbose log level; later log-level changes do
	 * not update it.
	 */
	static public boolean sIsForceShow1stKBSelectionDialog = IMELog.isLoggable(Log.VERBOSE);
	public final static boolean mIsEnableMemTune = true;
	public final static boolean mIsMemTuneProj = true;

	static public int mTextViewSupportedFeature = 0;
	static public boolean mDuringOrientationTest = false;
	static public boolean mPreviousSIPSYM = false;

	static public InputConnection mInputConnection = null;

	static public IHTCIM mIM[] = null;
	static public int mLatinModuleByType[] = null;
	static public IHTCSIP mLandSIP[] = null;
	static public int mLandSIPPreferredIME[] = null;
	static public int mLandSIPByType[] = null;
	static public IHTCSIP mPortSIP[] = null;
	static public int mPortSIPPreferredIME[] = null;
	static public int mPortSIPByType[] = null;

	static public IHTCIM mCurrIM = null;
	static public IHTCSIP mCurrSIP = null;	
	static public Boolean mForceUpdateSIP = false;
	static public int mLanguage = 0;
	static public int m2ndLanguage = -1;
	static public int mIndicLanguage = 0;
	static public String mLocaleLanguageNow = "en";
	static public String mLocaleCountryNow = "us";	
	static public boolean mLocaleHK = false;
	static public int mInputMethodType = 0;
	/**
	 * Starts at 1, the value of both IMM_ORIENTATION_PORTRAIT and
	 * Configuration.ORIENTATION_PORTRAIT, so every orientation check below treats the initial
	 * state as portrait.
	 */
	static public int mOrientation = 1; //Configuration.ORIENTATION_PORTRAIT;
	static public int mAutoCapMode = 0;
	static public EditorInfo mInputFieldAttribute = null;

	static public boolean mDuringReStart = false;

	static public int mPortPrimarySIP = -1;
	static public int mLandPrimarySIP = 0;

	static public int mCurrPriIMID = 0;
	static public int mCurrChIMID = 9;

	static public int mWantedSIP = -1;

	static public int mCurrPortHWRSID = 17;
	static public int mCurrLandHWRSID = 3;

	/**
	 * Four slots each, one for each setting name in KEYBOARD_P_BIAS or KEYBOARD_L_BIAS, in the
	 * same order.
	 */
	static public float[] mPortBias = new float[4];
	static public float[] mLandBias = new float[4];

	static public int mDisplayWidth = 320;
	static public int mDisplayHeight = 480;

	/**
	 * Five candidate slots; the static initializer sets each text to "" and each index to -1
	 * before other code can read them.
	 */
	static public String[] mWCLText = new String[5];
	static public int[] mWCLIdx = new int[5];
	static public int mWCLId = -1;
	static public boolean mDropDownBottomWCL = true;
	static public boolean sFeature_LatinACmodule = false;
	static public boolean sFeature_LessWordAccuracyImprove = false;
	static public boolean sFeature_AutoSwitchSpellingCheck = false;
	static public boolean sFeature_HWKB_ChineseSupport = false;
	static public boolean sFeature_Memory_Optimize = false;
	static public boolean sFeature_CMCC_Request = false;
	static public boolean sFeature_Error_Reselect = true;
	static public boolean sFeature_ZY_Phrase_Input = true;
	static public boolean sFeature_HWR_LandHalfScreenSupport = false;	

	static public boolean sFeature_DAMEnable = false;
	static public boolean sFeature_UserProfilingLog = false;
	static public boolean sFeature_Tablet = false;
	static public boolean sFeature_TopLabelHoldOnSHIFT = false;
	static public boolean sFeature_FixedWCL_Landscape = true; 
	
	static public boolean sFeature_MultiLangInput_Enable  = false;
	
	static public boolean sFeature_KeyboardDownload = true;
	static public boolean sFeature_KeyboardUpdateAutoCheck = true;
    static public boolean sFeature_HWR_RUNTIME_NWP  = false;
    static public boolean sFeature_TradSimp_Convert = true;
    static public boolean sFeature_CP_Smart_Correct = true;
	
	static public boolean sFeature_Lite = false; // set when extra_sense_version ends with "a"

	static public boolean sFeature_Smiley_Enable = true;
	static public boolean sFeature_HTC_FHD_L = false;
	
	static public boolean sFeature_RegionalCorrection_CJ = false;
	
	static public boolean mSpellingCheck = false;
	static public boolean mWordComplete = true;
	static public boolean mAutoSubstitute = true;
	static public boolean mNextWordPredict = true;
	static public boolean mContactPredictEnable = false;
	static public boolean mAutoAppend = false;
	static public boolean mQWERTYPrediction = true;
	static public boolean mQWERTYSpellingCheck = true;

	/*
	 * Whether the application permits prediction; independent of the user's prediction mode.
	 */
	static public boolean sIsPredictionPermittedByAP = true;
	static public boolean mPredictionMode_Usr = true;

	static public boolean mIsIMFAutoCompletion = false;
	static public boolean mIsIMFAutoCompletionPortrait = false;

	static public boolean sIsIMECursorAdapter = false;
	static public boolean mContentTypePredictionMode = false;

	static public long wcl_show_start = 0;
	static public long WCL_Show_Time = 0;
	static public long previewPopup_Show_Time = 0;
	static public boolean InternalTest_ShowHint  = true;
	static public boolean InternalTest_EnlargeKey  = false;
	static public boolean InternalTest_PostPrediction  = false;
	static public boolean InternalTest_ScanForCustomWord  = false;

	/**
	 * Domain suffixes, each with its leading dot, plus the "@" and "/" separators.
	 */
	static public final String[] sSpecTerms = new String[] {
		".net",".com",".org",".gov",".edu",
		".tw",".cn",".jp",".fr",".es",
		".de",".it",".se",".ru",
		".pl",".no",".nl",".dk",".cz",
		"@", "/"
	};
	static public boolean mSoundFlag = false;
	static public int mSoundLevel = 2;
	static public boolean mVibrationFlag = true;

	static public Rect mComposingPos = null;
	static public Rect mExtractCursorPos = null;	
	static public Rect mExtractComposingPos = null;

	static public final String[] KEYBOARD_P_BIAS = new String[]{
		"port_bias_x_alpha",
		"port_bias_x_beta",
		"port_bias_y_alpha",
		"port_bias_y_beta"
	}; 
	/**
	 * Index-aligned with KEYBOARD_P_BIAS: entry i is the default for the setting named at i, so
	 * both alpha values default to 0 and both beta values to 1.
	 */
	static public final float[] KEYBOARD_P_BIAS_DEF = new float[]{
		0.0f,
		1.0f,
		0.0f,
		1.0f,
	};    
	static public final String[] KEYBOARD_L_BIAS = new String[]{
		"land_bias_x_alpha",
		"land_bias_x_beta",
		"land_bias_y_alpha",
		"land_bias_y_beta"
	};
	static public final float[] KEYBOARD_L_BIAS_DEF = new float[]{
		0.0f,
		1.0f,
		0.0f,
		1.0f,
	};

	static public boolean sPowerSavingNoVibrate = false;

	public final static int IMM_SIP_TYPE_QWERTY = 0;
	public final static int IMM_SIP_TYPE_AZERTY = 1;
	public final static int IMM_SIP_TYPE_QWERTZ = 2;
	public final static String SIP_TYPE_SEPARATER = "-";

	//Internal Data Begin
	public final static int IMM_SIP_INVALID = -1;
	/**
	 * Portrait 1 and landscape 2 match the platform's Configuration.ORIENTATION_PORTRAIT and
	 * ORIENTATION_LANDSCAPE. That is why isEmojiSIP and isCIMESIP(int) can compare mOrientation
	 * against either set of constants.
	 */
	public final static int IMM_ORIENTATION_UNDEFINED = 0;
	public final static int IMM_ORIENTATION_PORTRAIT = 1;
	public final static int IMM_ORIENTATION_LANDSCAPE = 2;
	public final static int IMM_AUTOCAP_MODE_NONE = 0;
	public final static int IMM_AUTOCAP_MODE_SENTENCES = 1;
	public final static int IMM_AUTOCAP_MODE_WORDS = 2;
	public final static int IMM_AUTOCAP_MODE_CHARACTERS = 3;
	public final static int IMM_LANGUAGE_NONE = -1;
	public final static int IMM_LANGUAGE_ENGLISH_US = 0;
	public final static int IMM_LANGUAGE_FRENCH = 1;
	public final static int IMM_LANGUAGE_GERMAN = 2;
	public final static int IMM_LANGUAGE_ITALIAN = 3;
	public final static int IMM_LANGUAGE_SPANISH = 4;
	public final static int IMM_LANGUAGE_PORTUGAL = 5;
	public final static int IMM_LANGUAGE_RUSSIAN = 6;
	public final static int IMM_LANGUAGE_CZECH = 7;
	public final static int IMM_LANGUAGE_DANISH = 8;
	public final static int IMM_LANGUAGE_SWEDISH = 9;
	public final static int IMM_LANGUAGE_NORWEGIAN = 10;
	public final static int IMM_LANGUAGE_DUTCH = 11;
	public final static int IMM_LANGUAGE_FINNISH = 12;
	public final static int IMM_LANGUAGE_POLISH = 13;	
	public final static int IMM_LANGUAGE_ARABIC = 14;    
	public final static int IMM_LANGUAGE_TURKISH = 15;		
	public final static int IMM_LANGUAGE_ROMANIAN = 16;
	public final static int IMM_LANGUAGE_GREEK = 17;
	public final static int IMM_LANGUAGE_HUNGARIAN = 18;
	public final static int IMM_LANGUAGE_FRENCH_CANADA = 20;	
	public final static int IMM_LANGUAGE_SLOVAK = 19;
	public final static int IMM_LANGUAGE_SLOVENIAN = 21;
	public final static int IMM_LANGUAGE_CROATIAN = 23;
	public final static int IMM_LANGUAGE_SERBIAN = 22;
	public final static int IMM_LANGUAGE_BULGARIAN = 24;
	public final static int IMM_LANGUAGE_ESTONIAN = 25;
	public final static int IMM_LANGUAGE_LATVIAN = 26;
	public final static int IMM_LANGUAGE_LITHUANIAN = 27;
	public final static int IMM_LANGUAGE_INDONESIAN = 28;
	public final static int IMM_LANGUAGE_MALAY = 29;	
	public final static int IMM_LANGUAGE_KAZAKH = 30;
	public final static int IMM_LANGUAGE_UKRAINIAN = 31;	
	public final static int IMM_LANGUAGE_HEBREW= 32;	
	public final static int IMM_LANGUAGE_ARMENIAN= 33;	
	public final static int IMM_LANGUAGE_CATALAN= 34;	
	public final static int IMM_LANGUAGE_ENGLISH_UK= 35;	
	public final static int IMM_LANGUAGE_FARSI= 36;	
	public final static int IMM_LANGUAGE_THAI= 37;	
	public final static int IMM_LANGUAGE_VIETNAMESE= 38;	
	/**
	 * The ids above are not listed in numeric order (Slovak 19 comes after French Canada 20, and
	 * Serbian 22 after Croatian 23), but 0 through 38 are each used once. A length of 39 therefore
	 * lets any language id index arrays such as mSettingsLocaleData.
	 */
	public final static int MAX_IMM_LANGUAGE = 39;

	public final static int IMM_INPUTMETHOD_UNKNOW = -1;
	public final static int IMM_INPUTMETHOD_LATIN = 0;
	public final static int IMM_INPUTMETHOD_PP = 2;
	public final static int IMM_INPUTMETHOD_LATIN_AC = 7; //Latin Input Method with AC module
	public static final int IMM_INPUTMETHOD_TALVATIX = 10; //Talvatix IM
	public static final int IMM_INPUTMETHOD_TOUCHPAL = 9; //TouchPal IME
	public static final int IMM_TALVATIX_LANGUAGE_HINDI = 0; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_TAMIL99 = 1; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_ANJAL = 2; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_MARATHI = 3; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_BANGLA = 4; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_TELUGU = 5; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_KANNADA = 6; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_PUNJABI = 7; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_MALAYALAM = 8; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_GUJARATI = 9; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_ORIYA = 10; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_VIETTEL = 11; //Talvatix
	public static final int IMM_TALVATIX_LANGUAGE_VIETVNI = 12; //Talvatix
	public static final int MAX_IMM_TALVATIX_LANGUAGE = 13; //Talvatix	
	/**
	 * TARGET_* values pack two fields into one int: bits 4 to 7 pick the target IME and bits 0 to
	 * 3 pick the SIP. TARGET_IME_* values are stored already shifted. For 0x13, masking with
	 * TARGET_IME_MASK gives 0x10 (TARGET_IME_TALVATIX_THAI), shifting right by
	 * TARGET_IME_SHIFT_BITS gives 1, and masking with TARGET_SIP_MASK gives SIP 3.
	 */
	public static final int TARGET_IME_TALVATIX_MMR = 0; //Talvatix MMR
	public static final int TARGET_IME_TALVATIX_THAI = 0x10; //Talvatix Thai
	public static final int TARGET_IME_MASK = 0xF0; //Talvatix
	public static final int TARGET_IME_SHIFT_BITS = 4; //Talvatix
	public static final int TARGET_SIP_MASK = 0xF; //Talvatix	
	/**
	 * One more than the highest id, 10, so an array of this length can be indexed by any
	 * IMM_INPUTMETHOD_* id; several indices in between have no named method.
	 */
	public final static int MAX_IMM_INPUTMETHOD = 11;

	public final static int IMM_SIP_LAND_QWERTY_US = 0;
	public final static int IMM_SIP_LAND_SYMBOL= 1;
	public final static int IMM_SIP_LAND_PHONE= 2;
	public final static int IMM_SIP_LAND_PP = 3;
	public final static int IMM_SIP_LAND_ZY_QWERTY = 4;
	public final static int IMM_SIP_LAND_CJ_QWERTY = 5;
	public final static int IMM_SIP_LAND_PY_QWERTY = 6;
	public final static int IMM_SIP_LAND_STROKE_QWERTY = 7;
	public final static int IMM_SIP_LAND_CP_SYMBOL = 8;
	public final static int IMM_SIP_LAND_PP_HIGH = 9;
	public final static int IMM_SIP_LAND_HWKB_SYMBOL = 10;
	public final static int IMM_SIP_LAND_PIN = 11;
	public final static int IMM_SIP_LAND_VOICE = 12;
	public static final int IMM_SIP_LAND_TALVATIX = 13;
	public static final int IMM_SIP_LAND_TALVATIX_SYMBOL = 14;
	public static final int IMM_SIP_LAND_EMOJI = 15;
	public static final int IMM_SIP_LAND_MMR_SYMBOL = 16;
	/**
	 * Landscape ids run from 0 to 16 without gaps, so this is both a count and the table length.
	 */
	public final static int MAX_IMM_SIP_LAND = 17;

	public final static int IMM_SIP_PORT_12KEY = 1;
	public final static int IMM_SIP_PORT_QWERTY_US = 2;
	public final static int IMM_SIP_PORT_SYMBOL = 3;
	public final static int IMM_SIP_PORT_PHONE = 4;
	public final static int IMM_SIP_PORT_EMOJI = 5;
	public final static int IMM_SIP_PORT_MMR_SYMBOL = 6;
	public final static int IMM_SIP_PORT_PP = 7;
	public final static int IMM_SIP_PORT_CJ_12KEY = 8;
	public final static int IMM_SIP_PORT_CJ_QWERTY = 9;
	public final static int IMM_SIP_PORT_ZY_12KEY = 10;
	public final static int IMM_SIP_PORT_ZY_QWERTY = 11;
	public final static int IMM_SIP_PORT_PY_12KEY = 12;
	public final static int IMM_SIP_PORT_PY_QWERTY = 13;
	public final static int IMM_SIP_PORT_ST_QWERTY = 15;
	public final static int IMM_SIP_PORT_PP_HIGH = 17;
	public final static int IMM_SIP_PORT_CP_SYMBOL = 18;
	public final static int IMM_SIP_PORT_CP_12KEY_SYMBOL = 19;
	public final static int IMM_SIP_PORT_CP_QWERTY_SYMBOL = 20;
	public final static int IMM_SIP_PORT_PP_DIAL = 21; //High Phone Dialer IF
	public final static int IMM_SIP_PORT_PIN = 23;
	public final static int IMM_SIP_PORT_VOICE = 24;	
	public final static int IMM_SIP_PORT_TALVATIX = 25;	
	public final static int IMM_SIP_PORT_TALVATIX_SYMBOL = 26;
	public final static int IMM_SIP_PORT_12KEY_SYMBOL = 27;
	/**
	 * Portrait ids start at 1 and skip 0, 14, 16 and 22, so this is the highest id plus one rather
	 * than a count; a table of this length leaves those slots unnamed.
	 */
	public final static int MAX_IMM_SIP_PORT = 28;	

	public static final String OUTPUT_CHR_CUS = "cus";
	public static final String OUTPUT_CHR_CHT = "cht";
	public static final String OUTPUT_CHR_CHS = "chs";

	public final static int IMM_CP_LANGTYPE_TC = 0;
	public final static int IMM_CP_LANGTYPE_SC = 1;
	public final static int IMM_CP_LANGTYPE_HK = 2;
	public final static String IMM_CP_LANGTYPE_TC_STR = "tradChinese";
	public final static String IMM_CP_LANGTYPE_SC_STR = "simpChinese";
	public final static String IMM_CP_LANGTYPE_HK_STR = "hkChinese";
	/**
	 * Inclusive bound: it equals IMM_CP_LANGTYPE_HK, the last type, not the number of types.
	 */
	public final static int IMM_CP_LANGTYPE_MAX = 2;

	public final static int IMM_CP_KBD_PY_QW = 0;
	public final static int IMM_CP_KBD_MAX = 0;

	public static final int IMM_CP_INPUTTYPE_PINYIN = 0;
	public static final int IMM_CP_INPUTTYPE_BPMF = 1;
	public static final int IMM_CP_INPUTTYPE_STROKE = 2;
	public static final int IMM_CP_INPUTTYPE_DOUBLE_PINYIN = 3;
	public static final int IMM_CP_INPUTTYPE_CANGJIE = 4;
	public static final int IMM_CP_INPUTTYPE_QUICK_CANGJIE = 5;		
	/**
	 * Equal to IMM_CP_INPUTTYPE_QUICK_CANGJIE, the last input type, so loops over these types must
	 * include it.
	 */
	public static final int IMM_CP_INPUTTYPE_MAX = 5;

	/**
	 * Keys passed to getChineseOutType; each one selects one chinese_output_mode_* field in
	 * getIMOutputType.
	 */
	public static final int CHINESE_INPUT_HW = 0;
	public static final int CHINESE_INPUT_ZY = 1;
	public static final int CHINESE_INPUT_CJ = 2;
	public static final int CHINESE_INPUT_PY = 3;
	public static final int CHINESE_INPUT_ST = 4;

	static public final int IMM_CP_CS_UDB_NONE = 0;
	static public final int IMM_CP_CS_UDB_TC = 1;
	static public final int IMM_CP_CS_UDB_SC = 2;
	static public final int IMM_CP_CS_UDB_TC_HW = 3;
	static public final int IMM_CP_CS_UDB_SC_HW = 4;

	public static final int IMM_CP_CONTACT_TC_UDB = 230;
	public static final int IMM_CP_CONTACT_SC_UDB = 231;
	public static final int IMM_CP_CONTACT_TC_UDB_TMP = 232;
	public static final int IMM_CP_CONTACT_SC_UDB_TMP = 233;

	public static final int IMM_CP_HW_TC_UDB = 228;
	public static final int IMM_CP_HW_SC_UDB = 229;

	public static final int IMM_CP_TC_LDB_NUM = 224;
	public static final int IMM_CP_SC_LDB_NUM = 225;
	public static final int IMM_CP_HK_LDB_NUM = 226;
	public static final int IMM_CP_SG_LDB_NUM = 227;

	/**
	 * Starts as the platform's KEYBOARDHIDDEN_YES, meaning a hardware keyboard is reported hidden
	 * until configuration code changes the value.
	 */
	static public int mKeyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
	//Internal Data End

	public static final int INTERNAL_HWKB = 0;
	public static final int EXTERNAL_HWKB = 1;
	public static final int MAX_HWKB = 2;

	/**
	 * Declares two fields, the current view and an array of views; both stay null until assigned
	 * elsewhere.
	 */
	static public QwertyHWKBView mCurrHWKB = null, mHWKB[] = null;
	static public boolean mbUseExternalHWKB = false;
	static public boolean mbUseHWkeyboard = false;
	static public int mSwappedIMPos = -1;
	static public boolean mbUseHWkeyboard_CS_ON = false;
	static public boolean mbUseHWkeyboard_CS_OFF = false;

	/**
	 * The content type just like phone-number, person-name etc.
	 * @see android.text.InputType
	 */
	public final static int IMM_CONTENT_TYPE_NONE = -1;
	public final static int IMM_CONTENT_TYPE_NORMAL_TEXT = 0;
	public final static int IMM_CONTENT_TYPE_SHORT_MESSAGE = 1;
	public final static int IMM_CONTENT_TYPE_WEB_URL= 2;
	public final static int IMM_CONTENT_TYPE_WEB_SEARCH_QUERY= 3;
	public final static int IMM_CONTENT_TYPE_WEB_EDIT_TEXT = 4;
	public final static int IMM_CONTENT_TYPE_EMAIL_ADDRESS = 5;
	public final static int IMM_CONTENT_TYPE_EMAIL_SUBJECT = 6;
	public final static int IMM_CONTENT_TYPE_EMAIL_CONTENT = 7;
	public final static int IMM_CONTENT_TYPE_PEOPLE_NAME= 8;
	public final static int IMM_CONTENT_TYPE_POSTAL_ADDRESS= 9;
	public final static int IMM_CONTENT_TYPE_PHONE_NUMBER= 10;
	public final static int IMM_CONTENT_TYPE_PASSWORD= 11;
	public final static int IMM_CONTENT_TYPE_UNKNOWN= 12;
	public final static int IMM_CONTENT_TYPE_HTC_USERID = 13;
	public final static int IMM_CONTENT_TYPE_HTC_FILENAME = 14;
	public final static int IMM_CONTENT_TYPE_HTC_SHORT_MESSAGE_TITLE = 15;
	public final static int IMM_CONTENT_TYPE_HTC_CALIBRATION = 16;
	public final static int IMM_CONTENT_TYPE_HTC_DOMAIN_NAME = 17;
	public final static int IMM_CONTENT_TYPE_HTC_ADDWORD = 18;	
	public final static int IMM_CONTENT_TYPE_HTC_NON_TEXTFIELD = 19;
	/**
	 * Custom variation number paired with the IMM_CONTENT_TYPE_HTC_ADDWORD id above; each HTC
	 * content type is listed next to its variation number in the same way.
	 */
	public final static int CONTENT_TEXT_VARIATION_HTC_ADDWORD = 2304;
	public final static int IMM_CONTENT_TYPE_HTC_WEB_URL_RETURN = 21;
	public final static int CONTENT_TEXT_VARIATION_HTC_URI_RETURN = 2368;

	public final static int IMM_CONTENT_TYPE_HTC_STOCK = 23;
	public final static int CONTENT_TEXT_VARIATION_HTC_STOCK = 2336;

	public final static int CONTENT_TEXT_VARIATION_HTC_USERID = 2320;

	public final static int IMM_CONTENT_TYPE_HTC_TEST_SIP_RECORDER = 24;
	public final static int CONTENT_TEXT_VARIATION_HTC_TEST_SIP_RECORDER = 2400;

	public static final String INTENT_SCAN_FOR_CUSTOM_WORD = "htc.android.intent.action.SCAN_FOR_CUSTOM_WORD";
	public static final String INTENT_SCAN_FOR_CUSTOM_WORD_CONTENT = "article";

	public final static int IMM_CONTENT_TYPE_HTC_SHORT_MESSAGE_CONTENT = 26;
	public final static int CONTENT_TEXT_VARIATION_HTC_SHORT_MESSAGE_CONTENT = 2432;
	public final static int CONTENT_TEXT_VARIATION_HTC_SHORT_MESSAGE_RECEPTION = 2448;

	public final static int IMM_CONTENT_TYPE_HTC_DIAL_SMART = 27;
	public final static int CONTENT_TEXT_VARIATION_HTC_DIAL_SMART = 2464;

	public final static int IMM_CONTENT_TYPE_HTC_DIAL_SMART_LATIN = 28;
	public final static int CONTENT_TEXT_VARIATION_HTC_DIAL_SMART_LATIN = 2480;

	public final static int IMM_CONTENT_TYPE_HTC_TEST_1st_Auto_Comp_Test = 29;
	public final static int CONTENT_TEXT_VARIATION_HTC_TOOL_1st_AUTO_COMP_WORD_TEST = 2496;
	
	public final static int IMM_CONTENT_TYPE_HTC_PIN = 30;
	/**
	 * Same number as CONTENT_TEXT_VARIATION_HTC_ADDWORD; the names tie it to the phone class, and
	 * a comparison on the value alone cannot tell the two apart.
	 */
	public final static int CONTENT_PHONE_VARIATION_HTC_PIN = 2304;

	public final static int CONTENT_TEXT_VARIATION_HTC_QWERTY_SYMBOL = 2544;

	/**
	 * One more than the highest content id, 30; ids 20, 22 and 25 have no named constant.
	 */
	public final static int MAX_IMM_CONTENT_TYPE = 31;

	/**
	 * Framework resource ids cached by getInternalId; 0 means not yet looked up, or looked up and
	 * not found.
	 */
	private static int id_dimen_status_bar_height = 0;
	private static int id_id_seekbar = 0;
	public static boolean bMagnificationEnabled = false;

	private HTCIMMData() {}

	/**
	 * Prediction is on only when both the user's QWERTY prediction switch and the application's
	 * permission are true; for example, true and false give false.
	 */
	public static boolean isPredictionEnabled() {
		return mQWERTYPrediction && sIsPredictionPermittedByAP;
	}

	/**
	 * Remembers the latest LDB number.
	 * @return 0 if it is unchanged, 1 if it was updated
	 */
	public static int cpLDBValidate(int ldbNum) {
		// Compares against mCPLastestLDBNum, which starts at 0. Calling with 224 returns 1 and
		// stores 224; a second call with 224 then returns 0.
		if (mCPLastestLDBNum == ldbNum) {
			return 0;
		}
		mCPLastestLDBNum = ldbNum;
		return 1;
	}

	/**
	 * Reverse lookup by reference identity, not equals: scans the table for the orientation from
	 * index 0 and returns the first slot holding the same object. Any other orientation value, or
	 * no match, gives IMM_SIP_INVALID (-1). The table must be non-null and at least MAX entries
	 * long, and a null sip matches the first empty slot.
	 */
	public static int getSIPIdByIHTCSIP(int orientation, IHTCSIP sip) {
		if (orientation == IMM_ORIENTATION_LANDSCAPE) {
			for (int i = 0; i < MAX_IMM_SIP_LAND; i++) {
				if (sip == mLandSIP[i]) return i;
			}
		} else if (orientation == IMM_ORIENTATION_PORTRAIT) {
			for (int i = 0; i < MAX_IMM_SIP_PORT; i++) {
				if (sip == mPortSIP[i]) return i;
			}
		}
		return IMM_SIP_INVALID;
	}

	public static String getSIPNameByIHTCSIP(int orientation, IHTCSIP sip) {
		int sipId = getSIPIdByIHTCSIP(orientation, sip);
		// Turns any negative id into "" before the name lookup, so this never returns
		// "SIP_INVALID", even though getSIPNameBySIPId maps -1 to that name in portrait.
		return sipId < 0 ? "" : getSIPNameBySIPId(orientation, sipId);
	}

	/**
	 * Returns the constant's name without the IMM_ prefix, so each result starts with SIP_LAND or
	 * SIP_PORT, the prefixes that isCIMESIP(String) and countSIPUsage test. Unknown ids and
	 * orientations give "", and -1 is named only in portrait.
	 */
	public static String getSIPNameBySIPId(int orientation, int sipId) {
		if (orientation == IMM_ORIENTATION_LANDSCAPE) {
			switch (sipId) {
			case IMM_SIP_LAND_QWERTY_US: return "SIP_LAND_QWERTY_US";
			case IMM_SIP_LAND_SYMBOL: return "SIP_LAND_SYMBOL";
			case IMM_SIP_LAND_PHONE: return "SIP_LAND_PHONE";
			case IMM_SIP_LAND_PP: return "SIP_LAND_PP";
			case IMM_SIP_LAND_ZY_QWERTY: return "SIP_LAND_ZY_QWERTY";
			case IMM_SIP_LAND_CJ_QWERTY: return "SIP_LAND_CJ_QWERTY";
			case IMM_SIP_LAND_PY_QWERTY: return "SIP_LAND_PY_QWERTY";
			case IMM_SIP_LAND_STROKE_QWERTY: return "SIP_LAND_STROKE_QWERTY";
			case IMM_SIP_LAND_CP_SYMBOL: return "SIP_LAND_CP_SYMBOL";
			case IMM_SIP_LAND_PP_HIGH: return "SIP_LAND_PP_HIGH";
			case IMM_SIP_LAND_HWKB_SYMBOL: return "SIP_LAND_HWKB_SYMBOL";
			case IMM_SIP_LAND_PIN: return "SIP_LAND_PIN";
			case IMM_SIP_LAND_VOICE: return "SIP_LAND_VOICE";
			case IMM_SIP_LAND_TALVATIX: return "SIP_LAND_TALVATIX";
			case IMM_SIP_LAND_TALVATIX_SYMBOL: return "SIP_LAND_TALVATIX_SYMBOL";
			case IMM_SIP_LAND_EMOJI: return "SIP_LAND_EMOJI";
			case IMM_SIP_LAND_MMR_SYMBOL: return "SIP_LAND_MMR_SYMBOL";
			default: return "";
			}
		} else if (orientation == IMM_ORIENTATION_PORTRAIT) {
			switch (sipId) {
			case IMM_SIP_INVALID: return "SIP_INVALID";
			case IMM_SIP_PORT_12KEY: return "SIP_PORT_12KEY";
			case IMM_SIP_PORT_QWERTY_US: return "SIP_PORT_QWERTY_US";
			case IMM_SIP_PORT_SYMBOL: return "SIP_PORT_SYMBOL";
			case IMM_SIP_PORT_PHONE: return "SIP_PORT_PHONE";
			case IMM_SIP_PORT_EMOJI: return "SIP_PORT_EMOJI";
			case IMM_SIP_PORT_MMR_SYMBOL: return "SIP_PORT_MMR_SYMBOL";
			case IMM_SIP_PORT_PP: return "SIP_PORT_PP";
			case IMM_SIP_PORT_CJ_12KEY: return "SIP_PORT_CJ_12KEY";
			case IMM_SIP_PORT_CJ_QWERTY: return "SIP_PORT_CJ_QWERTY";
			case IMM_SIP_PORT_ZY_12KEY: return "SIP_PORT_ZY_12KEY";
			case IMM_SIP_PORT_ZY_QWERTY: return "SIP_PORT_ZY_QWERTY";
			case IMM_SIP_PORT_PY_12KEY: return "SIP_PORT_PY_12KEY";
			case IMM_SIP_PORT_PY_QWERTY: return "SIP_PORT_PY_QWERTY";
			case IMM_SIP_PORT_ST_QWERTY: return "SIP_PORT_ST_QWERTY";
			case IMM_SIP_PORT_PP_HIGH: return "SIP_PORT_PP_HIGH";
			case IMM_SIP_PORT_CP_SYMBOL: return "SIP_PORT_CP_SYMBOL";
			case IMM_SIP_PORT_CP_12KEY_SYMBOL: return "SIP_PORT_CP_12KEY_SYMBOL";
			case IMM_SIP_PORT_CP_QWERTY_SYMBOL: return "SIP_PORT_CP_QWERTY_SYMBOL";
			case IMM_SIP_PORT_PP_DIAL: return "SIP_PORT_PP_DIAL";
			case IMM_SIP_PORT_PIN: return "SIP_PORT_PIN";
			case IMM_SIP_PORT_VOICE: return "SIP_PORT_VOICE";
			case IMM_SIP_PORT_TALVATIX: return "SIP_PORT_TALVATIX";
			case IMM_SIP_PORT_TALVATIX_SYMBOL: return "SIP_PORT_TALVATIX_SYMBOL";
			case IMM_SIP_PORT_12KEY_SYMBOL: return "SIP_PORT_12KEY_SYMBOL";
			default: return "";
			}
		}
		return "";
	}

	public static boolean isHandWritingSip(int orientation, int sipId) {
		// Portrait PP (7) and PP_HIGH (17), or landscape PP (3), count as handwriting. For
		// example, orientation 2 with id 3 is true, while orientation 1 with id 3 is false because
		// 3 is the portrait symbol layout.
		return (orientation == IMM_ORIENTATION_PORTRAIT && (sipId == IMM_SIP_PORT_PP || sipId == IMM_SIP_PORT_PP_HIGH))
				|| (orientation == IMM_ORIENTATION_LANDSCAPE && sipId == IMM_SIP_LAND_PP);
	}

	public static boolean isHandWritingSip(int sipId) {
		// Uses the shared mOrientation, so the id must come from the table for the current
		// orientation.
		return isHandWritingSip(mOrientation, sipId);
	}

	public static boolean isQwertySpellingCorrectOn() {
		// Reads the hardware-keyboard spelling switch when mbUseHWkeyboard is set, and the
		// on-screen one otherwise.
		return mbUseHWkeyboard ? mHWQWERTYSpellingCheck : mQWERTYSpellingCheck;
	}

	public static boolean isAlphabetSIP() {
		return isQwertyAlphabet() || is12KeyAlphabet();
	}

	public static boolean isQwertyAlphabet() {
		// Compares identity against fixed table slots, so mPortSIP and mLandSIP must be filled
		// first. mOrientation is not checked, so a match in either table counts, and a null
		// mCurrSIP matches an empty slot.
		return mCurrSIP == mPortSIP[IMM_SIP_PORT_QWERTY_US] || mCurrSIP == mLandSIP[IMM_SIP_LAND_QWERTY_US];
	}

	public static boolean is12KeyAlphabet() {
		return mCurrSIP == mPortSIP[IMM_SIP_PORT_12KEY];
	}

	public static boolean isCIMESIP(String sipName) {
		// Prefix tests on SIP names: "SIP_LAND_PP" also matches SIP_LAND_PP_HIGH, and
		// "SIP_PORT_PP" also matches PP_HIGH and PP_DIAL. A null name throws NullPointerException.
		return sipName.startsWith("SIP_LAND_PP") || sipName.startsWith("SIP_LAND_ZY")
				|| sipName.startsWith("SIP_LAND_CJ") || sipName.startsWith("SIP_LAND_PY")
				|| sipName.startsWith("SIP_LAND_STROKE") || sipName.startsWith("SIP_PORT_PP")
				|| sipName.startsWith("SIP_PORT_CJ") || sipName.startsWith("SIP_PORT_ZY")
				|| sipName.startsWith("SIP_PORT_PY") || sipName.startsWith("SIP_PORT_ST");
	}

	public static void countSIPUsage() {
		// Adds one to LogUtil's portrait or landscape counter according to the prefix of
		// mPrevSIPName; an empty name, or any other prefix, counts nothing.
		if (!mPrevSIPName.equals("")) {
			if (mPrevSIPName.startsWith("SIP_PORT")) {
				LogUtil.mPortSIP++;
			} else if (mPrevSIPName.startsWith("SIP_LAND")) {
				LogUtil.mLandSIP++;
			}
		}
	}

	public static boolean isHWRSip() {
		// With no current SIP the id falls back to 2 (IMM_SIP_PORT_QWERTY_US). That is neither
		// portrait PP id nor landscape PP (3), so the result is false.
		int sipId = mCurrSIP == null ? IMM_SIP_PORT_QWERTY_US : mCurrSIP.getSIPData().sipID;
		return (mOrientation == IMM_ORIENTATION_PORTRAIT && (sipId == IMM_SIP_PORT_PP || sipId == IMM_SIP_PORT_PP_HIGH))
				|| (mOrientation == IMM_ORIENTATION_LANDSCAPE && sipId == IMM_SIP_LAND_PP);
	}

	public static boolean isTextField() {
		// A missing attribute counts as text. Otherwise only the class bits matter: inputType 0x21
		// (text class 1 plus email variation 0x20) masks with TYPE_MASK_CLASS 0xF to 1 and counts
		// as text, while a number field masks to 2.
		return mInputFieldAttribute == null
				|| (mInputFieldAttribute.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
	}

	public static boolean isChineseIM() {
		if (mCurrIM != null) {
			// Any id other than Latin (0), Latin AC (7) or 10 counts as Chinese, so PP (2) and
			// TouchPal (9) both qualify; with no current IM the answer is false.
			int imId = mCurrIM.getInputMethodData().imID;
			return imId != IMM_INPUTMETHOD_LATIN && imId != IMM_INPUTMETHOD_LATIN_AC
					&& imId != IMM_INPUTMETHOD_TALVATIX;
		}
		return false;
	}

	public static boolean isVoiceKeyEnable() {
		SubtypeSwitcher switcher = SubtypeSwitcher.getInstance();
		// True when no switcher instance exists, when the shortcut IME is enabled, or when
		// mIsIFlyExist is set. That field starts true, so the switcher's answer only matters once
		// the field is cleared.
		return (switcher == null || switcher.isShortcutImeEnabled()) || mIsIFlyExist;
	}
	
	//check display Magnification Enabled setting 
	public static boolean checkDisplayMagnificationEnabledSetting(Context context){
		// Reads the accessibility magnification secure setting with 0 as the default, so a missing
		// setting reads as disabled and only the exact value 1 counts as enabled.
		return (1 == Settings.Secure.getInt(context.getContentResolver(),
				NonAndroidSDK.AISettings.AISecure.ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED, 0));
	}
	
	public static void checkHKLocale(Context context){
		mLocaleHK = true;		
	}

	public static boolean isRTLLanguage() { 
		// Arabic (14), Hebrew (32) and Farsi (36) are the right-to-left ids; only mLanguage is
		// checked, so m2ndLanguage plays no part.
		return mLanguage == IMM_LANGUAGE_ARABIC || mLanguage == IMM_LANGUAGE_HEBREW
				|| mLanguage == IMM_LANGUAGE_FARSI;
	}

	/**
	 * Filled by getACCvalue during static initialization; -1 marks a value not read, and
	 * getACCvalue replaces any -1 left with a default before it returns.
	 */
	public static float sHtcSenseVer = 0.0f;
	public static int sDeviceType = -1;
	public static int sSKUid = -1;
	public static int sVibrationDuration = -1;
	public static String sCID = "00000000";

	public static void getACCvalue() {
		// Each read passes the current field value as its default, so a missing key leaves the
		// initial value in place. A NoClassDefFoundError from the helper class skips every
		// remaining read and drops straight to the fallbacks below.
		try {
			NonAndroidSDK.HAAccUtil accUtil = new NonAndroidSDK.HAAccUtil();
			sCID = accUtil.readCID();

			try {
				// The default passed is null; if readString returns it, Float.parseFloat throws
				// NullPointerException, which the catch below handles by keeping 0.0.
				sHtcSenseVer = Float.parseFloat(accUtil.readString("sense_version", null));
			} catch (Exception e) {
				if (IMELog.isLoggable(Log.INFO)) IMELog.w(false, TAG, "[getACCvalue] parsing sense_version:" + e);
				sHtcSenseVer = 0.0f;
			}

			// Set sFeature_Lite if extra_sense_version is x.xa.
			String extra_sense_version = accUtil.readString("extra_sense_version", "0.0");
			// Only the last character is checked: any value ending in "a" sets the flag, and the
			// "0.0" default does not.
			if (extra_sense_version.endsWith("a")) {
				sFeature_Lite = true;

				if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, TAG, "Set sFeature_Lite, extra_sense_version=" + extra_sense_version);
			}

			sDeviceType = accUtil.readInteger("device_type", sDeviceType);
			sSKUid = accUtil.readInteger("sku_id", sSKUid);
			sVibrationDuration = accUtil.readInteger("vibration_duration", sVibrationDuration);

		} catch (NoClassDefFoundError err) {
			if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, TAG, "ACC not available, use default value.");
		}
		
		if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, TAG, "SenseVer=" + sHtcSenseVer + ", SKU=" + sSKUid + ", DeviceType=" + sDeviceType + ", CID=" + sCID + ", VibrationDuration=" + sVibrationDuration);

		// Fallbacks are applied after the summary log, so that line shows -1 for anything not
		// read; afterwards device type becomes 1, SKU 0 and vibration duration 20.
		if (sDeviceType == -1) sDeviceType = 1;
		if (sSKUid == -1) sSKUid = 0;
		if (sVibrationDuration == -1) sVibrationDuration = 20;
		// The initial CID value means nothing was read; it is swapped for a fixed fallback before
		// the static initializer compares the CID against its list.
		if ("00000000".equals(sCID)) sCID = "11111111";
	}

	// Utilities to get commonly used theme resources
	private static ContextThemeWrapper sThemeContext = null;
	/**
	 * -1 until getThemeId first runs; after that it holds a category index from 0 to 3.
	 */
	private static int sThemeCategoryIdx = -1;
	public static int getAppThemeColor(Context context, int resId) {
		// Goes through the cached theme context; the two overloads below use the caller's context
		// directly, one of them with an explicit style.
		return getThemeColor(context, resId, true, -1);
	}
	public static int getThemeColor(Context context, int resId) {
		return getThemeColor(context, resId, false, -1);
	}
    public static int getSpecificThemeColor(Context context, int resId, int themeId) {
		return getThemeColor(context, resId, false, themeId);
	}
	private static int getThemeColor(Context context, int resId, boolean useAppCompatibility, int themeId){
		// -1 means no color was found. resId is resolved to an attribute id and read from the
		// given style when themeId > 0, otherwise from the context's own theme. A failed lookup
		// leaves -1, and so does opaque white (0xFFFFFFFF is -1 as an int); either way the
		// default_theme_color resource is used.
		int color = -1;
		final String TAG = "HTCIMMData" ;
		if (useAppCompatibility)
			context = getThemeContext(context);
		try {
			int typedValueId = HTCIMMData.getAttrResId(context, resId);
			TypedArray ta;
			if (themeId > 0)
				ta = context.obtainStyledAttributes(themeId, new int[] {typedValueId});
			else
				ta = context.obtainStyledAttributes(new int[] {typedValueId});
			color = ta.getColor(0, -1);
			// Recycled right after index 0 is read; the array must not be touched after this.
			ta.recycle();
		} catch (Exception e) {
			Log.w(TAG,"typeId=" + resId + ", " + "Exception=" +e);
		}
		if (color == -1) {
			color = context.getResources().getColor(R.color.default_theme_color);
			if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "Use default color, type=" + Integer.toHexString(resId));
		}
		if (IMELog.isLoggable(Log.VERBOSE)) {   // avoid concatenation with "+" for performance issue
			StringBuilder msg = new StringBuilder("getThemeColor=");
			msg.append(Integer.toHexString(color));
			IMELog.d(false, TAG,msg.toString());
		}
		return color;
	}
	public static int getAttrResId(Context context, int id){
		// Follows resource references (resolveRefs is true) and returns the id where the chain
		// ends, which getThemeColor then uses as the attribute to read from the theme.
		TypedValue tv = new TypedValue();
		context.getResources().getValue(id, tv, true);
		return tv.resourceId;
	}
	public static Context getThemeContext(Context context) {
        // A null context returns null and leaves the cache unchanged. Otherwise the first call
        // builds the wrapper, and later calls return it no matter which context they pass.
        if (context == null) {
            Log.w(TAG, "[getThemeContext] Input context is null!!");
            return null;
        }

        if  (sThemeContext == null) {
            setThemeContext(context);
        }

		return sThemeContext;
	}
	
    public static void setThemeContext(Context context) {
        // Replaces the cached wrapper unconditionally, so later getThemeContext calls use the
        // newly resolved theme id.
        sThemeContext = new ContextThemeWrapper(context, getThemeId(context));
    }
	public static int getThemeId(Context context) {
	    // Clamps the initial -1 to 0. With verbose logging on, the property values 0 to 3 override
	    // the index, and any other value leaves it alone. The index is static, so an override
	    // stays in effect until another override replaces it.
	    if(sThemeCategoryIdx < 0) {
			sThemeCategoryIdx = 0;
	    }
	    if (IMELog.isLoggable(Log.VERBOSE)) {
	        // debug override of the theme category
	        switch(NonAndroidSDK.AILSystemProperties.getInt("persist.ime.htcthemecategoryid", 0)) {
            case 0:
            sThemeCategoryIdx = 0;
            break;
            case 1:
            sThemeCategoryIdx = 1;
            break;
            case 2:
            sThemeCategoryIdx = 2;
            break;
            case 3:
            sThemeCategoryIdx = 3;
            break;
            default: break;
            }
	    }
	    int htcThemeId = NonAndroidSDK.HtcThemeAndFont.getHtcThemeId(context, sThemeCategoryIdx);
	    if (IMELog.isLoggable(Log.VERBOSE)) {
	        StringBuilder msg = new StringBuilder("[getThemeId] themeId=0x");
	        msg.append(Integer.toHexString(htcThemeId));
	        IMELog.d(TAG, IMELog.getCallStack("getThemeId", msg.toString(), 3));
	    }
	    return htcThemeId;
	}
	public static int getPortKBVHeight(Resources res) {
		// Both heights are computed once, from the dimension times the length scale, and then
		// cached, so later scale changes do not show. Type 2 returns only the keyboard; any other
		// type adds the swipe pad. At scale 1.0, a 300 px keyboard and a 60 px pad give 300 for
		// type 2 and 360 for type 1.
		if (mPortKBHeight == -1) {
			mPortKBHeight = SIPUtils.round(res.getDimensionPixelSize(R.dimen.height_port_keyboard_view) * SIPUtils.getLengthScale(res));
		}
		if (HTCIMMData.sQwertyType == 2) {
			return mPortKBHeight;
		} else {
			if (mPortDPADHeight == -1) {
				mPortDPADHeight = SIPUtils.round(res.getDimensionPixelSize(R.dimen.height_swipe_pad) * SIPUtils.getLengthScale(res));
			}
			return mPortKBHeight + mPortDPADHeight;
		}
	}
	/**
	 * -1 means not yet computed; nothing in this class resets either cache.
	 */
	private static int mPortKBHeight = -1;
	private static int mPortDPADHeight = -1;

	/**
	 * Both typefaces are loaded from fixed system font paths when the class is initialized, before
	 * any method here can run.
	 */
	public static final Typeface mTypefaceCondensed = Typeface.createFromFile("/system/fonts/RobotoCondensed-Regular.ttf");
	public static final Typeface mTypefaceNormal = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
	
	public static boolean mNeedUpdateFontScale = false;
	
	public static boolean isEmojiSIP() {
		// With no current SIP the id defaults to 2, which is neither emoji id (portrait 5,
		// landscape 15), so the result is false. The platform orientation constants share the
		// values 1 and 2 with IMM_ORIENTATION_*.
		int sipId = mCurrSIP == null ? IMM_SIP_PORT_QWERTY_US : mCurrSIP.getSIPData().sipID;
		return (mOrientation == Configuration.ORIENTATION_PORTRAIT && sipId == IMM_SIP_PORT_EMOJI)
				|| (mOrientation == Configuration.ORIENTATION_LANDSCAPE && sipId == IMM_SIP_LAND_EMOJI);
	}

	public static boolean isCIMESIP(int sipId) {
		// Any orientation other than portrait uses the landscape list, including
		// IMM_ORIENTATION_UNDEFINED. Besides handwriting, this also accepts the Chinese phonetic,
		// dial and symbol layouts; for example, portrait 13 (PY_QWERTY) is true and portrait 2 is
		// false.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			return (IMM_SIP_PORT_PP == sipId
					|| IMM_SIP_PORT_PP_HIGH == sipId
					|| IMM_SIP_PORT_PP_DIAL == sipId
					|| IMM_SIP_PORT_PY_12KEY == sipId
					|| IMM_SIP_PORT_PY_QWERTY == sipId
					|| IMM_SIP_PORT_CP_SYMBOL == sipId
					|| IMM_SIP_PORT_CP_12KEY_SYMBOL == sipId
					|| IMM_SIP_PORT_CP_QWERTY_SYMBOL == sipId
					|| IMM_SIP_PORT_CJ_12KEY == sipId
					|| IMM_SIP_PORT_CJ_QWERTY == sipId
					|| IMM_SIP_PORT_ST_QWERTY == sipId
					|| IMM_SIP_PORT_ZY_12KEY == sipId
					|| IMM_SIP_PORT_ZY_QWERTY == sipId);
		} else {
			return (IMM_SIP_LAND_PP == sipId
					|| IMM_SIP_LAND_PP_HIGH == sipId
					|| IMM_SIP_LAND_CJ_QWERTY == sipId
					|| IMM_SIP_LAND_PY_QWERTY == sipId
					|| IMM_SIP_LAND_STROKE_QWERTY == sipId
					|| IMM_SIP_LAND_ZY_QWERTY == sipId
					|| IMM_SIP_LAND_CP_SYMBOL == sipId);
		}
	}
	
	/**
	 * Shared cursor position behind a plain setter and getter, with no bounds check.
	 */
	private static int sCursorPos = 0;
	public static void setCursorPos(int pos) {
		sCursorPos = pos;
	}
	public static int getCursorPos() {
		return sCursorPos;
	}
	
	public static boolean mIMEAddWordToastShowed = false;
	
	/**
	 * Null until setHtcUserDictionaryManager is called; the getter returns whatever was last set.
	 */
	private static HtcUserDictionaryManager sHtcUserDictionaryManager = null;
	public static HtcUserDictionaryManager getHtcUserDictionaryManager() {
		return sHtcUserDictionaryManager;
	}
	public static void setHtcUserDictionaryManager(HtcUserDictionaryManager mgr) {
		sHtcUserDictionaryManager= mgr;
	}
	
	static boolean hasPermission(Context context, String permission) {
		// checkCallingOrSelfPermission grants when either the current IPC caller or this process
		// holds the permission.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static final int mCacheKeyboard_Port = 0;
	public static final int mCacheKeyboard_Land = 1;	
	public static final String LOCALE_CHANGE = "LocaleChange";
	/**
	 * Used for feedback sound control option (SOUND_SLIENT_INT means mute)
	 */
	public static final String SOUND_SLIENT_STR = "slient";
	public static final int SOUND_SLIENT_INT = 0;
	public static final String SOUND_QUIET_STR = "quiet";
	public static final int SOUND_QUIET_INT = 1;
	public static final String SOUND_NORMAL_STR = "normal";
	public static final int SOUND_NORMAL_INT = 2;
	public static final String SOUND_LOUD_STR = "loud";
	public static final int SOUND_LOUD_INT = 3;
	public static final int MISTYPE_CORRECT_KEYCODE_OFFSET = 10000;
	public static final int MISTYPE_CORRECT_MODE_OFF = 0;
	public static final int MISTYPE_CORRECT_MODE_ON = 1;
	/**
	 * Same value as MISTYPE_CORRECT_MODE_ON; the comment on mEnableMisstypeCorrection lists 1 as
	 * auto.
	 */
	public static final int MISTYPE_CORRECT_MODE_AUTO = 1;
	
	static public boolean mEnableMultiLang = false;

	/**
	 * Sized by MAX_IMM_LANGUAGE, so any language id from 0 to 38 indexes a row of two strings.
	 */
	static public String[][] mSettingsLocaleData = new String[MAX_IMM_LANGUAGE][2];
	static public int mSettingsLocaleNumber = 0;
	/**
	 * Sized by MAX_IMM_TALVATIX_LANGUAGE, so ids 0 to 12 each index a row of two strings.
	 */
	static public String[][] mSettingsIndicLocaleData = new String[MAX_IMM_TALVATIX_LANGUAGE][2];
	static public int mSettingsIndicLocaleNumber = 0;

	static public boolean mQuickPeriod = false;
	static public boolean mUpdateQWERTYKDB = false;
	static public boolean mRestartSIPPWD = false;
	static public boolean mForceAutoCapCheck = false;
	static public boolean sOobeFinished = false;
	static public boolean mbExecOnceAtBoot = false;
	static public boolean mbExecOnceAtBoot2 = false;
	static public boolean mbBootNeedTask = false;
	static public boolean mWCLException = false;
	static public boolean mFullWCLException = false;
	static public boolean mKBViewNullTokenException = false;
	static public boolean mAccentWindowException = false;	
	static public boolean mbUseHWkbWCL = false;
	static public boolean mHWQWERTYPrediction = false;
	static public boolean mHWQWERTYSpellingCheck = false;
	static public int mCPInputType = 0;
	static public int mCPKeyboardType = 0;
	static public int mCPLanguage = 0;
	static public int mKBDResID = 0;
	static public int mKBDNum = 0;
	static public int mLDBResID = 0;
	static public int mLDBNum = 0;
	static public int mCPLDBResID = 0;
	static public int mCPLDBNum = 0;
	/**
	 * Last LDB number recorded by cpLDBValidate; because it starts at 0, the first call with any
	 * nonzero number reports a change.
	 */
	static public int mCPLastestLDBNum = 0;
	static public boolean mCPEnableContNxtPredict = true;
	static public boolean mCPNoXT9DeftPredict = true;
	static public boolean mCPEngineInit = false;
	static public boolean mCPProviderInit = false;
	static public int mCPUDBNum = 0;
	static public boolean mCPZYSmartInput = true;
	static public boolean mCPTCUDBUpdated = false;
	static public boolean mCPSCUDBUpdated = false;
	static public boolean mCPCangjieMode = false;

	static public String mKBDPath = "";
	static public boolean mCPZHConvert = false;
	static public boolean mCPPYSmartCorrect = false;	// Pinyin Smart Correct ON/OFF
	static public boolean mCPZYSmartCorrect = false;	// Zhuyin Smart Correct ON/OFF

	static public int MAX_WCL_COUNT = 255;
	static public int[] mCPEnableSipList = new int[6];
	static public int mCPEnableSipListCount=0;
	static public int mEnableMisstypeCorrection = 0; 	//0: off. 1: auto. other: level
	static public boolean mCPWCLCOMMIT = false;		//Chinese candidate commit
	static public int mEditWordLen = 0;

	static public final boolean mShowDAMHint = false;

	static public int m_nStrokePanelW = 0;
	static public int m_nStrokePanelH = 0;
	static public int mCustomizedFullWCLMargenTop = 0;

	public static final int CHINESE_OUTPUT_TRADITIONAL = 0;
	public static final int CHINESE_OUTPUT_SIMPLIFIED = 1;
	public static final int CHINESE_OUTPUT_BOTH = 2;
	public static final int CHINESE_OUTPUT_WITH_JAPANESE = 3;

	public static final int CP_STATUS_NONE = 0;
	public static final int CP_STATUS_STARTINPUT = 1;

	public static final int CP_STATUS_SPELLING = 2;
	public static final int CP_STATUS_MIX_SPELLING_CANDIDATE = 3;
	public static final int CP_STATUS_CANDIDATE = 4;

	public static final int CP_STATUS_NEXT_PREDICTION = 5;
	public static final int CP_STATUS_CANDIDATE_SELECT = 6;
	public static final int CP_STATUS_TRACE = 7;	
	
	public static final int CP_DBTYPE_KEYBOARD = 1;
	public static final int CP_DBTYPE_CHINESE_LANGUAGE = 2;
	public static final int CP_DBTYPE_ENGLISH_LANGUAGE = 3;
	public static final int CP_DBTYPE_TRACE = 4;

	/**
	 * Computed once, at class load: it needs INFO logging plus either the debug build flag or the
	 * profiler.performance property equal to 1. Reading Config here initializes that nested class.
	 */
	static public final boolean mEnableProfilingLog = (HTCIMMData.Config.IS_HTC_DEBUG
            || NonAndroidSDK.AILSystemProperties.getInt("profiler.performance", 0) == 1)
            && IMELog.isLoggable(Log.INFO);

    static public Trace mTrace = null;
    static public boolean sIsTraceKeyboard = false;

	public static final int QWERTY_TYPE_1 = 1;
	public static final int QWERTY_TYPE_2 = 2;
	/**
	 * The default, 2, makes getPortKBVHeight leave out the swipe pad height.
	 */
	static public int sQwertyType = QWERTY_TYPE_2;

	public static boolean bIsHandwritingPanelDown = false;
	
	static public int DEBUG_DHA = 2;
	static public boolean mShowDHAHint = false;
	static public boolean isDHA_ON = false;
	static public boolean mShowDHALine = false;
	static public int mDivWidth = 0;
	
	static public int mThemeTextSelectionColor = 0;
	
	static final public String SETTING_MODIFIED = "htc.ime.settings.modified";
	/*
	  * IME MMR related values
	  */
	static public boolean mMMRFromM = false;
	static public boolean mBackToMMR = false;
	/**
	 * Refers to MMR_DEFAULT_TARGET_SIP, declared below; that is a compile-time constant, so this
	 * forward use reads -1, not 0.
	 */
	static public int mMMRTargetSip = HTCIMMData.MMR_DEFAULT_TARGET_SIP;
	static public final int MMR_TARGET_NORMAL_SIP = 1;
	static public final int MMR_TARGET_SYMBOL_SIP = 2;
	static public final int MMR_TARGET_EMOJI_SIP = 3;	
	static public final int MMR_DEFAULT_TARGET_SIP = -1;
	static public final String MMR_FROM_M_STR="htcime.input.lang";
	static public boolean mChangeMMRImmediately = false;
	static public int mMyanmarLastTypedPosition = -1;
	
	public static final long ONE_LONG = 1l;
	/**
	 * Blank finals assigned by the static initializer from the SKU id.
	 */
	static public final boolean IS_MMR_PROJECT;

	public static final boolean IS_CN_PROJECT;
	public static String[] SUPPORT_RETURN_IME_ID = new String[2];
	public static String RETURN_IME_ID;
	/*
	  * Save the flag to check if  language switch dialog has been executed.
	  */
	static public boolean mLangSwitchDialogExecute = false;
	/**
	 * Two slots each, matching the mCacheKeyboard_Port (0) and mCacheKeyboard_Land (1) indices.
	 */
	static public int[] mCacheKeyboardID = new int[2];
	static public Keyboard[] mCacheKeyboard = new Keyboard[2];
	static public boolean mInformSPCChangeOfLang = false;

	static public boolean mLastSipIsSymbol = false;
	static public boolean mCurSipIsSymbol = false;
	/**
	 * Starts true, which makes isVoiceKeyEnable return true whatever the switcher reports.
	 */
	static public boolean mIsIFlyExist = true;
    public static boolean mIsVoiceInputEnable = true;

	/**
	 * Read by countSIPUsage; the empty default makes it count nothing.
	 */
	public static String mPrevSIPName = "";
	public static boolean mShowSmileyKey = true;
	public static boolean mIsDisableLangSwitch = false;

	/**
	 * 0 means not loaded; getStatusBarHeight fills it on its first call with a non-null context.
	 */
	public static int mStatusBarHeight = 0;

	public static String HTC_IME_PACKAGENAME = "com.htc.sense.ime";
	
	static public int m2LinesWCLIdx = -1;
		
	static public String m2LinesWCLTopText = "";
	
	/**
	 * Set only by the static initializer, for a fixed list of CIDs; false otherwise.
	 */
	public static boolean sIs_UK_Dollar_First;
	
	static {
		// This block runs after every field initializer above it, in textual order. It fills the
		// candidate slots, reads the device values, then derives the flags. Since getACCvalue
		// falls back to SKU 0 when nothing is read, IS_MMR_PROJECT and IS_CN_PROJECT are then both
		// false, because neither list contains 0.
		for (int i = 0; i < 5; i++) {
			mWCLText[i] = "";
			mWCLIdx[i] = -1;
		}
		// Must come before the CID and SKU checks below, which read the values it sets.
		getACCvalue();
		if (sCID.equals("ORANG001") || sCID.equals("HTC__001") || sCID.equals("T-MOB005") ||
		    sCID.equals("VODAP001") || sCID.equals("VODAP034") || sCID.equals("O2___001") ||
		    sCID.equals("H3G__001") || sCID.equals("VIRGI001")) {
		    sIs_UK_Dollar_First = true;
		}
		IS_MMR_PROJECT = sSKUid == 4 || sSKUid == 78 || sSKUid == 125;
		IS_CN_PROJECT = (sSKUid == 25 || sSKUid == 26 || sSKUid == 27 || sSKUid == 29 || sSKUid == 102);
	}

	public static  int getStatusBarHeight(Context context) {
		// The literal 2 is DIMEN_STATUS_BAR_HEIGHT. A result of 0 is not treated as loaded, so a
		// null context or a zero dimension is tried again on the next call.
		if (mStatusBarHeight == 0 && context != null) {
			mStatusBarHeight = context.getResources().getDimensionPixelSize(getInternalId(2));
		}
		return mStatusBarHeight;
	}
	final static private int DIMEN_STATUS_BAR_HEIGHT = 2;
	final static private int ID_SEEKBAR = 3;
	/**
	 * Get internal id from framework.
	 * type : 2, dimen: status_bar_height
	 * type : 3. id: seekbar
	 * @return the resource id, or -1 for an unknown type or on failure
	 */
	static private int getInternalId(int type)
	{
		// getIdentifier returns 0 when the name is absent, and that 0 is passed back as is, so -1
		// comes only from an unknown type or an exception. A cached 0 is looked up again on the
		// next call.
		try {
			switch (type) {
			case DIMEN_STATUS_BAR_HEIGHT:
				if (id_dimen_status_bar_height == 0) {
					id_dimen_status_bar_height = Resources.getSystem().getIdentifier("status_bar_height", "dimen", INTERNAL_PACKAGE_NAME);
				}
				return id_dimen_status_bar_height;
			case ID_SEEKBAR:
				if (id_id_seekbar == 0) {
					id_id_seekbar = Resources.getSystem().getIdentifier("seekbar", "id", INTERNAL_PACKAGE_NAME);
				}
				return id_id_seekbar;
			}
		}
		catch (Exception e) {
			Log.w(TAG, "Exception occurred in getInternalId():", e);
		}
		return -1;
	}
	/**
	 * Get seekbar id from framework.
	 * type : 3. id: seekbar
	 * @return the resource id, or -1 on failure
	 */
	static public int getFrameworkSeekBarId()
	{
		return (getInternalId(ID_SEEKBAR));
	}

	/**
	 * Per-method output modes read by getIMOutputType; each holds a CHINESE_OUTPUT_* value and
	 * starts at 0, traditional.
	 */
	public static int chinese_output_mode_global = 0;
	public static int chinese_output_mode_zy = 0;
	public static int chinese_output_mode_cj = 0;
	public static int chinese_output_mode_py = 0;
	public static int chinese_output_mode_st = 0;
	public static int chinese_output_mode_hw = 0;
	/**
	 * Returns the output mode configured for the given Chinese input method.
	 * 
	 * @param iChrType one of the CHINESE_INPUT_* constants
	 * @return one of the CHINESE_OUTPUT_* constants, or 0 for an unknown type
	 */
	private static int getIMOutputType(int iChrType) {
		// An unknown type returns 0, the same value as CHINESE_OUTPUT_TRADITIONAL.
		int iReturn = 0;

		switch (iChrType) {
		case HTCIMMData.CHINESE_INPUT_ZY:
			iReturn = HTCIMMData.chinese_output_mode_zy;
			break;

		case HTCIMMData.CHINESE_INPUT_CJ:
			iReturn = HTCIMMData.chinese_output_mode_cj;
			break;

		case HTCIMMData.CHINESE_INPUT_PY:
			iReturn = HTCIMMData.chinese_output_mode_py;
			break;

		case HTCIMMData.CHINESE_INPUT_ST:
			iReturn = HTCIMMData.chinese_output_mode_st;
			break;
			
		case HTCIMMData.CHINESE_INPUT_HW:
			iReturn = HTCIMMData.chinese_output_mode_hw;
			break;
		}

		return iReturn;
	}

	public static int getChineseOutType(int iChrType) {
		// The global mode wins when it is traditional (0) or simplified (1); any other value, such
		// as CHINESE_OUTPUT_BOTH, defers to the per-method mode. For example, global 2 with
		// CHINESE_INPUT_PY returns chinese_output_mode_py.
		switch (HTCIMMData.chinese_output_mode_global) {
		case HTCIMMData.CHINESE_OUTPUT_TRADITIONAL:
			return HTCIMMData.CHINESE_OUTPUT_TRADITIONAL;

		case HTCIMMData.CHINESE_OUTPUT_SIMPLIFIED:
			return HTCIMMData.CHINESE_OUTPUT_SIMPLIFIED;
		
		default:
			return HTCIMMData.getIMOutputType(iChrType);
		}
	}	

/**
 * Build flags evaluated once, when this nested class is first used, from system properties read
 * through NonAndroidSDK.
 */
public static class Config {
	public static final boolean IS_DEBUG_VERSION = false;
    /**
     * True only for an exact match with "test-keys"; a tag list that holds other entries as well
     * does not match.
     */
    public static final boolean IS_TESTKEY_ROM = NonAndroidSDK.AILSystemProperties.get("ro.build.tags", "")
            .equals("test-keys");
    /**
     * Case-insensitive brand comparison; a missing property reads as "" and gives false.
     */
    public static final boolean IS_HTC_ROM = NonAndroidSDK.AILSystemProperties.get("ro.product.brand", "")
            .equalsIgnoreCase("HTC");
    public static final boolean IS_HTC_DEBUG = (NonAndroidSDK.HtcAdded.Htc_DEBUG_flag)
            ? true : false;

}

/**
 * Settings writers that check permissions first: if neither WRITE_SETTINGS nor
 * WRITE_SECURE_SETTINGS is held, the write is skipped with no error and no return value.
 */
public static class SettingUtil {
        private static final String PERMISSION_WRITE_SECURE_SETTING = "android.permission.WRITE_SECURE_SETTINGS";
        private static final String PERMISSION_WRITE_SETTING = "android.permission.WRITE_SETTINGS";
    
public static class Global {
        public static void putInt(Context context, ContentResolver resolver, String name, int value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS")
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.Global.putInt(resolver, name, value);
            }
        }
    }
public static class Secure {
        public static void putString(Context context, ContentResolver resolver, String name, String value) {
            if (HTCIMMData.hasPermission(context , "android.permission.WRITE_SETTINGS")
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.Secure.putString(resolver, name, value);
            }
        }
    }
/**
 * Same permission check as Global and Secure; each put goes to the system settings table.
 */
public static class System {
        public static void putInt(Context context, ContentResolver resolver, String name, int value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS")
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.System.putInt(resolver, name, value);
            }
        }
        /**
         * The boxed Float is unboxed when passed to Settings.System.putFloat, so a null value
         * throws NullPointerException once the permission check passes.
         */
        public static void putFloat(Context context, ContentResolver resolver, String name, Float value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS") 
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.System.putFloat(resolver, name, value);
            }
        }
        public static void putString(Context context, ContentResolver resolver, String name, String value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS") 
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.System.putString(resolver, name, value);
            }
        }
    }
    }

/**
 * Candidate-bar targets a selection can land on: the word list or one of its buttons.
 */
public enum WCLSELECTION {
		WORDS, 
		DROP_DOWN_BUTTON,
		ADD_WORD_BUTTON,
		CLOSE_BUTTON,
		WCL_ADDWORD_BTN
	}
}
