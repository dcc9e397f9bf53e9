/*
 * Runs on a background thread once the user-dictionary query returns. It collects the cursor's
 * words that are at most 64 chars and have neither shortcut nor locale. It then passes each entry
 * of a '|'-separated word list to HtcUDBHandler.addWord, unless that entry was collected.
 * Afterwards it stores 1 under HadSyncXT9AllWordsToLatin, which stops the XT9UDBHandler
 * constructor from querying again, and clears sQueryIsRunning.
 */
package com.htc.sense.ime.XT9IME.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.UserDictionary;
import android.text.TextUtils;

import com.htc.sense.ime.latinim.HtcUDBHandler;
import com.htc.sense.ime.util.IMELog;

import java.util.HashSet;
import java.util.regex.Pattern;

class AsyncAddWordTask extends Thread {

    final XT9UDBHandler mHandler;
    /**
     * Query token; run() reads the cursor and closes it only when this is 0.
     */
    int mToken = -1;
    Cursor mCursor = null;
    String mWordList = null;
    Context mAsyncAPPContext = null;
    SharedPreferences mAsyncSharePref = null;

    AsyncAddWordTask(XT9UDBHandler handler, int token, Cursor cursor, String wordList, Context APPContext,
            SharedPreferences sharePref) {
        super();
        mHandler = handler;
        mToken = token;
        mCursor = cursor;
        mWordList = wordList;
        mAsyncAPPContext = APPContext;
        mAsyncSharePref = sharePref;
    }

    @Override
    public void run() {
        // Skip set of dictionary words with neither shortcut nor locale; list entries found here
        // are not added a second time.
        final HashSet<String> latinUDBWords = new HashSet<String>();

        Cursor cursor = mCursor;
        // Token of the Google user dictionary sync query
        if (mToken == 0) {
            try {
                if (cursor.moveToFirst()) {
                    final int indexWord = cursor.getColumnIndex(UserDictionary.Words.WORD);
                    final int indexShortcut = cursor.getColumnIndex(UserDictionary.Words.SHORTCUT);
                    final int indexFrequency = cursor.getColumnIndex(UserDictionary.Words.FREQUENCY);
                    final int indexLocale = cursor.getColumnIndex(UserDictionary.Words.LOCALE);

                    while (!cursor.isAfterLast()) {
                        final String word = cursor.getString(indexWord);
                        final String shortcut = cursor.getString(indexShortcut);
                        final int len = word.length();
                        final int frequency = cursor.getInt(indexFrequency);
                        final String locale = cursor.getString(indexLocale);

                        // Words over 64 chars are only logged and kept out of the skip set, so a
                        // matching list entry is still added.
                        if (word.length() > 64) {
                            IMELog.w(true, XT9UDBHandler.TAG, String.format("[onQueryComplete] Latin UDB Invalid size : <%s> size=%d", word, len));
                        } else if (TextUtils.isEmpty(shortcut) && TextUtils.isEmpty(locale)) {
                            if (IMELog.isLoggable(4)) {
                                final String mes = String.format("[onQueryComplete] Latin UDB shortcut and locale are empty : <%s>",
                                        word);
                                IMELog.d(true, XT9UDBHandler.TAG, mes);
                            }
                            latinUDBWords.add(word);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        Pattern pSep = Pattern.compile("\\|");
        String wordList[] = new String[0];

        // An empty string would split into one empty entry, so the array stays empty and nothing
        // is added.
        if (mWordList.length() > 0) {
            wordList = pSep.split(mWordList);
        }

        for (int j = 0; j < wordList.length; j++) {
            if (!latinUDBWords.contains(wordList[j])) {
                HtcUDBHandler.addWord(mAsyncAPPContext, wordList[j], null, null);
            }
        }

        // Stored only after the loop has passed every entry on; apply() writes the preference in
        // the background.
        mAsyncSharePref.edit().putInt(XT9UDBHandler.HadSyncXT9AllWordsToLatin, 1).apply();
        XT9UDBHandler.sQueryIsRunning = false;
        IMELog.d(XT9UDBHandler.TAG, "AsyncAddWordTask finish");

    }
}
