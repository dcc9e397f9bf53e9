package com.htc.sense.ime;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class HTCIMMData$SettingUtil$Global {
        /**
         * Writes only when one of the two write-settings permissions is held; otherwise the call
         * does nothing.
         */
        public static void putInt(Context context, ContentResolver resolver, String name, int value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS")
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.Global.putInt(resolver, name, value);
            }
        }
    }
