package com.htc.sense.ime.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Simple RelativeLayout that measures itself as a square based on its width
 */
public class SquareLayout extends RelativeLayout {
	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SquareLayout(Context context) {
		super(context);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Only the width from the measure spec matters; the same width is then passed to the
	    // children as both width and height.
	    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		// Measure with the width used for both dimensions.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
		        MeasureSpec.EXACTLY);
		super.onMeasure(childWidthSpec, childWidthSpec);
	}
}
