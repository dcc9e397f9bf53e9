/*
 * Forwards the attribute-set constructor unchanged to the NonAndroidSDK seek-bar dialog preference
 * base, making it usable from the settings package.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.sense.ime.NonAndroidSDK;

public class GenericSeekBarDialogPreference extends NonAndroidSDK.GenericSeekBarDialogPreference {

    public GenericSeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
