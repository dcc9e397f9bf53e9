/*
 * Routes touches on an extra strip of the handwriting panel either to the stroke view or, as a
 * tap, to the handwriting SIP. While mIsPassToStrokeView is true, every event goes to the stroke
 * view. An up that barely moved from its down clears the flag, and the same event is then replayed
 * through dispatchTouchPoint as a down and an up at screen coordinates. init must run before
 * touches arrive. onMeasure records the screen offset used for that conversion.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.util.IMELog;

public class HWRExtendedTouchArea extends View {
    private static final String TAG = "HWRExtendedTouchArea";
    private static final int DEBUG = 2;

    /**
     * These values are passed to the stroke view's setExtFlag. ON is sent with each forwarded
     * down, and START once a move leaves the small-movement radius at a y of at least
     * TOUCH_AREA_HEIGHT.
     */
    public static final int EXT_TOUCH_AREA_OFF   = 0;
    public static final int EXT_TOUCH_AREA_ON    = 1;
    public static final int EXT_TOUCH_AREA_START = 2;
    
    private PPStrokeView mPPStrokeView  = null;
    private HandwriteBaseSIP mHWRSIP    = null;
    /**
     * Screen position of this view, filled in onMeasure. Only the y offset is used.
     */
    private int[] mLocation             = new int[2];
    float[] mDownPoint                  = new float[2];
    boolean mIsPassToStrokeView         = true;
    /**
     * Compared against a squared distance, so 50 means about 7.07 pixels of travel.
     */
    private static int TOUCH_THRESHOLD  = 50;
    
    /**
     * Static and shared. init resets it to half of the panel height constant, so 50 applies only
     * before init.
     */
    public static int TOUCH_AREA_HEIGHT = 50;
        
    public HWRExtendedTouchArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void init(PPStrokeView view, HandwriteBaseSIP HWRSIP) {
        mPPStrokeView = view;
        mHWRSIP = HWRSIP;
        TOUCH_AREA_HEIGHT = HTCIMMView.sWCL_HEIGHT / 2;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        
        if(action == MotionEvent.ACTION_DOWN) {
            mDownPoint[0] = x;
            mDownPoint[1] = y;
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, TAG, "Save down point, x=" + x + ", y=" + y);
            }
        } else if(action== MotionEvent.ACTION_UP) {
            // Squared distance avoids a square root. Example: a down at (10,10) and an up at
            // (14,15) give 16+25 = 41, which is under 50, so the touch counts as a tap.
            float down_distance = (mDownPoint[0]-x) * (mDownPoint[0]-x) + (mDownPoint[1]-y) * (mDownPoint[1]-y);
            if(down_distance < TOUCH_THRESHOLD) {
                mIsPassToStrokeView = false;
            }
        } else if(action == MotionEvent.ACTION_MOVE) {
            float move_distance = (mDownPoint[0]-x) * (mDownPoint[0]-x) + (mDownPoint[1]-y) * (mDownPoint[1]-y);
            // Example with TOUCH_AREA_HEIGHT 40: a move to y=60 that is more than about 7 pixels
            // from the down sets START, while the same move at y=30 does not.
            if(move_distance > TOUCH_THRESHOLD && y-TOUCH_AREA_HEIGHT>=0) {
                mPPStrokeView.setExtFlag(EXT_TOUCH_AREA_START);
            }
        }

        //send event to StrokeView under the condition
        //1.the down point and current point are in normal zone
        //2.down point is in normal zone, but current point is in extended zone
        if(mIsPassToStrokeView&&mPPStrokeView!=null) {
            // Each forwarded down marks the stroke as starting on the extended area.
            if(action == MotionEvent.ACTION_DOWN) {
                mPPStrokeView.setExtFlag(EXT_TOUCH_AREA_ON);
            }
            ret = mPPStrokeView.onTouchEvent(event);
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "Send to StrokeView, action=" + action + ", x=" + x + ", y=" + y + ", ret="+ret);
            }
        } else if(action != MotionEvent.ACTION_MOVE&&mHWRSIP!=null) {//send event to framework under the condition
                                                                     //1.the down point and current point are in extended zone
                    mPPStrokeView.onTouchEvent(event);               //when action is DOWN or UP, convert coordinate
                    // Converts from view-local to screen y with the offset saved in onMeasure. x
                    // is not shifted.
                    y = y + mLocation[1];
                    // Synthesises a full tap at one point: a down followed by an up.
                    mHWRSIP.dispatchTouchPoint(x, y, MotionEvent.ACTION_DOWN, false);
                    mHWRSIP.dispatchTouchPoint(x, y, MotionEvent.ACTION_UP, false);
                    // Restores forwarding, so the next gesture starts in the stroke view again.
                    mIsPassToStrokeView = true;
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "Send to framework, action=" + action + ", x=" + x + ", y=" + y);
            }
        }
        
        return ret;
    }
    
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Captured on every measure pass, so the offset follows layout changes that trigger a
        // measure.
        getLocationOnScreen(mLocation);
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "onMeasure(): x=" + mLocation[0] + ", y=" + mLocation[1]);
        }
    }
}
