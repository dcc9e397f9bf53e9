package com.htc.sense.ime.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** 
 * The abstract class for the drawing object of candidate
 */
abstract class DrawingObject {
    Paint mPaint;
    Object mCandidate;
    int candidateAreaWidth;
    int candidateAreaHeight;
    String mCandStr;
    int xOffset;
    int yOffset;
    Rect selectBG;

    /**
     * Constructor of DrawingObject
     * @param p the paint object
     * @param candidate the candidate object
     * @param candStr the candidate string
     */
    public DrawingObject(Paint p, Object candidate, String candStr) {
        mPaint = p;
        mCandidate = candidate;
        mCandStr = candStr;
        // -1 means the area size has not been set yet.
        candidateAreaWidth = -1;
        candidateAreaHeight = -1;
        xOffset = 0;
        yOffset = 0;
        selectBG = null;
    }

    /**
     * Get the candidate string
     * @return the candidate string
     */
    public String getCandStr() {
        return mCandStr;
    }

    /**
     * Set the width of the candidate area
     */
    public abstract void setCandidateAreaWidth(int width);

    /**
     * Set the height of the candidate area
     */
    public abstract void setCandidateAreaHeight(int height);

    /**
     * Get the width of the drawing object
     * @return the width of the drawing object
     */
    public abstract float getWidth();

    /**
     * Get the width of the candidate area
     * @return the width of the candidate area
     */
    public int getCandidateAreaWidth() {
        return candidateAreaWidth;
    }

    /**
     * Get the height of the candidate area
     * @return the height of the candidate area
     */
    public int getCandidateAreaHeight() {
        return candidateAreaHeight;
    }

    /**
     * Deal with the oversize string
     * @param truWidth the truncated width
     * @param moreWidth the more popup width
     */
    public abstract void dealOverSize(final int truWidth, final int moreWidth);

    /**
     * Get the string drawn on the candidate area
     * @return the string drawn on the candidate area
     */
    public String getStrDraw() {
        return null;
    }

    /**
     * Set the background of the selected drawing object
     * @param r the rectangle specification
     */
    public void setSelectBG(Rect r) {
        selectBG = new Rect(r);
    }

    /**
     * To check if the coordinate is inside the drawing object
     * @param x the x position of the touched point
     * @param y the y position of the touched point
     * @return true if the touched point is inside the drawing object
     */
    public boolean isTouchIn(int x, int y) {
        if (selectBG == null) {
            return false;
        } else {
            return selectBG.contains(x, y);
        }
    }

    /**
     *  Draw the drawing object
     *  @param canvas the canvas
     *  @param x the x position
     *  @param y the y position
     */
    public abstract void draw(Canvas canvas, float x, float y);
}
