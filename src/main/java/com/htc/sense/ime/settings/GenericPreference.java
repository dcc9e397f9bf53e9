/*
 * Forwards both constructors unchanged to the NonAndroidSDK preference base, which
 * IMECheckboxPreference extends through this class to get its click listener hook.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.sense.ime.NonAndroidSDK;

public class GenericPreference extends NonAndroidSDK.GenericPreference {

    public GenericPreference(Context context) {
        super(context);
    }

    public GenericPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
