/*
 * Base for word sources. getWords hands candidates to a WordCallback, isValidWord answers
 * membership, and getFrequency returns NOT_A_PROBABILITY unless a subclass overrides it. same() is
 * a shared helper for comparing a candidate buffer with the typed text.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.ezsip.ProximityInfo;

public abstract class Dictionary {

    public static final int NOT_A_PROBABILITY = -1;
    public static final int UNIGRAM = 0;
    public static final int BIGRAM = 1;

    protected static final int FULL_WORD_SCORE_MULTIPLIER = 2;

    public int getFrequency(CharSequence word) {
        return NOT_A_PROBABILITY;
    }

    public abstract boolean isValidWord(CharSequence word);

    public abstract void getWords(final WordComposer codes, CharSequence fieldtext, final WordCallback callback,
            ProximityInfo proximityInfo);

    /**
     * Compares the first length chars of word with typedWord and fails at once if the lengths
     * differ. ("cats", 3, "cat") is true; ("cat", 3, "cats") is false. word must hold at least
     * length chars.
     */
    protected boolean same(final char[] word, int length, final CharSequence typedWord) {
        if (typedWord.length() != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (word[i] != typedWord.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public void close() {
    }

    public interface WordCallback {
        public boolean addWord(char[] word, int wordOffset, int wordLength, int frequency, int index_in_USER_DB, int inputTime);
    }
}
