package com.htc.sense.ime.latinim;

public interface Dictionary$WordCallback {
    /**
     * The word is read from word, starting at wordOffset, for wordLength chars.
     */
    public boolean addWord(char[] word, int wordOffset, int wordLength, int frequency, int index_in_USER_DB, int inputTime);
}
