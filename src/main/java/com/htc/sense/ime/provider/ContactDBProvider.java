/*
 * Builds and installs a contacts user dictionary for the handwriting engine, driven by update()
 * calls on two URI paths. The gen path posts a message whose handler loads contact names into the
 * engine's user dictionary in two passes, moves the result to a temporary location and sets a
 * "ready to copy" flag in shared preferences. The update path copies that dictionary into place
 * only while the flag is set, then clears it. The instance copy waits while an input method is
 * active, and the static copy does not.
 */
package com.htc.sense.ime.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.PPIME.CIMEforHWR;
import com.htc.sense.ime.PPIME.TPIMEforHWR;
import com.htc.sense.ime.util.ContactsDBGenerator;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class ContactDBProvider extends ContentProvider {
    public static final String DIRECTORY_GEN_CONTACTDB = "gen_contactDB";
    public static final String DIRECTORY_UPDATE_CONTACTDB = "update_contactDB";

    private static final String AUTHORITY = "htc_ime_contact";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String STR_READY_TO_COPY = "ContactsDB_readyToCopy";

    private static final UriMatcher sUriMatcher;
    private static final String TAG = "ContactDBProvider";
    private static final int DEBUG=2;
    private static final int ID_GEN_CONTACTDB = 1;
    private static final int ID_UPDATE_CONTACTDB = 2;

    /**
     * With no Looper argument, this Handler runs on the looper of the thread that built the
     * provider, so dictionary generation and the delayed update retries happen there rather than
     * on the calling thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)    {
                case ID_GEN_CONTACTDB:
                    {
                        if (!HTCIMMData.sFeature_Lite){
                            final Context context = getContext();
                            CIMEforHWR engine = new TPIMEforHWR();

                            engine.init(context);
                            // Each pass is used only if initialEngine succeeds. Either pass can
                            // fail on its own, and moveContactUDBtoTmp and the ready flag still
                            // run afterwards even when both fail.
                            if (engine.initialEngine(0, 232, 1))    {
                                ContactsDBGenerator.loadContactsDBtoUDB("/data/data/com.htc.sense.ime/app_db/tc_mdb_contact_name", engine);
                                engine.releaseEngine();
                            }
                            if (engine.initialEngine(1, 233, 0))    {
                                ContactsDBGenerator.loadContactsDBtoUDB("/data/data/com.htc.sense.ime/app_db/sc_mdb_contact_name", engine);
                                engine.releaseEngine();
                            }
                            engine.moveContactUDBtoTmp(context);
                            ReadyToCopy(true);
                        }
                    }
                    break;
                case ID_UPDATE_CONTACTDB:
                    updateContactUDB();
                    break;
            }
        }
    };

    static  {
        // -1 is UriMatcher.NO_MATCH, so match() returns -1 for any path other than the two added
        // below.
        sUriMatcher = new UriMatcher(-1);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_GEN_CONTACTDB, ID_GEN_CONTACTDB);
        sUriMatcher.addURI(AUTHORITY, DIRECTORY_UPDATE_CONTACTDB, ID_UPDATE_CONTACTDB);
    }

    public boolean onCreate() {
        HTCIMMData.checkHKLocale(getContext());
        return false;
    }

    public int delete(Uri uri, String s, String[] as) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentvalues) {
        return null;
    }

    public Cursor query(Uri uri, String[] as, String s, String[] as1, String s1) {
        return null;
    }

    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        switch(sUriMatcher.match(uri))  {
        case 1:
            // The literal cases 1 and 2 equal ID_GEN_CONTACTDB and ID_UPDATE_CONTACTDB. Generation
            // is posted to the handler, while the update request runs right away on the caller's
            // thread.
            mHandler.sendEmptyMessageDelayed(ID_GEN_CONTACTDB, 1);
            break;
            case 2:
            updateContactUDB();
            break;

        }
        return 0;
    }

    /**
     * Does nothing unless the flag is set. If an input method is active, it reposts
     * ID_UPDATE_CONTACTDB after 300000 ms (five minutes), and the handler calls back here. So it
     * keeps retrying every five minutes until the IME is inactive, then copies and clears the
     * flag.
     */
    final void updateContactUDB() {
        if (isReadyToCopy())    {
            if (isIMERunning())
                mHandler.sendEmptyMessageDelayed(ID_UPDATE_CONTACTDB, 300000);
            else    {
                 TPIMEforHWR.updateContactUDB(getContext());
                 ReadyToCopy(false);
            }
        }

    }

    private boolean isIMERunning() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    private boolean isReadyToCopy() {
        boolean result = false;
        final SharedPreferences prefs = SIPUtils.forceGetLatestSP(getContext());
        result = prefs.getBoolean(STR_READY_TO_COPY, false);
        if (IMELog.isLoggable(DEBUG)) IMELog.i(TAG, "isReadyToCopy:" + result);
        return result;
    }

    /**
     * apply() writes the flag asynchronously, and forceGetLatestSP is also used on the read side
     * in isReadyToCopy.
     */
    final void ReadyToCopy(boolean ready)   {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(TAG, "ReadyToCopy:" + ready);
        final SharedPreferences prefs = SIPUtils.forceGetLatestSP(getContext());
        prefs.edit()
        .putBoolean(STR_READY_TO_COPY, ready)
        .apply();
    }

    /**
     * Same copy as the instance method but skips the isIMERunning check and the delayed retry, so
     * the copy happens at once whenever the flag is set.
     */
    public static void updateContactUDB(Context context) {
        if (isReadyToCopy(context))    {
                TPIMEforHWR.updateContactUDB(context);
                ReadyToCopy(context, false);
        }
    }

    private static boolean isReadyToCopy(Context context) {
        boolean result = false;
        final SharedPreferences prefs = SIPUtils.forceGetLatestSP(context);
        result = prefs.getBoolean(STR_READY_TO_COPY, false);
        if (IMELog.isLoggable(DEBUG)) IMELog.i(TAG, "isReadyToCopy:" + result);
        return result;
    }

    private static void ReadyToCopy(Context context, boolean ready)   {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(TAG, "ReadyToCopy:" + ready);
        final SharedPreferences prefs = SIPUtils.forceGetLatestSP(context);
        prefs.edit()
        .putBoolean(STR_READY_TO_COPY, ready)
        .apply();
    }
}
