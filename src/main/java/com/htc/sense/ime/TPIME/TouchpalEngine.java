/*
 * Loads TouchPal dictionary images for an east and a west engine instance and wraps each set in a
 * Dictionary subclass that asks a registered callback for the characters behind each key code.
 * loadDictionary and loadWestDictionary close what they held before, then build one
 * IImageDescriptor per TPIMEDictInfo through initialDictionaries, initialOneDictionary and
 * initialOneDictionaryInner. The descriptors are handed to the Dictionary constructor as a
 * single-row two-dimensional array. An image comes from this app's assets, another package's
 * assets, an app-private user-database copy read into memory, or a path under external storage.
 * setContext must be called before loading or writing, since asset access and private file IO go
 * through mContext. Each listener caches the last key code and its mapped characters, and its
 * precise and correction expansions share that cache; writeDictionary saves in-memory user
 * databases back to private files.
 */
package com.htc.sense.ime.TPIME;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.daltedex.smartinput.engine5.BytesImageDescriptor;
import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.FDImageDescriptor;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.daltedex.smartinput.engine5.PathImageDescriptor;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.IMELog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TouchpalEngine {
    private static final String DEBUG_TAG = "TouchpalEngine_J";
    private static final int DEBUG_DUMP = 1;
    private static final int DEBUG = 3;

    /**
     * Descriptors backing mDictionary, one per entry of the last list given to loadDictionary;
     * kept so the next load can close them.
     */
    private IImageDescriptor[] mIds;
    /**
     * Descriptors backing mWestDictionary, closed by the next loadWestDictionary call.
     */
    private IImageDescriptor[] mWestIds;
    private Dictionary mDictionary = null;
    private Context mContext = null;

    private Dictionary mWestDictionary = null;
    /**
     * Key code whose mapping is cached in mDict_Map_Chars. While a call repeats this code and the
     * cache is non-null, the east listener reuses the array without calling mCB again.
     */
    int mDict_Last_Code = 0;
    /**
     * Characters mCB returned for mDict_Last_Code: element 0 feeds precise expansion, and the rest
     * feed correction on non-phone keyboards. Null forces a refetch on the next call, even for the
     * same code.
     */
    char[] mDict_Map_Chars = null;

    // west
    int mDict_West_Last_Code = 0;
    /**
     * West copy of the code-to-characters cache, filled from mWestCB and used only by
     * TouchpalDictionaryWestListener.
     */
    char[] mDict_West_Map_Chars = null;

    /**
     * When a UDB file name contains this suffix, initialOneDictionaryInner copies the asset named
     * by the path with the suffix removed.
     */
    public static final String CONTACT_UDB_EXT_NAME_TMP = ".contact.png";
    /**
     * Same suffix handling as CONTACT_UDB_EXT_NAME_TMP, for provider UDB files.
     */
    public static final String PROVIDER_UDB = ".provider.png";

    /**
     * Supplies the characters mapped to a key code to the TouchPal dictionaries, and takes the key
     * events sent back from the engine.
     */
    public interface KeyCodeHandlerCallback {
        void onKeyDown(int keycode);
        /**
         * Returns the characters mapped to a key code, with element 0 being the precise one; both
         * listeners use it for precise and correction expansion, and a null result means no
         * mapping.
         */
        char[] onCorrectionExpandInputCode(int PrimaryCode);
    }

    /**
     * We use two callbacks instead of only one: some languages use the east
     * and west TouchPal keyboards together, so the engine is configured with
     * two independent callbacks, mCB for the east keyboard and mWestCB for the
     * west keyboard.
     */
    KeyCodeHandlerCallback mCB = null;
    KeyCodeHandlerCallback mWestCB = null;

    /**
     * Leaves everything null; setContext and a load method must follow before any dictionary
     * exists.
     */
    public TouchpalEngine() {
        mDictionary = null;
        mContext = null;
        mCB = null;
    }

    /**
     * True only in portrait orientation with a current SIP id of 10, 8 or 12; with no current SIP
     * the id stays 0 and the result is false. The east listener uses it to suppress precise
     * expansion and to keep element 0 in correction.
     */
    protected boolean isPhoneKeyboard() {
        int sip_id = 0;
        boolean bIsPhoneKeyboard = false;
        if (null != HTCIMMData.mCurrSIP) {
            sip_id = HTCIMMData.mCurrSIP.getSIPData().sipID;
        }
        if (com.htc.sense.ime.HTCIMMData.mOrientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            // SIP IDs of the phone-pad layouts
            if (sip_id == 10 || sip_id == 8 || sip_id == 12) {
                bIsPhoneKeyboard = true;
            }
        }
        return bIsPhoneKeyboard;
    }
    
    /**
     * Replaces the east dictionary: it checks the engine type and list, closes the old Dictionary
     * and descriptors, builds new descriptors and wraps them in TouchpalDictionaryListener. It
     * returns false on any failure, and mDictionary is then null. A null newCallback keeps the
     * previous mCB.
     */
    public boolean loadDictionary(
            int engineType,
            List<TPIMEDictInfo> dictInfoList,
            KeyCodeHandlerCallback newCallback) {
        boolean bRet = false;

        // Accepted engine types are 0, 1, 2, 3 and 5; any other value returns false before the
        // current dictionary is touched.
        if (1 != engineType && 2 != engineType && 3 != engineType
                && 5 != engineType && 0 != engineType) {
            Log.w(DEBUG_TAG, "[loadDictionary] Inputtype invalid, value=" + engineType);
            return bRet;
        }
        if (null == dictInfoList || 0 == dictInfoList.size()) {
            Log.w(DEBUG_TAG, "[loadDictionary] Dictionaries list invalid.");
            return bRet;
        }

        // Closed before the new descriptors are built, so after any failure below no east
        // dictionary remains.
        if (mDictionary != null) {
            mDictionary.close();
            mDictionary = null;
        }

        // close the previous image descriptors
        if (mIds != null) {
            for (int i = 0; i < mIds.length; i++) {
                IImageDescriptor id = mIds[i];
                if (id != null) {
                    id.close();
                }
            }
        }

        // Sized to the list so the count check in initialDictionaries passes.
        mIds = new IImageDescriptor[dictInfoList.size()];

        // do/while(false) lets each failing step break straight to the return with bRet still
        // false.
        do {
            if (!initialDictionaries(engineType, dictInfoList, mIds)) {
                break;
            }
            if (newCallback != null) {
                mCB = newCallback;
            }
            try {
                mDictionary = new TouchpalDictionaryListener(engineType,
                        tranIDescriptors(mIds));
            } catch (IllegalArgumentException e) {
                // the engine failed to start: delete the cached images
                IMELog.w(false, DEBUG_TAG, "Fail to initial TouchPal Engine", "", e);
                String[] lsFile = {"cangjie_ram.png", "simeple_cangjie_ram.png",
                        "bihua_ram.png", "english_ram.png"};
                for(String sFile :lsFile){
                    File fFile = new File("/data/data/com.htc.sense.ime/files", sFile);
                    if(fFile.exists()){
                        fFile.delete();
                    }
                }
                bRet = false;
                break;
            } catch (Exception e) {
                Log.w(DEBUG_TAG, "Loading Dictionary type:" + engineType
                        + " failed.", e);
                break;
            }
            bRet = true;
        } while (false);

        return bRet;
    }

    /**
     * Saves the in-memory images of dict_type 2 and 3 to app-private files named by file_name,
     * replacing the old contents. imageDescriptor is set only by initialOneDictionaryInner for UDB
     * entries, so entries that were never loaded are skipped. A failure on one entry is logged and
     * the rest still run.
     */
    public void writeDictionary(List<TPIMEDictInfo> dictInfoList) {
        for (TPIMEDictInfo info : dictInfoList) {
            if (2 == info.dict_type || 3 == info.dict_type) {
                if (info.imageDescriptor != null) {
                    FileOutputStream fos;
                    try {
                        fos = mContext.openFileOutput(info.file_name, Context.MODE_PRIVATE);
                        byte[] data = info.imageDescriptor.getData();
                        fos.write(data);
                        IMELog.d(DEBUG_TAG, "[writeDictionary] Data size : " + data.length);
                        fos.close();
                    } catch (Exception e) {
                        Log.w(DEBUG_TAG, "write dictionary Fail:" + info.file_name, e);
                    }
                }
            }
        }
    }

    /**
     * West counterpart of loadDictionary: it builds a TouchpalDictionaryWestListener and keeps
     * mWestCB unless a new callback is given. Exceptions from the Dictionary constructor are not
     * caught here and reach the caller.
     */
    public boolean loadWestDictionary(
            int engineType,
            List<TPIMEDictInfo> dictInfoList,
            KeyCodeHandlerCallback newCallback) {
        boolean bRet = false;
        if (mWestDictionary != null) {
            mWestDictionary.close();
        }

        // close the previous west image descriptors
        if (mWestIds != null) {
            for (int i = 0; i < mWestIds.length; i++) {
                IImageDescriptor id = mWestIds[i];
                if (id != null) {
                    id.close();
                }
            }
        }

        // Unlike loadDictionary, there is no check on the engine type or list. A null list
        // throws here.
        mWestIds = new IImageDescriptor[dictInfoList.size()];
        do {
            if (!initialDictionaries(engineType, dictInfoList, mWestIds)) {
                break;
            }
            if (newCallback != null) {
                mWestCB = newCallback;
            }
            mWestDictionary = new TouchpalDictionaryWestListener(engineType,
                    tranIDescriptors(mWestIds));
            bRet = true;
        } while (false);
        return bRet;
    }

    /**
     * Closes and clears both dictionaries; the descriptor arrays are left as they are and are
     * closed by the next load call.
     */
    public void closeDictionary() {
        if (mDictionary != null) {
            mDictionary.close();
            mDictionary = null;
        }
        if (mWestDictionary != null) {
            mWestDictionary.close();
            mWestDictionary = null;
        }
    }

    /**
     * Must be set before loading or writing: the asset managers, getFileStreamPath and
     * openFileOutput all go through it.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public Dictionary getDictionary() {
        return mDictionary;
    }

    public Dictionary getWestDictionary() {
        return mWestDictionary;
    }
    
    /**
     * East dictionary whose expansion hooks the engine calls per key code. On a non-phone keyboard
     * a precise call followed by a correction call for the same code queries mCB only once,
     * because both hooks share the outer cache.
     */
    private class TouchpalDictionaryListener extends Dictionary {
        public TouchpalDictionaryListener(int dictionaryID,
                IImageDescriptor[][] descriptors) {
            super(dictionaryID, descriptors);
        }

        @Override
        protected char[] onPreciseExpandInputCode(int primaryCode) {
            char[] chars = null;

            if (IMELog.isLoggable(1)) {
                IMELog.i(false, DEBUG_TAG,
                        "onPreciseExpandInputCode code(H)=0x" + Integer.toHexString(primaryCode)
                                + " ,code(D)=" + primaryCode);
            }

            do {
                if (isPhoneKeyboard()) {
                    break;
                }
                // Refetch only when the code changed or the last fetch gave null; a repeated code
                // with a non-null cached mapping reuses the array.
                if (primaryCode != mDict_Last_Code || mDict_Map_Chars == null) {
                    mDict_Last_Code = primaryCode;
                    if (mCB != null) {
                        mDict_Map_Chars = mCB
                                .onCorrectionExpandInputCode(primaryCode);
                    } else {
                        mDict_Map_Chars = null;
                    }
                }

                // use the first character, ignore other characters
                if (mDict_Map_Chars != null) {
                    char[] chars_precise = { mDict_Map_Chars[0] };

                    if (IMELog.isLoggable(1)) {
                        Log.e(DEBUG_TAG,
                                "onPreciseExpandInputCode return char="
                                        + chars_precise[0]);
                    }
                    chars = chars_precise;
                    break;
                }
            } while (false);

            return chars;
        }

        @Override
        protected char[] onSymbolExpandInputCode(int primaryCode) {
            if (IMELog.isLoggable(1)) {
                IMELog.i(false, DEBUG_TAG,
                        "onSymbolExpandInputCode code=0x"
                                + Integer.toHexString(primaryCode)
                                + " ,code(D)=" + primaryCode);
            }
            return null;
        }

        @Override
        protected char[] onCorrectionExpandInputCode(int primaryCode) {
            char[] chars = null;

            if (IMELog.isLoggable(1)) {
                IMELog.i(false, DEBUG_TAG,
                        "onCorrectionExpandInputCode code=0x"
                                + Integer.toHexString(primaryCode)
                                + " ,code(D)=" + primaryCode);
            }

            if (primaryCode != mDict_Last_Code || mDict_Map_Chars == null) {
                mDict_Last_Code = primaryCode;
                if (mCB != null) {
                    mDict_Map_Chars = mCB
                            .onCorrectionExpandInputCode(primaryCode);
                } else {
                    mDict_Map_Chars = null;
                }
            }
            // the phone keyboard keeps all mapped chars, the others skip the 0th
            if (mDict_Map_Chars != null) {
                if (isPhoneKeyboard()) {
                    // A new array is built, so the returned chars and the cached mDict_Map_Chars
                    // are separate objects.
                    char aa[] = new char[mDict_Map_Chars.length];
                    for (int ii = 0; ii < mDict_Map_Chars.length; ii++) {
                        aa[ii] = mDict_Map_Chars[ii];
                    }
                    chars = aa;

                } else {
                    // A one-char mapping has no correction candidates; chars is still null at this
                    // point.
                    if (1 == mDict_Map_Chars.length) {
                        return chars;
                    }
                    char aa[] = new char[mDict_Map_Chars.length - 1];
                    for (int ii = 1; ii < mDict_Map_Chars.length; ii++) {
                        aa[ii - 1] = mDict_Map_Chars[ii];
                    }
                    chars = aa;
                }
                if (IMELog.isLoggable(1)) {
                    for (int i = 0; i < chars.length; i++) {
                        IMELog.i(DEBUG_TAG,
                                "onCorrectionExpandInputCode return char["
                                        + i + "]=" + chars[i]);
                    }
                }
            }

            return chars;
        }
    }
    
    /**
     * West dictionary that mirrors the east listener but uses mWestCB and the mDict_West_* cache,
     * and never checks isPhoneKeyboard.
     */
    private class TouchpalDictionaryWestListener extends Dictionary {

        public TouchpalDictionaryWestListener(int dictionaryID,
                IImageDescriptor[][] descriptor) {
            super(dictionaryID, descriptor);

        }

        @Override
        protected char[] onPreciseExpandInputCode(int primaryCode) {
            char[] chars = null;

            if (IMELog.isLoggable(1)) {
                IMELog.i(false, DEBUG_TAG,
                        "west, onPreciseExpandInputCode code(H)=0x"
                                + Integer.toHexString(primaryCode)
                                + " ,code(D)=" + primaryCode);
            }

            do {

                // Same cache rule as the east listener: refetch from mWestCB only for a new code
                // or a null cached mapping.
                if (primaryCode != mDict_West_Last_Code
                        || mDict_West_Map_Chars == null) {
                    mDict_West_Last_Code = primaryCode;
                    if (mWestCB != null) {
                        mDict_West_Map_Chars = mWestCB
                                .onCorrectionExpandInputCode(primaryCode);
                    } else {
                        mDict_West_Map_Chars = null;
                    }
                }
                // use the first character, ignore other characters
                if (mDict_West_Map_Chars != null) {
                    char[] chars_precise = { mDict_West_Map_Chars[0] };

                    if (IMELog.isLoggable(1)) {
                        IMELog.i(DEBUG_TAG,
                                "west, onPreciseExpandInputCode return char="
                                        + chars_precise[0]);
                    }
                    chars = chars_precise;
                    break;
                }
            } while (false);

            return chars;
        }

        @Override
        protected char[] onSymbolExpandInputCode(int primaryCode) {
            if (IMELog.isLoggable(1)) {
                IMELog.i(false, DEBUG_TAG,
                        "west, onSymbolExpandInputCode code=0x"
                                + Integer.toHexString(primaryCode)
                                + " ,code(D)=" + primaryCode);
            }
            return null;
        }

        @Override
        protected char[] onCorrectionExpandInputCode(int primaryCode) {
            char[] chars = null;

            if (IMELog.isLoggable(1)) {
                IMELog.i(false, DEBUG_TAG,
                        "west, onCorrectionExpandInputCode code=0x"
                                + Integer.toHexString(primaryCode)
                                + " ,code(D)=" + primaryCode);
            }

            if (primaryCode != mDict_West_Last_Code
                    || mDict_West_Map_Chars == null) {
                mDict_West_Last_Code = primaryCode;
                if (mWestCB != null) {
                    mDict_West_Map_Chars = mWestCB
                            .onCorrectionExpandInputCode(primaryCode);
                } else {
                    mDict_West_Map_Chars = null;
                }
            }

            // skip the 0th mapped char
            if (mDict_West_Map_Chars != null) {
                if (1 != mDict_West_Map_Chars.length) {
                    char aa[] = new char[mDict_West_Map_Chars.length - 1];
                    for (int ii = 1; ii < mDict_West_Map_Chars.length; ii++){
                        aa[ii -1] = mDict_West_Map_Chars[ii];
                    }
                    chars = aa;
                    for(int i=0;i<chars.length;i++){
                        if (IMELog.isLoggable(1)) {
                            IMELog.i(DEBUG_TAG,
                                    "west, onCorrectionExpandInputCode return char["
                                            + i + "]=" + chars[i]);
                        }
                    }
                }
            }

            return chars;
        }

    }

    /**
     * Wraps the flat array as the only row of the two-dimensional array the Dictionary
     * constructors take; the row is the same array object. Null stays null.
     */
    private IImageDescriptor[][] tranIDescriptors(IImageDescriptor[] ids) {
        if (ids == null) {
            return null;
        }

        IImageDescriptor[][] ids_arr = new IImageDescriptor[1][];

        ids_arr[0] = ids;

        return ids_arr;
    }

    /**
     * Joins parts into an absolute path with a trailing separator. Each part is trimmed and
     * stripped of leading and trailing separators, and parts left empty are skipped. Example:
     * ("dict/", "/a.png") gives "/dict/a.png/". With no parts it returns the bare separator.
     */
    private static String pathJoin(String... paths) {
        String rpath = null;
        StringBuilder sb = new StringBuilder();
        if (null != paths && 0 != paths.length) {
            for (String tmp : paths) {
                String path = null;
                if (0 == tmp.length()) {
                    continue;
                }
                path = tmp.trim();
                int i, j;
                // The loop body is empty; only i advances, past any leading separators.
                for (i = 0; i < path.length()
                        && File.separatorChar == path.charAt(i); i++) {
                    ;
                }

                path = path.substring(i, path.length());

                // Scans back to the last non-separator; j is one past it, so a part made only of
                // separators ends up empty and is skipped.
                for (i = path.length() - 1; i >= 0
                        && File.separatorChar == path.charAt(i); i--) {
                    ;
                }
                j = i + 1;
                path = path.substring(0, j);
                if (path.length() > 0) {
                    sb.append(path).append(File.separatorChar);
                }
            }
            rpath = File.separatorChar + sb.toString();
        } else {
            rpath = File.separator;
        }
        return rpath;
    }

    /**
     * Copies the whole stream in 1024-byte chunks, then closes both streams. An IOException is
     * logged and not rethrown, so the caller does not learn of it.
     */
    private void copyFile(InputStream ins, FileOutputStream fos) {
        try {
            byte[] ib = new byte[1024];
            int c;
            while ((c = ins.read(ib)) != -1) {
                fos.write(ib, 0, c);
            }
            ins.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.w("In copyFile():", e);
        }
    }

    /**
     * Accepts only dict_loc_type 1 or 2, both handled by initialOneDictionaryInner; any other
     * location yields null, which makes initialDictionaries fail.
     */
    private IImageDescriptor initialOneDictionary(TPIMEDictInfo dic) {
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, DEBUG_TAG, "[initialOneDictionary] (location,package)=("
                    + dic.dict_loc_type + "," + dic.dict_loc + ")");
        }
        if (1 == dic.dict_loc_type) {
            return initialOneDictionaryInner(dic);
        } else if (2 == dic.dict_loc_type) {
            return initialOneDictionaryInner(dic);
        } else {
            return null;
        }
    }

    @SuppressLint("UseStringBufferForStringAppends")
    private IImageDescriptor initialOneDictionaryInner(TPIMEDictInfo dict) {
        IImageDescriptor id = null;

        
        int type = dict.dict_type;
        String filename = dict.file_name;
        // pathJoin leaves a trailing separator, which is removed next, so directory "dict" and
        // name "a.png" give "/dict/a.png".
        String path = pathJoin(dict.file_path, filename);

        if (path.length() > 0) {
            path = path.substring(0, path.length() - 1);
        }

        final Context self = mContext;
        AssetManager asm = null;

        // Location 1 uses this app's assets, and location 2 uses the assets of the package named
        // by dict_loc.
        if (1 == dict.dict_loc_type) {
            asm = self.getAssets();
        } else if (2 == dict.dict_loc_type) {
            asm = TPEngineInfo.getPackageAssetManager(dict.dict_loc, self);
        }

        if (asm == null) {
            Log.w(DEBUG_TAG, "[initialOneDictionaryInner] Load (location,package)=("
                    + dict.dict_loc_type
                    + ","
                    + dict.dict_loc + ") failed...");
            return null;
        }

        if (IMELog.isLoggable(3)) {
            IMELog.i(DEBUG_TAG, "[initialOneDictionaryInner] (type,from,path,name)=("
                    + dict.dict_type
                    + ","
                    + dict.dict_from_type
                    + ","
                    + dict.file_path
                    + ","
                    + dict.file_name + ")");
        }

        // Only dict types 1 to 4 are handled below.
        if (type < 1 || type > 4) {
            Log.w(DEBUG_TAG, "Unknown dict type:" + type);
            return id;
        }

        do {
            try {
                if (1 == dict.dict_from_type) {

                    switch (type) {
                    case 1:
                        // Asset names are relative, so the leading separator from pathJoin is
                        // dropped.
                        String strA = path.substring(1, path.length());

                        // AssetManager.openFd works only for assets stored uncompressed; a
                        // compressed asset throws, and the outer catch returns null.
                        FileInputStream fis = asm.openFd(strA).createInputStream();
                        try {
                            id = new FDImageDescriptor(fis.getFD(),
                                    fis.available(), 1);
                        } catch (IllegalArgumentException e) {
                            id = null;
                            Log.w(DEBUG_TAG, "Error loading file:" + strA, e);
                        }
                        if (IMELog.isLoggable(3)) {
                            IMELog.i(DEBUG_TAG, "[initialOneDictionaryInner] ROM path=" + strA);
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // UDB image in the app's private files dir
                        File dst_d = self.getFileStreamPath(filename);

                        // Files of 20971520 bytes (20 MiB) or more are deleted, so the exists
                        // check below recreates them from the asset.
                        if (dst_d.exists()
                                && dst_d.length() >= 20971520L) {
                            Log.w(DEBUG_TAG, "UDB size too large(" + dst_d.length()
                                    + ") delete it and create new udb result:"
                                    + dst_d.delete());
                        }
                        if (!dst_d.exists()) {
                            // no UDB yet: clear the package update flag and copy it from the assets
                            if (dict.dict_loc.equalsIgnoreCase("PinYin")) {
                                TPEngineInfo.UDB_SC_PkgUpdate = false;
                            } else {
                                TPEngineInfo.UDB_TC_PkgUpdate = false;
                            }
                            FileOutputStream fos = mContext.openFileOutput(
                                    dst_d.getName(), Context.MODE_PRIVATE);
                            // For contact and provider UDBs the asset name lacks the suffix: with
                            // directory "udb" and file "x.contact.png", the path
                            // "/udb/x.contact.png" becomes "udb/x".
                            if (dict.file_name.contains(CONTACT_UDB_EXT_NAME_TMP)) {
                                path = path.substring(1,
                                        path.length() - CONTACT_UDB_EXT_NAME_TMP.length());
                            } else if (dict.file_name.contains(PROVIDER_UDB)) {
                                path = path.substring(1, path.length()
                                        - PROVIDER_UDB.length());
                            } else {
                                // The path from pathJoin starts with a separator, which the
                                // relative asset lookup must not see.
                                if (path.charAt(0) == '/') {
                                    path = path.substring(1, path.length());
                                }
                            }
                            copyFile(asm.open(path), fos);
                        }
                        // An entry marked dict_update also clears the package update flag, even
                        // when the file already existed.
                        if (dict.dict_update) {
                            if (dict.dict_loc.equalsIgnoreCase("PinYin")) {
                                TPEngineInfo.UDB_SC_PkgUpdate = false;
                            } else {
                                TPEngineInfo.UDB_TC_PkgUpdate = false;
                            }
                        }
                        // new a image descriptor with the buffer data
                        FileInputStream fis_udb = new FileInputStream(
                                dst_d.getAbsolutePath());
                        try {
                            byte[] arrData = new byte[(int) dst_d.length()];
                            fis_udb.read(arrData);
                            // The descriptor is also stored on dict, so writeDictionary can later
                            // save it back to the same file.
                            dict.imageDescriptor = new BytesImageDescriptor(
                                    arrData, dict.dict_type);
                            id = dict.imageDescriptor;
                        } catch (IllegalArgumentException e) {
                            id = null;
                            Log.w(DEBUG_TAG,
                                    "Error loading file:" + dst_d.getAbsolutePath(), e);
                        } finally {
                            if (fis_udb != null) {
                                try {
                                    fis_udb.close();
                                } catch (Exception e) {
                                    Log.w(DEBUG_TAG, "Error close FileInputStream", e);
                                }
                            }
                        }
                        if (IMELog.isLoggable(3)) {
                            IMELog.i(DEBUG_TAG, "[initialOneDictionaryInner] Type="
                                    + type + ", path="
                                    + dst_d.getAbsolutePath());
                        }
                        break;
                    }
                } else if (1 == dict.dict_loc_type && 2 == dict.dict_from_type) {

                    // The path already starts with a separator, so it is appended directly to the
                    // external storage root.
                    path = Environment.getExternalStorageDirectory() + path;
                    id = new PathImageDescriptor(path, 1);
                    if (IMELog.isLoggable(3)) {
                        IMELog.i(DEBUG_TAG, "[initialOneDictionaryInner] (Local) Type="
                                + type + ", path=" + path);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failure to open or copy an asset, makes this entry
                // null.
                id = null;
                Log.w(DEBUG_TAG, "In initialOneDictionaryInner():", e);
                break;
            }
        } while (false);

        return id;
    }

    /**
     * Deletes the private file of a UDB (types 2 to 4), so the next initialOneDictionaryInner call
     * copies a fresh one from the assets. Type 1 assets are left alone, so a retry reloads the
     * same asset.
     */
    private void deleteOneDictionary(TPIMEDictInfo dict)
    {
        switch(dict.dict_type)
        {
        case 2:
        case 3:
        case 4:
        {
            File fiUDB = mContext.getFileStreamPath(dict.file_name);
            if(fiUDB.exists())
            {
                boolean bUDBdDel = fiUDB.delete();
                Log.w(DEBUG_TAG, "Dictionary Image check fail, "
                                + "delete Dictionary:" + fiUDB.getPath() + ", " + bUDBdDel);
            }
        }break;
        default:
            break;
        }
    }
    
    /**
     * Fills ids in list order, one descriptor per entry, and returns true only if every entry
     * loaded. It stops at the first null: later entries stay null, and descriptors already built
     * are not closed here.
     */
    private boolean initialDictionaries(int engineType,
            List<TPIMEDictInfo> tpimeDictInfoList, IImageDescriptor[] ids) {
        boolean bRet = false;
        do {
            if (tpimeDictInfoList == null || ids == null) {
                Log.w(DEBUG_TAG, "[initialDictionaries] parameter error..");
                break;
            }
            int count = tpimeDictInfoList.size();
            if (count != ids.length) {
                Log.w(DEBUG_TAG, "[initialDictionaries] Count mismatch...");
                break;
            }

            bRet = true;
            for (int i = 0; i < count; i++) {
                TPIMEDictInfo obj = tpimeDictInfoList.get(i);
                int nRetry = 0;
                // Retry trace: a mismatching image is closed, its file deleted and rebuilt with
                // nRetry going 0, 1, 2, 3. A fourth mismatching image is then kept, because the
                // condition fails and the loop breaks.
                while (true) {
                    ids[i] = initialOneDictionary(obj);
                    // image does not match the engine: delete it and rebuild, at most 3 times
                    if (ids[i] != null
                            && !Dictionary.checkImageMatch(engineType, ids[i])
                            && nRetry < 3) {
                        ids[i].close();
                        ids[i] = null;
                        nRetry++;
                        deleteOneDictionary(obj);
                        continue;
                    }
                    break;
                }
                if (ids[i] == null) {
                    bRet = false;
                    break;
                }
            }
        } while (false);

        return bRet;
    }
}
