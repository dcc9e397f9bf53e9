/*
 * One shared proxy whose hover handling and speech, taken from the base proxy, act on whichever
 * candidate bar setView last gave it.
 */
package com.htc.sense.ime.accessibility;

import com.htc.sense.ime.ui.CandidateView;

/**
 * Spoken feedback for the cells of the candidate bar.
 */
public class AccessibleCandidateViewProxy extends AccessibleViewProxy {
    private static final AccessibleCandidateViewProxy sInstance = new AccessibleCandidateViewProxy();

    private AccessibleCandidateViewProxy() {
    }

    public static AccessibleCandidateViewProxy getInstance() {
        return sInstance;
    }

    /**
     * Until this runs, hover events are not consumed.
     */
    public void setView(CandidateView view) {
        mView = view;
    }
}
