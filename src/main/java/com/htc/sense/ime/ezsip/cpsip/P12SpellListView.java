/*
 * Draws a vertical list of spell strings from the current input method, each centred in its own
 * band, with a short divider bar at the top and one at the bottom of every band. setDisplayHeight
 * must be called before setCandList. setCandList reads the spell count, divides the display height
 * into bands, builds CandContent entries and sets the view's layout height to their total. onDraw
 * paints from that list. A touch sends an internal key event to the service given to init,
 * carrying the band index taken from the touch's Y position.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.SIPUtils;

import java.util.ArrayList;

public class P12SpellListView extends View {
	/**
	 * Number of bands sized to fit the display height; with more items the view grows taller than
	 * the display.
	 */
	public static final int MAX_ITEM_PER_PAGE = 4;
	Paint mPaint;
	private ArrayList<CandContent> mCandList = new ArrayList<CandContent>();
	
	private int mCandStrColor = 0;
	private int mCandHeight = 0;
	private float mTextSize = 0;
	private int mDivWidth = 0;
	private int mDivHeight = 0;
	private int mDivColor = 0;
	private int mDisplayHeight = 0;

	private HTCIMEService mHTCIMM = null;

	private Context mContext;

	public P12SpellListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		Resources mResources = mContext.getResources();
		mCandStrColor = mResources.getColor(R.color.cand_string_color);
		mTextSize = mResources.getDimensionPixelSize(R.dimen.hwl_cand_pagelist_textsize) * SIPUtils.getFontScale(mResources);
		mDivWidth = mResources.getDimensionPixelSize(R.dimen.hwl_cand_pagelist_div_width);
		mDivHeight = mResources.getDimensionPixelSize(R.dimen.hwl_power_key_button_image_min_width);
		mDivColor = mResources.getColor(R.color.pinyin_devieder);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		mPaint.setStrokeWidth(0);
		mPaint.setTypeface(HTCIMMData.mTypefaceNormal);
	}
	
	public void init(HTCIMEService mHTCIMM) {
		this.mHTCIMM = mHTCIMM;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == canvas) {
			return;
		}
		super.onDraw(canvas);
		int nCount = mCandList.size();
		if (nCount > 0) {
			int width = getWidth();
			int xOffset = (width - mDivWidth) / 2;
			mPaint.setColor(mDivColor);
			canvas.drawRect(xOffset, 0, xOffset + mDivWidth, mDivHeight, mPaint);

			for (int i = 0; i < nCount; i++) {
				CandContent cc = mCandList.get(i);
				int realFontWidth = cc.width;

				// A string wider than the view is shrunk once, to 80 percent of the current size,
				// and then measured again.
				if (realFontWidth > width) {
					mPaint.setTextSize(mPaint.getTextSize() * 0.8f);
					realFontWidth = (int) mPaint.measureText(cc.candStr);
				}

				mPaint.setColor(mCandStrColor);
				// The baseline centres the text bounds in a band of mCandHeight. Example: top 50,
				// band 50, text height 20 gives 50 + 20 + 15 = 85.
				canvas.drawText(cc.candStr, (width - realFontWidth) / 2, cc.top + cc.height + (mCandHeight - cc.height) / 2, mPaint);

				// Restores the full size, so the next item does not inherit the shrink.
				mPaint.setTextSize(mTextSize);
				mPaint.setColor(mDivColor);
				canvas.drawRect(xOffset, cc.bottom - mDivHeight, xOffset + mDivWidth, cc.bottom, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int riAction = event.getAction();
		// Band index from Y. Example: y 130 with bands of 50 gives 2. The event is sent for every
		// action, because it is sent before the switch.
		int riOffset = (int)event.getY() / mCandHeight;
		// internal spell-selection key code combined with the touched item index
		int riIndex = 0x7460000 | riOffset;
		
		mHTCIMM.sendInternalKeyEvent(riIndex);
		switch (riAction) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void setCandList() {
		mCandList.clear();
		int nCount = HTCIMMData.mCurrIM.getSpellCount();
		// One to four items share the display height evenly; beyond four, or with none, each gets
		// a quarter. Example: height 200 with 3 items gives 66 each.
		mCandHeight = nCount > 0 && nCount <= 4 ? mDisplayHeight / nCount : mDisplayHeight / MAX_ITEM_PER_PAGE;
		// forEnd is the last band of the first page. It absorbs the rounding remainder, so the
		// first page fills the display exactly. Example: height 202 with 6 items gives bands of
		// 50, so item 3 gets 202 - 150 = 52 and items 4 and 5 get 50 each, for a total of 252.
		int forEnd = nCount < MAX_ITEM_PER_PAGE ? nCount : MAX_ITEM_PER_PAGE - 1;
		int nTop = 0;
		for(int i = 0; i < nCount; i++) {
			CandContent cc = new CandContent(this, HTCIMMData.mCurrIM.getSpellString(i));
			int height = mCandHeight;
			if (i == forEnd && (nTop + height) < mDisplayHeight) {
				height = mDisplayHeight - nTop;
			}
			cc.setAttr(mPaint, nTop, height);
			nTop += height;
			mCandList.add(i, cc);
		}
		
		ViewGroup.LayoutParams params = getLayoutParams();
		// A total above the display height is what lets the enclosing scroll view scroll.
		params.height = nTop;
		requestLayout();
	}

	public void setDisplayHeight(int csh) {
		mDisplayHeight = csh;
	}
}
