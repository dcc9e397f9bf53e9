package com.htc.sense.ime.accessibility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Speaks, while touch exploration is on, the description of what lies under the finger on a
 * view: once when the finger enters it and again each time the description changes.
 */
abstract class AccessibleViewProxy {
    protected View mView;
    private String mLastDescription;

    /**
     * Returns true when the event was consumed.
     */
    public boolean dispatchHoverEvent(MotionEvent event, String description) {
        if (mView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                // A move that stays over the same description speaks nothing. A null description
                // is never spoken.
                if (description != null && !description.equals(mLastDescription)) {
                    mView.announceForAccessibility(description);
                }
                // A null is stored too, so after the finger passes over nothing, the next
                // description is spoken even if it matches the earlier one.
                mLastDescription = description;
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                // Cleared so that entering the same item again speaks it again.
                mLastDescription = null;
                return true;
            default:
                // Other actions are left to the view.
                return false;
        }
    }

    protected void speak(String text) {
        if (mView != null) {
            mView.announceForAccessibility(text);
        }
    }
}
