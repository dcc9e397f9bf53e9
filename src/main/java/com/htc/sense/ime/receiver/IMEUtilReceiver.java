/*
 * Reacts to locale changes and to the first-boot customization broadcast by asking
 * IMEUtilIntentService to set the default input method for the current locale. A locale change
 * does this only when SIPUtils.isDefaultIMESystem reports true, and it passes isFirstBoot as
 * false. The customization action does it only when the COME_FROM_OOBE extra is true, and it
 * passes true.
 */
package com.htc.sense.ime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.IMEUtilIntentService;
import com.htc.sense.ime.util.SIPUtils;

import java.util.Locale;

public class IMEUtilReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "IMEUtilReceiver";
	
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			Log.w(LOG_TAG, "[onReceive] intent is null!!");
			return;
		}

		String action = intent.getAction();
		if (IMELog.isLoggable(3))
			IMELog.i(false, LOG_TAG, "[onReceive, " + context + "] " + intent);
		
		if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			if (SIPUtils.isDefaultIMESystem(context)) {
				setDefaultIMEByCurrentLocale(context, false);
			}
		} else if ("com.htc.intent.action.CUSTOMIZATION_CHANGE".equals(action)) {
			// The extra defaults to false, so customization changes sent without it are ignored.
			if (intent.getBooleanExtra("com.htc.COME_FROM_OOBE", false)) {
				if (IMELog.isLoggable(3))
					IMELog.d(false, LOG_TAG, "1st boot set default IME");
				setDefaultIMEByCurrentLocale(context, true);
			}
		}		
	}
	
	private void setDefaultIMEByCurrentLocale(Context context, boolean isFirstBoot) {
		Locale locale = context.getResources().getConfiguration().locale;

		String languageUserSelected = locale.getLanguage(); // such as en
		String countryUserSelected = locale.getCountry();   // such as US
		if (IMELog.isLoggable(3))
			IMELog.d(false, LOG_TAG, "setDefaultIMEByCurrentLocale, language=" + languageUserSelected + ", country=" + countryUserSelected);
		
		// For example, language "en" and country "US" give "en_US". The key is empty only if
		// either part is null, and an empty country yields "en_".
		final String localeKey = (languageUserSelected == null || countryUserSelected == null) ?
				"" : (languageUserSelected + "_" + countryUserSelected);
		IMEUtilIntentService.requestSettingDefaultIME(context, languageUserSelected, localeKey, isFirstBoot);
	}
}
