package com.htc.sense.ime.accessibility;

import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.ezsip.shiftState;

/**
 * Spoken feedback for the keys of the current keyboard view.
 */
public class AccessibleKeyboardViewProxy extends AccessibleViewProxy {
    private static final AccessibleKeyboardViewProxy sInstance = new AccessibleKeyboardViewProxy();

    private AccessibleKeyboardViewProxy() {
    }

    public static AccessibleKeyboardViewProxy getInstance() {
        return sInstance;
    }

    /**
     * Replaces the view that announcements go through. Until it is set, notifyShiftState speaks
     * nothing.
     */
    public void setView(KeyboardView view) {
        mView = view;
    }

    /**
     * Speaks the shift state after the shift key was released; the values are those of
     * shiftState.
     */
    public void notifyShiftState(int state) {
        // The three constants differ only in case. The lower-case shift is announced as off, and
        // any other value says nothing.
        switch (state) {
            case shiftState.shift:
                speak("Shift off");
                break;
            case shiftState.Shift:
                speak("Shift on");
                break;
            case shiftState.SHIFT:
                speak("Caps lock on");
                break;
            default:
                break;
        }
    }
}
