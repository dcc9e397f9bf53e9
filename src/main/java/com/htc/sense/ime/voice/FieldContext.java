package com.htc.sense.ime.voice;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

/**
 * The text field being typed into, as string key/value pairs (package, field name, input type and
 * IME options) that a Whitelist condition can be matched against.
 */
public class FieldContext {

    private final Bundle mFieldInfo;

    public FieldContext(EditorInfo info) {
        mFieldInfo = new Bundle();
        // A null EditorInfo gives an empty bundle.
        if (info != null) {
            mFieldInfo.putString("packageName", info.packageName);
            mFieldInfo.putString("fieldName", info.fieldName);
            // The numbers are stored as decimal strings, so every value in the bundle is a string.
            mFieldInfo.putString("inputType", Integer.toString(info.inputType));
            mFieldInfo.putString("imeOptions", Integer.toString(info.imeOptions));
        }
    }

    public Bundle getBundle() {
        return mFieldInfo;
    }
}
