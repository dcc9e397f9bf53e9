/*
 * Clears an HtcGridView's intro-animation state when the animator it listens to stops.
 */
package com.htc.lib1.cc.widget;

import android.animation.Animator;

class IntroAnimatorListener implements Animator.AnimatorListener {
    final HtcGridView gridView;

    IntroAnimatorListener(HtcGridView gridview) {
        gridView = gridview;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancel clears only the running flag; the intro view list and the hardware layer are
        // left as they are.
        gridView.mAnimRunning = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // A normal end also empties the intro view list and turns off the hardware layer.
        gridView.mAnimRunning = false;
        gridView.mIntroAnimateViewList.clear();
        gridView.disableHardwareLayer();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
