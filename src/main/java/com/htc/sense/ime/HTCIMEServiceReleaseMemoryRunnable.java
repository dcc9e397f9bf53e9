/*
 * Runnable that passes the service instance, when one exists, to
 * NonAndroidSDK.HAObjectTracker.visit. It logs the elapsed time when the free-native-bitmap debug
 * flag and INFO logging are both on. Any Exception is caught and logged as a warning.
 */
package com.htc.sense.ime;

import android.os.SystemClock;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;

class HTCIMEServiceReleaseMemoryRunnable implements Runnable {
    final HTCIMEService service ;
    HTCIMEServiceReleaseMemoryRunnable(HTCIMEService s) {
        service = s ;
    }

    public void run() {
        if(!HTCIMMData.sFeature_Tablet) {
        }
        if (HTCIMEService.mInstance != null) {
            // elapsedRealtime is monotonic, so the logged duration is unaffected by wall-clock
            // changes.
            long startTime = SystemClock.elapsedRealtime();
            try {
                NonAndroidSDK.HAObjectTracker.visit(HTCIMEService.mInstance);
                if ((NonAndroidSDK.HAHtcWrapProfileConfig.getFreeNativeBitmapDebug()) && IMELog.isLoggable(Log.INFO)) {
                    IMELog.d(false, "HTCIMEService", "run() " +toString()+" releaseMemoryRunnable() Spent " + (SystemClock.elapsedRealtime() - startTime));
                }
            } catch (Exception e) {
                Log.w("HTCIMEService", "releaseMemoryRunnable.run(), Releasing bitmap mechanism error, releasing bitmap mechanism not applied", e);
            }
        }
    }
}
