/*
 * Wraps the spell list in a scroll view and keeps two arrow images, found in the parent view, in
 * step with the scroll position. init must run after the layout is inflated and before
 * setCandList, because it looks up the child list and the arrows. setDisplayHeight hands the same
 * height to the list. The arrows show only when there are more than four spells, and each is
 * tinted lighter at its end of the scroll range and darker elsewhere.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;

public class P12SpellScrollView extends ScrollView {

	private P12SpellListView mSpellListView;

	private ImageView mArrowTop, mArrowBottom;

	private int mDisplayHeight;
	private int mHeight;

	private View mParent;

	public P12SpellScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(HTCIMEService mHTCIMM) {
		mSpellListView = (P12SpellListView) findViewById(R.id.pageList);
		mSpellListView.init(mHTCIMM);
		mParent = (View) getParent();
		mArrowTop = (ImageView) mParent.findViewById(R.id.arrow_top);
		mArrowBottom = (ImageView) mParent.findViewById(R.id.arrow_bottom);
	}

	public void setCandList() {
		mSpellListView.setCandList();
		if(null != mParent && mParent.getVisibility() != VISIBLE) {
			mParent.setVisibility(VISIBLE);
		}
		
		int nCount = HTCIMMData.mCurrIM.getSpellCount();
		int visible = nCount > P12SpellListView.MAX_ITEM_PER_PAGE ? VISIBLE : INVISIBLE;
		mArrowTop.setVisibility(visible);
		mArrowBottom.setVisibility(visible);
		ViewGroup.LayoutParams params = mSpellListView.getLayoutParams();
		// The list's new height is read back from the layout params that setCandList just set. It
		// is kept for the bottom-end check in onScrollChanged.
		mHeight = params.height;
		int y = getScrollY();
		if(VISIBLE == visible) {
			if(y == 0) {
				setEnabled(mArrowTop, false);
			} else {
				setEnabled(mArrowTop, true);
			}
			
			// The bottom is reached when the scroll equals the content height minus the display
			// height. Example: 252 - 202 = 50.
			if(y == (mHeight - mDisplayHeight)) {
				setEnabled(mArrowBottom, false);
			}else {
				setEnabled(mArrowBottom, true);
			}
		}
	}

	public void setDisplayHeight(int displayHeight) {
		mSpellListView.setDisplayHeight(displayHeight);
		mDisplayHeight = displayHeight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int y = t;
		if(y == 0) {
			setEnabled(mArrowTop, false);
		} else {
			setEnabled(mArrowTop, true);
		}
		
		if(y == (mHeight - mDisplayHeight)) {
			setEnabled(mArrowBottom, false);
		}else {
			setEnabled(mArrowBottom, true);
		}
	}

	private void setEnabled(ImageView arrow, boolean enabled) {
		Drawable d = arrow.getDrawable();
		// mutate stops the colour filter from reaching other drawables that share this one's
		// state.
		d.mutate();
		if (enabled) {
			d.setColorFilter(0xFF0F0F0F, PorterDuff.Mode.SRC_ATOP);
		} else {
			d.setColorFilter(0xFF969696, PorterDuff.Mode.SRC_ATOP);
		}
	}

}
