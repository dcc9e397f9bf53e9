/*
 * Publishes the library's dimension resource ids as constants of this package. Each constant holds
 * the same value as the app's generated dimension id of the same name, so library code reads
 * margins and sizes without naming the app's resource class.
 */
package com.htc.lib1.cc;

/**
 * Dimension ids of the library, merged into the app's resources.
 */
public final class Dimens {
    public static final int margin_l = com.htc.sense.ime.R.dimen.margin_l;
    public static final int margin_m = com.htc.sense.ime.R.dimen.margin_m;
    public static final int margin_s = com.htc.sense.ime.R.dimen.margin_s;
    public static final int margin_xs = com.htc.sense.ime.R.dimen.margin_xs;
    public static final int spacing = com.htc.sense.ime.R.dimen.spacing;
    public static final int htc_footer_width = com.htc.sense.ime.R.dimen.htc_footer_width;
    public static final int triangle_edge_limit = com.htc.sense.ime.R.dimen.triangle_edge_limit;
}
