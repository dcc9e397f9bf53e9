package com.htc.lib1.cc.widget.quicktips;

import android.view.ViewTreeObserver;

/**
 * Recomputes the popup's size bounds when the anchor's window is laid out again (a rotation
 * changes the screen width).
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PopupBubbleWindow window;

    LayoutChangeListener(PopupBubbleWindow window) {
        this.window = window;
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass of the anchor's tree, so updateSizes must stay cheap.
        window.updateSizes();
    }
}
