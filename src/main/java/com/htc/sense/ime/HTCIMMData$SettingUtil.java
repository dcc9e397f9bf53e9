package com.htc.sense.ime;

/**
 * Keeps the permission names as constants; the writer classes spell the same strings out inline.
 */
public class HTCIMMData$SettingUtil {
        private static final String PERMISSION_WRITE_SECURE_SETTING = "android.permission.WRITE_SECURE_SETTINGS";
        private static final String PERMISSION_WRITE_SETTING = "android.permission.WRITE_SETTINGS";
    }
