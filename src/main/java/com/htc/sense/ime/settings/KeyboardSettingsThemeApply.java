/*
 * Lets the user choose between the default keyboard theme and the current system theme, shown as
 * two radio preferences and stored as a string value. On opening, a non-empty theme title from
 * HtcThemeAndFont names the apply option and selects it unless the user picked default earlier.
 * Without a title, the apply option is removed and default is forced. mCurSelected tracks the
 * checked radio, and onGenericPreferenceChange both restores it when views are rebound and moves
 * it on clicks.
 */
package com.htc.sense.ime.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class KeyboardSettingsThemeApply extends IMEGenericPreferenceActivity
implements OnGenericPreferenceChangeListener {
	public static String THEME_VALUE_DEFAULT = "Default_Theme";
	private final String TAG = "KeyboardSettingsThemeApply";
	public String THEME_VALUE_APPLY = "Apply_Theme";
	private String mDefaultKey = null,
			       mApplyKey = null,
			       mStoredKey = null,
			       mUserModify = null;
	private RadioPreference mCurSelected;
	private RadioPreference mPrefDefault = null,
			                mPrefApply = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initKey();
		initLayout();
	}

	private void initKey() {
		Resources resources = getResources();
		mDefaultKey = resources.getString(R.string.keyboard_settings_theme_defalut_key);
		mApplyKey = resources.getString(R.string.keyboard_settings_theme_apply_key);
		mStoredKey = resources.getString(R.string.keyboard_settings_theme_key);
		mUserModify = resources.getString(R.string.keyboard_settings_theme_user_modify_key);
	}

	private void initLayout() {
		addPreferencesFromResource(R.xml.keyboard_settings_theme);
		mPrefDefault = (RadioPreference) findPreferenceByKey(mDefaultKey);
		mPrefApply = (RadioPreference) findPreferenceByKey(mApplyKey);

		mPrefDefault.setOnGenericPreferenceChangeListener(this);
		mPrefApply.setOnGenericPreferenceChangeListener(this);

		SharedPreferences preferences = SIPUtils.getDefaultSharedPreferences(this);
		String theme = preferences.getString(mStoredKey, THEME_VALUE_DEFAULT);
		final String tmpApplyKey = NonAndroidSDK.HtcThemeAndFont.getThemeTitle(this);
		if(tmpApplyKey != null && !tmpApplyKey.equalsIgnoreCase("")) {
			mPrefApply.setTitle(tmpApplyKey);
			if(!preferences.getBoolean(mUserModify, false)) {
				 theme = THEME_VALUE_APPLY;
			}
		} else {
			removePreferenceByKey(mApplyKey);
			theme = THEME_VALUE_DEFAULT;
		}
		// Writes the resolved value back so the stored theme matches the selection shown.
		preferences.edit().putString(mStoredKey, theme).apply();
		// set default or apply radio button
		String key = getKeyByValue(theme);
		// mCurSelected must be set before updateRadioState, which unchecks it first.
		mCurSelected = (RadioPreference)findPreferenceByKey(key);
		updateRadioState(key);
	}

	@Override
	public boolean onGenericPreferenceChange(final NonAndroidSDK.GenericPreferenceWrapper preference, Object newValue) {
		boolean isSetRadioDirect = true;
		String key = preference.getKey();
		if (IMELog.isLoggable(3))
			if(newValue.equals(true))
			IMELog.i(false, TAG, "updateKey, key="+key);

		// RadioPreference reports false each time its view is bound, so this branch re-checks the
		// current radio after the view is recreated; true comes only from a click on an unchecked
		// radio.
		if(newValue.equals(false))
			mCurSelected.setRadioButtonChecked(true);
		else {
			updateRadioState(key);
			String value = getStoreValue(key);
			SharedPreferences preferences = SIPUtils.getDefaultSharedPreferences(this);
			// Choosing default records a user override, so later openings no longer switch to the
			// apply theme by themselves.
			if(value.equalsIgnoreCase(THEME_VALUE_DEFAULT)) {
				preferences.edit().putBoolean(mUserModify,true).apply();
			}
			preferences.edit().putString(mStoredKey,value).apply();
			setModifiedLevel(1);
			isSetRadioDirect = false;
		}
		return isSetRadioDirect;
	}

	private void updateRadioState(String key) {
		mCurSelected.setRadioButtonChecked(false);
		// Any key other than the default key selects the apply radio.
		mCurSelected =
			mDefaultKey.equals(key) ? mPrefDefault : mPrefApply;
		mCurSelected.setRadioButtonChecked(true);
	}

	private String getStoreValue(String key) {
		return (key.equalsIgnoreCase(mDefaultKey))?THEME_VALUE_DEFAULT : THEME_VALUE_APPLY;
	}

	private String getKeyByValue(String value) {
		String key = mDefaultKey;
		// A stored value that is not the apply value maps to the default key.
		if (value.equalsIgnoreCase(THEME_VALUE_APPLY)) key = mApplyKey;
		return key;
	}
}
