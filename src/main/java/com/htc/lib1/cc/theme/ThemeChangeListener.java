/*
 * Package-private callback that receives an int change value when a theme changes.
 */
package com.htc.lib1.cc.theme;

interface ThemeChangeListener {
    abstract public void onThemeChange(int change);
}
