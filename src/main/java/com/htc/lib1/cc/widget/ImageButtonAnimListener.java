/*
 * Relays an animator's start, end and cancel events to matching hooks on an HtcImageButton, and
 * ignores repeats.
 */
package com.htc.lib1.cc.widget;

import android.animation.Animator;

class ImageButtonAnimListener
        implements android.animation.Animator.AnimatorListener {
    
    final HtcImageButton button;

    ImageButtonAnimListener(HtcImageButton htcimagebutton) {
        button = htcimagebutton;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        button.onAnimatorStart();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        button.onAnimatorEnd();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Android follows a cancel with onAnimationEnd, so the button sees onAnimatorCancel and
        // then onAnimatorEnd.
        button.onAnimatorCancel();
    }
}
