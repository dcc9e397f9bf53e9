/*
 * Counts GC requests and calls System.gc() on every TIME2GC-th request, then restarts the count;
 * reset() discards requests counted so far.
 */
package com.htc.sense.ime.XT9IME.util;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.IMELog;

public class XT9GCHandler {

    private static final String TAG = "XT9GCHandler";

    static int reqGC_cnt = 0;
    /**
     * 5 on test-key ROMs, else 15: with 15, calls 1 to 14 only count, and call 15 runs GC and sets
     * the count back to 0.
     */
    static final int TIME2GC = (HTCIMMData.Config.IS_TESTKEY_ROM) ? 5 : 15;

    public static void requestGC() {
        reqGC_cnt++;
        if (reqGC_cnt >= TIME2GC) {
            if (IMELog.isLoggable(3)) {
                IMELog.i(false, TAG, "[requestGC] Request VM to do GC.");
            }
            reqGC_cnt = 0;
            System.gc();
        }
    }

    public static void reset() {
        reqGC_cnt = 0;
    }

}
