/*
 * Recognises horizontal flings on the keyboard and passes each one as a left or right gesture to a
 * GestureSIPSwitcher. Touch events go through onTouchEvent into a platform GestureDetector. Its
 * onFling callback checks whether the horizontal travel and speed are large enough, then decides
 * which way the finger moved. The distance thresholds are static fields that init fills from the
 * screen density. Every instance shares them, and once they are positive they are not recomputed.
 */
package com.htc.sense.ime.ezsip.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.htc.sense.ime.util.IMELog;

public class GestureHandler {
    private static final String TAG = "GestureHandler";
    private static final int DEBUG = 2;
    
    GestureSIPSwitcher mGestureSIPSwitcher;
    /**
     * Centimetres per inch. Distances are set in centimetres and turned into pixels with
     * densityDpi.
     */
    private static final float INCH = 2.54f;
    /**
     * Travel alone counts as a fling beyond 2.0 cm. The shorter 1.07 cm distance counts only
     * together with a speed above SLIDE_VELOCITY.
     */
    private static final float SLIDE_DISTANCE            = 2.0f;
    private static final float SLIDE_DISTANCE_SSD        = 1.07f;
    /**
     * Zero means not yet computed, and init fills both pixel thresholds from it.
     */
    static int   SLIDE_PIXEL         = 0;
    static int   SLIDE_PIXEL_SSD     = 0;
    /**
     * Compared with the detector's velocity, which GestureDetector reports in pixels per second.
     */
    static int   SLIDE_VELOCITY      = 1300;

    KeyboardOnGestureListener mOnFlingListener = new KeyboardOnGestureListener() {
        
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean bRet = false;
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, TAG, "GestureDetector, onFling(), velocityX - "+velocityX+" velocityY - "+velocityY);
                if(e1!=null) {
                    IMELog.d(false, TAG, "e1.getX() - "+e1.getX()+" e1.getY() - "+e1.getY());
                } else {
                    IMELog.w(false, TAG, "e1 is null");
                }
                if(e2!=null) {
                    IMELog.d(false, TAG, "e2.getX() - "+e2.getX()+" e2.getY() - "+e2.getY());
                } else {
                    IMELog.w(false, TAG, "e2 is null");
                }
            }
            // -1 marks an event the detector did not supply, and later tests treat it as an
            // unknown position.
            float xStart = -1;
            float xEnd = -1;
            if(e1!=null) xStart = e1.getX();
            if(e2!=null) xEnd = e2.getX();
            boolean fling = false;
            fling = isFlingX(velocityX, xStart, xEnd);
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, TAG, "fling: "+fling);
            }
            if(fling) {
                // When both positions are known, the direction comes from travel: a leftward move
                // gives xStart greater than xEnd. Otherwise the sign of velocityX decides, and
                // negative means left.
                if(xStart!=-1&&xEnd!=-1) {
                    if((xStart - xEnd) > 0) {
                        onFlingLeft();
                    } else {
                        onFlingRight();
                    }
                } else {
                    if(velocityX < 0 ) {
                        onFlingLeft();
                    } else {
                        onFlingRight();
                    }
                }
                // Returning true tells the detector the fling was consumed.
                bRet = true;
            }
            
            return bRet;
        }
        
        // A fling qualifies in any of three ways: an endpoint is unknown but speed is over
        // SLIDE_VELOCITY; travel is over SLIDE_PIXEL at any speed; or speed is over SLIDE_VELOCITY
        // with travel over SLIDE_PIXEL_SSD. Example at 320 dpi, where the thresholds are 251 and
        // 134 pixels: a 200-pixel swipe at 1500 px/s passes the third test, while the same swipe
        // at 1000 px/s fails all three.
        private boolean isFlingX(float velocityX, float xStart, float xEnd) {
            boolean bRet = false;
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, TAG, "velocity - "+Math.abs(velocityX)+" distance - "+Math.abs(xStart - xEnd) );
                IMELog.d(false, TAG, "SLIDE_VELOCITY: "+SLIDE_VELOCITY+" SLIDE_PIXEL: "+SLIDE_PIXEL+" SLIDE_PIXEL_SSD: "+SLIDE_PIXEL_SSD);
            }
            bRet =  ((xStart==-1||xEnd==-1)&&Math.abs(velocityX)>SLIDE_VELOCITY) ||
                    (Math.abs(xStart - xEnd) > SLIDE_PIXEL) ||
                    (Math.abs(velocityX)>SLIDE_VELOCITY&&Math.abs(xStart - xEnd) > SLIDE_PIXEL_SSD);
            return bRet;
        }
        
    };
    
    private GestureDetector mGestureDetector;
    public GestureHandler(Context context){
        mGestureSIPSwitcher = new GestureSIPSwitcher(context);
        // The detector calls back into mOnFlingListener, which already exists because it is a
        // field initialiser.
        mGestureDetector = new GestureDetector(context, mOnFlingListener);
        init(context);
    }
    
    void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float densityDPI = dm.densityDpi;
        // The <=0 guard makes later instances reuse the values computed earlier, since the fields
        // are static.
        if(SLIDE_PIXEL<=0) {
            // Example: densityDpi 320 gives 320*2.0/2.54 = 251.97, truncated to 251 pixels. The
            // same density gives 320*1.07/2.54 = 134.8, or 134 pixels, for the SSD threshold.
            SLIDE_PIXEL = (int) (densityDPI*SLIDE_DISTANCE/INCH);
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, TAG, "SLIDE_PIXEL: "+SLIDE_PIXEL);
            }
        }
        if(SLIDE_PIXEL_SSD<=0) {
            SLIDE_PIXEL_SSD = (int) (densityDPI*SLIDE_DISTANCE_SSD/INCH);
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, TAG, "SLIDE_PIXEL: "+SLIDE_PIXEL_SSD);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent me) {
        if(mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(me);
        } 
        return false;
    }
    
    /**
     * After this is set, the detector also reports taps and double taps to the given listener.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mGestureDetector.setOnDoubleTapListener(listener);
    }
    
    public enum GESTURE_DEFINE {
        FLING_LEFT, FLING_RIGHT;
    };
    
    final void onFlingLeft() {
        mGestureSIPSwitcher.doFling(GESTURE_DEFINE.FLING_LEFT);
    }
    final void onFlingRight() {
        mGestureSIPSwitcher.doFling(GESTURE_DEFINE.FLING_RIGHT);
    }

}
