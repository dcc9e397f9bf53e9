/*
 * Decides whether the keyboard should skip vibration because of power saving, from a system
 * property, the PowerManager power-save state and a haptic setting read from Settings.Global with
 * Settings.Secure as the fallback.
 */
package com.htc.sense.ime.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.htc.sense.ime.NonAndroidSDK;

public final class PowerSavingMonitor {
	private PowerSavingMonitor() {}
	
	static final int POWERSAVER_HAPTIC_FEEDBACK_DEFAULT = 1;
	/**
	 * Returns true when the system property reads "true", or when power-save mode is on and the
	 * haptic setting equals 1. A setting missing from both tables (-1) is taken as 1, so
	 * power-save mode alone is then enough. For example, power save on with the setting 0 returns
	 * false unless the property is "true".
	 */
	public static boolean evaluateSkipIMEVibration(Context context) {
		boolean skipIMEVibration = true;
		String sys_psaver_haptic = NonAndroidSDK.AILSystemProperties.get("sys.psaver.haptic");
		PowerManager powerManager= (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean user_powersaver_enable = powerManager.isPowerSaveMode();
		ContentResolver resolver = context.getContentResolver();
		int powersaver_haptic_feedback = Settings.Global.getInt(resolver, "powersaver_haptic_feedback", -1);
		if ( -1 == powersaver_haptic_feedback ) {
			powersaver_haptic_feedback = Settings.Secure.getInt(resolver, "powersaver_haptic_feedback", -1);
		}
		if ( -1 == powersaver_haptic_feedback ) {
			if (IMELog.isLoggable(Log.INFO))IMELog.i(false, "PowerSavingUtil", "user_powersaver_enable = " + user_powersaver_enable + ", powersaver_haptic_feedback = " + powersaver_haptic_feedback);
			powersaver_haptic_feedback = POWERSAVER_HAPTIC_FEEDBACK_DEFAULT;
		}
		if ( sys_psaver_haptic.equals("true") ||
			 ( user_powersaver_enable && (powersaver_haptic_feedback == POWERSAVER_HAPTIC_FEEDBACK_DEFAULT) ) ) {
			skipIMEVibration = true;
		} else {
			skipIMEVibration = false;
		}
		if (IMELog.isLoggable(Log.INFO))IMELog.i(false, "PowerSavingUtil", "[evaluateSkipIMEVibration] user_powersaver_enable = " + user_powersaver_enable
				+ ", powersaver_haptic_feedback = " + powersaver_haptic_feedback
			    + ", sys.psaver.haptic = " + sys_psaver_haptic + ", skipIMEVibration = " + skipIMEVibration);
		return skipIMEVibration;
	}
}
