/*
 * Draws a popup bubble's background and, while shown, an arrow on one edge. The edge follows the
 * owning window's arrowDirection: 1 is the bottom, 2 the top, 3 the right and 4 the left. The
 * arrow's size is added to the padding on that edge, so the children are laid out inside the
 * bubble. onDraw cuts the same strip off the bubble's bounds and puts the arrow there, at the
 * offset from setArrowPosition. Each setter recomputes the padding or invalidates, so the next
 * draw uses the new state.
 */
package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * The view of a popup bubble's window: the bubble background with the content inside, and the
 * arrow pointing at the anchor on the side the window chose.
 */
class PopupBubbleContainer extends LinearLayout {
    private final PopupBubbleWindow window;
    private Drawable bubble;
    private boolean arrowShown = false;
    private int arrowX;
    private int arrowY;
    private final Rect padding = new Rect();

    PopupBubbleContainer(PopupBubbleWindow window, Context context) {
        super(context);
        this.window = window;
        // A ViewGroup skips onDraw by default; without this neither the bubble nor the arrow would
        // ever be painted.
        setWillNotDraw(false);
    }

    /**
     * The bubble is drawn inside the area the arrow leaves free, not over the whole view.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Kept here instead of being passed to super, so the platform does not stretch it over the
        // whole view; its own padding feeds updatePadding.
        bubble = background;
        updatePadding();
        invalidate();
    }

    void showArrow() {
        arrowShown = true;
        updatePadding();
        invalidate();
    }

    void hideArrow() {
        arrowShown = false;
        updatePadding();
        invalidate();
    }

    /**
     * Offset of the arrow from the popup's origin: horizontal for arrows above or below the
     * bubble, vertical for arrows at its sides.
     */
    void setArrowPosition(int dx, int dy) {
        arrowX = dx;
        arrowY = dy;
        invalidate();
    }

    /**
     * Null when the arrow is hidden, when there is no window, or when the direction is 0 or
     * outside 1 to 4. Both padding and drawing then treat the popup as having no arrow.
     */
    private Drawable arrow() {
        if (!arrowShown || window == null)
            return null;
        switch (window.arrowDirection) {
        case 1:
            return window.arrowDrawable;
        case 2:
            return window.arrowDrawableFlipped;
        case 3:
            return window.arrowDrawableRight;
        case 4:
            return window.arrowDrawableLeft;
        default:
            return null;
        }
    }

    private void updatePadding() {
        // Reset first, because getPadding is skipped when there is no bubble and old insets must
        // not stay.
        padding.setEmpty();
        if (bubble != null)
            bubble.getPadding(padding);
        Drawable a = arrow();
        int left = padding.left, top = padding.top, right = padding.right, bottom = padding.bottom;
        if (a != null) {
            switch (window.arrowDirection) {
            // For example, a bubble padding of 10 on every side with a 12-pixel-high arrow below
            // gives a bottom padding of 22 and 10 elsewhere.
            case 1: bottom += a.getIntrinsicHeight(); break;
            case 2: top += a.getIntrinsicHeight(); break;
            case 3: right += a.getIntrinsicWidth(); break;
            case 4: left += a.getIntrinsicWidth(); break;
            }
        }
        setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts from the whole view and cuts the arrow's strip off the edge it sits on; the
        // bubble fills what is left.
        int l = 0, t = 0, r = getWidth(), b = getHeight();
        Drawable a = arrow();
        if (a != null) {
            int w = a.getIntrinsicWidth(), h = a.getIntrinsicHeight();
            switch (window.arrowDirection) {
            case 1:
                b -= h;
                // For example, a view 100 high with a 12-high arrow puts the bubble at 0..88 and
                // the arrow at 88..100, arrowX pixels from the left.
                a.setBounds(arrowX, b, arrowX + w, b + h);
                break;
            case 2:
                t += h;
                a.setBounds(arrowX, 0, arrowX + w, h);
                break;
            case 3:
                // Side arrows are placed by arrowY instead of arrowX, with their strip taken from
                // the width.
                r -= w;
                a.setBounds(r, arrowY, r + w, arrowY + h);
                break;
            case 4:
                l += w;
                a.setBounds(0, arrowY, w, arrowY + h);
                break;
            }
        }
        if (bubble != null) {
            bubble.setBounds(l, t, r, b);
            bubble.draw(canvas);
        }
        if (a != null)
            a.draw(canvas);
        // Children are drawn after onDraw by dispatchDraw, so the bubble and the arrow stay
        // beneath the content.
        super.onDraw(canvas);
    }
}
