/*
 * Animates the owning list's scroll to a target offset over 300 ms, vertically when the owner is
 * multi-line and horizontally otherwise. start captures the origin and posts this runnable to the
 * owner's message queue. Each run moves one step and reposts itself until the time is up, then
 * snaps to the target. Observers receive a true flag with the current row at start, and false at
 * the end.
 */
package com.htc.sense.ime.ui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.htc.sense.ime.util.IMELog;

import java.util.Observable;

class ScrollRunnable extends Observable implements Runnable {
    
    final WordCandsListEX owner;
    private static final int DURATION = 300;
    private long mStartTime;
    private int mStartPoint;
    private int mDistance;
    private int mEndPoint;
    private Interpolator interpolator;
    
    public ScrollRunnable(WordCandsListEX owner) {
        this.owner = owner;
    }
    
    public void start(int destinationPoint) {
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        if (owner.isMultiLine){
            mStartPoint = owner.getScrollY();
        }else{
            mStartPoint = owner.getScrollX();
        }
        mEndPoint = destinationPoint;
        // Signed, so a target above or left of the origin gives a negative distance and the same
        // formula scrolls back.
        mDistance = mEndPoint - mStartPoint;
        interpolator = new AccelerateDecelerateInterpolator();
        owner.post(this);
        setChanged();
        notifyObservers(new Object[]{true,owner.mCurrentRow});
    }
    
    final void endScroll(){        
        setChanged();
        notifyObservers(new Object[]{false,owner.mCurrentRow});
        if (IMELog.isLoggable(2)) IMELog.i(false, "WCLEX", "[ScrollRunnable::endScroll] >> ");
    }
    
    @Override
    public void run() {
        long previousRuntime = AnimationUtils.currentAnimationTimeMillis() - mStartTime;        
        if (previousRuntime <= DURATION) {
            // still scrolling            
            int newScrollPosition = (int) (DURATION * interpolator.getInterpolation((float)previousRuntime / (float)DURATION ) * mDistance / DURATION + mStartPoint);
            if (owner.isMultiLine){
                owner.scrollTo(owner.getScrollX(), newScrollPosition);
            }else{
                owner.scrollTo(newScrollPosition, owner.getScrollY());
            }
            owner.post(this);
        } else {
            // finished scroll
            if (owner.isMultiLine){
                // Setting the exact end point covers the rounding of the last step and any frame
                // arriving after 300 ms.
                owner.scrollTo(owner.getScrollX(), mEndPoint);
            }else{
                owner.scrollTo(mEndPoint, owner.getScrollY());
            }
            endScroll();
        }
    }
}
