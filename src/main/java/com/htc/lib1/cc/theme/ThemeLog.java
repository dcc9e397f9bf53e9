/*
 * Debug logging under the tag "HtcThemeUtils"; a message is written only when the DEBUG level is
 * loggable for that tag.
 */
package com.htc.lib1.cc.theme;

import android.util.Log;

class ThemeLog
{
    public static void log(String msg) { log(msg, null); }
    public static void log(String msg, Throwable tr) { if (Log.isLoggable("HtcThemeUtils", Log.DEBUG)) Log.d("HtcThemeUtils", msg, tr); }
}
