package com.htc.lib1.cc.theme;

import android.content.Context;

/**
 * API to detect the theme state
 *
 * @deprecated use {@link com.htc.theme.settings.ThemeSettings} instead.
 */
@Deprecated
public class ThemeCompat {

    /**
     * request the theme to check if the theme is enable
     * @param context
     * @return <b>TRUE</b>, if the theme is enabled, otherwise false.
     */
    public static boolean isThemeEnabled(Context context) {
        boolean ison = false;
        // Runtime failures from the settings lookup are printed and reported as disabled instead
        // of propagating.
        try {
            ison = (com.htc.theme.settings.ThemeSettings.isThemeEnabled(context));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return ison;
    }

    /**
     * request the theme to check if the theme is enable for the given scale
     * @param context
     * @param scale Current scale for theme
     * @return <b>TRUE</b>, if the theme is enabled, otherwise false.
     */
    public static boolean isThemeEnabled(Context context, float scale) {
        boolean ison = false;
        // As above, an exception yields false for the scaled check.
        try {
            ison = (com.htc.theme.settings.ThemeSettings.isThemeEnabled(context, scale));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return ison;
    }

}
