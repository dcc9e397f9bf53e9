/*
 * A view that draws only the keyboard's currently focused key, always in its pressed state, using
 * KeyboardView.drawKey with the current language and the handwriting flag.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.htc.sense.ime.HTCIMMData;

class FocusKeyView extends View
{
	final KeyboardView keyboardView;

	/**
	 * Init value
	 * @param context
	 */
	FocusKeyView(KeyboardView keyboardView, Context context)
	{
		super(context);
		this.keyboardView = keyboardView;
	}

	/**
	 * Draw Key.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		int curFocusIdx = keyboardView.mCurrentFocusIndex;
		// A focus index of -1, or one beyond the key array, falls back to the first key.
		Keyboard.Key key = keyboardView.mKeys[(curFocusIdx != -1 && curFocusIdx < keyboardView.mKeys.length) ? curFocusIdx : 0];

		// Draw the key pressed state always !
		keyboardView.drawKey(key, canvas, keyboardView.mCurrLang, true, HTCIMMData.isHWRSip());
	}
}
