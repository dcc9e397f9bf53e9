/*
 * Subclass of EditTextPreference with only the XML-inflation constructor, which forwards context
 * and attributes unchanged.
 */
package com.htc.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class HtcEditTextPreference extends EditTextPreference
{
	public HtcEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
