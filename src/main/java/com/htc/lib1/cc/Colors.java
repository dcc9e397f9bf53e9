package com.htc.lib1.cc;

/**
 * Colour ids of the library, merged into the app's resources.
 */
public final class Colors {
    /**
     * A colour resource id, distinct from the attribute of the same name.
     */
    public static final int multiply_color = com.htc.sense.ime.R.color.multiply_color;
}
