package com.htc.sense.ime.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.UserDictionary;

import com.htc.sense.ime.latinim.TP.TPForLatinProvider;
import com.htc.sense.ime.util.IMELog;

/**
 * Content provider that routes Latin IME typo-correction, spell-check and user-dictionary requests
 * to one shared TPForLatinProvider, chosen by URI path.
 */
public class HTCIMEProviderLatin extends ContentProvider {

    private static final String TAG = "HTCIMEProviderLatin";

    private static final String AUTHORITY = "htc_ime_latin";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    // Uri Directory 
    public static final String DIRECTORY_RC_CONTACTS_NAME = "rc_contacts_display_name";
    public static final String DIRECTORY_RC_TOP_WEBSITE = "rc_top_website";
    public static final String DIRECTORY_SC_GENERAL = "sc_general";
    public static final String DIRECTORY_SC_LOCALE_ASSIGN = "sc_locale_assign";
    public static final String DIRECTORY_SC_SMART_EDITOR = "sc_smart_editor";
    public static final String DIRECTORY_SC_USER_DICTIONARY = "sc_google_user_dictionary_to_spell";

    // UriMatcher id
    private static final int ID_RC_CONTACTS_NAME = 0;
    private static final int ID_RC_TOP_WEBSITE = 1;
    private static final int ID_SC_GENERAL = 2;
    private static final int ID_SC_LANGUAGE_ASSIGN = 3;
    private static final int ID_SC_SMART_EDITOR = 4;
    private static final int ID_SC_USER_DICTIONARY = 5;

    private static final int DEBUG = 2;

    /**
     * Static, so it is shared by every instance of this provider in the process; onCreate builds
     * it at most once.
     */
    private static TPForLatinProvider sLatinIMForProvider = null;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_RC_CONTACTS_NAME, ID_RC_CONTACTS_NAME);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_RC_TOP_WEBSITE, ID_RC_TOP_WEBSITE);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_SC_GENERAL, ID_SC_GENERAL);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_SC_LOCALE_ASSIGN, ID_SC_LANGUAGE_ASSIGN);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_SC_SMART_EDITOR, ID_SC_SMART_EDITOR);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_SC_USER_DICTIONARY, ID_SC_USER_DICTIONARY);
    }
    
    @Override
    public boolean onCreate() {
        // Keeps an existing engine if onCreate runs again in the same process.
        if (sLatinIMForProvider == null) {
            sLatinIMForProvider = new TPForLatinProvider(getContext());
        }
        return true;
    }

    public void shutdown() {
        if(IMELog.isLoggable(DEBUG))IMELog.i(false, TAG, "[shutdown]");
    }

    /**
     * ContentProvider: Handles query requests from clients.
     * @param uri - The URI to query.
     * @param projection - The list of columns to put into the cursor, not use in LATIN IME.
     * @param selection - A selection criteria to apply when filtering rows, not use in LATIN IME. 
     * @param selectionArgs - a param to control usage of API
     * @param sortOrder - How the rows in the cursor should be sorted, not use in LATIN IME. 
     * @return Cursor - return the result list by each API.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    	// Each supported query path returns a MatrixCursor; a null from the engine is passed to
    	// the caller unchanged.
    	MatrixCursor _result;
        Cursor nullResult = null;

        if(IMELog.isLoggable(DEBUG))IMELog.i(TAG, "[query] coming request!  URI=" + uri.toString());
        int uriCode = sUriMatcher.match(uri);

        // Check what coming request to call each function
        if (IMELog.isLoggable(3)) IMELog.i(TAG, "[query] coming request!  uriCode=" + uriCode);
        // Only contacts name, top website, general and smart-editor paths are queryable;
        // locale-assign and user-dictionary URIs fall to the default and throw.
        switch (uriCode) {
            case ID_RC_CONTACTS_NAME:
                 // selectionArgs is passed through as is, so null or empty arrays reach the engine
                 // unchanged.
                 _result = sLatinIMForProvider.queryTypoCorrectContactsDisplayName(selectionArgs); 
            break;
            case ID_RC_TOP_WEBSITE:
                 _result = sLatinIMForProvider.queryTypoCorrectTopWebsite(selectionArgs);
            break;
            case ID_SC_GENERAL:
                 _result = sLatinIMForProvider.querySpellCheck_General(selectionArgs);
            break;
            case ID_SC_SMART_EDITOR:
                 _result = sLatinIMForProvider.querySpellCheck_SmartEditor(selectionArgs);
            break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return (_result != null)? _result : nullResult;
    }

    /**
     * ContentProvider: return the MIME type of content corresponding to the given URI
     * @param uri - the given URI
     * @return String - return MIME type of content
     */
    public String getType(Uri uri) {
        // Smart-editor, locale-assign and user-dictionary URIs are not listed here, so getType
        // throws for them.
        switch (sUriMatcher.match(uri)) {
        case ID_RC_CONTACTS_NAME:
        case ID_RC_TOP_WEBSITE:
        case ID_SC_GENERAL:
            return "vnd.android.cursor.dir/vnd.google.userword";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** 
     * update the database
     * @param Uri - Latin only check ID_SC_USER_DICTIONARY case
     * @param ContentValues - the key-value pair for new word to insert
     * @return Uri - the inserted word after insert
     * */
    public Uri insert(Uri uri, ContentValues values) {
        if(IMELog.isLoggable(DEBUG))IMELog.i(TAG, "[insert] coming request!  URI=" + uri.toString());
        int uriCode = sUriMatcher.match(uri);
        if (IMELog.isLoggable(3)) IMELog.i(TAG, "[insert] coming request! uriCode=" + uriCode);

        // Only the user-dictionary path accepts inserts; word and shortcut may be null, but
        // frequency may not.
        switch (uriCode) {
            case ID_SC_USER_DICTIONARY:
                if (values == null) {
                    throw new IllegalArgumentException("Missing values for URI: " + uri);
                }
                String newWord = values.getAsString(UserDictionary.Words.WORD);    
                String newShortCut = values.getAsString(UserDictionary.Words.SHORTCUT);    
                Integer freqValue = values.getAsInteger(UserDictionary.Words.FREQUENCY);
                // Checked because unboxing a null Integer into newFreq would throw a
                // NullPointerException.
                if (freqValue == null) {
                    throw new IllegalArgumentException("Missing frequency for URI: " + uri);
                }
                int newFreq = freqValue;
                return sLatinIMForProvider.syncAddWordToSC(uri, newWord, newShortCut, newFreq);
            default:
                throw new SQLException("Not support insert for this URI: " + uri);
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriCode = sUriMatcher.match(uri);
        if (IMELog.isLoggable(3)) IMELog.i(TAG, "[delete] coming request! uriCode=" + uriCode);

        // Only the user-dictionary path accepts deletes.
        switch (uriCode) {
            case ID_SC_USER_DICTIONARY:
            // selectionArgs must hold word, shortcut and frequency in that order; extra entries
            // are ignored.
            if (selectionArgs == null || selectionArgs.length < 3) {
                throw new IllegalArgumentException("Invalid selectionArgs for URI: " + uri);
            }
            String newWord = selectionArgs[0];
            String newShortCut = selectionArgs[1];
            // A non-numeric frequency throws NumberFormatException to the caller.
            int newFreq = Integer.parseInt(selectionArgs[2]);
            return sLatinIMForProvider.syncDelWordToSC(newWord, newShortCut, newFreq);
            default :
                throw new SQLException("Not support delete. Failed to delete row in " + uri);
        }
    }

    /** 
     * updata the database
     * @param Uri - Latin only check ID_SC_LANGUAGE_ASSIGN case
     * @param ContentValues - is not use in Latin case, just follow AOSP
     * @param selection - is not use in Latin case
     * @param selectionArgs - the parameter to assign specific language to engine
     * */
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int uriCode = sUriMatcher.match(uri);
        if (IMELog.isLoggable(3)) IMELog.i(TAG, "[update] coming request! uriCode=" + uriCode);

        // Only the locale-assign path accepts updates; values and selection are ignored.
        switch (uriCode) {
            case ID_SC_LANGUAGE_ASSIGN:
                sLatinIMForProvider.assignSpellCheckLanguage(selectionArgs);
            break;
            default:
                throw new SQLException("Not support update for this URI:" + uri);
        }
        // Always reports zero rows changed, even after the language is assigned.
        return 0;
    }

}
