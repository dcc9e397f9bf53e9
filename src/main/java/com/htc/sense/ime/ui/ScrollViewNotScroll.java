/*
 * ScrollView whose scrolling can be turned off at runtime with setScrollingEnable. While off, it
 * consumes its own touches without scrolling and never intercepts, so child views still get their
 * events.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewNotScroll extends ScrollView
{

    private boolean bEnableScroll = true;

    public ScrollViewNotScroll(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // Returning true while disabled claims the event, yet no scroll happens.
        if (bEnableScroll)
            return super.onTouchEvent(motionevent);
        else
            return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent)
    {
        if (bEnableScroll)
            return super.onInterceptTouchEvent(motionevent);
        else
            return false;
    }
    
    public void setScrollingEnable(boolean benable) {
        bEnableScroll = benable;
    }
}
