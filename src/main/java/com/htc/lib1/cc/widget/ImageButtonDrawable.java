/*
 * Backs an HtcImageButton with a drawable made of an optional overlay and a solid color layer
 * tinted from the button's background mode. When an overlay is present, it answers padding and
 * intrinsic size queries and receives alpha and color filters. The color layer is painted only
 * when the button says its color background is enabled.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

class ImageButtonDrawable extends Drawable {
    
    final HtcImageButton button;
    private Drawable overlay;
    private Drawable colorBackground;
    private Drawable backgroundDrawable;
    private int backgroundColor;

    public ImageButtonDrawable(HtcImageButton htcimagebutton, Context context) {
        this(htcimagebutton, context, null, com.htc.lib1.cc.Styles.HtcButton);
    }

    public ImageButtonDrawable(HtcImageButton htcimagebutton,
            Context context, AttributeSet attributeSet, int defStyle) {
        super();
        button = htcimagebutton;
        // Captured once at construction; nothing in this class reads the button's background mode
        // again.
        backgroundColor = ColorModeMapper.getColorForMode(button.getBackgroundMode());
        overlay = null;
        colorBackground = new ColorDrawable(backgroundColor);
        backgroundDrawable = colorBackground;
        // The color also becomes a SRC_ATOP filter on that same ColorDrawable.
        backgroundDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * No bounds are copied to the new overlay and no invalidation happens, so it draws with its
     * own bounds until onBoundsChange runs.
     */
    public void setOverlay(Drawable drawable) {
        overlay = drawable;
    }

    public Drawable getOverlay() {
        return overlay;
    }

    @Override
    public void setAlpha(int i) {
        if (overlay != null)
            overlay.setAlpha(i);
    }

    @Override
    public boolean getPadding(Rect rect) {
        boolean flag = false;
        // A null rect returns false untouched. A set overlay decides the padding even when the
        // color layer has some.
        if (rect != null) {
            if (overlay != null) {
                flag = overlay.getPadding(rect);
            } else if (backgroundDrawable != null) {
                flag = backgroundDrawable.getPadding(rect);
            } else {
                rect.bottom = 0;
                rect.right = 0;
                rect.top = 0;
                rect.left = 0;
            }
        }
        return flag;
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn second, so it covers the overlay wherever both paint.
        drawOverlay(canvas);
        drawBackground(canvas);
    }

    private void drawOverlay(Canvas canvas) {
        if (overlay != null)
            overlay.draw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        if (button.isColorBackgroundEnabled() && backgroundDrawable != null)
            backgroundDrawable.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return 1;
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
        // Filters reach only the overlay; the color layer keeps the filter set in the constructor.
        if (overlay != null)
            overlay.setColorFilter(colorfilter);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // Both layers share this drawable's bounds. Without this step they would keep their old
        // bounds, or Drawable's default empty bounds.
        if (backgroundDrawable != null)
            backgroundDrawable.setBounds(rect);
        if (overlay != null)
            overlay.setBounds(rect);
    }

    @Override
    protected boolean onStateChange(int ai[]) {
        return super.onStateChange(ai);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        int i = 0;
        if (overlay != null)
            i = overlay.getIntrinsicWidth();
        else if (backgroundDrawable != null)
            i = backgroundDrawable.getIntrinsicWidth();
        return i;
    }

    @Override
    public int getIntrinsicHeight() {
        int i = 0;
        if (overlay != null)
            i = overlay.getIntrinsicHeight();
        else if (backgroundDrawable != null)
            i = backgroundDrawable.getIntrinsicHeight();
        return i;
    }
}
