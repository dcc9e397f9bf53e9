/*
 * Stand-in for the phone maker's com.htc.theme.settings.ThemeSettings: the framework's query of
 * whether a theme of the maker is applied. A plain phone has no such theme engine, so no theme is
 * ever enabled.
 */
package com.htc.theme.settings;

import android.content.Context;

public class ThemeSettings
{
    public static boolean isThemeEnabled(Context context)
    {
        return false;
    }

    public static boolean isThemeEnabled(Context context, float scale)
    {
        return false;
    }
}
