/*
 * Blocking token lock. hold() waits on this object while the static flag is set, then sets it.
 * release() clears the flag and wakes all waiters, which check the flag again in their loop. Every
 * hold needs a matching release, or later callers of hold keep waiting.
 */
package com.htc.sense.ime.XT9IME.util;

import com.htc.sense.ime.util.IMELog;

public class XT9CoreMutex {

    private final static String TAG = XT9CoreMutex.class.getSimpleName();

    private static boolean sLock = false;

    public XT9CoreMutex() {}

    public synchronized void hold(String caller) {
        if (IMELog.isLoggable(2)) {
            IMELog.v(false, TAG, "caller: " + caller);
        }
        while (sLock) {
            try {
                this.wait();
            } catch (InterruptedException ex) {
            }
        }

        sLock = true;

        if (IMELog.isLoggable(3)) {
            String message = caller + " got token!";
            IMELog.d(false, TAG, message);
        }
    }

    public synchronized void release(String caller) {
        sLock = false;
        if (IMELog.isLoggable(3)) {
            String message = caller + " release token.";
            IMELog.d(false, TAG, message);
        }
        this.notifyAll();
    }
}
