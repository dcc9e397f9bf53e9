/*
 * Static debugging helpers: one logs an error message built from varargs together with a stack
 * trace, and the other turns the mode bits of a MeasureSpec into a readable name.
 */
package com.htc.lib1.cc.theme;

import android.util.Log;
import android.view.View;

/**
 * Used for implementing the debug features.
 */
public class DebugUtils {

    /**
     * Logs nothing when msgs is null; a single element is logged by its toString(), and two or
     * more elements are joined with no separator.
     */
    public static void logError(String msg1, Object...msgs)
    {
        if(msgs != null)
        {
            final String m = ((msgs.length < 2) ? msgs[0].toString() : asString(msgs));
            // The new Exception() is never thrown; it only puts the caller's stack trace into the
            // error log.
            Log.e(msg1, m, new Exception());
        }
    }

    private static String asString(Object[] arrObj) {
        StringBuilder builder = new StringBuilder();
        for (Object item : arrObj) {
            builder.append(item);
        }

        return builder.toString();
    }

    /**
     * Any mode other than EXACTLY, AT_MOST or UNSPECIFIED keeps the "Unknow Mode" text.
     */
    public static String getMeasureSpecModeName(int measureSpec)
    {
        String name = "Unknow Mode";
        switch(View.MeasureSpec.getMode(measureSpec))
        {
        case View.MeasureSpec.EXACTLY:     name = "EXACTLY"; break;

        case View.MeasureSpec.AT_MOST:     name = "AT_MOST"; break;

        case View.MeasureSpec.UNSPECIFIED: name = "UNSPECIFIED"; break;
        }
        return name;
    }
}
