/*
 * Loads dictionary image files for the TouchPal engine and wraps the resulting Dictionary for
 * prediction, history, user words and known-word checks. loadDictionaries turns each inner list of
 * TPIMEDictInfo into image descriptors, either opened straight from package assets or first copied
 * into the app's private "db" directory, and then builds the Dictionary subclass chosen by the LDB
 * type. closeDictionary releases the dictionary and every descriptor, and loadDictionaries calls
 * it both before loading and after any failure. Every later operation needs mDictionary to be set
 * and reports a PDState, false or a fallback value when it is not. Prediction results are kept in
 * fields that callers read through the getters after a predict call.
 */
package com.htc.sense.ime.latinim.TP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.Dictionary.CurvePoint;
import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.FDImageDescriptor;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.daltedex.smartinput.engine5.PathImageDescriptor;
import com.daltedex.smartinput.engine5.Result;
import com.htc.sense.ime.TPIME.TPIMEDictInfo;
import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.HtcUserDictionaryManager;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.util.KeyQueue;
import com.htc.sense.ime.util.IMELog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The class of latinIME in using TouchPal engine.
 */
public class LatinTPEngine {

    private static final String TAG = "LatinTPEngine";
    public static final int MAX_WORD_SIZE = 63;
    /* contact user dictionary png name extension */
    public static final String CONTACT_UDB_EXT_NAME_TMP = ".contact.png";
    /* provider user dictionary png name extension */
    public static final String PROVIDER_UDB = ".provider.png";

    private Dictionary mDictionary;
    /**
     * One row per inner dictionary list passed to loadDictionaries. It is kept here, and not only
     * inside the Dictionary, so that closeDictionary can close each descriptor itself.
     */
    private IImageDescriptor[][] mDictionaryIDs;
    private boolean mSpellCorrectionEnabled = false;
    @SuppressWarnings("unused")
    private boolean mCompletionPromote = false;
    private Context mContext = null;

    /**
     * Shared by predict and predictCurve, so whichever of them ran last decides what
     * getPredictionResult returns.
     */
    private Result mPDResult;
    /**
     * Filled only by predictNextWord, kept apart from mPDResult so that a key search does not
     * replace next-word candidates.
     */
    private Result mPDNxtWrdResult;

    /**
     * The current state of Prediction.
     * <p>
     */
    public enum PDState {
        /**
         * Everything is fine.
         */
        OK,

        /**
         * The current prediction mode is not valid.
         */
        INVALID_PD_MODE,

        /**
         * No keys have been pressed.
         */
        NO_KEYS,

        /**
         * The application's dictionary is invalid.
         */
        INVALID_DICTIONARY,

        /**
         * The touchpal engine return null result.
         */
        NULL_RESULT,

        /**
         * The touchpal engine return zero result.
         */
        INVALID_RESULT,

        /**
         * The dictionary was not initialized, invalid.
         */
        DICTIONARY_NO_INIT,

        /**
         * Error occurs.
         */
        ERROR,
    }

    public LatinTPEngine(Context context) {
        mContext = context;
    }

    /**
     * Initialized means loadDictionaries finished and built a Dictionary; mDictionaryIDs alone
     * being set does not count.
     */
    public boolean isInited() {
        return (null != mDictionary);
    }

    /**
     * Any earlier dictionary is closed first, so a failed load leaves the engine uninitialized and
     * never half-replaced. A null or empty outer list returns false at once. Each inner list
     * becomes one descriptor array, using pack index 0 for the image check.
     */
    public boolean loadDictionaries(List<List<TPIMEDictInfo>> dicts, LatinIMInfo info) {
        closeDictionary();

        if (null == dicts || 0 == dicts.size()) {
            IMELog.w(false, TAG, "[loadDictionary] Dictionaries list invalid.");
            return false;
        }

        mDictionaryIDs = new IImageDescriptor[dicts.size()][];

        boolean result = true;
        int i = 0;
        // i counts only rows that were filled, so after a break the remaining rows of
        // mDictionaryIDs stay null; closeDictionary skips null rows.
        for (List<TPIMEDictInfo> dbs : dicts) {

            if (null == dbs) {
                IMELog.w(false, TAG, "[loadDictionary] dictionary's DBs config invalid.");
                result = false;
                break;
            }

            /* the i-nd dictionary's dbs IDs */
            IImageDescriptor[] dbIDs = new IImageDescriptor[dbs.size()];
            if (!initialDBs(0, dbs, dbIDs)) {
                IMELog.w(false, TAG, "[loadDictionary] dictionary's initialDBs() failed.");
                result = false;
                break;
            }

            mDictionaryIDs[i] = dbIDs;
            i++;
        }

        if (result) {
            try {
                // The LDB type picks which Dictionary subclass is built over the same descriptor
                // table. Each subclass gets the info object and pack index 0.
                switch (info.getLDBType()) {
                    case NM_QWERTY:
                        mDictionary = new DictionaryNMQwerty(info, 0, mDictionaryIDs);
                        break;
                    case NM_PHONE:
                        mDictionary = new DictionaryNMPhone(info, 0, mDictionaryIDs);
                        break;
                    case AC_QWERTY:
                        mDictionary = new DictionaryACQwerty(info, 0, mDictionaryIDs);
                        break;
                    case PV_SPELLCHECKER:
                        mDictionary = new DictionaryPVSpellChecker(info, 0, mDictionaryIDs);
                        break;
                    case OFF:
                        mDictionary = new DictionaryOFF(info, 0, mDictionaryIDs);
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException exception) {

                Log.w(TAG, "[loadDictionary] Loading Dictionary failed - IllegalArgumentException", exception);
                result = false;
            } catch (Exception exception) {

                Log.w(TAG, "[loadDictionary] Loading Dictionary failed.", exception);
                result = false;
            }
        }// if(result)

        // On failure this closes any descriptors already stored in mDictionaryIDs, and any
        // dictionary that was built.
        if (!result)
            closeDictionary();

        return result;
    }

    /**
     * The dictionary is closed before the images it was built from. Null rows and null entries are
     * skipped, so a table left partly filled by a failed load can still be closed. Calling this
     * twice is harmless, because both fields are nulled.
     */
    public void closeDictionary() {
        if (null != mDictionary) {
            mDictionary.close();
            mDictionary = null;
        }

        if (null != mDictionaryIDs) {
            for (IImageDescriptor[] dic : mDictionaryIDs) {
                if (null != dic) {
                    for (IImageDescriptor id : dic) {
                        if (null != id) {
                            id.close();
                        }
                    }// for(IImageDescriptor id: dic)
                }
            }
            mDictionaryIDs = null;
        }
    }

    /**
     * Returns null when not initialized; it only logs the error and does not throw.
     */
    public Dictionary getDictionary() {
        if (null == mDictionary) {
            IMELog.e(TAG, "[getDictionary] mDictionary is not initialized.");
        }

        return mDictionary;
    }

    // copies the input stream into the output stream and closes both
    private void copyFile(InputStream in, FileOutputStream out) {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.w("In copyFile():", e);
        }
    }

    /**
     * Location types 1 and 2 are both handed to initialOneDBInner, which picks the asset source
     * from the same field. Any other location type returns null, and initialDBs counts that as a
     * failed attempt.
     */
    private IImageDescriptor initialOneDB(TPIMEDictInfo oneInfo) {
        IImageDescriptor imgDescriptor = null;
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG,
                    "[initialOneDB] (location,package,version)=(" + oneInfo.dict_loc_type + "," + oneInfo.dict_loc
                    + (LatinTPEngineInfo.isAdvancedDictionary(oneInfo.dict_loc, mContext) ? ",Advance" : "") + ")");
        }

        if (1 == oneInfo.dict_loc_type) {
            imgDescriptor = initialOneDBInner(oneInfo);
        } else if (2 == oneInfo.dict_loc_type) {
            imgDescriptor = initialOneDBInner(oneInfo);
        }
        return imgDescriptor;
    }

    @SuppressLint("UseStringBufferForStringAppends")
    private IImageDescriptor initialOneDBInner(TPIMEDictInfo oneInfo) {
        IImageDescriptor imgDescriptor = null;
        int iFormat = 2;
        String imageFilePath = oneInfo.file_path + File.separator + oneInfo.file_name;
        Context context = mContext;

        AssetManager am = null;
        if (1 == oneInfo.dict_loc_type) {
            am = context.getAssets();
        } else if (2 == oneInfo.dict_loc_type) {
            am = LatinTPEngineInfo.getPackageAssetManager(oneInfo.dict_loc, context);
        }

        if (null == am) {
            Log.w(TAG, "[initialOneDBInner] Load (location,package)=("
                    + oneInfo.dict_loc_type + "," + oneInfo.dict_loc + ") failed...");
        } else {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(TAG, "[initialOneDBInner] (type,from,path,name)=("
                        + oneInfo.dict_type + "," + oneInfo.dict_from_type + ","
                        + oneInfo.file_path + "," + oneInfo.file_name + ")");
            }

            try {
                // maps the dictionary type to the engine's image format
                switch (oneInfo.dict_type) {
                    case 1:
                        iFormat = 1;
                        break;
                    case 2:
                        break;
                    case 3:
                        iFormat = 3;
                        break;
                    case 4:
                        iFormat = 4;
                        break;
                    case 5:
                        iFormat = 6;
                        break;
                    case 6:
                        iFormat = 7;
                        break;
                    default:
                        Log.w(TAG, "Unknown dict type:" + oneInfo.dict_type);
                        return imgDescriptor;
                }
                // A descriptor is built only when dict_from_type is 1; any other value leaves
                // imgDescriptor null.
                if (1 == (oneInfo.dict_from_type)) {
                    // Types 2, 3 and 4 are used through a writable copy in the private "db"
                    // directory. Types 1, 5 and 6 are read in place from the asset file descriptor
                    // in the else branch.
                    if (oneInfo.dict_type != 1
                            && oneInfo.dict_type != 5
                            && oneInfo.dict_type != 6) {
                        File udbDir = mContext.getDir("db", Context.MODE_PRIVATE);
                        File file = new File(udbDir, oneInfo.file_name);
                        // A copy at or above 20971520 bytes is deleted here, so the exists() check
                        // below fails and a fresh copy is made from the asset.
                        if (file.exists() && file.length() >= 20971520L) {
                            Log.w(TAG, "UDB size too large(" + file.length() + ") delete it and create new udb result:" + file.delete());
                        }

                        // An existing copy is reused unless dict_update asks for a refresh.
                        // Otherwise it is overwritten, which discards whatever the engine had
                        // written into it.
                        if (!file.exists() || oneInfo.dict_update) {
                            FileOutputStream outputStream = new FileOutputStream(file);
                            int pos = 0;
                            // The asset name is the file name without the contact or provider
                            // extension. For example, path "dict" with file "en.contact.png" gives
                            // "dict/en.contact.png", and trimming the 12 characters of
                            // ".contact.png" leaves the asset "dict/en". The trim cuts from the
                            // end, so the name is expected to end with the extension.
                            if (oneInfo.file_name.contains(LatinTPEngine.CONTACT_UDB_EXT_NAME_TMP)) {
                                pos = imageFilePath.length() - LatinTPEngine.CONTACT_UDB_EXT_NAME_TMP.length();
                                imageFilePath = imageFilePath.substring(0, pos);
                            } else if (oneInfo.file_name.contains(LatinTPEngine.PROVIDER_UDB)) {
                                pos = imageFilePath.length() - LatinTPEngine.PROVIDER_UDB.length();
                                imageFilePath = imageFilePath.substring(0, pos);
                            }
                            InputStream inputStream = am.open(imageFilePath);
                            copyFile(inputStream, outputStream);
                        }

                        try {
                            // The descriptor points at the copied file by absolute path. If the
                            // constructor rejects it, the result stays null and the caller
                            // retries.
                            imgDescriptor = new PathImageDescriptor(file.getAbsolutePath(), iFormat);
                        } catch (IllegalArgumentException iae) {
                            Log.w(TAG, "Error loading file:" + file.getAbsolutePath(), iae);
                        }

                        if (IMELog.isLoggable(Log.DEBUG)) {
                            IMELog.i(TAG, "[initialOneDBInner] Type=" + oneInfo.dict_type + ", path=" + file.getAbsolutePath());
                        }
                    } else {
                        // openFd works only on assets stored uncompressed in the package.
                        // available() on the fresh stream is passed as the image length.
                        FileInputStream fis = am.openFd(imageFilePath).createInputStream();
                        try {
                            imgDescriptor = new FDImageDescriptor(fis.getFD(), fis.available(), iFormat);
                        } catch (IllegalArgumentException iae) {
                            Log.w(TAG, "Error loading file:" + imageFilePath, iae);
                        }
                        if (IMELog.isLoggable(Log.DEBUG)) {
                            IMELog.i(TAG, "[initialOneDBInner] File path=" + imageFilePath);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "In initialOneDBInner():", e);
            }
        }
        return imgDescriptor;
    }

    /**
     * Only types 2, 3 and 4 are removed, because only those are copied into the private "db"
     * directory by initialOneDBInner. Assets read in place are never deleted.
     */
    private void deleteOneDB(TPIMEDictInfo oneInfo) {
        switch (oneInfo.dict_type) {
            case 2:
            case 3:
            case 4:
                File udbDir = mContext.getDir("db", Context.MODE_PRIVATE);
                File file = new File(udbDir, oneInfo.file_name);
                if (file.exists()) {
                    boolean res = file.delete();
                    IMELog.w(false, TAG, "[deleteOneDB] Dictionary Image check fail, delete Dictionary:" + file.getPath() + ", " + res);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills dbIDs[i] from dictInfo[i], trying each entry up to 3 times. It stops at the first
     * entry that still has no descriptor, and returns false then, or when a parameter is null or
     * the lengths differ.
     */
    private boolean initialDBs(int dicPack, List<TPIMEDictInfo> dictInfo, IImageDescriptor dbIDs[]) {
        boolean result = true;
        IImageDescriptor imgDescriptor = null;

        if (null != dictInfo && null != dbIDs) {
            int count = dictInfo.size();

            if (count == dbIDs.length) {
                for (int i = 0; i < count; i++) {
                    TPIMEDictInfo oneInfo = dictInfo.get(i);
                    boolean initDone = false;

                    // A retry helps after a format mismatch: deleteOneDB removes the bad copy, so
                    // the next initialOneDB call copies the asset again before the check is
                    // repeated.
                    for (int j = 0; !initDone && j < 3; j++) {

                        dbIDs[i] = initialOneDB(oneInfo);
                        if (dbIDs[i] == null) {
                            IMELog.e(TAG, "initialOneDB() fail. retry#" + j);
                        } else if (oneInfo.dict_type != 5
                                && oneInfo.dict_type != 6
                                && !Dictionary.checkImageMatch(dicPack, dbIDs[i])) {
                            IMELog.e(TAG, "DB data format is invalid. retry#" + j);
                            imgDescriptor = dbIDs[i];
                            if (imgDescriptor instanceof PathImageDescriptor) {
                                ((PathImageDescriptor) imgDescriptor).close();
                            } else if (imgDescriptor instanceof FDImageDescriptor) {
                                ((FDImageDescriptor) imgDescriptor).close();
                            }
                            imgDescriptor = null;
                            dbIDs[i] = null;

                            deleteOneDB(oneInfo);
                            continue;
                        } else {
                            if (IMELog.isLoggable(Log.DEBUG)) {
                                IMELog.d(TAG, "Image init done.");
                            }
                            initDone = true;
                        }
                    }
                    // After three failed attempts the slot is still null, so the whole list fails.
                    // Descriptors already placed in earlier slots are left in dbIDs.
                    if (null == dbIDs[i]) {
                        result = false;
                        break;
                    }
                }// for(int i=0;i<count;i++)
            } else {
                Log.w(TAG, "[initialDBs] Count mismatch...");
                result = false;
            }
        } else {
            Log.w(TAG, "[initialDBs] parameter error..");
            result = false;
        }

        return result;
    }

    public boolean isSpellCorrectionEnabled() {
        return mSpellCorrectionEnabled;
    }

    /**
     * The flag changes only when the option actually reached the engine, so
     * isSpellCorrectionEnabled reports the last setting that was applied.
     */
    public void setSpellCorrectionMode(boolean en) {
        if (null == mDictionary) {
            IMELog.w(TAG, "[setSpellCorrectionMode] TouchPal engine is not initialized.");
        } else {
            mDictionary.setOption(8192, en);
            mSpellCorrectionEnabled = en;

        }
    }

    public boolean isCompletionPromoteEnabled() {
        return mCompletionPromote;
    }

    public void setCompletionPromoteMode(boolean en) {
    }

    //Context
    public PDState clearContext() {
        // Clears the engine's word history. The next next-word prediction then has no earlier
        // words to work from.
        if (null == mDictionary) {
            IMELog.w(false, TAG, "[clearContext] mDictionary is not initialized.");
            return PDState.DICTIONARY_NO_INIT;
        }

        mDictionary.clearHistory();
        return PDState.OK;
    }

    /**
     * Words are added to the engine history one by one in list order; call clearContext first to
     * replace the history rather than extend it.
     */
    public PDState setContext(ArrayList<String> words) {
        if (null == mDictionary) {
            IMELog.w(false, TAG, "[setContext] mDictionary is not initialized.");
            return PDState.DICTIONARY_NO_INIT;
        }

        for (String word : words) {
            mDictionary.addHistory(word);
        }
        return PDState.OK;
    }

    //Prediction
    public Result getPredictionResult() {
        return mPDResult;
    }

    public Result getNextWordPredictionResult() {
        return mPDNxtWrdResult;
    }

    /**
     * The old result is cleared first, so after any failure getPredictionResult returns null and
     * never a stale list. An empty queue is checked before the dictionary, so it reports NO_KEYS
     * even when uninitialized. NULL_RESULT means the engine returned nothing, and INVALID_RESULT
     * means a result with no candidates.
     */
    public PDState predict(KeyQueue keyQueue) {
        mPDResult = null;

        if (0 == keyQueue.size()) {
            Log.i(TAG, "[predict] empty KeyQueue");
            return PDState.NO_KEYS;
        }

        if (null == mDictionary) {
            Log.w(TAG, "[predict] mDictionary is not initialized.");
            return PDState.DICTIONARY_NO_INIT;
        }

        if (IMELog.isLoggable(Log.VERBOSE)) {
            keyQueue.dump();
        }

        mPDResult = mDictionary.search(keyQueue.getIndexes());

        if (null == mPDResult) {
            Log.e(TAG, "[predict] Null result from TP engine");
            return PDState.NULL_RESULT;
        }

        if (!mPDResult.hasNext()) {
            Log.w(TAG, "[predict] Zero result from TP engine");
            return PDState.INVALID_RESULT;
        }
        return PDState.OK;
    }

    /**
     * Uses the history built by setContext and by committed words. It has no key input, so NO_KEYS
     * is never returned here.
     */
    public PDState predictNextWord() {
        mPDNxtWrdResult = null;
        if (null == mDictionary) {
            Log.w(TAG, "[predictNextWord] Dictionary is not initialized.");
            return PDState.DICTIONARY_NO_INIT;
        }

        mPDNxtWrdResult = mDictionary.retrieveNextWord();

        if (null == mPDNxtWrdResult) {
            Log.e(TAG, "[predictNextWord] Null result from TP engine");
            return PDState.NULL_RESULT;
        }

        if (!mPDNxtWrdResult.hasNext()) {
            Log.w(TAG, "[predictNextWord] Zero result from TP engine");
            return PDState.INVALID_RESULT;
        }
        return PDState.OK;
    }

    /**
     * Works like predict for a swipe path and writes the same mPDResult field. The false argument
     * is passed to curveSearch unchanged.
     */
    public PDState predictCurve(List<CurvePoint> points) {
        mPDResult = null;

        if (0 == points.size()) {
            Log.w(TAG, "[predictCurve] No curve points.");
            return PDState.NO_KEYS;
        }

        if (null == mDictionary) {
            Log.w(TAG, "[predictCurve] mDictionary is not initialized.");
            return PDState.DICTIONARY_NO_INIT;
        }

        mPDResult = mDictionary.curveSearch(points, false);

        if (null == mPDResult) {
            Log.e(TAG, "[predictCurve] Null result from TP engine");
            return PDState.NULL_RESULT;
        }

        if (!mPDResult.hasNext()) {
            Log.w(TAG, "[predictCurve] Zero result from TP engine");
            return PDState.INVALID_RESULT;
        }
        return PDState.OK;
    }

    //User Dictionary
    public PDState addWord(String words) {
        if (null == mDictionary) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.w(true, TAG, "[addWord] add word = [" + words + "] fail because mDictionary is not init.");
            }
            return PDState.DICTIONARY_NO_INIT;
        }

        boolean isExist = mDictionary.doesWordExist(words);

        if (false == isExist) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(true, TAG, "[addWord] add word = [" + words + "]");
            }
            try {
                mDictionary.addUserWord(words, null, 3);
                HtcUserDictionaryManager.addWord(words, null, 250, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                return PDState.ERROR;
            }
        }
        return PDState.OK;
    }

    /**
     * Engine-only counterpart of addWord. Words longer than LatinIMInfo.getMAXWORDSIZE() are
     * dropped, yet still report OK, so callers cannot tell them apart from a successful add.
     */
    public PDState syncAddWord(String words) {
        if (words.length() > LatinIMInfo.getMAXWORDSIZE()) {
            IMELog.w(true, TAG, "[syncAddWord] Invalid size : <" + words + "> size=" + words.length());

            return PDState.OK;
        }

        if (null != mDictionary) {
            boolean isExist = mDictionary.doesWordExist(words);
            if (false == isExist) {
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(true, TAG, "[syncAddWord] add word = [" + words + "]");
                }

                try {
                    mDictionary.addUserWord(words, null, 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return PDState.ERROR;
                }
            } else {
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.w(true, TAG, "[syncAddWord] add word = [" + words + "] exist");
                }
            }
            return PDState.OK;
        } else {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.w(true, TAG, "[syncAddWord] add word = [" + words + "] fail because mDictionary is not init.");
            }
            return PDState.DICTIONARY_NO_INIT;
        }
    }

    /**
     * Removes a word from the engine only if doesWordExist finds it. A missing word or an
     * oversized word still returns OK.
     */
    public PDState syncDelWord(String words) {
        if (words.length() > LatinIMInfo.getMAXWORDSIZE()) {
            IMELog.w(true, TAG, "[syncDelWord] Invalid size : <" + words + "> size=" + words.length());

            return PDState.OK;
        }

        if (null != mDictionary) {
            boolean isExist = mDictionary.doesWordExist(words);
            if (isExist) {
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(true, TAG, "[syncDelWord] delete word = [" + words + "]");
                }
                try {
                    mDictionary.removeUserWord(words, 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return PDState.ERROR;
                }
            } else {
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.w(true, TAG, "[syncDelWord] delete word = [" + words + "] doesn't exist");
                }
            }
            return PDState.OK;
        } else {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.w(true, TAG, "[syncDelWord] delete word = [" + words + "] fail because mDictionary is not init");
            }
            return PDState.DICTIONARY_NO_INIT;
        }
    }

    /**
     * Tells the engine that the word was committed; returns false only when no dictionary is
     * loaded.
     */
    public boolean onWordCommit(CharSequence word) {
        if (null == mDictionary) {
            IMELog.e(false, TAG, "[onWordCommit] mDictionary is not initialized.");
            return false;
        }

        mDictionary.setWordCommitted(word);
        return true;
    }

    public void learnText(String word) {
        if (null == mDictionary) {
            IMELog.e(false, TAG, "[learnText] mDictionary is not initialized.");
        } else {
            mDictionary.learnText(word, 0);
        }
    }

    /**
     * Without a dictionary every word counts as known, so it will not be auto-corrected. A
     * trailing character that is not a letter or digit gets a second try without it. For example,
     * "Hello," fails as is, and then "Hello" is tried, followed by "hello".
     */
    public boolean isKnownWord(String word) {
        if (null == mDictionary) {
            IMELog.i(true, TAG, "[isKnownWord] mDictionary is not initialized, ignore word:[" + word + "] check");
            //Disable auto correct
            return true;
        }

        String handledWord = null;
        if (!TextUtils.isEmpty(word) && !FeatureTextReselection.isLetterOrDigit(word.charAt(word.length() - 1))) {
            //remove specialChar
            handledWord = word.substring(0, word.length() -1);
        }
        return (isKnownWordInner(word) || (null != handledWord && isKnownWordInner(handledWord)));
    }

    /**
     * Empty and single-character words count as known; words longer than the max size count as
     * unknown. After an exact miss, the lowercase form is tried only for mixed-case words. For
     * example, "Paris" also tries "paris", while all-caps "NASA" is checked only as written. Both
     * case conversions use the default locale.
     */
    private boolean isKnownWordInner(String word) {
        if (!TextUtils.isEmpty(word) && word.length() != 1) {
            if (word.length() <= LatinIMInfo.getMAXWORDSIZE()) {
                boolean isExist = mDictionary.doesWordExist(word);
                if (!isExist) {
                    boolean bFlag = true;
                    if (word.equals(word.toUpperCase())) {
                        bFlag = false;
                    }

                    String lowerCase = word.toLowerCase();
                    if (bFlag && !lowerCase.equals(word)) {
                        isExist = mDictionary.doesWordExist(lowerCase);
                    }
                }
                return isExist;
            }
            return false;
        }
        return true;
    }

    /**
     * Same rules as isKnownWordInner without the punctuation retry, except that all-caps words
     * also fall back to lowercase. For example, "HELLO" is found through "hello".
     */
    public boolean isKnownWord_forSpellChecker(String word) {
        if (null == mDictionary) {
            IMELog.i(true, TAG, "[isKnownWord] mDictionary is not initialized, ignore word:[" + word + "] check");
            //Disable auto correct
            return true;
        }

        if (!TextUtils.isEmpty(word) && word.length() != 1) {
            if (word.length() <= LatinIMInfo.getMAXWORDSIZE()) {
                boolean isExist = mDictionary.doesWordExist(word);
                if (!isExist) {
                    String lowerCase = word.toLowerCase();
                    if (!lowerCase.equals(word)) {
                        isExist = mDictionary.doesWordExist(lowerCase);
                    }
                }
                return isExist;
            }
            return false;
        }
        return true;
    }

    /**
     * Writes one debug line for a candidate: its text, evidence count, both tags and the source
     * dictionary handle in hex. A second part lists every display evidence entry with its index.
     */
    public void dumpDicItem(DictionaryItem ditem, int index) {

        StringBuilder sb = new StringBuilder();
        sb.append("candidate#").append(index).append("=[").append(ditem.toString()).append("]")
                .append(", EvidenceCount=").append(ditem.getEvidenceCount())
                .append(", tag=0x").append(Integer.toHexString(ditem.getTag()))
                .append(", UI tag=0x").append(Integer.toHexString(ditem.getUITag()))
                .append(", which dictionary=0x").append(Integer.toHexString(ditem.getSourceDicHandle()));

        sb.append("\n DisplayEvidence:");
        CharSequence[] evidence = ditem.getDisplayEvidence();
        for (int i = 0; i < evidence.length; i++) {
            sb.append("#").append(i).append("[").append(evidence[i]).append("]");
        }

        IMELog.d(true, TAG, sb.toString());
    }
}
