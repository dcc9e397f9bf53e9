package com.talvatix.BaseInputMethod.dictionaries;

/**
 * Follows what happened to the last word: accepted as the default suggestion, picked by hand, and
 * what was typed after it.
 */
public class TextEntryState {

	public enum State {
		START,
		IN_WORD,
		ACCEPTED_DEFAULT,
		PICKED_SUGGESTION,
		SPACE_AFTER_ACCEPTED,
		PUNCTUATION_AFTER_ACCEPTED,
		SPACE_AFTER_PICKED,
		PUNCTUATION_AFTER_PICKED
	}

	/**
	 * Static, so one state is shared by the whole process; reset starts it over.
	 */
	private static State sState = State.START;

	public static void reset() {
		sState = State.START;
	}

	public static State getState() {
		return sState;
	}

	/**
	 * The default suggestion replaced what was typed. When the default is the typed word itself,
	 * nothing was replaced and a new word starts.
	 */
	public static void acceptedDefault(CharSequence typedWord, CharSequence actualWord) {
		// The words are compared as strings because two CharSequence types with the same text need
		// not be equal. A null on either side counts as nothing replaced.
		if (typedWord != null && actualWord != null && !typedWord.toString().equals(actualWord.toString())) {
			sState = State.ACCEPTED_DEFAULT;
		} else {
			sState = State.START;
		}
	}

	public static void acceptedSuggestion(CharSequence typedWord, CharSequence actualWord) {
		// Any pick counts, even one that is the typed word itself.
		sState = State.PICKED_SUGGESTION;
	}

	/**
	 * A separator right after an accepted or picked word moves on to the state after it; any
	 * other separator starts anew, and any other character is part of a word.
	 */
	public static void typedCharacter(char c, boolean isSeparator) {
		if (!isSeparator) {
			sState = State.IN_WORD;
			return;
		}
		switch (sState) {
		case ACCEPTED_DEFAULT:
			// Only a plain space counts as a space; every other separator is punctuation.
			sState = (c == ' ') ? State.SPACE_AFTER_ACCEPTED : State.PUNCTUATION_AFTER_ACCEPTED;
			break;
		case PICKED_SUGGESTION:
			sState = (c == ' ') ? State.SPACE_AFTER_PICKED : State.PUNCTUATION_AFTER_PICKED;
			break;
		default:
			// Also reached by a second separator, since the after-states themselves fall here.
			sState = State.START;
			break;
		}
	}

	/**
	 * Correcting is re-picking a word already in the text; no path here reopens a committed
	 * word, so the states above never are one.
	 */
	public static boolean isCorrecting() {
		return false;
	}
}
