/*
 * Abstract pairing of a chosen word with its original word and alternative list, both supplied by
 * subclasses; hash codes come from the chosen word alone.
 */
package com.talvatix.BaseInputMethod;

import java.util.List;

public abstract class WordAlternatives {

	protected CharSequence mChosenWord;
	
	public WordAlternatives(){
		
	}
	
	public WordAlternatives(CharSequence chosenWord){
		this.mChosenWord = chosenWord;
	}
	
	@Override
	public int hashCode() {
		return mChosenWord.hashCode();
	}
	
	public abstract CharSequence getOriginalWord();

	public CharSequence getChosenWord() {
		return mChosenWord;
	}

	public abstract List<CharSequence> getAlternatives();

}
