/*
 * Builds plain-text word lists from contact display names and keeps them current. The constructor
 * registers a ContactsObserver and starts a LoadTask thread that calls loadContactsDB. That method
 * queries contacts and has genDB split names into a sorted, duplicate-free word list, written as
 * UTF-16LE lines to a temp file; genCPDb then writes Traditional and Simplified Chinese subsets.
 * The Chinese files are renamed into place at once, while the general file waits for updateMDB,
 * gated by mReadyToCopy. Contact changes set mRequiresReload and, through UpdateHandler and
 * UpdateTask, trigger a reload one hour later; loadContactsDBtoUDB feeds a finished file into a
 * user dictionary.
 */
package com.htc.sense.ime.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.PPIME.CIMEforHWR;
import com.htc.sense.ime.provider.ContactDBProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ContactsDBGenerator
{
    public static final String SP_CONTACTDB_CHANGED = "ContactDBChanged";

    private static final String TAG = "ContactsDBGenerator";

    /**
     * Log level passed to IMELog.isLoggable for the verbose per-word messages.
     */
    private static final int DEBUG = 2;

    private static final String[] PROJECTION = new String[]{
            ContactsContract.RawContacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
        };

    private static final int MDB_UPDATE_TIMER  = 60 * 60 * 1000; // 1 hour

    /**
     * Column index into PROJECTION, so 1 selects DISPLAY_NAME.
     */
    private final int INDEX_NAME = 1;
    private final int MAX_WORD_LENGTH = 32;
    /**
     * Byte cap for the general word file; DB_BUFFER is kept free below it, so written data stays
     * under 30720 - 128 = 30592 bytes.
     */
    private final int MAX_DB_SIZE = 30720;
    private final int DB_BUFFER = 128;

    private static final int MSG_UPDATE_DB = 1;
    private static final int MSG_UPDATE_DB_POST = 2;

    Handler mHandler;
    /**
     * Package-visible because ContactsObserver reads and sets it; loadContactsDB does nothing
     * unless it is true, and clears it when done.
     */
    boolean mRequiresReload = false;
    /**
     * True only between a finished load and a successful rename in updateMDB, so updateMDB never
     * moves a half-written temp file.
     */
    private boolean mReadyToCopy = false;

    private Context mContext;
    private ContentObserver mObserver;

    private String TARGET_FOLDER = "db";
    private String MDB_FILE = "mdb_contact_name";
    private String MDB_FILE_TMP = "mdb_contact_name_tmp";
    // contact name database for traditional chinese
    private String TC_MDB_FILE = "tc_mdb_contact_name";
    private String TC_MDB_FILE_TMP = "tc_mdb_contact_name_tmp";
    // contact name database for simplified chinese
    private String SC_MDB_FILE = "sc_mdb_contact_name";
    private String SC_MDB_FILE_TMP = "sc_mdb_contact_name_tmp";

    public ContactsDBGenerator(Context context) {
        // The handler is tied to the looper of the thread that constructs the generator, which
        // receives the delayed reload messages.
        mHandler = new UpdateHandler(this);

        if (context != null){
            mContext = context;
            ContentResolver resolver = context.getContentResolver();

            mObserver = new ContactsObserver(this, null);
            // register observer
            resolver.registerContentObserver(Uri.withAppendedPath(
                                             ContactsContract.Contacts.CONTENT_URI,
                                             "name_phone_or_email"),
                                             true, mObserver);

            // Set before starting the thread so the first loadContactsDB call passes its guard;
            // with a null context nothing is registered or loaded.
            mRequiresReload = true;
            Thread newThread = new Thread(new LoadTask(this));
            newThread.setPriority(Thread.MIN_PRIORITY);

            if(IMELog.isLoggable(3))
                IMELog.d(false, "ContactsDBGenerator", "[ContactsDBGenerator] Start loadContactsDB()");
            newThread.start();
        }
    }

    final void loadContactsDB(){
        if(mContext != null && mRequiresReload){
            if(IMELog.isLoggable(DEBUG))
                IMELog.i(false, "ContactsDBGenerator", "loadContactsDB, mRequiresReload - " + mRequiresReload);

            // Cleared while the temp files are rewritten, so a concurrent updateMDB skips the
            // rename.
            mReadyToCopy = false;

            Cursor c = null;
            try {
                c = mContext.getContentResolver()
                     .query(Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            "name_phone_or_email"),
                            PROJECTION, null, null, null);

                try {
                    if (c != null) {
                        genDB(c);
                    }
                } catch (Exception e) {
                    // Toast needs a Looper on this worker thread, so one is prepared and run; the
                    // early return leaves mRequiresReload set and mReadyToCopy false, so no files
                    // are renamed.
                    Log.w(TAG, "ContactsDBGenerator::genDB exception:", e);
                    Looper.prepare();
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Looper.loop();
                    return;
                }
            }catch (Exception e){
                Log.w(TAG, "ContactsDBGenerator::loadContactsDB exception:", e);
            }finally{
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            // Rename for Traditional Chinese Contact Name Database
            File contactFolder = mContext.getDir(TARGET_FOLDER,Context.MODE_PRIVATE);
            File tmpFileTraditionalChinese = new File(contactFolder.getPath() + "/" + TC_MDB_FILE_TMP);
            File newFileTraditionalChinese = new File(contactFolder.getPath() + "/" + TC_MDB_FILE);
            // The Chinese files are swapped in right after generation, unlike the general file,
            // which waits for updateMDB.
            tmpFileTraditionalChinese.renameTo(newFileTraditionalChinese);

            // Rename for Simplified Chinese Contact Name Database
            File tmpFileSimplifiedChinese = new File(contactFolder.getPath() + "/" + SC_MDB_FILE_TMP);
            File newFileSimplifiedChinese = new File(contactFolder.getPath() + "/" + SC_MDB_FILE);
            tmpFileSimplifiedChinese.renameTo(newFileSimplifiedChinese);

            try {
                ContentResolver cr = mContext.getContentResolver();
                // Notifies ContactDBProvider through its "gen_contactDB" path that fresh files
                // exist; failures are only logged.
                cr.update(Uri.withAppendedPath(ContactDBProvider.CONTENT_URI, "gen_contactDB"), new ContentValues(), null, null);
            }catch (Exception e){
                Log.w(TAG, "ContactsDBGenerator::loadContactsDB exception:", e);
            }

            mRequiresReload = false;
            // Marks the general temp file as complete, allowing updateMDB to rename it.
            mReadyToCopy = true;
        }
    }

    // Writes the Traditional and Simplified Chinese contact word files
    private void genCPDb(ArrayList<String> wordlist) {
        File contactFolder = mContext.getDir(TARGET_FOLDER,Context.MODE_PRIVATE);
        FileOutputStream fileOutputTC = null;
        FileOutputStream fileOutputSC = null;

        try {
            fileOutputTC = new FileOutputStream(contactFolder.getPath() + "/" + TC_MDB_FILE_TMP, false);
            // Take out words for Traditional Chinese
            for (int i = 0; i < wordlist.size(); i++) {
                String traditionalChinese;
                int Byte_Length = wordlist.get(i).length();
                try {
                    if (wordlist.get(i).getBytes("big5").length == Byte_Length * 2) {
                        traditionalChinese = wordlist.get(i) + "\r\n";
                        byte[] data = traditionalChinese.getBytes("utf-16le");
                        if (IMELog.isLoggable(DEBUG))
                            IMELog.i(false, "ContactsDBGenerator", "^^^Write(BIG5)" + wordlist.get(i) + " to TC DB");

                        fileOutputTC.write(data);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.w(TAG, "UnsupportedEncodingException in genCPDb(): ", e);
                }
            }
            // Set after the Traditional loop even if some words failed to encode; an IOException
            // before this line leaves it unset.
            HTCIMMData.mCPTCUDBUpdated = true;

            fileOutputSC = new FileOutputStream(contactFolder.getPath() + "/" + SC_MDB_FILE_TMP, false);
            // Take out words for Simplified Chinese
            for (int i = 0; i < wordlist.size(); i++) {
                String SimplifiedChinese;
                int Byte_Length = wordlist.get(i).length();
                try {
                    // store the Simplified Chinese according to the gb18030 code page
                    if (wordlist.get(i).getBytes("gb18030").length == Byte_Length * 2) {
                        SimplifiedChinese = wordlist.get(i) + "\r\n";
                        byte[] data = SimplifiedChinese.getBytes("utf-16le");
                        fileOutputSC.write(data);
                        if (IMELog.isLoggable(DEBUG))
                            IMELog.i(false, "ContactsDBGenerator", "^^^Write " + wordlist.get(i) + " to SC DB");
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.w(TAG, "UnsupportedEncodingException in genCPDb() 2: ", e);
                }
            }

            HTCIMMData.mCPSCUDBUpdated = true;
        } catch (IOException e) {
            Log.w(TAG, "add db error");
        } finally {
            if (fileOutputTC != null) {
                try {
                    fileOutputTC.close();
                } catch (IOException e) {
                    Log.w(TAG, "add db error 2");
                }
            }
            if (fileOutputSC != null) {
                try {
                    fileOutputSC.close();
                } catch (IOException e) {
                    Log.w(TAG, "add db error 3");
                }
            }
        }
    }

    /**
     * Splits each display name into words: a word starts at a letter and runs through letters,
     * hyphens and apostrophes. For example, "Mary-Jane O'Neil, 2" yields "Mary-Jane" and "O'Neil".
     * Words with 2 to 31 characters are inserted in sorted order without duplicates. Consecutive
     * Chinese characters count as letters, so a name without spaces forms one word.
     */
    private void genDB(Cursor cursor) {
        ArrayList<String> wordlist = null;
        FileOutputStream fileOutput = null;

        if (mContext != null) {
            wordlist = new ArrayList<String>();

            File contactFolder = mContext.getDir(TARGET_FOLDER,Context.MODE_PRIVATE);

            if(IMELog.isLoggable(DEBUG))
                IMELog.i(false, "ContactsDBGenerator", "cursor count - " + cursor.getCount());

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String w = cursor.getString(INDEX_NAME);

                    if (w!=null) {
                        int length = w.length();
                        for (int i = 0; i < length; i++) {
                            if (!Character.isLetter(w.charAt(i))) {
                                continue;
                            }
                            int j;
                            for (j = i + 1; j < length; j++) {
                                if (w.charAt(j) != '-' && w.charAt(j) != '\''
                                        && !Character.isLetter(w.charAt(j))) {
                                    break;
                                }
                            }
                            String word = w.substring(i, j);
                            // Resumes the outer loop at the character that ended the word, since
                            // the loop increment moves past it.
                            i = j - 1;

                            if(IMELog.isLoggable(DEBUG))
                                IMELog.i(false, "ContactsDBGenerator", "word - " + word);

                            if (word.length() < MAX_WORD_LENGTH && word.length()>1)
                                addWord(word, wordlist);
                        }
                    }
                    cursor.moveToNext();
                }
            }

            // The cursor is closed here, and loadContactsDB closes it again only if it is still
            // open.
            cursor.close();

            if(IMELog.isLoggable(DEBUG)){
                IMELog.i(false, "ContactsDBGenerator", "mWordList size = " + wordlist.size());
                int mWordListSize = wordlist.size();
                for(int i=0;i<mWordListSize;i++){
                    IMELog.i(false, "ContactsDBGenerator", wordlist.get(i));
                }
            }

            try {
                int dbsize = 0;

                fileOutput = new FileOutputStream(contactFolder.getPath() + "/" + MDB_FILE_TMP, false);

                int wordlistSize = wordlist.size();
                for (int i = 0; i < wordlistSize; i++) {
                    // add word list if the db size is not over threshold
                    String w = wordlist.get(i) + "\r\n";
                    byte[] data = w.getBytes("utf-16le");
                    // Words that would exceed the cap are skipped, but the loop goes on, so a
                    // later shorter word may still fit; "Mary\r\n" is 6 chars, or 12 bytes.
                    if ((MAX_DB_SIZE > (dbsize + data.length + DB_BUFFER))) {
                        dbsize += data.length;
                        fileOutput.write(data);
                    }
                }
                fileOutput.close();

                // Add Words to Contact Name Database
                genCPDb(wordlist);
            } catch (IOException e) {
                Log.w(TAG, "add db error. " + e);
            } finally {
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {
                        Log.w(TAG, "add db error 2. " + e);
                    }
                }
            }
        }
    }

    /**
     * Reads a UTF-16LE word file line by line; readLine drops the CRLF. Each line is passed to
     * objTC.writeUserDictionary while HTCIMMData.mCPProviderInit stays true, and reading stops as
     * soon as it turns false. A false write result is only logged, and the loop continues.
     */
    public static void loadContactsDBtoUDB(String ContactDBName, CIMEforHWR objTC) {
        try {
            File fileMDB = new File(ContactDBName);
            BufferedReader brMDB = null;
            brMDB = new BufferedReader(new InputStreamReader(new FileInputStream(fileMDB), "utf-16le"));
            String w = "";
            while ((w = brMDB.readLine()) != null) {
                if(HTCIMMData.mCPProviderInit) {
                    boolean result = objTC.writeUserDictionary(w, "");
                    if (!result)
                        Log.w("ContactsDBGenerator", "LoadContactDBToUDB abort, because initial Engine fail");
                }
                else {
                    break;
                }
            }
            brMDB.close();
        }
        catch (Exception err) {
            Log.w(TAG, "Exception occurred in LoadContactDBToUDB(): ", err);
        }
    }

    /**
     * Refreshes the provider's user dictionary on every call, then moves the general temp file
     * into place if a load has finished. mReadyToCopy is cleared only on a successful rename, so a
     * failed rename is retried on the next call. The preference flag is set even when the rename
     * fails.
     */
    public void updateMDB(){
        ContactDBProvider.updateContactUDB(mContext);
        if(mReadyToCopy){
            if(IMELog.isLoggable(3))
                IMELog.d(false, "ContactsDBGenerator", "copy db... ");

            try {
                File contactFolder = mContext.getDir(TARGET_FOLDER,Context.MODE_PRIVATE);
                File tmpFile = new File(contactFolder.getPath() + "/" + MDB_FILE_TMP);
                File newFile = new File(contactFolder.getPath() + "/" + MDB_FILE);

                if(tmpFile.renameTo(newFile)){
                    if(IMELog.isLoggable(DEBUG))
                        IMELog.d(false, "ContactsDBGenerator", "rename success");

                    mReadyToCopy = false;
                }

                SIPUtils.getDefaultSharedPreferences(mContext).edit().putBoolean(SP_CONTACTDB_CHANGED, true).apply();
            } catch (Exception e) {
                Log.w(TAG, "updateMDB error. " + e);
            }

            if(IMELog.isLoggable(3))
                IMELog.i(false, "ContactsDBGenerator", "copy db... end");
        }
     }

    /**
     * Unregisters the observer at most once, since the field is nulled afterward.
     */
    public synchronized void close() {
        try {
            if(mObserver != null && mContext != null){
                mContext.getContentResolver().unregisterContentObserver(mObserver);
                mObserver = null;
            }
        }catch (Exception e) {
            Log.w(TAG, "close fail. " + e);
        }
    }

    /**
     * Keeps dataCollection sorted and unique: a found word is ignored, otherwise it goes at the
     * insertion point decoded from the negative search result.
     */
    private void addWord(String word, ArrayList<String> dataCollection) {
        int length = dataCollection.size();
        if (length == 0) {
            dataCollection.add(word);
            return;
        }
        int bsearch = binarySearch(dataCollection, word);
        if (bsearch < 0) {
            dataCollection.add(-1 - bsearch, word);
        }
    }

    /**
     * Returns the match index, or -(insertion point) - 1. For ["Ann","Bob"] and "Carl": mid 0
     * gives cmp < 0 and mi = 1; mid 1 gives cmp < 0 and mi = 2. The loop exits and returns -1 - 2
     * = -3, which addWord decodes to index 2.
     */
    private int binarySearch(ArrayList theArray, Object obj) {
        // Check for empty arrays
        if (theArray.size() == 0)
            return -1;

        // Set the initial min to 0 and max to max index.
        int cmp = 0, mi = 0, ma = theArray.size() - 1, mid = 0;

        while (mi <= ma) {
            // Calculate the index of the middle item.
            mid = mi + ma >>> 1;

            // Compare the key to the middle index.
            cmp = ((Comparable) theArray.get(mid)).compareTo(obj);
            if (cmp < 0) {
                mi = mid + 1;
            } else if (cmp == 0) {
                return mid;
            } else {
                ma = mid - 1;
            }
        }

        // If the last compared element was greater, the insertion point is mid; if smaller, it is
        // mid + 1. Both are encoded as -(point) - 1.
        return -mid - (cmp >= 0 ? 1 : 2);
    }
}
