/*
 * Builds the trace keyboard settings screen from XML and binds a prediction toggle, a stroke
 * colour list and two seek bars for stroke width and auto-commit speed. initSetting loads the
 * stored values into the controls. onGenericPreferenceChange handles the toggle and the colour
 * list, onProgressSubmitted writes seek bar values, and each handled change calls
 * setModifiedLevel(1). Both seek bars are configured and then removed from the screen.
 */
package com.htc.sense.ime.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener;
import com.htc.sense.ime.R;
import com.htc.sense.ime.settings.StrokeSeekBarPreference.OnProgressSubmittedListener;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

/**
 * Trace keyboard settings activity
 */
public class KeyboardSettingsTraceKeyboard extends IMEGenericPreferenceActivity implements
        OnGenericPreferenceChangeListener, OnProgressSubmittedListener {
    private String mTracePredictionKey;
    private GenericPreference mTracePredictionPref;

    private String mStrokeWidthKey;
    private StrokeSeekBarPreference mStrokeWidthPref;
    private String mStrokeColorKey;
    private GenericListPreference mStrokeColorPref;
    private String mAutoCommitSpeedKey;
    private StrokeSeekBarPreference mAutoCommitSpeedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSetting();
    }

    @Override
    public boolean onGenericPreferenceChange(NonAndroidSDK.GenericPreferenceWrapper preference,
            Object newValue) {
        String key = preference.getKey();

        if (mStrokeColorKey.equals(key)) {
            // The summary is the entry at the new value's index in the list.
            int value = mStrokeColorPref.findIndexOfValue((String) newValue);
            mStrokeColorPref.setSummary(mStrokeColorPref.getEntries()[value]);
            setModifiedLevel(1);
        } else if (mTracePredictionKey.equals(key)) {
            // Enabling trace prediction also turns on the general word prediction preference;
            // disabling it leaves that preference as it is.
            if ((Boolean) newValue) {
                SIPUtils.getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean(getResources().getString(R.string.keyboard_settings_word_prediction),
                                (Boolean) newValue).apply();
            }
            setModifiedLevel(1);
        }
        return true;
    }

    @Override
    public void onProgressSubmitted(StrokeSeekBarPreference pref, int value) {
        SharedPreferences preferences = SIPUtils.getDefaultSharedPreferences(this);

        // Matches by reference against the two stored seek bars; any other preference is ignored.
        if (pref == mStrokeWidthPref) {
            preferences.edit().putInt(mStrokeWidthKey, value).apply();
            setModifiedLevel(1);
        } else if (pref == mAutoCommitSpeedPref) {
            preferences.edit().putInt(mAutoCommitSpeedKey, value).apply();
            setModifiedLevel(1);
        }
    }

    @SuppressWarnings("boxing")
    private boolean initSetting() {
        // Must run first, since every findPreferenceByKey below searches the inflated hierarchy.
        addPreferencesFromResource(R.xml.trace_keyboard_settings);

        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
        Resources res = getResources();

        // Tracefield Ambiguous Prediction
        mTracePredictionKey = res.getString(R.string.trace_keyboard_settings_trace_prediction);
        mTracePredictionPref = (GenericPreference) this.findPreferenceByKey(mTracePredictionKey);
        mTracePredictionPref.setDefaultValue(false);
        mTracePredictionPref.setOnGenericPreferenceChangeListener(this);

        // Stroke Color
        mStrokeColorKey = res.getString(R.string.trace_keyboard_settings_stroke_color);
        mStrokeColorPref = (GridPreference) this.findPreferenceByKey(mStrokeColorKey);
        Object strokeColor = SPUtils.spGet(sp, res, R.string.trace_keyboard_settings_stroke_color,
                res.getString(R.string.keyboard_handwriting_settings_writing_stroke_color_defult));
        // The stored colour is read as a string holding an integer and mapped to the list's value
        // form; a non-string or non-numeric value makes the cast or parse throw.
        String strColor = SPUtils.doColorMappingIntToStr(Integer.parseInt((String) strokeColor));
        mStrokeColorPref.setValue(strColor);
        mStrokeColorPref.setSummary(mStrokeColorPref.getEntry());
        mStrokeColorPref.setOnGenericPreferenceChangeListener(this);

        // Stroke Width
        mStrokeWidthKey = res.getString(R.string.trace_keyboard_settings_stroke_width);
        mStrokeWidthPref = (StrokeSeekBarPreference) this.findPreferenceByKey(mStrokeWidthKey);
        // Width is capped at 5 and defaults to 5 when nothing is stored.
        mStrokeWidthPref.setMax(5);
        mStrokeWidthPref.setProgress(sp.getInt(mStrokeWidthKey, 5));
        mStrokeWidthPref.setOnProgressSubmittedListener(this);
        // Removed from the screen after setup; the field still holds it for the reference check in
        // onProgressSubmitted.
        removePreferenceByKey(mStrokeWidthKey);

        // Auto-Commit Speed
        mAutoCommitSpeedKey = res.getString(R.string.trace_keyboard_settings_auto_commit_speed);
        mAutoCommitSpeedPref = (StrokeSeekBarPreference) this
                .findPreferenceByKey(mAutoCommitSpeedKey);
        // Speed is capped at 6 and defaults to 3 when nothing is stored.
        mAutoCommitSpeedPref.setMax(6);
        mAutoCommitSpeedPref.setProgress(sp.getInt(mAutoCommitSpeedKey, 3));
        mAutoCommitSpeedPref.setOnProgressSubmittedListener(this);
        removePreferenceByKey(mAutoCommitSpeedKey);

        return true;
    }
}
