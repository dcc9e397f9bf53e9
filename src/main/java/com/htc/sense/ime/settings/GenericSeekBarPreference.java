/*
 * Seek-bar dialog preference for settings that passes its context and XML attributes to its parent
 * class and adds nothing else.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.sense.ime.NonAndroidSDK.GenericSeekBarDialogPreference;

public class GenericSeekBarPreference extends GenericSeekBarDialogPreference
{
    public GenericSeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
