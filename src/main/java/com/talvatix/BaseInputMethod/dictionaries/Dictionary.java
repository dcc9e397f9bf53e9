package com.talvatix.BaseInputMethod.dictionaries;

import com.talvatix.BaseInputMethod.WordComposer;

/**
 * A named source of words: it tells whether a word is in it and offers the words that the word
 * being composed could become.
 */
abstract public class Dictionary {

	/**
	 * Receives the words a dictionary offers; returning false stops the dictionary early.
	 */
	public interface WordCallback {
		/**
		 * The word is the wordLength characters of the array from wordOffset on.
		 */
		boolean addWord(char[] word, int wordOffset, int wordLength, int frequency);
	}

	protected final String mDictionaryName;

	protected Dictionary(String name) {
		mDictionaryName = name;
	}

	/**
	 * Offers, through the callback, each word whose start matches the composed characters.
	 */
	abstract public void getWords(WordComposer composer, WordCallback callback);

	/**
	 * True when the word is one this dictionary holds.
	 */
	abstract public boolean isValidWord(CharSequence word);
}
