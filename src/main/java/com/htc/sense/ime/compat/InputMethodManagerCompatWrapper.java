package com.htc.sense.ime.compat;

import android.inputmethodservice.InputMethodService;

/**
 * Switches input methods for the service given to init.
 */
public class InputMethodManagerCompatWrapper {
    private static final InputMethodManagerCompatWrapper sInstance = new InputMethodManagerCompatWrapper();

    private InputMethodService mService;

    private InputMethodManagerCompatWrapper() {
    }

    public static InputMethodManagerCompatWrapper getInstance() {
        return sInstance;
    }

    /**
     * Must run before switchToNextInputMethod, which calls through mService.
     */
    public static void init(InputMethodService service) {
        sInstance.mService = service;
    }

    /**
     * Returns false when there is no next input method to switch to.
     */
    public boolean switchToNextInputMethod(boolean onlyCurrentIme) {
        // With onlyCurrentIme true, only this input method's own subtypes are candidates.
        return mService.switchToNextInputMethod(onlyCurrentIme);
    }
}
