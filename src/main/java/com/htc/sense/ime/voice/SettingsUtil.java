package com.htc.sense.ime.voice;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads the voice input tuning values kept in the secure settings table, with a default for a
 * missing or unparsable value.
 */
public class SettingsUtil {

    private SettingsUtil() {
    }

    public static String getSettingsString(ContentResolver cr, String key, String defaultValue) {
        // Reads the secure settings table only, not the system or global ones.
        String value = Settings.Secure.getString(cr, key);
        return (value != null) ? value : defaultValue;
    }

    public static int getSettingsInt(ContentResolver cr, String key, int defaultValue) {
        // A missing value and one that is not a plain integer both give the default; " 5" and
        // "12abc" do.
        String value = getSettingsString(cr, key, null);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // fall through to the default
            }
        }
        return defaultValue;
    }
}
