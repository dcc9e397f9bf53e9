package com.htc.sense.ime.util;

import android.text.TextUtils;

/**
 * One user dictionary entry: a word, with the shortcut that types it, its frequency and locale
 * (each may be left out: null shortcut and locale, frequency 0).
 */
public class UDBEntry {
    private final String mWord;
    private final String mShortcut;
    private final int mFrequency;
    private final String mLocale;

    public UDBEntry(String word, int frequency) {
        this(word, null, frequency, null);
    }

    public UDBEntry(String word, int frequency, String locale) {
        this(word, null, frequency, locale);
    }

    public UDBEntry(String word, String shortcut, int frequency) {
        this(word, shortcut, frequency, null);
    }

    public UDBEntry(String word, String shortcut, int frequency, String locale) {
        mWord = word;
        mShortcut = shortcut;
        mFrequency = frequency;
        mLocale = locale;
    }

    public String getWord() {
        return mWord;
    }

    public String getShortcut() {
        return mShortcut;
    }

    public boolean hasShortcut() {
        // An empty shortcut counts as none, just like null.
        return !TextUtils.isEmpty(mShortcut);
    }

    public int getFrequency() {
        return mFrequency;
    }

    public String getLocale() {
        return mLocale;
    }

    /**
     * Orders entries by word, ignoring case first, then by case, then by shortcut (none first).
     */
    public static class Comparator implements java.util.Comparator<UDBEntry> {
        @Override
        public int compare(UDBEntry first, UDBEntry second) {
            int r = compareText(first.mWord, second.mWord);
            // Frequency and locale play no part, so entries that differ only in them compare
            // equal.
            return r != 0 ? r : compareText(first.mShortcut, second.mShortcut);
        }

        private static int compareText(String a, String b) {
            if (a == null || b == null) {
                // Null sorts before any string; two nulls are equal.
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            int r = a.compareToIgnoreCase(b);
            // Case decides only ties: "Apple" and "apple" are equal ignoring case, then compareTo
            // puts "Apple" first.
            return r != 0 ? r : a.compareTo(b);
        }
    }
}
