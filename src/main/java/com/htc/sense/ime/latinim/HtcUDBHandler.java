package com.htc.sense.ime.latinim;

import android.content.Context;
import android.provider.UserDictionary;

import java.util.Locale;

/**
 * Writes words into the Latin user dictionary, the platform's UserDictionary, from which
 * HtcUserDictionaryManager's observer syncs the HTC dictionary and the Latin engine.
 */
public class HtcUDBHandler {
    /**
     * Adds the word, typed by shortcut when one is given, for locale (null for all locales).
     */
    public static void addWord(Context context, String word, String shortcut, Locale locale) {
        UserDictionary.Words.addWord(context, word,
                HtcUserDictionaryManager.FREQUENCY_FOR_USER_DICTIONARY_ADDS, shortcut, locale);
    }
}
