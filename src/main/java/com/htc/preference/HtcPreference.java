/*
 * Subclass of Preference that declares click and change listener interfaces extending the platform
 * ones. Each interface adds an overload taking HtcPreference, so an implementer must supply both
 * that method and the inherited Preference-typed one.
 */
package com.htc.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class HtcPreference extends Preference
{
	public interface OnPreferenceClickListener extends Preference.OnPreferenceClickListener {
		public boolean onPreferenceClick(HtcPreference preference);
	}

	public interface OnPreferenceChangeListener extends Preference.OnPreferenceChangeListener {
		public boolean onPreferenceChange(HtcPreference preference, Object newValue);
	}

	public HtcPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtcPreference(Context context) {
		super(context);
	}
}
