/*
 * Gives keyboard code a Context and lets it delete trailing characters from the input or append to
 * it.
 */
package com.talvatix.BaseInputMethod;

import android.content.Context;

public interface BaseInputMethodContextProvider {
	
	public Context getContext();
	public void deleteLastCharactersFromInput(int count);
    public void appendCharactersToInput(CharSequence text);
}
