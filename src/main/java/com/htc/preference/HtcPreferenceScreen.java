/*
 * Final class unrelated to the platform PreferenceScreen that holds no preferences. Each method
 * writes one info log line, and add and remove always return false.
 */
package com.htc.preference;

import android.util.Log;

public final class HtcPreferenceScreen
{
	private static final String TAG = "Dummy_HtcPreferenceScreen";

	public boolean addPreference(HtcPreference preference) {
		Log.i(TAG, "Dummy addPreference(), preference=" + preference);
		return false;
	}

	public void removeAll() {
		Log.i(TAG, "Dummy removeAll()");
	}

	public boolean removePreference(HtcPreference preference) {
		Log.i(TAG, "Dummy removePreference(), preference=" + preference);
		return false;
	}

}
