/*
 * A Runnable that opens the accent popup for a captured key. It shows the key's hint, dismisses
 * the normal key preview and picks the landscape or portrait preview height. It then passes the
 * key, current shift state, touch event and preview width to AccentWindow.showAccentLetters.
 */
package com.htc.sense.ime.ezsip;

import android.view.MotionEvent;

class ShowAccentRunnable implements Runnable
{
    final KeyboardView keyboardView;
    final int targetKeyIdx;
    final Keyboard.Key targetKey;
    /**
     * The popup records this event's x as the starting touch position.
     */
    final MotionEvent event;

	ShowAccentRunnable(KeyboardView keyboardView, int targetKeyIdx, Keyboard.Key targetKey, MotionEvent event)
	{
		this.keyboardView = keyboardView;
		this.targetKeyIdx = targetKeyIdx;
		this.targetKey = targetKey;
		this.event = event;
	}

	@Override
	public void run()
	{
        keyboardView.showHint(this.targetKeyIdx);
        keyboardView.previewDismiss();
        int accentPreviewHeight = keyboardView.sPORT_PREVIEW_HEIGHT;
        if (keyboardView.mKeyboard.isLandscapeSIP()) {
            accentPreviewHeight = keyboardView.sLAND_PREVIEW_HEIGHT;
        }
        keyboardView.mAccentWindow.showAccentLetters(keyboardView, this.targetKey,
                keyboardView.mShiftState, this.event, accentPreviewHeight, keyboardView.mCurrPreviewWidth);
	}
}
