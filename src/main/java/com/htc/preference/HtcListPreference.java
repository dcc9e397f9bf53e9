/*
 * Extends ListPreference with an inflation constructor, a dialog-builder method that only writes
 * an info log line, and a listener setter that accepts HtcPreference's listener type and hands it
 * to the platform setter.
 */
package com.htc.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.widget.HtcAlertDialog;

public class HtcListPreference extends ListPreference
{
	private static final String TAG = "Dummy_HtcListPreference";

	public HtcListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parameter type differs from the platform's onPrepareDialogBuilder, so this is an
	 * overload, not an override, and the platform's dialog flow does not call it.
	 */
	protected void onPrepareDialogBuilder(HtcAlertDialog.Builder builder) {
		Log.i(TAG, "Dummy onPrepareDialogBuilder()");
	}

	public void setOnPreferenceChangeListener(HtcPreference.OnPreferenceChangeListener onPreferenceChangeListener) {
		super.setOnPreferenceChangeListener( onPreferenceChangeListener );
	}
}
