package com.htc.sense.ime.compat;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;
import java.util.Map;

/**
 * Tracks the shortcut input method (the voice input method the system offers) and switches to
 * it. getInstance returns null until init has run.
 */
public class SubtypeSwitcher {
    private static SubtypeSwitcher sInstance = null;

    private final InputMethodService mService;
    private final InputMethodManager mImm;
    private InputMethodInfo mShortcutInputMethodInfo;
    private InputMethodSubtype mShortcutSubtype;

    private SubtypeSwitcher(InputMethodService service) {
        mService = service;
        mImm = (InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Computed here and again on each updateParametersOnStartInputView, because the system's
        // shortcut can change while the service runs.
        updateShortcutIME();
    }

    public static SubtypeSwitcher getInstance() {
        return sInstance;
    }

    public static void init(InputMethodService service) {
        // Each call replaces the instance. Earlier references keep the old service.
        sInstance = new SubtypeSwitcher(service);
    }

    public void updateParametersOnStartInputView() {
        updateShortcutIME();
    }

    /**
     * Takes the first shortcut input method and its first subtype, if any.
     */
    private void updateShortcutIME() {
        mShortcutInputMethodInfo = null;
        mShortcutSubtype = null;
        Map<InputMethodInfo, List<InputMethodSubtype>> shortcuts = mImm.getShortcutInputMethodsAndSubtypes();
        // Only the first entry in the map's iteration order is used.
        for (Map.Entry<InputMethodInfo, List<InputMethodSubtype>> entry : shortcuts.entrySet()) {
            mShortcutInputMethodInfo = entry.getKey();
            List<InputMethodSubtype> subtypes = entry.getValue();
            // An empty subtype list leaves the subtype null, which isShortcutImeEnabled treats as
            // enabled.
            mShortcutSubtype = subtypes.size() > 0 ? subtypes.get(0) : null;
            break;
        }
    }

    /**
     * A shortcut input method without a subtype counts as enabled; one with a subtype only when
     * that subtype is enabled.
     */
    public boolean isShortcutImeEnabled() {
        if (mShortcutInputMethodInfo == null) {
            return false;
        }
        if (mShortcutSubtype == null) {
            return true;
        }
        // Passing true also counts subtypes the system enables implicitly.
        return mImm.getEnabledInputMethodSubtypeList(mShortcutInputMethodInfo, true)
                .contains(mShortcutSubtype);
    }

    public void switchToShortcutIME() {
        if (mShortcutInputMethodInfo == null) {
            return;
        }
        // A null subtype is passed on as is when the shortcut has none.
        mService.switchInputMethod(mShortcutInputMethodInfo.getId(), mShortcutSubtype);
    }
}
