/*
 * Builds the advanced keyboard settings screen from the kb_setting_advanced XML resource and wires
 * its listeners. onCreate reads the launch extras first, then initSetting inflates the preferences
 * and prunes them: the calibration entries go away in landscape, the popup stroke color grid goes
 * away in lite builds, and contact prediction is shown only in CN projects. Tapping the
 * calibration run entry launches a calibration activity. Tapping reset writes default bias floats
 * through HTCIMMData.SettingUtil. Every handled change or click calls setModifiedLevel(1).
 */
package com.htc.sense.ime.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ui.RequestPermissionActivity;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

public class KeyboardSettingsAdvancedSettings extends IMEGenericPreferenceActivity {

    private final String TAG = "KeyboardSettingsAdvancedSettings";

    private final int DEBUG = 2;

    /**
     * Starts as the intent extra, but initSetting overwrites it with the live configuration
     * orientation, so only the actual device orientation decides which entries are removed.
     */
    private int mOrientation = 0;

    private String mCalibrateRunKey;
    private String mCalibrateResetKey;

    String mStrokeColorKey;
    GridPreference mStrokeColorPref;

    /**
     * When true, any change reported by the stroke color listener closes the activity once the
     * change is handled.
     */
    protected boolean mFromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the preferences are built, so mFromMenu is already set before
        // any listener can fire.
        getExtraValue();
        initSetting();
    }

    private void getExtraValue() {
        Intent intent = getIntent();
        mOrientation = intent.getIntExtra("orientation", 0);
        mFromMenu = intent.getBooleanExtra("fromMenu", false);
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "getExtraValue, mOrientation - " + mOrientation + " mFromMenu - " + mFromMenu);
        }
    }

    private boolean initSetting() {
        Resources res = getResources();

        mCalibrateRunKey = res.getString(R.string.finger_calibrate_run_key);
        mCalibrateResetKey = res.getString(R.string.finger_calibrate_reset_key);
        SharedPreferences sharedPref = SIPUtils.getDefaultSharedPreferences(this);

        addPreferencesFromResource(R.xml.kb_setting_advanced);
        // Replaces the value taken from the intent extra with the current configuration
        // orientation.
        mOrientation = res.getConfiguration().orientation;

        // Calibration is only offered in portrait
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            removePreferenceByKey(res.getString(R.string.finger_calibrate_button_key));
            removePreferenceByKey(this.mCalibrateRunKey);
            removePreferenceByKey(this.mCalibrateResetKey);
        }

        mStrokeColorKey = res.getString(R.string.sc_future_pref_keyboard_popup_color_key);
        // Looked up before the lite check; in lite builds the preference is removed and this
        // reference is not touched again.
        mStrokeColorPref = (GridPreference) findPreferenceByKey(mStrokeColorKey);
        if (HTCIMMData.sFeature_Lite) {
            removePreferenceByKey(mStrokeColorKey);
        } else {
            // The stored value is an integer kept as a string. It is parsed and then mapped by
            // SPUtils.doColorMappingIntToStr to the string the grid uses as its value. When
            // nothing is stored, the resource default goes through the same path.
            String strokeColor = SPUtils.doColorMappingIntToStr(Integer.parseInt((String) SPUtils.spGet(sharedPref, res, R.string.sc_future_pref_keyboard_popup_color_key, res.getString(R.string.sc_future_pref_keyboard_popup_color_default))));
            mStrokeColorPref.setValue(strokeColor);
            mStrokeColorPref.setSummary(mStrokeColorPref.getEntry());
            mStrokeColorPref.setOnGenericPreferenceChangeListener(new NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener() {
                @Override
                public boolean onGenericPreferenceChange(NonAndroidSDK.GenericPreferenceWrapper preferenceWrapper, Object newValue) {
                    String key = preferenceWrapper.getKey();

                    if (mStrokeColorKey.equals(key)) {
                        // Maps the chosen value back to its position so the summary shows the
                        // matching entry label rather than the raw value.
                        int index = mStrokeColorPref.findIndexOfValue((String) newValue);
                        mStrokeColorPref.setSummary(mStrokeColorPref.getEntries()[index]);
                        setModifiedLevel(1);
                    }
                    // Runs for any key this listener receives, not only the stroke color key.
                    if (mFromMenu) {
                        finish();
                    }
                    return true;
                }
            });
        }

        // Falls back to HTCIMMData.mNextWordPredict when the preference has never been stored.
        boolean curValue = sharedPref.getBoolean(res.getString(R.string.sc_future_pref_next_word_predict_key), HTCIMMData.mNextWordPredict);
        ((GenericCheckBoxPreference) findPreferenceByKey(res.getString(R.string.sc_future_pref_next_word_predict_key))).setChecked(curValue);

        if (!HTCIMMData.IS_CN_PROJECT) {
            removePreferenceByKey(res.getString(R.string.sc_future_pref_contact_predict_key));
        } else {
            curValue = sharedPref.getBoolean(res.getString(R.string.sc_future_pref_contact_predict_key), HTCIMMData.mContactPredictEnable);
            GenericCheckBoxPreference checkBoxPreference = (GenericCheckBoxPreference) findPreferenceByKey(res.getString(R.string.sc_future_pref_contact_predict_key));
            checkBoxPreference.setChecked(curValue);
            checkBoxPreference.setOnGenericPreferenceChangeListener(new NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener() {

                @Override
                public boolean onGenericPreferenceChange(NonAndroidSDK.GenericPreferenceWrapper preferenceWrapper, Object newValue) {
                    boolean enable = false;
                    if (newValue instanceof Boolean) {
                        enable = ((Boolean) newValue).booleanValue();
                    }
                    // Enabling contact prediction requires the contacts permission
                    if (enable) {
                        // The permission check's result becomes the listener's answer, so enabling
                        // is accepted only when checkContactPermission returns true.
                        return RequestPermissionActivity.checkContactPermission(KeyboardSettingsAdvancedSettings.this);
                    }
                    // Turning the option off, or a value that is not a Boolean, is always accepted
                    // without any permission check.
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onGenericPreferenceTreeClick(NonAndroidSDK.GenericPreferenceWrapper preferenceWrapper) {
        boolean handled = false;

        ContentResolver contentResolver = getContentResolver();
        // With no content resolver, nothing runs and the method returns false, so the settings are
        // not marked modified.
        if (contentResolver != null) {
            String key = preferenceWrapper.getKey();

            if (mCalibrateRunKey.equals(key)) {
                Intent i = new Intent();
                // Starts the calibration tool by explicit package and class name instead of an
                // intent action.
                i.setClassName("com.htc.sense.ime",
                        "com.htc.sense.ime.tools.Calibration");
                startActivity(i);
                setModifiedLevel(1);

            } else if (mCalibrateResetKey.equals(key)) {
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.d(false, TAG, "finger_calibrate_reset");
                }

                // Each key in KEYBOARD_P_BIAS gets the float at the same index of
                // KEYBOARD_P_BIAS_DEF. The loop runs to the key array's length, so the default
                // array needs at least that many entries.
                for (int i = 0; i < HTCIMMData.KEYBOARD_P_BIAS.length; ++i) {
                    if (IMELog.isLoggable(DEBUG)) {
                        IMELog.i(false, "KeyboardSettingsAdvancedSettings", "KEYBOARD_P_BIAS[i]-" + HTCIMMData.KEYBOARD_P_BIAS[i] + " KEYBOARD_P_BIAS_DEF[i]-" + HTCIMMData.KEYBOARD_P_BIAS_DEF[i]);
                    }
                    HTCIMMData.SettingUtil.System.putFloat(this, contentResolver, HTCIMMData.KEYBOARD_P_BIAS[i], HTCIMMData.KEYBOARD_P_BIAS_DEF[i]);
                }
                // Same reset for the KEYBOARD_L_BIAS keys, paired by index with
                // KEYBOARD_L_BIAS_DEF.
                for (int i = 0; i < HTCIMMData.KEYBOARD_L_BIAS.length; ++i) {
                    if (IMELog.isLoggable(DEBUG)) {
                        IMELog.i(false, "KeyboardSettingsAdvancedSettings", "KEYBOARD_L_BIAS[i]-" + HTCIMMData.KEYBOARD_L_BIAS[i] + " KEYBOARD_L_BIAS_DEF[i]-" + HTCIMMData.KEYBOARD_L_BIAS_DEF[i]);
                    }
                    HTCIMMData.SettingUtil.System.putFloat(this, contentResolver, HTCIMMData.KEYBOARD_L_BIAS[i], HTCIMMData.KEYBOARD_L_BIAS_DEF[i]);
                }
                // Confirms the reset to the user at the bottom of the screen; the bias values are
                // already written at this point.
                Toast toast = Toast.makeText(this, R.string.finger_calibration_reset, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                setModifiedLevel(1);

            } else {
                // Any other preference click still marks the settings as modified.
                setModifiedLevel(1);
            }
            // Reports the click as handled for every key once a resolver exists.
            handled = true;
        }
        return handled;
    }
}
