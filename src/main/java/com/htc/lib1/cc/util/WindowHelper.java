package com.htc.lib1.cc.util;

import android.view.View;
import android.view.WindowManager;

/**
 * Helpers for the windows the library adds itself (popups over an app or over the keyboard).
 */
public final class WindowHelper {
    private WindowHelper() {
    }

    /**
     * A library popup keeps its place when the soft input shows or hides.
     */
    public static void prepareLayoutParams(WindowManager.LayoutParams params) {
        // Only the adjust bits change. The mask clears any resize or pan mode, and the state bits
        // (hidden, visible) stay as the caller set them.
        params.softInputMode = (params.softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    /**
     * Updates the window of view; a view that is no longer in a window is left alone.
     */
    public static void updateViewLayout(View view, WindowManager.LayoutParams params, WindowManager windowManager) {
        // getParent() is null once the view is removed from its window. updateViewLayout throws
        // for a view the window manager no longer holds.
        if (view != null && windowManager != null && view.getParent() != null) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
