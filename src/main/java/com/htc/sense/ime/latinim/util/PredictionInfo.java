package com.htc.sense.ime.latinim.util;

import com.daltedex.smartinput.engine5.DictionaryItem;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.LatinIMInfo.ShiftMode;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

/**
 * Save Prediction Information, provide query interface.
 */
public class PredictionInfo {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = PredictionInfo.class.getSimpleName();
    /**
     * The source of the candidates.
     */
    public enum CandsType {
        /**
         * No any candidate at this moment.
         */
        OFF,
        /**
         * The candidates come from the prediction engine with tapping input mode.
         */
        TAP,
        /**
         * The candidates come from the prediction engine with tracing input mode.
         */
        TRACE,
        /**
         * The candidates come from the next-word prediction engine.
         */
        NEXTWORD,
        /**
         * In reselection mode
         */
        RESELECTION;
    };

    /**
     * The information of a word. Here is a place for all fields of a word.
     */
    public class WordInfo {
        /**
         * A word holds its final cased text, and vendorData, when set, is the engine item the
         * candidate was built from.
         */
        String word = "";                       /* The word */
        /**
         * Number of trailing characters of word that came from auto-completion; 0 or less means
         * none.
         */
        int completionLen = 0;                  /* AC and substitutes. How much characters are from AC */
        boolean isSpellCorrected = false;       /* This word is SC? */
        boolean isApostrophe = false;           /* This word is AP? */
        DictionaryItem vendorData = null;       /* Extra data from prediction engine. null is fine. */

        /**
         * All data are default. (word="", completionLen=0, isSpellCorrected=false, isApostrophe=false, vendorData=null)
         */
        public WordInfo() {
            this("", 0, false, false, null);
        }

        /**
         * The others are default. (completionLen=0, isSpellCorrected=false, isApostrophe=false, vendorData=null)
         */
        public WordInfo(String cand) {
            this(cand, 0, false, false, null);
        }

        /**
         * Full constructor. You can assign all fields.
         */
        public WordInfo(String cand, int lenOfAC, boolean sCWord, boolean apWord, DictionaryItem vendorData) {
            this.word = cand;
            this.completionLen = lenOfAC;
            this.isSpellCorrected = sCWord;
            this.isApostrophe = apWord;
            this.vendorData = vendorData;
        }

        /**
         * Get the word string.
         */
        public String getWord() {
            return this.word;
        }

        /**
         * Get length of AC part.
         */
        public int getCompletionLen() {
            return completionLen;
        }
    };

    /**
     * The type of candidates.
     */
    private CandsType mCandidatesType = CandsType.OFF;
    /**
     * To store the candidates.
     */
    private ArrayList<WordInfo> mCandidates = new ArrayList<WordInfo>();
    /**
     * For accelerating response, getCandidateAllTrad() would return this.
     */
    private StringBuilder mCandidatesSB = new StringBuilder(LatinIMInfo.getMAXWORDSIZE() * 2);
    /**
     * Advised indices
     */
    private int mIdxEngAdvised;
    private int mIdxIMEAdvised;
    private int mIdxWCLActived;
    private int mIdxComposText;
    /**
     * The text which is expected to show to user when tapping.
     */
    private String mComposText = "";

    /**
     * Purge all useless data.
     */
    public void clear() {
        // Each vendor item is closed before the list is emptied, so entries must not be used after
        // clear().
        mCandidatesType = CandsType.OFF;
        for (int i=0; i<mCandidates.size(); i++) {
            WordInfo wi = mCandidates.get(i);
            if (wi.vendorData != null) {
                wi.vendorData.close();
                wi.vendorData = null;
            }
        }
        mCandidates.clear();
        mCandidatesSB.delete(0, mCandidatesSB.length());
        // -1 means no index is set; every index getter returns it until a setter runs.
        mIdxEngAdvised = -1;
        mIdxIMEAdvised = -1;
        mIdxWCLActived = -1;
        // Going through the setter also resets the composing text to "".
        setIdxComposText(-1);
    }

    /**
     * For tap, put an candidate to list.
     * Using this method that can make sure keep the capital attribute (first letter or all letters) in candidates. 
     */
    public boolean addCandidate(CandsType candsType, KeyQueue keyQueue, CharSequence cand, int lenOfAC, boolean isSCWord, boolean isAPWord) {
        // A null candidate is stored as "", so later toString() and equals() calls always have a
        // string.
        if (cand == null) {
            if (IMELog.isLoggable(3)){
                IMELog.d(true, TAG, "[addCandidate] cand is null, empty string instead.");
            }
            cand = "";
        }
        // A negative completion length is clamped to 0, so the candidate is marked as having no
        // completion part.
        if (lenOfAC < 0) {
            if (IMELog.isLoggable(3)) { // can dump
                IMELog.d(true, TAG, "[addCandidate] lenOfAC="+lenOfAC+", 0 instead.");
            }
            lenOfAC = 0;
        }

        String strCand = cand.toString();
        boolean isReplaceOldItem = false;
        // When the list is empty and the candidate equals the typed keys, it is kept exactly as
        // given, with no recasing and no duplicate check.
        if (candidateCount() == 0 && strCand.equals(keyQueue.getString())) {
        } else {
            // Casing follows the keys position by position. For example, keys "Hel" with only H
            // capital turn "hello" into "Hello", and all-capital keys "HEL" give "HELLO". With no
            // keys at all isAllCapital stays true, so the whole candidate is uppercased.
            int keyLen = keyQueue.size();
            int candLen = strCand.length();
            char[] charArr = new char[candLen];
            int i=0;
            boolean isAllCapital = true;
            for (; (i<keyLen) && (i<candLen); i++) {
                boolean isCapital = keyQueue.get(i).isCapital();
                isAllCapital &= isCapital;
                charArr[i] = isCapital ? Character.toUpperCase(strCand.charAt(i)) : strCand.charAt(i);
            }
            for (; i<candLen; i++) {
                charArr[i] = isAllCapital ? Character.toUpperCase(strCand.charAt(i)) : strCand.charAt(i);
            }
            strCand = new String(charArr);

            // Duplicates are found by case-sensitive comparison of the recased text.
            final int SZ = mCandidates.size();
            for (int i1=0; i1<SZ; i1++) {
                if (strCand.equals(mCandidates.get(i1).word)) {
                    // Only entry 0 without vendor data can be replaced. continue keeps scanning,
                    // so a later match still drops the candidate.
                    if (i1 == 0 && null == mCandidates.get(i1).vendorData) { // add second candidate while its word is same as first one
                        if (IMELog.isLoggable(2)) {
                            IMELog.i(true, TAG, "[addCandidate] Candidate is duplicated but old one is not generated from vendor, update it (#"+i1+"<"+strCand+">. mCandidates size="+SZ);
                        }
                        isReplaceOldItem = true;
                        continue;
                    }
                    if (IMELog.isLoggable(2)) {
                        IMELog.i(true, TAG, "[addCandidate] Candidate is duplicated, drop it. <"+strCand+">");
                    }
                    return false;
                }
            }
        }

        // The replacement keeps position 0 and returns false because the count is unchanged.
        // mCandidatesSB and mCandidatesType are not updated here.
        if (isReplaceOldItem) {
            mCandidates.remove(0);
            if (cand instanceof DictionaryItem) {
                mCandidates.add(0, new WordInfo(strCand, lenOfAC, isSCWord, isAPWord, (DictionaryItem)cand));
            } else {
                mCandidates.add(0, new WordInfo(strCand, lenOfAC, isSCWord, isAPWord, null));
            }
            return false;
        }

        // add new item to last position
        if (cand instanceof DictionaryItem) {
            mCandidates.add(new WordInfo(strCand, lenOfAC, isSCWord, isAPWord, (DictionaryItem)cand));
        } else {
            mCandidates.add(new WordInfo(strCand, lenOfAC, isSCWord, isAPWord, null));
        }
        // speed up acquiring all candidates
        if (mCandidatesSB.length() > 0){
            mCandidatesSB.append('|');
        }
        // The cache is appended in step with mCandidates, so getCandidateAllTrad() matches the
        // list order.
        mCandidatesSB.append(getCandidateWithACMark(mCandidates.size() - 1));
        // The type reflects the most recent successful add.
        mCandidatesType = candsType;
        return true;
    }

    /**
     * For trace, put an candidate to list.
     * Using this method that can make sure keep the capital attribute (first letter or all letters) for different level expected input.
     */
    public boolean addCandidate(CandsType candsType, ShiftMode shiftMode, CharSequence cand, int lenOfAC, boolean isSCWord, boolean isAPWord) {
        if (cand == null) {
            if (IMELog.isLoggable(3)) {
                IMELog.d(true, TAG, "[addCandidate.] cand is null, empty string instead.");
            }
            cand = "";
        }
        if (lenOfAC < 0) {
            if (IMELog.isLoggable(3)) { // can dump
                IMELog.d(true, TAG, "[addCandidate.] lenOfAC="+lenOfAC+", 0 instead.");
            }
            lenOfAC = 0;
        }

        String strCand = cand.toString();
        // shift leaves the text as given, and UNKNOWN falls through to it. Shift gives "hELLO" ->
        // "Hello", and SHIFT gives "HELLO".
        switch (shiftMode) {
            case UNKNOWN :
                IMELog.w(TAG, "[addCandidate.] UNKNOWN shiftMode. To be lowercase.");
            case shift:
                break;
            case Shift:
                if (strCand.length() > 0) {
                    strCand = new StringBuilder(LatinIMInfo.getMAXWORDSIZE()).append(Character.toUpperCase(strCand.charAt(0))).append(strCand.substring(1).toLowerCase()).toString();
                }
                break;
            case SHIFT:
                strCand = strCand.toUpperCase();
                break;
            default:
                strCand = "";
                break;
        }
        // The trace path has no index-0 replacement: any duplicate is dropped.
        final int SZ = mCandidates.size();
        for (int i=0; i<SZ; i++) {
            if (strCand.equals(mCandidates.get(i).word)) {
                if (IMELog.isLoggable(2)) {
                    IMELog.i(true, TAG, "[addCandidate.] Candidate is duplicated, drop it. <"+strCand+">");
                }
                return false;
            }
        }
        // add new item to last position
        if (cand instanceof DictionaryItem) {
            mCandidates.add(new WordInfo(strCand, lenOfAC, isSCWord, isAPWord, (DictionaryItem)cand));
        } else {
            mCandidates.add(new WordInfo(strCand, lenOfAC, isSCWord, isAPWord, null));
        }
        // speed up acquiring all candidates
        if (mCandidatesSB.length() > 0){
            mCandidatesSB.append('|');
        }
        mCandidatesSB.append(getCandidateWithACMark(mCandidates.size() - 1));
        mCandidatesType = candsType;
        return true;
    }

    /**
     * Get the count of candidates.
     */
    public int candidateCount() {
        return mCandidates.size();
    }

    /**
     * Get the CandsType which was saved in the container.
     * @see CandsType
     */
    public CandsType getCandidatesType() {
        return mCandidatesType;
    }

    /**
     * Get the one candidate of specific index.
     */
    public String getCandidate(int index) {
        // An out-of-range index returns "" after logging, never throws.
        if (isWithinCandidates(index)) {
            return mCandidates.get(index).word;
        }
        dumpMsgForErrIdx(index);
        return "";
    }

    /**
     * Get the one candidate information of specific index.
     */
    public WordInfo getCandidateInfo(int index) {
        if (isWithinCandidates(index)) {
            return mCandidates.get(index);
        }
        dumpMsgForErrIdx(index);
        // The returned default object is not in the list, so changing it has no effect here.
        return new WordInfo();
    }

    /**
     * Create one candidate information with the string.
     */
    public WordInfo createCandidateInfo(String cand) {
        return new WordInfo(cand);
    }

    /**
     * Return the candidate with AC mark. Put '<xxx>' into the string to mark out the additional part.
     */
    public String getCandidateWithACMark(int index) {
        String finalCand = "";
        // if out of range, dump and return empty
        if (!isWithinCandidates(index)) {
            dumpMsgForErrIdx(index);
            return finalCand;
        }

        WordInfo wi = mCandidates.get(index);
        // If is not auto-completion word.
        if (wi.completionLen <= 0) {
            return wi.word;
        }

        final String WORD_AC = wi.word;
        final int LEN_AC = WORD_AC.length();
        // For example, "hello" with completionLen 2 gives LEN_NON_AC 3 and the result "hel<lo>".
        final int LEN_NON_AC = LEN_AC - wi.completionLen;
        StringBuilder sb = new StringBuilder(LEN_AC + 2);
        finalCand = sb.append(WORD_AC.substring(0, LEN_NON_AC))
                      .append('<')
                      .append(WORD_AC.substring(LEN_NON_AC, LEN_AC))
                      .append('>')
                      .toString();
        return finalCand;
    }

    /**
     * Return all candidates with AC mark. Put '<xxx>' into the string to mark out the additional part.
     */
    public String getCandidateAllTrad() {
        // Built incrementally by addCandidate and emptied only by clear().
        return mCandidatesSB.toString();
    }

    /**
     * Set the advised engine index
     */
    public void setIdxEngAdvised(int idx) {
        mIdxEngAdvised = idx;
    }

    /**
     * Set the advised index
     */
    public void setIdxIMEAdvised(int idx) {
        mIdxIMEAdvised = idx;
    }

    /**
     * Set the WCL index if existed.
     */
    public void setIdxWCLActived(int idx) {
        mIdxWCLActived = idx;
    }

    /**
     * Set the index of such candidate whose string should shows when tapping.
     * -1 for no such candidate.
     */
    public void setIdxComposText(int idx) {
        mIdxComposText = idx;
        // The text is copied at set time, so the index should be set after the candidates are
        // added. An index out of range yields "".
        mComposText = isWithinCandidates(idx) ? mCandidates.get(idx).word : "";
    }

    /**
     * Get the advised engine index
     */
    public int getIdxEngAdvised() {
        return mIdxEngAdvised;
    }

    /**
     * Get the advised index
     */
    public int getIdxIMEAdvised() {
        return mIdxIMEAdvised;
    }

    /**
     * Get the candidate index of WCL.
     */
    public int getIdxWCLActived() {
        return mIdxWCLActived;
    }

    /**
     * Get such candidate index whose string should shows when tapping.
     * -1 for no such candidate.
     */
    public int getIdxComposText() {
        return mIdxComposText;
    }

    /**
     * Get the string should shows when tapping.
     * Empty string would be returned if there have no any candidate.
     */
    public String getComposText() {
        return mComposText;
    }

    /**
     * Get the vender data of the string should shows when tapping. The composing text itself if no vendor data is saved.
     */
    public CharSequence getComposVendorData() {
        CharSequence result = mComposText;
        if (isWithinCandidates(mIdxComposText)) {
            // Returns the engine item itself when present, so callers get either a DictionaryItem
            // or a plain string.
            result = (mCandidates.get(mIdxComposText).vendorData==null)? mComposText : mCandidates.get(mIdxComposText).vendorData;
        } else {
            dumpMsgForErrIdx(mIdxComposText);
        }
        return result;
    }

    /**
     * Dump all data items in container.
     */
    public void dump() {
        IMELog.i(false, TAG,"[dump] candidates type="+mCandidatesType);

        IMELog.i(false, TAG,"[dump] candidate_count="+mCandidates.size());

        IMELog.i(false, TAG,"[dump] Engine idx = "+mIdxEngAdvised+", IME idx = "+mIdxIMEAdvised+", composing text idx = "+mIdxComposText+", WCL idx = "+mIdxWCLActived);

        for (int i=0; i<mCandidates.size(); i++) {
            StringBuilder sb = new StringBuilder(64);
            sb.append("[dump] #").append(i).append(" word =").append(mCandidates.get(i).word);
            if (mCandidates.get(i).vendorData != null) {
                sb.append(", ").append(mCandidates.get(i).vendorData.getInfo());
            }
            IMELog.i(true, TAG,sb.toString());
        }
    }

    /**
     * Whether predicting.
     */
    public boolean isPredicting() {
        return mCandidates.size() > 0;
    }

    /**
     * Whether predicting use target engine.
     */
    public boolean isPredicting(CandsType targetType) {
        // False whenever the list is empty, whatever the stored type.
        return (mCandidatesType == targetType) && (mCandidates.size() > 0);
    }

    /**
     * Whether predicting use the engine differnet to target engine.
     */
    public boolean isPredictingExclude(CandsType targetType) {
        return (mCandidatesType != targetType) && (mCandidates.size() > 0);
    }

    /**
     * Is first candidate from rolling-candidate or not.
     */
    public boolean isFstCandRC() {
        return isRCWord(mIdxIMEAdvised);
    }

    /**
     * Is specific word from rolling-candidate or not. Always false.
     */
    public boolean isRCWord(int index) {
        // The index is checked only for logging, and the result is false for every index.
        if (!isWithinCandidates(index)) {
            dumpMsgForErrIdx(index);
        }
        return false;
    }

    /**
     * Is specific word come from spell-correction or not.
     */
    public boolean isSCWord(int index) {
        if (isWithinCandidates(index)){
            return mCandidates.get(index).isSpellCorrected;
        } else {
            dumpMsgForErrIdx(index);
            return false;
        }
    }

    /**
     * Is specific word come from auto-completion or not.
     */
    public boolean isACWord(int index) {
        if (isWithinCandidates(index)){
            return (mCandidates.get(index).completionLen > 0);
        } else {
            dumpMsgForErrIdx(index);
            return false;
        }
    }

    /**
     * Is specific word an apostrophe word or not.
     */
    public boolean isAPWord(int index) {
        if (isWithinCandidates(index)){
            return mCandidates.get(index).isApostrophe;
        } else {
            dumpMsgForErrIdx(index);
            return false;
        }
    }

    /**
     * The index is valid or not. 0 ~ mCandidates.size() - 1.
     */
    private boolean isWithinCandidates(int index) {
        // Valid range is 0 to size-1, so -1 (none) is always out of range.
        return ((index >= 0) && (index < mCandidates.size()));
    }

    /**
     * Print out the error message that will help to debug.
     */
    private void dumpMsgForErrIdx(int index) {
        // Logging is skipped while OFF, so lookups on an empty state stay quiet. The stack trace
        // is printed, never thrown.
        if ( mCandidatesType != CandsType.OFF ) {
            StringBuilder sb = new StringBuilder(64);
            sb.append("Invalid index ").append(index).append(", size is ").append(mCandidates.size());
            sb.append(", mCandidatesType=").append(mCandidatesType);
            Exception e = new Exception(sb.toString());
            e.printStackTrace();
        }
    }
}
