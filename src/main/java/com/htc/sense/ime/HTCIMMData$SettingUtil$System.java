package com.htc.sense.ime;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class HTCIMMData$SettingUtil$System {
        /**
         * Each writer below checks for either write-settings permission first. Without one, the
         * write is skipped and nothing reports it.
         */
        public static void putInt(Context context, ContentResolver resolver, String name, int value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS")
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.System.putInt(resolver, name, value);
            }
        }
        public static void putFloat(Context context, ContentResolver resolver, String name, Float value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS") 
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                // Takes a boxed Float, which is unboxed here, so passing null throws a
                // NullPointerException.
                Settings.System.putFloat(resolver, name, value);
            }
        }
        public static void putString(Context context, ContentResolver resolver, String name, String value) {
            if (HTCIMMData.hasPermission(context, "android.permission.WRITE_SETTINGS") 
                    || HTCIMMData.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS")) {
                Settings.System.putString(resolver, name, value);
            }
        }
    }
