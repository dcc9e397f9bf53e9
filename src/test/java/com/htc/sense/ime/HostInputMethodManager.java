/*
 * Robolectric shadow of InputMethodManager whose enabled-subtype query returns a new empty list
 * for any input method and either flag, so callers see no enabled subtypes.
 */
package com.htc.sense.ime;

import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The phone's input method manager service, where Robolectric has no answer: no subtypes enabled. */
@Implements(InputMethodManager.class)
public class HostInputMethodManager extends ShadowInputMethodManager {
    @Implementation
    protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi,
            boolean allowsImplicitlyEnabledSubtypes) {
        // A fresh list each time, so a caller that changes it does not affect later calls.
        return new ArrayList<>();
    }
}
