/*
 * Wraps an editor connection so composing text set through it carries the underline and highlight
 * spans from getComposingSpan; all other calls pass straight to the target.
 */
package com.talvatix.BaseInputMethod;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

class InputConnectionAdapter extends InputConnectionWrapper {
	
	final BaseInputMethod inputMethod;
	
	public InputConnectionAdapter(BaseInputMethod inputMethod, InputConnection target, boolean mutable) {
		super(target, mutable);
		this.inputMethod = inputMethod;
	}
	
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		return super.setComposingText(inputMethod.getComposingSpan(text), newCursorPosition);
	}
	
}
