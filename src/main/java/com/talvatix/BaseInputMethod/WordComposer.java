package com.talvatix.BaseInputMethod;

import java.util.ArrayList;

/**
 * The word being composed: its typed characters and, for each one, the key codes that the key
 * press could also have meant.
 */
public class WordComposer {

	private final StringBuilder mTypedWord = new StringBuilder();
	private final ArrayList<int[]> mCodes = new ArrayList<int[]>();
	private int mCapsCount;
	private boolean mIsFirstCharCapitalized;

	public void reset() {
		mTypedWord.setLength(0);
		mCodes.clear();
		mCapsCount = 0;
		mIsFirstCharCapitalized = false;
	}

	/**
	 * A null codes array means the key stands only for primaryCode.
	 */
	public void add(int primaryCode, int[] codes) {
		mTypedWord.append((char) primaryCode);
		// mCodes and mTypedWord keep one entry per character, and deleteLast relies on that.
		mCodes.add(codes != null ? codes : new int[] { primaryCode });
		if (Character.isUpperCase(primaryCode))
			mCapsCount++;
	}

	/**
	 * For keyboards whose key translator rewrites the composition: the word becomes the
	 * composition, each character standing for itself, except a last character that is the key
	 * itself, which keeps the key's codes.
	 */
	public void addIndic(int primaryCode, int[] codes, CharSequence composition) {
		mTypedWord.setLength(0);
		mCodes.clear();
		// mIsFirstCharCapitalized is not reset here, so it carries over the rewrite.
		mCapsCount = 0;
		final int length = composition.length();
		for (int i = 0; i < length; i++) {
			char c = composition.charAt(i);
			// With composition "ab" and primary code 'b', 'a' gets {'a'} and 'b' keeps the key's
			// codes.
			if (i == length - 1 && c == primaryCode) {
				add(c, codes);
			} else {
				add(c, new int[] { c });
			}
		}
	}

	/**
	 * Does nothing on an empty word.
	 */
	public void deleteLast() {
		final int last = mTypedWord.length() - 1;
		if (last < 0)
			return;
		if (Character.isUpperCase(mTypedWord.charAt(last)))
			mCapsCount--;
		mTypedWord.deleteCharAt(last);
		// last is an int, so this removes by index, not by value.
		mCodes.remove(last);
	}

	/**
	 * A copy, so it stays as it is while the word goes on changing.
	 */
	public CharSequence getTypedWord() {
		return mTypedWord.toString();
	}

	/**
	 * The codes the key at index could stand for, the typed character first.
	 */
	public int[] getCodesAt(int index) {
		// index must be below cursorPosition(); otherwise the list throws.
		return mCodes.get(index);
	}

	/**
	 * The number of characters typed, where the next one goes.
	 */
	public int cursorPosition() {
		return mTypedWord.length();
	}

	/**
	 * True when more than one of the typed characters is a capital.
	 */
	public boolean isMostlyCaps() {
		// "HEllo" has two capitals and is mostly caps; "Hello" is not.
		return mCapsCount > 1;
	}

	public void setFirstCharCapitalized(boolean capitalized) {
		mIsFirstCharCapitalized = capitalized;
	}

	public boolean isFirstCharCapitalized() {
		return mIsFirstCharCapitalized;
	}
}
