/*
 * Keeps one shared AccessibilityManager, set by init, and checks it for touch exploration. The
 * static Context overload looks the manager up afresh on each call, so it works even before init.
 */
package com.htc.sense.ime.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Tells whether touch exploration (spoken feedback under the finger) is on.
 */
public class AccessibilityUtils {
    private static final AccessibilityUtils sInstance = new AccessibilityUtils();

    private AccessibilityManager mAccessibilityManager;

    private AccessibilityUtils() {
    }

    public static void init(Context context) {
        // Calling init again replaces the manager held by the shared instance.
        sInstance.mAccessibilityManager = getAccessibilityManager(context);
    }

    public static AccessibilityUtils getInstance() {
        return sInstance;
    }

    /**
     * False until init has run.
     */
    public boolean isTouchExplorationEnabled() {
        return isTouchExplorationEnabled(mAccessibilityManager);
    }

    public static boolean isTouchExplorationEnabled(Context context) {
        return isTouchExplorationEnabled(getAccessibilityManager(context));
    }

    private static AccessibilityManager getAccessibilityManager(Context context) {
        return (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    private static boolean isTouchExplorationEnabled(AccessibilityManager manager) {
        // A null manager counts as off, as before init or when the service lookup gives null.
        // Touch exploration also needs accessibility itself to be enabled.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
