/*
 * Holds a word together with a flag marking it case-sensitive; both values are set only in the
 * constructor and have no setters.
 */
package com.htc.sense.ime.XT9IME.util;

public class BlackListEntry {

    private boolean caseSensitive;
    private String word;
    
    public BlackListEntry(boolean caseSensitive, String word){
        this.caseSensitive = caseSensitive;
        this.word = word;
    }
    
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public String getWord() {
        return word;
    }

    
    
}
