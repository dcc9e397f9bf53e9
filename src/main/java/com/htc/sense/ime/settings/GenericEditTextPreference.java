/*
 * Forwards the attribute-set constructor unchanged to the NonAndroidSDK edit-text preference base,
 * making it usable from the settings package.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.sense.ime.NonAndroidSDK;

public class GenericEditTextPreference extends NonAndroidSDK.GenericEditTextPreference {

    public GenericEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
