/*
 * Draws one candidate string in the candidate area, optionally underlining its tail. For the Latin
 * IME, the constructor strips the markers from a candidate written as "head<tail>". It keeps the
 * tail's index and pixel offset so draw can render the head and an underlined tail separately,
 * mirrored for right-to-left languages. The setters center the text in the area, and dealOverSize
 * shortens a too-wide string with an ellipsis and drops the underline.
 */
package com.htc.sense.ime.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.htc.sense.ime.HTCIMMData;

class StringDrawingObject extends DrawingObject {
    public static final String UNDERLINE_INDICATOR = "<";

    public static final String UNDERLINE_INDICATOR_END = ">";

    String strDraw;

    /**
     * Pixel width of the head before the underlined part; stays 0 when there is no marker.
     */
    float left_start = 0;

    float width;

    /**
     * Index of the underline start in strDraw, or -1 when nothing is underlined.
     */
    int left = -1;

    private static final int LEADING_LEN = 3;

    private static final String ELLIPSIS = "...";

    public StringDrawingObject(Paint paint, Object object, String candidateType) {
        super(paint, object, candidateType);
        strDraw = (String) mCandidate;
        left = strDraw.indexOf(UNDERLINE_INDICATOR);
        int right = strDraw.indexOf(UNDERLINE_INDICATOR_END);
        // Example: "ab<cd>" gives left 2 and right 5, strDraw becomes "ab" + "cd" = "abcd", and
        // left_start is the width of "ab". The last character is removed whatever it is, so the
        // end marker is expected to close the string.
        if (0 <= left && 1 < strDraw.length() && HTCIMMData.sIsLatinIME && right > left) {
            // remove the UNDERLINE_INDICATOR "<" and the last character
            strDraw = strDraw.substring(0, left) + strDraw.substring(left + 1, strDraw.length() - 1);
            left_start = paint.measureText(strDraw.substring(0, left));
        }
        width = mPaint.measureText(strDraw);
    }

    @Override
    public void dealOverSize(int parent_width, int parent_height) {
        // Keeps the first LEADING_LEN characters, then removes a run starting at index 3 at least
        // as wide as parent_width plus the ellipsis. The run's length is estimated from the
        // average character width, then grown until its measured width reaches that target.
        // Example: 20 characters of 10px, parent_width 100 and a 30px ellipsis give end 13, so
        // characters 3 to 15 are cut, leaving the first 3, "..." and the last 4. Strings shorter
        // than LEADING_LEN throw on the first substring.
        float avg_width = width / strDraw.length();
        String str_leading = strDraw.substring(0, LEADING_LEN) + ELLIPSIS;
        float str_leading_width = mPaint.measureText(ELLIPSIS) + parent_width;
        int end = (int) (str_leading_width / avg_width);
        if (end > strDraw.length() - 3)
            end = strDraw.length() - 3;

        String str_temp = strDraw.substring(3, end + 3);
        while (end < strDraw.length() - 3) {
            if (mPaint.measureText(str_temp) < str_leading_width) {
                end++;
                str_temp = strDraw.substring(3, end + 3);
            } else {
                break;
            }
        }
        strDraw = str_leading + strDraw.substring(end + 3);

        // The marker position no longer matches the shortened text, so underlined drawing is
        // turned off.
        left = -1;
        width = mPaint.measureText(strDraw);
    }

    @Override
    public void draw(Canvas canvas, float nXOffset, float nYOffset) {
        float x = nXOffset + xOffset;
        float y = nYOffset + yOffset;

        // Tests the original candidate's length, not strDraw's, and relies on left still being a
        // valid index.
        if (0 <= left && 1 < ((String) mCandidate).length() && HTCIMMData.sIsLatinIME) {
            if(HTCIMMData.isRTLLanguage()) {
                // In right-to-left text the underlined tail is drawn at x and the head is shifted
                // right by the tail's width, overwriting left_start with that width.
                left_start = mPaint.measureText(strDraw.substring(left));
                canvas.drawText(strDraw.substring(0, left), left_start + x, y, mPaint);
                mPaint.setUnderlineText(true);
                canvas.drawText(strDraw.substring(left), x, y, mPaint);
                mPaint.setUnderlineText(false);
            }else {
                canvas.drawText(strDraw.substring(0, left), x, y, mPaint);
                mPaint.setUnderlineText(true);
                canvas.drawText(strDraw.substring(left), x + left_start, y, mPaint);
                mPaint.setUnderlineText(false);
            }
        } else {
            canvas.drawText(strDraw, x, y, mPaint);
        }
    }

    @Override
    public String getStrDraw() {
        return strDraw;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setCandidateAreaHeight(int candidateAreaHeight) {
        if (this.candidateAreaHeight != candidateAreaHeight) {
            this.candidateAreaHeight = candidateAreaHeight;
            // Baseline centering: area height 60, text size 30 and descent 6 give yOffset (60 + 30
            // - 6) / 2 = 42. It is recomputed only when the height changes.
            yOffset = (int) ((this.candidateAreaHeight + mPaint.getTextSize() - mPaint.descent()) / 2);
        }
    }

    @Override
    public void setCandidateAreaWidth(int candidateAreaWidth) {
        if (this.candidateAreaWidth != candidateAreaWidth) {
            this.candidateAreaWidth = candidateAreaWidth;
            // Example: area 200 and width 120 give xOffset 40; a string wider than the area gets a
            // negative offset, since the shift keeps the sign.
            xOffset = (this.candidateAreaWidth - ((int) width)) >> 1;
        }
    }
}
