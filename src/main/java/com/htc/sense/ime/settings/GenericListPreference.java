/*
 * Forwards the attribute-set constructor unchanged to the NonAndroidSDK list preference base,
 * which GridPreference extends through this class.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.sense.ime.NonAndroidSDK;

public class GenericListPreference extends NonAndroidSDK.GenericListPreference {

    public GenericListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
