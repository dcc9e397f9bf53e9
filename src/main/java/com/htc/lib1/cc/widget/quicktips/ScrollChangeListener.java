package com.htc.lib1.cc.widget.quicktips;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a popup shown at an anchor next to it while the anchor's window scrolls.
 */
class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final PopupBubbleWindow window;

    ScrollChangeListener(PopupBubbleWindow window) {
        this.window = window;
    }

    @Override
    public void onScrollChanged() {
        // The anchor is held weakly. A collected anchor or a hidden popup skips the update.
        View anchor = (window.layoutRef != null) ? window.layoutRef.get() : null;
        if (anchor != null && window.isShowing()) {
            window.update(anchor, true, window.anchorOffsetX, window.anchorOffsetY, false, 0, 0);
        }
    }
}
