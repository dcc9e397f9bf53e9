package com.htc.lib1.cc;

/**
 * Attribute ids of the library, merged into the app's resources.
 */
public final class Attrs {
    /**
     * Each id is the app's own R value, so the library reads the app's resources.
     */
    public static final int multiply_color = com.htc.sense.ime.R.attr.multiply_color;
    public static final int popupBubbleWindowStyle = com.htc.sense.ime.R.attr.popupBubbleWindowStyle;
}
