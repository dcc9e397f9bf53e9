/*
 * A Runnable that dismisses the keyboard view's accent popup through
 * AccentWindow.hideAccentLetters.
 */
package com.htc.sense.ime.ezsip;

class HideAccentRunnable implements Runnable
{
    final KeyboardView keyboardView;

	HideAccentRunnable(KeyboardView keyboardView)
	{
        this.keyboardView = keyboardView;
	}

	@Override
	public void run()
	{
		keyboardView.mAccentWindow.hideAccentLetters();
	}
}
