/*
 * Collects typing statistics in two separate sets of static counters. The first set is the mNum*
 * fields and the DHA buffers. submitWord and callers of the public fields fill it, and
 * saveScoringData flushes it to a text file for each day: totals from earlier saves are read back,
 * added to, and rewritten with the V1 to V6 ratios. The second set is the ULog counters.
 * submitWord_UP and callers fill it, updateTellHTCLog folds it into a running total in
 * SharedPreferences, and the total is reported through ULogUtil once the stored key count reaches
 * ULogUtil.mScoringTimming. Every instance shares the static counters; an instance only caches the
 * preference keys.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class ScoringUtil {

    /**
     * Log tag for the warning written when saving the scoring file fails.
     */
    private static final String TAG = "Scoring";
    /**
     * Level passed to IMELog.isLoggable; each debug trace in this class is skipped unless that
     * level is enabled.
     */
    private static final int DEBUG = 2;
    /**
     * Starts both the data directory name and each daily file name, for example
     * Scoring_2024-0101.txt from the yyyy-MMdd pattern.
     */
    public static final String PREFIX = "Scoring_";
    /**
     * Separates a title from its value in the scoring file, and is also the regex that
     * saveScoringData splits each line on; it has no regex metacharacters, so it matches
     * literally.
     */
    public static final String SPLITER = " = ";

    /**
     * Ids returned by getItemKey for each kind of line in the scoring file; ITEM_NO_KEY means the
     * line matched no known prefix.
     */
    public static final int ITEM_NO_KEY                     = 0;
    public static final int ITEM_KEY_V1                     = 1;
    public static final int ITEM_KEY_V2                     = 2;
    public static final int ITEM_KEY_V3                     = 3;
    public static final int ITEM_KEY_V4                     = 4;
    public static final int ITEM_KEY_V5                     = 5;
    public static final int ITEM_KEY_V6                     = 6;
    public static final int ITEM_KEY_DHA_LIST               = 7;
    public static final int ITEM_KEY_TOTAL_KEY              = 8;
    public static final int ITEM_KEY_TOTAL_WORD             = 9;
    public static final int ITEM_KEY_BS_KEY                 = 10;
    public static final int ITEM_KEY_BS_WORD                = 11;
    public static final int ITEM_KEY_TOTAL_CORRECTED_WORD   = 12;
    public static final int ITEM_KEY_REG_CORRECTED_WORD     = 13;
    public static final int ITEM_KEY_WORD_ON_WCL            = 14;
    /**
     * One past the largest id, usable as the size of a table indexed by these ids.
     */
    public static final int ITEM_KEY_MAX                = ITEM_KEY_WORD_ON_WCL+1;

    /**
     * Line prefixes written by saveScoringData; reading a file back depends on each prefix staying
     * distinct, so that no line starts with more than one of them.
     */
    public static final String TITLE_TOTAL_KEY              = "# Total Key = ";
    public static final String TITLE_BS_KEY                 = "# BS Key = ";
    public static final String TITLE_TOTAL_WORD             = "# Total Word = ";
    public static final String TITLE_BS_WORD                = "# BS Word = ";
    public static final String TITLE_TOTAL_CORRECTED_WORD   = "# Total Corrected Word = ";
    public static final String TITLE_REG_CORRECTED_WORD     = "# Regional Corrected Word = ";
    public static final String TITLE_WORD_ON_WCL            = "# Word Selected on WCL = ";
    public static final String TITLE_SUM_TIME_D_TO_D        = "Sum of D to D time = ";
    public static final String TITLE_NUM_TIME_D_TO_D        = "# Finger D to D = ";
    /**
     * Written to the file but never parsed back, because saveScoringData recomputes the average
     * from the sum and count lines.
     */
    private static final String TITLE_AVG_TIME_D_TO_D = "Average Finger D to D internal = ";
    public static final String TITLE_DHA = "DHA List";

    /**
     * Ends every DHA entry, so the DHA line reads "DHA List = " followed by entries each closed by
     * this marker.
     */
    public static final String DHA_SPLITER = "|@|@";

    public static final String DHA_ERROR_FILE_NAME = "DHA_Error_List.txt";

    /**
     * Counters for the scoring file. They hold only what has happened since the last
     * saveScoringData, which adds the file's totals to them, writes the result and then zeroes
     * them with resetScoring.
     */
    public static int mNumTotalKey = 0;
    static int mNumTotalWords = 0; //include corrected
    public static int mNumBSKey = 0;
    static int mNumBSWords = 0; //include corrected
    static int mNumTotalCorrectedWords = 0;
    public static int mNumRegCorrectedWords = 0;
    public static int mNumWordsOnWCL = 0;
    public static int mNumDtoD = 0; //number of key down to key down
    public static long mSumDtoD = 0; //total time between down to down
    public static boolean mIsWordWithBS = false; //if a word is combined with backspace
    /**
     * Set by callers before submitWord; it makes the next committed word pending until the word
     * after it arrives. submitWord clears it.
     */
    public static boolean mToCommitDHA = false;
    /**
     * Set by callers before submitWord; it makes the committed word be recorded at once with the
     * text gathered by appendDHANotifyStr.
     */
    public static boolean mToCharDHA = false;
    /**
     * True while mPrevCommitWord waits for the following word; submitWord or saveScoringData
     * appends it to mDHAListSB and clears this flag.
     */
    static boolean mNeedToSaveNextWord = false;
    static String mPrevCommitWord = "";
    /**
     * Text attached to the pending word when mToCommitDHA is set; submitWord empties it once it
     * has been used.
     */
    public static String mNotifyStrToCommit = "";
    /**
     * A single shared formatter, so each save on a given day resolves to the same file name.
     */
    public static final SimpleDateFormat DateFormatter = new SimpleDateFormat("yyyy-MMdd", Locale.US);
    public static int numErrorDHA = 0;

    /**
     * Per-item lists that are indexed by the ITEM_KEY ids; within this class they are only
     * cleared, by resetScoringList.
     */
    public static ArrayList<Integer> total_key = new ArrayList<Integer>();
    public static ArrayList<Integer> total_word = new ArrayList<Integer>();
    public static ArrayList<Integer> BS_key = new ArrayList<Integer>();
    public static ArrayList<Integer> BS_word = new ArrayList<Integer>();
    public static ArrayList<Integer> total_corrected_word = new ArrayList<Integer>();
    public static ArrayList<Integer> reg_corrected_word = new ArrayList<Integer>();
    public static ArrayList<Integer> word_on_wcl = new ArrayList<Integer>();
    /**
     * DHA entries gathered since the last save; saveScoringData appends them to the DHA line
     * already in the file, and resetScoring empties it.
     */
    static StringBuilder mDHAListSB = new StringBuilder(); //for DHA list
    /**
     * Text gathered by appendDHANotifyStr for the next mToCharDHA entry; submitWord empties it
     * after use.
     */
    private static StringBuilder mNotifyStrToCharSB = new StringBuilder();

    //for scoring calculation
    public static ArrayList<Integer> v1 = new ArrayList<Integer>();
    /**
     * Ratio lists that resetScoringList clears together with the item lists.
     */
    public static ArrayList<Integer> v2 = new ArrayList<Integer>();
    public static ArrayList<Integer> v3 = new ArrayList<Integer>();
    public static ArrayList<Integer> v4 = new ArrayList<Integer>();
    public static ArrayList<Integer> v5 = new ArrayList<Integer>();
    public static ArrayList<Integer> v6 = new ArrayList<Integer>();

    /**
     * Also cleared by resetScoringList.
     */
    public static HashSet<String> mError_DHA_List = new HashSet<String>();
    public static HashMap<String, Integer> mDHA_List = new HashMap<String, Integer>();

    // ULog counters
    public static int mTotalKey = 0;
    /**
     * ULog counters. Between calls to updateTellHTCLog they hold only new events; the running
     * totals live in ulog_shared_prefs under the keys below.
     */
    public static int mBSKey = 0;
    public static int mTotalWords = 0;
    public static int mBSWords = 0;
    public static int mTotalDD = 0;
    public static long mSumDD = 0;
    public static int mCorrectedWords = 0;
    public static int mRegCorrectedWords = 0;
    public static int mWordsOnWCL = 0;
    public static int mPortSIP = 0;
    public static int mLandSIP = 0;
    public static int mDHAWord = 0;
    public static int mSavingChar = 0;
    public static int mLangKey = 0;
    public static int mVoiceKey = 0;
    public static int mEmojiKey = 0;
    public static int mSettingKey = 0;
    public static int mNextWords = 0;
    public static int mBKTraceWords = 0;
    public static int mTraceWords = 0;
    public static int mTraceWordsWCL = 0;
    public static int mTraceWordsPort = 0;
    public static int mTraceWordsLand = 0;

    // ULog Key Strings
    private String mKeyTotal;
    /**
     * Preference keys resolved once by the constructor; each one names the stored total of the
     * matching ULog counter.
     */
    private String mKeyBS;
    private String mKeyWords;
    private String mKeyBKWords;
    private String mKeySumDToD;
    private String mKeyTotalDToD;
    private String mKeyCorrection;
    private String mKeyRegional;
    private String mKeyWCLWords;
    private String mKeyPortSIP;
    private String mKeyLandSIP;
    private String mKeyDHAWords;
    private String mKeySavingChar;
    private String mKeyLang;
    private String mKeyVoice;
    private String mKeyEmoji;
    private String mKeySetting;
    private String mKeyNextWords;
    private String mKeyBKTraceWords;
    private String mKeyTraceWords;
    private String mKeyTraceWordsWCL;
    private String mKeyTraceWordsPort;
    private String mKeyTraceWordsLand;

    /**
     * Needs a Context whose resources define every pref_key_ulog string, because getString throws
     * if one is missing.
     */
    public ScoringUtil(Context context) {
        Resources res = context.getResources();
        mKeyTotal   = res.getString(R.string.pref_key_ulog_total);
        mKeyBS      = res.getString(R.string.pref_key_ulog_bs);
        mKeyWords   = res.getString(R.string.pref_key_ulog_words);
        mKeyBKWords = res.getString(R.string.pref_key_ulog_bk_words);
        mKeySumDToD = res.getString(R.string.pref_key_ulog_sum_d_to_d);
        mKeyTotalDToD = res.getString(R.string.pref_key_ulog_total_d_to_d);
        mKeyCorrection = res.getString(R.string.pref_key_ulog_correction);
        mKeyRegional = res.getString(R.string.pref_key_ulog_regional);
        mKeyWCLWords = res.getString(R.string.pref_key_ulog_wcl_words);
        mKeyPortSIP  = res.getString(R.string.pref_key_ulog_port_sip);
        mKeyLandSIP  = res.getString(R.string.pref_key_ulog_land_sip);
        mKeyDHAWords = res.getString(R.string.pref_key_ulog_dha_words);
        mKeySavingChar = res.getString(R.string.pref_key_ulog_saving_char);
        mKeyLang     = res.getString(R.string.pref_key_ulog_lang_key);
        mKeyVoice    = res.getString(R.string.pref_key_ulog_vioce_key);
        mKeyEmoji    = res.getString(R.string.pref_key_ulog_emoji_key);
        mKeySetting  = res.getString(R.string.pref_key_ulog_setting_key);
        mKeyNextWords = res.getString(R.string.pref_key_ulog_next_words);
        mKeyBKTraceWords = res.getString(R.string.pref_key_ulog_bk_trace_words);
        mKeyTraceWords = res.getString(R.string.pref_key_ulog_trace_words);
        mKeyTraceWordsWCL = res.getString(R.string.pref_key_ulog_trace_words_wcl);
        mKeyTraceWordsPort = res.getString(R.string.pref_key_ulog_trace_words_port);
        mKeyTraceWordsLand = res.getString(R.string.pref_key_ulog_trace_words_land);
    }

    /**
     * Zeroes the file-scoring counters and DHA state but not the ULog counters. saveScoringData
     * calls it after writing, so the next save adds only new events to the file totals instead of
     * counting them twice.
     */
    static void resetScoring() {
        mNumTotalKey = 0;
        mNumTotalWords = 0; //include corrected
        mNumBSKey = 0;
        mNumBSWords = 0; //include corrected
        mNumTotalCorrectedWords = 0;
        mNumRegCorrectedWords = 0;
        mNumWordsOnWCL = 0;
        mNumDtoD = 0; //number of key down to key down
        mSumDtoD = 0; //total time between down to down
        mDHAListSB.delete(0, mDHAListSB.length());
        mNotifyStrToCharSB.delete(0, mNotifyStrToCharSB.length());
        mIsWordWithBS = false;
        mNeedToSaveNextWord = false;
        mPrevCommitWord = "";
        mNotifyStrToCommit = "";
        mToCommitDHA = false;
        mToCharDHA = false;
    }

    /**
     * Clears the item lists, the V lists, the error set and the DHA map; it does not touch the
     * counters cleared by resetScoring.
     */
    public static void resetScoringList() {
        total_key.clear();
        total_word.clear();
        BS_key.clear();
        BS_word.clear();
        total_corrected_word.clear();
        reg_corrected_word.clear();
        word_on_wcl.clear();
        v1.clear();
        v2.clear();
        v3.clear();
        v4.clear();
        v5.clear();
        v6.clear();
        mError_DHA_List.clear();
        mDHA_List.clear();
    }

    /**
     * Does the file work on a new thread and returns at once. The counters are static and read
     * while that thread runs, and any exception in the thread is logged and the save is dropped.
     */
    public static void saveScoringData(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder tempStrSB = new StringBuilder();
                    // A null directory means it could not be created, and then nothing is written
                    // and the counters are kept for the next call.
                    File dataDir = getDataDir(context);
                    if (dataDir != null) {
                        File f = new File(dataDir.getPath() + File.separator
                                + PREFIX + DateFormatter.format(new Date()) + ".txt");
                        if (IMELog.isLoggable(DEBUG)) {
                            IMELog.i(false, "Scoring", "today's scoring file: " + f);
                        }
                        // An existing file holds totals from earlier saves today; each known line
                        // is added onto the in-memory counter, for example a file value of 120
                        // total keys plus 30 in memory gives 150.
                        if (f.exists()) {
                            BufferedReader reader = new BufferedReader(new FileReader(f));
                            String line = reader.readLine();
                            while (line != null) {
                                // itemContent[1] is the value after the title; a matching line
                                // without " = " would throw here and abort the whole save.
                                String [] itemContent = line.split(SPLITER);
                                if (line.startsWith(TITLE_BS_KEY)) {
                                    mNumBSKey += Integer.parseInt(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_TOTAL_KEY)) {
                                    mNumTotalKey += Integer.parseInt(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_BS_WORD)) {
                                    mNumBSWords += Integer.parseInt(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_TOTAL_WORD)) {
                                    mNumTotalWords += Integer.parseInt(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_TOTAL_CORRECTED_WORD)) {
                                    mNumTotalCorrectedWords += Integer.parseInt(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_REG_CORRECTED_WORD)) {
                                    mNumRegCorrectedWords += Integer.parseInt(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_WORD_ON_WCL)) {
                                    mNumWordsOnWCL += Integer.parseInt(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_SUM_TIME_D_TO_D)) {
                                    mSumDtoD += Long.parseLong(itemContent[1]);
                                }
                                if (line.startsWith(TITLE_NUM_TIME_D_TO_D)) {
                                    mNumDtoD += Integer.parseInt(itemContent[1]);
                                }
                                // Keeps the previous DHA line whole, so new entries are appended
                                // after the old ones; only the last such line in the file
                                // survives.
                                if (line.startsWith(TITLE_DHA)) {
                                    tempStrSB = new StringBuilder(line);
                                }
                                line = reader.readLine();
                            }
                            reader.close();
                        } else {
                            // A new file starts with no totals, so the counters are written as
                            // they are.
                            if (!f.createNewFile()) {
                                Toast.makeText(context, "unable to create file: " + f.getPath(),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        if (IMELog.isLoggable(DEBUG)) {
                            IMELog.i(false, "Scoring", "write file f: " + f);
                        }
                        // FileWriter truncates the file, which is why the old totals were read
                        // into the counters first.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(f));
                        // No DHA line was found, so the title is written fresh.
                        if (tempStrSB.length() == 0) {
                            tempStrSB.append(TITLE_DHA + SPLITER);
                        }
                        // A word still waiting for its follower is written alone here, so it is
                        // not lost when the session's data is flushed.
                        if (mNeedToSaveNextWord && !mPrevCommitWord.equals("")) {
                            mDHAListSB.append(mPrevCommitWord + DHA_SPLITER);
                            mNeedToSaveNextWord = false;
                            if (IMELog.isLoggable(DEBUG)) {
                                IMELog.i(false, "Scoring", "need to write: " + mPrevCommitWord);
                            }
                        }
                        writer.write(TITLE_TOTAL_KEY + mNumTotalKey);
                        writer.newLine();
                        writer.write(TITLE_TOTAL_WORD + mNumTotalWords);
                        writer.newLine();
                        writer.write(TITLE_BS_KEY + mNumBSKey);
                        writer.newLine();
                        writer.write(TITLE_BS_WORD + mNumBSWords);
                        writer.newLine();
                        writer.write(TITLE_TOTAL_CORRECTED_WORD + mNumTotalCorrectedWords);
                        writer.newLine();
                        writer.write(TITLE_REG_CORRECTED_WORD + mNumRegCorrectedWords);
                        writer.newLine();
                        writer.write(TITLE_WORD_ON_WCL + mNumWordsOnWCL);
                        writer.newLine();
                        // The average is the sum divided by the count, rounded to two places; with
                        // a zero count the float division gives NaN, which round turns into 0.0.
                        writer.write(TITLE_AVG_TIME_D_TO_D + round((float) mSumDtoD / (float) mNumDtoD, 2));
                        writer.newLine();
                        writer.write(TITLE_SUM_TIME_D_TO_D + mSumDtoD);
                        writer.newLine();
                        writer.write(TITLE_NUM_TIME_D_TO_D + mNumDtoD);
                        writer.newLine();
                        writer.newLine();
                        // V1 to V6 are ratios of the combined totals rounded to two places; for
                        // example, 15 of 150 keys gives V1 = 0.1.
                        writer.write("V1" + SPLITER + round((float) mNumBSKey / (float) mNumTotalKey, 2));
                        writer.newLine();
                        writer.write("V2" + SPLITER + round((float) mNumBSWords / (float) mNumTotalWords, 2));
                        writer.newLine();
                        writer.write("V3" + SPLITER + round((float) mSumDtoD / (float) mNumDtoD, 2));
                        writer.newLine();
                        writer.write("V4" + SPLITER + round((float) mNumTotalCorrectedWords / (float) mNumTotalWords, 2));
                        writer.newLine();
                        writer.write("V5" + SPLITER
                                + round((float) mNumRegCorrectedWords / (float) mNumTotalCorrectedWords, 2));
                        writer.newLine();
                        writer.write("V6" + SPLITER + round((float) mNumWordsOnWCL / (float) mNumTotalWords, 2));
                        writer.newLine();
                        writer.newLine();
                        // Writes the old DHA line with the entries gathered since the last save
                        // after it.
                        writer.write(tempStrSB.append(mDHAListSB).toString());
                        writer.newLine();
                        writer.flush();
                        writer.close();
                        // Zeroing only after a full write keeps the in-memory counters, so if
                        // writing fails they are still there for a retry.
                        resetScoring();
                    }
                } catch (Exception exception) {
                    Log.w(TAG, "Writing Scoring log file failed, skip it.", exception);
                }
            }
        }.start();
    }

    /**
     * Rounds d to the given number of decimal places by scaling, rounding to an int and scaling
     * back; round(0.12345f, 2) gives 12.345 rounded to 12, then 12 / 100 = 0.12. Math.round
     * returns 0 for NaN and clamps to the int range, so large values lose precision.
     */
    public static float round(float d, int decimal) {
        float v = Math.round(Math.pow(10, (double) decimal));
        return Math.round(d * v) / v;
    }

    /**
     * Maps a line of the scoring file to its ITEM_KEY id by prefix. The V checks come first and
     * only the first match counts.
     */
    public static int getItemKey(String line) {
        if (line.startsWith("V1")) {
            return ITEM_KEY_V1;
        } else if (line.startsWith("V2")) {
            return ITEM_KEY_V2;
        } else if (line.startsWith("V3")) {
            return ITEM_KEY_V3;
        } else if (line.startsWith("V4")) {
            return ITEM_KEY_V4;
        } else if (line.startsWith("V5")) {
            return ITEM_KEY_V5;
        } else if (line.startsWith("V6")) {
            return ITEM_KEY_V6;
        } else if (line.startsWith(TITLE_DHA)) {
            return ITEM_KEY_DHA_LIST;
        } else if (line.startsWith(TITLE_TOTAL_KEY)) {
            return ITEM_KEY_TOTAL_KEY;
        } else if (line.startsWith(TITLE_TOTAL_WORD)) {
            return ITEM_KEY_TOTAL_WORD;
        } else if (line.startsWith(TITLE_BS_KEY)) {
            return ITEM_KEY_BS_KEY;
        } else if (line.startsWith(TITLE_BS_WORD)) {
            return ITEM_KEY_BS_WORD;
        } else if (line.startsWith(TITLE_TOTAL_CORRECTED_WORD)) {
            return ITEM_KEY_TOTAL_CORRECTED_WORD;
        } else if (line.startsWith(TITLE_REG_CORRECTED_WORD)) {
            return ITEM_KEY_REG_CORRECTED_WORD;
        } else if (line.startsWith(TITLE_WORD_ON_WCL)) {
            return ITEM_KEY_WORD_ON_WCL;
        } else {
            return ITEM_NO_KEY;
        }
    }

    /**
     * Updates the ULog word counters for one committed word; a positive dist counts it as
     * corrected. It leaves the DHA buffers alone but clears the three flags, so the word after it
     * starts clean.
     */
    public static void submitWord_UP(int dist) {
        mTotalWords += 1;
        if (mIsWordWithBS) {
            mBSWords += 1;
        }
        if (dist > 0) {
            mCorrectedWords += 1;
        }
        mToCommitDHA = false;
        mToCharDHA = false;
        mIsWordWithBS = false;
    }

    /**
     * Records one committed word in the file-scoring counters and the DHA list. A null cand
     * becomes "" so the string joins below still work.
     */
    public static void submitWord(int dist, String cand) {
        if (cand == null) {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.w(false, "Scoring", "cand is null", "", new Throwable());
            }
            cand = "";
        }
        mNumTotalWords += 1;
        if (mIsWordWithBS) {
            mNumBSWords += 1;
        }
        if (dist > 0) {
            mNumTotalCorrectedWords += 1;
        }
        // This runs before a new pending word is set, so the previous word is paired with this one
        // first. For example, "the (x)" pending followed by cand "cat" appends "the (x) cat" and
        // the marker.
        if (mNeedToSaveNextWord && !mPrevCommitWord.equals("")) {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, "Scoring", "DHA to submit: " + mPrevCommitWord + " " + cand);
            }
            mDHAListSB.append(mPrevCommitWord + " " + cand + DHA_SPLITER);
            mNeedToSaveNextWord = false;
        }
        // The current word becomes pending and is recorded only when the next word, or a save,
        // arrives.
        if (mToCommitDHA && !mNotifyStrToCommit.equals("")) {
            mNeedToSaveNextWord = true;
            mPrevCommitWord = cand + " (" + mNotifyStrToCommit + ")";
            mNotifyStrToCommit = "";
        }
        // Character-level notices are recorded at once with this word, for example "cat (a, b)",
        // and the buffer is emptied so they are not reused.
        if (mToCharDHA && mNotifyStrToCharSB.length() != 0) {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, "Scoring", "DHA to char: " + cand + " " + mNotifyStrToCharSB);
            }
            mDHAListSB.append(cand + " (" + mNotifyStrToCharSB + ")" + DHA_SPLITER);
            mNotifyStrToCharSB.delete(0, mNotifyStrToCharSB.length());
        }
        // Flags apply to one word only, so each call clears them whichever branches ran.
        mToCommitDHA = false;
        mToCharDHA = false;
        mIsWordWithBS = false;
    }

    /**
     * Builds the directory from the hidden IME test directory, the prefix and the ro.product.name
     * property, which becomes "Unknown" if it is not set, and creates the directory if needed. It
     * returns null if creation fails, so callers must check.
     */
    public static File getDataDir(final Context context) {
        String model = NonAndroidSDK.AILSystemProperties.get("ro.product.name", "Unknown");
        File dataDir = new File(FileUtil.getStorageHiddenIMETestDir() + PREFIX + model);
        if (!dataDir.exists() && !dataDir.mkdirs()) {
            Toast.makeText(context, "Unable to create directory: " + dataDir.getPath(),
                    Toast.LENGTH_LONG).show();
            dataDir = null;
        }
        return dataDir;
    }

    /**
     * Joins notices with ", ", so "a" then "b" gives "a, b"; submitWord uses and clears the
     * result.
     */
    public static void appendDHANotifyStr(String notifyStr) {
        if (mNotifyStrToCharSB.length() == 0) {
            mNotifyStrToCharSB.append(notifyStr);
        } else {
            mNotifyStrToCharSB.append(", " + notifyStr);
        }
    }

    /**
     * Puts each character in its own bracket class. Each insertion adds two characters, so i moves
     * three places to the next original character; "abc" becomes "a][b][c" and then "[a][b][c]",
     * while "" gives "[]".
     */
    public static String addRegExpSymbol(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = 1; i < sb.length(); i += 2) {
            sb.insert(i++, "][");
        }
        sb.insert(0, "[");
        sb.insert(sb.length(), "]");
        return sb.toString();
    }

    /**
     * Sends one ULog record with the running totals, the setting flags and an incremented send
     * counter, then zeroes the in-memory ULog counters. It is called only from updateTellHTCLog,
     * after the stored totals have been added in.
     */
    private void saveScoringTellHTCLog(Context context) {
        ULogUtil ULogger = new ULogUtil();
        ULogger.addULogCategory("IME_10000");
        // SCORE is always sent as -1.
        ULogger.addULogData("SCORE", String.valueOf(-1));
        ULogger.addULogData("TOTAL_KEYS", String.valueOf(mTotalKey));
        ULogger.addULogData("TOTAL_BK_KEYS", String.valueOf(mBSKey));
        ULogger.addULogData("TOTAL_WORDS", String.valueOf(mTotalWords));
        ULogger.addULogData("TOTAL_BK_WORDS", String.valueOf(mBSWords));
        // Integer average, with zero returned when there are no intervals instead of dividing by
        // zero.
        ULogger.addULogData("AVG_DD", String.valueOf(mTotalDD == 0 ? 0 : (mSumDD / mTotalDD)));
        ULogger.addULogData("TOTAL_ENG_CORRECTION_WORDS", String.valueOf(mCorrectedWords));
        ULogger.addULogData("TOTAL_ENG_REGIONAL_WORDS", String.valueOf(mRegCorrectedWords));
        ULogger.addULogData("TOTAL_SEL_WCL_WORDS", String.valueOf(mWordsOnWCL));
        ULogger.addULogData("TOTAL_PORT", String.valueOf(mPortSIP));
        ULogger.addULogData("TOTAL_LAND", String.valueOf(mLandSIP));
        ULogger.addULogData("TOTAL_DHA", String.valueOf(mDHAWord));
        ULogger.addULogData("TOTAL_DHA_ENABLE", HTCIMMData.isDHA_ON ? "1" : "0");
        ULogger.addULogData("TOTAL_SAVING_CHAR", String.valueOf(mSavingChar));
        ULogger.addULogData("TOTAL_LANG_KEYS", String.valueOf(mLangKey));
        ULogger.addULogData("TOTAL_VOICE_KEYS", String.valueOf(mVoiceKey));
        ULogger.addULogData("TOTAL_EMOJI_KEYS", String.valueOf(mEmojiKey));
        ULogger.addULogData("TOTAL_SETTING_KEYS", String.valueOf(mSettingKey));
        ULogger.addULogData("TOTAL_NEXT_WORDS", String.valueOf(mNextWords));
        ULogger.addULogData("TOTAL_BK_TRACE_WORDS", String.valueOf(mBKTraceWords));
        ULogger.addULogData("TOTAL_TRACE_WORDS", String.valueOf(mTraceWords));
        ULogger.addULogData("TOTAL_TRACE_WORDS_WCL", String.valueOf(mTraceWordsWCL));
        ULogger.addULogData("TOTAL_TRACE_WORDS_PORT", String.valueOf(mTraceWordsPort));
        ULogger.addULogData("TOTAL_TRACE_WORDS_LAND", String.valueOf(mTraceWordsLand));

        // Setting
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        // The setting fields are left out of the record when the preferences or resources are not
        // available.
        if (sp != null && res != null) {
            ULogger.addULogData("SETTING_SOUND_FEEDBACK",
                    getSPBooleanValue(sp, res, R.string.pref_key_full_setting_sound));
            ULogger.addULogData("SETTING_VIBRATION",
                    getSPBooleanValue(sp, res, R.string.pref_key_full_setting_vibration));
            ULogger.addULogData("SETTING_ARROW_KEY",
                    getSPBooleanValue(sp, res, R.string.pref_key_full_setting_arrow_key));
            ULogger.addULogData("SETTING_TRACE",
                    getSPBooleanValue(sp, res, R.string.pref_key_trace_enabled));
            ULogger.addULogData("SETTING_TOTAL_UDB_WORDS", String.valueOf(getUDBWordCount()));
            ULogger.addULogData("SETTING_TOTAL_LANG_USED", getSelectedLangs(context));
        }

        // Number of times the log has been sent
        SharedPreferences prefs = getULogSharedPreferences(context);
        if (prefs != null && res != null) {
            // The send counter lives in ulog_shared_prefs under its own key and is not reset by
            // resetLog, so it counts every report ever sent.
            String key = res.getString(R.string.pref_key_ulog_send_log_times);
            long count = prefs.getLong(key, 0);
            ++count;
            ULogger.addULogData("TOTAL_SEND_LOG_TIMES", String.valueOf(count));
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, "Scoring", "TOTAL_SEND_LOG_TIMES: " + String.valueOf(count));
            }
            prefs.edit().putLong(key, count).apply();
        }
        ULogger.writeULogData();
        dumpDebugLog(context);

        // After this, updateTellHTCLog stores the zeroed counters, so the totals just reported are
        // cleared from storage and counting starts again.
        resetLog();
    }

    /**
     * Adds the stored totals to the counters gathered since the last call, reports when the key
     * total reaches the threshold, stores the totals and zeroes the in-memory counters. Calling it
     * repeatedly therefore never counts an event twice.
     */
    public void updateTellHTCLog(Context context) {
        SharedPreferences prefs = getULogSharedPreferences(context);

        // Accumulate the stored values
        mTotalKey += prefs.getInt(mKeyTotal, 0);
        mBSKey += prefs.getInt(mKeyBS, 0);
        mTotalWords += prefs.getInt(mKeyWords, 0);
        mBSWords += prefs.getInt(mKeyBKWords, 0);
        mSumDD += prefs.getLong(mKeySumDToD, 0);
        mTotalDD += prefs.getInt(mKeyTotalDToD, 0);
        mCorrectedWords += prefs.getInt(mKeyCorrection, 0);
        mRegCorrectedWords += prefs.getInt(mKeyRegional, 0);
        mWordsOnWCL += prefs.getInt(mKeyWCLWords, 0);
        mPortSIP += prefs.getInt(mKeyPortSIP, 0);
        mLandSIP += prefs.getInt(mKeyLandSIP, 0);
        mDHAWord += prefs.getInt(mKeyDHAWords, 0);
        mSavingChar += prefs.getInt(mKeySavingChar, 0);
        mLangKey += prefs.getInt(mKeyLang, 0);
        mVoiceKey += prefs.getInt(mKeyVoice, 0);
        mEmojiKey += prefs.getInt(mKeyEmoji, 0);
        mSettingKey += prefs.getInt(mKeySetting, 0);
        mNextWords += prefs.getInt(mKeyNextWords, 0);
        mBKTraceWords += prefs.getInt(mKeyBKTraceWords, 0);
        mTraceWords += prefs.getInt(mKeyTraceWords, 0);
        mTraceWordsWCL += prefs.getInt(mKeyTraceWordsWCL, 0);
        mTraceWordsPort += prefs.getInt(mKeyTraceWordsPort, 0);
        mTraceWordsLand += prefs.getInt(mKeyTraceWordsLand, 0);

        // A threshold of zero or less turns reporting off, and the totals then keep growing in
        // storage.
        if (ULogUtil.mScoringTimming > 0 && mTotalKey >= ULogUtil.mScoringTimming) {
            // Report data to ULog
            saveScoringTellHTCLog(context);
        }

        // Store to preference
        prefs.edit()
                .putInt(mKeyTotal, mTotalKey)
                .putInt(mKeyBS, mBSKey)
                .putInt(mKeyWords, mTotalWords)
                .putInt(mKeyBKWords, mBSWords)
                .putLong(mKeySumDToD, mSumDD)
                .putInt(mKeyTotalDToD, mTotalDD)
                .putInt(mKeyCorrection, mCorrectedWords)
                .putInt(mKeyRegional, mRegCorrectedWords)
                .putInt(mKeyWCLWords, mWordsOnWCL)
                .putInt(mKeyPortSIP, mPortSIP)
                .putInt(mKeyLandSIP, mLandSIP)
                .putInt(mKeyDHAWords, mDHAWord)
                .putInt(mKeySavingChar, mSavingChar)
                .putInt(mKeyLang, mLangKey)
                .putInt(mKeyVoice, mVoiceKey)
                .putInt(mKeyEmoji, mEmojiKey)
                .putInt(mKeySetting, mSettingKey)
                .putInt(mKeyNextWords, mNextWords)
                .putInt(mKeyBKTraceWords, mBKTraceWords)
                .putInt(mKeyTraceWords, mTraceWords)
                .putInt(mKeyTraceWordsWCL, mTraceWordsWCL)
                .putInt(mKeyTraceWordsPort, mTraceWordsPort)
                .putInt(mKeyTraceWordsLand, mTraceWordsLand)
                .apply();

        // for debug
        dumpDebugLog(context);

        // Reset all items
        resetLog();
    }

    /**
     * Returns -1 when mIM is null; otherwise it reads only the entry at index 0.
     */
    public int getUDBWordCount() {
        return (HTCIMMData.mIM == null) ? -1 :  HTCIMMData.mIM[0].getUDBWordCount();
    }

    /**
     * Turns a boolean preference into "1" or "0"; a missing key gives "0".
     */
    public String getSPBooleanValue(SharedPreferences sp, Resources res, int defKey) {
        String value = "";
        boolean bVal = sp.getBoolean(res.getString(defKey), false);
        value = bVal ? "1" : "0";
        return value;
    }

    /**
     * Splits the selected layout list on "|". "Latin" and "Indic" are each replaced by their own
     * sub-locale list and other entries are kept as they are, each followed by a comma. For
     * example, "Latin|X" with sub-locales "en|fr" gives "en,fr,X,". An empty selection gives "".
     */
    public String getSelectedLangs(Context context) {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        StringBuilder langs = new StringBuilder("");
        if (sp != null && res != null) {
            String selKeyboard = sp.getString(res.getString(R.string.full_settings_sip_layout), "");
            if (!selKeyboard.equals("")) {
                // split takes a regex, so the pipe must be escaped.
                final String DELIMITER = "\\|";
                String[] localeList = selKeyboard.split(DELIMITER);
                for (String l : localeList) {
                    if (l.equals("Latin")) {
                        String subLocaleInStr = sp.getString(res.getString(
                            R.string.full_settings_sip_sub_locale), "");
                        if (!subLocaleInStr.equals("")) {
                                String[] subLocalList = subLocaleInStr.split(DELIMITER);
                                for (String sl : subLocalList) {
                                    langs.append(sl);
                                    langs.append(",");
                                }
                            }
                    } else if (l.equals("Indic")) {
                        String subLocaleInStr = sp.getString(res.getString(
                            R.string.full_settings_sip_indic_sub_locale), "");
                        if (!subLocaleInStr.equals("")) {
                            String[] subLocalList = subLocaleInStr.split(DELIMITER);
                            for (String sl : subLocalList) {
                                langs.append(sl);
                                langs.append(",");
                            }
                        }
                    } else {
                        langs.append(l);
                        langs.append(",");
                    }
                }
            }
        }
        return langs.toString();
    }

    /**
     * Writes the current ULog counters and settings to the IME log, and only when DEBUG logging is
     * enabled.
     */
    private void dumpDebugLog(Context context) {
        SharedPreferences prefs = getULogSharedPreferences(context);
        Resources res = context.getResources();
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "Scoring", "SCORE: " + String.valueOf(-1));
            IMELog.i(false, "Scoring", "TOTAL_KEYS: " + String.valueOf(mTotalKey));
            IMELog.i(false, "Scoring", "TOTAL_BK_KEYS: " + String.valueOf(mBSKey));
            IMELog.i(false, "Scoring", "TOTAL_WORDS: " + String.valueOf(mTotalWords));
            IMELog.i(false, "Scoring", "TOTAL_BK_WORDS: " + String.valueOf(mBSWords));
            IMELog.i(false, "Scoring", "AVG_DD: " + (mTotalDD == 0 ? 0 : (mSumDD / mTotalDD)));
            IMELog.i(false, "Scoring", "TOTAL_ENG_CORRECTION_WORDS: " + String.valueOf(mCorrectedWords));
            IMELog.i(false, "Scoring", "TOTAL_ENG_REGIONAL_WORDS: " + String.valueOf(mRegCorrectedWords));
            IMELog.i(false, "Scoring", "TOTAL_SEL_WCL_WORDS: " + String.valueOf(mWordsOnWCL));
            IMELog.i(false, "Scoring", "TOTAL_PORT: " + String.valueOf(mPortSIP));
            IMELog.i(false, "Scoring", "TOTAL_LAND: " + String.valueOf(mLandSIP));
            IMELog.i(false, "Scoring", "TOTAL_DHA: " + String.valueOf(mDHAWord));
            IMELog.i(false, "Scoring", "TOTAL_DHA_ENABLE: " + (HTCIMMData.isDHA_ON ? "1" : "0"));
            IMELog.i(false, "Scoring", "TOTAL_SAVING_CHAR: " + String.valueOf(mSavingChar));
            IMELog.i(false, "Scoring", "TOTAL_LANG_KEYS: " + String.valueOf(mLangKey));
            IMELog.i(false, "Scoring", "TOTAL_VOICE_KEYS: " + String.valueOf(mVoiceKey));
            IMELog.i(false, "Scoring", "TOTAL_EMOJI_KEYS: " + String.valueOf(mEmojiKey));
            IMELog.i(false, "Scoring", "TOTAL_SETTING_KEYS: " + String.valueOf(mSettingKey));
            IMELog.i(false, "Scoring", "SETTING_SOUND_FEEDBACK: " +
                    getSPBooleanValue(prefs, res, R.string.pref_key_full_setting_sound));
            IMELog.i(false, "Scoring", "SETTING_VIBRATION: " +
                    getSPBooleanValue(prefs, res, R.string.pref_key_full_setting_vibration));
            IMELog.i(false, "Scoring", "SETTING_ARROW_KEY: " +
                    getSPBooleanValue(prefs, res, R.string.pref_key_full_setting_arrow_key));
            IMELog.i(false, "Scoring", "SETTING_TRACE: " +
                    getSPBooleanValue(prefs, res, R.string.pref_key_trace_enabled));
            IMELog.i(false, "Scoring", "SETTING_TOTAL_UDB_WORDS: " + getUDBWordCount());
            IMELog.i(false, "Scoring", "SETTING_TOTAL_LANG_USED: " + getSelectedLangs(context));
            IMELog.i(false, "Scoring", "TOTAL_NEXT_WORDS: " + String.valueOf(mNextWords));
            IMELog.i(false, "Scoring", "TOTAL_BK_TRACE_WORDS: " + String.valueOf(mBKTraceWords));
            IMELog.i(false, "Scoring", "TOTAL_TRACE_WORDS: " + String.valueOf(mTraceWords));
            IMELog.i(false, "Scoring", "TOTAL_TRACE_WORDS_WCL: " + String.valueOf(mTraceWordsWCL));
            IMELog.i(false, "Scoring", "TOTAL_TRACE_WORDS_Port: " + String.valueOf(mTraceWordsPort));
            IMELog.i(false, "Scoring", "TOTAL_TRACE_WORDS_Land: " + String.valueOf(mTraceWordsLand));
        }
    }

    /**
     * Zeroes only the ULog counters; the file-scoring counters are cleared separately by
     * resetScoring.
     */
    private void resetLog() {
        mTotalKey = 0;
        mBSKey = 0;
        mTotalWords = 0;
        mBSWords = 0;
        mTotalDD = 0;
        mSumDD = 0;
        mCorrectedWords = 0;
        mRegCorrectedWords = 0;
        mWordsOnWCL = 0;
        mPortSIP = 0;
        mLandSIP = 0;
        mDHAWord = 0;
        mSavingChar = 0;
        mLangKey = 0;
        mVoiceKey = 0;
        mEmojiKey = 0;
        mSettingKey = 0;
        mNextWords = 0;
        mBKTraceWords = 0;
        mTraceWords = 0;
        mTraceWordsWCL = 0;
        mTraceWordsPort = 0;
        mTraceWordsLand = 0;
    }

    /**
     * Private preference file that holds the running ULog totals and the send counter.
     */
    private SharedPreferences getULogSharedPreferences(Context context) {
        return context.getSharedPreferences("ulog_shared_prefs", Context.MODE_PRIVATE);
    }
}
