/*
 * Connects a handwriting front end to a native Chinese phrase engine. initialEngine loads the
 * native library once, picks a language database from the engine type and locale, loads its
 * dictionary from a plugin package, and then sets up the user database and the input mode;
 * releaseEngine reverses these steps. The started state lives in HTCIMMData, so a new instance
 * sees an engine that was started elsewhere. getNxtWordPrediction sets the context and reads
 * candidates back one index at a time through the XT9_Phrase_* fields. Contact user-dictionary
 * files move between temporary and live names in two steps, moveContactUDBtoTmp and then
 * updateContactUDB.
 */
package com.htc.sense.ime.PPIME;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.XT9IME.XT9ZHEngineInfo;
import com.htc.sense.ime.util.IMELog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class CXT9IMEforHWR implements CIMEforHWR {
    private static final String DBG_TAG = "CXT9IMEforHWR";
    private static final String path = "/data/data/com.htc.sense.ime";
    private Context mContext = null;
    /**
     * Input mode last loaded into the engine. The value -1 means none, so the next initialEngine
     * call reloads the dictionary even when the provider is already started.
     */
    int mInput_type = -1;
    /**
     * These hold the result of the latest nativeXT9CPGetPhrase call. No Java code here sets them
     * except the punctuation swap, so they are read right after a call that returns status 0.
     */
    int XT9_Phrase_Source;
    int XT9_Phrase_Length;
    int XT9_Phrase_Spell_Length;
    String XT9_Phrase_String;
    /**
     * The half-width and full-width lists are matched by position, so both must keep the same
     * length and order.
     */
    final String strHalfPunctuationList;
    final String strFullPunctuationList;
    private static final int DUMP_LOG = 3;

    public CXT9IMEforHWR() {
        strHalfPunctuationList = ",?!:;";
        strFullPunctuationList = "，？！：；";
    }

    @Override
    public boolean init(Context context) {
        mContext = context;
        return true;
    }

    @Override
    public boolean initialEngine(int engine_type, int udb_size, int input_mode) {
        int success = 0;
        // Work is skipped only when the engine is started and already in the requested mode. A
        // mode change reloads the database without calling nativeXT9Initial again.
        if (HTCIMMData.mCPProviderInit == false || mInput_type != input_mode) {
            if (HTCIMMData.mCPProviderInit == false) {
                try {
                    nativeXT9Initial();
                    HTCIMMData.mCPProviderInit = true;
                } catch (UnsatisfiedLinkError e) {
                    Log.w(DBG_TAG, "Could not load libcpt9.so");
                    return false;
                }
            }
            // For example, engine_type 0 with mLocaleHK true gives database 226 and resource id 2,
            // which LoadDictionary maps to ldb_00e2. Any non-zero engine_type gives database 225
            // and id 1.
            HTCIMMData.mCPLDBNum = (engine_type == 0) ? (HTCIMMData.mLocaleHK ? 226 : 224) : 225;
            HTCIMMData.mCPLDBResID = (engine_type == 0) ? (HTCIMMData.mLocaleHK ? 2 : 0) : 1;
            // Makes up to three attempts and stops at the first one where every setup call runs
            // without a NullPointerException. A failed dictionary load ends the method with false
            // and clears mInput_type. Three attempts that each throw still fall through to return
            // true.
            for (int i = 0; i < 3 && success == 0; i++) {
                try {
                    if (LoadDictionary(HTCIMMData.mCPLDBResID, 2) == false) {
                        mInput_type = -1;
                        return false;
                    }
                    nativeXT9CPLdbInit(HTCIMMData.mCPLDBNum, 1);
                    nativeXT9CPUdbInit(udb_size);
                    nativeXT9CPSetInputMode(input_mode);
                    mInput_type = input_mode;
                    success = 1;
                } catch (NullPointerException ne) {
                    Log.w(DBG_TAG, "CIMEProvider:initialEngine NullPointerException");
                }
            }
        }
        return true;
    }

    @Override
    public boolean releaseEngine() {
        // Clearing the flag makes the next initialEngine call run nativeXT9Initial again. The
        // user-buffer commit comes before the optional nativeRelease.
        HTCIMMData.mCPProviderInit = false;
        nativeXT9CPCommitUDBBuffer();
        if (HTCIMMData.sFeature_Memory_Optimize) {
            nativeRelease();
            // The resource ids and database numbers are zeroed only when the native engine is
            // freed.
            HTCIMMData.mKBDResID = HTCIMMData.mKBDNum = HTCIMMData.mCPLDBResID = HTCIMMData.mCPLDBNum = 0;
        }
        return true;
    }

    @Override
    public boolean writeUserDictionary(String word, String frequency) {
        // The frequency is only logged and is never passed to the engine.
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(DBG_TAG, "writeUserDictionary (phrase,Spell)=(" + word + "," + frequency + ")");

        // The phrase is stored with an empty spell
        nativeXT9CPUdbAddPhrase(word, "");
        return true;
    }

    @Override
    public void resetUserDictionary() {
        nativeXT9CPUdbReset();
    }

    void convertPunctuationForNecessary(){
        /* PP punctuation need using fullwidth punctuations */
        if(1 == XT9_Phrase_Length){
            // indexOf with a one-character string finds its position in the half-width list. For
            // example, "?" is at index 1 and becomes "？". Strings not in the list, and phrases
            // whose length is not 1, stay unchanged.
            int i_Punc = strHalfPunctuationList.indexOf(XT9_Phrase_String);/* Compare to defined punctuation list */
            if(i_Punc >= 0){ /* XT9_Phrase_String is definded punctuation and found his fullwidth symbol */
                 XT9_Phrase_String = String.valueOf(strFullPunctuationList.charAt(i_Punc));
            }
        }
    }

    @Override
    public String getNxtWordPrediction(String prev_word, String spliter, int number) {
        StringBuilder sb = new StringBuilder();
        nativeXT9CPSetContext(prev_word);
        int retVal = nativeXT9CPGetPhrase(0);
        // On status 34 the selection list has to be built before reading predictions
        if (34 != retVal || nativeXT9CPBuildSelectionList() == 0) {
            // Reads indices 0 to number-1. A non-zero status leaves nextWord null and skips that
            // index without ending the loop. Words are kept only when mCPNoXT9DeftPredict is set;
            // otherwise the result stays empty.
            for (int i = 0; i < number; i++) {
                retVal = nativeXT9CPGetPhrase(i);
                if (IMELog.isLoggable(DUMP_LOG))
                    IMELog.i(false, DBG_TAG, "nativeXT9CPGetPhrase[" + i + "] return status=" + retVal);

                String nextWord = null;
                if (retVal == 0) {
                    convertPunctuationForNecessary();
                    nextWord = XT9_Phrase_String;
                }
                if (HTCIMMData.mCPNoXT9DeftPredict && nextWord != null) {
                    /* Stop at a full-width comma */
                    if ('，' == nextWord.charAt(0))
                        break;

                    /* Stop when 我 is followed by 你 */
                    if ('我' == nextWord.charAt(0)) {
                        String nextWordHolderWord = null;
                        // Looks one index ahead, which overwrites XT9_Phrase_String. nextWord
                        // already holds the current word, and the next pass reads index i+1 again.
                        if (nativeXT9CPGetPhrase(i + 1) == 0) {
                            nextWordHolderWord = XT9_Phrase_String;
                        }
                        if (nextWordHolderWord != null && '你' == nextWordHolderWord.charAt(0))
                            break;
                    }

                    // The separator goes only between words. Words "你" and "好" with spliter ","
                    // give "你,好"; with a null or empty spliter they give "你好".
                    if (null != spliter && spliter.length() > 0) {
                        if (sb.length() > 0) {
                            sb.append(spliter);
                        }
                        sb.append(nextWord);
                    } else {
                        sb.append(nextWord);
                    }
                }
            }

            if (IMELog.isLoggable(DUMP_LOG))
                IMELog.i(DBG_TAG, "getNxtWordPrediction result=" + sb.toString());

            return sb.toString();
        }
        // Reached when the first read returns status 34 and building the selection list returns
        // non-zero.
        return "";
    }


    @Override
    public void moveContactUDBtoTmp(Context mContext) {
        // First of the two contact steps: renames each cp_*_tmp.dat file to the matching *_tmp.dat
        // name, which updateContactUDB later moves into place. A missing source file is skipped.
        File tc_contact_udb = new File(path,
                "cp_tc_contact_udb_tmp.dat");
        if (tc_contact_udb.exists()) {
            tc_contact_udb.renameTo(new File(path,
                    "tc_contact_udb_tmp.dat"));
        }

        File sc_contact_udb = new File(path,
                "cp_sc_contact_udb_tmp.dat");
        if (sc_contact_udb.exists()) {
            sc_contact_udb.renameTo(new File(path,
                    "sc_contact_udb_tmp.dat"));
        }
    }

    /**
     * Replaces cp_tc_contact_udb.dat and cp_sc_contact_udb.dat with their temporary files,
     * deleting an existing target first. Each language is handled on its own and is skipped when
     * its temporary file is absent.
     */
    public static void updateContactUDB(Context mContext) {
        File tmp = new File(path, "tc_contact_udb_tmp.dat");
        if (tmp.exists()) {
            File dst = new File(path, "cp_tc_contact_udb.dat");
            if (dst.exists()) {
                dst.delete();
            }
            if (IMELog.isLoggable(DUMP_LOG))
                IMELog.i(DBG_TAG, "Move " + tmp.getPath() + " to " + dst.getPath());

            tmp.renameTo(dst);
        }
        tmp = new File(path, "sc_contact_udb_tmp.dat");
        if (tmp.exists()) {
            File dst = new File(path, "cp_sc_contact_udb.dat");
            if (dst.exists()) {
                dst.delete();
            }
            if (IMELog.isLoggable(DUMP_LOG))
                IMELog.i(DBG_TAG, "Move " + tmp.getPath() + " to " + dst.getPath());

            tmp.renameTo(dst);
        }
    }

    /**
     * Opens the dictionary as an asset descriptor and passes its descriptor, offset and length to
     * the native loader. Source 2 reads a named raw entry from the "ZuhYin" package; any other
     * source opens resid from this app's resources. A missing package, a missing resource or a
     * loader exception leaves result at -1, so the method returns true only when the loader
     * returns zero or more.
     */
    private boolean LoadDictionary(int resid, int source) {
        AssetFileDescriptor afd = null;
        int result = -1;

        try {
            if (2 == source) {
                if (XT9ZHEngineInfo.getPackageAssetManager("ZuhYin", mContext) != null) {
                    /* Get the RAW-FD by resname */
                    String LDB_RAW_NAME;
                    // Resource ids other than 1 and 2 all map to ldb_00e0.
                    switch (resid) {
                        case 1:
                            LDB_RAW_NAME = "ldb_00e1";
                            break;
                        case 2:
                            LDB_RAW_NAME = "ldb_00e2";
                            break;
                        default:
                            LDB_RAW_NAME = "ldb_00e0";
                            break;
                    }

                    afd = XT9ZHEngineInfo.loadPackageRawFd(mContext, "ZuhYin", LDB_RAW_NAME);
                    if (IMELog.isLoggable(DUMP_LOG))
                        IMELog.i(DBG_TAG, "Open LDB_RAW[" + LDB_RAW_NAME + "] is " + (afd != null ? "OK..." : "Fail..."));
                } else {
                    if (IMELog.isLoggable(DUMP_LOG))
                        IMELog.i(false, DBG_TAG, "Get Package Loader fail.........");
                }
            } else {
                afd = mContext.getResources().openRawResourceFd(resid);
            }
        } catch (Resources.NotFoundException ne) {
            Log.w(DBG_TAG, "LoadDictionary openRawResourceFd fail res_id=" + resid, ne);
        }

        if (afd != null) {
            try {
                result = nativeLoadDictionary(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength(), source);
            } catch (Exception e) {
                Log.w(DBG_TAG, "nativeLoadDictionary failed: ", e);
            } finally {
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return result >= 0;
    }

    /**
     * These bind to the native library. nativeXT9Initial is the first one called, so a missing
     * library shows up there as an UnsatisfiedLinkError, which initialEngine reports as false.
     */
    public native int nativeXT9Initial();

    public native int nativeLoadDictionary(FileDescriptor fd, long offset,
                                           long length, int source);

    public native int nativeXT9CPLdbInit(int lang, int mode);

    public native int nativeXT9CPSetContext(String pContext);

    public native int nativeXT9CPGetPhrase(int nIndex);

    public native int nativeXT9CPGetSelection();

    public native int nativeXT9CPSelectPhrase(int nIndex);

    public native int nativeXT9CPCommitSelection();

    public native int nativeXT9ClearAllSymbs();

    public native int nativeXT9CPSetInputMode(int mode);

    public native int nativeXT9CPUdbInit(int Bytes);

    public native int nativeXT9CPBuildSelectionList();

    public native void nativeXT9CPTest();

    public native int nativeXT9CPUdbAddPhrase(String pPhrase, String pSpell);

    public native int nativeXT9CPCommitUDBBuffer();

    public native int nativeXT9CPUdbReset();

    public native void nativeRelease();
}
