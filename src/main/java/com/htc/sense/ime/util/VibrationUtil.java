package com.htc.sense.ime.util;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;

/**
 * Key-press vibration of the keyboards. It follows the user's vibration setting and the power
 * saver, and with vibrate-skip on it stays still for keys typed faster than the skip threshold.
 */
public class VibrationUtil {
    private static final String TAG = "VibrationUtil";

    /** Vibration length in ms per effect: 0 a character key, 1 space, 2 a function key. */
    private static final long[] EFFECT_DURATION = {20, 30, 25};

    private final Vibrator mVibrator;
    private long mLastKeyTime = 0;

    public VibrationUtil(HTCIMEService service) {
        mVibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * @param effect 0 for a character key, 1 for space, 2 for a function key
     */
    public void playVibrationEffect(int effect) {
        long now = SystemClock.uptimeMillis();
        // The time is taken before the checks below, so a key that does not vibrate still restarts
        // the interval.
        long sinceLastKey = now - mLastKeyTime;
        mLastKeyTime = now;

        if (!HTCIMMData.mVibrationFlag || HTCIMMData.sPowerSavingNoVibrate
                || mVibrator == null || !mVibrator.hasVibrator()) {
            return;
        }
        // With a 100 ms threshold, keys at 0, 80 and 160 ms vibrate only on the first; each later
        // gap is 80 ms.
        if (HTCIMMData.mVibrateSkip && sinceLastKey < HTCIMMData.mVibrateSkipThreshold) {
            if (IMELog.isLoggable(2)) {
                IMELog.d(false, TAG, "skip vibration, key interval=" + sinceLastKey);
            }
            return;
        }
        // An effect out of range falls back to the character key length.
        int index = (effect >= 0 && effect < EFFECT_DURATION.length) ? effect : 0;
        mVibrator.vibrate(EFFECT_DURATION[index]);
    }
}
