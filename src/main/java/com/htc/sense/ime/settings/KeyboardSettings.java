/*
 * Runs the keyboard settings screen. onCreate migrates older settings, resolves preference keys
 * from resources, restores whether the sound dialog was open, and reads the fromMenu extra. Each
 * onResume rebuilds the whole preference list through removeAllPreference and layoutCheck, and
 * layoutCheck then removes or greys out entries based on the current shared preferences, installed
 * apps and device state. An AudioService lives from onResume to onPause and is used to play a
 * sample when the sound level changes. Clicks are routed by comparing keys set in initKey, so
 * initKey must run before the list is built or clicked.
 */
package com.htc.sense.ime.settings;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.AudioService;
import com.htc.sense.ime.util.CustomizeUtil;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class KeyboardSettings extends IMEGenericPreferenceActivity {
    /**
     * log level
     */
    private static final int DEBUG_DEBUG = 2;
    private static final String TAG = "KeyboardSettings";

    private static final String KEY_PHONE_LANGUAGE = "phone_language";

    /**
     * These keys are resource strings assigned in initKey; they stay null until onCreate has run
     * it.
     */
    private String mArrowKey;
    private String mZHKey;
    private String mVibrateKey = null;
    private String mTracePredictionKey = null;
    private String mUDBEditorKey;
    private String mTipsNHelpKey;
    /**
     * Assigned in layoutCheck only for an MMR project with more than one asset locale. onResume
     * updates its summary only when it is non-null.
     */
    private GenericPreference mLanguagePref;

    private String mHWKBKey;

    private static final String SOUND_DIALOG_KEY = "SoundDialogShowing";
    /**
     * Restored from saved state and cleared in onPause, so the dialog reopens only on the first
     * resume after the activity is recreated.
     */
    private boolean mNeedToShowSoundDialog = false;

    boolean mFromMenu = false;
    AudioService mAudioService = null;
    GenericListPreference mSoundPreference;
    String mSoundKey;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If super.onCreate throws, the error is logged and the rest of setup is skipped.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception exception) {
            Log.w(TAG, "KeyboardSettings onCreate error, savedInstanceState = " + savedInstanceState + ":" + exception);
            return;
        }

        // Migrate Sense 5.5 keyboard settings
        SIPUtils.sense55DataMigration(this);

        initKey();
        if (savedInstanceState != null && savedInstanceState.containsKey(SOUND_DIALOG_KEY)) {
            mNeedToShowSoundDialog = savedInstanceState.getBoolean(SOUND_DIALOG_KEY);
        }

        getExtraValue();

        CustomizeUtil.getCustomizationData(this);
        CustomizeUtil.getIMESettingsData(this);

        CustomizeUtil.updateZHSupportInfo(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves false when the sound preference is absent, so a recreated screen does not try to
        // reopen a dialog it cannot show.
        outState.putBoolean(SOUND_DIALOG_KEY, mSoundPreference != null ? mSoundPreference.isDialogShowing() : false);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a non-HTC device, only a message is shown, and its button finishes the activity.
        if (!NonAndroidSDK.HtcAdded.isHTCDevice()) {
            NonAndroidSDK.HtcAdded.showNotCompatibleMessage(this, new
            DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            // The latest preferences are reloaded before the rebuild, so layoutCheck reads current
            // values. The list is cleared first because layoutCheck inflates the XML again, and
            // without the clear each resume would add a second copy.
            SIPUtils.forceGetLatestSP(this);
            loadAudioService();
            removeAllPreference();
            layoutCheck();
            // Even when Chinese is supported, its entry is dropped unless a non-first
            // input-language bit is selected.
            if (!isZHSelected()) {
                removePreferenceByKey(mZHKey);
            }
            if (mLanguagePref != null) {
                Configuration config =
                        getResources().getConfiguration();
                String langDispName;
                // If exactly one system locale matches the language, the bare language name is
                // clear enough. For example, with "en_US" and "en_GB" present the count is 2, so
                // the full display name with the country is used.
                if (hasOnlyOneLanguageInstance(config.locale.getLanguage(),
                        android.content.res.Resources.getSystem().getAssets()
                                .getLocales())) {
                    langDispName = config.locale
                            .getDisplayLanguage(config.locale);
                } else {
                    langDispName = config.locale
                            .getDisplayName(config.locale);
                }
                langDispName = getCustomizeDisplayName(getResources(),config.locale,langDispName);
                // Only the first letter is upper-cased. A name of zero or one character leaves the
                // summary unchanged.
                if (langDispName.length() > 1) {
                    langDispName = Character.toUpperCase(
                            langDispName.charAt(0)) +
                            langDispName.substring(1);
                    mLanguagePref.setSummary(langDispName);
                }
            }

            if (mNeedToShowSoundDialog) {
                mSoundPreference.showDialog(null);
            }
        }
    }

    @Override
    public void onPause() {
        // The audio service is destroyed on every pause and created again by the next onResume.
        unloadAudioService();
        mNeedToShowSoundDialog = false;
        super.onPause();
    }

    @Override
    public boolean onGenericPreferenceTreeClick(NonAndroidSDK.GenericPreferenceWrapper pref) {
        boolean returnFlag = false;
        String key = pref.getKey();

        // Only the word editor branch returns true. The other branches return false, so default
        // preference handling continues after them.
        if (mArrowKey.equals(key)) {
            setModifiedLevel(1);
        } else if (mVibrateKey.equals(key)) {
            ContentResolver contentResolver = getContentResolver();
            SharedPreferences sharePref = SIPUtils.getDefaultSharedPreferences(this);
            if (null != sharePref) {
                // The checkbox value is read from shared preferences and mirrored into the system
                // setting as 1 or 0.
                boolean isOn = sharePref.getBoolean(mVibrateKey, false);
                if (isOn) {
                    //on
                    HTCIMMData.SettingUtil.System.putInt(this, contentResolver,
                            "htc.ime.isVibrateOn", 1);
                } else {
                    //off
                    HTCIMMData.SettingUtil.System.putInt(this, contentResolver,
                            "htc.ime.isVibrateOn", 0);
                }
            }
            setModifiedLevel(1);
        } else if (mUDBEditorKey.equals(key)) {
            GenericPreference udbEditorPref = (GenericPreference) findPreferenceByKey(mUDBEditorKey);
            Intent intent =  udbEditorPref.getIntent();
            // fromMenu is forwarded so the editor knows how this screen was opened.
            intent.putExtra("fromMenu", mFromMenu);
            startActivity(intent);
            returnFlag = true;
        } else if (mTipsNHelpKey.equals(key)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This is the same target that isHelpAvailable checks. layoutCheck removes the entry
            // when no activity resolves it.
            intent.setComponent(new ComponentName("com.htc.guide","com.htc.showme.ui.Search"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "keyboard");
            startActivity(intent);
        } else if (KEY_PHONE_LANGUAGE.equals(key)) {
            // Starts the language activity
            Intent intent = new Intent(
                    Settings.ACTION_LOCALE_SETTINGS);
            // NEW_TASK starts the system locale settings in their own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (mTracePredictionKey.equals(key)) {
            setModifiedLevel(1);
        }
        return returnFlag;
    }

    @Override
    protected String getActionBarTitle() {
        Resources res = getResources();
        String name = res.getString(R.string.label_touch_input);
        return res.getString(R.string.keyboard_settings_label_format, name).toString();
    }

    // =================================================
    // private methods:
    // =================================================
    private void initKey() {
        Resources res = getResources();
        mArrowKey = res.getString(R.string.arrow_keypad_key);
        mHWKBKey = res.getString(R.string.keyboard_hwkb_settings);
        mZHKey = res.getString(R.string.keyboard_ime_settings_title_zh);
        mVibrateKey = res.getString(R.string.keyboard_ime_settings_others_vibration);
        mTracePredictionKey = res.getString(R.string.trace_keyboard_settings_trace_prediction);
        mUDBEditorKey = res.getString(R.string.keyboard_ime_settings_udb_editor);
        mSoundKey = res.getString(R.string.keyboard_ime_settings_others_sound_level);
        mTipsNHelpKey = res.getString(R.string.str_tips_and_help);
    }

    private void loadAudioService() {
        if (mAudioService == null) {
            // Created at most once per resume; unloadAudioService resets the field to null so it
            // can be created again.
            mAudioService = new AudioService(this, 0);
            mAudioService.init();
        }
    }

    private void unloadAudioService() {
        if (mAudioService != null) mAudioService.destroy();
        mAudioService = null;
    }

    private void getExtraValue() {
        mFromMenu = getIntent().getBooleanExtra("fromMenu", false);
    }

    private void layoutCheck() {
        Resources res = getResources();

        if (IMELog.isLoggable(DEBUG_DEBUG)) IMELog.i(false, TAG, "CustomizeUtil.mIsZHSupport - " + CustomizeUtil.mIsZHSupport);
        // The list is inflated first, and the statements below then prune or adjust its entries.
        addPreferencesFromResource(R.xml.kb_setting);

        if (!CustomizeUtil.mIsZHSupport) {
            removePreferenceByKey(mZHKey);
        }
        SharedPreferences settings = SIPUtils.getDefaultSharedPreferences(this);
        // The hardware keyboard entry is always removed from this screen.
        removePreferenceByKey(mHWKBKey);

        @SuppressWarnings("deprecation")
        boolean isEnterPressVibrationOn = settings.getBoolean(res.getString(R.string.Feature_DAM_Enable),
                res.getBoolean(R.bool.Feature_DAM_Enable));
        if (!isEnterPressVibrationOn) {
            removePreferenceByKey(res.getString(R.string.DAM));
        }

        // Word Prediction
        GenericCheckBoxPreference gtp = (GenericCheckBoxPreference) findPreferenceByKey(mTracePredictionKey);
        if (gtp != null) {
            boolean wordPrediction = false;
            wordPrediction = settings.getBoolean(res.getString(R.string.keyboard_settings_word_prediction), HTCIMMData.mQWERTYPrediction);

            // Trace prediction can be toggled only while word prediction is on. Word prediction
            // defaults to HTCIMMData.mQWERTYPrediction when it has no stored value.
            gtp.setEnabled(wordPrediction);
            gtp.setDefaultValue(false);

            if (IMELog.isLoggable(3)) IMELog.i(false, TAG, "[layoutCheck] wordPrediction is " + wordPrediction);
        }

        mSoundPreference = (GenericListPreference) findPreferenceByKey(mSoundKey);

        if (mSoundPreference != null) {
            mSoundPreference.setOnGenericPreferenceChangeListener(new NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener() {
                public boolean onGenericPreferenceChange(NonAndroidSDK.GenericPreferenceWrapper preference, Object newValue) {
                    String key = preference.getKey();
                    if (mSoundKey.equals(key)) {
                        SharedPreferences settings = SIPUtils.getDefaultSharedPreferences(getBaseContext());
                        Resources res = getResources();
                        // The summary shows the label whose position matches the chosen value. The
                        // separate sound on/off flag is stored true for every value except
                        // "slient".
                        int index = mSoundPreference.findIndexOfValue((String) newValue);
                        mSoundPreference.setSummary(mSoundPreference.getEntries()[index]);
                        settings.edit().putBoolean(res.getString(R.string.keyboard_ime_settings_others_sound), !"slient".equalsIgnoreCase((String) newValue)).apply();
                        setModifiedLevel(1);
                        // The flag is read back from preferences into the global state, together
                        // with the mapped sound level that the IME uses.
                        HTCIMMData.mSoundFlag = settings.getBoolean(res.getString(R.string.keyboard_ime_settings_others_sound), false);
                        HTCIMMData.mSoundLevel = SPUtils.doSoundMappingStrToLevel
                                (mSoundPreference.getEntryValues()[index].toString());

                        // A sample is played at the new level as immediate feedback.
                        SIPUtils.playSoundEffect(mAudioService, 0);
                    }
                    // When the screen was opened from a menu, picking a sound closes it.
                    if (mFromMenu) {
                        finish();
                    }
                    return true;
                }
            });
            mSoundPreference.setSummary(mSoundPreference.getEntry());
        }

        // Help is removed when no activity resolves it. When it is present but the device is not
        // provisioned, it is only greyed out, and the null check below covers the removed case.
        if (!isHelpAvailable(this)) {
            removePreferenceByKey(mTipsNHelpKey);
        }

        if (!WordBankSettings.WordBankUtil.isDeviceProvisioned(this)) {
            if (IMELog.isLoggable(3)) IMELog.d(false, TAG, "Grey out tips");
            GenericPreference helpPref = (GenericPreference)findPreferenceByKey(mTipsNHelpKey);
            if (helpPref != null) {
                helpPref.setEnabled(false);
            }
        }

        // The phone language entry stays only for an MMR project whose assets offer more than one
        // locale.
        if (HTCIMMData.IS_MMR_PROJECT && getAssets().getLocales().length != 1) {
            mLanguagePref = (GenericPreference)findPreferenceByKey(KEY_PHONE_LANGUAGE);
        } else {
            removePreferenceByKey(KEY_PHONE_LANGUAGE);
        }

        GenericPreference pref = (GenericPreference) findPreferenceByKey(mUDBEditorKey);
        // The word editor is enabled, and given its intent, only when this IME is the default
        // input method.
        if (SIPUtils.isDefaultHTCIME(this)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(HTCIMMData.HTC_IME_PACKAGENAME, HTCIMMData.HTC_IME_PACKAGENAME + ".ui.UDBEditor");
            pref.setIntent(intent);
            pref.setEnabled(true);
        } else {
            pref.setEnabled(false);
        }
        // The word bank entry is removed when the feature is off and greyed out when it is on but
        // the device is not provisioned.
        if (!WordBankSettings.WordBankUtil.isWordBankEnabled(this)) {
            removePreferenceByKey(getString(R.string.settings_wordbank_title));
        } else if (!WordBankSettings.WordBankUtil.isDeviceProvisioned(this)) {
            if (IMELog.isLoggable(3)) IMELog.d(false, TAG, "Grey out word bank");
            GenericPreference wordBankPref = (GenericPreference) findPreferenceByKey(getString(R.string.settings_wordbank_title));
            if (wordBankPref != null) {
                wordBankPref.setEnabled(false);
            }
        }

    };

    private boolean isZHSelected() {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
        Resources res = getResources();

        CustomizeUtil.getIMESettingsData(this);
        // The selected input languages form a bitmask, and only bits 0 to 6 are tested. For
        // example, a value of 1 (bit 0 only) returns false, and a value of 3 (bit 1 set) returns
        // true.
        int input_lang = (Integer) SPUtils.spGet(sp, res, R.string.keyboard_sipswitch_settings_sips, "Latin");
        // any selected input language other than the first bit counts as Chinese
        for(int i=0;i<7;i++) {
            if((input_lang&(1<<i))!=0) {
                if (i!= 0){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isHelpAvailable(Context context){
        boolean found = true;
        final PackageManager packageManager = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName("com.htc.guide","com.htc.showme.ui.Search"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "keyboard");
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // Help counts as available when the package manager resolves at least one activity for the
        // intent.
        if (list.size() > 0) {
            if (IMELog.isLoggable(3)) IMELog.d(false, TAG, "Tips & Help application exists.");
        } else {
            if (IMELog.isLoggable(3)) IMELog.d(false, TAG, "Tips & Help application does not exist.");
            found = false;
        }
        return found;
    }

    private boolean hasOnlyOneLanguageInstance(String language,
            String[] languageList) {
        boolean check = false;
        int count = 0;
        for (String lang : languageList) {
            // Locale strings of two characters or fewer, such as a bare "en", are ignored. The
            // loop exits early as soon as a second match makes the result false.
            if (lang.length() > 2 && lang.startsWith(language)) {
                count++;
                if (count > 1) {
                    check = false;
                    break;
                }
                check = true;
            }
        }
        return check;
    }

    /**
     * For language "my", or for "en" with country "MM", the lookup code becomes "zy_MM" or
     * "enz_MM" when isZawgyiWrapper returns true. Otherwise the locale's toString is used. The
     * code is then matched against the parallel alias arrays, and defaultName is returned when
     * nothing matches.
     */
    private static String getCustomizeDisplayName(Resources res, Locale myloc, String defaultName) {
        if (myloc != null) {
            String lstr = "";

            if (myloc.getLanguage().equals("my")) {
                if (isZawgyiWrapper(myloc))
                    lstr = "zy_MM";
            } else if (myloc.getLanguage().equals("en") && myloc.getCountry().equals("MM")) {
                if (isZawgyiWrapper(myloc))
                    lstr = "enz_MM";
            }

            if(lstr.length() == 0)
                lstr = myloc.toString();

            String[] codes = res.getStringArray(R.array.alias_locale_codes);
            String[] names = res.getStringArray(R.array.alias_locale_names);
            for(int i = 0; i < codes.length; i++) {
                if(codes[i].equals(lstr)) {
                    return names[i];
                }
            }
        }
        return defaultName;
    }

    private static boolean isZawgyiWrapper(Locale locale) {
        try {
            // isZawgyi is looked up by reflection. On a runtime whose Locale lacks it, the
            // exception is caught and false is returned.
            Method method = Locale.class.getMethod("isZawgyi");
            return (boolean) method.invoke(locale);
        } catch (Exception e) {
            return false;
        }
    }
}
