package com.htc.lib1.cc.theme;

import android.content.Context;

import com.htc.configuration.HtcWrapConfiguration;

/**
 * Applies the phone's theme to a context.
 */
public class ThemeUtil {

    /**
     * Sets the theme the phone's configuration names for category on context; where it names
     * none, the context keeps its own theme.
     */
    public static void applyTheme(Context context, int category) {
        int themeId = HtcWrapConfiguration.getHtcThemeId(context, category);
        // An id of 0 or less is no resource, so setTheme is not called with it.
        if (themeId > 0) {
            context.setTheme(themeId);
        }
    }
}
