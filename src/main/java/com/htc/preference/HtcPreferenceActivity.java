/*
 * PreferenceActivity subclass with two kinds of members. Overloads taking HtcPreferenceScreen or
 * HtcPreference only log an info line and return null or false. The Preference-typed methods call
 * the PreferenceActivity versions directly, so the platform behavior is unchanged.
 */
package com.htc.preference;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.ListView;

public class HtcPreferenceActivity extends PreferenceActivity
{

	private static final String TAG = "Dummy_HtcPreferenceActivity";

	/**
	 * Always returns null, never the activity's list, so any caller must handle null.
	 */
	public ListView getHtcListView() {
		Log.i(TAG, "Dummy getHtcListView()");
		return null;
	}

	/**
	 * The platform dispatches clicks to the PreferenceScreen/Preference overload further down.
	 * This one only logs and reports the click as not handled.
	 */
	public boolean onPreferenceTreeClick(HtcPreferenceScreen preferenceScreen, HtcPreference preference) {
		Log.i(TAG, "Dummy onPreferenceTreeClick(), preference=" + preference);
		return false;
	}

	/**
	 * Only logs; the displayed screen changes solely through the PreferenceScreen overload.
	 */
	protected void setPreferenceScreen(HtcPreferenceScreen preferenceScreen) {
		Log.i(TAG, "Dummy setPreferenceScreen(), preferenceScreen=" + preferenceScreen);
	}

	/**
	 * This and the following re-declared methods simply call super, so behavior matches
	 * PreferenceActivity exactly.
	 */
	public void addPreferencesFromResource(int preferencesResId) {
		super.addPreferencesFromResource(preferencesResId);
	}

	public Preference findPreference(CharSequence key) {
		return super.findPreference(key);
	}

	public PreferenceManager getPreferenceManager() {
		return super.getPreferenceManager();
	}

	public PreferenceScreen getPreferenceScreen() {
		return super.getPreferenceScreen();
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		super.setPreferenceScreen(preferenceScreen);
	}
}
