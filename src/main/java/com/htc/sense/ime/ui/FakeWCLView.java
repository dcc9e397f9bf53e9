/*
 * A view that, on each draw with a non-null canvas, lets the base View draw and then calls
 * SIPUtils.drawBackground with the constructor's context.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.htc.sense.ime.util.SIPUtils;

public class FakeWCLView extends View{
	Context mContext = null;
	
	public FakeWCLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	protected void onDraw(Canvas canvas) {
		if (canvas != null){
			super.onDraw(canvas);
			SIPUtils.drawBackground(canvas,true,mContext);
		}
    }
}
