package com.htc.sense.ime;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.htc.sense.ime.util.SIPUtils;

/**
 * Clears the shared-preference cache whenever the settings flag is set to nonzero.
 */
class HTCIMEService$SettingsObserver extends ContentObserver {
   final  HTCIMEService service ;

    HTCIMEService$SettingsObserver(HTCIMEService s,Handler handler) {
        super(handler);
        service = s ;

        SIPUtils.clearSPCache();
        service.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("htc.ime.settings.modified"), false, this);
    }

    public void onChange(boolean selfChange) {
        boolean modified = false;
        // The lock is the literal string, which is interned, so every block locking on the same
        // literal shares this monitor.
        synchronized ("htc.ime.settings.modified") {
             modified = Settings.System.getInt(service.getContentResolver(),
                    "htc.ime.settings.modified", 0) != 0;
            if (modified) {
                SIPUtils.clearSPCache();
            }
        }
    }
}
