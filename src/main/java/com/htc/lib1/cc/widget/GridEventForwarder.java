/*
 * Implements GridEventHandler by passing every call straight to the method of the same name on the
 * owning HtcGridView, and returns that method's result unchanged where there is one. It keeps no
 * state beyond the grid reference, so the order and effects of calls are exactly those of the
 * grid's own methods.
 */
package com.htc.lib1.cc.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Forwards grid events to the corresponding implementations of the owning grid view.
 */
class GridEventForwarder
        implements GridEventHandler {

    /**
     * The grid that receives every forwarded call; it is set once in the constructor.
     */
    final HtcGridView gridView;

    GridEventForwarder(HtcGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent motionevent) {
        return gridView.interceptTouchEvent(motionevent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        return gridView.onTouchEvent(motionevent);
    }

    @Override
    public void onItemsScrolled(int i, int j, boolean flag, boolean flag1) {
        gridView.onItemsScrolled(i, j, flag, flag1);
    }

    @Override
    public void onLayoutChanged() {
        gridView.onLayoutChanged();
    }

    @Override
    public void setAnimating(boolean flag) {
        gridView.setAnimating(flag);
    }

    @Override
    public void drawDeleteOverlay(Canvas canvas) {
        gridView.drawDeleteOverlay(canvas);
    }

    @Override
    public void onIntroStart() {
        gridView.onIntroStart();
    }

    @Override
    public void onIntroEnd() {
        gridView.onIntroEnd();
    }
}
