/*
 * Pairs a word with a flag saying whether it must be matched case-sensitively; both are set once
 * in the constructor and only read afterwards.
 */
package com.htc.sense.ime.latinim.util;

public class BlackListEntry {

    private boolean caseSensitive;
    private String word;

    public BlackListEntry(boolean caseSensititve, String word) {
        this.caseSensitive = caseSensititve;
        this.word = word;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public String getWord() {
        return word;
    }
}
