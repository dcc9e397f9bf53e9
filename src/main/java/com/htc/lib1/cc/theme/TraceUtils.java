package com.htc.lib1.cc.theme;

import android.os.Build;
import android.os.Trace;

/**
 * Provide methods to write trace events.
 *
 * @deprecated internal use.
 */
@Deprecated
public final class TraceUtils {
    /**
     * Writes a trace event to mark the beginning of a section of code. Must be paired with {@link #endSection} to be
     * useful.
     *
     * @param sectionName The text to display for the section.
     */
    public static void beginSection(String sectionName) {
        // Trace is only called above SDK level 17
        if (Build.VERSION.SDK_INT > 17) {
            Trace.beginSection(sectionName);
        }
    }

    /**
     * Writes a trace event to mark the end of a section of code. Must be called after a call to
     * {@link #beginSection(String)}.
     */
    public static void endSection() {
        // Uses the same level check as beginSection so begin and end calls stay paired.
        if (Build.VERSION.SDK_INT > 17) {
            Trace.endSection();
        }
    }
}
