/*
 * Answers Chinese input-method provider queries with a native XT9 engine loaded from
 * libcpt9provider: character spellings, next-phrase predictions, and user dictionary (UDB)
 * timestamps, dumps, backups and merges. Engine-backed queries first check that the ZuhYin
 * dictionary package is present, then call initEngine, then initLanguageAndSpelling to load a
 * language database and set the spelling mode, then make their native calls and, on the success
 * path, end with nativeRelease. Native calls pass results back through the XT9_* fields, which the
 * code reads right after the native call that precedes them. Results come back as single-column
 * MatrixCursor rows with an _ID of 0, or as null when a check or setup step fails.
 */
package com.htc.sense.ime.XT9IME.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.ICIMEProvider;
import com.htc.sense.ime.XT9IME.XT9ZHEngineInfo;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CPXT9ForProvider implements ICIMEProvider{
    protected static final String DEBUG_TAG = "XT9_CIME_PROVIDER_J";
    protected static final boolean DEBUG_DUMP = false;

    private static final String TAG = "CPXT9ForProvider";
    private static final int DEBUG = 2;

    static {
        try {
            // A missing library only logs a warning here; the first native method call would then
            // throw UnsatisfiedLinkError.
            System.loadLibrary("cpt9provider");
        }
        catch (UnsatisfiedLinkError ule) {
            Log.w(TAG, "Could not load libcpt9provider.so");
        }
    }
    //==================== Constant ====================
    private static final int PREDICTION_COUNT =  20;
    /**
     * Every cursor built below has one data column plus BaseColumns._ID, and every row added
     * carries 0 as its id.
     */
    private static final String DEFAULT_SPELLING_COLUMNS[] = new String[] {
            "DEAULT_SPELLING",
            BaseColumns._ID };

    private static final String DEFAULT_NXT_PRED_COLUMNS[] = new String[] {
            "NEXT_PREDICTION",
            BaseColumns._ID };    
    private static final String DEFAULT_TIMESTAMP_COLUMNS[] = new String[] {
            "TIMESTAMP",
            BaseColumns._ID }; 
    private static final String DEFAULT_UDBCONTENT_COLUMNS[] = new String[] {
            "UDB_CONTENT",
            BaseColumns._ID }; 
    private static final int LANG_TC = 1;
    private static final int LANG_SC = 2;
    private static final int LANG_SC_PINYIN = 3;
    private static final int LANG_TC_BPMF = 1;
    private static final int LANG_TC_PINYIN = 2;
    /**
     * Added to a spelling lang_mode to request all spellings of each character; for example 0x101
     * means mode 1 with multi-spelling.
     */
    private static final int LANG_MULTISPELLING_TYPE = 0x100;

    /**
     * Markers wrapped around each character's spelling in queryChineseSpelling output: START
     * spelling END, with SEPARATE between alternative spellings.
     */
    private static final char CP_CHAR_START = 0x3100;
    private static final char CP_CHAR_END = 0x312F;
    private static final char CP_CHAR_SEPARATE = 0x312E;

    protected Context sAPPContext = null;
    /**
     * Set once nativeXT9Initial succeeds, so later queries on this instance skip engine start-up.
     */
    private boolean bInitialEngine = false;
    /**
     * Indexed directly by selectLang 1 to 4 in mergeUDBFile; slot 0 is a placeholder so the
     * indices line up.
     */
    String UDB_BAK_FILEPATH[] = {
      "",
      //LANG_TC (BPMF) - 0x00E0
      "/data/data/com.htc.sense.ime/" + "cp_tc_udb_bak.dat", 
      //LANG_SC (PINYIN) - 0x00E1
      "/data/data/com.htc.sense.ime/" + "cp_sc_udb_bak.dat", 
      //HW TC - 0x00E4
      "/data/data/com.htc.sense.ime/" + "cp_tc_hw_udb_bak.dat", 
      //HW SC - 0x00E5
      "/data/data/com.htc.sense.ime/" + "cp_sc_hw_udb_bak.dat"
    };

    // Filled in by the native library
    int XT9_Phrase_Source;
    int XT9_Phrase_Frquency;
    /**
     * Holds the text of the most recent phrase fetched by nativeXT9CPGetPhrase or
     * nativeXT9CPUdbGetPhrase; buildPhraseList copies it before a lookahead fetch overwrites it.
     */
    String XT9_Phrase_String; 
    int XT9_Phrase_Length;
    int XT9_Phrase_Spell_Length;
    int XT9_Phrase_Spell_Content;
    /**
     * Used as the loop bound in queryUDBString after nativeXT9CPUdbGetPhraseCount returns 0.
     */
    int XT9_UDB_Count;

    /**
     * Keeps the context used for the dictionary package lookups and the shared preferences read.
     */
    public CPXT9ForProvider(Context AContext) {
        if(sAPPContext==null)
            sAPPContext = AContext;
    }

    /**
     * Builds one row per query string in which every character with a known spelling is replaced
     * by its spelling between CP_CHAR_START and CP_CHAR_END, and characters without one are kept
     * as they are. Returns null without the dictionary package or for a null array, and a null
     * cursor when the mode is outside 1 to 3 or language setup fails.
     */
    @Override
    public MatrixCursor queryChineseSpelling(String query[], int lang_mode) {
        if (!isDictionaryExist()) {
            return null;
        }
        if(query == null) return null;
        int _index = 0;
        boolean isMultiSpell = false;
        // Strip the multi-spelling flag first so the range check below sees the plain mode; for
        // example 0x103 becomes 3 with isMultiSpell true.
        if(lang_mode>=LANG_MULTISPELLING_TYPE) {
            lang_mode = lang_mode-LANG_MULTISPELLING_TYPE;
            isMultiSpell = true;
        }
        MatrixCursor cursor = null;
        if ((lang_mode >= 1) && (lang_mode <=3)) {
            
            // Init
            if(initEngine() && initLanguageAndSpelling(lang_mode)) {
                cursor = new MatrixCursor(DEFAULT_SPELLING_COLUMNS);
                for(; _index<query.length; _index++) {
                    String res = "";
                    StringBuilder build_res = new StringBuilder();
                    for(int j=0; j<query[_index].length(); j++) {
                        char value = query[_index].charAt(j);
                        if(isMultiSpell) {
                            String snd_element = null;
                            int translate_index = 0;
                            // Fetches spelling index 0; a null result means the character has no
                            // spelling and is copied unchanged.
                            snd_element = nativeXT9CPGetCharSpellString(value, false, translate_index);
                            if(snd_element!=null)  build_res.append(CP_CHAR_START);
                
                            int index_count = 0;
                            // Keeps asking for index 1, 2 and so on until null, so a character
                            // with spellings s0 and s1 yields START s0 SEPARATE s1 END.
                            while(snd_element!=null) {
                                build_res.append(snd_element);
                                index_count++;
                                snd_element = nativeXT9CPGetCharSpellString(value, false, index_count);   
                                if(snd_element!=null) {
                                    build_res.append(CP_CHAR_SEPARATE);
                                }
                            }
                            if(index_count==0) {
                                build_res.append(value);
                            } else  {
                                build_res.append(CP_CHAR_END);
                            }
                        } else {
                            String snd_element = null;
                            int translate_index = 0;
                            snd_element = nativeXT9CPGetCharSpellString(value, false, translate_index);
                            if(snd_element!=null) {
                                // Single-spelling mode uses only spelling index 0; char plus
                                // String concatenates into a string here.
                                build_res.append(CP_CHAR_START+snd_element+CP_CHAR_END);
                            }else {
                                build_res.append(value);
                            }
                        }
                    }
                    res = build_res.toString();
                    cursor.addRow(new Object[] {
                            res,
                            0 });
                }
                // Engine symbols are cleared and the engine released once, after all query strings
                // are processed.
                nativeXT9ClearAllSymbs();
                nativeRelease();
            }
        }
        return cursor;
    }

    /**
     * Returns one row per query string holding up to PREDICTION_COUNT predicted phrases joined by
     * "|", with the string set as context. Mode 1 selects LANG_TC and mode 2 LANG_SC_PINYIN; other
     * modes give a null cursor.
     */
    @Override
    public MatrixCursor queryChineseNextPredition(String query[], int lang_mode) {
        if (!isDictionaryExist()) {
            return null;
        }
        if(query == null) return null;
        MatrixCursor cursor = null;
        int _index = 0;    
        if ((lang_mode >= 1) && (lang_mode <= 2)) {
           
            // Init
            int lang_md;
            if(lang_mode==1) lang_md = LANG_TC;
            else lang_md = LANG_SC_PINYIN;
            if(initEngine() && initLanguageAndSpelling(lang_md)) {
                cursor = new MatrixCursor(DEFAULT_NXT_PRED_COLUMNS);
                for(; _index<query.length; _index++) {
                    
                    int ret = 0;
                    // Clears symbols before each query so one string's context does not carry into
                    // the next; an empty string skips the inner loop and adds an empty row.
                    nativeXT9ClearAllSymbs();
                    String nextWordPredition = "";
                    
                    for(int i=0; i<query[_index].length(); i++) {
                        ret = nativeXT9CPSetContext(query[_index]);
                        
                        nextWordPredition = buildPhraseList(PREDICTION_COUNT);
                        if(IMELog.isLoggable(DEBUG))
                            IMELog.i(DEBUG_DUMP, TAG, "queryChineseNextPredition(), ret"+ret);
                    }
                    cursor.addRow(new Object[] {
                            nextWordPredition,
                            0 });
                }
                nativeXT9ClearAllSymbs();
                nativeRelease();
            }
        }
        return cursor;
    }
    
    /**
     * Needs no engine: reads a long timestamp from default shared preferences under the key picked
     * by selectLang 1 to 4, giving 0 when that key was never stored; selectLang outside 1 to 4
     * gives a null cursor.
     */
    @Override
    public MatrixCursor queryUDBTimestamp(int selectLang) {
        if (!isDictionaryExist()) {
            return null;
        }
        MatrixCursor cursor = null;
        String key_data_time= "";
        if ((selectLang>=1)&&(selectLang<=4)) {
                cursor = new MatrixCursor(DEFAULT_TIMESTAMP_COLUMNS);

                switch(selectLang) {
                case 1:
                    key_data_time = "udb_normal_tc_timestamp";
                    break;
                case 2:
                    key_data_time = "udb_normal_sc_timestamp";
                    break;
                case 3:
                    key_data_time= "udb_normal_hwtc_timestamp";
                    break;
                case 4:
                    key_data_time = "udb_normal_hwsc_timestamp";
                    break;
                default:
                    break;
                }
                if(key_data_time.compareTo("")!=0) {
                    long first_time=  SIPUtils.getDefaultSharedPreferences(sAPPContext).getLong(key_data_time, 0); 
                    cursor.addRow(new Object[] {
                            first_time,
                            0 });
                } else {
                    cursor.addRow(new Object[] {
                            0,
                            0 });
                }
            }
        return cursor;
    }

    /**
     * Dumps the user dictionary chosen by selectLang as one row of phrases joined by "|", so three
     * phrases give "p0|p1|p2". Returns null when the package is missing, selectLang is outside 1
     * to 4, setup or UDB init fails, or the dictionary holds no phrases.
     */
    public MatrixCursor queryUDBString(int selectLang) {
        if (!isDictionaryExist()) {
            return null;
        }
        StringBuilder res = new StringBuilder();
        if ((selectLang>=1)&&(selectLang<=4)) {
            if(initEngine()) {
                int xt9_udb_lang;
                if(1 ==selectLang || 3 ==selectLang) {//TC
                    xt9_udb_lang = LANG_SC;
                } else {//SC
                    xt9_udb_lang = LANG_SC_PINYIN;
                }

                if(initLanguageAndSpelling(xt9_udb_lang)) {
                    MatrixCursor cursor = new MatrixCursor(DEFAULT_UDBCONTENT_COLUMNS);
                    int ret = 1;
                    // selectLang 1 to 4 maps to UDB ids 224, 225, 228 and 229, the same 0x00E0,
                    // 0x00E1, 0x00E4 and 0x00E5 noted beside UDB_BAK_FILEPATH; writeUDBString and
                    // mergeUDBFile repeat this mapping.
                    switch(selectLang) {
                        case 1:
                            ret = nativeXT9CPUdbInit(224);
                            break;
                        case 2:
                            ret = nativeXT9CPUdbInit(225);
                            break;
                        case 3:
                            ret = nativeXT9CPUdbInit(228);
                            break;
                        case 4:
                            ret = nativeXT9CPUdbInit(229);
                            break;
                        default:
                            break;
                    }
                    if(ret == 0) {
                        ret = nativeXT9CPUdbGetPhraseCount();
                        if(ret == 0 && XT9_UDB_Count != 0) {
                            for(int i=0; i<XT9_UDB_Count; i++) {
                                ret = nativeXT9CPUdbGetPhrase(i);
                                // A phrase whose fetch fails is skipped rather than aborting the
                                // dump.
                                if(ret == 0) {
                                    res.append(XT9_Phrase_String);
                                    if(i+1<XT9_UDB_Count) {
                                        res.append("|");
                                    }
                                }
                            }
                            cursor.addRow(new Object[] {
                                    res.toString(),
                                    0 });
                            // Each path after language setup releases the engine before returning.
                            nativeRelease();
                            return cursor;
                        } else {
                            nativeRelease();
                            return null;
                        }
                    } else {
                        nativeRelease();
                        return null;
                    }
                } 
            }
        }
        return null;
    }

    /**
     * Hands query to the native backup for the UDB id picked by selectLang, using the same 1 to 4
     * mapping as queryUDBString and no engine setup; the status is only logged, so callers get no
     * failure signal.
     */
    @Override
    public void writeUDBString(int selectLang, String query) {
        if (!isDictionaryExist()) {
            return;
        }
        if ((selectLang>=1)&&(selectLang<=4)) {
            int ret = 1;
            switch(selectLang) {
            case 1:
                ret = nativeXT9CPUdbBackup(224, query);
                break;
            case 2:
                ret = nativeXT9CPUdbBackup(225, query);
                break;
            case 3:
                ret = nativeXT9CPUdbBackup(228, query);
                break;
            case 4:
                ret = nativeXT9CPUdbBackup(229, query);
                break;
            default:
                break;
            }
            if(IMELog.isLoggable(DEBUG))
            IMELog.i(DEBUG_DUMP, TAG, "writeUDBString(), status="+ret);
        }
    }

    @Override
    public MatrixCursor queryEngineVersion() {
        return null;
    }

    /**
     * Restores the backup file for selectLang into the matching user dictionary and commits it. A
     * missing file or a read error logs a warning and returns, and an empty file returns quietly.
     */
    @Override
    public void mergeUDBFile(int selectLang) {
        int ret = 1;
        if (!isDictionaryExist()) {
            return;
        }
        if ((selectLang>=1)&&(selectLang<=4)) {
            int xt9_udb_lang;
            char[] buffer = new char[256];
            String file_path = UDB_BAK_FILEPATH[selectLang];
           
            try {
                FileReader mInputReader  = new FileReader(file_path);
                        // Reads at most 256 chars only to test for content; read returns -1 at end
                        // of file, so ret <= 0 means there is nothing to merge.
                        ret = mInputReader.read(buffer);
                        // Nothing to merge from an empty backup file
                        if(ret <= 0) {
                            mInputReader.close();
                            return;
                        }
                        mInputReader.close();
            }catch (FileNotFoundException e) {
                Log.w(DEBUG_TAG, "[mergeUDBFile] File("+file_path+") is not exist!");
                nativeRelease();
                return;
            }catch (IOException e) {
                Log.w(DEBUG_TAG, "[mergeUDBFile] File("+file_path+") IO error!");
                nativeRelease();
                return;
            }
            if(1 ==selectLang || 3 ==selectLang) {//TC
                xt9_udb_lang = LANG_SC;
            } else {//SC
                xt9_udb_lang = LANG_SC_PINYIN;
            }
            if(!initEngine() || !initLanguageAndSpelling(xt9_udb_lang)) {
                return;
            }

            switch(selectLang) {
            case 1:
                ret = nativeXT9CPUdbInit(224);
                break;
            case 2:
                ret = nativeXT9CPUdbInit(225);
                break;
            case 3:
                ret = nativeXT9CPUdbInit(228);
                break;
            case 4:
                ret = nativeXT9CPUdbInit(229);
                break;
            default:
                break;
            }
            if(ret != 0) {
                Log.w(DEBUG_TAG, "[mergeUDBFile] Initial UDB fail.");
                return;
            }
            switch(selectLang) {
            case 1:
                // keepProg is passed as false for every UDB id.
                ret = nativeXT9CPUdbRestore(224, false);
                break;
            case 2:
                ret = nativeXT9CPUdbRestore(225, false);
                break;
            case 3:
                ret = nativeXT9CPUdbRestore(228, false);
                break;
            case 4:
                ret = nativeXT9CPUdbRestore(229, false);
                break;
            default:
                break;
            }

            // The commit runs whatever status the restore gave, and the engine is then released.
            ret = nativeXT9CPCommitUDBBuffer();
            nativeRelease();
        }
    }

    // ** APIs for Private Methods **
    @SuppressWarnings("unused")
    private boolean initEngine() {

        int ret = 1;
        // nativeXT9Initial runs at most once per instance; partial spelling is enabled only right
        // after a successful start.
        if(!bInitialEngine) {
            ret = nativeXT9Initial();
            if(ret != 0) {
                Log.w(DEBUG_TAG, "[startInput] Initial engine status = "+ret);
            } else {
                bInitialEngine = true;
                ret = nativeXT9CPSetPartialSpell();
            }
        } else {
            Log.i("EngineTrace", "initialEngine bInitialEngine = true;");
        }
        
        return true;
    }
    
    /**
     * Maps input_mode to a native language index, LDB id and spelling mode, loads that language's
     * LDB from the dictionary package, initialises it and sets the input mode; any failing step
     * returns false. For example mode 1 outside the HK locale gives language 0, dictionary 224 and
     * spelling 1, loading ldb_00e0, while mode 3 gives language 1, dictionary 225, spelling 0 and
     * ldb_00e1.
     */
    @SuppressWarnings("unused")
    private boolean initLanguageAndSpelling(int input_mode) {

        int ret = 0;
        int xt9_lang = 0;
        int xt9_dict = 0;
        int xt9_spelling = 0;
        if(LANG_SC_PINYIN==input_mode) {//LANG_SC_PINYIN == 3
            xt9_lang = 1;
            xt9_dict = 225;
            xt9_spelling = 0;
        } else {
            xt9_lang = HTCIMMData.mLocaleHK ? 2 : 0;
            xt9_dict = HTCIMMData.mLocaleHK ? 226 : 224;
            // LANG_SC and LANG_TC_PINYIN share the value 2, so mode 2 selects spelling 0 here.
            xt9_spelling = input_mode == LANG_TC_PINYIN ? 0 : 1;
        }
        if(!LoadDictionary(xt9_lang, 0x02)) { //LanguageDictionaryType:0x02 is ldb
            if(IMELog.isLoggable(3))
                IMELog.w(DEBUG_DUMP, TAG, "[initLanguageAndSpelling] Load LDB fail!");
            return false;
        }
        
        ret = nativeXT9CPLdbInit(xt9_dict, 0x01);
        if(ret != 0) {
            if(IMELog.isLoggable(3))
                IMELog.w(DEBUG_DUMP, TAG, "[initLanguageAndSpelling] nativeXT9CPLdbInit fail! status="+ret);
            // Only status 32 is treated as recoverable: the UDB for the same id is initialised,
            // then LDB init is retried once.
            if(32 == ret) {
                ret = nativeXT9CPUdbInit(xt9_dict);
                if(ret != 0) {
                    Log.w(TAG, "[initLanguageAndSpelling] nativeXT9CPUdbInit(AGAIN) fail! status="+ret);
                    return false;
                }
                ret = nativeXT9CPLdbInit(xt9_dict, 0x01);
                if(ret != 0) {
                    Log.w(TAG, "[initLanguageAndSpelling] nativeXT9CPLdbInit(AGAIN) fail! status="+ret);
                    return false;
                }
            } else {
                return false;
            }
        }
       
        ret = nativeXT9CPSetInputMode(xt9_spelling);
        if(ret != 0) {
            Log.w(TAG,"[initLanguageAndSpelling] nativeXT9CPSetInputMode fail!");
            return false;
        }
        return true;
    }
    
    /**
     * Collects up to display_cnt phrases from the current selection list, joined by "|", stopping
     * at the first non-zero fetch status. Status 34 on the first fetch triggers building the
     * selection list, and a failed build yields an empty string.
     */
    private String buildPhraseList(int display_cnt) {
        StringBuilder str_result = new StringBuilder();
        int ret;
        ret = nativeXT9CPGetPhrase(0);
        if(34 == ret) {
            ret = nativeXT9CPBuildSelectionList();
            if(ret != 0) { 
                return "";
            }
        } 
        for(int i=0;  i<display_cnt; i++) {
            ret = nativeXT9CPGetPhrase(i);
            if(ret != 0) {
                break;
            }
            String temp = XT9_Phrase_String;
            if(temp != null) {
                // Ends the list at a phrase starting with U+FF0C, or at one starting with U+6211
                // whose following phrase starts with U+4F60; the lookahead overwrites
                // XT9_Phrase_String, which is why temp was copied first.
                if((0xFF0C == temp.charAt(0)) //,
                      ||( (0x6211 == temp.charAt(0) ) && (ret = nativeXT9CPGetPhrase(i+1)) == 0 && (0x4F60 == XT9_Phrase_String.charAt(0)) ) ) {
                    break;
                }
                // The separator goes before every phrase after index 0, so entries come out as
                // "a|b|c".
                if(i > 0) {
                    str_result.append("|");
                }
                str_result.append(temp);
            }
        }
        return str_result.toString();
    }

    /**
     * True only when the ZuhYin package's asset manager can be obtained; the public entry points
     * that call this return null or do nothing otherwise.
     */
    private boolean isDictionaryExist() {
        boolean isSDExisted = true;
        if (XT9ZHEngineInfo.getPackageAssetManager("ZuhYin", sAPPContext) == null) {
            isSDExisted = false;
        }
        return isSDExisted;
    }

    
    /**
     * Opens a dictionary as an AssetFileDescriptor, passes its descriptor, offset and length to
     * nativeLoadDictionary, then closes it. For type 0x02, res_id picks the LDB asset from the
     * ZuhYin package: 1 gives ldb_00e1, 2 gives ldb_00e2, anything else ldb_00e0; other types
     * treat res_id as a raw resource id of this app. A native status of zero or more counts as
     * success.
     */
    @SuppressWarnings("unused")
    private boolean LoadDictionary(int res_id, int lang) {
        AssetFileDescriptor afd = null;
        
        try {
            if(0x02==lang) { // ldb
                if (XT9ZHEngineInfo.getPackageAssetManager("ZuhYin", sAPPContext) != null) {
                    switch (res_id) {                 
                    case 1:
                        afd = XT9ZHEngineInfo.loadPackageRawFd(sAPPContext, "ZuhYin", "ldb_00e1");
                        break;
                    case 2:
                        afd = XT9ZHEngineInfo.loadPackageRawFd(sAPPContext, "ZuhYin", "ldb_00e2");
                        break;
                    default:
                        afd = XT9ZHEngineInfo.loadPackageRawFd(sAPPContext, "ZuhYin", "ldb_00e0");
                        break;
                    }
                } else {
                    Log.w(DEBUG_TAG, "Get Package Loader fail.........");
                }

            } else {
                afd = sAPPContext.getResources().openRawResourceFd(res_id);
            }  
        } catch (Resources.NotFoundException e) {
            Log.w(DEBUG_TAG, "LoadDictionary openRawResourceFd fail res_id="+res_id,e);
            return false;
        }
        if (afd == null) {
            return false;
        }
        int ret;
        try {
            ret = nativeLoadDictionary(
                afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), lang);
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "nativeLoadDictionary failed:" + e, e);
            ret = -1;
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret >= 0;
    }
    
    /**
     * Most int results are checked against 0 for success; nativeLoadDictionary is accepted at any
     * value of 0 or more.
     */
    public native int nativeLoadDictionary(FileDescriptor fd, 
            long offset, long length, int type);
    public native void nativeRelease();
    public native int nativeXT9ClearAllSymbs();
    public native int nativeXT9CPSetContext(String predict_str);
    public native String nativeXT9CPGetCharSpellString(char focus_char, boolean case_bool, int point_id);    
    public native int nativeXT9CPBuildSelectionList();
    public native int nativeXT9CPGetPhrase(int id);
    
    public native int nativeXT9CPUdbInit(int lang);
    public native int nativeXT9CPUdbRestore(int lang, boolean keepProg);
    public native int nativeXT9CPCommitUDBBuffer();
    public native int nativeXT9Initial();
    public native int nativeXT9CPLdbInit(int lang, int keepProg);
    public native int nativeXT9CPSetInputMode(int lang);
    public native int nativeXT9CPSetPartialSpell();
    public native int nativeXT9CPUdbBackup(int lang, String query) ;

    public native int nativeXT9CPUdbGetPhraseCount();
    public native int nativeXT9CPUdbGetPhrase(int id);
    public native int nativeXT9CPUdbAddPhrase(String phraseToAdd, String spelling);
    public native int nativeXT9CPUdbReset();
    
}
