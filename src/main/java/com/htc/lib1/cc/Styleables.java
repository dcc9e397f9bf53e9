package com.htc.lib1.cc;

/**
 * Styleable ids of the library, merged into the app's resources.
 */
public final class Styleables {
    public static final int[] PopupBubbleWindow = com.htc.sense.ime.R.styleable.PopupBubbleWindow;
    /**
     * This is an index into the PopupBubbleWindow array for TypedArray reads, not an attribute id.
     */
    public static final int PopupBubbleWindow_popupBubbleAnimationStyle = com.htc.sense.ime.R.styleable.PopupBubbleWindow_popupBubbleAnimationStyle;
}
