/*
 * Stores user-dictionary entries (word, shortcut, frequency, locale) in a SQLite database with two
 * tables, both indexed on word; the second table also has a state column. A manager wraps an open
 * helper that builds the schema the first time the database file is opened. It caches one writable
 * and one readable handle, opens each lazily, and clears both in close(). The static insert,
 * delete, update and query methods take a manager, fetch the matching handle and run the call on
 * it. They return -1, 0 or null when the manager is null or the handle cannot be opened.
 * recreateDB drops both tables and indexes and builds them again.
 */
package com.htc.sense.ime.latinim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.htc.sense.ime.util.IMELog;

public class HtcUserDictionaryDBManager{
    public static final String TAG = "HtcUserDictionaryDBManager";
    public static final String TABLE_HTC_USER_DICTIONARY = "htc_user_dictionary";
    public static final String TABLE_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM = "htc_user_dictionary_pending_data_to_im";
    public static final String COLUMN_KEY_ID = "_id";
    public static final String COLUMN_KEY_STATE = "state";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    private static final String DROP_INDEX = "DROP INDEX IF EXISTS ";
    private static final String INDEX_HTC_USER_DICTIONARY = "index_htc_user_dictionary";
    private static final String INDEX_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM = "index_htc_user_dictionary_pending_to_im";
    
    public static final int NEED_DEL = 0;
    public static final int NEED_ADD = 1;
    
    Context mContext;
    static String mPackageName;
    SQLiteOpenHelper mOpenHelper;
    /**
     * Cached handles filled by getDBforR and getDBforRW; null means the handle is not opened yet
     * or close() has cleared it.
     */
    SQLiteDatabase mSQLiteDatabaseR = null ; 
    SQLiteDatabase mSQLiteDatabaseRW = null ;
    
    public HtcUserDictionaryDBManager(Context base){
        mContext = base;
        // The field is static, so each new manager overwrites the package name that every other
        // instance sees.
        mPackageName = mContext.getPackageName();
        mOpenHelper = new HtcUDBDatabaseOpenHelper(mContext);
    }
    
    /**
     * Each call builds a new manager with its own helper, so instances never share cached handles.
     */
    public static HtcUserDictionaryDBManager genDBManager(Context base){
        return new HtcUserDictionaryDBManager(base);
    }
    
    /**
     * Closing the helper also clears the cached handles, so getDBforR and getDBforRW reopen
     * them afterwards.
     */
    public void close(){
        if(mOpenHelper != null){
            mOpenHelper.close();
            mSQLiteDatabaseR = null;
            mSQLiteDatabaseRW = null;
            IMELog.i(false, TAG, "Database closed");
        }
    }
    
    /**
     * Works on the database passed in rather than on the cached handles; the cast holds because
     * the constructor always installs the nested helper.
     */
    void recreateDB(SQLiteDatabase db){
        if(mOpenHelper != null){
            HtcUDBDatabaseOpenHelper helper = (HtcUDBDatabaseOpenHelper)mOpenHelper;
            helper.recreateDB(db);
            IMELog.d(false, TAG, "Recreate DB");
        }
    }
    
    /**
     * Returns null instead of throwing when the database cannot be opened, so every caller has to
     * check. Write-ahead logging is switched on only when the handle is first opened.
     */
    public SQLiteDatabase getDBforRW(){
        try{
            // The writable handle is opened once and cached until close() clears it; later calls
            // reuse it.
            if(mSQLiteDatabaseRW == null){
                mSQLiteDatabaseRW = mOpenHelper.getWritableDatabase();
                mSQLiteDatabaseRW.enableWriteAheadLogging();
            }
        }catch (Exception e) {
            IMELog.e(false, TAG, e.getMessage());
            return null;
        }        
        return mSQLiteDatabaseRW;
    }
    
    /**
     * Returns a cached readable handle, or null if opening fails. Write-ahead logging is disabled
     * on this handle when it is first opened.
     */
    public SQLiteDatabase getDBforR(){
        try {
            if (mSQLiteDatabaseR == null) {
                mSQLiteDatabaseR = mOpenHelper.getReadableDatabase();
                mSQLiteDatabaseR.disableWriteAheadLogging();
            }
        }catch (Exception e) {
            IMELog.e(false, TAG, e.getMessage());
            return null;
        }
        return mSQLiteDatabaseR;
    }
    
    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the manager is null, no
     * writable handle is available, or the insert itself fails.
     */
    public static long insert(HtcUserDictionaryDBManager manager, String table, ContentValues values){
        long result = -1;
        if(manager != null){
            SQLiteDatabase db = manager.getDBforRW();
            if(db != null){
                result = db.insert(table, null, values);
            }
        }
        return result;
    }
    
    /**
     * Returns the number of rows removed. It returns 0 both when nothing matched and when no
     * manager or handle was available, so callers cannot tell the two apart.
     */
    public static int delete(HtcUserDictionaryDBManager manager, String table, String whereClause, String[] whereArgs){
        int result = 0;
        if(manager != null){
            SQLiteDatabase db = manager.getDBforRW();
            if(db != null){
                result = db.delete(table, whereClause, whereArgs);
            }
        }
        return result;
    }
    
    /**
     * Returns the count of changed rows. As with delete, 0 also stands for a null manager or an
     * unopened handle.
     */
    public static int update(HtcUserDictionaryDBManager manager, String table, ContentValues values, String whereClause, String[] whereArgs){
        int result = 0;
        if(manager != null){
            SQLiteDatabase db = manager.getDBforRW();
            if(db != null){
                result = db.update(table, values, whereClause, whereArgs);
            }
        }
        return result;
    }
    
    /**
     * Runs on the readable handle and returns null if there is none. The caller owns any returned
     * cursor and must close it.
     */
    public static Cursor query(HtcUserDictionaryDBManager manager, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
        Cursor cursor = null;
        if(manager != null){
            SQLiteDatabase db = manager.getDBforR();
            if(db != null){
                cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            }
        }
        return cursor;
    }

    /**
     * Opens the database file named below at schema version 1. It creates the schema in onCreate
     * and steps through versions one at a time in onUpgrade.
     */
    public static class HtcUDBDatabaseOpenHelper extends SQLiteOpenHelper {
        private static final String TAG = "HtcUDBDatabaseOpenHelper";
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "htcUDBdatabase.db";
        
        /**
         * When a row is inserted without a frequency, it gets 250, and _id is assigned
         * automatically.
         */
        private String CREATE_TABLE_HTC_USER_DICTIONARY = "CREATE TABLE IF NOT EXISTS " + HtcUserDictionaryDBManager.TABLE_HTC_USER_DICTIONARY + " ( "
             + HtcUserDictionaryDBManager.COLUMN_KEY_ID + " integer PRIMARY KEY AUTOINCREMENT, "
             + "word" + " text, "
             + "shortcut" + " text, "
             + "frequency" + " integer NOT NULL DEFAULT 250,"
             + "locale" + " text"
             + ");";
        /**
         * Same columns as the main table plus the integer state column.
         */
        private String CREATE_TABLE_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM = "CREATE TABLE IF NOT EXISTS " + HtcUserDictionaryDBManager.TABLE_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM + " ( "
             + HtcUserDictionaryDBManager.COLUMN_KEY_ID + " integer PRIMARY KEY AUTOINCREMENT, "
             + HtcUserDictionaryDBManager.COLUMN_KEY_STATE + " integer, "
             + "word" + " text, "
             + "shortcut" + " text, "
             + "frequency" + " integer NOT NULL DEFAULT 250,"
             + "locale" + " text"
             + ");";
        /**
         * Unlike the tables, the indexes lack IF NOT EXISTS, so onCreate expects them to be
         * absent, as they are on a new file or after dropDB.
         */
        private String CREATE_INDEX_ON_HTC_USER_DICTIONARY =
            "CREATE INDEX " +  HtcUserDictionaryDBManager.INDEX_HTC_USER_DICTIONARY+ " ON " 
            + HtcUserDictionaryDBManager.TABLE_HTC_USER_DICTIONARY
            + "(" + "word" + ");";
        private String CREATE_INDEX_ON_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM =
            "CREATE INDEX " +  HtcUserDictionaryDBManager.INDEX_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM+ " ON " 
            + HtcUserDictionaryDBManager.TABLE_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM
            + "(" + "word" + ");";
        
        public HtcUDBDatabaseOpenHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // All statements run in one transaction. If any statement throws, the error is only
            // logged, the transaction ends without being marked successful, and it is rolled back.
            db.beginTransaction();
            try{
                db.execSQL("PRAGMA cache_size = 8000;");
                db.execSQL("PRAGMA temp_store = MEMORY;");
                db.execSQL(CREATE_TABLE_HTC_USER_DICTIONARY);
                db.execSQL(CREATE_TABLE_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM);
                db.execSQL(CREATE_INDEX_ON_HTC_USER_DICTIONARY);
                db.execSQL(CREATE_INDEX_ON_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM);
                db.setTransactionSuccessful();
            }catch (Exception e) {
                IMELog.e(false, TAG, e.getMessage());
            }finally{
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies each step from oldVersion+1 to newVersion in order. For example, going from
            // 1 to 3 calls upgradeTo(2) and then upgradeTo(3).
            IMELog.e(false, TAG, "DB upgrade from: " + oldVersion + " to: " + newVersion);
            if (newVersion > oldVersion) {
                for (int i = oldVersion + 1; i <= newVersion; i++) {
                    upgradeTo(db, i);
                }
            }
        }
        
        /**
         * Any version other than 1 throws, so raising DATABASE_VERSION needs a matching case here
         * first.
         */
        private void upgradeTo(SQLiteDatabase db, int version) {
            switch (version) {
                case 1: {
                    break;
                }
                default: {
                    throw new IllegalStateException("Don't know how to upgrade to " + version);
                }
            }
        }
        
        /**
         * Drops the schema and then rebuilds it; the two parts run in separate transactions.
         */
        final void recreateDB(SQLiteDatabase db){
            dropDB(db);
            onCreate(db);
        }
        
        private void dropDB(SQLiteDatabase db){
            db.beginTransaction();
            try{
                // Dropping a table in SQLite also drops its indexes, so the two DROP INDEX IF
                // EXISTS statements that follow find nothing left to drop.
                db.execSQL("DROP TABLE IF EXISTS " + HtcUserDictionaryDBManager.TABLE_HTC_USER_DICTIONARY);
                db.execSQL("DROP TABLE IF EXISTS " + HtcUserDictionaryDBManager.TABLE_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM);
                db.execSQL("DROP INDEX IF EXISTS " + HtcUserDictionaryDBManager.INDEX_HTC_USER_DICTIONARY);
                db.execSQL("DROP INDEX IF EXISTS " + HtcUserDictionaryDBManager.INDEX_HTC_USER_DICTIONARY_PENDING_DATA_TO_IM);
                db.setTransactionSuccessful();
            }catch (Exception e) {
                IMELog.e(false, TAG, e.getMessage());
            }finally{
                db.endTransaction();
            }
        }
    }
}
