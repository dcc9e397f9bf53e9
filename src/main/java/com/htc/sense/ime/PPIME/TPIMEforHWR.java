package com.htc.sense.ime.PPIME;

import android.content.Context;
import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.InternalException;
import com.daltedex.smartinput.engine5.Result;
import com.daltedex.smartinput.engine5.WordExistException;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.TPIME.TPIMEDictInfo;
import com.htc.sense.ime.TPIME.TouchpalEngine;
import com.htc.sense.ime.util.IMELog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting word association over the TouchPal engine that the Chinese keyboards use.
 * engine_type 0 loads the traditional (Zhuyin) dictionaries, 1 the simplified (Pinyin) ones.
 * The user dictionary is the keyboard's (tradchi_usr.png or simpchi_usr.png); user dictionary
 * ids 232 and 233 build the contact dictionary instead, which moveContactUDBtoTmp and
 * updateContactUDB then install, and later handwriting sessions load it with the others.
 * As in CXT9IMEforHWR, whether an engine is up is kept in HTCIMMData.mCPProviderInit.
 */
public class TPIMEforHWR implements CIMEforHWR {
    private static final String DBG_TAG = "TPIMEforHWR";
    private static final int DUMP_LOG = 3;
    private static final int UDB_CONTACT_TC = 232;
    private static final int UDB_CONTACT_SC = 233;
    private Context mContext = null;
    private TouchpalEngine mTPEngine = new TouchpalEngine();
    private List<TPIMEDictInfo> m_ChiDBlist = new ArrayList<TPIMEDictInfo>();
    private Dictionary mDictionary = null;
    private int mDictType = 0;
    /**
     * -1 means no engine is loaded, so the next initialEngine never matches it and always loads.
     */
    int mInput_type = -1;

    @Override
    public boolean init(Context context) {
        mContext = context;
        mTPEngine.setContext(context);
        return true;
    }

    /**
     * udb_size is the user dictionary id: 232 and 233 pick the contact dictionary being built,
     * any other id the keyboard's user dictionary.
     */
    @Override
    public boolean initialEngine(int engine_type, int udb_size, int input_mode) {
        // Loaded again only when no engine is up or the input mode, engine type or user dictionary
        // changed.
        boolean bTrad = (engine_type == 0);
        // Name of the user dictionary this call wants, compared below with the one that is loaded.
        String udb = (udb_size == UDB_CONTACT_TC || udb_size == UDB_CONTACT_SC)
                ? getUDB(bTrad) + TouchpalEngine.CONTACT_UDB_EXT_NAME_TMP : getUDB(bTrad);
        // mDictionary != null is tested before get(1), so get(1) runs only when a load has filled
        // the list with at least two entries.
        if (HTCIMMData.mCPProviderInit && mDictionary != null && mInput_type == input_mode
                && mDictType == (bTrad ? Dictionary.DICT_TYPE_CHT_BOPOMOFO : Dictionary.DICT_TYPE_CHS_PINYIN)
                && udb.equals(m_ChiDBlist.get(1).file_name))
            return true;

        // An engine that is up saves its user dictionary before the list is replaced.
        if (mDictionary != null)
            releaseEngine();
        String loc = bTrad ? "ZuhYin" : "PinYin";
        mDictType = bTrad ? Dictionary.DICT_TYPE_CHT_BOPOMOFO : Dictionary.DICT_TYPE_CHS_PINYIN;
        // Order of the list: index 0 is the rom dictionary, index 1 the user dictionary that the
        // check above compares, and index 2 the installed contact dictionary if there is one.
        m_ChiDBlist.clear();
        m_ChiDBlist.add(new TPIMEDictInfo(1, 1, 2, "tp_dic", bTrad ? "zhuyin_rom.png" : "pinyin_rom.png", loc));
        if (udb_size == UDB_CONTACT_TC || udb_size == UDB_CONTACT_SC) {
            // A missing build file starts from the blank user dictionary of the package.
            m_ChiDBlist.add(new TPIMEDictInfo(3, 1, 2, "tp_dic", getUDB(bTrad) + TouchpalEngine.CONTACT_UDB_EXT_NAME_TMP, loc));
        } else {
            m_ChiDBlist.add(new TPIMEDictInfo(3, 1, 2, "tp_dic", getUDB(bTrad), loc));
            // The installed contact dictionary is loaded only when its file exists, and never
            // while a contact dictionary is being built.
            if (mContext.getFileStreamPath(getContactUDB(bTrad, false)).exists())
                m_ChiDBlist.add(new TPIMEDictInfo(4, 1, 2, "tp_dic", getContactUDB(bTrad, false), loc));
        }

        mTPEngine.setContext(mContext);
        // On failure mDictionary is null, so the next call loads again instead of reusing this
        // state.
        if (!mTPEngine.loadDictionary(mDictType, m_ChiDBlist, null)) {
            Log.w(DBG_TAG, "initialEngine: load TouchPal dictionary fail, type=" + engine_type + ", udb=" + udb_size);
            mDictionary = null;
            mInput_type = -1;
            return false;
        }
        mDictionary = mTPEngine.getDictionary();
        mInput_type = input_mode;
        // Shared flag; releaseEngine clears it.
        HTCIMMData.mCPProviderInit = true;
        return true;
    }

    /**
     * Writes the user dictionary back to its file, then closes the engine.
     */
    @Override
    public boolean releaseEngine() {
        // Cleared even when nothing is loaded.
        HTCIMMData.mCPProviderInit = false;
        if (mDictionary != null) {
            // Written before closing so that the user's words reach the file.
            mTPEngine.writeDictionary(m_ChiDBlist);
            mTPEngine.closeDictionary();
            mDictionary = null;
        }
        mInput_type = -1;
        return true;
    }

    /**
     * frequency is only logged; a word the engine already knows is not added again.
     */
    @Override
    public boolean writeUserDictionary(String word, String frequency) {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(DBG_TAG, "writeUserDictionary (phrase,Spell)=(" + word + "," + frequency + ")");

        // Returns false only when no engine is loaded. When the add throws, it still returns true.
        if (mDictionary == null)
            return false;
        try {
            if (!mDictionary.doesWordExist(word) && !mDictionary.isUserWord(word))
                mDictionary.addUserWord(word, "", (0x0001|0x0002));
        } catch (WordExistException e) {
            Log.w(DBG_TAG, "[writeUserDictionary] WordExistException", e);
        } catch (InternalException e) {
            Log.w(DBG_TAG, "[writeUserDictionary] InternalException", e);
        } catch (IllegalArgumentException e) {
            Log.w(DBG_TAG, "[writeUserDictionary] IllegalArgumentException", e);
        }
        return true;
    }

    /**
     * Deletes the user dictionary file and loads the dictionaries again, so the user dictionary
     * starts over from the blank one of the package.
     */
    @Override
    public void resetUserDictionary() {
        if (mDictionary == null)
            return;
        // Closed without writeDictionary, unlike releaseEngine, so the old words are not written
        // back before the file is deleted.
        mTPEngine.closeDictionary();
        for (TPIMEDictInfo info : m_ChiDBlist) {
            // Only entries with dict_type 3 are deleted. The rom and contact files stay.
            if (info.dict_type == 3)
                mContext.getFileStreamPath(info.file_name).delete();
        }
        // If the reload fails, mDictionary is null and later calls return early.
        mDictionary = mTPEngine.loadDictionary(mDictType, m_ChiDBlist, null) ? mTPEngine.getDictionary() : null;
    }

    /**
     * Sets prev_word as the committed word and joins up to number next-word predictions with
     * spliter, e.g. "你","好" with "|" gives "你|好". A null or empty spliter concatenates them.
     */
    @Override
    public String getNxtWordPrediction(String prev_word, String spliter, int number) {
        StringBuilder sb = new StringBuilder();
        // Gives "" when no engine is loaded or when there is no previous word.
        if (mDictionary == null || prev_word == null || prev_word.length() == 0)
            return "";

        // History is cleared so that predictions depend on prev_word alone.
        mDictionary.clearHistory();
        mDictionary.setWordCommitted(prev_word);
        Result result = mDictionary.retrieveNextWord();
        // Stops after number words or when the results run out. A number of 0 or less gives "".
        for (int i = 0; i < number && result.hasNext(); i++) {
            CharSequence nextWord = result.next();
            if (nextWord == null)
                break;
            // The spliter goes only between words, never before the first or after the last.
            if (null != spliter && spliter.length() > 0 && sb.length() > 0)
                sb.append(spliter);
            sb.append(nextWord);
        }

        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(DBG_TAG, "getNxtWordPrediction result=" + sb.toString());
        return sb.toString();
    }

    /**
     * First step of the contact dictionary move: the built tradchi_usr.png.contact.png and
     * simpchi_usr.png.contact.png become tc_contact_udb_tmp.png and sc_contact_udb_tmp.png,
     * which updateContactUDB later installs.
     */
    @Override
    public void moveContactUDBtoTmp(Context context) {
        // Traditional first, then simplified. A side with no built file is skipped.
        for (boolean bTrad : new boolean[] {true, false}) {
            File built = context.getFileStreamPath(getUDB(bTrad) + TouchpalEngine.CONTACT_UDB_EXT_NAME_TMP);
            if (built.exists()) {
                built.renameTo(context.getFileStreamPath(getContactUDB(bTrad, true)));
            }
        }
    }

    /**
     * Installs each *_contact_udb_tmp.png as *_contact_udb.png, which the next initialEngine
     * loads. Any existing target is deleted first so the temp file takes its place.
     */
    public static void updateContactUDB(Context context) {
        for (boolean bTrad : new boolean[] {true, false}) {
            File tmp = context.getFileStreamPath(getContactUDB(bTrad, true));
            if (tmp.exists()) {
                File dst = context.getFileStreamPath(getContactUDB(bTrad, false));
                if (dst.exists()) {
                    // The old target is deleted first so the rename can take its name.
                    dst.delete();
                }
                if (IMELog.isLoggable(DUMP_LOG))
                    IMELog.i(DBG_TAG, "Move " + tmp.getPath() + " to " + dst.getPath());

                tmp.renameTo(dst);
            }
        }
    }

    // Gives "tradchi_usr.png" for traditional and "simpchi_usr.png" for simplified, as TouchPalIME.
    private static String getUDB(boolean bTrad) {
        return (bTrad ? "tradchi_" : "simpchi_") + "usr.png";
    }

    /**
     * For example, getContactUDB(true, true) gives "tc_contact_udb_tmp.png" and
     * getContactUDB(false, false) gives "sc_contact_udb.png".
     */
    private static String getContactUDB(boolean bTrad, boolean bTmp) {
        return (bTrad ? "tc" : "sc") + (bTmp ? "_contact_udb_tmp.png" : "_contact_udb.png");
    }
}
