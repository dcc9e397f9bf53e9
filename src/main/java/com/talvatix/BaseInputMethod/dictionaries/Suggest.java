package com.talvatix.BaseInputMethod.dictionaries;

import android.content.Context;

import com.talvatix.BaseInputMethod.WordComposer;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the suggestions for the word being composed from the main, user, auto and contacts
 * dictionaries. The list starts with the typed word; the dictionaries' words follow, most frequent
 * first, each once, at most MAX_SUGGESTIONS in all.
 */
public class Suggest implements Dictionary.WordCallback {

	/**
	 * The typed word at index 0 counts toward this limit, which leaves room for 11 dictionary
	 * words.
	 */
	private static final int MAX_SUGGESTIONS = 12;

	private Dictionary mMainDict;
	private Dictionary mUserDictionary;
	private Dictionary mAutoDictionary;
	private Dictionary mContactsDictionary;

	private boolean mQuickFixes = true;
	private boolean mShowSuggestions = true;
	private int mMinimumWordLengthForCorrection = 2;
	private boolean mHaveCorrection;

	private List<CharSequence> mSuggestions = new ArrayList<CharSequence>();
	/** The frequencies of the gathered words, in the order of mSuggestions after the typed word. */
	private final List<Integer> mFrequencies = new ArrayList<Integer>();
	private String mTypedWord;
	private boolean mIncludeTypedWord;

	/**
	 * The dictionaries come later, through the setters.
	 */
	public Suggest(Context context) {
	}

	/**
	 * Quick fixes let the best suggestion replace the typed word; with both off only the typed
	 * word is listed.
	 */
	public void setCorrectionMode(boolean quickFixes, boolean showSuggestions) {
		mQuickFixes = quickFixes;
		mShowSuggestions = showSuggestions;
	}

	public void setMinimumWordLengthForCorrection(int length) {
		mMinimumWordLengthForCorrection = length;
	}

	/**
	 * Builds the main dictionary from the builder; null leaves none.
	 */
	public void setMainDictionary(DictionaryAddOnAndBuilder builder) {
		mMainDict = (builder == null) ? null : builder.createDictionary();
	}

	public boolean isMainDictionaryNull() {
		return mMainDict == null;
	}

	public void setUserDictionary(Dictionary dictionary) {
		mUserDictionary = dictionary;
	}

	public void setAutoDictionary(Dictionary dictionary) {
		mAutoDictionary = dictionary;
	}

	public void setContactsDictionary(Dictionary dictionary) {
		mContactsDictionary = dictionary;
	}

	/**
	 * A dictionary word equal to the typed word is listed again only with includeTypedWordIfValid.
	 * Afterwards hasMinimalCorrection tells whether the second entry may replace the typed word.
	 */
	public List<CharSequence> getSuggestions(WordComposer composer, boolean includeTypedWordIfValid) {
		mTypedWord = composer.getTypedWord().toString();
		mIncludeTypedWord = includeTypedWordIfValid;
		// A new list, not a cleared one, so a list handed out by an earlier call stays as it was.
		mSuggestions = new ArrayList<CharSequence>();
		mFrequencies.clear();
		mSuggestions.add(mTypedWord);
		if (mQuickFixes || mShowSuggestions) {
			// Among words of equal frequency, the earlier dictionary in this array lists its words
			// first.
			Dictionary[] dictionaries = { mMainDict, mUserDictionary, mAutoDictionary, mContactsDictionary };
			for (Dictionary dictionary : dictionaries) {
				if (dictionary != null)
					dictionary.getWords(composer, this);
			}
		}
		// A correction needs quick fixes on, a typed word of the minimum length, and at least one
		// dictionary word after the typed word.
		mHaveCorrection = mQuickFixes && mTypedWord.length() >= mMinimumWordLengthForCorrection && mSuggestions.size() > 1;
		return mSuggestions;
	}

	/**
	 * Keeps the word in frequency order; a word already listed keeps the higher frequency.
	 */
	@Override
	public boolean addWord(char[] word, int wordOffset, int wordLength, int frequency) {
		String candidate = new String(word, wordOffset, wordLength);
		if (!mIncludeTypedWord && candidate.equals(mTypedWord))
			return true;
		// The search skips the typed word at index 0, and the + 1 maps back into mSuggestions. Not
		// found gives -1 + 1 = 0. If "ba" is at index 2, subList finds it at 1, so existing = 2
		// and its frequency is at 1.
		int existing = mSuggestions.subList(1, mSuggestions.size()).indexOf(candidate) + 1;
		if (existing > 0) {
			// On equal frequency the word already listed stays where it is.
			if (mFrequencies.get(existing - 1) >= frequency)
				return true;
			mSuggestions.remove(existing);
			mFrequencies.remove(existing - 1);
		}
		int position = 0;
		// A new word goes after every word of the same or higher frequency, so ties keep the order
		// in which they arrived.
		while (position < mFrequencies.size() && mFrequencies.get(position) >= frequency)
			position++;
		// position + 1 is the index in mSuggestions. With 11 words already at or above this
		// frequency, position is 11 and the word would land at 12, past the end, so it is dropped.
		if (position + 1 >= MAX_SUGGESTIONS)
			return true;
		mSuggestions.add(position + 1, candidate);
		mFrequencies.add(position, frequency);
		// The insertion pushed the list one over the limit, so the lowest word and its frequency
		// go.
		if (mSuggestions.size() > MAX_SUGGESTIONS) {
			mSuggestions.remove(MAX_SUGGESTIONS);
			mFrequencies.remove(MAX_SUGGESTIONS - 1);
		}
		return true;
	}

	public boolean hasMinimalCorrection() {
		return mHaveCorrection;
	}

	/**
	 * True when any dictionary holds the word.
	 */
	public boolean isValidWord(CharSequence word) {
		if (word == null || word.length() == 0)
			return false;
		return (mMainDict != null && mMainDict.isValidWord(word))
				|| (mUserDictionary != null && mUserDictionary.isValidWord(word))
				|| (mAutoDictionary != null && mAutoDictionary.isValidWord(word))
				|| (mContactsDictionary != null && mContactsDictionary.isValidWord(word));
	}

	/**
	 * The list from the last getSuggestions, empty before the first.
	 */
	public List<CharSequence> getCurSugestions() {
		return mSuggestions;
	}
}
