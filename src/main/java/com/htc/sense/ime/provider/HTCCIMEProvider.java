/*
 * Answers Chinese input queries through a ContentProvider whose integer URI codes are dispatched
 * in query() and update(). Engine work goes to an ICIMEProvider created in onCreate. query()
 * reuses the sortOrder argument as an integer parameter, either a result limit or a
 * user-dictionary type. The hardware keyboard mapping is built here from a fixed keycode list and
 * a language-chosen string array. update() handles the write and merge URIs, with values read from
 * ContentValues. Any unmatched URI, or a URI sent to the wrong method, throws
 * IllegalArgumentException.
 */
package com.htc.sense.ime.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.ICIMEProvider;
import com.htc.sense.ime.TPIME.CPTPForProvider;
import com.htc.sense.ime.util.IMELog;

public class HTCCIMEProvider extends ContentProvider {
    private static String TAG = "HTCCIMEProvider";

    private static final String AUTHORITY = "htc_cime";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String COLUMN_ID = "_id";

    private static final int GET_CHINESE_SPELLING = 4;
    private static final int GET_CHINESE_NEXT_PREDICTION = 5;
    private static final int GET_UDB_TIMESTAMP = 6;
    private static final int GET_UDB_STRING = 7;
    private static final int WRITE_UDB_STRING = 8;
    private static final int MERGE_UDB_FILE = 9;
    private static final int HWKB_LAYOUT_MAPPING = 10;
    private static final int GET_ENGINE_VER = 11;

    private static final int INFO = 3;

    private static final UriMatcher sUriMatcher;

    /**
     * Stays null until onCreate runs, and every engine-backed query and update call goes through
     * it.
     */
    ICIMEProvider mProvider = null;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "get_chinese_spelling", GET_CHINESE_SPELLING);
        sUriMatcher.addURI(AUTHORITY, "get_chinese_next_prediction", GET_CHINESE_NEXT_PREDICTION);
        sUriMatcher.addURI(AUTHORITY, "get_chinese_udb_timestamp", GET_UDB_TIMESTAMP);
        sUriMatcher.addURI(AUTHORITY, "get_chinese_udb_string", GET_UDB_STRING);
        sUriMatcher.addURI(AUTHORITY, "write_chinese_udb_string", WRITE_UDB_STRING);
        sUriMatcher.addURI(AUTHORITY, "merge_chinese_udb_file", MERGE_UDB_FILE);
        sUriMatcher.addURI(AUTHORITY, "hwkb_layout_mapping/*", HWKB_LAYOUT_MAPPING);
        sUriMatcher.addURI(AUTHORITY, "get_chinese_eng_ver", GET_ENGINE_VER);
    }

    public boolean onCreate() {
        HTCIMMData.checkHKLocale(getContext());

        if(mProvider == null) {
            mProvider = new CPTPForProvider(getContext());
        }

        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // Default limit used when sortOrder is null or unparsable.
        int limit = 1;

        if (IMELog.isLoggable(INFO)) {
            IMELog.i(TAG, "[query] coming request!  URI=" + uri.toString());
        }

        switch (sUriMatcher.match(uri)) {
            case GET_CHINESE_SPELLING:
                if (IMELog.isLoggable(INFO)) {
                    IMELog.i(TAG, "[query] GET_CHINESE_SPELLING sortOrder=" + sortOrder);
                }

                // sortOrder carries a count here, not an ordering. If parsing fails, the limit
                // stays 1. Spelling queries pass any parsed value on unchanged, including zero or
                // negative numbers.
                if(sortOrder != null) {
                    try {
                        limit = Integer.parseInt(sortOrder);
                    } catch (NumberFormatException e) {
                        System.out.println(" parse int error!!  " + e);
                    }
                }

                cursor = queryChineseSpelling(selectionArgs, limit);
            break;

            case GET_CHINESE_NEXT_PREDICTION:
                if (IMELog.isLoggable(INFO)) {
                    IMELog.i(TAG, "[query] GET_CHINESE_NEXT_PREDICTION sortOrder=" + sortOrder);
                }

                if(sortOrder != null) {
                    try {
                        limit = Integer.parseInt(sortOrder);
                    } catch (NumberFormatException e) {
                        System.out.println(" parse int error!!  " + e);
                    }
                }

                // Next-prediction limits are clamped to 1 or 2. For example, "2" stays 2, while
                // "5", "0" or "-3" become 1.
                limit = (limit >= 1 && limit <= 2) ? limit : 1;

                cursor = queryChineseNextPredition(selectionArgs, limit);

            break;

            case GET_UDB_TIMESTAMP:
                // get the udb type
                int udb_type = 1;
                // sortOrder selects the dictionary type. Null keeps type 1, and an unparsable
                // string sets -1, which skips the query so a null cursor is returned.
                if(sortOrder != null) {
                    try {
                        udb_type = Integer.parseInt(sortOrder);
                    } catch (NumberFormatException e) {
                        System.out.println(" parse int error!!  " + e);
                        udb_type = -1;
                    }
                }

                if(udb_type != -1)
                    cursor = queryUDBTimestamp(udb_type);

            break;

            // Matched but not served, so the caller gets a null cursor.
            case GET_UDB_STRING:
            break;

            case HWKB_LAYOUT_MAPPING:
                // Holds 36 keycodes. The first 26 (29 to 54) are KeyEvent.KEYCODE_A through
                // KEYCODE_Z, and each entry pairs by index with the string array chosen below.
                final int[] layout = { // cf. KeyEvent
                    29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
                    51, 52, 53, 54, 77, 9013, 74, 17, 9005, 9006, 9009, 9010, 9011, 9012
                };
                final Resources res = getContext().getResources();
                final String lang = uri.getLastPathSegment();
                String[] str_layout = null;
                // The last path segment after hwkb_layout_mapping/ picks the array, and any other
                // value falls back to the default array.
                if("ell".equals(lang))
                    str_layout = res.getStringArray(R.array.string_array_ell);
                else if("nor".equals(lang))
                    str_layout = res.getStringArray(R.array.string_array_nor);
                else if("rus".equals(lang))
                    str_layout = res.getStringArray(R.array.string_array_rus);
                else if("bopomo".equals(lang))
                    str_layout = res.getStringArray(R.array.string_array_bopomo);
                else
                    str_layout = res.getStringArray(R.array.string_array_def);

                cursor = hwkbLayout(layout, str_layout);
            break;

            case GET_ENGINE_VER:
                cursor = mProvider.queryEngineVersion(); 
            break;

            // This also catches the write and merge URIs, which are only handled in update().
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return cursor;
    }

    /*
    -------------------------------------------
     [KEYCODE]       [CORR_UCODE]
    -------------------------------------------
    */
    private MatrixCursor hwkbLayout(final int[] aLayout, final String[] aUCodes) {
        MatrixCursor cursor = null;
        // The arrays are paired by index, so if their lengths differ the method returns null
        // instead of a cursor.
        if (aLayout.length != aUCodes.length) {
            Log.w(TAG, "Layout array length inconsistent. No mapping for this layout.");
        } else {
            final String[] cols = {"KEYCODE", "CORR_UCODE", COLUMN_ID};
            cursor = new MatrixCursor(cols);
            // _id is set to the row index, so rows are numbered from 0 in keycode order.
            for (int i = 0, c = aLayout.length; i < c; i++) {
                final Object[] row = new Object[cols.length];
                row[0] = aLayout[i];
                row[1] = aUCodes[i];
                row[2] = i;
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    private MatrixCursor queryUDBTimestamp(int udb_type) {
        return mProvider.queryUDBTimestamp(udb_type);
    }

    private MatrixCursor queryChineseNextPredition(String[] selectionArgs, int count) {
        return mProvider.queryChineseNextPredition(selectionArgs,count);
    }

    private MatrixCursor queryChineseSpelling(String[] selectionArgs, int count){
        return mProvider.queryChineseSpelling(selectionArgs,count);
    }

    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case GET_CHINESE_SPELLING:
            case GET_CHINESE_NEXT_PREDICTION:
            case GET_UDB_TIMESTAMP:
            case GET_UDB_STRING:
            case WRITE_UDB_STRING:
            case MERGE_UDB_FILE:
            case HWKB_LAYOUT_MAPPING:
            case GET_ENGINE_VER:
                // Every matched URI reports the same directory MIME type.
                return "vnd.android.cursor.dir/vnd.google.userword";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Not support insert. Failed to insert row into " + uri);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
         throw new SQLException("Not support delete. Failed to delete row in " + uri);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns 1 on both handled paths, even when the conversion fails and nothing is written.
        int count = 1;
        if (IMELog.isLoggable(INFO)) {
            IMELog.i(TAG, "[update] coming request!  URI=" + uri.toString());
        }
        switch (sUriMatcher.match(uri)) {
            case WRITE_UDB_STRING:
                try {
                    // getAsInteger returns an Integer, so a missing or unconvertible udb_type
                    // unboxes to a NullPointerException. A null values argument also throws one.
                    // The catch below turns either case into a log line.
                    int udb_type = values.getAsInteger("udb_type");
                    String udb_string = values.getAsString("udb_string");

                    if (IMELog.isLoggable(INFO)) {
                        IMELog.i(TAG, "[WRITE_UDB_STRING](udb_type,udb_string)=("+ udb_type + "," + udb_string + ")");
                    }
                    mProvider.writeUDBString(udb_type,udb_string);
                } catch(NullPointerException e){
                    Log.e(TAG,"[WRITE_UDB_STRING] convertion error!");
                }
                break;

            case MERGE_UDB_FILE:
                try {
                    // Same null handling as the write path. Only udb_type is needed for a merge.
                    int udb_type = values.getAsInteger("udb_type");
                    if (IMELog.isLoggable(INFO)) {
                        IMELog.i(false, TAG, "[MERGE_UDB_FILE]udb_type=" + udb_type);
                    }
                    mProvider.mergeUDBFile(udb_type);
                }catch(NullPointerException e){
                    Log.e(TAG,"[MERGE_UDB_FILE] convertion error!");
                }
            break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    /**
     * Exposes the bare authority URI, because CONTENT_URI is private.
     */
    public static Uri getContentUri() {
        return CONTENT_URI;
    }
}
