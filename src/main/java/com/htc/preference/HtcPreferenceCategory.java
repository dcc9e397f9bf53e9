/*
 * Subclass of PreferenceCategory whose only constructor forwards context and XML attributes
 * unchanged.
 */
package com.htc.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class HtcPreferenceCategory extends PreferenceCategory
{
	public HtcPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
