/*
 * Publishes the library's style ids as constants of this package, each equal to the app's
 * generated style id of the same name. The drop-down styles come in three groups: plain centre,
 * left and right; down-top variants with centre, east and west; and up-bottom variants with the
 * same three placements. The last three constants are appearance styles for input text, a primary
 * button and primary list text.
 */
package com.htc.lib1.cc;

/**
 * Style ids of the library, merged into the app's resources.
 */
public final class Styles {
    public static final int HtcAnimation_PopupBubbleWindow = com.htc.sense.ime.R.style.HtcAnimation_PopupBubbleWindow;
    public static final int DropDownCenter = com.htc.sense.ime.R.style.DropDownCenter;
    public static final int DropDownLeft = com.htc.sense.ime.R.style.DropDownLeft;
    public static final int DropDownRight = com.htc.sense.ime.R.style.DropDownRight;
    public static final int DropDownDownTopCenter = com.htc.sense.ime.R.style.DropDownDownTopCenter;
    public static final int DropDownDownTopEast = com.htc.sense.ime.R.style.DropDownDownTopEast;
    public static final int DropDownDownTopWest = com.htc.sense.ime.R.style.DropDownDownTopWest;
    public static final int DropDownUpBottomCenter = com.htc.sense.ime.R.style.DropDownUpBottomCenter;
    public static final int DropDownUpBottomEast = com.htc.sense.ime.R.style.DropDownUpBottomEast;
    public static final int DropDownUpBottomWest = com.htc.sense.ime.R.style.DropDownUpBottomWest;
    public static final int input_default_m = com.htc.sense.ime.R.style.input_default_m;
    public static final int b_button_primary_l = com.htc.sense.ime.R.style.b_button_primary_l;
    public static final int list_body_primary_m = com.htc.sense.ime.R.style.list_body_primary_m;
}
