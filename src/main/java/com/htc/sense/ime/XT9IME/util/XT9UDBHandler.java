/*
 * Wraps a native user word dictionary from the t9 library, which each instance initialises from
 * the app assets. A single-word edit is validated, passed to the native call and, on status 0,
 * announced on URI_UDB_CHANGE and reported to the BackupManager. On API 21, while the sync
 * preference is unset and no query is running, construction queries the Android user dictionary.
 * LatinAsyncQueryHandler and AsyncAddWordTask then copy this dictionary's words, taken from
 * getWordAll, to HtcUDBHandler. Bulk restore and sync parse text with UDBTools and add the words
 * one at a time, but run different follow-up steps.
 */
package com.htc.sense.ime.XT9IME.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.provider.UserDictionary;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.latinim.HtcUDBHandler;
import com.htc.sense.ime.provider.HTCIMEProvider;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.UDBEntry;
import com.htc.sense.ime.util.UDBTools;

import java.util.Arrays;

public class XT9UDBHandler {

    static final String TAG = XT9UDBHandler.class.getSimpleName();
    public static final String TimeStampKey = "ALPHABET_UDB_TimeStamp";
    public static final long DefTimeStamp = 10000;
    public static final Uri URI_UDB_CHANGE = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI, "alphabet_udb_words");
    public static final String HadSyncXT9AllWordsToLatin = "had_sync_XT9_all_words_to_latin";
    static {
        try {
            System.loadLibrary("t9");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: UDBHandler could not load libt9.so");
        }
    }

    protected Context mAPPContext = null;
    SharedPreferences mSharePref = null;
    private static BackupManager sBackupManager = null;
    /**
     * Static, so shared by all instances; only addWord sets it and only
     * resetGUDPDataChangedByHTCIME clears it.
     */
    private static Boolean sIsGUDPDataChangedByHTCIME = false;
    private static final int SYNC_GOOGLE_USER_DICTIONARY = 0;
    /**
     * Static guard that keeps a second query from starting while one query or its AsyncAddWordTask
     * is still pending.
     */
    static Boolean sQueryIsRunning = false;
    /**
     * -1 means the preference is absent, which is the only case that starts the query.
     */
    private static int sHadSyncXT9AllWordsToLatin = -1;
    private static native int nativeInitial(AssetManager am);
    private static native int nativeDLMAddWord(String word);
    private static native int nativeDLMDelWord(String word);
    private static native int nativeDLMGetWordAll(char[] buffer);
    private static native int nativeDLMGetWordCount();
    private static native int nativeDLMExport();
    private static native int nativeDLMFlush();
    private static native int nativeDLMReload();

    /**
     * The BackupManager is created only once and is then reused by every instance.
     */
    public XT9UDBHandler(Context context) {
        if (IMELog.isLoggable(1)) {
            IMELog.i(false, TAG, "Do constructor");
        }
        mAPPContext = context;
        AssetManager am = mAPPContext.getAssets();
        try {
            nativeInitial(am);
        } catch (Throwable e) {
            Log.w(TAG, "Error occurred in XT9UDBHandler(), " + e, e);
            HTCIMMData.mIsLoadingNativeFail = true;
        }

        mSharePref = SIPUtils.getDefaultSharedPreferences(mAPPContext);
        if (sBackupManager == null) {
            sBackupManager = new BackupManager(mAPPContext);
        }

        // 21 ~ 5.0, 19 ~ 4.4
        // Read all records of the Google user dictionary by AsyncQuery and copy the XT9 words to it once.
        if (Build.VERSION.SDK_INT == 21) {
            if (sQueryIsRunning == false) {
                // Set before the preference is read, so a construction in the meantime finds the
                // guard taken; the else branch releases it when no query is needed.
                sQueryIsRunning = true;
                sHadSyncXT9AllWordsToLatin = mSharePref.getInt(HadSyncXT9AllWordsToLatin, -1);
                if (sHadSyncXT9AllWordsToLatin == -1) {
                    IMELog.w(TAG, "This preference value does not exist or read failed");
                    final LatinAsyncQueryHandler queryHandler = new LatinAsyncQueryHandler(this,
                            mAPPContext.getContentResolver());
                    queryHandler.startQuery(SYNC_GOOGLE_USER_DICTIONARY, null, UserDictionary.Words.CONTENT_URI, null,
                            null, null, null);
                } else {
                    sQueryIsRunning = false;
                }
            }
        }

    }
    public int addWord(char word[], int sizeOfWord) {
        return addWord(new String(word));
    }

    /**
     * Returns the native status (0 on success) or 0x00100001 for a word without letters. Only this
     * path marks the shared change flag and mirrors the word to HtcUDBHandler.
     */
    public int addWord(String word) {
        int status = 0;

        if (!isValidWord(word)) {
            /* Word is invalid */
            status = 0x00100001;
            Log.w(TAG, "[addWord] Word is not valid : " + word);
        } else {
            status = nativeDLMAddWord(word);
            if (status == 0) {
                updateTimeStamp();
                mAPPContext.getContentResolver().notifyChange(URI_UDB_CHANGE, null);
                sBackupManager.dataChanged();
                sIsGUDPDataChangedByHTCIME = true;
                /* To keep sync with latin udb. */
                HtcUDBHandler.addWord(mAPPContext, word, null, null);
            } else {
                Log.w(TAG, "[addWord] Error, status = " + status);
            }
        }

        return status;
    }

    public int delWord(char word[]) {
        return delWord(new String(word));
    }

    /**
     * Does no validation, and it changes neither the change flag nor HtcUDBHandler; on status 0 it
     * only notifies URI_UDB_CHANGE observers and the backup.
     */
    public int delWord(String word) {
        int status = nativeDLMDelWord(word);
        if (status == 0) {
            updateTimeStamp();
            mAPPContext.getContentResolver().notifyChange(URI_UDB_CHANGE, null);
            sBackupManager.dataChanged();
        } else {
            Log.w(TAG, "[delWord] Error, status = " + status);
        }
        return status;
    }

    /**
     * Returns the delete status if deletion fails, otherwise the status of adding the new word. If
     * that add fails, it returns the status of re-adding the old word, so 0 can mean the old word
     * was restored rather than replaced.
     */
    public int mdfWord(char oldWord[], char newWord[]) {
        int uSize = 0;
        uSize = delWord(oldWord);
        if (uSize == 0) {
            uSize = addWord(newWord, newWord.length);
            if (uSize != 0) {
                // Restore the old word when the new one could not be added.
                uSize = addWord(oldWord, oldWord.length);
            }
        }
        return uSize;
    }

    public int getWordAll(char buffer[]) {
        return nativeDLMGetWordAll(buffer);
    }

    public String getWordAll() {
        // (64 + 1) for each word
        char[] tempBuf = new char[getWordCount() * 65];
        int status = nativeDLMGetWordAll(tempBuf);
        UDBEntry[] udbSet = UDBTools.parse(new String(tempBuf, 0, status));
        StringBuffer sb = new StringBuffer(status);

        UDBTools.StringCmp cmpX = new UDBTools.StringCmp();
        for (int i = 0; i < udbSet.length; i++) {
            // Words found in UDBTools.HTC_WORDS are left out; binarySearch needs that array sorted
            // by the same StringCmp order.
            int idx = Arrays.binarySearch(UDBTools.HTC_WORDS, udbSet[i].getWord(), cmpX);
            if (idx < 0) {
                sb.append(udbSet[i].getWord()).append('|');
            }
        }
        // With stored words "foo" and "bar", where only "bar" is in HTC_WORDS, the builder holds
        // "foo|" and this returns "foo"; with no kept words, it returns "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1); // remove last '|'
        }
        if (IMELog.isLoggable(1)) {
            IMELog.v(TAG, "[getWordAll-2] data:[" + sb + "]");
        }

        return sb.toString();
    }

    public int getWordCount() {
        return nativeDLMGetWordCount();
    }

    /**
     * Null data returns false. Parsed entries go through addWord one by one, and the loop goes on
     * after a failure, so false means at least one word failed; input with zero entries returns
     * true.
     */
    public boolean addWords(String data) {
        boolean result = false;

        if (IMELog.isLoggable(1)) {
            IMELog.v(TAG, "[addWords] data:\n" + data);
        }
        if (data != null) {
            UDBEntry[] udbSet = UDBTools.parse(data);
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "[addWords] Restore...");
            }
            result = true;
            for (int i = 0; i < udbSet.length; i++) {
                if (addWord(udbSet[i].getWord()) != 0) {
                    result = false;
                }

                if (IMELog.isLoggable(2)) {
                    IMELog.v(TAG, "[" + i + "] " + udbSet[i].getWord());
                }
            }
            if (IMELog.isLoggable(4)) {
                IMELog.i(false, TAG, "[addWords] Done.");
            }
        }

        return result;
    }

    public int flushDLM() {
        int status = nativeDLMFlush();
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "[flushDLM] Done. status=" + status);
        }
        return status;
    }

    public int exportDLM() {
        int status = nativeDLMExport();
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "[exportDLM] Done. status=" + status);
        }
        return status;
    }

    public boolean isGUDPDataChangedByHTCIME() {
        return sIsGUDPDataChangedByHTCIME;
    }

    public void resetGUDPDataChangedByHTCIME() {
        sIsGUDPDataChangedByHTCIME = false;
    }

    /**
     * Uses syncGUDPData_AddWord, so a duplicate word, which returns 0x00010000, also makes the
     * result false even though it is only skipped.
     */
    public boolean syncGUDPData(String data) {
        boolean result = false;

        if (IMELog.isLoggable(1)) {
            IMELog.v(TAG, "[syncGUDPData] data:\n" + data);
        }
        if (data != null) {
            UDBEntry[] udbSet = UDBTools.parse(data);
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "[syncGUDPData] Sync GUDP data ...");
            }
            result = true;
            for (int i = 0; i < udbSet.length; i++) {
                if (syncGUDPData_AddWord(udbSet[i].getWord()) != 0) {
                    result = false;
                }

                if (IMELog.isLoggable(2)) {
                    IMELog.v(TAG, "[" + i + "] " + udbSet[i].getWord());
                }
            }
            if (IMELog.isLoggable(4)) {
                IMELog.i(false, TAG, "[syncGUDPData] Done.");
            }
        }

        return result;
    }

    /**
     * Unlike addWord, this neither sets the shared change flag nor mirrors the word to
     * HtcUDBHandler; a non-zero status, duplicate included, is returned unchanged.
     */
    public int syncGUDPData_AddWord(String word) {
        int status = 0;

        if (!isValidWord(word)) {
            /* Word is invalid */
            status = 0x00100001;
            IMELog.w(TAG, "[syncGUDPData_AddWord] Word is not valid : " + word);
        } else {
            status = nativeDLMAddWord(word);

            if (status == 0) {
                updateTimeStamp();
                mAPPContext.getContentResolver().notifyChange(URI_UDB_CHANGE, null);
                sBackupManager.dataChanged();
            } else if (status == 0x00010000) {
                /* Found duplicated word */
                IMELog.i(TAG, "[syncGUDPData_AddWord] Known word, skip it. word=" + word);
            } else {
                IMELog.w(TAG, "[syncGUDPData_AddWord] Error, status = " + status);
            }
        }

        return status;
    }

    public void updateTimeStamp() {
        // Do nothing.
    }

    /**
     * Returns DefTimeStamp (10000) when TimeStampKey has never been stored.
     */
    public long getTimeStamp() {
        return mSharePref.getLong(TimeStampKey, DefTimeStamp);
    }

    // A word is valid when it contains at least one letter.
    public static boolean isValidWord(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                return true;
            }
        }
        return false;
    }

    // A word is valid when it contains at least one letter.
    public static boolean isValidWord(String chars) {
        // An empty string has no letter and is therefore invalid.
        for (int i = 0; i < chars.length(); i++) {
            if (Character.isLetter(chars.charAt(i))) {
                return true;
            }
        }
        return false;
    }

}
