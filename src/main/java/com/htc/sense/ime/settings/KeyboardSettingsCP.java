/*
 * Builds a settings screen for handwriting, pinyin and ZY phrase options from kb_setting_cp.
 * onCreate refreshes the CustomizeUtil configuration and inflates the screen. initKey resolves the
 * key strings, which must happen before any lookup by key. The stroke width and speed seek bars
 * are then set up from shared preferences. Each onResume removes categories whose CustomizeUtil
 * flag is off and refreshes summaries and enabled states. Change and submit callbacks only update
 * summaries and mark the level modified; onPause writes the seek bar progress when the modified
 * flag is positive.
 */
package com.htc.sense.ime.settings;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.CustomizeUtil;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

/**
 * The activity itself is the change listener for the pen color, ZY phrase and submission lists,
 * and the submit listener for both seek bars.
 */
public class KeyboardSettingsCP extends IMEGenericPreferenceActivity implements NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener, StrokeSeekBarPreference.OnProgressSubmittedListener {

    // preference
    private GenericPreference mFuzzyPYType;
    private GridPreference mHandwritingPenColorType;

    // parameter
    private final String TAG = "KeyboardSettings";

    private String mAboutKey;
    private String mPYRCKey;
    private String mHWRPatternWordKey;
    private String mHWRColorTypeKey;
    private String mFuzzyPYTypeKey;
    private String mStrokeWidthKey;
    private String mStrokeSpeedKey;
    private String mZYSmartKey;
    private String mHWStrokeSubmissionKey;

    // stroke settings
    private StrokeSeekBarPreference mStrokeWidth = null;
    private SpeedSeekBarPreference mStrokeSpeed = null;
    private GenericListPreference mSubmission = null;

    private GenericListPreference mZYSmart;

    // menu to setting
    private boolean mFromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
        mFromMenu = false;
        // Refreshes the CustomizeUtil state whose mIsZYEnabled, mIsPYEnabled and mIsHWEnabled
        // flags initKeyboardSetting reads on resume.
        CustomizeUtil.updateZHSupportInfo(this);
        CustomizeUtil.cimeConfigLoader(this);
        addPreferencesFromResource(R.xml.kb_setting_cp);
        // Must run before the findPreferenceByKey calls below, because every key field stays null
        // until it is assigned here.
        initKey();
        mFuzzyPYType = (GenericPreference) findPreferenceByKey(mFuzzyPYTypeKey);
        mHandwritingPenColorType = (GridPreference) findPreferenceByKey(mHWRColorTypeKey);
        // stroke width
        mStrokeWidth = (StrokeSeekBarPreference) findPreferenceByKey(mStrokeWidthKey);
        // Width runs from 0 to 5 and starts at 3 when nothing is stored; speed below uses the same
        // range with a default of 2.
        mStrokeWidth.setMax(5);
        mStrokeWidth.setProgress(sp.getInt(mStrokeWidthKey, 3));
        // Submitting a value only marks the level modified; the progress reaches shared
        // preferences in onPause through upDateUIData.
        mStrokeWidth.setOnProgressSubmittedListener(this);
        // stroke speed
        mStrokeSpeed = (SpeedSeekBarPreference) findPreferenceByKey(mStrokeSpeedKey);
        mStrokeSpeed.setMax(5);
        mStrokeSpeed.setProgress(sp.getInt(mStrokeSpeedKey, 2));
        mStrokeSpeed.setOnProgressSubmittedListener(this);

        mZYSmart = (GenericListPreference) findPreferenceByKey(mZYSmartKey);
        mSubmission = (GenericListPreference) findPreferenceByKey(mHWStrokeSubmissionKey);
        mSubmission.setOnGenericPreferenceChangeListener(this);
        // Sets a process-wide static flag from resources, so other readers of HTCIMMData see it
        // after this screen is created.
        HTCIMMData.sFeature_Tablet = getResources().getBoolean(R.bool.config_feature_tablet_source);
    }

    @Override
    public void onPause() {
        // Saves the seek bar values before the superclass pause runs.
        upDateUIData();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so removals, summaries and enabled states follow the current flags
        // and stored values.
        initKeyboardSetting();
        updateOutCharSummary();
    }

    private void updateOutCharSummary() {
        final SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        // Reads the stored output language, defaulting to SIPUtils.getCIMEDefaultLanguage.
        // initKeyboardSetting reads it the same way, so both agree.
        int voutLang = ((Integer) SPUtils.spGet(prefs, resources, R.string.sc_future_pref_lang_out_key, SIPUtils.getCIMEDefaultLanguage(this)));
        String strVout = "";
        // For example, a stored 2 shows the auto label, and a stored 5 matches no case and shows
        // the traditional label.
        switch (voutLang) {
        // An unknown stored language falls through to traditional.
        default:
        case 0:
            strVout = resources.getString(R.string.pref_language_out_trad);
            break;
        case 1:
            strVout = resources.getString(R.string.pref_language_out_sim);
            break;
        case 2: // Auto
            strVout = resources.getString(R.string.pref_language_out_auto);
            break;
        }
        NonAndroidSDK.GenericPreferenceWrapper languageOutPref = new NonAndroidSDK.GenericPreferenceWrapper(findPreferenceByKey(resources
                .getString(R.string.sc_future_pref_language_out_display_key)));
        languageOutPref.setSummary(strVout);
    }

    private void showAboutDialog() {
        ContentResolver contentResolver = getContentResolver();
        Resources res = getResources();
        String title = res.getString(R.string.about_ime);
        String version = res.getString(R.string.build_string);
        String built = res.getString(R.string.built_string);
        String hexName = res.getString(R.string.hex_name_string);
        // Asks the htc_cime content provider for its get_chinese_eng_ver row. When the cursor has
        // a first row, its first column is appended as an integer after a space.
        Uri uri = Uri.parse("content://htc_cime");
        uri = Uri.withAppendedPath(uri, "get_chinese_eng_ver");
        Cursor c = contentResolver.query(uri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                version += " " + c.getInt(0);
            }
            c.close();
        }
        // The message joins version, built and hexName directly, with no separators added.
        new NonAndroidSDK.HtcAlertDialogBuilderWrapper(this).setTitle(title).setMessage(version+built+hexName).show();
    }

    @Override
    public boolean onGenericPreferenceTreeClick(NonAndroidSDK.GenericPreferenceWrapper preferenceWrapper) {
        String key = preferenceWrapper.getKey();
        // Only the About key has its own action; every click marks the level modified and returns
        // false.
        if (mAboutKey.equals(key)) {
            showAboutDialog();
        }
        setModifiedLevel(1);
        return false;
    }

    @Override
    public void onProgressSubmitted(StrokeSeekBarPreference preference, int progress) {
        setModifiedLevel(1);
    }

    @Override
    public boolean onGenericPreferenceChange(NonAndroidSDK.GenericPreferenceWrapper preferenceWrapper, Object newValue) {
        String key = preferenceWrapper.getKey();
        // Pen color and ZY phrase changes set the summary to the label at the chosen value's
        // index; a submission change also updates the speed bar through
        // adjustSubmissionNSpeedLevel.
        if (mHWRColorTypeKey.equals(key)) {
            int index = mHandwritingPenColorType.findIndexOfValue((String) newValue);
            mHandwritingPenColorType.setSummary(mHandwritingPenColorType.getEntries()[index]);
        } else if (mZYSmartKey.equalsIgnoreCase(key)) {
            int index = mZYSmart.findIndexOfValue((String) newValue);
            mZYSmart.setSummary(mZYSmart.getEntries()[index]);
        } else if (mHWStrokeSubmissionKey.equalsIgnoreCase(key)) {
            adjustSubmissionNSpeedLevel((String) newValue);
        }

        setModifiedLevel(1);
        if (mFromMenu) {
            finish();
        }
        return true;
    }

    private void upDateUIData() {
        // Only a positive modified flag leads to writing; zero skips the work entirely.
        if (mModifiedFlag != 0) {
            SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
            if (sp != null && mModifiedFlag > 0) {
                SharedPreferences.Editor e = sp.edit();
                // Width and speed are written together in one editor and applied asynchronously.
                e.putInt(mStrokeWidthKey, mStrokeWidth.getProgress())
                        .putInt(mStrokeSpeedKey, mStrokeSpeed.getProgress())
                        .apply();
                sp.edit()
                        .putInt(mStrokeWidthKey, mStrokeWidth.getProgress())
                        .apply();
            }
        }
    }

    private void initKey() {
        final Resources res = getResources();
        mHWRPatternWordKey = res.getString(R.string.sc_future_pref_hw_pattern_word_key);
        mHWRColorTypeKey = res.getString(R.string.sc_future_pref_hw_color_type_key);
        mFuzzyPYTypeKey = res.getString(R.string.sc_future_pref_fuzzy_type_key);
        mStrokeWidthKey = res.getString(R.string.sc_future_pref_stroke_width_key);
        mZYSmartKey = res.getString(R.string.sc_future_pref_chinese_phrase_key);
        mPYRCKey = res.getString(R.string.sc_future_pref_pyrc_key);
        mStrokeSpeedKey = res.getString(R.string.sc_future_pref_stroke_speed_key);
        mAboutKey = res.getString(R.string.sc_future_pref_about_key);
        mHWStrokeSubmissionKey = res.getString(R.string.hw_pref_stroke_submission_key);
    }

    // Stored engine list is "engine-type;engine-type;..."
    private boolean isZYPhone(Resources res, SharedPreferences sp) {
        String key = res.getString(R.string.sc_future_pref_chinese_engine_key);
        boolean yes = false;
        String value = sp.getString(key, "");
        if (value == null) {
            return yes;
        }
        String[] engines = res.getStringArray(R.array.entryvalues_chinese_engine_key);
        String zyEnginePhone = engines[0];
        if (!value.contains(zyEnginePhone)) {
            return yes;
        }
        String[] strs = value.split(";");
        for (String str : strs) {
            String[] temp = str.split("-");
            if (temp[0].equals(zyEnginePhone) && temp[1].equals("phone")) {
                return true;
            }
        }
        return yes;
    }

    private void initKeyboardSetting() {
        Resources res = getResources();
        SharedPreferences sharedPref = SIPUtils.getDefaultSharedPreferences(this);
        // The ZY phrase list is kept only when ZY is enabled, the phrase feature flag is on and
        // the first engine is not stored as "phone"; otherwise both it and its category are
        // removed.
        if (CustomizeUtil.mIsZYEnabled && HTCIMMData.sFeature_ZY_Phrase_Input && !isZYPhone(res, sharedPref)) {
            if (mZYSmart != null) {
                mZYSmart.setSummary(mZYSmart.getEntry());
                mZYSmart.setOnGenericPreferenceChangeListener(this);
            }
        } else {
            removePreferenceByKey(res.getString(R.string.sc_future_pref_chinese_category_key));
            removePreferenceByKey(mZYSmartKey);
        }
        if (CustomizeUtil.mIsPYEnabled) {
            int voutLang = ((Integer) SPUtils.spGet(sharedPref, res, R.string.sc_future_pref_lang_out_key, SIPUtils.getCIMEDefaultLanguage(this)));
            // Fuzzy pinyin is enabled for simplified output (1), or for output by input method (2)
            // when handwriting recognition is "1". In every other case it is disabled.
            if ((voutLang != 1) && ((voutLang != 2) || !"1".equals(((String) SPUtils.spGet(sharedPref, res, R.string.sc_future_pref_handwriting_recognition_key, "1"))))) {
                mFuzzyPYType.setEnabled(false);
            } else {
                mFuzzyPYType.setEnabled(true);
            }
        } else {
            removePreferenceByKey(res.getString(R.string.sc_future_pref_pinyin_category_key));
            removePreferenceByKey(mFuzzyPYTypeKey);
            removePreferenceByKey(mPYRCKey);
        }
        if (CustomizeUtil.mIsHWEnabled) {
            mHandwritingPenColorType.setSummary(mHandwritingPenColorType.getEntry());
            mHandwritingPenColorType.setOnGenericPreferenceChangeListener(this);

            if (mStrokeSpeed != null) {
                // Reads this literal key directly with a default of true, and shows the on or off
                // label as the speed summary.
                boolean isSpeedEnabled = sharedPref.getBoolean("handwriting_settings_dynamic_writing_stroke_speed", true);

                mStrokeSpeed.setSummary(isSpeedEnabled ? res.getString(R.string.hw_stroke_speed_on)
                                                       : res.getString(R.string.hw_stroke_speed_off));
            }
            // Restores the submission summary and the speed bar's enabled state from the currently
            // stored submission value.
            adjustSubmissionNSpeedLevel(mSubmission.getValue());
        } else {
            // A failure while removing the handwriting entries is logged and not rethrown, so the
            // resume continues.
            try {
                removePreferenceByKey(res.getString(R.string.sc_future_pref_handwriting_category_key));
                removePreferenceByKey(mHWRPatternWordKey);
                removePreferenceByKey(mHWRColorTypeKey);
                removePreferenceByKey(mStrokeWidthKey);
                removePreferenceByKey(mStrokeSpeedKey);
                removePreferenceByKey(mHWStrokeSubmissionKey);
            } catch (Exception e) {
                Log.w(
                    TAG, 
                    "[initKeyboardSetting] exception occurred while removing handwriting preference", 
                    e
                );
            }

        }

    }

    // Stroke speed only applies to manual submission
    private void adjustSubmissionNSpeedLevel(String entryValue) {
        // The value is mapped to its position, and the summary shows the entry label at that
        // position.
        int index = mSubmission.findIndexOfValue(entryValue);
        mSubmission.setSummary(mSubmission.getEntries()[index]);
        if (mStrokeSpeed != null) {
            // The speed bar is enabled only when the value matches the manual submit value,
            // ignoring case; any other value disables it.
            if (entryValue.equalsIgnoreCase(getResources().getString(R.string.hw_stroke_manual_submit_value))) {
                mStrokeSpeed.setEnabled(true);
            } else {
                mStrokeSpeed.setEnabled(false);
            }
        }
    }
}
