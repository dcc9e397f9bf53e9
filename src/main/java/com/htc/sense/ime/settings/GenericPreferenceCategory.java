/*
 * Forwards the attribute-set constructor unchanged to the NonAndroidSDK preference category base,
 * making it usable from the settings package.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.sense.ime.NonAndroidSDK;

public class GenericPreferenceCategory extends NonAndroidSDK.GenericPreferenceCategory {

    public GenericPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
