/*
 * Holds one spell string for the spell list, together with its measured text height and width and
 * the vertical band from top to bottom that it fills, all set by setAttr.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.graphics.Paint;
import android.graphics.Rect;

class CandContent {
	public int height;
	public int width;

	public int top;
	public int bottom;

	public String candStr;
	
	final P12SpellListView owner;

	public CandContent(P12SpellListView o, String c) {
		owner = o;
		candStr = c;
	}

	public void setAttr(Paint p, int t, int h) {
		Rect spBounds = new Rect();
		p.getTextBounds(candStr, 0, candStr.length(), spBounds);
		height = spBounds.height();
		// Height comes from the passed paint's text bounds, but width is always measured with the
		// owner's paint.
		width = (int)owner.mPaint.measureText(candStr);

		top = t;
		bottom = t + h;
	}
}
