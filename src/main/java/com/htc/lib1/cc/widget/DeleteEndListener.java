/*
 * Runs when a grid's delete animation ends. It first restores every deleted view's scale and
 * alpha. If the adapter now has no items, it finishes all delete bookkeeping at once. Otherwise it
 * sets mDelAnimationFlag and leaves the lists in place.
 */
package com.htc.lib1.cc.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class DeleteEndListener extends AnimatorListenerAdapter {
    final HtcGridView gridView;

    DeleteEndListener(HtcGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        int size = gridView.mDelViewList.size();

        // Scale and alpha go back to 1 so these views stop showing the animated values.
        for (int i = 0; i < size; i++) {
            View vew = (View) gridView.mDelViewList.get(i);
            vew.setScaleX(1.0F);
            vew.setScaleY(1.0F);
            vew.setAlpha(1.0F);
        }

        // A null adapter takes the else branch, so only an adapter that reports zero items ends
        // the sequence here.
        if (gridView.getAdapter() != null && gridView.getAdapter().getCount() == 0) {
            gridView.mAnimRunning = false;
            gridView.mInDeleteAnimation = false;
            gridView.mDisableTouchEvent = false;
            gridView.mDelPosList.clear();
            gridView.mDelOriViewTopList.clear();
            gridView.mDelOriViewLeftList.clear();
            gridView.mDelViewList.clear();
            if (gridView.mDeleteAnimationListener != null) {
                // With no items left, onIntroEnd is followed at once by onIntroStart, the same
                // callback DeleteCleanupListener sends after its own reset.
                gridView.mDeleteAnimationListener.onIntroEnd();
                gridView.mDeleteAnimationListener.onIntroStart();
            }
        } else {
            // The position, offset and view lists are left filled here, unlike the empty-adapter
            // branch.
            gridView.mDelAnimationFlag = true;
            if (gridView.mDeleteAnimationListener != null)
                gridView.mDeleteAnimationListener.onIntroEnd();
        }
    }
}
