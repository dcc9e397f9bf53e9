/*
 * When the animator it listens to finishes, resets an HtcGridView's delete-animation flags and
 * lists, then hands control to the grid's delete animation listener through onIntroStart.
 */
package com.htc.lib1.cc.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DeleteCleanupListener extends AnimatorListenerAdapter {
    final HtcGridView gridView;

    DeleteCleanupListener(HtcGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        gridView.mEndDelAniEarly = false;
        gridView.mAnimRunning = false;
        gridView.mInDeleteAnimation = false;
        gridView.mDisableTouchEvent = false;
        // All five delete bookkeeping lists are emptied, so the next delete starts from an empty
        // record.
        gridView.mDelPosList.clear();
        gridView.mDelOriViewTopList.clear();
        gridView.mDelOriViewLeftList.clear();
        gridView.mDelViewList.clear();
        gridView.mNowViewList.clear();
        // Redraw now that the grid's delete state is gone.
        gridView.invalidate();
        if (gridView.mDeleteAnimationListener != null)
            gridView.mDeleteAnimationListener.onIntroStart();
    }
}
