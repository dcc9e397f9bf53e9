/*
 * Forwards both constructors unchanged to the NonAndroidSDK checkbox preference base, so layouts
 * can use this class from the settings package.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.sense.ime.NonAndroidSDK;

public class GenericCheckBoxPreference extends NonAndroidSDK.GenericCheckBoxPreference {

    public GenericCheckBoxPreference(Context context) {
        super(context);
    }

    public GenericCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
