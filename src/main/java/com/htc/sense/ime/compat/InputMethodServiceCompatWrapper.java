package com.htc.sense.ime.compat;

import android.inputmethodservice.InputMethodService;

/**
 * The platform's input method service, as HTCIMEService's superclass.
 */
public class InputMethodServiceCompatWrapper extends InputMethodService {
}
