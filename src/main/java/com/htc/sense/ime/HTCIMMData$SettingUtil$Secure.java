package com.htc.sense.ime;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class HTCIMMData$SettingUtil$Secure {
        /**
         * Writes only when a write-settings permission is held; otherwise the value is dropped
         * without notice.
         */
        public static void putString(Context context, ContentResolver resolver, String name, String value) {
            if (HTCIMMData.hasPermission(context , "android.permission.WRITE_SETTINGS")
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.Secure.putString(resolver, name, value);
            }
        }
    }
