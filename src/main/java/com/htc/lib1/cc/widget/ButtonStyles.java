/*
 * Turns a button mode into a style index, then turns that index into one of three style
 * references, so callers go from mode to index to style.
 */
package com.htc.lib1.cc.widget;

class ButtonStyles {
    static final int defaultColor = com.htc.lib1.cc.Styles.input_default_m;
    static final int primaryColor = com.htc.lib1.cc.Styles.b_button_primary_l;
    static final int secondaryColor = com.htc.lib1.cc.Styles.list_body_primary_m;

    /**
     * Only modes 1 and 4 are recognised. For example, mode 4 returns 2, which styleIndexToColor
     * maps to secondaryColor, while mode 3 returns 0 and so gets defaultColor.
     */
    static int modeToStyleIndex(int mode) {
        int i = 0;
        
        switch (mode) {
        default:
            break;
        case 1:
            i = 1;
            break;
        case 4:
            i = 2;
            break;
        }
        
        return i;
    }

    static int styleIndexToColor(int i) {
        return i == 0 ? defaultColor : i != 1 ? i != 2 ? defaultColor : secondaryColor : primaryColor;
    }

}
