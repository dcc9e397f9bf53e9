/*
 * Subclass of the platform CheckBoxPreference; both constructors pass the context and optional XML
 * attributes unchanged to the superclass.
 */
package com.htc.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class HtcCheckBoxPreference extends CheckBoxPreference
{
	public HtcCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtcCheckBoxPreference(Context context) {
		super(context);
	}
}
