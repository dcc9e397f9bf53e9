/*
 * Loads input-method defaults from the customization provider, through
 * CustomizeUtil$CIDCustomizeUtil readers, into SharedPreferences and into static fields here and
 * in HTCIMMData. getCustomizationData is the main entry: when the stored "customization_loaded"
 * version is missing or older than CURRENT_VER, it runs getSIESettingData and records the version.
 * Then, on every call, it checks the stored formats, builds the locale lists and loads the CIME
 * SIP list once. getSIESettingData fills each preference only when it is absent, unless bReload is
 * set; reloadSIEData sets it to refresh everything. Because the state is shared statics, order
 * matters: for example, customizationLanguagePicker reads mLocaleLanguageNow, which
 * getCustomizationData sets just before calling it.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.trace.TraceConfig;
import com.htc.sense.ime.packageloader.IMEPackageLoader;
import com.htc.sense.ime.switcher.SIPSwitcherData;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SwitcherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomizeUtil {
    private static final String TAG = "Customize Utility";
    /**
     * Level passed to IMELog.isLoggable to gate the informational log lines in this class.
     */
    private static final int DEBUG = 2;
    /**
     * Compared with the float stored under "customization_loaded"; a device that stored a lower
     * value (for example 6.0 against 6.5) repeats the first-time load on the next
     * getCustomizationData call.
     */
    public static final float CURRENT_VER = 6.5f;

    /*******************************************
     * Check ATS tags
     *******************************************/
    private static final String ATSTAG = "HTC_IME_ATS";
    /**
     * Fixed when the class loads; every ATSTAG log line below checks it.
     */
    private final static boolean ATSLog = HTCIMMData.Config.IS_TESTKEY_ROM;

    /**
     * Makes getIMESettingsData do its work only once per class load; nothing here resets it.
     */
    private static boolean mSettingVariableIsReady = false;
    public static boolean mIsZHSupport = false;
    public static int mZHSIP = 0;
    /**
     * Starts at 12, the code zhInputMap gives to PinYin, and changes only when getDefaultSIP finds
     * a customized value.
     */
    public static int mDefSIP = 12;
    public static boolean mIsPYEnabled = false;
    public static boolean mIsSTEnabled = false;
    public static boolean mIsHWEnabled = false;
    public static boolean mIsZYEnabled = false;
    /**
     * Parallel to hardCodeSipItems: entry i of one pairs with entry i of the other, so Handwriting
     * pairs with "17". cimeConfigLoader loops over this array's length while indexing the other,
     * so both must keep the same length.
     */
    private static final String[] hardCodeListItems = {"Handwriting", "ZuhYin", "CangJie", "PinYin", "Stroke"};
    /**
     * execBootNeedTask reads entry 0 ("17") as the handwriting SIP, so reordering this array
     * changes that check.
     */
    private static final String[] hardCodeSipItems = {"17", "10", "8", "12", "14"};

    public static void getCustomizationData(Context ctx) {
        Resources mRes = ctx.getResources();
        SharedPreferences mPref = getDefaultSharedPreferences(ctx);
        // A missing key yields CURRENT_VER, so the parse succeeds on a fresh install; a stored
        // value that is not a number would throw NumberFormatException here.
        float lastVersion = Float.parseFloat(mPref.getString("customization_loaded", String.valueOf(CURRENT_VER)));
        boolean mFirstTimeLoad = true;

        // The load is skipped only when the key exists and its version is at least CURRENT_VER.
        // For example, a stored "6.5" skips it, while a stored "6.0" runs it again because 6.5 <=
        // 6.0 is false.
        if (mPref.contains("customization_loaded") && CURRENT_VER <= lastVersion) {
            mFirstTimeLoad = false;

            if (IMELog.isLoggable(3))
                IMELog.d(false, TAG, "already loaded ...");
        }

        if (mFirstTimeLoad == true) {
            // bReload false means only missing preferences are filled, so values already stored
            // survive a version upgrade.
            getSIESettingData(ctx, false);
            // The key is present here only when an older version was recorded, which separates an
            // upgrade from a fresh install.
            if (mPref.contains("customization_loaded")) {
                // This is to let run LangSwitchDialog when get setting data from DB
                HTCIMMData.mLangSwitchDialogExecute = true;
                // Persisted so the read at the end of this method restores the flag into
                // HTCIMMData.
                mPref.edit().putBoolean(mRes.getString(R.string.sh_LangSwitchDialogExecute), true).apply();
            } else {
                // On a fresh install, the current locale is applied directly and the LocaleChange
                // flag is cleared, so the locale-change check further down does not apply it a
                // second time.
                Locale currentLocale = mRes.getConfiguration().locale;
                SwitcherUtils.localeChangeUpdate(ctx, currentLocale.getLanguage(), currentLocale.getCountry());
                HTCIMMData.SettingUtil.System.putInt(ctx, ctx.getContentResolver(), "LocaleChange", 0);

                // Default keyboard order starts with the PinYin phone layout.
                if( HTCIMMData.IS_CN_PROJECT ) {
                    // Produces the order string "PinYin-phone;".
                    StringBuilder mTmpSipOrder = new StringBuilder();
                    mTmpSipOrder.append("PinYin").append("-").append("phone").append(";");
                    mPref.edit().putString(mRes.getString(R.string.sh_KeyBoard_Order), mTmpSipOrder.toString()).apply();
                }
            }
            // Written only after the loading above succeeds; if an exception escapes earlier, the
            // key stays unchanged and the load is tried again next time.
            mPref.edit().putString("customization_loaded", String.valueOf(CURRENT_VER)).apply();
            // Logs only when ATSLog is set.
            getATSLog(ctx); // For ATS log
        }

        // These must be set before customizationLanguagePicker runs, because its label choice
        // compares mLocaleLanguageNow with "zh".
        HTCIMMData.mLocaleLanguageNow = mRes.getConfiguration().locale.getLanguage();
        HTCIMMData.mLocaleCountryNow = mRes.getConfiguration().locale.getCountry();
        SPUtils.checkSettingFormat(ctx);

        // Runs on every call, not only on first load, and also rebuilds the language-pack lists
        // from what is installed.
        dataFormatCheck(ctx);
        loadHWRSIPfromCID(ctx);

        // Load the SIP which can be supported by this project
        customizationLanguagePicker(ctx);

        // Guarded by its own preference flag, so the CIME SIP list is built once per data set.
        cimeConfigLoader(ctx);

        // The current in-memory prediction value serves as the default when the preference is
        // absent.
        HTCIMMData.mWordComplete = mPref
                .getBoolean(mRes.getString(R.string.sh_WordWrapAll), HTCIMMData.mQWERTYPrediction);

        // Judging if system locale is changed
        int locale_change = Settings.System.getInt(ctx.getContentResolver(), "LocaleChange", -1);
        if( 1 == locale_change ) {
            Locale currentLocale = mRes.getConfiguration().locale;
            SwitcherUtils.localeChangeUpdate(ctx, currentLocale.getLanguage(), currentLocale.getCountry());
            HTCIMMData.SettingUtil.System.putInt(ctx, ctx.getContentResolver(), "LocaleChange", 0);
        }

        HtcDAM.loadDAMConstants(ctx);
        // Reads back the flag that an upgrade may have stored above; a missing value means false.
        HTCIMMData.mLangSwitchDialogExecute = mPref.getBoolean(mRes.getString(R.string.sh_LangSwitchDialogExecute),
                false);
    }

    // Read from cid related place

    public static void getIMESettingsData(Context ctx) {
        // Everything inside runs only on the first call; the flag is set last, so a call that
        // throws midway is retried in full.
        if( !mSettingVariableIsReady ) {
            Resources mRes = ctx.getResources();
            SharedPreferences mPref = getDefaultSharedPreferences(ctx);

            getZHSupportData(ctx);

            loadZHSIPfromCID(ctx);

            // Runs after the two loaders above and may overwrite mDefSIP from customization.
            getDefaultSIP(ctx);

            constructSipListResourceFromCIDRule(ctx);

            HTCIMMData.mWordComplete = mPref.getBoolean(mRes.getString(R.string.sh_WordWrapAll),
                    HTCIMMData.mQWERTYPrediction);

            // The CMCC request flag simply follows the CN project flag.
            HTCIMMData.sFeature_CMCC_Request = HTCIMMData.IS_CN_PROJECT;
            mSettingVariableIsReady = true;
        }
    }

    /**
     * Copies stored user settings into the static HTCIMMData flags. A missing preference falls
     * back to a fixed default (sound off, vibration on, 1220 spell check off, both prediction
     * modes on) or, for the two QWERTY settings, to whatever value is already in memory.
     */
    public static void getIMEServiceData(Context ctx) {
        Resources mRes = ctx.getResources();
        SharedPreferences mPref = getDefaultSharedPreferences(ctx);

        HTCIMMData.mIsVoiceInputEnable = HTCIMMData.isVoiceKeyEnable();

        // Load Sound Feedback Setting
        HTCIMMData.mSoundFlag = mPref.getBoolean(mRes.getString(R.string.sh_SoundFeedBack), false);

        // Load Vibration Setting
        HTCIMMData.mVibrationFlag = mPref.getBoolean(mRes.getString(R.string.sh_VibrationFeedBack), true);

        // Load Spell Check Setting
        HTCIMMData.mSpellingCheck = mPref.getBoolean(mRes.getString(R.string.sh_STCheck), false);

        // Load STQwerty Status
        HTCIMMData.mQWERTYSpellingCheck = mPref.getBoolean(mRes.getString(R.string.sh_STQwertyCheck),
                HTCIMMData.mQWERTYSpellingCheck);

        // Load Word Completion
        HTCIMMData.mQWERTYPrediction = mPref.getBoolean(mRes.getString(R.string.sh_WordWrapAll),
                HTCIMMData.mQWERTYPrediction);
        // Word completion mirrors the QWERTY prediction flag that was just loaded.
        HTCIMMData.mWordComplete = HTCIMMData.mQWERTYPrediction;

        // Load 12key prediction
        HTCIMMData.mPredictionMode_Usr = mPref.getBoolean(mRes.getString(R.string.sh_PredictionMode_1220), true);

        // Load hardware keyboard prediction
        HTCIMMData.mHWQWERTYPrediction = mPref.getBoolean(mRes.getString(R.string.sh_PredictionMode_HWQWERTY), true);

        // Keyboard download features are disabled
        HTCIMMData.sFeature_KeyboardDownload = false;
        HTCIMMData.sFeature_KeyboardUpdateAutoCheck = false;
    }

    /**
     * Sets Chinese support to true regardless of the context; updateZHSupportInfo can later lower
     * it from the installed packages.
     */
    private static void getZHSupportData(Context ctx) {
        //TODO: need to do something to check what kind of data is available for current support package
        mIsZHSupport = true;
    }

    /**
     * Always enables handwriting and returns true; getCustomizationData ignores the return value.
     */
    private static boolean loadHWRSIPfromCID(Context ctx) {
        //TODO: need to read the status of cid to check HWKB enabled or not.
        HTCIMMData.mIsEnableHandWriting = true;
        return HTCIMMData.mIsEnableHandWriting;
    }

    /**
     * Assigns the fixed value 62, whatever the context.
     */
    private static void loadZHSIPfromCID(Context ctx) {
        // TODO: need to list out all SIP which CID rule allow user to use
        CustomizeUtil.mZHSIP = 62;
    }

    /**
     * Reads the default keyboard type from the "system_defaultInputMethod" data and maps it to a
     * SIP code in mDefSIP.
     */
    private static void getDefaultSIP(Context ctx) {
        // Default SIP comes from CID; it stays unchanged when CID has no value.
        int ret;
        String mTmpStr;
        String default_sip = null;

        CustomizeUtil$CIDCustomizeUtil mMapper = new CustomizeUtil$CIDCustomizeUtil(ctx, "system_defaultInputMethod");
        mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mMapper.getIMEDataSet(), "default_IME_keyboard_type", "default");
        // A null or empty value leaves mDefSIP as it was.
        if ( mTmpStr != null && !mTmpStr.equalsIgnoreCase("") ) {
            if (IMELog.isLoggable(DEBUG))
                IMELog.i(false, TAG, "getDefaultSIP() default_sip - " + mTmpStr);

            // Mapping old handwriting to zhuyin
            if( "Handwriting".equalsIgnoreCase(mTmpStr) ) {
                // Because of this remap, a customized "Handwriting" yields 10 (ZuhYin) from this
                // method rather than 17.
                mTmpStr = "ZuhYin";
            }
            default_sip = mTmpStr;

            ret = zhInputMap(default_sip);
            CustomizeUtil.mDefSIP = ret;
            if (IMELog.isLoggable(DEBUG))
                IMELog.i(false, TAG, "getDefaultSIP() - ret - " + ret);
        }
    }

    /**
     * Compares case-insensitively. Any name not listed, such as "Stroke", falls back to 17, the
     * same code as Handwriting. A null argument would throw, so callers pass a checked non-null
     * string.
     */
    private static int zhInputMap(String s) {
        int ret = 17;

        if( IMELog.isLoggable(DEBUG))
            IMELog.i(false, TAG, "zhInputMap - s - " + s);

        if(s.equalsIgnoreCase("Handwriting")) {
            ret = 17;
        } else if( s.equalsIgnoreCase("ZuhYin")) {
            ret = 10;
        } else if(s.equalsIgnoreCase("CangJie")) {
            ret = 8;
        } else if(s.equalsIgnoreCase("PinYin")) {
            ret = 12;
        }

        return ret;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context ctx) {
        return SIPUtils.getDefaultSharedPreferences(ctx);
    }

    /**
     * Only raises the stored "MODIFIED" level and ignores levels of 0 or below. For example,
     * stored 0 with level 1 writes 1, while stored 3 with level 1 leaves 3.
     */
    private static void commitModifiedLevel(SharedPreferences sp, int level) {
        if (level > 0 && level > sp.getInt("MODIFIED", 0)) {
            sp.edit().putInt("MODIFIED", level).apply();
        }
    }

    private static void dataFormatCheck(Context ctx) {
        Resources mRes = ctx.getResources();
        SharedPreferences mPref = getDefaultSharedPreferences(ctx);
        // Both values are read through SPUtils.spGet and cast, so the stored types must match the
        // casts or a ClassCastException follows.
        int dbVer = (Integer)SPUtils.spGet(mPref, mRes, R.string.sh_LangMode, "");
        long lngVer = (Long)SPUtils.spGet(mPref, mRes, R.string.sh_SIPMapVer, "");
        // When both values read as zero, both are set to 1 as the initial format markers.
        if( dbVer == 0 && lngVer == 0L ) {
            SPUtils.spPut(mPref, mRes, R.string.sh_LangMode, 1);
            SPUtils.spPut(mPref, mRes, R.string.sh_SIPMapVer, 1L);
        }
        // The language-pack lists are rechecked on every call, whether or not the markers were
        // just written.
        dataFormatCheckLangPack(ctx);
    }

    /**
     * Rewrites the three '|'-separated language lists so that each keeps only entries with an
     * installed input package. It adds the "Latin|" and "Indic|" markers to the Latin list when
     * the IMM list or the Indic list keeps any entry.
     */
    public static void dataFormatCheckLangPack(Context ctx) {
        Resources mRes = ctx.getResources();
        SharedPreferences mPref = getDefaultSharedPreferences(ctx);
        String sh_LatinIMMName = mRes.getString(R.string.sh_LatinIMMName);
        String sh_IMM = mRes.getString(R.string.sh_IMM);
        String sh_IndicIMMName = mRes.getString(R.string.sh_IndicIMMName);
        String tmpStrForLatinIMMName = mPref.getString(sh_LatinIMMName, "");
        String tmpStrForIMM = mPref.getString(sh_IMM, "");
        String tmpStrForIndicIMMName = mPref.getString(sh_IndicIMMName, "");

        // Here is patch to patch invalid LatinIMM, IMM at first
        tmpStrForLatinIMMName = tmpStrForLatinIMMName.replace("Latin"+"\u007C", "").replace("Indic"+"\u007C", "");

        // The regex escapes '|' because split takes a pattern. An empty stored string still splits
        // into one empty item, which goes through the installation check like any other entry.
        String strIMMList[] = tmpStrForIMM.split("\\"+"\u007C");
        String strIndicIMMList[] = tmpStrForIndicIMMName.split("\\"+"\u007C");
        String strLatinIMMList[] = tmpStrForLatinIMMName.split("\\"+"\u007C");

        tmpStrForIMM = "";
        tmpStrForIndicIMMName = "";
        tmpStrForLatinIMMName = "";

        // Check English IMM and Indic IMM
        ArrayList<String> filterdCIDList = filterWithPackageInstalled(ctx, strIMMList);
        // For example, an IMM list "A|B|" where only A is installed becomes "A|", and the Latin
        // list starts with "Latin|".
        if( filterdCIDList.size() > 0 ) {
            tmpStrForLatinIMMName += "Latin"+"\u007C";
        }
        // An entry is appended once when any engine reports it as installed.
        for( String s : filterdCIDList ) {
            tmpStrForIMM += s + "\u007C";
        }
        filterdCIDList = filterWithPackageInstalled(ctx, strIndicIMMList);
        if( filterdCIDList.size() > 0 ) {
            tmpStrForLatinIMMName += "Indic"+"\u007C";
        }
        for( String s : filterdCIDList ) {
            tmpStrForIndicIMMName += s + "\u007C";
        }

        // Check additionalLatinIMM
        filterdCIDList = filterWithPackageInstalled(ctx, strLatinIMMList);
        for( String s : filterdCIDList ) {
            tmpStrForLatinIMMName += s + "\u007C";
        }

        // Save the mapping into data base
        mPref.edit().putString(sh_LatinIMMName, tmpStrForLatinIMMName).putString(sh_IMM, tmpStrForIMM).putString(sh_IndicIMMName, tmpStrForIndicIMMName).commit();
    }

    /**
     * Fills keyboard, prediction, trace, feedback, haptic and Zhuyin preferences from
     * customization. Each block runs only when its key is absent or bReload is true. Some blocks
     * store a default when customization has no value, while others store nothing, leaving the key
     * absent so it is looked up again on the next call.
     */
    public static void getSIESettingData(Context ctx, boolean bReload) {

        Resources mRes = ctx.getResources();
        SharedPreferences mPref = getDefaultSharedPreferences(ctx);

        String mTmpStr = null;
        boolean isPredict;

        // Each reader caches its Bundle on the first getIMEDataSet call, so the many lookups below
        // query the provider once per key; mLangRelatedMapper is used only as the keyboard-type
        // fallback.
        CustomizeUtil$CIDCustomizeUtil mSIPMapper = new CustomizeUtil$CIDCustomizeUtil(ctx,
                "system_defaultInputMethod");

        CustomizeUtil$CIDCustomizeUtil mLangRelatedMapper = new CustomizeUtil$CIDCustomizeUtil(ctx,
                "system_InputMethod");

        CustomizeUtil$CIDCustomizeUtil mRes_SettingsProvider = new CustomizeUtil$CIDCustomizeUtil(ctx,
                "SettingsProvider_res");

        if (IMELog.isLoggable(DEBUG))
            IMELog.d(false, TAG, "getSIESettingData...");

        // For QWERTY predict
        if (!mPref.contains(mRes.getString(R.string.sh_WordWrapAll))
                || bReload) {

            if (IMELog.isLoggable(DEBUG))
                IMELog.i(false, TAG, "first time load from database, predict_qwerty");
            isPredict = true; // Default is "on"

            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_prediction_set",
                    "qwerty");

            // The true assigned above matters only for the log; a null value skips the write
            // entirely.
            if (mTmpStr != null) {
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                mPref.edit().putBoolean(mRes.getString(R.string.sh_WordWrapAll), isPredict).apply();
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "qwerty_predict - " + isPredict);
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Prediction_QWERTY > " + mTmpStr);
            }
        }
        /*  Mapping CID status to prediction_1220 */
        if (!mPref.contains(mRes.getString(R.string.sh_PredictionMode_1220))
                || bReload) {

            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, "first time load from database, predict_1220");
            isPredict = true; // Default is "on"
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_prediction_set",
                    "1220");
            if (mTmpStr != null) {
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                mPref.edit().putBoolean(mRes.getString(R.string.sh_PredictionMode_1220), isPredict).apply();

                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "predict_1220 - " + isPredict);
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Prediction_1220 > " + mTmpStr);
            }
        }

        // Unlike the two blocks above, this one always writes, storing false when customization
        // has no value.
        if (!mPref.contains(mRes.getString(R.string.sh_PredictionMode_HWQWERTY))
                || bReload) {
            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, "first time load from database, predict_hardware_qwerty");
            isPredict = false;
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_prediction_set",
                    "hw_qwerty");

            if (mTmpStr != null) {
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "hwkb_predict - " + isPredict);
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : HW_Prediction > " + mTmpStr);
            }

            mPref.edit().putBoolean(mRes.getString(R.string.sh_PredictionMode_HWQWERTY), isPredict).apply();
        }

        // For Trace Prediction
        if (!mPref.contains(mRes.getString(R.string.sh_TracePredictConfig))
                || bReload) {

            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, "first time load from database, trace prediction");
            isPredict = false; // Default is "off"

            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_trace_prediction",
                    "default");

            if (mTmpStr != null) {
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "[traceConfigLoader] trace prediction - " + isPredict);
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Trace_prediction > " + mTmpStr);
            } else {
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "[traceConfigLoader] (Load value from DB failed!!)  trace prediction - " + isPredict);
                isPredict = false;
            }

            mPref.edit().putBoolean(mRes.getString(R.string.sh_TracePredictConfig), isPredict).apply();

        }

        // For Trace Stroke Color Type
        if( !mPref.contains(mRes.getString(R.string.sh_TraceThemeType)) || bReload) {
            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, "first time load from database, trace stroke color type");

            int colorType;
            String colorTypeString = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mSIPMapper.getIMEDataSet(), "trace_stroke_color_type",
                    "default");
            try {
                colorType = Integer.parseInt(colorTypeString);
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "[getSIESettingData] trace stroke color type - " + colorType);

                if (ATSLog) {
                    Log.i(ATSTAG, "Cust_Keyboard_Setting   : Trace_stroke_color_type > " +
                        colorTypeString);
                }
                if(!TraceConfig.isValidStrokeColorType(colorType)) {
                    Log.e(TAG, "[getSIESettingData] Default trace stroke color type is not valid!  value:" + colorType);
                    colorType = Integer.parseInt("1");
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "[getSIESettingData] IME parses default trace stroke color type from customization fail! " + e.getMessage());
                colorType = Integer.parseInt("1");
            }

            SPUtils.spPut(mPref, mRes, R.string.sh_TraceThemeType, Integer.toString(colorType));
        }

        // For Trace Active On All Field
        if (!mPref.contains(mRes.getString(R.string.sh_TraceActiveOnAllField))
                || bReload) {

            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, "first time load from database, trace active on all field");
            isPredict = false; // Default is "off"

            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "trace_active_on_all_field",
                    "default");

            if (mTmpStr != null) {
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "[getSIESettingData] trace active on all field - " + isPredict);
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Trace_active_on_all_field > " + mTmpStr);
            } else {
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, "[getSIESettingData] (Load value from DB failed!!) trace active on all field - " + isPredict);
                isPredict = false;
            }

            mPref.edit().putBoolean(mRes.getString(R.string.sh_TraceActiveOnAllField), isPredict).apply();
        }

        // For QWERTY spell check
        if (!mPref.contains(mRes.getString(R.string.sh_STQwertyCheck))
                || bReload) {
            isPredict = true; // Default is "on"

            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_spellcheck_set",
                    "qwerty");

            if (mTmpStr != null) {
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                mPref.edit().putBoolean(mRes.getString(R.string.sh_STQwertyCheck), isPredict).apply();
                HTCIMMData.mQWERTYSpellingCheck = isPredict;
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Spell_Correction_Qwerty > " + mTmpStr);
            }
        }
        /* 1220 Mode spell check */
        if (!mPref.contains(mRes.getString(R.string.sh_STCheck))
                || bReload) {
            isPredict = false; // Default is "off"
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_spellcheck_set",
                    "1220");
            if (mTmpStr != null) {
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                mPref.edit().putBoolean(mRes.getString(R.string.sh_STCheck), isPredict).apply();
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Spell_Correction_1220 > " + mTmpStr);
            }
        }

        // For default KeyboardType.
        if (!mPref.contains(mRes
                .getString(R.string.sh_Input_StartingKeyboardType))
                || bReload) {

            // Try to load value from the default input method settings first
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_keyboard_type",
                    "default");

            // For other cases, try to load from system_InputMethod
            if (mTmpStr == null) {
                // The general input-method data is consulted only when the default-input-method
                // data has no keyboard type.
                mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                        mLangRelatedMapper.getIMEDataSet(),
                        "default_IME_keyboard_type",
                        "default");
            }

            if (null != mTmpStr) {
                String tmp = mTmpStr;
                // The raw string is stored unchanged; when both sources lack a value, nothing is
                // written.
                SPUtils.spPut(mPref, mRes, R.string.sh_Input_StartingKeyboardType, mTmpStr);
                if (IMELog.isLoggable(DEBUG))
                    IMELog.i(false, TAG, " tmp - " + tmp);
            }
        }

        // For Stroke speed level
        if (!mPref.contains(mRes.getString(R.string.sh_HKStrokSpeedLevel))
                || bReload) {
            // Starts at 2. A non-numeric value makes Integer.parseInt throw, and because nothing
            // here catches it, the rest of this method is skipped.
            int stroke_speed_level = 2;
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_stroke_speed_level",
                    "default");
            if (mTmpStr != null && mTmpStr.length() != 0) {
                stroke_speed_level = Integer.parseInt(mTmpStr);
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Stroke_Speed_Level > " + stroke_speed_level);
            }

            // Clamped into 1..5, with out-of-range low values reset to 2: "9" becomes 5, "0"
            // becomes 2, and "3" stays 3.
            if( 5 < stroke_speed_level ) {
                stroke_speed_level =5;
            } else if( stroke_speed_level <= 0 ) {
                stroke_speed_level = 2;
            }

            mPref.edit().putInt(mRes.getString(R.string.sh_HKStrokSpeedLevel), stroke_speed_level).apply();
        }

        // Runs on every call, whatever bReload is, normalizing the stored IKB values.
        initIKBData(mRes, mPref);

        // For Vibration
        if (!mPref.contains(mRes.getString(R.string.sh_VibrationFeedBack))
                || bReload) {
            if (IMELog.isLoggable(DEBUG))
                IMELog.d(false, TAG, "[otherConfigLoader]first time load from database");

            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_vibrate_set",
                    "default");
            // Stored only when customization supplies a value.
            if (mTmpStr != null) {

                isPredict = false;
                if ("yes"
                        .equalsIgnoreCase(mTmpStr)) {
                    isPredict = true;
                } else {
                    isPredict = false;
                }
                mPref.edit().putBoolean(mRes.getString(R.string.sh_VibrationFeedBack), isPredict).apply();
                if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Vibrate_when_typing > " + mTmpStr);
            }
        }
        // For Sound
        if (!mPref.contains(mRes.getString(R.string.sh_SoundFeedBack))
                || bReload) {

            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mSIPMapper.getIMEDataSet(),
                    "default_IME_sound_set", "default");

            // Always writes. "yes" turns sound on with feedback type "2"; anything else, including
            // no value, turns it off with type "0".
            if (mTmpStr != null && "yes".equalsIgnoreCase(mTmpStr)) {
                isPredict = true;
                mPref.edit().putBoolean(mRes.getString(R.string.sh_SoundFeedBack), isPredict).apply();
                SPUtils.spPut(mPref, mRes, R.string.sh_SoundFeedBackType, "2");
            } else {
                isPredict = false;
                mPref.edit().putBoolean(mRes.getString(R.string.sh_SoundFeedBack), isPredict).apply();
                SPUtils.spPut(mPref, mRes, R.string.sh_SoundFeedBackType, "0");
            }
            if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Sound_feedback > " + mTmpStr);
        }

        // For Haptic
        getSIEHapticSettingData(mRes_SettingsProvider, mPref, mRes,  bReload);

        // load Zhuyin phrase input setting
        if( !mPref.contains(mRes.getString(R.string.sh_CPZYSmartInput)) || bReload ) {
            // When the feature flag is off, nothing is stored, and this block is evaluated again
            // on the next call.
            if( HTCIMMData.sFeature_ZY_Phrase_Input ) {
                mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                        mSIPMapper.getIMEDataSet(),
                        "zhuyin_phrase_input", "default");
                if( null != mTmpStr && mTmpStr.length() != 0 ) {
                    // Only "1" enables smart input; a non-numeric value throws
                    // NumberFormatException out of this method.
                    int value = Integer.parseInt(mTmpStr);
                    HTCIMMData.mCPZYSmartInput = 1 == value;
                    if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Zhuyin_Fuzzy > " + mTmpStr);
                } else {
                    // Default and enable
                    HTCIMMData.mCPZYSmartInput = true;
                }

                // The stored value is inverted: enabled stores "0" and disabled stores "1". For
                // example, a customized "1" becomes true and is stored as "0"; no value also gives
                // true and "0".
                SPUtils.spPut(mPref, mRes, R.string.sh_CPZYSmartInput, HTCIMMData.mCPZYSmartInput ? "0" : "1");
            }
        }

        // Marks the preferences as modified at level 1 or higher.
        commitModifiedLevel(mPref, 1);
    }

    /**
     * Reads six IKB-related values through spGet, rewrites any that read as -1 as 0 and writes
     * every value back, so every key ends up present. The casts require the stored types to match,
     * or a ClassCastException follows.
     */
    private static void initIKBData(Resources mRes, SharedPreferences mPref) {
        int sip = (Integer)SPUtils.spGet(mPref, mRes, R.string.sh_LatinIMMName, "Latin");
        long commonCid = (Long)SPUtils.spGet(mPref, mRes, R.string.sh_IMM, "English");
        long indicCid =  (Long)SPUtils.spGet(mPref, mRes, R.string.sh_IndicIMMName, "");
        int dbVer = (Integer)SPUtils.spGet(mPref, mRes, R.string.sh_LangMode, "");
        long lngVer = (Long)SPUtils.spGet(mPref, mRes, R.string.sh_SIPMapVer, "");
        long addLatinIme = (Long)SPUtils.spGet(mPref, mRes, R.string.sh_AdditionalLatinIMMName, "");
        commonCid = (commonCid==-1L)?0:commonCid;
        indicCid = (indicCid==-1L)?0:indicCid;
        dbVer = (dbVer==-1)?0:dbVer;
        lngVer = (lngVer==-1L)?0:lngVer;
        addLatinIme = (addLatinIme==-1L)?0:addLatinIme;
        SPUtils.spPut(mPref, mRes, R.string.sh_LatinIMMName, (sip==-1)?0:sip);
        SPUtils.spPut(mPref, mRes, R.string.sh_IMM, commonCid);
        SPUtils.spPut(mPref, mRes, R.string.sh_IndicIMMName, indicCid);
        SPUtils.spPut(mPref, mRes, R.string.sh_LangMode, dbVer);
        SPUtils.spPut(mPref, mRes, R.string.sh_SIPMapVer, lngVer);
        SPUtils.spPut(mPref, mRes, R.string.sh_AdditionalLatinIMMName, addLatinIme);
    }

    /**
     * Builds the entries for the first keyboard dialog as "name;1" (checked) or "name;0" strings.
     * It covers three groups from the switcher map: group 0 against the sh_IMM bitmask, group 1
     * against the Latin bitmask and group 2 against the Indic bitmask. An entry is listed when its
     * bit is set or when its code is in the customized list and installed. A null preference or
     * resource object gives an empty list.
     */
    public static List<String> get1stDialogItemData(Context ctx) {
        List<String> ret = new ArrayList<String>();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(ctx);
        Resources res = ctx.getResources();
        if (null != sp && null != res) {
            int IKB_latin = (Integer)SPUtils.spGet(sp, res, R.string.sh_LatinIMMName, "Latin");
            long IKB_common = (Long)SPUtils.spGet(sp, res, R.string.sh_IMM, "English");
            long IKB_indic = (Long)SPUtils.spGet(sp, res, R.string.sh_IndicIMMName, "");
            SIPSwitcherMapInfo SwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(ctx);

            String[] InputMode = res.getStringArray(R.array.switcher_LayoutDisplay);

            String strChecked = null;
            String strCheckedringList[] = null;

            CustomizeUtil$CIDCustomizeUtil mLangRelatedMapper = new CustomizeUtil$CIDCustomizeUtil(ctx,
                    "system_defaultInputMethod");

            // "checked_list" drives groups 1 and 2; "checked_list_latin" drives group 0.
            strChecked = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mLangRelatedMapper.getIMEDataSet(), "default_IKB_settings_checked", "checked_list");
            String strMultiChecked = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mLangRelatedMapper.getIMEDataSet(), "default_IKB_settings_checked", "checked_list_latin");
            if (null != strMultiChecked) {
                strCheckedringList = strMultiChecked.split(";");
            }

            // For auto checked, English
            for( SIPSwitcherMapInfo.LanguageMapInfo LangInfo : SwitcherMapInfo.getLanguageMapInfo(0) ) {
                boolean isChecked = false;
                boolean isInstalled = false;

                // Returns null when the Latin list is absent, which leaves isInstalled false; the
                // same filter result is recomputed for every entry in the group.
                ArrayList<String> tmpList = filterWithPackageInstalled(ctx, strCheckedringList);
                if( null != tmpList ) {
                    int max = tmpList.size();
                    for (int i = 0; i < max; i++) {
                        if (tmpList.get(i).equals(LangInfo.getCID())) {
                            isInstalled = true;
                            break;
                        }
                    }
                }
                // Judging the LangInfo whether it is selected or not
                if ((IKB_common & (1L << LangInfo.getIMMID())) != 0) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                if (isChecked || isInstalled) {
                    String tmpStr = LangInfo.getSettingDisplay();
                    // Entries whose display contains "English" are listed only when checked; other
                    // entries are listed when checked or when installed from the customized list.
                    if (tmpStr.contains("English")) {
                        // English is only listed when it is checked
                        if (isChecked)
                            ret.add(getKBListData(tmpStr, isChecked));
                    } else {
                        ret.add(getKBListData(tmpStr, isChecked));
                    }
                }
            }
            // Get checked_list
            if (null != strChecked) {
                strCheckedringList = strChecked.split(";");
            } else {
                strCheckedringList = null;
            }
            // For Chinese & other Options
            for( SIPSwitcherMapInfo.LanguageMapInfo LangInfo : SwitcherMapInfo.getLanguageMapInfo(1) ) {
                boolean isChecked = false;
                boolean isInstalled = false;

                // Without "checked_list", an entry here can appear only through its bit in the
                // Latin mask.
                if(null != strCheckedringList && null != strChecked) {
                    ArrayList<String> tmpList = filterWithPackageInstalled(ctx, strCheckedringList);
                    if( null != tmpList ) {
                        int max = tmpList.size();
                        for (int i = 0; i < max; i++) {
                            if (tmpList.get(i).equals(LangInfo.getCID())) {
                                isInstalled = true;
                                break;
                            }
                        }
                    }
                }
                if ((IKB_latin & (1L << LangInfo.getIMMID())) != 0) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                if( isChecked || isInstalled ) {
                    // The label comes from switcher_LayoutDisplay at IMMID - 1, so each IMMID in
                    // this group must be at least 1 and within that array's length.
                    ret.add(getKBListData(InputMode[LangInfo.getIMMID()-1], isChecked));
                }
            }
            // For Indic
            for( SIPSwitcherMapInfo.LanguageMapInfo LangInfo : SwitcherMapInfo.getLanguageMapInfo(2) ) {
                boolean isChecked = false;
                boolean isInstalled = false;

                if(null != strCheckedringList && null != strChecked) {
                    ArrayList<String> tmpList = filterWithPackageInstalled(ctx, strCheckedringList);
                    if( null != tmpList ) {
                        int max = tmpList.size();
                        for (int i = 0; i < max; i++) {
                            if (tmpList.get(i).equals(LangInfo.getCID())) {
                                isInstalled = true;
                                break;
                            }
                        }
                    }
                }
                // The Indic group uses the same "checked_list" installed check as group 1, but
                // takes its label from the map entry.
                if ((IKB_indic & (1L << LangInfo.getIMMID())) != 0) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                if( isChecked || isInstalled ) {
                    ret.add(getKBListData(LangInfo.getSettingDisplay(), isChecked));
                }
            }
        }
        return ret;
    }

    /**
     * For example, ("X", true) gives "X;1" and ("X", false) gives "X;0".
     */
    private static String getKBListData(String name, boolean checked) {
        StringBuilder mStrBuilder = new StringBuilder(name);
        mStrBuilder.append(";");
        if (checked) mStrBuilder.append("1");
        else mStrBuilder.append("0");
        return mStrBuilder.toString();
    }

    /**
     * Check the package is installed or not.
     * @param context the context
     * @param strCIDList the items to check
     * @return ArrayList<String>, the installed items, or null if there is nothing to check
     */
    private static ArrayList<String> filterWithPackageInstalled(Context context, String[] strCIDList) {

        // Each item is kept once it is reported installed by any supported engine, and the engine
        // search stops at that first match. Items keep their input order, and duplicate input
        // items are kept as duplicates. A new package loader is created on each call.
        ArrayList<String> ret = null;

        if (null != context && null != strCIDList && strCIDList.length > 0) {

            ret = new ArrayList<String>();
            IMEPackageLoader mPLoader = new IMEPackageLoader(context);

            ArrayList<String> mEngineList = mPLoader.getSupportEngine();

            for (String str : strCIDList) {
                for (int i = 0; i < mEngineList.size(); i++) {

                    if (mPLoader.isInputPackageInstalled(mEngineList.get(i), str, context)) {
                        ret.add(str);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    // For Haptic
    public static void getSIEHapticSettingData(CustomizeUtil$CIDCustomizeUtil mRes_SettingsProvider, SharedPreferences mPref, Resources mRes, boolean bReload) {
        // For Haptic
        String mTmpStr = null;

        // Each of the five haptic values comes from the "values" sub-bundle and is stored as a
        // string only when present; a missing value leaves the key absent, so it is looked up
        // again next time.
        if (!mPref.contains(mRes.getString(R.string.sh_Haptic_HTCIME_DefPath)) || bReload) {
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mRes_SettingsProvider.getIMEDataSet(),
                    "values",
                    "def_haptic_htcime_def_path");

            if (mTmpStr != null) {
                mPref.edit().putString(mRes.getString(R.string.sh_Haptic_HTCIME_DefPath), mTmpStr).apply();
                if (ATSLog) Log.i(ATSTAG, "Cust_haptic_app : htcime_def_path > \"" + mTmpStr + "\"");
            }
        }

        if (!mPref.contains(mRes.getString(R.string.sh_Haptic_HTCIME_Light)) || bReload) {
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mRes_SettingsProvider.getIMEDataSet(),
                    "values",
                    "def_haptic_htcime_name_light");

            if (mTmpStr != null) {
                mPref.edit().putString(mRes.getString(R.string.sh_Haptic_HTCIME_Light), mTmpStr).apply();
                if (ATSLog) Log.i(ATSTAG, "Cust_haptic_app : htcime_name_light > \"" + mTmpStr + "\"");
            }
        }
        if (!mPref.contains(mRes.getString(R.string.sh_Haptic_HTCIME_Medium)) || bReload) {
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mRes_SettingsProvider.getIMEDataSet(),
                    "values",
                    "def_haptic_htcime_name_medium");
            if (mTmpStr != null) {
                mPref.edit().putString(mRes.getString(R.string.sh_Haptic_HTCIME_Medium), mTmpStr).apply();
                if (ATSLog) Log.i(ATSTAG, "Cust_haptic_app : htcime_name_medium > \"" + mTmpStr + "\"");
            }
        }
        if (!mPref.contains(mRes.getString(R.string.sh_Haptic_HTCIME_Heavy)) ||
                bReload) {
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mRes_SettingsProvider.getIMEDataSet(),
                    "values",
                    "def_haptic_htcime_name_heavy");

            if (mTmpStr != null) {
                mPref.edit().putString(mRes.getString(R.string.sh_Haptic_HTCIME_Heavy), mTmpStr).apply();
                if (ATSLog) Log.i(ATSTAG, "Cust_haptic_app : htcime_name_heavy > \"" + mTmpStr + "\"");
            }
        }
        if (!mPref.contains(mRes.getString(R.string.sh_Haptic_HTCIME_Def_level)) ||
                bReload) {
            mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(
                    mRes_SettingsProvider.getIMEDataSet(),
                    "values",
                    "def_haptic_htcime_def_level");

            if (mTmpStr != null) {
                mPref.edit().putString(mRes.getString(R.string.sh_Haptic_HTCIME_Def_level), mTmpStr).apply();
                if (ATSLog) Log.i(ATSTAG, "Cust_haptic_app :  htcime_def_level  > \"" + mTmpStr + "\"");
            }
        }
        // End get Haptic setting
    }

    // Load the CIME SIP list once
    public static void cimeConfigLoader(Context ctx) {
        SharedPreferences mPref = getDefaultSharedPreferences(ctx);
        Resources mRes = ctx.getResources();

        if (IMELog.isLoggable(DEBUG))
            IMELog.i(false, TAG, "cimeConfigLoader...");

        // The "customized_cime_config" flag makes this run once; removing the flag makes the next
        // call rebuild the list.
        if (mPref.contains("customized_cime_config")) {
            if (IMELog.isLoggable(DEBUG))
                IMELog.i(false, TAG, "already loaded ...");
        } else {
            String tmpStr = "";
            String[] CMCCeableList = CustomizeUtil.hardCodeListItems;
            String[] CMCCSipTypeList = CustomizeUtil.hardCodeSipItems;

            // The count is reset so the list is refilled from slot 0; mCPEnableSipList needs at
            // least as many slots as there are hard-coded items, five here.
            HTCIMMData.mCPEnableSipListCount = 0;

            // use CMCCSipTypeList to set the SIP candidate
            for (int i = 0; i < CMCCeableList.length; i++) {
                HTCIMMData.mCPEnableSipList[HTCIMMData.mCPEnableSipListCount] = Integer
                        .parseInt(CMCCSipTypeList[i]);
                // Only the first code goes in without a leading comma, so the stored string is
                // "17,10,8,12,14".
                if (HTCIMMData.mCPEnableSipListCount == 0) {
                    tmpStr = CMCCSipTypeList[i];
                } else {
                    tmpStr = tmpStr + ","
                            + CMCCSipTypeList[i];
                }
                HTCIMMData.mCPEnableSipListCount += 1;
            }

            // Assume that the HW is always enable at first
            HTCIMMData.mIsEnableHandWriting = true;

            mPref.edit().putString(mRes.getString(R.string.sh_Customized_CIME_sipType), tmpStr).apply();

            // The Zi database language is stored before the once-only flag is set.
            getSIEDefaultZiDatabaseType(ctx);

            // Set last, so an exception earlier in this branch leaves the flag unset and the next
            // call tries again.
            mPref.edit().putBoolean("customized_cime_config", true).apply();
        }
    }

    /**
     * Maps the customized Zi database type to mCPLanguage: "CN" in any case gives 1, while "HK",
     * any other value or no value gives 0. The result is also stored as the string "1" or "0".
     */
    private static void getSIEDefaultZiDatabaseType(Context ctx) {

        SharedPreferences mPref = getDefaultSharedPreferences(ctx);
        Resources mRes = ctx.getResources();
        String mTmpStr = null;
        CustomizeUtil$CIDCustomizeUtil mDefaultMapper = new CustomizeUtil$CIDCustomizeUtil(ctx,
                "system_defaultInputMethod");
        String kind = null;

        // default_zi_database_type
        mTmpStr = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mDefaultMapper.getIMEDataSet(),
                "default_zi_database_type",
                "default");

        if (mTmpStr != null && mTmpStr.length() != 0) {
            kind = mTmpStr;
            if ("CN".equalsIgnoreCase(kind)) {
                // CN
                HTCIMMData.mCPLanguage = 1;
            } else if ("HK"
                    .equalsIgnoreCase(kind)) {
                // HK
                HTCIMMData.mCPLanguage = 0;
            } else {
                HTCIMMData.mCPLanguage = 0;
            }

            if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : zi_database > " + mTmpStr);
        } else {
            HTCIMMData.mCPLanguage = 0;
        }

        SPUtils.spPut(mPref, mRes, R.string.sh_ZiDBLang, String.valueOf(HTCIMMData.mCPLanguage));
    }

    public static void execBootNeedTask(Context context) {
        SharedPreferences mPref = getDefaultSharedPreferences(context);
        Resources mRes = context.getResources();

        // An empty string results when the CIME list was never built, which makes the handwriting
        // check below false.
        String strDefIKBsipOrder = mPref.getString(mRes.getString(R.string.sh_Customized_CIME_sipType), "");

        // Handwriting is enabled when its SIP is in the customized SIP list
        HTCIMMData.mIsEnableHandWriting = strDefIKBsipOrder.contains(hardCodeSipItems[0]);

        // The locale-to-SIP mapping is loaded only once per process, guarded by mbBootNeedTask.
        if( !HTCIMMData.mbBootNeedTask ) {
            getSIECustomLocaleSIPMapping(context);

            HTCIMMData.mbBootNeedTask = true;
        }
    }

    private static void getSIECustomLocaleSIPMapping(Context ctx) {
        int index = 0;
        CustomizeUtil$CIDCustomizeUtil mMapper = new CustomizeUtil$CIDCustomizeUtil(ctx,
                "system_defaultInputMethod");

        // "total_list" holds the ';'-separated locale keys; each key is then looked up in the same
        // sub-bundle to get its SIP name.
        String pList = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mMapper.getIMEDataSet(),
                "custom_locale_sip_mapping",
                "total_list");
        if (pList != null) {
            String[] keySet = pList.split(";");
            for (String key : keySet) {
                String sSIP = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mMapper.getIMEDataSet(),
                        "custom_locale_sip_mapping",
                        key);
                if (sSIP != null) {
                    if (ATSLog) Log.i(ATSTAG, "Cust_Locale_SIP_Mapping : idx = " + index + ", Locale > " + key + ", SIP > " + sSIP);
                    // The index counts only keys that have a SIP value and is used only in the log
                    // line.
                    index++;

                    // SIP names with no entry in SIP_MAPPING are skipped.
                    String value = SIPSwitcherData.SIP_MAPPING.get(sSIP);
                    if( null != value ) {
                        // The key is turned into "language;country" form: "zh_TW" becomes "zh;TW",
                        // and a bare "fr" becomes "fr;*".
                        if(-1 != key.indexOf('_')) {
                            key = key.replace('_', ';');
                        } else {
                            key += ";*";
                        }
                        SIPSwitcherData.LocaleMap.put(key, value);
                    }
                }
            }
        }
    }

    public static void customizationLanguagePicker(Context ctx) {
        // Runs only while the locale count is 0, so the tables are built once; updateLocaleString
        // rebuilds the group-0 part unconditionally.
        if (HTCIMMData.mSettingsLocaleNumber == 0) {
            SIPSwitcherMapInfo mSIPSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(ctx);
            SIPSwitcherMapInfo.LanguageMapInfo[] mLangInfo = mSIPSwitcherMapInfo.getLanguageMapInfo(0);

            HTCIMMData.mSettingsLocaleNumber = 0;
            for (SIPSwitcherMapInfo.LanguageMapInfo tmp : mLangInfo) {
                /*-----------------------------------------------------------------------------
                 * CMCC Adaptation: for Locale - Get locale and CMCC-SIP settings.
                 *----------------------------------------------------------------------------*/
                if (HTCIMMData.sFeature_CMCC_Request
                        && HTCIMMData.mLocaleLanguageNow.equals("zh")
                        && tmp.getSettingDisplay().contains("English")) {
                    String temp = new String(tmp.getSettingDisplay());
                    HTCIMMData.mSettingsLocaleData[HTCIMMData.mSettingsLocaleNumber][0] = temp
                            .replace("English", "英文");
                } else {
                    HTCIMMData.mSettingsLocaleData[HTCIMMData.mSettingsLocaleNumber][0] = tmp.getSettingDisplay();
                }
                // Each row holds [display name, IMMID as a string], and the two data arrays must
                // have room for every map entry.
                HTCIMMData.mSettingsLocaleData[HTCIMMData.mSettingsLocaleNumber][1] = Integer.toString(tmp.getIMMID());
                HTCIMMData.mSettingsLocaleNumber ++;
            }

            mLangInfo = mSIPSwitcherMapInfo.getLanguageMapInfo(2);

            // The Indic table has its own counter and always uses the map's display names.
            HTCIMMData.mSettingsIndicLocaleNumber = 0;
            for (SIPSwitcherMapInfo.LanguageMapInfo tmp : mLangInfo) {
                HTCIMMData.mSettingsIndicLocaleData[HTCIMMData.mSettingsIndicLocaleNumber][0] = tmp.getSettingDisplay();
                HTCIMMData.mSettingsIndicLocaleData[HTCIMMData.mSettingsIndicLocaleNumber][1] = Integer.toString(tmp.getIMMID());
                HTCIMMData.mSettingsIndicLocaleNumber ++;
            }
        }
    }

    /**
     * Rebuilds only the group-0 locale table from index 0, so its labels follow the current
     * mLocaleLanguageNow. It leaves the Indic table untouched and always returns true.
     */
    public static boolean updateLocaleString(Context ctx) {
        SIPSwitcherMapInfo mSIPSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(ctx);
        SIPSwitcherMapInfo.LanguageMapInfo[] mLangInfo = mSIPSwitcherMapInfo.getLanguageMapInfo(0);
        HTCIMMData.mSettingsLocaleNumber = 0;
        for (SIPSwitcherMapInfo.LanguageMapInfo tmp : mLangInfo) {

            /*-----------------------------------------------------------------------------
             * CMCC Adaptation: for Locale - Get locale and CMCC-SIP settings.
             *----------------------------------------------------------------------------*/
            if (HTCIMMData.sFeature_CMCC_Request
                    && HTCIMMData.mLocaleLanguageNow.equals("zh")
                    && tmp.getSettingDisplay().contains("English")) {
                //Translate language name to locale name
                String temp = new String(tmp.getSettingDisplay());
                HTCIMMData.mSettingsLocaleData[HTCIMMData.mSettingsLocaleNumber][0] = temp
                        .replace("English", "英文");
            } else {
                HTCIMMData.mSettingsLocaleData[HTCIMMData.mSettingsLocaleNumber][0] = tmp.getSettingDisplay();
            }
            HTCIMMData.mSettingsLocaleData[HTCIMMData.mSettingsLocaleNumber][1] = Integer.toString(tmp.getIMMID());
            HTCIMMData.mSettingsLocaleNumber ++;
        }
        return true;
    }

    /****************************************************************************************************
     * Name - getATSLog
     *
     * Description - log customization values for ATS testing
     *
     ****************************************************************************************************/
    private static void getATSLog(Context ctx) {
        // Does nothing unless ATSLog is set; it only reads customization values to log them and
        // changes no state.
        if( ATSLog ) {
            CustomizeUtil$CIDCustomizeUtil mRes_locale = new CustomizeUtil$CIDCustomizeUtil(ctx, "system_locale");
            if( null != mRes_locale ) {
                // An empty key name makes getSingleSet read from the top-level Bundle.
                String strLocaleList = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mRes_locale.getIMEDataSet(), "", "total_list");
                if( null != strLocaleList && !"".equalsIgnoreCase(strLocaleList) ) {
                    String[] arrLocaleList = strLocaleList.split(";");
                    if( 0 != arrLocaleList.length ) {
                        // Locale to IME package mapping
                        int locIdx = 0;
                        int ptIdx = 0;
                        String pkg_strLoc = "";
                        String pt_strLoc = "";
                        CustomizeUtil$CIDCustomizeUtil mIME_map_package = new CustomizeUtil$CIDCustomizeUtil(ctx, "system_LOCALE_IME_MAP_PACKAGE");
                        if( null != mIME_map_package ) {
                            Bundle mBundle = mIME_map_package.getIMEDataSet();
                            // The package and IME mappings are looked up for each locale in the
                            // list, and each has its own counter that advances only on non-empty
                            // values.
                            for( int j=0; j < arrLocaleList.length; j++ ) {
                                pkg_strLoc = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mBundle, "", arrLocaleList[j]);
                                if( null != pkg_strLoc && !"".equalsIgnoreCase(pkg_strLoc) ) {
                                    if (ATSLog) Log.i(ATSTAG, "Cust_Locale_IME_Mapping_PACKAGE   : idx = " + ptIdx + ", Locale > " + arrLocaleList[j] + ", IME > " + pkg_strLoc);
                                    ptIdx++;
                                }
                            }
                        }
                        // Locale to IME mapping
                        CustomizeUtil$CIDCustomizeUtil mIME_map = new CustomizeUtil$CIDCustomizeUtil(ctx, "system_LOCALE_IME_MAP");
                        if( null != mIME_map ) {
                            Bundle mBundle = mIME_map.getIMEDataSet();
                            for( int j=0; j < arrLocaleList.length; j++ ) {
                                pt_strLoc = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mBundle, "", arrLocaleList[j]);
                                if( null != pt_strLoc && !"".equalsIgnoreCase(pt_strLoc) ) {
                                    if (ATSLog) Log.i(ATSTAG, "Cust_Locale_IME_Mapping   : idx = " + locIdx + ", Locale > " + arrLocaleList[j] + ", IME > " + pt_strLoc);
                                    locIdx++;
                                }
                            }
                        }
                    }
                }
            }
            // Default input method
            CustomizeUtil$CIDCustomizeUtil mRes_defaultInputMethod = new CustomizeUtil$CIDCustomizeUtil(ctx, "system_IME");
            if( null != mRes_defaultInputMethod ) {
                String defaultInputMethod = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mRes_defaultInputMethod.getIMEDataSet(), "", "defeault");
                if (null != defaultInputMethod && !"".equalsIgnoreCase(defaultInputMethod)) {
                    if (ATSLog) Log.i(ATSTAG, "Cust_DefaultIMEorCIME   : Default_Input_method > " + defaultInputMethod);
                }
            }
            // Qwerty, fuzzy and word completion settings
            CustomizeUtil$CIDCustomizeUtil mCMCC_Res = new CustomizeUtil$CIDCustomizeUtil(ctx, "system_defaultInputMethod");
            String strQwerty = null;
            String strPinyinFuzzy = null;
            String strZhuyinFuzzy = null;
            String strWordComplete = null;
            if( null != mCMCC_Res ) {
                strQwerty = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mCMCC_Res.getIMEDataSet(),
                            "default_use_qwerty",
                            "default");
                if (null != strQwerty && !"".equalsIgnoreCase(strQwerty)) {
                    if (ATSLog) Log.i(ATSTAG,"Cust_Keyboard_Setting   : Use_Qwerty > " + strQwerty);
                }

                strPinyinFuzzy = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mCMCC_Res.getIMEDataSet(),
                                "IME_Pinyin_Fuzzy",
                                "default");
                if (null != strPinyinFuzzy && !"".equalsIgnoreCase(strPinyinFuzzy)) {
                    if (ATSLog) Log.i(ATSTAG,"Cust_Keyboard_Setting   : Pinyin_Fuzzy > " + strPinyinFuzzy);
                }

                strZhuyinFuzzy = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mCMCC_Res.getIMEDataSet(),
                                "IME_Zhuyin_Fuzzy",
                                "default");
                if (null != strZhuyinFuzzy && !"".equalsIgnoreCase(strZhuyinFuzzy)) {
                    if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Zhuyin_Fuzzy > " + strZhuyinFuzzy);
                }

                strWordComplete = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mCMCC_Res.getIMEDataSet(),
                                "default_IME_wordcomplete_set",
                                "default");
                if (null != strWordComplete && !"".equalsIgnoreCase(strWordComplete)) {
                    if (ATSLog) Log.i(ATSTAG, "Cust_Keyboard_Setting   : Word_Completion > " + strWordComplete);
                }
            }
            // Keyboard types
            CustomizeUtil$CIDCustomizeUtil mRes_kb_types = new CustomizeUtil$CIDCustomizeUtil(ctx, "system_InputMethod");
            if( null != mRes_kb_types ) {
                String Qwerty = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mRes_kb_types.getIMEDataSet(),
                                "IME_kb_types_set",
                                "Qwerty");
                // A missing or non-"yes" value is logged as "no".
                if ("yes".equalsIgnoreCase(Qwerty)) {
                    if (ATSLog) Log.i(ATSTAG, "Cust_Default_Keyboard_Type   : Qwerty > yes");
                } else {
                    if (ATSLog) Log.i(ATSTAG, "Cust_Default_Keyboard_Type   : Qwerty > no");
                }
                String k12 = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mRes_kb_types.getIMEDataSet(),
                                "IME_kb_types_set",
                                "12key");
                if ("yes".equalsIgnoreCase(k12)) {
                    if (ATSLog) Log.i(ATSTAG, "Cust_Default_Keyboard_Type   : 12key > yes");
                } else {
                    if (ATSLog) Log.i(ATSTAG, "Cust_Default_Keyboard_Type   : 12key > no");
                }
                String k20 = CustomizeUtil$CIDCustomizeUtil.getSingleSet(mRes_kb_types.getIMEDataSet(),
                                "IME_kb_types_set",
                                "20key");
                if ("yes".equalsIgnoreCase(k20)) {
                    if (ATSLog) Log.i(ATSTAG,"Cust_Default_Keyboard_Type   : 20key > yes");
                } else {
                    if (ATSLog) Log.i(ATSTAG,"Cust_Default_Keyboard_Type   : 20key > no");
                }
            }
        }
    }

    /**
     * Sets all four SIP flags to true, without reading any customization data.
     */
    private static void constructSipListResourceFromCIDRule(Context ctx) {
        // TODO: need to list out all SIP which CID rule allow user to use
        mIsPYEnabled = true;
        mIsSTEnabled = true;
        mIsHWEnabled = true;
        mIsZYEnabled = true;
    }

    /**
     * Returns true for any context and SIP value.
     */
    public static boolean isSIPEnable(Context ctx, int sipValue) {
        //TODO: Need to check SIP status from EZip.cid for future feature requirement
        return true;
    }

    /**
     * Recomputes the Chinese SIP flags from which of the five names are installed. A null list,
     * which happens only when the context is null, sets mIsZHSupport to false and leaves the four
     * flags as they were.
     */
    public static void updateZHSupportInfo(Context ctx) {
        String[] MKD = {"ZuhYin", "PinYin", "CangJie", "Stroke", "Handwriting"};
        ArrayList<String> mItemList = filterWithPackageInstalled(ctx, MKD);

        //check object is not null
        if (null != mItemList) {
            mIsPYEnabled = false;
            mIsSTEnabled = false;
            mIsHWEnabled = false;
            mIsZYEnabled = false;

            String[] mDefMKD = mItemList.toArray(new String[0]);

            // CangJie is checked for installation but sets no flag, so only ZuhYin, PinYin, Stroke
            // and Handwriting affect support.
            for (String s : mDefMKD) {
                if (s.compareToIgnoreCase(MKD[0]) == 0) {
                    mIsZYEnabled = true; // Switch to zhuyin
                }
                if (s.compareToIgnoreCase(MKD[1]) == 0) {
                    mIsPYEnabled = true; // Switch to pinyin
                }
                if (s.compareToIgnoreCase(MKD[3]) == 0) {
                    mIsSTEnabled = true; // Switch to stroke
                }
                if (s.compareToIgnoreCase(MKD[4]) == 0) {
                    mIsHWEnabled = true; // Switch to handwriting
                }
            }
            // Support is true when at least one of the four flags is set.
            CustomizeUtil.mIsZHSupport = mIsZYEnabled | mIsPYEnabled | mIsSTEnabled
                    | mIsHWEnabled;
        } else {
            CustomizeUtil.mIsZHSupport = false;
        }
    }

    /**
     * Forces every customization-backed setting to be reread. The Zi database type, locale
     * mapping, ATS logs, default SIP and haptic values are loaded first, then getSIESettingData
     * runs with bReload true.
     */
    public static void reloadSIEData(Context ctx) {
        Resources mRes = ctx.getResources();
        SharedPreferences mPref = getDefaultSharedPreferences(ctx);
        // For Haptic
        CustomizeUtil$CIDCustomizeUtil mRes_SettingsProvider = new CustomizeUtil$CIDCustomizeUtil(ctx,
                "SettingsProvider_res");

        getSIEDefaultZiDatabaseType(ctx);

        // Each mapped locale is put into LocaleMap again, even if execBootNeedTask already loaded
        // it.
        getSIECustomLocaleSIPMapping(ctx);

        getATSLog(ctx); // For ATS log

        getDefaultSIP(ctx);

        getSIEHapticSettingData(mRes_SettingsProvider, mPref, mRes, true);

        // Reload the SIE data
        getSIESettingData(ctx, true);
    }
}
