/*
 * Serves the "htc_ime" content authority, mapping each request URI to an integer code through a
 * static UriMatcher and dispatching query, insert and delete on that code. Queries build small
 * MatrixCursors in place, or delegate to SmartRecoderUtil, the running HTCIMEService instance or
 * defaultIMUtil. The two typo-correction queries are fetched from the Latin provider and passed
 * through TPForLatinProvider.routeSolution. The user dictionary tables are read and written
 * through the HtcUserDictionaryDBManager created in onCreate; those cases log and give back null
 * or 0 when it is missing. Some "set" requests arrive through query, with their arguments carried
 * in the projection array, and update always throws.
 */
package com.htc.sense.ime.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.latinim.HtcUserDictionaryDBManager;
import com.htc.sense.ime.latinim.TP.TPForLatinProvider;
import com.htc.sense.ime.provider.util.defaultIMUtil;
import com.htc.sense.ime.switcher.SwitcherUtils;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SmartRecoderUtil;

public class HTCIMEProvider extends ContentProvider {

    private static final String TAG = "HTCIMEProvider";
    /**
     * Levels handed to IMELog.isLoggable to decide whether request URIs and match codes are
     * logged.
     */
    private static final int DEBUG = 2;
    private static final int INFO = 3;
    private static final String AUTHORITY = "htc_ime";

    /**
     * Match codes returned by sUriMatcher; query, getType, insert and delete all switch on these
     * values.
     */
    private static final int HELLO = 1;
    private static final int DEFAULT_LOCALE = 2;

    private static final int TYPO_CORRECT_CONTACTS_DISPLAY_NAME = 3;
    private static final int TYPO_CORRECT_TOP_WEBSITE = 6;

    /**
     * ALL_KEY_CENTER_POS is registered for both "key_center_pos" and "key_center_pos_by_text", so
     * either bare path returns every key position.
     */
    private static final int ALL_KEY_CENTER_POS = 8;
    private static final int ONE_KEY_CENTER_POS = 9;
    private static final int ONE_KEY_CENTER_POS_BY_TEXT = 10;
    private static final int SIP_STATUS = 12;
    private static final int GET_INTERNATIONAL_KEYBOARDS = 13;
    private static final int SET_INTERNATIONAL_KEYBOARDS = 14;
    private static final int GET_CURRENT_KEYBOARD = 15;
    private static final int SET_CURRENT_KEYBOARD = 16;

    private static final int GET_WCL_COUNT = 17;
    private static final int GET_WCL_STATUS = 18;
    private static final int GET_WCL_TEXT_POS = 19;
    private static final int GET_WCL_BUTTON_STATUS = 20;
    private static final int SET_WCL_SCROLL = 21;
    private static final int GET_CURRENT_INPUT_LANGUAGE = 22;
    private static final int GET_DEFAULT_IM = 23;

    private static final int SYNC_HTC_USER_DICTIONARY = 26;
    private static final int COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM = 27;

    /**
     * Base URI that insert extends with a table directory to build its return value.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://htc_ime");

    public static final String DIRECTORY_SIP_STATUS = "sip_status";

    // TABLE: "htc_user_dictionary"
    public static final String DIRECTORY_SYNC_HTC_USER_DICTIONARY = "sync_htc_user_dictionary";

    // TABLE: "htc_user_dictionary_pending_data_to_im"
    public static final String DIRECTORY_COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM = "compare_user_dictionary_pending_to_im";

    public static final String COLUMN_ID = "_id";

    /**
     * Static, so every onCreate replaces it with a freshly started thread.
     */
    private static LooperThread mLooperThread = null;
    /**
     * Column names for the fixed echo cursor; the second column is the standard "_id".
     */
    private final static String[] HELLO_COLUMNS = {"ECHO", COLUMN_ID};
    private final static String[] DEFAULT_LOCALE_COLUMNS = {"DEAULT_LOCALE_INDEX", COLUMN_ID};

    private final static String[] CURRENT_INPUT_LANGUAGE_COLUMN = {"INPUT_LANGUAGE", COLUMN_ID};

    // user dictionary
    private HtcUserDictionaryDBManager mDbMgr;

    /**
     * Typo-correction results are read from the Latin provider at these paths, with the caller's
     * selectionArgs forwarded unchanged.
     */
    public static final Uri PROVIDER_LATIN_RC_CNTNAM = Uri.withAppendedPath(
            HTCIMEProviderLatin.CONTENT_URI, "rc_contacts_display_name");

    public static final Uri PROVIDER_LATIN_RC_TOPWEB = Uri.withAppendedPath(
            HTCIMEProviderLatin.CONTENT_URI, "rc_top_website");

    /**
     * Background thread whose run prepares a Looper and then blocks in loop.
     */
    class LooperThread extends Thread {
        static final int MSG_SHOW_TOAST = 1;
        /**
         * Handles MSG_SHOW_TOAST by passing a String obj to showToast; a null obj and any other
         * message code are ignored.
         */
        public Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                switch (aMsg.what) {
                    case MSG_SHOW_TOAST:
                        if (aMsg.obj != null)
                            showToast((String) aMsg.obj);
                        break;

                    default:
                        break;
                }
            }
        };

        @Override
        public void run() {
            // prepare must come before loop, because loop needs a Looper bound to the current
            // thread and blocks until that looper quits.
            Looper.prepare();
            Looper.loop();
        }
    }

    /**
     * Built once when the class loads and shared by every instance; paths that match nothing
     * return UriMatcher.NO_MATCH.
     */
    private static final UriMatcher sUriMatcher;
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "hello", HELLO);
        sUriMatcher.addURI(AUTHORITY, "default_locale", DEFAULT_LOCALE);

        sUriMatcher.addURI(AUTHORITY, "typo_correct_contacts_display_name",
                TYPO_CORRECT_CONTACTS_DISPLAY_NAME);
        sUriMatcher.addURI(AUTHORITY, "typo_correct_top_website", TYPO_CORRECT_TOP_WEBSITE);

        sUriMatcher.addURI(AUTHORITY, "key_center_pos", ALL_KEY_CENTER_POS);
        // The "*" wildcard matches exactly one path segment, which query reads back with
        // getLastPathSegment.
        sUriMatcher.addURI(AUTHORITY, "key_center_pos/*", ONE_KEY_CENTER_POS);
        sUriMatcher.addURI(AUTHORITY, "key_center_pos_by_text", ALL_KEY_CENTER_POS);
        sUriMatcher.addURI(AUTHORITY, "key_center_pos_by_text/*", ONE_KEY_CENTER_POS_BY_TEXT);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_SIP_STATUS, SIP_STATUS);
        sUriMatcher.addURI(AUTHORITY, "get_international_keyboards", GET_INTERNATIONAL_KEYBOARDS);
        sUriMatcher.addURI(AUTHORITY, "set_international_keyboards", SET_INTERNATIONAL_KEYBOARDS);
        sUriMatcher.addURI(AUTHORITY, "get_current_keyboard", GET_CURRENT_KEYBOARD);
        sUriMatcher.addURI(AUTHORITY, "set_current_keyboard", SET_CURRENT_KEYBOARD);

        sUriMatcher.addURI(AUTHORITY, "get_wcl_count", GET_WCL_COUNT);
        sUriMatcher.addURI(AUTHORITY, "get_wcl_status", GET_WCL_STATUS);
        sUriMatcher.addURI(AUTHORITY, "get_wcl_text_pos", GET_WCL_TEXT_POS);
        sUriMatcher.addURI(AUTHORITY, "get_wcl_button_status", GET_WCL_BUTTON_STATUS);
        sUriMatcher.addURI(AUTHORITY, "set_wcl_scroll", SET_WCL_SCROLL);
        sUriMatcher.addURI(AUTHORITY, "get_current_input_language", GET_CURRENT_INPUT_LANGUAGE);
        sUriMatcher.addURI(AUTHORITY, "get_default_IM", GET_DEFAULT_IM);

        //////////////////////////////////////////////////
        // !!!Map URI with key code!!!
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_SYNC_HTC_USER_DICTIONARY, SYNC_HTC_USER_DICTIONARY);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM, COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM);
        //////////////////////////////////////////////////

    }

    /**
     * Starts the looper thread and creates the dictionary DB manager. It returns true even if
     * genDBManager yields null; each dictionary case checks for that itself.
     */
    @Override
    public boolean onCreate() {
        mLooperThread = new LooperThread();
        mLooperThread.start();

        // create DB instance
        mDbMgr = HtcUserDictionaryDBManager.genDBManager(getContext());

        return true;
    }

    /**
     * Each matched code fills c, which is returned as is. c stays null for the two keyboard
     * setters and for the dictionary cases when mDbMgr is missing. An unknown or unmatched URI
     * throws IllegalArgumentException.
     */
    @Override
    public Cursor query(final Uri uri, String[] projection, final String selection, final String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;

        if (IMELog.isLoggable(DEBUG))
            IMELog.i(TAG, "[query] coming request!  URI=" + uri.toString());

        int uriCode = sUriMatcher.match(uri);
        if (IMELog.isLoggable(INFO))
            IMELog.i(TAG, "[query] coming request!  uriCode=" + uriCode);

        switch (uriCode) {
            case HELLO:
                c = queryHello();
                break;
            case DEFAULT_LOCALE:
                c = queryDefaultLocale();
                break;

            // A RuntimeException from either the cross-provider query or routeSolution is logged
            // and gives a null result, and finally closes cur whether routing succeeded or not.
            case TYPO_CORRECT_CONTACTS_DISPLAY_NAME: {
                Cursor cur = null;
                try {
                    cur = getContext().getContentResolver()
                            .query(PROVIDER_LATIN_RC_CNTNAM, null, null, selectionArgs, null);
                    c = TPForLatinProvider.routeSolution(cur);
                } catch (RuntimeException e) {
                    Log.w(TAG, "In query()[TYPO_CORRECT_CONTACTS_DISPLAY_NAME]", e);
                    c = null;
                } finally {
                    if (cur != null && !cur.isClosed())
                        cur.close();
                }
                break;
            }

            case TYPO_CORRECT_TOP_WEBSITE: {
                Cursor cur = null;
                try {
                    cur = getContext().getContentResolver()
                            .query(PROVIDER_LATIN_RC_TOPWEB, null, null, selectionArgs, null);
                    c = TPForLatinProvider.routeSolution(cur);
                } catch (RuntimeException e) {
                    Log.w(TAG, "In query()[TYPO_CORRECT_TOP_WEBSITE]", e);
                    c = null;
                } finally {
                    if (cur != null && !cur.isClosed())
                        cur.close();
                }
                break;
            }

            // Index 0 is the value this path uses to request the positions of all keys.
            case ALL_KEY_CENTER_POS:
                c = queryKeyCenterPos(0);
                break;
            // For example, "key_center_pos/5" asks for key 5, while "key_center_pos/abc" fails to
            // parse and falls back to queryKeyCenterPos(0).
            case ONE_KEY_CENTER_POS:
                try {
                    c = queryKeyCenterPos(Integer.parseInt(uri.getLastPathSegment()));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Can not parse uri, return all keys");
                    c = queryKeyCenterPos(0);
                }
                break;
            // The last segment is passed as raw text; the catch applies only if a
            // NumberFormatException escapes the helper, and then all key positions are returned.
            case ONE_KEY_CENTER_POS_BY_TEXT:
                try {
                    c = queryKeyAndAccentedPos(uri.getLastPathSegment());
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Can not parse uri, return all keys");
                    c = queryKeyCenterPos(0);
                }
                break;
            case SIP_STATUS:
                c = queryImeStatus();
                break;
            case GET_INTERNATIONAL_KEYBOARDS:
                c = queryInternationalKeyboards();
                break;
            // This setter travels through query: projection holds the keyboard entries, null or
            // empty projection throws, and the returned cursor is null.
            case SET_INTERNATIONAL_KEYBOARDS:
                if (projection == null || projection.length <= 0) {
                    throw new IllegalArgumentException("HandWrite Engine invalid parameter:" + uri);
                }
                setInternationalKeyboards(projection);
                break;
            case GET_CURRENT_KEYBOARD:
                c = queryCurrentInternationalKeyboard();
                break;
            // Exactly one projection element is required; it is the layout name later passed to
            // switchSIP.
            case SET_CURRENT_KEYBOARD:
                if (projection == null || projection.length != 1) {
                    throw new IllegalArgumentException("HandWrite Engine invalid parameter:" + uri);
                }
                setCurrentInternationalKeyboard(projection);
                break;

            case GET_WCL_COUNT:
                c = queryWCLCount();
                break;
            case GET_WCL_STATUS:
                c = queryWCLStatus();
                break;
            case GET_WCL_TEXT_POS:
                c = queryWCLTextPos();
                break;
            case GET_WCL_BUTTON_STATUS:
                c = queryWCLButtonStatus();
                break;
            // The projection array is forwarded as the scroll keys, and the helper's cursor is
            // returned.
            case SET_WCL_SCROLL:
                c = setWCLScroll(projection);
                break;
            case GET_CURRENT_INPUT_LANGUAGE:
                c = queryCurrentInputLanguage();
                break;
            case GET_DEFAULT_IM:
                c = defaultIMUtil.queryDefaultIM(getContext());
                break;
            // Forwards projection, selection, selectionArgs and sortOrder to the
            // "htc_user_dictionary" table with null group-by and having; a missing mDbMgr makes
            // the result null.
            case SYNC_HTC_USER_DICTIONARY:
                if (mDbMgr == null) {
                    Log.w(TAG, "[SYNC_HTC_USER_DICTIONARY] mDbMgr = null");
                    break;
                }
                c = HtcUserDictionaryDBManager.query(mDbMgr, "htc_user_dictionary", projection, selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            // Same forwarding as the previous case, but against the
            // "htc_user_dictionary_pending_data_to_im" table.
            case COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM:
                if (mDbMgr == null) {
                    Log.w(TAG, "[COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM] mDbMgr = null");
                    break;
                }
                c = HtcUserDictionaryDBManager.query(mDbMgr, "htc_user_dictionary_pending_data_to_im", projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        } // switch(sUriMatcher.match(uri))
        return c;
    }

    /**
     * Returns one row holding the fixed echo string; index++ is a post-increment, so _id is 0.
     */
    private MatrixCursor queryHello() {
        MatrixCursor mc = new MatrixCursor(HELLO_COLUMNS);
        int index = 0;
        mc.addRow(new Object[] {
                "Hello, this is HTCIMEProvider!!",
                index++
        });
        return mc;
    }

    /**
     * Returns one fixed row in the same way, with _id 0.
     */
    private MatrixCursor queryDefaultLocale() {
        MatrixCursor mc = new MatrixCursor(DEFAULT_LOCALE_COLUMNS);
        int index = 0;
        mc.addRow(new Object[] {
                "Performance Test",
                index++
        });
        return mc;
    }

    /**
     * Returns null when no service instance exists, when the current SIP is absent or not a
     * KeyboardView, or when the input view is not shown. Otherwise the KeyboardView builds the
     * cursor for keyIndex.
     */
    private MatrixCursor queryKeyCenterPos(int keyIndex) {
        HTCIMEService service = HTCIMEService.peekInstance();
        if (service == null)
            return null;

        IHTCSIP ihtcSIP = HTCIMMData.mCurrSIP;
        if (ihtcSIP == null || !(ihtcSIP instanceof KeyboardView)) {
            return null;
        }
        // A null mHTCIMMView counts as not shown, so the static visibility check runs only when a
        // view exists.
        boolean shownInputView = service.mHTCIMMView == null ? false : HTCIMMView
                .getIMMViewVisible();
        // Key positions are only reported while the input view is shown
        if (!shownInputView)
            return null;

        return ((KeyboardView) ihtcSIP).queryKeyCenterPos(keyIndex);
    }

    /**
     * Looks positions up by text alone and needs no running service.
     */
    private MatrixCursor queryKeyAndAccentedPos(String text) {
        return SmartRecoderUtil.queryKeyAndAccentedPosByText(text);
    }

    /**
     * Null when no service instance is running; otherwise the helper reads the keyboards through
     * that service.
     */
    private MatrixCursor queryInternationalKeyboards() {
        HTCIMEService service = HTCIMEService.peekInstance();
        if (service == null)
            return null;

        return SmartRecoderUtil.queryInternationalKeyboards(service);
    }

    /**
     * Silently does nothing when no service is running. After the keyboards are stored,
     * updateCircle runs so the SIP switcher reflects the new set.
     */
    private void setInternationalKeyboards(String[] iKeyboards) {
        HTCIMEService service = HTCIMEService.peekInstance();
        if (service == null)
            return;

        if (IMELog.isLoggable(INFO)) {
            IMELog.i(false, TAG, "setInternationalKeyboards");
            // Entries are logged one per line only at INFO level; the null check guards the loop.
            if (iKeyboards != null) {
                for (String s : iKeyboards) {
                    IMELog.i(TAG, "s: " + s);
                }
            }
        }

        SmartRecoderUtil.setInternationalKeyboards(service, iKeyboards);
        service.getSIPSwitcher().updateCircle();
    }

    private MatrixCursor queryCurrentInternationalKeyboard() {
        return SmartRecoderUtil.queryCurrentInternationalKeyboard(getContext());
    }

    /**
     * Returns without action if the service, its IMM view or its SIP switcher is missing, or if
     * kLayout does not have exactly one entry. Otherwise the switch is posted to the view's
     * thread, so query returns before switchSIP runs.
     */
    private void setCurrentInternationalKeyboard(final String[] kLayout) {

        final HTCIMEService service = HTCIMEService.peekInstance();
        if (service == null || service.mHTCIMMView == null || service.getSIPSwitcher() == null
                || kLayout.length != 1)
            return;
        // kLayout and service are captured as finals by the Runnable, and element 0 is the layout
        // passed to switchSIP.
        service.mHTCIMMView.post(new Runnable() {
            @Override
            public void run() {
                service.getSIPSwitcher().switchSIP(kLayout[0]);
            }
        });
    }

    /**
     * The status and WCL helpers below hand the request straight to SmartRecoderUtil and return
     * its cursor unchanged.
     */
    private MatrixCursor queryImeStatus() {
        return SmartRecoderUtil.queryImeStatus();
    }

    private MatrixCursor queryWCLCount() {
        return SmartRecoderUtil.queryWCLCount();
    }

    private MatrixCursor queryWCLStatus() {
        return SmartRecoderUtil.queryWCLStatus();
    }

    private MatrixCursor queryWCLTextPos() {
        return SmartRecoderUtil.queryWCLTextPos();
    }

    private MatrixCursor queryWCLButtonStatus() {
        return SmartRecoderUtil.queryWCLButtonStatus();
    }

    private MatrixCursor setWCLScroll(String[] keys) {
        return SmartRecoderUtil.setWCLScroll(keys);
    }

    /**
     * Maps match codes to MIME types: "dir" for multi-row results and "item" for single-row ones.
     * URIs without a case here, such as the WCL, default IM and dictionary paths, fall to default
     * and throw.
     */
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case HELLO:
                return "vnd.android.cursor.dir/vnd.google.userword";
            case DEFAULT_LOCALE:
                return "vnd.android.cursor.dir/vnd.google.userword";

            case TYPO_CORRECT_CONTACTS_DISPLAY_NAME:
                return "vnd.android.cursor.dir/vnd.google.userword";
            case TYPO_CORRECT_TOP_WEBSITE:
                return "vnd.android.cursor.dir/vnd.google.userword";
            case SIP_STATUS:
                return "vnd.android.cursor.item/vnd.htc.android.htcime.data";

            case ALL_KEY_CENTER_POS:
                return "vnd.android.cursor.dir/vnd.htc.android.htcime.data";
            case ONE_KEY_CENTER_POS:
                return "vnd.android.cursor.item/vnd.htc.android.htcime.data";
            case ONE_KEY_CENTER_POS_BY_TEXT:
                return "vnd.android.cursor.item/vnd.htc.android.htcime.data";
            case GET_INTERNATIONAL_KEYBOARDS:
                return "vnd.android.cursor.dir/vnd.htc.android.htcime.data";
            case SET_INTERNATIONAL_KEYBOARDS:
                return "vnd.android.cursor.item/vnd.htc.android.htcime.data";
            case GET_CURRENT_KEYBOARD:
                return "vnd.android.cursor.item/vnd.htc.android.htcime.data";
            case SET_CURRENT_KEYBOARD:
                return "vnd.android.cursor.item/vnd.htc.android.htcime.data";
            case GET_CURRENT_INPUT_LANGUAGE:
                return "vnd.android.cursor.item/vnd.htc.android.htcime.data";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only the two dictionary tables accept inserts. A null return means mDbMgr was missing, the
     * insert reported -1, or the URI was not matched without an exception.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri nUri = null;
        if (IMELog.isLoggable(DEBUG))
            IMELog.i(TAG, "[insert] coming request!  URI=" + uri.toString());

        int uriCode = sUriMatcher.match(uri);
        if (IMELog.isLoggable(4))
            IMELog.i(true, TAG, "[insert] coming request!  uriCode=" + uriCode + ", uri=" + uri.toString());

        switch (uriCode) {
            //////////////////////////////////////////////////
            // !!! Insert and return URI
            case SYNC_HTC_USER_DICTIONARY:
                if (mDbMgr == null) {
                    Log.w(TAG, "[SYNC_HTC_USER_DICTIONARY] mDbMgr = null");
                    break;
                }
                long id = HtcUserDictionaryDBManager.insert(mDbMgr, "htc_user_dictionary", initialValues);

                if (id > -1) {
                    nUri = Uri.withAppendedPath(CONTENT_URI, DIRECTORY_SYNC_HTC_USER_DICTIONARY);
                }
                break;
            case COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM:
                if (mDbMgr == null) {
                    Log.w(TAG, "[COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM] mDbMgr = null");
                    break;
                }
                long id2 = HtcUserDictionaryDBManager.insert(mDbMgr, "htc_user_dictionary_pending_data_to_im", initialValues);

                if (id2 > -1) {
                    nUri = Uri.withAppendedPath(CONTENT_URI, DIRECTORY_COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM);
                }
                break;
            default:
                if (IMELog.isLoggable(INFO))
                    throw new SQLException("Not support insert for this URI: " + uri);
        } // End of switch (uriCode)
        return nUri;
    }

    /**
     * Returns the number of rows removed. HELLO is accepted as a no-op returning 0, and d also
     * stays 0 when mDbMgr is missing.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        int d = 0;
        // !!!Do NOT print the where and whereArgs directly!!!

        if (IMELog.isLoggable(DEBUG))
            IMELog.i(TAG, "[delete] coming request!  URI=" + uri.toString());

        int uriCode = sUriMatcher.match(uri);
        if (IMELog.isLoggable(INFO))
            IMELog.i(TAG, "[delete] coming request!  uriCode=" + uriCode);

        switch (uriCode) {
            case HELLO:

                break;

            //////////////////////////////////////////////////
            // !!!Delete rows by using db manager!!!
            case SYNC_HTC_USER_DICTIONARY:
                if (mDbMgr == null) {
                    Log.w(TAG, "[SYNC_HTC_USER_DICTIONARY] mDbMgr = null");
                    break;
                }

                // where and whereArgs are passed unchanged to the DB manager for the
                // "htc_user_dictionary" table.
                d = HtcUserDictionaryDBManager.delete(mDbMgr, "htc_user_dictionary", where, whereArgs);
                break;
            //////////////////////////////////////////////////
            case COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM:
                if (mDbMgr == null) {
                    Log.w(TAG, "[COMPARE_USER_DICTIONARY_PENDING_DATA_TO_IM] mDbMgr = null");
                    break;
                }

                d = HtcUserDictionaryDBManager.delete(mDbMgr, "htc_user_dictionary_pending_data_to_im", where, whereArgs);
                break;
            //////////////////////////////////////////////////
            default:
                if (IMELog.isLoggable(INFO))
                    throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return d;
    }

    /**
     * Every URI is rejected with SQLException; rows change only through insert and delete.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new SQLException("Not support update. Failed to update row in " + uri);
    }

    /**
     * Wraps the input in double quotes and appends the saved-message string resource. For example,
     * the input hello becomes "hello" followed by that message. Nothing is shown when getContext
     * returns null.
     */
    final void showToast(String aInput) {
        if (getContext() != null) {
            Toast.makeText(
                    getContext(),
                    "\"" + aInput + "\""
                            + getContext().getResources().getString(R.string.wcl_popup_msg_saved),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a single row sized to the two column names but fills only index 0 with the current
     * language, so the "_id" column stays null.
     */
    private MatrixCursor queryCurrentInputLanguage() {
        MatrixCursor mc = new MatrixCursor(CURRENT_INPUT_LANGUAGE_COLUMN);

        Object[] rowContent = new Object[CURRENT_INPUT_LANGUAGE_COLUMN.length];
        final String localeString = SwitcherUtils.getCurLanguage(getContext());
        if (IMELog.isLoggable(INFO))
            IMELog.d(false, TAG, "convert language is: " + localeString);
        rowContent[0] = localeString;

        mc.addRow(rowContent);

        return mc;
    }
}
