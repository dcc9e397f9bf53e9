package com.htc.lib1.cc;

/**
 * Drawable ids of the library, merged into the app's resources.
 */
public final class Drawables {
    /**
     * Arrow and shadow images of the popup bubbles, taken from the app's resources.
     */
    public static final int common_popupmenu_arrow = com.htc.sense.ime.R.drawable.common_popupmenu_arrow;
    public static final int tips_arrow_shadow = com.htc.sense.ime.R.drawable.tips_arrow_shadow;
    public static final int tips_panel_shadow = com.htc.sense.ime.R.drawable.tips_panel_shadow;
}
