/*
 * Counts GC requests in static state and calls System.gc only on every TIME2GC-th request: every
 * 5th on test-key ROMs, otherwise every 15th. reset clears the count.
 */
package com.htc.sense.ime.util;

import com.htc.sense.ime.HTCIMMData;

public class IMGCHandler {

    private static final String TAG = IMGCHandler.class.getSimpleName();
    static int reqGC_cnt = 0;

    static final int TIME2GC = ( HTCIMMData.Config.IS_TESTKEY_ROM ) ? 5 : 15;

    public static void requestGC() {
        reqGC_cnt++;
        // With a limit of 15, calls 1 to 14 only count, and the 15th triggers GC and restarts the
        // count.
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
