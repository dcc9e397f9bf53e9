/*
 * Subclass of SeekBarDialogPreference whose single inflation constructor forwards context and
 * attributes unchanged.
 */
package com.htc.preference;

import android.content.Context;
import android.preference.SeekBarDialogPreference;
import android.util.AttributeSet;

public class HtcSeekBarDialogPreference extends SeekBarDialogPreference
{
	public HtcSeekBarDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
