/*
 * Picks an input method for the new system locale after a locale-change broadcast and makes it the
 * default. It looks up an IME key for the current configuration locale in a customization map,
 * falls back to fixed keys, resolves that key to a string resource in this app's package, and
 * passes the result to SIPUtils.setDefaultIME.
 */
package com.htc.sense.ime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.CustomizeUtil$CIDCustomizeUtil;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "LocaleChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            Log.w("LocaleChangeReceiver", "[onReceive] intent is null!!");
            return;
        }

        String action = intent.getAction();
        if (IMELog.isLoggable(Log.DEBUG))
            IMELog.i(false, LOG_TAG, "[onReceive, " + context + "] " + intent);

        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // On pre-Lollipop builds with NonAndroidSDK.IS_HEP_FRAMEWORK set, locale changes are
            // ignored entirely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && NonAndroidSDK.IS_HEP_FRAMEWORK)
                return;

            if (!SIPUtils.isDefaultIMESystem(context))
                return;

            try {
                Resources res = context.getResources();
                Configuration configuration = res.getConfiguration();
                Locale locale = configuration.locale;
                String language = locale.getLanguage();
                // For a locale of en-US, language is "en" and localeStr is "en_US". With no
                // country, localeStr ends with a bare underscore, such as "en_", so the
                // language-only lookup below still applies.
                String localeStr = language + "_" + locale.getCountry();

                // Look up the IME for the full locale first, then for the language alone
                Bundle bundle = CustomizeUtil$CIDCustomizeUtil.getIMEDataSet(context, "system_LOCALE_IME_MAP");
                String imeName = CustomizeUtil$CIDCustomizeUtil.getSingleSet(bundle, "", localeStr);
                if (imeName == null)
                    imeName = CustomizeUtil$CIDCustomizeUtil.getSingleSet(bundle, "", language);
                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.i(false, LOG_TAG, "imeName=" + imeName + ", locale=" + localeStr);

                // A missing or empty mapping uses the fallback keys. If Swype is the default,
                // language "es" gives "SWYPE", while "fr" gives "IME".
                if (imeName == null || "".equals(imeName)) {
                    if (SIPUtils.isSpecificIMEDefault(context, "com.swype.android.inputmethod/.SwypeInputMethod") && (language.equals("en") || language.equals("es")))
                        imeName = "SWYPE";
                    else
                        imeName = "IME";
                }

                APKResTool resTool = new APKResTool(context.getPackageName(), context);
                // imeName is only a resource name; the string it resolves to is what gets set as
                // the default IME.
                String str = resTool.getStringByName(imeName);
                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.i(false, LOG_TAG, "imeName=" + imeName + ", packageName=" + str);

                SIPUtils.setDefaultIME(context, str, false);
            } catch (Throwable t) {
                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.w(false, LOG_TAG, "Error occurred in onReceive():" + t);
            }
        }
    }
}
