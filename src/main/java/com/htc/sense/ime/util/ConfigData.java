/*
 * Loads input-method settings from shared preferences, system settings and resources into static
 * fields of HTCIMMData, and writes the in-memory values back when the preferences lack them.
 * initSettings is the entry point. It reads feature flags, constants and per-language default
 * tables, sets the bias defaults, then sets the "MODIFIED" preference to 1 and calls
 * loadConfigFromSettings. loadConfigFromSettings reloads the user settings only while "MODIFIED"
 * is above 0, and resets it to 0 when it does. Setters such as updateLocaleToSharePrefs and
 * setHandWritingData set "MODIFIED" to 1 so that the next load picks up their change. The smaller
 * helpers read or write single keys for stroke speed, keyboard layout type and one-time
 * initialization.
 */
package com.htc.sense.ime.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.trace.TraceConfig;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SwitcherUtils;

import java.io.File;

/**
 * Holds the per-language SIP tables, while all other settings go into static fields of HTCIMMData,
 * so every instance shares that state.
 */
public class ConfigData {
    private static final String TAG = "ConfigData";
    /**
     * Level passed to IMELog.isLoggable for the debug logs in loadConfigFromSettings and
     * loadContenSensitiveValue.
     */
    private static final int DEBUG = Log.VERBOSE;

    // Portrait / landscape SIP per language type
    public byte [] mPSIPByType = new byte[31];
    /**
     * Both tables have 31 slots indexed by language type; loadContenSensitiveValue fills only some
     * indices, and the rest keep Java's default of 0.
     */
    public byte [] mLSIPByType = new byte[31];

    // vibration skip thresholds, indexed by the stored threshold setting
    int[] vibrateThreshold = {50, 100, 150, 200, 250, 300};

    /**
     * Runs in three stages. First the sticky setup and dialog flags, then a full reload guarded by
     * "MODIFIED" > 0, then a write-back when "MODIFIED" does not exist yet. A missing key reads as
     * 0 here, so a fresh store skips the reload and goes straight to the write-back.
     */
    public void loadConfigFromSettings(HTCIMEService service) {
        ContentResolver cr = service.getContentResolver();
        Resources res = service.getResources();
        SIPSwitcherMapInfo mapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(service);
        SharedPreferences prefs = SIPUtils.forceGetLatestSP(service);
        int icecreamModified = prefs.getInt("MODIFIED", 0);
        // On an ODM device setup is treated as finished. Otherwise the system setting is consulted
        // only until it reports done once, after which the static flag stays true.
        if(NonAndroidSDK.HtcAdded.isODMevice(service)) {
            HTCIMMData.sOobeFinished=true;
        } else if (!HTCIMMData.sOobeFinished) {
            HTCIMMData.sOobeFinished = (Settings.System.getInt(cr, "setup_wizard_has_run", 0) >= 1);
        }
        // Sticky like the flag above: once true it is never read again from preferences during
        // this process.
        if (!HTCIMMData.mLangSwitchDialogExecute) {
            HTCIMMData.mLangSwitchDialogExecute = prefs.getBoolean(res.getString(R.string.number_yes_no_name), false);
        }
        if(icecreamModified > 0) {
            if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "ConfigData", "loadConfigFromSettings refresh configuration.");

            // Resets the marker before reading, so a repeated call without a new change skips the
            // reload. apply() updates the in-memory store at once, so the contains("MODIFIED")
            // check further down is true after this branch.
            prefs.edit().putInt("MODIFIED", 0).apply();

            HTCIMMData.mSpellingCheck = prefs.getBoolean(res.getString(R.string.spelling_check_name), false);
            HTCIMMData.mPredictionMode_Usr = prefs.getBoolean(res.getString(R.string.user_predict_mode_name), true);
            HTCIMMData.mQWERTYSpellingCheck = prefs.getBoolean(res.getString(R.string.qwerty_spelling_name), HTCIMMData.mQWERTYSpellingCheck);
            // A chained assignment gives mWordComplete and mQWERTYPrediction the same stored
            // value; when the key is missing, both keep the current mQWERTYPrediction.
            HTCIMMData.mQWERTYPrediction = HTCIMMData.mWordComplete = prefs.getBoolean(res.getString(R.string.word_complete_mode_name), HTCIMMData.mQWERTYPrediction);
            HTCIMMData.mHWQWERTYPrediction = prefs.getBoolean(res.getString(R.string.hwr_spell_on_name), false);
            HTCIMMData.mNextWordPredict = prefs.getBoolean(res.getString(R.string.next_word_predict_name), HTCIMMData.mNextWordPredict);
            HTCIMMData.mContactPredictEnable = prefs.getBoolean(res.getString(R.string.contact_predict_name), HTCIMMData.mContactPredictEnable);

            HTCIMMData.mSoundFlag = prefs.getBoolean(res.getString(R.string.sound_on_off_name), false);

            // The sound level is stored as a string (default "0") and parsed to an int; the
            // write-back below stores it the same way through String.valueOf.
            String mSoundLevelStr = (String)SPUtils.spGet(prefs, res, R.string.sound_on_off_level_name, "0");
            HTCIMMData.mSoundLevel = Integer.parseInt(mSoundLevelStr);
            HTCIMMData.mVibrationFlag = prefs.getBoolean(res.getString(R.string.vibration_on_off_name), true);
            // Mirrors the vibration preference into the system setting "htc.ime.isVibrateOn" as 1
            // or 0, but only when a ContentResolver was obtained.
            if(cr != null){
                if(HTCIMMData.mVibrationFlag){
                    HTCIMMData.SettingUtil.System.putInt(service, cr, "htc.ime.isVibrateOn", 1);
                } else {
                    HTCIMMData.SettingUtil.System.putInt(service, cr, "htc.ime.isVibrateOn", 0);
                }
            }
            TraceConfig.getInstance().load(res, prefs);

            // Only an unset primary portrait SIP (-1) is initialized: it becomes 2, or 1 when the
            // preferences select the phone SIP style. A value already chosen is left alone.
            if (HTCIMMData.mPortPrimarySIP==-1) {
                HTCIMMData.mPortPrimarySIP = 2;
                if (SwitcherUtils.isPHONESIPStyle(prefs, res, null, null)) {
                    HTCIMMData.mPortPrimarySIP = 1;
                }
            }
            // setQwertyType defaults to HTCIMMData.sFeature_HTC_FHD_L, which loadConstantValue
            // sets, so initSettings runs that first.
            setQwertyType(res, prefs);
            // The language is stored as a decimal string; updateLocaleToSharePrefs writes it in
            // that form.
            HTCIMMData.mLanguage = Integer.parseInt(prefs.getString(res.getString(R.string.language_name), "0"));

            HTCIMMData.m2ndLanguage= mapInfo.getIMMID(0, prefs.getString(res.getString(R.string.multi_lingual_name), ""));

            // CP setting
            String CP_SipList = prefs.getString(res.getString(R.string.cp_input_sip_list), "");
            // The stored list is comma-separated integers, and 256 is always appended as the last
            // entry. For example "9,11" gives the entries 9, 11, 256 and a count of 3. The count
            // is reset first so that an empty list never leaves an old count behind.
            HTCIMMData.mCPEnableSipListCount = 0;
            if (CP_SipList.length()>0) {
                String[] CP_SipListParse = CP_SipList.split(",");
                HTCIMMData.mCPEnableSipListCount = CP_SipListParse.length;
                for(int i=0; i<HTCIMMData.mCPEnableSipListCount; i++) {
                    HTCIMMData.mCPEnableSipList[i] = Integer.parseInt(CP_SipListParse[i]);
                }
                HTCIMMData.mCPEnableSipList[HTCIMMData.mCPEnableSipListCount++] = 256;
            } else {
                // With no stored list, a fixed five-entry default is used, which also ends in 256.
                HTCIMMData.mCPEnableSipListCount = 5;
                HTCIMMData.mCPEnableSipList[0] = 9;
                HTCIMMData.mCPEnableSipList[1] = 11;
                HTCIMMData.mCPEnableSipList[2] = 13;
                HTCIMMData.mCPEnableSipList[3] = 15;
                HTCIMMData.mCPEnableSipList[4] = 256;
            }

            String strCPLang = (String)SPUtils.spGet(prefs, res, R.string.default_cp_language_name, "");
            // An empty stored value maps to language 0 instead of being parsed.
            HTCIMMData.mCPLanguage = (strCPLang.length() == 0) ? 0 : Integer.parseInt(strCPLang);
            if (HTCIMMData.sFeature_ZY_Phrase_Input) {
                String strCPZYSmartInput = (String)SPUtils.spGet(prefs, res, R.string.cp_zy_smartwordinput_name, "0");
                // Smart input is enabled when the stored value is "0" and disabled for any other
                // number.
                HTCIMMData.mCPZYSmartInput = (Integer.parseInt(strCPZYSmartInput) == 0);
            }
            HTCIMMData.mEnableMisstypeCorrection = 0;
            HTCIMMData.mEnableMultiLang = prefs.getBoolean(res.getString(R.string.cp_language_switch), false);
            HTCIMMData.mCPPYSmartCorrect = prefs.getBoolean(res.getString(R.string.cp_py_smartcorrect_name), false);
            HTCIMMData.mCPZYSmartCorrect = prefs.getBoolean(res.getString(R.string.cp_zy_smartcorrect_name), false);
            HTCIMMData.mCPZHConvert = prefs.getBoolean(res.getString(R.string.cp_zh_convert_name), false);

            // Unlike the per-method modes below, the global mode is read as an Integer, with a
            // default from SIPUtils.getCIMEDefaultLanguage. The per-method modes are stored as
            // strings and parsed.
            HTCIMMData.chinese_output_mode_global = (Integer)SPUtils.spGet(prefs, res, R.string.chinese_output_mode_global, SIPUtils.getCIMEDefaultLanguage(service));
            HTCIMMData.chinese_output_mode_zy = Integer.parseInt((String)SPUtils.spGet(prefs, res, R.string.chinese_output_mode_zy, "0"));
            HTCIMMData.chinese_output_mode_cj = Integer.parseInt((String)SPUtils.spGet(prefs, res, R.string.chinese_output_mode_cj, "0"));
            HTCIMMData.chinese_output_mode_py = Integer.parseInt((String)SPUtils.spGet(prefs, res, R.string.chinese_output_mode_py, "0"));
            HTCIMMData.chinese_output_mode_st = Integer.parseInt((String)SPUtils.spGet(prefs, res, R.string.chinese_output_mode_st, "0"));
            HTCIMMData.chinese_output_mode_hw = Integer.parseInt((String)SPUtils.spGet(prefs, res, R.string.chinese_output_mode_hw, "0"));

            HTCIMMData.mQuickPeriod = prefs.getBoolean(res.getString(R.string.quick_period_name), true);
            HTCIMMData.InternalTest_ShowHint = prefs.getBoolean(res.getString(R.string.setting_show_hint), true);

            HTCIMMData.mVibrateSkip = prefs.getBoolean(res.getString(R.string.vibrate_skip_name), true);
            // The stored value is an index into vibrateThreshold, not a duration. The default "2"
            // selects 150, and "5" selects 300. An index outside 0 to 5 would throw
            // ArrayIndexOutOfBoundsException.
            HTCIMMData.mVibrateSkipThreshold = vibrateThreshold[Byte.parseByte(prefs.getString(res.getString(R.string.vibrate_threshold_name), "2"))];

            // Bias values are re-read with defaults that initBiasCorrection filled in; feature
            // flags are refreshed too, because preferences may override them.
            loadBiasCorrectionParameters(service);
            loadFeaturesConfig(service);

            //update theme info
            NonAndroidSDK.HtcThemeUtilForService.getThemeValue(service);
        }
        // Preferences never written yet: persist the current values
        if (!prefs.contains("MODIFIED")) {
            // Wraps the logging and every write, so any exception is only logged and loading
            // continues.
            try {
                if (IMELog.isLoggable(Log.INFO)) {
                    // Logs whether the preferences XML file exists, along with the in-memory
                    // values about to be persisted, for diagnosing a lost preference store.
                    File spFile = new File("/data/data/com.htc.sense.ime/shared_prefs/com.htc.sense.ime_preferences.xml");
                    String fileExist = "SP file exist="+spFile.exists();
                    IMELog.i(false, "ConfigData", fileExist);
                    String states = "SP value lost!!";
                    states += " mSpellingCheck="+HTCIMMData.mSpellingCheck;
                    states += ", mPredictionMode_Usr="+HTCIMMData.mPredictionMode_Usr;
                    states += ", mQWERTYSpellingCheck="+HTCIMMData.mQWERTYSpellingCheck;
                    states += ", mQWERTYPrediction="+HTCIMMData.mQWERTYPrediction;
                    states += ", mHWQWERTYPrediction="+HTCIMMData.mHWQWERTYPrediction;
                    states += ", mNextWordPredict="+HTCIMMData.mNextWordPredict;
                    states += ", mContactPredictEnable="+HTCIMMData.mContactPredictEnable;
                    states += ", mSoundFlag="+HTCIMMData.mSoundFlag;
                    states += ", mVibrationFlag="+HTCIMMData.mVibrationFlag;
                    states += ", mSoundLevel="+HTCIMMData.mSoundLevel;
                    IMELog.i(false, "ConfigData", states);
                }
                // Writes "MODIFIED" as 0 together with the current values. Later calls then find
                // the key, skip this block and reload only after a setter sets it to 1.
                prefs.edit().putInt("MODIFIED", 0)
                .putBoolean(res.getString(R.string.spelling_check_name), HTCIMMData.mSpellingCheck)
                .putBoolean(res.getString(R.string.user_predict_mode_name), HTCIMMData.mPredictionMode_Usr)
                .putBoolean(res.getString(R.string.qwerty_spelling_name), HTCIMMData.mQWERTYSpellingCheck)
                .putBoolean(res.getString(R.string.word_complete_mode_name), HTCIMMData.mQWERTYPrediction)
                .putBoolean(res.getString(R.string.hwr_spell_on_name), HTCIMMData.mHWQWERTYPrediction)
                .putBoolean(res.getString(R.string.next_word_predict_name), HTCIMMData.mNextWordPredict)
                .putBoolean(res.getString(R.string.contact_predict_name), HTCIMMData.mContactPredictEnable)
                .putBoolean(res.getString(R.string.sound_on_off_name), HTCIMMData.mSoundFlag)
                .putBoolean(res.getString(R.string.vibration_on_off_name), HTCIMMData.mVibrationFlag).apply();

                // Persists layout type 1 as the default flag, so that setQwertyType reads true
                // next time and restores type 1.
                if (HTCIMMData.sQwertyType == 1)
                    prefs.edit().putBoolean(res.getString(R.string.qwerty_settings_default_name), true).apply();
                SPUtils.spPut(prefs, res, R.string.sound_on_off_level_name, String.valueOf(HTCIMMData.mSoundLevel));

                // The switcher and trace configurations write their own keys into the same
                // preferences.
                service.getSIPSwitcher().saveCurrentConfig(res, prefs);
                TraceConfig.getInstance().saveCurrentConfig(res, prefs);
            } catch (Exception e) {
                if(IMELog.isLoggable(Log.DEBUG))  IMELog.w(false, "ConfigData", "Error occurred while saving config to SP", "", e);
            }
        }
    }

    /**
     * Forces a full reload by setting the marker to 1 before loading; initSettings uses this when
     * "MODIFIED" has never been written.
     */
    public void loadSystemDBDefault(HTCIMEService service) {
        SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(service);
        prefs.edit().putInt("MODIFIED", 1).apply();
        loadConfigFromSettings(service);
    }

    /**
     * Order matters here. Feature flags must come before loadContenSensitiveValue, which reads
     * sFeature_LatinACmodule. Constants must come before the load, because setQwertyType reads
     * sFeature_HTC_FHD_L. Bias defaults must come before loadBiasCorrectionParameters.
     */
    public void initSettings(HTCIMEService service) {
        loadFeaturesConfig(service);
        loadConstantValue(service);

        loadContenSensitiveValue(service);
        initBiasCorrection(service);

        SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(service);
        // -1 is the default used only to detect a missing key. Both branches set the marker to 1
        // and load, so every initSettings call ends in a full reload.
        int icecreamModified = prefs.getInt("MODIFIED", -1);
        if(icecreamModified == -1) {
            loadSystemDBDefault(service); //load default configuration and save it to the shared preference
        } else {
            prefs.edit().putInt("MODIFIED", 1).apply();
            loadConfigFromSettings(service);
        }
    }
    // HTCIME, Load the content sensitive value.
    private void loadContenSensitiveValue(HTCIMEService service) {
        if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "ConfigData", "loadConfigDefault");

        // Latin
        HTCIMMData.mLatinModuleByType = new int [31];
        if (HTCIMMData.sFeature_LatinACmodule) {
            HTCIMMData.mLatinModuleByType[0]  = 0;
            HTCIMMData.mLatinModuleByType[1]  = 0;
            HTCIMMData.mLatinModuleByType[2]  = 0;
            HTCIMMData.mLatinModuleByType[3]  = 0;
            HTCIMMData.mLatinModuleByType[4]  = 0;
            HTCIMMData.mLatinModuleByType[5]  = 7;
            HTCIMMData.mLatinModuleByType[6]  = 0;
            HTCIMMData.mLatinModuleByType[7]  = 0;
            HTCIMMData.mLatinModuleByType[8]  = 0;
            HTCIMMData.mLatinModuleByType[9]  = 0;
            HTCIMMData.mLatinModuleByType[10] = 0;
            HTCIMMData.mLatinModuleByType[11] = 0;
            HTCIMMData.mLatinModuleByType[12] = 0;
            HTCIMMData.mLatinModuleByType[13] = 0;
            HTCIMMData.mLatinModuleByType[14] = 0;
            HTCIMMData.mLatinModuleByType[15] = 0;
            HTCIMMData.mLatinModuleByType[16] = 0;
            HTCIMMData.mLatinModuleByType[17] = 0;
            HTCIMMData.mLatinModuleByType[18] = 0;
            HTCIMMData.mLatinModuleByType[19] = 0;
            HTCIMMData.mLatinModuleByType[21] = 0;
            HTCIMMData.mLatinModuleByType[23] = 0;
            HTCIMMData.mLatinModuleByType[24] = 0;
            HTCIMMData.mLatinModuleByType[26] = 0;
            HTCIMMData.mLatinModuleByType[27] = 0;
        }

        // Portrait SIP by language type
        mPSIPByType[0]  = 2;
        mPSIPByType[1]  = 2;
        mPSIPByType[2]  = 2;
        mPSIPByType[3]  = 2;
        mPSIPByType[4]  = 2;
        mPSIPByType[5]  = 2;
        mPSIPByType[6]  = 2;
        mPSIPByType[7]  = 2;
        mPSIPByType[8]  = 2;
        mPSIPByType[9]  = 2;
        mPSIPByType[10] = 4;
        mPSIPByType[11] = 2;
        mPSIPByType[13] = 2;
        mPSIPByType[14] = 2;
        mPSIPByType[15] = 2;
        mPSIPByType[16] = 2;
        mPSIPByType[17] = 2;
        mPSIPByType[18] = 2;
        mPSIPByType[21] = 2;
        mPSIPByType[23] = 3;
        mPSIPByType[26] = 2;
        mPSIPByType[30] = 23;

        // Landscape SIP by language type
        mLSIPByType[0]  = 0;
        mLSIPByType[1]  = 0;
        mLSIPByType[2]  = 0;
        mLSIPByType[3]  = 0;
        mLSIPByType[4]  = 0;
        mLSIPByType[5]  = 0;
        mLSIPByType[6]  = 0;
        mLSIPByType[7]  = 0;
        mLSIPByType[8]  = 0;
        mLSIPByType[9]  = 0;
        mLSIPByType[10] = 2;
        mLSIPByType[11] = 0;
        mLSIPByType[13] = 0;
        mLSIPByType[14] = 0;
        mLSIPByType[15] = 0;
        mLSIPByType[16] = 0;
        mLSIPByType[17] = 0;
        mLSIPByType[18] = 0;
        mLSIPByType[21] = 0;
        mLSIPByType[23] = 1;
        mLSIPByType[26] = 0;
        mLSIPByType[30] = 11;
    }

    /**
     * HTCIME, Load the Bias Correction Parameters.
     *
     * @param service
     */
    public void loadBiasCorrectionParameters(HTCIMEService service) {
        // Load Bias data
        ContentResolver cr = service.getContentResolver();
        // Reads exactly four floats per orientation from system settings. The defaults come from
        // the _DEF arrays, so initBiasCorrection must run first.
        for (int i = 0 ; i < 4 ; i++) {
            HTCIMMData.mPortBias[i] = Settings.System.getFloat(cr,
                    HTCIMMData.KEYBOARD_P_BIAS[i],
                    HTCIMMData.KEYBOARD_P_BIAS_DEF[i]);
            HTCIMMData.mLandBias[i] = Settings.System.getFloat(cr,
                    HTCIMMData.KEYBOARD_L_BIAS[i],
                    HTCIMMData.KEYBOARD_L_BIAS_DEF[i]);
        }

        // Builds comma-joined strings of the four values, each followed by a comma, for one debug
        // log line.
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        for (int i = 0 ; i < 4 ; i++) {
            sb1.append(HTCIMMData.mPortBias[i]).append(",");
            sb2.append(HTCIMMData.mLandBias[i]).append(",");
        }
        if(IMELog.isLoggable(Log.DEBUG)) IMELog.i("ConfigData", "Bias (port)=" + sb1 + " (land)=" + sb2);
    }

    // Default bias values come from dimension resources
    private void initBiasCorrection(HTCIMEService service) {
        // Fills the defaults from dimension resources: index 0 is Y shift, 1 X shift, 2 Y incline
        // and 3 X incline, and the landscape resources have an _L suffix.
        Resources res = service.getResources();
        HTCIMMData.KEYBOARD_P_BIAS_DEF[0] = res.getDimension(R.dimen.Y_sensor_shift);
        HTCIMMData.KEYBOARD_P_BIAS_DEF[1] = res.getDimension(R.dimen.X_sensor_shift);
        HTCIMMData.KEYBOARD_P_BIAS_DEF[2] = res.getDimension(R.dimen.Y_sensor_incline);
        HTCIMMData.KEYBOARD_P_BIAS_DEF[3] = res.getDimension(R.dimen.X_sensor_incline);

        HTCIMMData.KEYBOARD_L_BIAS_DEF[0] = res.getDimension(R.dimen.Y_sensor_shift_L);
        HTCIMMData.KEYBOARD_L_BIAS_DEF[1] = res.getDimension(R.dimen.X_sensor_shift_L);
        HTCIMMData.KEYBOARD_L_BIAS_DEF[2] = res.getDimension(R.dimen.Y_sensor_incline_L);
        HTCIMMData.KEYBOARD_L_BIAS_DEF[3] = res.getDimension(R.dimen.X_sensor_incline_L);
    }

    /**
     * Each flag comes from a preference key when present, otherwise from the matching boolean
     * resource, so a preference overrides the build default.
     */
    public void loadFeaturesConfig(Context context) {
        Resources res = context.getResources();
        SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(context);
        // When either the preferences or the resources are missing, every flag keeps its current
        // value.
        if(null != prefs && null != res) {
            // Set values to control the feature enable/disable
            HTCIMMData.sFeature_LatinACmodule = prefs.getBoolean(res.getString(R.string.feature_lac), res.getBoolean(R.bool.detail_features_lac));

            HTCIMMData.sFeature_LessWordAccuracyImprove = prefs.getBoolean(res.getString(R.string.feature_less_word_accuracy_improve), res.getBoolean(R.bool.detail_features_less_word_accuracy_improve));
            HTCIMMData.sFeature_AutoSwitchSpellingCheck = prefs.getBoolean(res.getString(R.string.feature_auto_switch_spelling_check), res.getBoolean(R.bool.detail_features_auto_switch_spelling_check));

            // These two flags ignore preferences: voice input comes from
            // HTCIMMData.isVoiceKeyEnable and the other copies HTCIMMData.IS_CN_PROJECT.
            HTCIMMData.mIsVoiceInputEnable = HTCIMMData.isVoiceKeyEnable();
            HTCIMMData.sFeature_HWKB_ChineseSupport = prefs.getBoolean(res.getString(R.string.feature_hwkb_chinese), res.getBoolean(R.bool.detail_features_hwkb_chinese));

            HTCIMMData.sFeature_Memory_Optimize = prefs.getBoolean(res.getString(R.string.feature_memory_optimize), res.getBoolean(R.bool.detail_features_memory_optimize));

            HTCIMMData.sFeature_CMCC_Request = HTCIMMData.IS_CN_PROJECT;

            HTCIMMData.sFeature_HWR_LandHalfScreenSupport = prefs.getBoolean(res.getString(R.string.feature_hwr_LandHalfScreenSupport), res.getBoolean(R.bool.detail_features_hwr_LandHalfScreenSupport_value));

            HTCIMMData.sFeature_DAMEnable = prefs.getBoolean(res.getString(R.string.feature_dam_enable), res.getBoolean(R.bool.detail_features_dam_enable));

            // For user profiling
            HTCIMMData.sFeature_UserProfilingLog = prefs.getBoolean(res.getString(R.string.feature_user_profiling_log), res.getBoolean(R.bool.detail_features_user_profiling_log));

            // HTC Tablet
            HTCIMMData.sFeature_Tablet = prefs.getBoolean(res.getString(R.string.feature_tablet), res.getBoolean(R.bool.detail_features_tablet));

            HTCIMMData.sFeature_TopLabelHoldOnSHIFT = prefs.getBoolean(res.getString(R.string.feature_topLabelHoldOnSHIFT), res.getBoolean(R.bool.detail_features_topLabelHoldOnSHIFT));
            HTCIMMData.sFeature_FixedWCL_Landscape = prefs.getBoolean(res.getString(R.string.feature_fixedwcl_landscape), res.getBoolean(R.bool.detail_features_fixedwcl_landscape));
            HTCIMMData.sFeature_HWR_RUNTIME_NWP = prefs.getBoolean(res.getString(R.string.feature_hwr_runtime_nwp), res.getBoolean(R.bool.detail_features_hwr_runtime_nwp));

            HTCIMMData.sFeature_Smiley_Enable = prefs.getBoolean(res.getString(R.string.feature_smiley_enable), res.getBoolean(R.bool.detail_features_smiley_enable));

            HTCIMMData.sFeature_RegionalCorrection_CJ = prefs.getBoolean(res.getString(R.string.feature_regionalcorrection_cj), res.getBoolean(R.bool.detail_features_regionalcorrection_cj));
        }
    }

    /**
     * Reads resource constants and debug switches from system settings. initSettings calls this
     * before any preference load.
     */
    void loadConstantValue(HTCIMEService service) {
        Resources res = service.getResources();
        ContentResolver cr = service.getContentResolver();

        HTCIMMData.mDivWidth = res.getDimensionPixelSize(R.dimen.div_width);
        HTCIMMData.sFeature_HTC_FHD_L = res.getBoolean(R.bool.detail_htc_fhd_l);

        // True only when "sip_record_mode" is exactly 1; a missing key reads as 0 and gives false.
        SipReportUtil.mIIRFlag = (Settings.System.getInt(cr, "sip_record_mode", 0) == 1);

        // A missing setting keeps the current LogUtil.mSendLogKeyNum, since that value is passed
        // as the default.
        LogUtil.mSendLogKeyNum = Settings.System.getInt(cr, "scoring_timing", LogUtil.mSendLogKeyNum);
        // Reset to off on every call, independent of any setting.
        HTCIMMData.isDHA_ON = false;

        HTCIMMData.mShowDHAHint = (Settings.System.getInt(cr, "DHA_Hint", 0) != 0);
        // The "DD" setting chooses the log level: 0 or missing gives VERBOSE, and any other value
        // gives DEBUG.
        HTCIMMData.DEBUG_DHA = (Settings.System.getInt(cr, "DD", 0) == 0) ? Log.VERBOSE : Log.DEBUG;
        HTCIMMData.mShowDHALine = (Settings.System.getInt(cr, "DDL", 0) != 0);

        // init theme customization parameter
        NonAndroidSDK.HtcThemeUtilForService.getThemeValue(service);
    }

    /**
     * HTC CJK, Update the locale to shared preference.
     *
     * @param context
     * @param locale
     */
    public void updateLocaleToSharePrefs(Context context, int locale) {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
        Resources res = context.getResources();

        // With no preferences or resources, the call logs an error and writes nothing.
        if (sp == null || res == null) {
            Log.e(TAG, "Get SharedPrefedrences or Resource fail!");
            return;
        }

        String str = Integer.toString(locale);
        // Stores the locale as a decimal string under the key that loadConfigFromSettings parses,
        // and sets "MODIFIED" to 1 so the next load applies it.
        sp.edit().putString(res.getString(R.string.language_name), str)
                 .putInt("MODIFIED", 1).apply();
        return;
    }

    /**
     * HTC CJK, Get setting config if isUserAdjustStrokeSpeed.
     *
     * @param context
     * @return boolean isUserAdjustStrokeSpeed
     */
    public boolean isUserAdjustStrokeSpeed(Context context) {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
        // True only when "stroke_speed_set" equals 1; a missing key reads as 0 and gives false.
        return 1 == sp.getInt("stroke_speed_set",0);
    }

    /**
     * HTC CJK, Mark in shared preference that the user has adjusted the stroke speed.
     *
     * @param context
     * @param speed
     * @return boolean
     */
    public boolean setUserAdjustStrokeSpeed(Context context, int speed) {
        // Writes the flag 1 that isUserAdjustStrokeSpeed checks, and always returns true.
        SIPUtils.getDefaultSharedPreferences(context).edit().putInt("stroke_speed_set", 1).apply();
        return true;
    }

    /**
     * HTC CJK, Set the stroke speed to shared preference.
     * 0: perfect(slowest) ; 1: accurate; 2: a little accurate
     * 3: normal; 4: a little fast; 5: fast
     * 6: fater; 7: more faster; 8: amazing; 9: ultra fast(fastest)
     *
     * @param context
     * @param speed
     * @return boolean
     */
    public boolean setStrokeSpeed(Context context, int speed) {
        boolean result = false;
        // Accepts 0 to 9 inclusive. For example, 10 or -1 returns false and writes nothing.
        if(speed >=0 && 9 >= speed) {
            SIPUtils.getDefaultSharedPreferences(context).edit().putInt("handwriting_settings_writing_stroke_speed", speed).apply();
            result = true;
        }
        return result;
    }

    public boolean setHandWritingData(Context context, int data) {
        // Sets "sip_list_mode_change" to 1 and "MODIFIED" to 1, so the next loadConfigFromSettings
        // does a full reload. The method always returns true.
        SIPUtils.getDefaultSharedPreferences(context).edit().putInt("sip_list_mode_change", 1)
                .putInt("MODIFIED", 1).apply();
        return true;
    }

    /**
     * HTC CJK, Check whether current qwerty settings or not.
     *
     * @param context
     * @return boolean
     */
    public boolean isCurrentQWERTYSetting(Context context) {
        return SwitcherUtils.isQWERTYSIPStyle(SIPUtils.getDefaultSharedPreferences(context), context.getResources(), null, null);
    }

    // update keyboard layout type info
    public static void setQwertyType(Resources res, SharedPreferences sp) {
        String key = res.getString(R.string.qwerty_settings_default_name);
        boolean def_val = sp.getBoolean(key, HTCIMMData.sFeature_HTC_FHD_L);
        if(IMELog.isLoggable(Log.DEBUG)) IMELog.i(false, "ConfigData", "get sp key=" + key + ", value=" + def_val);
        if(def_val)
            HTCIMMData.sQwertyType = 1;
        else
            HTCIMMData.sQwertyType = 2;
    }

    /**
     * Returns true for any flag except INIT_SPELL_CHECKER. For that flag it returns the stored
     * KEY_SPELL_CHECKER boolean, which is false when missing, or true when the preferences could
     * not be obtained.
     */
    public static boolean isInitialized(Context context, int flag) {
        boolean isSet = true;
        SharedPreferences defaultSp;
        switch (flag) {
            case INIT_SPELL_CHECKER:
                defaultSp = SIPUtils.getDefaultSharedPreferences(context);
                if (null != defaultSp){
                    isSet = defaultSp.getBoolean(KEY_SPELL_CHECKER, false);
                }
                break;
            default:
                break;
        }
        return isSet;
    }

    /**
     * The preference key and flag values used by isInitialized. INIT_FIRST_TUTOR has no case
     * there, so it always reports true.
     */
    public static final String KEY_SPELL_CHECKER = "init_spell_check";
    public static final int INIT_SPELL_CHECKER = 1;
    public static final int INIT_FIRST_TUTOR = 2;
}
