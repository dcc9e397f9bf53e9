/*
 * Answers content-provider queries by driving a native text engine and returning MatrixCursor
 * rows. It offers typo correction for contact names and web addresses, single-word spell checking,
 * and sentence checking that gives a row for each space-separated word. Each query that drives the
 * engine holds the lock on sET, clears the symbol buffer, and calls initEngine to apply a feature
 * mask, a dictionary type and languages before feeding input. The language slots set by
 * assignSpellCheckLanguage feed both spell-check queries. A reload flag raised by the content
 * observer is consumed by the next initEngine.
 */
package com.htc.sense.ime.XT9IME.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.sense.ime.XT9IME.XT9Engine;
import com.htc.sense.ime.XT9IME.XT9Engine$ET9ASPCMODE;
import com.htc.sense.ime.XT9IME.XT9IME;
import com.htc.sense.ime.XT9IME.intf.XT9ForProviderIMConf;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.provider.HTCIMEProvider;
import com.htc.sense.ime.util.IMELog;

import java.io.FileDescriptor;

public class XT9ForProvider {
    private static final String TAG = "XT9ForProvider";

    public static final String SMARTEDIT_FLAG = "S";
    public static final String KNOWWORD_FLAG = "Y";
    public static final String UNKNOWWORD_FLAG = "N";
    public static final String PROCRESSERROR_FLAG = "E";

    public static final int INVALIDKEYCODE = -1;
    static final String EMPTY_LANGNAME = "";

    private static final String COLUMN_ID = "_id";
    private static final String SUGGESTION_COUNT = "_count";
    /**
     * Rows are a corrected word and the engine's candidate index; queryTypoCorrect keeps the index
     * of each candidate it keeps, so ids can have gaps where candidates were dropped.
     */
    private static final String TYPO_CORRECT_COLUMNS[] = {
        "CORRECT_WORD",         /* 0 */
        COLUMN_ID               /* 1 */
    };
    /**
     * Caps suggestions: the general spell check adds at most this many candidate rows, and the
     * smart editor fills at most this many SUGGEST columns.
     */
    public static final int MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL = 5;
    /**
     * Number of language slots in curr_SC_LangNames and curr_SC_LDBIDs; assignSpellCheckLanguage
     * stops parsing once this many are filled.
     */
    static final int MAX_AMOUNT_OF_TARGET_LANGUAGES = 2;
    private static final String SPELL_CORRECT_COLUMNS[] = {
        "CORRECT_WORD",         /* 0 */
        COLUMN_ID               /* 1 */
    };
    private static final String SPELL_CORRECT_LANGUAGE_ASSIGN_COLUMNS[] = {
        "STATUS",               /* 0 */
        COLUMN_ID               /* 1 */
    };
    /**
     * Seven columns per word: a flag (S, Y, N or E), the number of suggestions filled in, then
     * five suggestion slots left null when absent.
     */
    private static final String SMART_EDITOR_COLUMNS[] = {
        "FLAG",                 /* 0 */
        SUGGESTION_COUNT,       /* 1 */
        "SUGGEST_1",            /* 2 */
        "SUGGEST_2",            /* 3 */
        "SUGGEST_3",            /* 4 */
        "SUGGEST_4",            /* 5 */
        "SUGGEST_5"             /* 6 */
    };
    /**
     * Two-value rows that fit SPELL_CORRECT_COLUMNS, so the flag string lands in CORRECT_WORD with
     * id 0; the general spell check sends one of these as its first row.
     */
    static final Object ROW_KNOWN_WORD[] = { KNOWWORD_FLAG, 0 };
    static final Object ROW_NON_WORD[] = { UNKNOWWORD_FLAG, 0 };
    /**
     * Seven-value row that fits SMART_EDITOR_COLUMNS, returned alone when the smart-editor input
     * is null or too long.
     */
    static final Object ROW_PROCRESS_ERROR[] = { PROCRESSERROR_FLAG, 0, null, null, null, null, null };
    /**
     * Parallel arrays: slot i holds a language name and the database id passed to the engine. An
     * empty name with id 0 marks an unused slot, and an empty slot 0 turns the general spell check
     * into a constant known-word answer.
     */
    private static String curr_SC_LangNames[] = new String[MAX_AMOUNT_OF_TARGET_LANGUAGES]; // For spell check general.
    private static int curr_SC_LDBIDs[] = new int[MAX_AMOUNT_OF_TARGET_LANGUAGES];         // For spell check general.
    /**
     * Lock for all engine use; a string literal is one interned instance, so queries from
     * different XT9ForProvider instances are serialized too.
     */
    private static final String sET = "engineToken";
    /**
     * Set by the content observer and cleared by initEngine after reloading, so one reload covers
     * any number of changes between queries.
     */
    static boolean sUDBNeedReload = false;
    private static ContentResolver sContent = null;

    /**
     * Replaced on each construction; initEngine uses it to set the spell-correction mode.
     */
    private static XT9Engine sXT9Engine = null;

    private static boolean sSupport_TypoCorrectTopWebsite = false;

    private static XT9ForProvider$MyBroadcastReceiver sReceiver = null;
    private static ContentObserver sUDBObserver = null;


    static {
        // Slot 0 starts as English with the system-locale id, so spell checking works before any
        // assignment; the other slots start empty.
        curr_SC_LangNames[0] = "English";
        curr_SC_LDBIDs[0] = LDBInfo.GetSysLocale(0);
        for (int i = 1; i < curr_SC_LDBIDs.length; i++) {
            curr_SC_LangNames[i] = EMPTY_LANGNAME;
            curr_SC_LDBIDs[i] = 0;
        }

        //////////////////////////
        // Load T9 JNI library
        //////////////////////////
        try {
            // If loading fails only a warning is printed; the class still loads, but calling any
            // native method then throws UnsatisfiedLinkError.
            System.loadLibrary("t9");
        } catch (UnsatisfiedLinkError ule) {
            System.err.println("WARNING: XT9ForProvider could not load libt9.so");
        }
    }

    /**
     * Source of the content resolver, receiver registration and language setup for all static
     * paths.
     */
    private Context sAPPContext = null;
    /**
     * Smart-editor words are split on single spaces, and its offset tracking steps over exactly
     * one separator character between words.
     */
    private final String SENTENCE_SPLIT = " ";

    public XT9ForProvider(Context context) {
        if (IMELog.isLoggable(1)) {
            IMELog.d(false, TAG, "Do constructor");
        }

        if (sAPPContext == null) {
            sAPPContext = context;
            /* 1. T9 engine initialization (Only once) */
            nativeInitial(sAPPContext.getAssets());
        }

        // Each construction replaces the shared engine wrapper and resolver, so the newest
        // instance's context serves every static path.
        sXT9Engine = new XT9Engine(sAPPContext);
        sContent = sAPPContext.getContentResolver();

        // 2. Register
        if (null == sUDBObserver) {
            registerAll();
        }

        // 3. Feature support setting.
        sSupport_TypoCorrectTopWebsite = true;
    }

    private void registerAll() {
        if (IMELog.isLoggable(3)) {
            IMELog.d(false, TAG, "[registerAll]");
        }

        // (1) Quick boot receiver.
        sReceiver = new XT9ForProvider$MyBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.htc.intent.action.QUICKBOOT_POWEROFF");
        // Only broadcasters holding the permission named here are delivered to the receiver.
        sAPPContext.registerReceiver(sReceiver, filter, "com.htc.permission.APP_PLATFORM", null);

        // (2) Content observer.
        sUDBObserver = new XT9ForProvider$MyContentObserver(this, null);
        // The false argument means only this exact URI is watched, not URIs below it.
        sContent.registerContentObserver(XT9UDBHandler.URI_UDB_CHANGE, false, sUDBObserver);
    }

    /**
     * Called by the receiver; it removes the observer, then the receiver, and nulls both fields so
     * a later constructor call can register them again.
     */
    final void unregisterAll() {
        if (IMELog.isLoggable(3)) {
            IMELog.d(false, TAG, "[unregisterAll]");
        }

        // (2) Content observer.
        sContent.unregisterContentObserver(sUDBObserver);
        sUDBObserver = null;

        // (1) Quick boot receiver.
        sAPPContext.unregisterReceiver(sReceiver);
        sReceiver = null;
    }

    /**
     * Copies column 0 as a string and column 1 as an int from each row of c into a new cursor with
     * the typo-correction columns. A null or empty c yields an empty cursor, and c is left open
     * for the caller.
     */
    public static MatrixCursor routeSolution(Cursor c) {
        MatrixCursor outCursor = new MatrixCursor(TYPO_CORRECT_COLUMNS);
        if (null != c) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    if (IMELog.isLoggable(2)) {
                        IMELog.d(TAG, String.format("f1=%s, f2=%d",
                                c.getString(0), c.getInt(1)));
                    }
                    outCursor.addRow(new Object[] {c.getString(0), c.getInt(1)});
                    c.moveToNext();
                }
            }
        }
        return outCursor;
    }

    ////////////////////////////
    //
    // XT9 Typo correct
    //
    ////////////////////////////
    private final static char QWERTY_MAP[] = {   // Unique symbol
        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
        'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
        'z', 'x', 'c', 'v', 'b', 'n', 'm'
    };
    /**
     * Symbols allowed besides letters. Contact names allow none, so any space, digit or
     * punctuation makes the query return no rows; web addresses allow '.', '/' and ':'.
     */
    static final char TCCN_AllowedSymbol[] = {};
    static final char TCTW_AllowedSymbol[] = {
        '.', '/', ':'
    };

    public MatrixCursor queryTypoCorrectContactsDisplayName(String[] selectionArgs) {
        XT9ForProviderIMConf conf = new XT9ForProviderIMConf();

        // Setting for typo correct parameter.
        conf.setFeatureMask(
            0x0800  /* Word stem       */
            | 0x0002  /* Ambiguous input */
        );
        // With mask 0x0802, initEngine turns on word stem and ambiguous input and turns off word
        // completion, spell correction, exact-in-list, auto-append and auto-downshift; the
        // dictionary type goes to nativeSetMDB.
        conf.setMDBType(0x04);

        return queryTypoCorrect(selectionArgs, TCCN_AllowedSymbol, conf);
    }

    public MatrixCursor queryTypoCorrectTopWebsite(String[] selectionArgs) {
        MatrixCursor outCursor = null;

        // Even without the feature, the caller gets an empty cursor with the typo columns rather
        // than null.
        if (!sSupport_TypoCorrectTopWebsite) {
            Log.w(TAG, "[queryTypoCorrectTopWebsite] Feature does not support.");
            outCursor = new MatrixCursor(TYPO_CORRECT_COLUMNS);
        } else {
            XT9ForProviderIMConf conf = new XT9ForProviderIMConf();

            // Setting for typo correct parameter.
            conf.setFeatureMask(
                0x0001  /* Word completion */
                | 0x0002  /* Ambiguous input */
            );
            // Mask 0x0003 turns on word completion and ambiguous input while word stem stays off.
            conf.setMDBType(0x05);

            outCursor = queryTypoCorrect(selectionArgs, TCTW_AllowedSymbol, conf);
        }
        return outCursor;
    }

    /**
     * Enters the query string one key at a time, builds candidates, and returns those whose source
     * type is 3. An empty cursor results if the keyboard check fails, the argument is null, or an
     * unsupported character appears.
     */
    private MatrixCursor queryTypoCorrect(String[] selectionArgs, char[] AllowedSymbol, XT9ForProviderIMConf conf) {
        MatrixCursor outCursor = new MatrixCursor(TYPO_CORRECT_COLUMNS);

        // This check runs a provider query, and it runs before the engine lock is taken.
        if (TypoCorrectReqirementCheck(selectionArgs)) {
            if (IMELog.isLoggable(3)) {
                IMELog.i(TAG, "[queryTypoCorrect] src = [" + selectionArgs[0] + "]");
            }

            String src = selectionArgs[0];

            // The engine is one shared native instance: setup for two locale ids, input, candidate
            // reads and clearing must happen under this lock with no other query interleaving.
            synchronized (sET) {
                // 0. Initial engine.
                initEngine(conf, new int[] {
                    LDBInfo.GetSysLocale(0),
                    LDBInfo.GetSysLocale(-1)
                });
                // Clears symbols left by earlier queries so the candidates reflect only this
                // string.
                nativeClearAllSymb();

                // 1. Input string.
                int keyCode;
                char inputChar;
                // Letters become key codes from getSIPKeyCode, so case is dropped. For example
                // "Jhon." sends 16, 15, 8, 24; then '.' is added as a symbol for web addresses, or
                // ends the query with no rows for contact names.
                for (int i = 0; i < src.length(); i++) {
                    inputChar = src.charAt(i);
                    // Process symbol
                    // Step 1: convert char to key code
                    keyCode = getSIPKeyCode(inputChar);

                    // Step 2: if the keyCode is INVALIDKEYCODE, the input symbol is either a delimiter or undefined symbol.
                    if (keyCode == INVALIDKEYCODE) {
                        if (isAllowedSymbol(inputChar, AllowedSymbol)) {
                            nativeAddSymbolOnly(inputChar, -1);
                        } else {
                            if (IMELog.isLoggable(1)) {
                                IMELog.d(false, TAG, "Not support this symbol. ch=" + inputChar);
                            }
                            // Ends the whole query with no rows, even when letters were already
                            // sent.
                            return outCursor;
                        }
                    } else {
                        nativeProcessKeyOnly(keyCode);
                    }
                }
                // Candidates are read only after this runs, once the whole string has been
                // entered.
                nativeBuildCandList();

                // 2. Get correct word.
                int candCount = nativeGetCandCount();
                if (IMELog.isLoggable(2)) {
                    IMELog.d(TAG, "typoWord=" + src);
                }
                // Row ids are the engine indexes, so keeping only candidates 1 and 3 gives ids 1
                // and 3.
                for (int i = 0; i < candCount; i++) {
                    /* Keep only candidates whose word source type is 3. */
                    int wordSrc = nativeGetWordSrcType(i);
                    if (3 != wordSrc) {
                        if (IMELog.isLoggable(1)) {
                            IMELog.d(TAG, "correctWord#" + i + "=[" + nativeGetCandString(i) + "] (Drop)  wordSrc=" + wordSrc);
                        }
                        continue;
                    }

                    String correctStr = XT9Engine.pureCandStr(nativeGetCandString(i));
                    if (IMELog.isLoggable(2)) {
                        IMELog.d(TAG, "correctWord#" + i + "=[" + correctStr + "]");
                    }

                    outCursor.addRow(new Object[] {
                        correctStr,
                        i
                    });
                }

                if (IMELog.isLoggable(1)) {
                    IMELog.d(TAG, "raw candidate list = [" + nativeGetWCLString() + "]");
                    IMELog.d(false, TAG, "cand_count=" + nativeGetCandCount());
                }

                // 3. Clear all.
                nativeClearAllSymb();
            }
        }

        return outCursor;
    }


    /*******************************
     *
     * XT9 Spell correct
     *
     ********************************/
    /**
     * Assign the language of spell check general.
     *
     * @param selectionArgs The primary language in index[0], and the secondary language in index[1].
     */
    public void assignSpellCheckLanguage(String[] selectionArgs) {
        // Null input or a null primary name leaves the current slots untouched; otherwise every
        // slot is rewritten below, even slots no argument reached.
        if (null == selectionArgs) {
            Log.e(TAG, "[assignSpellCheckLanguage] selectionArgs is null");
        } else if (null == selectionArgs[0]) {
            Log.e(TAG, "[assignSpellCheckLanguage] Primary language is null");
        } else {
            // Parsing language names.
            String new_SC_LangNames[] = new String[MAX_AMOUNT_OF_TARGET_LANGUAGES];
            int new_SC_LDBIDs[] = new int[MAX_AMOUNT_OF_TARGET_LANGUAGES];
            for (int i = 0; i < new_SC_LDBIDs.length; i++) {
                new_SC_LangNames[i] = EMPTY_LANGNAME;
                new_SC_LDBIDs[i] = 0;
            }

            // parsedIdx is the last filled slot. Each accepted name goes into the next slot and is
            // compared with the current name in that same slot.
            int parsedIdx = -1;
            String languageName = null;
            Integer ldbid = -1;
            for (int i = 0; i < selectionArgs.length; i++) {
                languageName = selectionArgs[i];

                if (IMELog.isLoggable(3)) {
                    IMELog.i(false, TAG, "[assignSpellCheckLanguage] Parse language#" + i);
                    IMELog.i(false, TAG, "[assignSpellCheckLanguage] language name = " + languageName);
                }

                // This marker, an empty name, a third name, or a name with no database id ends
                // parsing, and unfilled slots stay empty. For example ["LANG_NOT_SUPPORT"] clears
                // both slots, so querySpellCheck_General then reports every word as known.
                if ("LANG_NOT_SUPPORT".equals(languageName)) {
                    break;
                }

                if (parsedIdx + 1 >= new_SC_LDBIDs.length) {
                    Log.e(TAG, "[assignSpellCheckLanguage] Amount of languages is over than engine capability!"
                        + " It only support " + new_SC_LDBIDs.length + " languages simultaneously.");
                    break;
                }

                if (TextUtils.isEmpty(languageName)) { // Empty is no support.
                    break;
                }

                // "UNCHANGE", or the name already in this slot, keeps the slot's name and id
                // without a lookup. With current [English, empty] and arguments ["UNCHANGE",
                // "French"], slot 0 stays English and slot 1 takes French if getLDBID knows it.
                if (languageName.equals(curr_SC_LangNames[parsedIdx + 1]) || languageName.equals("UNCHANGE")) {
                    parsedIdx++;
                    if (IMELog.isLoggable(3)) {
                        IMELog.d(false, TAG, "[assignSpellCheckLanguage]"
                            + " new language(" + languageName + ") is equal to current one.");
                    }
                    new_SC_LangNames[parsedIdx] = curr_SC_LangNames[parsedIdx];
                    new_SC_LDBIDs[parsedIdx] = curr_SC_LDBIDs[parsedIdx];
                    continue;
                }

                ldbid = LDBInfo.getLDBID(languageName);
                if (null == ldbid) {
                    Log.e(TAG, "[assignSpellCheckLanguage] Not support spell check for this language."
                        + " (language name = " + languageName + ")");
                    break;
                }

                parsedIdx++;
                new_SC_LangNames[parsedIdx] = languageName;
                new_SC_LDBIDs[parsedIdx] = ldbid.intValue();
            }

            // Assign the parsed values.
            for (int i = 0; i < new_SC_LDBIDs.length; i++) {
                // Values are committed only after parsing, so a name that fails part-way still
                // applies the names before it and leaves later slots empty.
                curr_SC_LangNames[i] = new_SC_LangNames[i];
                curr_SC_LDBIDs[i] = new_SC_LDBIDs[i];
                if (IMELog.isLoggable(4)) {
                    IMELog.i(false, TAG, "[assignSpellCheckLanguage]"
                        + " language#" + i
                        + " curr_SC_LangName=" + (TextUtils.isEmpty(curr_SC_LangNames[i]) ? null : curr_SC_LangNames[i])
                        + ", curr_SC_LDBID=0x" + Integer.toHexString(curr_SC_LDBIDs[i]));
                }
            }
        }
    }

    /**
     * The first row is a flag in CORRECT_WORD with id 0. It is Y when the word is known or cannot
     * be checked; otherwise it is N, followed by up to five suggestions with ids 1 to 5.
     */
    public MatrixCursor querySpellCheck_General(String[] selectionArgs) {
        MatrixCursor outCursor = new MatrixCursor(SPELL_CORRECT_COLUMNS);

        // With no primary language configured, the answer is a plain known-word row with no
        // suggestions.
        if (null == selectionArgs || !isPrimaryLanguageSupport()) {
            outCursor.addRow(ROW_KNOWN_WORD);
        } else if (null == selectionArgs[0]) {
            outCursor.addRow(ROW_KNOWN_WORD);
        } else {
            if (IMELog.isLoggable(3)) {
                IMELog.i(TAG, "[querySpellCheck_General] src = [" + selectionArgs[0] + "]");
            }

            String src = selectionArgs[0];
            // Strings over 64 characters skip the engine and are reported as known.
            if (src.length() > 64) {
                outCursor.addRow(ROW_KNOWN_WORD);
                return outCursor;
            }
            synchronized (sET) {
                nativeClearAllSymb();

                // 0. Initial engine.
                XT9ForProviderIMConf conf = new XT9ForProviderIMConf();
                // Setting for spell correct parameter.
                conf.setFeatureMask(
                    0x0004  /* Exact spell correction */
                );
                conf.setMDBType(0x01);
                // Loads the languages chosen by assignSpellCheckLanguage, empty slots with id 0
                // included.
                initEngine(conf, curr_SC_LDBIDs);

                // 1. Check is it a known word.
                if (IMELog.isLoggable(3)) {
                    IMELog.d(true, TAG, "nativeIsKnownWord() ..");
                }
                // Only a return of 1 counts as known; any other value takes the suggestion path.
                if (nativeIsKnownWord(src.toCharArray(), src.length()) == 1) {
                    outCursor.addRow(ROW_KNOWN_WORD);
                } else {
                    outCursor.addRow(ROW_NON_WORD);

                    // 2. Pressed key by symbol.
                    if (IMELog.isLoggable(3)) {
                        IMELog.d(true, TAG, "nativeProcessKeyBySymbolOnly() ..");
                    }
                    for (int i = 0; i < src.length(); i++) {
                        // Shift mode 2 is set before each character that is not lowercase, digits
                        // and punctuation included, so "Teh" sets it once, before 'T'.
                        if (!Character.isLowerCase(src.charAt(i))) {
                            nativeSetShiftMode(2);
                        }

                        nativeProcessKeyBySymbolOnly(src.charAt(i), false);
                    }

                    // 3. build candidate.
                    if (IMELog.isLoggable(3)) {
                        IMELog.d(true, TAG, "nativeBuildCandList() ..");
                    }
                    nativeBuildCandList();

                    // 4. Candidate count.
                    if (IMELog.isLoggable(3)) {
                        IMELog.d(true, TAG, "nativeGetCandCount() ..");
                    }
                    int candCount = nativeGetCandCount();

                    if (candCount > 0) {
                        // 5. Show candidate word.
                        if (IMELog.isLoggable(3)) {
                            IMELog.d(true, TAG, "nativeGetCandString() ..");
                        }
                        // Both bounds apply: with 8 candidates only indexes 0 to 4 are read, with
                        // ids 1 to 5.
                        for (int i = 0; i < candCount && i < MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL; i++) {
                            String cand = XT9Engine.pureCandStr(nativeGetCandString(i));
                            if (IMELog.isLoggable(2)) {
                                IMELog.d(false, TAG, "correctWord#" + i + "=[" + cand + "]");
                            }
                            outCursor.addRow(new Object[] {
                                cand,
                                i + 1
                            });
                        }

                        if (IMELog.isLoggable(1)) {
                            IMELog.d(false, TAG, "raw candidate list = [" + nativeGetWCLString() + "]");
                            IMELog.d(false, TAG, "cand_count=" + nativeGetCandCount());
                        }
                    }
                }
            }
        }
        return outCursor;
    }

    /**
     * True when slot 0 has any non-empty name; assignSpellCheckLanguage fills slots only with
     * names it accepted.
     */
    private boolean isPrimaryLanguageSupport() {
        return !EMPTY_LANGNAME.equals(curr_SC_LangNames[0]);
    }

    /**
     * Scans a sentence and returns a row for each space-separated word, in order. Words with no
     * reported error get Y. An error word gets S when nativeIsKnownWord accepts it, or N
     * otherwise, plus up to five suggestions. A single E row means the input was null or over 8192
     * characters.
     */
    @SuppressLint("UseValueOf")
    public MatrixCursor querySpellCheck_SmartEditor(String[] selectionArgs) {
        MatrixCursor outCursor = new MatrixCursor(SMART_EDITOR_COLUMNS);

        if (null == selectionArgs) {
            outCursor.addRow(ROW_PROCRESS_ERROR);
        } else if (null == selectionArgs[0]) {
            outCursor.addRow(ROW_PROCRESS_ERROR);
        } else {
            if (IMELog.isLoggable(3)) {
                IMELog.i(TAG, "[querySpellCheck_SmartEditor] text = [" + selectionArgs[0] + "]");
            }

            String text = selectionArgs[0];
            if (text.length() > 8192) {
                outCursor.addRow(ROW_PROCRESS_ERROR);
                return outCursor;
            }

            // check_states marks each word once its row is added, and check_pos is the next word
            // to report.
            String words[] = text.split(SENTENCE_SPLIT);
            boolean check_states[] = new boolean[words.length];
            int check_pos = 0;
            synchronized (sET) {
                nativeClearAllSymb();

                // 0. Initial engine.
                XT9ForProviderIMConf conf = new XT9ForProviderIMConf();
                // Setting for sme parameter.
                conf.setFeatureMask(
                    0x0004  /* Exact spell correction */
                );
                conf.setMDBType(0x01);
                initEngine(conf, curr_SC_LDBIDs);

                // 1. Text initial.
                nativeSMEinit(text);

                // 2. Query

                // Position of next error
                Integer position  = new Integer(0);
                // The lenthg of wrong word
                Integer length    = new Integer(0);
                // The number of candidates matching this word
                Integer corCount  = new Integer(0);
                // Offset scanned so far
                int error_count = -1;

                while (true) {
                    int findError = 0;
                    // position, length and corCount are read after this call, so it fills them in.
                    // They are distinct instances made with new, as the lint suppression on the
                    // method allows.
                    findError =  nativeSMEfindNextError(position, length, corCount);

                    if (IMELog.isLoggable(2)) {
                        IMELog.i(TAG, "offset=" + position + ", wordLen=" + length
                            + ", candCount=" + corCount + ", findResult=" + Integer.toHexString(findError));
                    }

                    // The 0x1000A result ends the scan, and every word not yet reported gets a Y
                    // row. In the example at the known-word loop, "ok" gets Y, giving four rows in
                    // all.
                    if (findError == 0x1000A) { // All know words.
                        if (IMELog.isLoggable(3)) {
                            IMELog.i(TAG, "[SmartEditorTest] Done");
                        }

                        for (int i = check_pos; i < words.length; i++) {
                            outCursor.addRow(new Object[] {
                                KNOWWORD_FLAG,
                                0,
                                null,
                                null,
                                null,
                                null,
                                null
                            });
                            check_states[check_pos] = true;
                            check_pos++;
                        }

                        break;
                    } else if (findError == 0) { // Not know word.
                        // Mark the words before the error as known.
                        while (error_count <= position) {
                            error_count++;
                            if (error_count == position)
                                break;

                            // not yet deal with this and not the error words then return the self-word as know word.
                            if (!check_states[check_pos]) {
                                outCursor.addRow(new Object[] {
                                    KNOWWORD_FLAG,
                                    0,        // number of candidate
                                    null,    // can1
                                    null,    // can2
                                    null,    // can3
                                    null,    // can4
                                    null
                                });
                                check_states[check_pos] = true;
                            }

                            // Move the pointer to next word.
                            error_count += words[check_pos].length();
                            check_pos++;
                        }


                        // Error word
                        String errorWord = text.substring(position.intValue(), position.intValue() + length.intValue());

                        // Flag
                        String flag;

                        // Detect error word is known word or not.
                        if (nativeIsKnownWord(errorWord.toCharArray(), errorWord.length()) == 1) {
                            flag = SMARTEDIT_FLAG;
                        } else {
                            flag = UNKNOWWORD_FLAG;
                        }

                        // The number of candidate will be shown.
                        int candCount = corCount > MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL ? MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL : corCount;

                        // Suggest candidates.
                        String cand[] = new String[MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL];
                        // corCount is capped at five, and slots past candCount stay null. An error
                        // with 2 candidates fills SUGGEST_1 and SUGGEST_2 and leaves three nulls.
                        for (int i = 0; i < candCount; i++) {
                            cand[i] = nativeSMEgetCandidate(i);
                        }

                        outCursor.addRow(new Object[] {
                            flag,
                            candCount,
                            cand[0],
                            cand[1],
                            cand[2],
                            cand[3],
                            cand[4]
                        });
                        // Advances past the error word as the known-word loop does; for "fne" at
                        // 5, error_count becomes 8, the space after it.
                        check_states[check_pos] = true;
                        // Move the pointer to next word.
                        error_count += words[check_pos].length();
                        check_pos++;
                    } else {
                        // Something error, abort it.
                        if (IMELog.isLoggable(3)) {
                            IMELog.w(TAG, "[SmartEditorTest] Error, abort it.");
                        }

                        // Any other result gives Y rows to the words not yet reported before the
                        // scan stops.
                        for (int i = check_pos; i < words.length; i++) {
                            outCursor.addRow(new Object[] {
                                KNOWWORD_FLAG,
                                0,
                                null,
                                null,
                                null,
                                null,
                                null
                            });
                            check_states[check_pos] = true;
                            check_pos++;
                        }
                        break;
                    }
                }

                // 3. Set finished.
                nativeSMEfinish();

                if (IMELog.isLoggable(3)) {
                    String checklist = "";
                    for (boolean status : check_states) {
                        checklist = checklist + status + " ";
                    }
                    Log.i(TAG, "checked_position: " + check_pos + " previousOffsetCount: " + error_count + " total words: " + words.length);
                    Log.i(TAG, "checkarray: " + checklist);
                }
            }
        }

        return outCursor;
    }


    /*******************************
     *
     * Common
     *
     ********************************/
    private void initEngine(XT9ForProviderIMConf conf, int[] ldbIDs) {
        // The reload waits for a query so it runs under the engine lock; the flag is cleared only
        // after the reload call returns.
        if (sUDBNeedReload) {
            nativeDLMReload();
            sUDBNeedReload = false;
        }

        // A null list keeps the languages already loaded.
        if (null != ldbIDs) {
            XT9IME.setLanguage(sAPPContext, ldbIDs);
        }

        // Fixed settings applied on every query, so values left by another query type do not carry
        // over.
        nativeSetKdb(0xd09, 1, 0, 0, false, 1.f);
        nativeSetWordCompletePoint(2);

        // Customize engine parameter.
        int fMask = conf.getFeatureMask();
        nativeSetContextBasedPD(false);
        if (IMELog.isLoggable(1)) {
            IMELog.d(false, TAG, "fMask = 0x" + Integer.toHexString(fMask));
        }
        // Feature bits: 0x0001 word completion, 0x0002 ambiguous input, 0x0004 exact spell
        // correction, 0x0100 exact in list, 0x0200 auto-append, 0x0400 auto-downshift, 0x0800 word
        // stem. Each clear bit turns its switch off, so the spell checks' mask 0x0004 enables only
        // spell correction.
        nativeSetWordComplete((0 != (fMask & 0x0001)) ? 1 : 0);
        nativeSetInputMode((0 != (fMask & 0x0002)) ? 1 : 0);

        sXT9Engine.setSpellCorrectionMode((0 != (fMask & 0x0004)) ?
            XT9Engine$ET9ASPCMODE.ET9ASPCMODE_EXACT        // spell mode
            : XT9Engine$ET9ASPCMODE.ET9ASPCMODE_OFF);
        nativeSetExactInList((0 != (fMask & 0x0100)) ? 1 : 0);
        nativeSetAutoAppend((0 != (fMask & 0x0200)) ? 1 : 0);
        nativeEnableAutoDownshift((0 != (fMask & 0x0400)) ? 1 : 0);
        nativeEnableWordStem((0 != (fMask & 0x0800)) ? 1 : 0);

        nativeSetSelLstMode(2);
        nativeSetAmbigiousMode();
        nativeSetKdbPage(0, 0);

        // Handle DB content sensitive.
        hanldeDBContentSensitive(conf.getMDBType());
    }

    /**
     * Passes the configured dictionary type straight to nativeSetMDB as the last engine setting.
     */
    private void hanldeDBContentSensitive(int mdbType) {
        if (IMELog.isLoggable(3)) {
            IMELog.d(true, TAG, "nativeSetMDB() ..");
        }
        nativeSetMDB(mdbType);
    }

    /**
     * Passes only when the keyboard check succeeds and both the array and its first element are
     * non-null. The keyboard is checked first, so each typo query costs a provider query.
     */
    private boolean TypoCorrectReqirementCheck(String[] selectionArgs) {
        boolean passRet = false;

        if (!isHTCQwerty()) {
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "[TypoCorrectReqirementCheck] For HTC_IME QWERTY only.");
            }
        } else if (null == selectionArgs) {
            if (IMELog.isLoggable(4)) {
                IMELog.i(false, TAG, "[TypoCorrectReqirementCheck] Illegal! Request's argument is null.");
            }
        } else if (selectionArgs[0] == null) {
            if (IMELog.isLoggable(4)) {
                IMELog.i(false, TAG, "[TypoCorrectReqirementCheck] Illegal! Request's argument 1 is null.");
            }
        } else {
            passRet = true;
        }
        return passRet;
    }

    /**
     * Reads columns 0, 2 and 4 of the first sip_status row from the IME provider. The result is
     * true only for a shown keyboard in EN with one of the two US QWERTY layout names; a null or
     * empty cursor gives false.
     */
    boolean isHTCQwerty() {
        boolean ret = false;

        Uri sip_status = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI, "sip_status");
        Cursor cursor = sContent.query(sip_status, null, null, null, null);
        if (cursor == null) {
            Log.e(TAG, "[isQWERTYKDB] Error occur while query HTC_IME provider about sip_status. (cursor is null)");
        } else if (cursor.moveToFirst() == false) {
            Log.e(TAG, "[isQWERTYKDB] Error occur while query HTC_IME provider about sip_status. (cursor is empty)");
        } else {
            String sipState = cursor.getString(0);
            String sipLanguage = cursor.getString(2);
            String sipName = cursor.getString(4);

            ret = (0 == sipState.compareTo("SHOW"))
                && (0 == sipLanguage.compareTo("EN"))
                && ((0 == sipName.compareTo("SIP_PORT_QWERTY_US"))
                || (0 == sipName.compareTo("SIP_LAND_QWERTY_US")));

            if (IMELog.isLoggable(1)) {
                IMELog.d(false, TAG, "sipState=" + sipState
                    + ", sipLang=" + sipLanguage
                    + ", sipName=" + sipName);
            }
        }
        // Closes the cursor on every path where the query returned one.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return ret;
    }


    /*******************************
     *
     * Utilities
     *
     ********************************/
    public static int getSIPKeyCode(char c) {
        // The key code is the letter's index in QWERTY_MAP after lowercasing, so 'Q' gives 0, 'a'
        // 10 and 'm' 25. Any other character, digits and spaces included, gives -1.
        int keyCode = -1;
        char lowerc = Character.toLowerCase(c);

        for (int i = 0; i < QWERTY_MAP.length; i++) {
            if (lowerc == QWERTY_MAP[i]) {
                keyCode = i;
                break;
            }
        }
        return keyCode;
    }

    /**
     * Linear search; an empty array, as used for contact names, rejects every character.
     */
    private boolean isAllowedSymbol(char in, char[] mMap) {
        for (int i = 0; i < mMap.length; i++) {
            if (in == mMap[i]) {
                return true;
            }
        }
        return false;
    }


    /*******************************
     *
     * Native API
     *
     ********************************/
    // Neutral API
    private static native int nativeInitial(AssetManager am);

    // Language API
    private static native void nativeSetLanguage(int[] newLangIDs, FileDescriptor[] ldbFDs, long[] lmFileStart, long[] lmFileEnd);
    private static native int nativeIsKnownWord(char word[], int length);
    private static native boolean nativeIsSCWord(int ldbid);
    private static native int nativeSetSpellCorrectionMode(int eCorrectMode);

    // KDB Module API
    private static native int nativeSetKdb(int i1, int i2, int i3, int i4, boolean b1, float f1);
    private static native void nativeSetKdbPage(int i1, int i2);
    private static native void nativeDisableSubstituteString(int i1);

    // DLM Module API
    private static native int nativeDLMReload();

    // MDB Module API
    private static native void nativeSetMDB(int mdbType);
    private static native boolean nativeIsMDBEnabled();
    private static native int nativeEnableMDB(boolean i1);

    private static native int nativeNoteWordChanged(String i1, int i2, int i3, String i4);

    // Context Module API
    private static native int nativeContextFill(String s);
    private static native int nativeContextBreak();

    private static native void nativeSetShiftMode(int mode);
    private static native void nativeSetWordCompletePoint(int point);

    // ProcKey_ByKeypad
    private static native int nativeProcessKey(int keyCode);
    private static native int nativeProcessKeyOnly(int keyCode);
    private static native int nativeProcessTap(int i1, int i2, int i3);
    private static native int nativeProcessTrace(int[] nativeCoordinateTrace);
    private static native int nativeProcessKeyBySymbol(char symb, boolean bInContext);
    private static native int nativeProcessKeyBySymbolOnly(char symb, boolean bInContext);
    private static native int nativeProcessTapOnly(int i1, int i2, int i3);

    // Core ET9 API
    private static native void nativeReleaseBuffer();
    private static native void nativeClearOneSymb();
    private static native void nativeClearOneSymbOnly();
    private static native void nativeClearAllSymb();
    private static native int nativeBuildCandList();
    private static native int nativeNoteWordCommit(String i1);
    private static native int nativeNoteCandAccept(int selLstIndex);
    private static native int nativeGetCandCount();
    private static native String nativeGetCandString(int index);
    private static native int nativeGetWordSrcType(int selLstIndex);
    private static native int nativeSetNextWordPD(boolean i1);
    private static native boolean nativeIsNextWordPDEnabled();
    private static native void nativeSetWordComplete(int b1);
    private static native void nativeSetInputMode(int ambigious);
    private static native void nativeSetAutoAppend(int b1);
    private static native void nativeEnableAutoDownshift(int b1);
    private static native void nativeSetSelLstMode(int i1);
    private static native int nativeLockWord(int i1);
    private static native int nativeGetActiveWordIndex();
    private static native String nativeGetExactWord();
    private static native String nativeGetWCLString();
    private static native void nativeEnableWordStem(int b1);
    private static native void nativeSetExactInList(int b1);
    private static native void nativeAddSymbol(int i1);
    private static native void nativeAddSymbolOnly(int i1, int i2);
    private static native int nativeScanArticleForCustomWord(char[] i1);
    private static native String nativeGetSubstituteString(int i1);
    private static native int nativeSetAutoSubstitute(int i1, int i2);
    private static native int nativeASDBAddWord(char[] i1, char[] i2);
    private static native int nativePreRegCorrect(int i1, int i2);
    private static native void nativePreRegCorrectDone();
    private static native int nativeReselectWord(String word);

    private static native void nativeSetAmbigiousMode();

    private static native int nativeSTMReset();
    /**
     * The smart-editor query calls init, then findNextError repeatedly, reading candidates only
     * for the latest error, then finish, all under one lock hold.
     */
    private static native int nativeSMEinit(String text);
    private static native int nativeSTMFlush();
    private static native int nativeSMEfinish();
    private static native int nativeSMEfindNextError(Integer i1, Integer i2, Integer i3);
    private static native String nativeSMEgetCandidate(int i1);

    private static native char nativeSTMGetKeySymbol(int index, int fMask);

    private static native void nativeSetMultiTapMode();
    private static native void nativeSetMultiTapDone();

    private static native int nativeSetContextBasedPD(boolean isContextSensitive);
}
