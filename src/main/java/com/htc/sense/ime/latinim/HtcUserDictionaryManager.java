/*
 * Keeps the IME's user words in step across three stores: the platform user dictionary at
 * Words.CONTENT_URI, the IME provider's own word table, and the Latin provider's spell-check
 * table. It also tracks words the running LatinTPIME has not yet taken in. Edits made in the IME
 * go through addWord, deleteWord and updateWord, which update a static cache and post asynchronous
 * writes to every store. Outside edits to the platform dictionary reach the content observer,
 * which triggers a sync: a handler message starts a thread, the thread posts a query, and
 * onQueryComplete compares the result with the cache. All working state (cache, pending lists,
 * query handlers, flags) is static, so the constructor must run before the static methods can do
 * anything.
 */
package com.htc.sense.ime.latinim;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.UserDictionary.Words;
import android.text.TextUtils;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.latinim.TP.LatinTPIME;
import com.htc.sense.ime.provider.HTCIMEProvider;
import com.htc.sense.ime.provider.HTCIMEProviderLatin;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.UDBEntry;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Most state is static, so a second instance reuses the query handlers, cache and flags built by
 * the first one. Calling close resets the shared sync flags for every instance, not just the one
 * it is called on.
 */
public class HtcUserDictionaryManager {
    private static final String TAG = "HtcUserDictionaryManager";

    /**
     * Platform-dictionary delete selection for an entry that has both a word and a shortcut; it
     * takes the arguments {word, shortcut}.
     */
    private static final String DELETE_SELECTION_WITH_SHORTCUT = Words.WORD    + "=? AND " + Words.SHORTCUT    + "=?";
    /**
     * Matches a word stored with no shortcut and treats SQL NULL and the empty string the same
     * way, so one argument {word} deletes the entry whichever way it was saved.
     */
    private static final String DELETE_SELECTION_WITHOUT_SHORTCUT = Words.WORD + "=? AND ("
            + Words.SHORTCUT + " is null OR " + Words.SHORTCUT	+ "='')";

    /**
     * Binds only the shortcut and does not require the word column to be null, so every platform
     * row with that shortcut matches, whatever its word.
     */
    private static final String DELETE_SHORTCUT_SELECTION = Words.SHORTCUT    + "=?";

    public static  final int FREQUENCY_FOR_USER_DICTIONARY_ADDS = 250;

    /**
     * Both has-queries count only rows whose locale is null, so an entry saved for one specific
     * locale is invisible to hasWord and hasShortcut.
     */
    private static final String HAS_SHORTCUT_SELECTION_ALL_LOCALES = Words.SHORTCUT
            + "=? AND " + Words.LOCALE + " is null";
    private static final String[] HAS_SHORTCUT_PROJECTION = { Words.SHORTCUT };

    private static final String HAS_WORD_SELECTION_ALL_LOCALES = Words.WORD
            + "=? AND " + Words.LOCALE + " is null";
    private static final String[] HAS_WORD_PROJECTION = { Words.WORD };
    /**
     * Columns read back from the platform dictionary during a sync. The locale column is carried
     * into the entries queued for adding so it reaches the other two stores.
     */
    private static final String[] USER_DICTIONARY_PROJECTION = { Words.WORD,
            Words.SHORTCUT, Words.FREQUENCY, Words.LOCALE };

    /**
     * Version stamp for a one-time rebuild in onQueryComplete. While the stored preference is
     * below this value (it defaults to -1), the next platform sync empties the cache so every
     * platform word is pushed again. The value is then saved, so the rebuild happens only once.
     */
    private static final int HTC_UDB_MANAGER_FORCE_SYNC_TO_SPELL_CHECKER_LEVEL = 2;
    private static final String SP_HTC_UDB_MANAGER_FORCE_SYNC_TO_SPELL_CHECKER = "htc_udb_manager_force_sync_to_spell_checker";
    /**
     * Tokens tell the query handlers which store an async operation targets, and the same values
     * come back in the query, insert and delete callbacks. SYNC_USER_DICTIONARY_FOR_SYNC_SPELL is
     * only ever sent through the Latin handler.
     */
    private static final int SYNC_HTC_USER_DICTIONARY = 0;
    private static final int SYNC_GOOGLE_USER_DICTIONARY = 1;
    private static final int SYNC_USER_DICTIONARY_FOR_SYNC_SPELL = 2;
    private static final int COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM = 3;

    /**
     * Created once by the first constructor and then held statically, so the static add and delete
     * methods can post operations without an instance. Callbacks arrive on the looper of the
     * thread that built these handlers.
     */
    private static AsyncQueryHandler mIMEAsyncQueryHandler;
    private static AsyncQueryHandler mLatinAsyncQueryHandler;

    /**
     * Message code that HtcUserDictionaryHandler turns into a new platform-sync thread.
     */
    public final int INTENT_SYNC_GOOGLE_USER_DICTIONARY = 1000;

    Context mContext;
    private ContentObserver mObserver;
    private final HtcUserDictionaryDBManager mDbMgr;

    /**
     * Shared message handler. It is created on the constructing thread's looper, reused by later
     * instances, and set to null by close.
     */
    public static HtcUserDictionaryHandler sHtcUDHandler;

    /**
     * Words longer than this are skipped on every load. Shortcuts are also length-checked, but
     * only for the cache and the platform list.
     */
    static final int MAX_WORD_LENGTH = LatinIMInfo.getMAXWORDSIZE();

    /**
     * In-memory copy of the IME's user words. It is the source for reload, the duplicate check in
     * the add methods, and the baseline the platform sync compares against. Loading fills it only
     * with entries whose shortcut is empty.
     */
    static Vector<UDBEntry> mUdbEntry_AL;

    /**
     * Words that were added while no LatinTPIME took them directly. They are mirrored in the
     * provider with state 1 so they survive a restart. A pending add and a pending delete for the
     * same pair cancel each other.
     */
    static Vector<UDBEntry> mUdbEntry_compare_added_pending_to_IM;

    /**
     * Counterpart of the added list for deletions, mirrored in the provider with state 0.
     */
    static Vector<UDBEntry> mUdbEntry_compare_deleted_pending_to_IM;

    /**
     * Thread that posts the platform query. While this is non-null, HtcUserDictionaryHandler will
     * not create a second thread; the query callback clears it.
     */
    static AsyncGoogleUDTask mAsyncGoogleUDTask;

    /**
     * Non-zero means a sync was requested while another was running. The value is the request's
     * elapsed-realtime stamp cast to int, but only whether it is non-zero is ever tested.
     */
    static int sSyncGoogleUDAlarmTimeInQueue = 0;

    /**
     * Counts writes this class has posted to the platform dictionary. While it is positive, each
     * observer notification is treated as self-caused and uses up one unit instead of starting a
     * sync.
     */
    static int sGUDPDataChangedByHTCIMECount = 0;

    /**
     * Set when a sync is requested and cleared when its query callback finishes or returns a null
     * cursor. Requests that arrive in between are only recorded in sSyncGoogleUDAlarmTimeInQueue.
     */
    static Boolean sIsSyncGoogleUDRunning = false;

    private boolean mUserAgreeAccepted = false;

    /**
     * The order of steps matters here. The observer is registered first. The shared handlers and
     * vectors must exist before loadHtcUserDictionary and loadCompareUserDictionaryPendingToIM
     * post their queries. The final trigger then runs a full comparison with the platform
     * dictionary.
     */
    public HtcUserDictionaryManager(Context context){
        IMELog.d(false, TAG, "[HtcUserDictionaryManager] inital.");

        mContext = context;

        if (mObserver == null) {
            // Built without a Handler, so onChange is delivered on a binder thread rather than on
            // a looper. It reads and changes the static counter from that thread.
            mObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean self) {
                    // Example: addWord followed by deleteWord raises the counter to 2. The next
                    // two notifications are absorbed, and a third, external edit starts a sync.
                    if (sGUDPDataChangedByHTCIMECount > 0) {
                        if (IMELog.isLoggable(Log.DEBUG))
                            IMELog.d(TAG, "[onChange] Google user dictionary changed by HTC IME");

                        // Uses up one unit per notification, so the count drops back to zero once
                        // all of this class's own platform writes have reported.
                        --sGUDPDataChangedByHTCIMECount;
                    } else {
                        // Without a context nothing can be queried, so the change is logged and
                        // otherwise ignored.
                        if (mContext == null) {
                            IMELog.e(false, TAG, "[onChange] mContext is null, cannot sync user dictionary!");
                        } else {
                            triggerSyncGoogleUserDictionaryInner();
                        }
                    }
                }
            };

            // notifyForDescendants is true, so changes to per-row URIs under the words URI are
            // reported as well.
            context.getContentResolver().registerContentObserver(
                    Words.CONTENT_URI, true, mObserver);
        }

        mDbMgr = HtcUserDictionaryDBManager.genDBManager(mContext);

        // The handler, the query handlers and the vectors are only created when missing, so later
        // instances keep the objects and data of the first one.
        if (sHtcUDHandler == null) {
            sHtcUDHandler = new HtcUserDictionaryHandler();
        }

        // The query handlers keep the first context's ContentResolver for as long as the process
        // lives.
        if (mIMEAsyncQueryHandler == null) {
            mIMEAsyncQueryHandler = new IMEAsyncQueryHandler(mContext.getContentResolver());
        }

        if (mLatinAsyncQueryHandler == null) {
            mLatinAsyncQueryHandler = new LatinAsyncQueryHandler(mContext.getContentResolver());
        }

        if (mUdbEntry_AL == null) {
            mUdbEntry_AL = new Vector<UDBEntry>();
        }

        // This load is asynchronous: mUdbEntry_AL stays as it was (empty on first construction)
        // until the SYNC_HTC_USER_DICTIONARY query completes.
        loadHtcUserDictionary();

        if (mUdbEntry_compare_added_pending_to_IM == null) {
            mUdbEntry_compare_added_pending_to_IM = new Vector<UDBEntry>();
        }

        if (mUdbEntry_compare_deleted_pending_to_IM == null) {
            mUdbEntry_compare_deleted_pending_to_IM = new Vector<UDBEntry>();
        }

        // Also asynchronous; the pending lists are replaced when the
        // COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM query completes.
        loadCompareUserDictionaryPendingToIM();

        // A sync runs on every construction, so edits made to the platform dictionary while no
        // observer was registered are still picked up.
        triggerSyncGoogleUserDictionaryInner();
    }

    /**
     * Stops observing and drops the sync thread, then resets the shared flags so a later instance
     * starts with no sync running or queued. The cached vectors and the query handlers are kept.
     */
    public synchronized void close() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(
                    mObserver);
            mObserver = null;
        }

        if (mAsyncGoogleUDTask != null) {
            // Interrupting only signals the thread. A query it has already posted can still
            // complete and reach onQueryComplete.
            mAsyncGoogleUDTask.interrupt();
            mAsyncGoogleUDTask = null;
        }

        // After this, any sync trigger or queued rerun needs a new instance to recreate the
        // handler.
        sHtcUDHandler = null;
        sIsSyncGoogleUDRunning = false;
        sGUDPDataChangedByHTCIMECount = 0;
        sSyncGoogleUDAlarmTimeInQueue = 0;
    }

    /**
     * Runs a synchronous query on the caller's thread. Returns false when the provider gives no
     * cursor, and true when at least one locale-less row has exactly this word.
     */
    public static boolean hasWord(Context context, String word) {
        Cursor cursor = context.getContentResolver().query(Words.CONTENT_URI,
                HAS_WORD_PROJECTION, HAS_WORD_SELECTION_ALL_LOCALES,
                new String[] { word }, null);
        if (null == cursor) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return false;
        }
        try {
            // Only the row count is used; the cursor is closed in finally even if getCount throws.
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Same shape as hasWord, but matches on the shortcut column among locale-less rows.
     */
    public static boolean hasShortcut(Context context, String shortcut) {
        Cursor cursor = context.getContentResolver().query(
                Words.CONTENT_URI, HAS_SHORTCUT_PROJECTION,
                HAS_SHORTCUT_SELECTION_ALL_LOCALES, new String[] { shortcut },
                null);
        if (null == cursor) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Builds the selection for the IME's own tables, with three cases that mirror the duplicate
     * checks in the add methods. Example: ("hi", null) gives word=? AND (shortcut IS NULL OR
     * shortcut=''); ("", "brb") gives word IS NULL AND shortcut=?; ("hi", "h") gives word=? AND
     * shortcut=?.
     */
    public static String getWordWhereClause(final String word,
            final String shortcut) {
        final StringBuilder s = new StringBuilder(128);
        // The empty-shortcut case is tested first, so a call with both word and shortcut empty
        // takes this branch and binds the word.
        if (TextUtils.isEmpty(shortcut)) {
            s.append(Words.WORD).append("=?").append(" AND (")
                    .append(Words.SHORTCUT).append(" IS NULL OR ")
                    .append(Words.SHORTCUT).append("='')");
        } else if (TextUtils.isEmpty(word)) {
            s.append(Words.WORD).append(" IS NULL AND ")
                    .append(Words.SHORTCUT).append("=?");
        } else {
            s.append(Words.WORD).append("=? AND ")
                    .append(Words.SHORTCUT).append("=?");
        }
        return s.toString();
    }

    /**
     * Must stay in step with getWordWhereClause, with one argument per placeholder: the three
     * cases give {word}, {shortcut} and {word, shortcut}. Changing one method without the other
     * breaks the binding.
     */
    public static String[] getWordWhereClauseArgs(final String word,
            final String shortcut) {
        String[] argument_list = null;
        if (TextUtils.isEmpty(shortcut)) {
            argument_list = new String[] { word };
        } else if (TextUtils.isEmpty(word)) {
            argument_list = new String[] { shortcut };
        } else {
            argument_list = new String[] { word, shortcut };
        }

        return argument_list;
    }

    /** Records that the user accepted the agreement shown before voice input. */
    public void acceptUserAgreeDialog() {
        mUserAgreeAccepted = true;
    }

    /**
     * Posts an async query on the IME provider's table; the SYNC_HTC_USER_DICTIONARY branch of
     * onQueryComplete then replaces the cache. Nothing is queried when the DB manager could not be
     * created.
     */
    public void loadHtcUserDictionary() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "[loadHtcUserDictionary] Reload HTC user dictionary from database.");
        }

        if (mDbMgr == null) {
            IMELog.e(false, TAG, "[loadHtcUserDictionary] mDbMgr is null");
        } else {
            final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                    "sync_htc_user_dictionary");

            mIMEAsyncQueryHandler.startQuery(SYNC_HTC_USER_DICTIONARY, null, uri, null, null, null,
                    null);
        }
    }

    /**
     * Entry point for edits made in the IME. Returns 0 when the cache is not ready or the pair is
     * already cached. Otherwise it caches the pair, posts inserts to the spell-check table, the
     * IME table and the platform dictionary, passes the word on to the input method, and returns
     * 1.
     */
    public static int addWord(final String word, final String shortcut,
            final int frequency, final String locale) {
        int count = 0;

        StringBuilder s = new StringBuilder(128);

        // A null cache means no manager has been constructed, so no handlers exist to post
        // through.
        if (mUdbEntry_AL == null) {
            IMELog.w(false, TAG, "[addWord] mUdbEntry_AL is null");
            return 0;
        } else {
            // Raised before the platform insert is posted, so the observer notification that
            // insert causes does not start a sync.
            ++sGUDPDataChangedByHTCIMECount;

            // The duplicate test mirrors getWordWhereClause: an empty shortcut matches on word
            // alone, an empty word matches on shortcut alone, and otherwise both must match.
            // Comparison is case-sensitive String.equals.
            for (int i = 0; i < mUdbEntry_AL.size(); ++i) {
                if (TextUtils.isEmpty(shortcut)) {
                    if (word.equals(mUdbEntry_AL.get(i).getWord())
                            && TextUtils.isEmpty(mUdbEntry_AL.get(i).getShortcut())) {
                        if (IMELog.isLoggable(Log.VERBOSE)) {
                            s.delete(0, s.length());
                            s.append("[addWord] add word: ").append(word).append(" shortcut: ")
                                .append(shortcut).append(" frequency: ").append(frequency)
                                .append(" locale: ").append(locale).append(" is exsit");
                            IMELog.d(TAG, s.toString());
                        }

                        return count;
                    }
                } else if (TextUtils.isEmpty(word)) {
                    if (shortcut.equals(mUdbEntry_AL.get(i).getShortcut())
                            && TextUtils.isEmpty(mUdbEntry_AL.get(i).getWord())) {
                        if (IMELog.isLoggable(Log.VERBOSE)) {
                            s.delete(0, s.length());
                            s.append("[addWord] add word: ").append(word).append(" shortcut: ")
                                .append(shortcut).append(" frequency: ").append(frequency)
                                .append(" locale: ").append(locale).append(" is exsit");
                            IMELog.d(TAG, s.toString());
                        }

                        return count;
                    }
                } else {
                    if (word.equals(mUdbEntry_AL.get(i).getWord())
                            && shortcut.equals(mUdbEntry_AL.get(i).getShortcut())) {
                        if (IMELog.isLoggable(Log.VERBOSE)) {
                            s.delete(0, s.length());
                            s.append("[addWord] add word: ").append(word).append(" shortcut: ")
                                .append(shortcut).append(" frequency: ").append(frequency)
                                .append(" locale: ").append(locale).append(" is exsit");
                            IMELog.d(TAG, s.toString());
                        }

                        return count;
                    }
                }
            }

            // Cached synchronously, so a second addWord for the same pair, even before the inserts
            // complete, already returns 0.
            mUdbEntry_AL.add(new UDBEntry(word, shortcut, frequency));

            final ContentValues contentValues = new ContentValues();
            contentValues.put(Words.WORD, word);
            contentValues.put(Words.SHORTCUT, shortcut);
            contentValues.put(Words.FREQUENCY, frequency);
            contentValues.put(Words.LOCALE, locale);

            // Insert for LatinIM to sync spell
            final Uri uri2 = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI,
                    "sc_google_user_dictionary_to_spell");

            // Every insert passes its ContentValues as the cookie, so onInsertComplete can log
            // what was written.
            mLatinAsyncQueryHandler.startInsert(SYNC_USER_DICTIONARY_FOR_SYNC_SPELL,
                    contentValues, uri2, contentValues);

            // Insert for HtcUserDictionary
            final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                    "sync_htc_user_dictionary");

            // The IME table and the platform dictionary receive the same values, locale included.
            mIMEAsyncQueryHandler.startInsert(SYNC_HTC_USER_DICTIONARY, contentValues, uri,
                    contentValues);

            // Insert for GoogleUserDictionary
            mIMEAsyncQueryHandler.startInsert(SYNC_GOOGLE_USER_DICTIONARY, contentValues,
                    Words.CONTENT_URI, contentValues);

            // Called right after the posts, not after they complete, so the input method is
            // updated before the store results are known.
            checkCompareAddListPendingToIM(word, shortcut, frequency);

            count = 1;
        }

        return count;
    }

    /**
     * Mirror of addWord: posts deletes to the spell-check table, the IME table and the platform
     * dictionary, removes the first matching cached entry, and updates the input method. Unlike
     * addWord, it posts the deletes even when the pair was never cached. It does nothing when the
     * cache is not ready.
     */
    public static void deleteWord(final String word, final String shortcut,
            final int frequency, final String locale) {

        StringBuilder s = new StringBuilder(128);

        if (mUdbEntry_AL == null) {
            IMELog.w(false, TAG, "[deleteWord] mUdbEntry_AL is null");
        } else {
            // One unit per call, matching the single platform delete posted below.
            ++sGUDPDataChangedByHTCIMECount;

            // This selection is used for the IME table. The platform delete uses the class
            // constants chosen in the branches below.
            final String whereClause = getWordWhereClause(word, shortcut);
            final String[] whereArgs = getWordWhereClauseArgs(word, shortcut);

            if (IMELog.isLoggable(Log.VERBOSE)) {
                s.append("[deleteWord] whereClause: ").append(whereClause);
        	    IMELog.d(TAG, s.toString());
            }

            int i;

            // Cookie for the onDeleteComplete of both handlers, which read elements 0 and 1 for
            // logging.
            final String[] whereArgs_for_sync = new String[] { word, shortcut };

            // Delete for LatinIM to sync spell
            final Uri uri2 = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI,
                    "sc_google_user_dictionary_to_spell");

            // The spell-table delete passes a null selection together with these three values,
            // leaving it to the provider at that URI to use them for matching.
            final String[] whereArgs2 = new String[] { word, shortcut, String.valueOf(frequency) };

            mLatinAsyncQueryHandler.startDelete(SYNC_USER_DICTIONARY_FOR_SYNC_SPELL,
                    whereArgs_for_sync, uri2, null, whereArgs2);

            // Delete for HtcUserDictionary
            final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                    "sync_htc_user_dictionary");

            mIMEAsyncQueryHandler.startDelete(SYNC_HTC_USER_DICTIONARY, whereArgs_for_sync, uri,
                    whereClause, whereArgs);

            // Delete for GoogleUserDictionary
            if (TextUtils.isEmpty(shortcut)) {
                // The branch matching the argument shape picks the platform selection. The cache
                // loop stops at its first match, so at most one cached entry is removed per call.
                for (i = 0; i < mUdbEntry_AL.size(); ++i) {
                    if (word.equals(mUdbEntry_AL.get(i).getWord())
                            && TextUtils.isEmpty(mUdbEntry_AL.get(i).getShortcut())) {
                        mUdbEntry_AL.remove(i--);
                        break;
                    }
                }

                // A single argument, because DELETE_SELECTION_WITHOUT_SHORTCUT has one placeholder
                // and handles the NULL-or-empty shortcut itself.
                mIMEAsyncQueryHandler.startDelete(SYNC_GOOGLE_USER_DICTIONARY,
                        whereArgs_for_sync,
                        Words.CONTENT_URI, DELETE_SELECTION_WITHOUT_SHORTCUT,
                        new String[] { word });
            } else if (TextUtils.isEmpty(word)) {
                for (i = 0; i < mUdbEntry_AL.size(); ++i) {
                    if (shortcut.equals(mUdbEntry_AL.get(i).getShortcut())
                            && TextUtils.isEmpty(mUdbEntry_AL.get(i).getWord())) {
                        mUdbEntry_AL.remove(i--);
                        break;
                    }
                }

                // Only the shortcut is bound, so platform rows with this shortcut and any word are
                // deleted. The cache loop, by contrast, removes only an entry whose word is empty.
                mIMEAsyncQueryHandler.startDelete(SYNC_GOOGLE_USER_DICTIONARY,
                        whereArgs_for_sync,
                        Words.CONTENT_URI, DELETE_SHORTCUT_SELECTION,
                        new String[] { shortcut });
            } else {
                for (i = 0; i < mUdbEntry_AL.size(); ++i) {
                    if (word.equals(mUdbEntry_AL.get(i).getWord())
                            && shortcut.equals(mUdbEntry_AL.get(i).getShortcut())) {
                        mUdbEntry_AL.remove(i--);
                        break;
                    }
                }

                // Both values are bound here, so only the exact word and shortcut pair is deleted
                // from the platform dictionary.
                mIMEAsyncQueryHandler.startDelete(SYNC_GOOGLE_USER_DICTIONARY,
                        whereArgs_for_sync,
                        Words.CONTENT_URI, DELETE_SELECTION_WITH_SHORTCUT,
                        new String[] { word, shortcut });
            }

            // The pending-list and input-method update runs whether or not the platform delete
            // matches anything.
            checkCompareDelListPendingToIM(word, shortcut, frequency);
        }
    }

    /**
     * Implemented as a delete followed by an add, so it returns addWord's result: 1 normally, 0 if
     * the new pair is already cached. Example: changing "teh" to "the" when "the" already exists
     * removes "teh" and returns 0. The counter is raised twice, once for each platform write.
     */
    public static int updateWord(final String oldWord, final String newWord,
            final String oldShortcut, final String newShortcut,
            final int oldfrequency, final int newfrequency, final String oldLocale, final String newLocale) {

        StringBuilder s = new StringBuilder(128);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            s.append("[updateWord] update old Word: ").append(oldWord).append(" old Shortcut: ").append(oldShortcut)
                    .append(" to new Word: ").append(newWord).append(" new Shortcut: ").append(newShortcut);
            IMELog.d(TAG, s.toString());
        }

        deleteWord(oldWord, oldShortcut, oldfrequency, oldLocale);

        // deleteWord has already removed the old pair from the cache, so an update that keeps the
        // same word and shortcut is not seen as a duplicate and returns 1.
        return addWord(newWord, newShortcut, newfrequency, newLocale);
    }

    /**
     * Reload the total user dictionary to IM maintain.
     */
    public static ArrayList<UDBEntry> reload() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "[reload] Reload user dictionary.");
        }

        // Returns a snapshot copy so the caller can iterate while the vector changes; null means
        // no manager has been constructed yet. The copy may be empty while the first load is still
        // in flight.
        return mUdbEntry_AL != null ? new ArrayList<UDBEntry>(mUdbEntry_AL) : null;
    }

    /**
     * Posts the query whose COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM branch rebuilds both
     * pending lists from the provider's state column.
     */
    public void loadCompareUserDictionaryPendingToIM() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "[loadCompareUserDictionary] Reload result of compare with HtcUD and GoogleUD from database.");
        }

        if (mDbMgr == null) {
            IMELog.e(false, TAG, "[loadCompareUserDictionaryPendingToIM] mDbMgr is null");
        } else {
            final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                    "compare_user_dictionary_pending_to_im");

            mIMEAsyncQueryHandler.startQuery(COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, null, uri, null,
                    null, null, null);
        }
    }

    /**
     * Decides how an added word reaches the input method. If the same pair is waiting to be
     * deleted, the two cancel and only that pending row is removed. Otherwise a current LatinTPIME
     * gets the word directly. If there is no such input method, or syncAddWord returns false, the
     * word is queued in the added list and stored with state 1.
     */
    static void checkCompareAddListPendingToIM(final String word, final String shortcut,
            final int frequency) {

        StringBuilder s = new StringBuilder(128);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, TAG, "[checkCompareAddListPendingToIM] Check add words in delete list.");
        }

        // Cookie used for logging only; the real match uses whereClause and whereArgs2.
        final String[] whereArgs = new String[] {word, shortcut};

        final String whereClause = getWordWhereClause(word, shortcut);
        final String[] whereArgs2 = getWordWhereClauseArgs(word, shortcut);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            s.append("[checkCompareAddList] whereClause: ").append(whereClause);
            IMELog.d(TAG, s.toString());
        }

        // remove(i--) is followed by a return, so only the first matching pending delete is
        // cancelled.
        for (int i = 0; i < mUdbEntry_compare_deleted_pending_to_IM.size(); ++i) {
            if (TextUtils.isEmpty(shortcut)) {
                if (word.equals(mUdbEntry_compare_deleted_pending_to_IM.get(i).getWord())
                        && TextUtils.isEmpty(mUdbEntry_compare_deleted_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_deleted_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            } else {
                if (word.equals(mUdbEntry_compare_deleted_pending_to_IM.get(i).getWord())
                        && shortcut.equals(mUdbEntry_compare_deleted_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_deleted_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            }
        }

        // Uses class equality rather than instanceof, so only an exact LatinTPIME receives the
        // word directly; any other current input method leads to queuing.
        if (HTCIMMData.mCurrIM != null &&
                HTCIMMData.mCurrIM.getClass().equals(LatinTPIME.class)) {

            final LatinTPIME currIME = (LatinTPIME) HTCIMMData.mCurrIM;
            final ArrayList<UDBEntry> updatedata = new ArrayList<UDBEntry>();

            updatedata.add(new UDBEntry(word, shortcut, frequency));
            // On success nothing is stored, because the input method already holds the word.
            if (currIME.syncAddWord(updatedata)) {
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    s.delete(0, s.length());
                    s.append("[checkCompareAddListPendingToIM] add word: [")
                            .append(word).append("] OK");
                    IMELog.d(true, TAG, s.toString());
                }

                return;
            } else {
                if (IMELog.isLoggable(Log.INFO)) {
                    s.delete(0, s.length());
                    s.append("[checkCompareAddListPendingToIM] add word: [")
                            .append(word).append("] fail");
                    IMELog.w(true, TAG, s.toString());
                }
            }
        }

        // Reached when nothing was cancelled and the direct push did not succeed. The in-memory
        // entry and the provider row below must both be written so a reload reproduces this list.
        mUdbEntry_compare_added_pending_to_IM.add(new UDBEntry(word, shortcut,
                frequency));

        // State 1 marks a word pending to be added
        final ContentValues contentValues = new ContentValues();
        contentValues.put("state", 1);
        contentValues.put(Words.WORD, word);
        contentValues.put(Words.SHORTCUT, shortcut);
        contentValues.put(Words.FREQUENCY, frequency);

        final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                "compare_user_dictionary_pending_to_im");

        mIMEAsyncQueryHandler.startInsert(
                COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, contentValues, uri, contentValues);
    }

    /**
     * Symmetric to checkCompareAddListPendingToIM. A pending add of the same pair is cancelled;
     * otherwise a current LatinTPIME is asked to drop the word; failing that, the word is queued
     * with state 0.
     */
    static void checkCompareDelListPendingToIM(final String word, final String shortcut,
            final int frequency) {

        StringBuilder s = new StringBuilder(128);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, TAG, "[checkCompareDelListPendingToIM] Check delete words in add list.");
        }

        final String[] whereArgs = new String[] {word, shortcut};

        final String whereClause = getWordWhereClause(word, shortcut);
        final String[] whereArgs2 = getWordWhereClauseArgs(word, shortcut);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            s.append("[checkCompareDelList] whereClause: ").append(whereClause);
            IMELog.d(TAG, s.toString());
        }

        // Looks in the added list, because a delete for a word that is still waiting to be added
        // only has to withdraw that add.
        for (int i = 0; i < mUdbEntry_compare_added_pending_to_IM.size(); ++i) {
            if (TextUtils.isEmpty(shortcut)) {
                if (word.equals(mUdbEntry_compare_added_pending_to_IM.get(i).getWord())
                        && TextUtils.isEmpty(mUdbEntry_compare_added_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_added_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            } else {
                if (word.equals(mUdbEntry_compare_added_pending_to_IM.get(i).getWord())
                        && shortcut.equals(mUdbEntry_compare_added_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_added_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            }
        }

        // Same exact-class test as for adds; any other current input method leads to queuing the
        // delete.
        if (HTCIMMData.mCurrIM != null &&
                HTCIMMData.mCurrIM.getClass().equals(LatinTPIME.class)) {

            final LatinTPIME currIME = (LatinTPIME) HTCIMMData.mCurrIM;
            final ArrayList<UDBEntry> updatedata = new ArrayList<UDBEntry>();

            updatedata.add(new UDBEntry(word, shortcut, frequency));
            if (currIME.syncDelWord(updatedata)) {
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    s.delete(0, s.length());
                    s.append("[checkCompareDelListPendingToIM] delete word: [")
                            .append(word).append("] OK");
                    IMELog.d(true, TAG, s.toString());
                }

                return;
            } else {
                if (IMELog.isLoggable(Log.INFO)) {
                    s.delete(0, s.length());
                    s.append("[checkCompareDelListPendingToIM] delete word: [")
                            .append(word).append("] fail");
                    IMELog.w(true, TAG, s.toString());
                }
            }
        }

        // The in-memory entry and the provider row with state 0 together keep the queued delete
        // across a reload.
        mUdbEntry_compare_deleted_pending_to_IM.add(new UDBEntry(word, shortcut,
                frequency));

        // State 0 marks a word pending to be deleted
        final ContentValues contentValues = new ContentValues();
        contentValues.put("state", 0);
        contentValues.put(Words.WORD, word);
        contentValues.put(Words.SHORTCUT, shortcut);
        contentValues.put(Words.FREQUENCY, frequency);

        final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                "compare_user_dictionary_pending_to_im");

        mIMEAsyncQueryHandler.startInsert(
                COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, contentValues, uri, contentValues);
    }

    /**
     * Returns a copy so the caller can walk it while add and delete calls change the shared
     * vector. Entries leave the list only through the clear or reset methods.
     */
    public static ArrayList<UDBEntry> getCompareAddListPendingToIM() {
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, TAG, "[getCompareAddListPendingToIM] HTC user dictionary need add words after to sync google user dictionary.");
        }

        return new ArrayList<UDBEntry>(mUdbEntry_compare_added_pending_to_IM);
    }

    /**
     * Copy of the pending deletes, taken for the same reason as the add list.
     */
    public static ArrayList<UDBEntry> getCompareDeleteListPendingToIM() {
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, TAG, "[getCompareDeleteListPendingToIM] HTC user dictionary need delete words after to sync google user dictionary.");
        }

        return new ArrayList<UDBEntry>(mUdbEntry_compare_deleted_pending_to_IM);
    }

    /**
     * Empties both pending lists and posts a provider delete with no selection, so neither list
     * comes back on the next reload.
     */
    public static void resetCompareAddAndDelListPendingToIM() {
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, TAG, "[resetCompareAddAndDelListPendingToIM] Reset result of compare with HUD and GUD from database.");
        }

        // The two "*" strings are only the cookie shown in the delete log, not selection
        // arguments.
        final String[] whereArgs = new String[] {"*", "*"};

        mUdbEntry_compare_added_pending_to_IM.clear();
        mUdbEntry_compare_deleted_pending_to_IM.clear();

        final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                "compare_user_dictionary_pending_to_im");

        mIMEAsyncQueryHandler.startDelete(
                COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                null, null);
    }

    /**
     * Removes the first pending add matching the entry's word and shortcut, using the same
     * three-way comparison, and deletes its provider row. Nothing happens if the pair is not
     * queued.
     */
    public static void clearWordOnCompareAddListPendingToIM(final UDBEntry entry) {

        StringBuilder s = new StringBuilder(128);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, TAG, "[clearWordOnCompareAddListPendingToIM] Clear the word on compare add list.");
        }

        final String word = entry.getWord();
        final String shortcut = entry.getShortcut();

        final String[] whereArgs = new String[] {word, shortcut};

        final String whereClause = getWordWhereClause(word, shortcut);
        final String[] whereArgs2 = getWordWhereClauseArgs(word, shortcut);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            s.append("[clearWordOnCompareAddListPendingToIM] whereClause: ").append(whereClause);
            IMELog.d(TAG, s.toString());
        }

        for (int i = 0; i < mUdbEntry_compare_added_pending_to_IM.size(); ++i) {
            if (TextUtils.isEmpty(shortcut)) {
                if (word.equals(mUdbEntry_compare_added_pending_to_IM.get(i).getWord())
                        && TextUtils.isEmpty(mUdbEntry_compare_added_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_added_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            } else {
                if (word.equals(mUdbEntry_compare_added_pending_to_IM.get(i).getWord())
                        && shortcut.equals(mUdbEntry_compare_added_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_added_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            }
        }
    }

    /**
     * Removes the first matching pending delete and its provider row; it does nothing when the
     * pair is not queued.
     */
    public static void clearWordOnCompareDelListPendingToIM(final UDBEntry entry) {

        StringBuilder s = new StringBuilder(128);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, TAG, "[clearWordOnCompareDelListPendingToIM] Clear the word on compare delete list.");
        }

        final String word = entry.getWord();
        final String shortcut = entry.getShortcut();

        final String[] whereArgs = new String[] {word, shortcut};

        final String whereClause = getWordWhereClause(word, shortcut);
        final String[] whereArgs2 = getWordWhereClauseArgs(word, shortcut);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            s.append("[clearWordOnCompareDelListPendingToIM] whereClause: ").append(whereClause);
            IMELog.d(TAG, s.toString());
        }

        for (int i = 0; i < mUdbEntry_compare_deleted_pending_to_IM.size(); ++i) {
            if (TextUtils.isEmpty(shortcut)) {
                if (word.equals(mUdbEntry_compare_deleted_pending_to_IM.get(i).getWord())
                        && TextUtils.isEmpty(mUdbEntry_compare_deleted_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_deleted_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            } else {
                if (word.equals(mUdbEntry_compare_deleted_pending_to_IM.get(i).getWord())
                        && shortcut.equals(mUdbEntry_compare_deleted_pending_to_IM.get(i).getShortcut())) {
                    mUdbEntry_compare_deleted_pending_to_IM.remove(i--);

                    final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                            "compare_user_dictionary_pending_to_im");

                    mIMEAsyncQueryHandler.startDelete(
                            COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, whereArgs, uri,
                            whereClause, whereArgs2);

                    return;
                }
            }
        }
    }

    /**
     * Runs on the AsyncGoogleUDTask thread and only posts the query. The result is handled on the
     * query handler's looper by the SYNC_GOOGLE_USER_DICTIONARY branch.
     */
    public void asyncGoogleUserDictionary() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "[asyncGoogleUserDictionary] Reload Google user dictionary from service.");
        }

        mIMEAsyncQueryHandler.startQuery(SYNC_GOOGLE_USER_DICTIONARY, null, Words.CONTENT_URI,
                USER_DICTIONARY_PROJECTION, null, null, null);
    }

    /**
     * Either starts a sync now or, if one is already running, records a request so that exactly
     * one more sync runs afterwards. Example: three outside edits during a sync leave one stamp
     * and cause a single follow-up sync.
     */
    final void triggerSyncGoogleUserDictionaryInner() {
        StringBuilder s = new StringBuilder(128);

        // Stored in the queue field, where only a non-zero value counts as a pending request.
        int alarmtime = (int) SystemClock.elapsedRealtime();

        if (!sIsSyncGoogleUDRunning) {
            sIsSyncGoogleUDRunning = true;

            // Setting the flag before posting means a second trigger that arrives before the
            // thread starts is queued rather than posted twice.
            sHtcUDHandler.sendEmptyMessage(INTENT_SYNC_GOOGLE_USER_DICTIONARY);

            if (IMELog.isLoggable(Log.DEBUG)) {
                s.append("[triggerSyncGoogleUserDictionaryInner] The alarm will be fired at ")
                    .append(alarmtime);
                IMELog.d(TAG, s.toString());
            }
        } else {
            sSyncGoogleUDAlarmTimeInQueue = alarmtime;
        }
    }

    /**
     * Applies a word found in the platform dictionary. It uses the same duplicate check and cache
     * add as addWord, but writes only to the spell-check table and the IME table, never back to
     * the platform dictionary. So it causes no observer notification and does not touch the
     * counter. Returns 1 when added and 0 for a duplicate.
     */
    public int addWordByGoogleUD(final String word, final String shortcut,
            final int frequency, final String locale) {
        int count = 0;

        StringBuilder s = new StringBuilder(128);

        for (int i = 0; i < mUdbEntry_AL.size(); ++i) {
            if (TextUtils.isEmpty(shortcut)) {
                if (word.equals(mUdbEntry_AL.get(i).getWord())
                        && TextUtils.isEmpty(mUdbEntry_AL.get(i).getShortcut())) {
                    if (IMELog.isLoggable(Log.DEBUG)) {
                        s.delete(0, s.length());
                        s.append("[addWordByGoogleUD] add word: ").append(word).append(" shortcut: ")
                            .append(shortcut).append(" frequency: ").append(frequency)
                            .append(" locale: ").append(locale).append(" is exsit");
                        IMELog.d(TAG, s.toString());
                    }

                    return count;
                }
            } else if (TextUtils.isEmpty(word)) {
                if (shortcut.equals(mUdbEntry_AL.get(i).getShortcut())
                        && TextUtils.isEmpty(mUdbEntry_AL.get(i).getWord())) {
                    if (IMELog.isLoggable(Log.DEBUG)) {
                        s.delete(0, s.length());
                        s.append("[addWordByGoogleUD] add word: ").append(word).append(" shortcut: ")
                            .append(shortcut).append(" frequency: ").append(frequency)
                            .append(" locale: ").append(locale).append(" is exsit");
                        IMELog.d(TAG, s.toString());
                    }

                    return count;
                }
            } else {
                if (word.equals(mUdbEntry_AL.get(i).getWord())
                        && shortcut.equals(mUdbEntry_AL.get(i).getShortcut())) {
                    if (IMELog.isLoggable(Log.DEBUG)) {
                        s.delete(0, s.length());
                        s.append("[addWordByGoogleUD] add word: ").append(word).append(" shortcut: ")
                            .append(shortcut).append(" frequency: ").append(frequency)
                            .append(" locale: ").append(locale).append(" is exsit");
                        IMELog.d(TAG, s.toString());
                    }

                    return count;
                }
            }
        }

        // Cached before the posts, so a later duplicate from the same sync is rejected even while
        // the inserts are pending.
        mUdbEntry_AL.add(new UDBEntry(word, shortcut, frequency));

        final ContentValues contentValues = new ContentValues();
        contentValues.put(Words.WORD, word);
        contentValues.put(Words.SHORTCUT, shortcut);
        contentValues.put(Words.FREQUENCY, frequency);
        contentValues.put(Words.LOCALE, locale);

        // Insert for LatinIM to sync spell
        final Uri uri2 = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI,
                "sc_google_user_dictionary_to_spell");

        // Same cookie-based logging as in addWord: the ContentValues travel with each insert.
        mLatinAsyncQueryHandler.startInsert(SYNC_USER_DICTIONARY_FOR_SYNC_SPELL,
                contentValues, uri2, contentValues);

        // Insert for HtcUserDictionary
        final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                "sync_htc_user_dictionary");

        mIMEAsyncQueryHandler.startInsert(SYNC_HTC_USER_DICTIONARY, contentValues, uri,
                contentValues);

        count = 1;

        return count;
    }

    /**
     * Removes a word that has left the platform dictionary from the spell-check table, the IME
     * table and the cache, without writing to the platform dictionary. The caller updates the
     * input method separately.
     */
    public void deleteWordByGoogleUD(final String word, final String shortcut,
            final int frequency) {

        StringBuilder s = new StringBuilder(128);

        final String whereClause = getWordWhereClause(word, shortcut);
        final String[] whereArgs = getWordWhereClauseArgs(word, shortcut);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            s.append("[deleteWordByGoogleUD] whereClause: ").append(whereClause);
            IMELog.d(TAG, s.toString());
        }

        int i;

        final String[] whereArgs_for_sync = new String[] { word, shortcut };

        // Delete for LatinIM to sync spell
        final Uri uri2 = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI,
                "sc_google_user_dictionary_to_spell");

        final String[] whereArgs2 = new String[] { word, shortcut, String.valueOf(frequency) };

        // Same null-selection delete as in deleteWord, with the word, shortcut and frequency
        // passed to the spell-table provider.
        mLatinAsyncQueryHandler.startDelete(SYNC_USER_DICTIONARY_FOR_SYNC_SPELL,
                whereArgs_for_sync, uri2, null, whereArgs2);

        // Delete for HtcUserDictionary
        final Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
                "sync_htc_user_dictionary");

        mIMEAsyncQueryHandler.startDelete(SYNC_HTC_USER_DICTIONARY, whereArgs_for_sync, uri,
                whereClause, whereArgs);

        // Remove from the cached word list
        if (TextUtils.isEmpty(shortcut)) {
            // Only the first cached match is removed, using the same three-way comparison as the
            // other lookups.
            for (i = 0; i < mUdbEntry_AL.size(); ++i) {
                if (word.equals(mUdbEntry_AL.get(i).getWord())
                        && TextUtils.isEmpty(mUdbEntry_AL.get(i).getShortcut())) {
                    mUdbEntry_AL.remove(i--);
                    break;
                }
            }
        } else if (TextUtils.isEmpty(word)) {
            for (i = 0; i < mUdbEntry_AL.size(); ++i) {
                if (shortcut.equals(mUdbEntry_AL.get(i).getShortcut())
                        && TextUtils.isEmpty(mUdbEntry_AL.get(i).getWord())) {
                    mUdbEntry_AL.remove(i--);
                    break;
                }
            }
        } else {
            for (i = 0; i < mUdbEntry_AL.size(); ++i) {
                if (word.equals(mUdbEntry_AL.get(i).getWord())
                        && shortcut.equals(mUdbEntry_AL.get(i).getShortcut())) {
                    mUdbEntry_AL.remove(i--);
                    break;
                }
            }
        }
    }

    /**
     * Handles the callbacks for all three stores by token. The query branches rebuild the cache,
     * compare it with the platform dictionary, or reload the pending lists; the insert and delete
     * callbacks only log.
     */
    class IMEAsyncQueryHandler extends AsyncQueryHandler {
        public IMEAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            StringBuilder s = new StringBuilder(128);

            if (IMELog.isLoggable(Log.INFO)) {
                s.append("[onQueryComplete] token = ").append(token);
                if (cursor == null) {
                    s.append(", cursor == null ");
                } else {
                    s.append(", total words = ").append(cursor.getCount());
                }
                IMELog.i(TAG, s.toString());
            }

            // A null cursor for the platform query ends the sync without a comparison, freeing the
            // flag and the thread slot so the next trigger can start.
            if (cursor == null && token == SYNC_GOOGLE_USER_DICTIONARY) {
                sIsSyncGoogleUDRunning = false;
                mAsyncGoogleUDTask = null;
            }

            if (cursor != null) {
                int i;

                if (token == SYNC_HTC_USER_DICTIONARY) {
                    // The cache is cleared before reading, so rows that fail the length checks or
                    // carry a shortcut are dropped from it.
                    mUdbEntry_AL.clear();
                    Vector<UDBEntry> udbEntry_list = mUdbEntry_AL;

                    try {
                        if (cursor.moveToFirst()) {
                            final int columnIndexWord = cursor.getColumnIndex(Words.WORD);
                            final int columnIndexShortcut = cursor.getColumnIndex(Words.SHORTCUT);
                            final int columnIndexFrequency = cursor.getColumnIndex(Words.FREQUENCY);

                            while (!cursor.isAfterLast()) {
                                final String word = cursor.getString(columnIndexWord);
                                final String shortcut = cursor.getString(columnIndexShortcut);
                                final int frequency = cursor.getInt(columnIndexFrequency);

                                // Too-long rows are logged and skipped here; they stay in the
                                // provider table.
                                if (word.length() > MAX_WORD_LENGTH) {
                                    // Exclude the words that are too long.
                                    s.delete(0, s.length());
                                    s.append("[onQueryComplete] HtcUD Invalid size : <")
                                            .append(word).append("> size=")
                                            .append(word.length());
                                    IMELog.w(true, TAG, s.toString());
                                } else if (shortcut != null && shortcut.length() > MAX_WORD_LENGTH) {
                                    // Exclude the shortcut that is too long.
                                    s.delete(0, s.length());
                                    s.append("[onQueryComplete] HtcUD Invalid size : (<")
                                            .append(shortcut).append(">) size=")
                                            .append(shortcut.length());
                                    IMELog.w(true, TAG, s.toString());
                                } else {
                                    // Only shortcut-free rows are cached; entries with a shortcut
                                    // stay in the provider but are not kept in memory.
                                    if (TextUtils.isEmpty(shortcut)) {
                                        if (IMELog.isLoggable(Log.VERBOSE)) {
                                            s.delete(0, s.length());
                                            s.append("[onQueryComplete] HtcUD shortcut is empty : <")
                                                .append(word).append(">");
                                            IMELog.d(true, TAG, s.toString());
                                        }

                                        udbEntry_list.add(new UDBEntry(word, frequency));
                                    }
                                }

                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        // Closed in finally, so a failure while reading still releases the cursor.
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                } else if (token == SYNC_GOOGLE_USER_DICTIONARY) {
                    // Setup for the comparison: every cached entry starts as a delete candidate
                    // and is struck off when the platform has the same word. Platform words that
                    // strike nothing off become adds.
                    final ArrayList<UDBEntry> udbEntry_need_add_list = new ArrayList<UDBEntry>();
                    final ArrayList<UDBEntry> udbEntry_need_delete_list = new ArrayList<UDBEntry>(mUdbEntry_AL);

                    if (mContext != null) {
                        SharedPreferences pref = SIPUtils.getDefaultSharedPreferences(mContext);

                        int mSyncSpellLevel = pref.getInt(
                                SP_HTC_UDB_MANAGER_FORCE_SYNC_TO_SPELL_CHECKER, -1);

                        // Example: the first run reads -1, which is below 2, so the cache and the
                        // delete list are emptied and every platform word is added again to the
                        // spell-check and IME tables. Later runs read 2 and compare normally.
                        if (mSyncSpellLevel < HTC_UDB_MANAGER_FORCE_SYNC_TO_SPELL_CHECKER_LEVEL) {
                            // Drop the cached list so every Google user dictionary word is synced again
                            mUdbEntry_AL.clear();
                            udbEntry_need_delete_list.clear();

                            // apply writes asynchronously; the level is recorded before the adds
                            // below are made.
                            pref.edit().putInt(SP_HTC_UDB_MANAGER_FORCE_SYNC_TO_SPELL_CHECKER,
                                    HTC_UDB_MANAGER_FORCE_SYNC_TO_SPELL_CHECKER_LEVEL).apply();

                            if (IMELog.isLoggable(Log.INFO)) {
                                IMELog.d(TAG,
                                        "[onQueryComplete] Force sync data to spell checker~");
                            }
                        }
                    } else {
                        IMELog.e(TAG, "[onQueryComplete] SharedPreferences mContext == null, can not force sync data to spell checker!");
                    }

                    try {
                        if (cursor.moveToFirst()) {
                            final int columnIndexWord = cursor.getColumnIndex(Words.WORD);
                            final int columnIndexShortcut = cursor.getColumnIndex(Words.SHORTCUT);
                            final int columnIndexFrequency = cursor.getColumnIndex(Words.FREQUENCY);
                            final int columnIndexLocale = cursor.getColumnIndex(Words.LOCALE);

                            while (!cursor.isAfterLast()) {
                                final String word = cursor.getString(columnIndexWord);
                                final String shortcut = cursor.getString(columnIndexShortcut);
                                final int frequency = cursor.getInt(columnIndexFrequency);
                                final String locale = cursor.getString(columnIndexLocale);
                                if (word.length() > MAX_WORD_LENGTH) {
                                    // Exclude the words that are too long.
                                    s.delete(0, s.length());
                                    s.append("[onQueryComplete] GoogleUD Invalid size : <")
                                            .append(word).append("> size=")
                                            .append(word.length());
                                    IMELog.w(true, TAG, s.toString());
                                } else if (shortcut != null && shortcut.length() > MAX_WORD_LENGTH) {
                                    // Exclude the shortcut that is too long.
                                    s.delete(0, s.length());
                                    s.append("[onQueryComplete] GoogleUD Invalid size : (<")
                                            .append(shortcut).append(">) size=")
                                            .append(shortcut.length());
                                    IMELog.w(true, TAG, s.toString());
                                } else {
                                    // Only shortcut-free platform rows take part, and matching is
                                    // by word alone. Example: a cache of {foo, bar} and a platform
                                    // list of {bar, baz} leave foo in the delete list and put baz
                                    // in the add list.
                                    if (TextUtils.isEmpty(shortcut)) {
                                        boolean b_need_add = true;
                                        // Only the first cached entry with this word is struck
                                        // off, so a platform word listed twice can add the second
                                        // copy, which addWordByGoogleUD then rejects as a
                                        // duplicate.
                                        for (i = 0; i < udbEntry_need_delete_list.size(); ++i) {
                                            if (word.equals(udbEntry_need_delete_list.get(i).getWord())) {
                                                udbEntry_need_delete_list.remove(i--);
                                                b_need_add = false;
                                                break;
                                            }
                                        }

                                        if (b_need_add) {
                                            if (IMELog.isLoggable(Log.VERBOSE)) {
                                                s.delete(0, s.length());
                                                s.append("[onQueryComplete] GoogleUD shortcut is empty : <")
                                                    .append(word).append("> locale=")
                                                    .append(locale);
                                                IMELog.d(true, TAG, s.toString());
                                            }

                                            // The locale from the platform row is kept so
                                            // addWordByGoogleUD writes it to the spell-check and
                                            // IME tables.
                                            udbEntry_need_add_list.add(new UDBEntry(word, frequency, locale));
                                        }
                                    }
                                }

                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }

                    // Adds run before deletes. The input method hears about an add only when
                    // addWordByGoogleUD actually cached the word.
                    for (i = 0; i < udbEntry_need_add_list.size(); ++i) {
                        if (IMELog.isLoggable(Log.VERBOSE)) {
                            s.delete(0, s.length());
                            s.append("[onQueryComplete] udbEntry_need_add_list i = ").append(i)
                                    .append(" <").append(udbEntry_need_add_list.get(i).getWord())
                                    .append("> (<")
                                    .append(udbEntry_need_add_list.get(i).getShortcut())
                                    .append(">)");
                            IMELog.d(true, TAG, s.toString());
                        }

                        if (addWordByGoogleUD(
                                udbEntry_need_add_list.get(i).getWord(),
                                udbEntry_need_add_list.get(i).getShortcut(),
                                udbEntry_need_add_list.get(i).getFrequency(),
                                udbEntry_need_add_list.get(i).getLocale())
                                == 1) {
                            // Compare sync success
                            checkCompareAddListPendingToIM(
                                    udbEntry_need_add_list.get(i).getWord(),
                                    udbEntry_need_add_list.get(i).getShortcut(),
                                    udbEntry_need_add_list.get(i).getFrequency());
                        }
                    }

                    for (i = 0; i < udbEntry_need_delete_list.size(); ++i) {
                        if (IMELog.isLoggable(Log.VERBOSE)) {
                            s.delete(0, s.length());
                            s.append("[onQueryComplete] udbEntry_need_delete_list i = ").append(i)
                                    .append(" <").append(udbEntry_need_delete_list.get(i).getWord())
                                    .append("> (<")
                                    .append(udbEntry_need_delete_list.get(i).getShortcut())
                                    .append(">)");
                            IMELog.d(true, TAG, s.toString());
                        }

                        // Deletes go to the stores and the input method without a result check,
                        // because these entries came from the cache itself.
                        deleteWordByGoogleUD(
                                udbEntry_need_delete_list.get(i).getWord(),
                                udbEntry_need_delete_list.get(i).getShortcut(),
                                udbEntry_need_delete_list.get(i).getFrequency());

                        checkCompareDelListPendingToIM(
                                udbEntry_need_delete_list.get(i).getWord(),
                                udbEntry_need_delete_list.get(i).getShortcut(),
                                udbEntry_need_delete_list.get(i).getFrequency());
                    }

                    // Cleared here. If a request was queued during this sync, the flag is set
                    // again, another message is posted, and the queue marker is used up.
                    sIsSyncGoogleUDRunning = false;

                    if (sSyncGoogleUDAlarmTimeInQueue != 0) {

                        sIsSyncGoogleUDRunning = true;

                        sHtcUDHandler.sendEmptyMessage(INTENT_SYNC_GOOGLE_USER_DICTIONARY);

                        if (IMELog.isLoggable(Log.INFO)) {
                            s.delete(0, s.length());
                            s.append("The alarm will be fired at ")
                                    .append(sSyncGoogleUDAlarmTimeInQueue).append(" from queue");
                            IMELog.i(TAG, s.toString());
                        }

                        sSyncGoogleUDAlarmTimeInQueue = 0;
                    }

                    // sHtcUDHandler and this query handler were created in the same first
                    // constructor call, so they share a looper. The message posted above is
                    // handled only after this callback returns, by which time the slot is null and
                    // a new thread can start.
                    if (mAsyncGoogleUDTask != null) {
                        s.delete(0, s.length());
                        s.append("Interrupt AsyncGoogleUDTask ").append(mAsyncGoogleUDTask.getId());
                        IMELog.i(TAG, s.toString());

                        mAsyncGoogleUDTask.interrupt();
                        mAsyncGoogleUDTask = null;
                    }
                } else if (token == COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM) {
                    // The pending lists are rebuilt wholesale from the provider. Only rows with an
                    // empty shortcut are kept; state 1 means add, state 0 means delete, and other
                    // values are ignored.
                    mUdbEntry_compare_added_pending_to_IM.clear();
                    mUdbEntry_compare_deleted_pending_to_IM.clear();

                    try {
                        if (cursor.moveToFirst()) {
                            final int columnIndexState = cursor.getColumnIndex("state");
                            final int columnIndexWord = cursor.getColumnIndex(Words.WORD);
                            final int columnIndexShortcut = cursor.getColumnIndex(Words.SHORTCUT);
                            final int columnIndexFrequency = cursor.getColumnIndex(Words.FREQUENCY);

                            while (!cursor.isAfterLast()) {
                                final int state = cursor.getInt(columnIndexState);
                                final String word = cursor.getString(columnIndexWord);
                                final String shortcut = cursor.getString(columnIndexShortcut);
                                final int frequency = cursor.getInt(columnIndexFrequency);

                                // Only the word length is checked for pending rows; shortcut
                                // length is not.
                                if (word.length() > MAX_WORD_LENGTH) {
                                    // Exclude the words that are too long.
                                    s.delete(0, s.length());
                                    s.append("[onQueryComplete] ComapreUD Invalid size : <")
                                            .append(word).append("> size=")
                                            .append(word.length());
                                    IMELog.w(true, TAG, s.toString());
                                } else {
                                    if (state == 1) {
                                        if (IMELog.isLoggable(Log.VERBOSE)) {
                                            s.delete(0, s.length());
                                            s.append("[onQueryComplete] ComapreUD need add word: <")
                                                .append(word).append("> (<")
                                                .append(shortcut).append(">) frequency=")
                                                .append(frequency);
                                            IMELog.d(true, TAG, s.toString());
                                        }

                                        if (TextUtils.isEmpty(shortcut)) {
                                            mUdbEntry_compare_added_pending_to_IM
                                                    .add(new UDBEntry(word, frequency));
                                        }
                                    } else if (state == 0) {
                                        if (IMELog.isLoggable(Log.VERBOSE)) {
                                            s.delete(0, s.length());
                                            s.append("[onQueryComplete] ComapreUD need delete word: <")
                                                .append(word).append("> (<")
                                                .append(shortcut).append(">) frequency=")
                                                .append(frequency);
                                            IMELog.d(true, TAG, s.toString());
                                        }

                                        if (TextUtils.isEmpty(shortcut)) {
                                            mUdbEntry_compare_deleted_pending_to_IM
                                                    .add(new UDBEntry(word, frequency));
                                        }
                                    }
                                }

                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            // Insert and delete callbacks only log, so a failed write leaves the cache and the
            // store out of step until the next load or sync.
            super.onDeleteComplete(token, cookie, result);

            if (IMELog.isLoggable(Log.VERBOSE)) {
                StringBuilder s = new StringBuilder(128);

                String word = null;
                String shortcut = null;

                // The cookie is the {word, shortcut} pair posted with each delete and is read only
                // for the log. The reset delete posts {"*", "*"}.
                if (cookie != null) {
                    final String[] whereArgs = (String[]) cookie;
                    word = whereArgs[0];
                    shortcut = whereArgs[1];
                }

                if (token == SYNC_HTC_USER_DICTIONARY) {
                    s.append("[onDeleteComplete] HtcUD user delete word: ").append(word)
                            .append(" shortcut: ").append(shortcut);
                } else if (token == SYNC_GOOGLE_USER_DICTIONARY) {
                    s.append("[onDeleteComplete] GoogleUD user delete word: ").append(word)
                            .append(" shortcut: ").append(shortcut);
                } else if (token == COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM) {
                    s.append("[onDeleteComplete] CompareUDPendingToIM user delete word: ")
                            .append(word).append(" shortcut: ").append(shortcut);
                }

                // result is the number of rows deleted, so a delete that matched nothing is logged
                // as fail.
                if (result > 0) {
                    s.append(" OK");
                } else {
                    s.append(" fail");
                }

                IMELog.d(true, TAG, s.toString());
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);

            if (IMELog.isLoggable(Log.VERBOSE)) {
                StringBuilder s = new StringBuilder(128);

                // Every insert through this handler posts its ContentValues as the cookie; locale
                // is null for pending-list rows, which carry no locale.
                final ContentValues values = (ContentValues) cookie;

                if (token == SYNC_HTC_USER_DICTIONARY) {
                    s.append("[onInsertComplete] HtcUD user add word: ")
                            .append(values.get(Words.WORD));
                    s.append(" shortcut: ").append(values.get(Words.SHORTCUT));
                    s.append(" locale: ").append(values.get(Words.LOCALE));

                    if (uri != null) {
                        s.append(" OK");
                    } else {
                        s.append(" fail");
                    }
                } else if (token == SYNC_GOOGLE_USER_DICTIONARY) {
                    s.append("[onInsertComplete] GoogleUD user add word: ")
                            .append(values.get(Words.WORD));
                    s.append(" shortcut: ").append(values.get(Words.SHORTCUT));
                    s.append(" locale: ").append(values.get(Words.LOCALE));

                    // A null uri returned by the provider is logged as failure.
                    if (uri != null) {
                        s.append(" OK");
                    } else {
                        s.append(" fail");
                    }
                } else if (token == COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM) {
                    s.append("[onInsertComplete] CompareUDPendingToIM user add word: ")
                            .append(values.get(Words.WORD));
                    s.append(" shortcut: ").append(values.get(Words.SHORTCUT));
                    s.append(" locale: ").append(values.get(Words.LOCALE));

                    if (uri != null) {
                        s.append(" OK");
                    } else {
                        s.append(" fail");
                    }
                }

                IMELog.d(true, TAG, s.toString());
            }
        }
    }

    /**
     * Separate handler for the spell-check table, used only for inserts and deletes under the
     * SYNC_USER_DICTIONARY_FOR_SYNC_SPELL token.
     */
    class LatinAsyncQueryHandler extends AsyncQueryHandler {
        public LatinAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);

            if (IMELog.isLoggable(Log.VERBOSE)) {
                StringBuilder s = new StringBuilder(128);

                // Every delete posted through this handler passes the two-element {word, shortcut}
                // array as its cookie.
                final String[] whereArgs = (String[]) cookie;
                final String word = whereArgs[0];
                final String shortcut = whereArgs[1];

                if (token == SYNC_USER_DICTIONARY_FOR_SYNC_SPELL) {
                    s.append("[onDeleteComplete] For Sync Spell user delete word: ")
                            .append(word);
                    s.append(" shortcut: ").append(shortcut);
                }

                IMELog.d(true, TAG, s.toString());
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);

            if (IMELog.isLoggable(Log.VERBOSE)) {
                StringBuilder s = new StringBuilder(128);

                final ContentValues values = (ContentValues) cookie;

                if (token == SYNC_USER_DICTIONARY_FOR_SYNC_SPELL) {
                    s.append("[onInsertComplete] For Sync Spell user add word: ")
                            .append(values.get(Words.WORD));
                    s.append(" shortcut: ").append(values.get(Words.SHORTCUT));
                }

                IMELog.d(true, TAG, s.toString());
            }
        }
    }

    /**
     * Bound to the looper of the thread that first built the manager. It turns a sync request into
     * a worker thread and ignores the request while a thread is still assigned.
     */
    public class HtcUserDictionaryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StringBuilder s = new StringBuilder(128);

            switch (msg.what) {
            case INTENT_SYNC_GOOGLE_USER_DICTIONARY:
                // A message that arrives while a thread is still assigned is dropped. This relies
                // on the query callback clearing the slot before the rerun message is handled.
                if (mAsyncGoogleUDTask == null) {
                    mAsyncGoogleUDTask = new AsyncGoogleUDTask();
                    mAsyncGoogleUDTask.start();

                    s.append("Create a AsyncGoogleUDTask: ")
                            .append(mAsyncGoogleUDTask.getId());
                    IMELog.i(TAG, s.toString());
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Short-lived thread: run only posts the platform query and returns. The reference is kept
     * until the query callback interrupts and clears it.
     */
    class AsyncGoogleUDTask extends Thread {

        @Override
        public void run() {
            asyncGoogleUserDictionary();
        }
    }
}
