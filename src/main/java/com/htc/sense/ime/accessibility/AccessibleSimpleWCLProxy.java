package com.htc.sense.ime.accessibility;

import com.htc.sense.ime.ui.SimpleWCL;

/**
 * Spoken feedback for the words of the word candidate list.
 */
public class AccessibleSimpleWCLProxy extends AccessibleViewProxy {
    private static final AccessibleSimpleWCLProxy sInstance = new AccessibleSimpleWCLProxy();

    private AccessibleSimpleWCLProxy() {
    }

    public static AccessibleSimpleWCLProxy getInstance() {
        return sInstance;
    }

    /**
     * Until a view is set, hover events are not consumed and nothing is spoken.
     */
    public void setView(SimpleWCL view) {
        mView = view;
    }
}
