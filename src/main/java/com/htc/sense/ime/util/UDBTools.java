package com.htc.sense.ime.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Helpers for user dictionary word lists as the XT9 engine and the old backups hold them: words
 * joined by '|', e.g. "hello|world".
 */
public class UDBTools {
    /**
     * Words the input method defines itself, which the user may not edit; kept sorted in
     * StringCmp order for binary search.
     */
    public static final String[] HTC_WORDS = {};

    /**
     * Splits a '|'-separated word list into entries, skipping empty words; null gives none.
     */
    public static UDBEntry[] parse(String data) {
        ArrayList<UDBEntry> entries = new ArrayList<UDBEntry>();
        if (data != null) {
            // split drops trailing empty strings, and the check below skips inner ones, so "a||b|"
            // gives a and b.
            for (String word : data.split("\\|")) {
                if (word.length() > 0) {
                    // The list holds no frequencies, so every entry gets 0.
                    entries.add(new UDBEntry(word, 0));
                }
            }
        }
        return entries.toArray(new UDBEntry[entries.size()]);
    }

    /**
     * Exact, case-sensitive order of words.
     */
    public static class StringCmp implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            // Case-sensitive, so "B" sorts before "a".
            return first.compareTo(second);
        }
    }
}
