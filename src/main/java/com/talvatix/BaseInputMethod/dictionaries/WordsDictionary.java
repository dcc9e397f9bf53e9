package com.talvatix.BaseInputMethod.dictionaries;

import com.talvatix.BaseInputMethod.WordComposer;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

/**
 * A dictionary held in memory as words with their frequencies. A word matches the composed
 * characters when each of its first characters, ignoring case and accents (à, ệ against a, ê), is
 * one of the codes of the key at that place.
 */
public class WordsDictionary extends AddableDictionary {

	protected final Map<String, Integer> mWords = new HashMap<String, Integer>();

	public WordsDictionary(String name) {
		super(name);
	}

	/**
	 * Adds the frequency to the word's, so a word added again becomes more frequent.
	 */
	@Override
	public void addWord(String word, int frequency) {
		Integer old = mWords.get(word);
		// The word's case and accents are kept as given, so "Việt" and "việt" are counted apart.
		mWords.put(word, (old == null) ? frequency : old + frequency);
	}

	@Override
	public boolean isValidWord(CharSequence word) {
		return word != null && mWords.containsKey(word.toString());
	}

	public int getFrequency(CharSequence word) {
		Integer frequency = mWords.get(word.toString());
		return (frequency == null) ? 0 : frequency;
	}

	@Override
	public void getWords(WordComposer composer, WordCallback callback) {
		// The composed length is the prefix every word must match; with nothing composed, no words
		// are offered.
		final int length = composer.cursorPosition();
		if (length == 0)
			return;
		for (Map.Entry<String, Integer> entry : mWords.entrySet()) {
			String word = entry.getKey();
			// Longer words match as completions: typed "vie" offers "việt".
			if (word.length() >= length && matches(word, composer, length)) {
				char[] chars = word.toCharArray();
				// A false return from the callback stops the scan. HashMap order is unspecified,
				// so which words came before the stop is unspecified as well.
				if (!callback.addWord(chars, 0, chars.length, entry.getValue()))
					return;
			}
		}
	}

	private static boolean matches(String word, WordComposer composer, int length) {
		for (int i = 0; i < length; i++) {
			char c = letter(word.charAt(i));
			boolean found = false;
			for (int code : composer.getCodesAt(i)) {
				// Codes of 0 or less never match a letter.
				if (code > 0 && letter((char) code) == c) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	/** The letter without its accents, in lower case. */
	private static char letter(char c) {
		// NFD splits a letter into its base and its combining marks, and only the base is kept:
		// 'ệ' becomes 'e'. 'đ' has no decomposition and stays 'đ', apart from 'd'.
		return Character.toLowerCase(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0));
	}
}
