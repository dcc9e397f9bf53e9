package com.htc.sense.ime.latinim;

import android.content.Context;
import android.graphics.Color;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.htc.sense.ime.latinim.util.KBInfo;
import com.htc.sense.ime.latinim.util.KeyQueue;
import com.htc.sense.ime.latinim.util.PredictionInfo;
import com.htc.sense.ime.util.IMELog;

import java.util.Arrays;

import junit.framework.Assert;

/**
 * Per-input state shared between the IME and the prediction engine: current key, candidate list,
 * composing text, database selection, prediction mode and highlight spans.
 */
public class LatinIMInfo
{
    private static final String TAG = LatinIMInfo.class.getSimpleName();
    private static boolean sReCompsingFeaturesSwitch = true;
    // maximum word length to consider prediction
    private static int sMaxWordSize = 32;
    public final static String DB_FOLDER = "db"; 
    
    public static void setMAXWORDSIZE(int size) {
        // The max word size is fixed; this setter has no effect.
    }
    public static int getMAXWORDSIZE() {
        // With verbose logging an unset size fails an assertion; otherwise it is logged with a
        // stack trace and 0 is returned so callers see no usable word length.
        if (IMELog.isLoggable(Log.VERBOSE))
            Assert.assertNotSame("(" + TAG + ".getMAXWORDSIZE() : sMaxWordSize is not initialized!)", -1, sMaxWordSize);
        else {
            if (sMaxWordSize == -1) {
                IMELog.e(TAG, "[getMAXWORDSIZE] sMaxWordSize is not initialized!");
                new Exception().printStackTrace();
                return 0;
            }
        }
        return sMaxWordSize;
    }
    
    /** Style. */
    private boolean isQWERTYStyle = true;

    /** LDB ID. */
    private int[] mCurrLdbIDs = {0};
    /** Prediction ldb type. */
    private LDBType mLDBType = LDBType.NM_QWERTY;
    /** UDB type. */
    private UDBType mUDBType = UDBType.NM;
    /** Prediction mode. */
    private PredictMode mPdMode = PredictMode.OFF;
    /** Prediction tempmode. */
    private PredictMode mTmpPdMode = PredictMode.OFF;

    /** InputInfo keyboard info.*/
    public KBInfo kbInfo = new KBInfo();

    /** InputInfo key queue.*/
    public KeyQueue keyQ = new KeyQueue();

    /** InputInfo prediction data.*/
    public PredictionInfo mPDInfo = new PredictionInfo();

    /** InputInfo specify whether the exact word we composed 
     * is in the WCLFirstWordList.
     */
    private boolean isExactWordIncludedInWCL = true;

    /** InputInfo specify whether the actived word in the WCL is a non-word.*/
    private boolean isWCLActivedWordANonWord;

    /** InputInfo the translated key unicode.*/
    private int mKeyUnicode;
    /** InputInfo: the touch coordinate in keyboard. 
     * Could be null.*/
    private LatinIM.Position mTouchPos;
    /** InputInfo the current key type according to the type code.*/
    private KeyType mKeyType;
    /** InputInfo the key index passed to the engine. 
     * see also {@link #getEngineKeyIdx()}.
     */
    private int mEngineKeyIdx;

    /** InputInfo index in composition text corresponding to the engine advised candidate.*/
    private int mIdxEngAdvised;
    /** InputInfo index in composition text corresponding to the IME advised candidate.*/
    private int mIdxIMEAdvised;
    /** InputInfo WCL actived index. It could be -1.*/
    private int mIdxWCLActived;
    /** InputInfo in composition text. It could be -1.*/
    private int mIdxComposText;
    /** InputInfo candidates text. It could be "".*/
    private String mCandidates;
    /** InputInfo the number of candidates in mCandidates.*/
    private int mCandidatesSize;
    /** InputInfo displayed on the composing textview.*/
    private String mComposText;

    /** InputInfo: the mode of case. */
    private ShiftMode mShiftMode = ShiftMode.UNKNOWN;

    // ////////////////////////////////////////////////////////////////////////
    // Features
    // ///////////////////////////////////////////////////////////////////////
    /** Prediction mode feature.*/
    public FeaturePDSwitch featurePDSwitch = new FeaturePDSwitch();
    /** InputInfo Text reselectionc feature.*/
    public FeatureTextReselection featureTextReselection = new FeatureTextReselection();
    /** InputInfo Auto-Space feature.*/ 
    public FeatureAutoSpace featureAutoSpace = new FeatureAutoSpace();
    /** InputInfo Suggestion list adaptation feature. */
    public FeatureSuggestionTuning featureSuggestionTuning = new FeatureSuggestionTuning();
    /** InputInfo Reselect after deletion.*/
    public FeatureReselectAfterDel featureReselectAfterDel = new FeatureReselectAfterDel();
    /** InputInfo Context Controller.*/
    public FeatureContextController featureContextController = new FeatureContextController();

    public void init(Context context) {
        initColorSpan();
    }

    public boolean isQWERTYStyle() {
        return isQWERTYStyle;
    }

    /**
     * Specifies the style of the keyboard.
     * @param isQWERTYStyle
     */
    public void setQWERTYStyle(boolean isQWERTYStyle) {
        this.isQWERTYStyle = isQWERTYStyle;
    }

    public void setLdbIDs(int[] newLdbIDs) {
        if (newLdbIDs != null) {
            // Copied so later changes to the caller's array cannot alter the current selection.
            mCurrLdbIDs = Arrays.copyOf(newLdbIDs, newLdbIDs.length);
        } else {
            IMELog.e(TAG, "[setLdbIDs] newLdbIDs is " + newLdbIDs);
            // A null request falls back to the single-entry list {0}, keeping index 0 readable for
            // isSingleEnglish().
            mCurrLdbIDs = new int[]{0};
        }
    }

    public int[] getLdbIDs() {
        // The internal array itself is returned, so callers that write into it change this
        // object's state.
        return mCurrLdbIDs;
    }

    public boolean isSingleEnglish() {
        // True only when the first ID is 265 or 2057 and there is no second ID or it is 0; for
        // example {265} and {2057, 0} match, while {265, 7} does not.
        return (mCurrLdbIDs[0] == 265 ||
                mCurrLdbIDs[0] == 2057)
                && (mCurrLdbIDs.length == 1 || mCurrLdbIDs[1] == 0);
    }

    public static enum LDBType {
        OFF, NM_QWERTY, NM_PHONE, AC_QWERTY, PV_SPELLCHECKER
    }

    public void setLDBType(LDBType LDBType) {
        this.mLDBType = LDBType;
    }

    /** Output info: LDBType in Engine.
     */
    public LDBType getLDBType() {
        return mLDBType;
    }

    public static enum UDBType {
        OFF, NM, AC_EMAIL, AC_URL, PV_SPELLCHECKER
    }

    public void setUDBType(UDBType UDBtype) {
        this.mUDBType = UDBtype;
    }

    /** Output info: UDBType in Engine.
     */
    public UDBType getUDBType() {
        return mUDBType;
    }

    public static enum PredictMode {
        OFF, NORMAL, MULTITAP
    }

    public void setPredictMode(PredictMode PredictMode) {
        this.mPdMode = PredictMode;
        // Setting the base mode also drops any temporary override, so getPredictMode() reports the
        // new mode at once.
        this.mTmpPdMode = null;
    }

    public void setTmpPredictMode(PredictMode PredictMode) {
        this.mTmpPdMode = PredictMode;
    }

    public void cancelTmpPredictMode() {
        this.mTmpPdMode = null;
    }

    /** Output info: Prediction mode.
     */
    public PredictMode getPredictMode() {
        // A temporary mode, when set, wins over the base mode; null means no override.
        return mTmpPdMode == null ? mPdMode : mTmpPdMode;
    }
    public boolean isPredictionMode() {
        return ( getPredictMode() != PredictMode.OFF);
    }

    /**
     * The case mode, in the order of the keyboard's shift states: 1 lower case, 2 first letter
     * upper case, 3 all upper case; UNKNOWN before the keyboard has told it.
     */
    public static enum ShiftMode {
        UNKNOWN, shift, Shift, SHIFT
    }

    /** Sets the case mode from a keyboard shift state; other values give UNKNOWN. */
    public void setShiftMode(int shiftState) {
        ShiftMode[] modes = ShiftMode.values();
        mShiftMode = (shiftState >= 0 && shiftState < modes.length) ? modes[shiftState] : ShiftMode.UNKNOWN;
    }

    public void setShiftMode(ShiftMode shiftMode) {
        mShiftMode = shiftMode;
    }

    /** Output info: the case mode. */
    public ShiftMode getShiftMode() {
        return mShiftMode;
    }

    public static enum KeyType {
        // Typing
        CHAR, DELE, SPCE, ENTR, SYMBFUNC,
        CSTM1,
        NONE;

        /**
         * Maps the numeric type code to a KeyType: 100 to 105 and 512 are the only accepted codes.
         */
        public static KeyType getType(int typeCode) {
            KeyType type = null;
            switch (typeCode) {
            case 100:
                type = KeyType.CHAR;
                break;
            case 101:
                type = KeyType.NONE;
                break;
            case 102:
                type = KeyType.SYMBFUNC;
                break;
            case 103:
                type = KeyType.DELE;
                break;
            case 104:
                type = KeyType.SPCE;
                break;
            case 105:
                type = KeyType.ENTR;
                break;
            case 512:
                type = KeyType.CSTM1;
                break;
            default:
                // Any other code is rejected with an exception rather than mapped to NONE, so
                // setKey() fails before storing anything for that key type.
                new Exception().printStackTrace();
                throw new IllegalArgumentException("Unknown tradKeyType");
            }
            return type;
        }
        /**
         * Only 101 is remapped, to -1 ("no key index"); every other value, including negatives,
         * passes through unchanged.
         */
        public static int getIdx(int keyIdx) {
            int fixedKeyIdx = keyIdx;
            switch (keyIdx) {
            case 101:
                // no key index
                fixedKeyIdx = -1;
                break;
            }
            return fixedKeyIdx;
        }
    }

    /**
     * Fields are assigned in order, so when getType() throws, the unicode and touch position are
     * already overwritten while type and engine index keep the previous key's values.
     */
    public void setKey(int keyUnicode, LatinIM.Position touchPos, int typeCode, int engineKeyIdx) {
        mKeyUnicode = keyUnicode;
        mTouchPos = touchPos;
        // Throws IllegalArgumentException for an unknown type code.
        mKeyType = KeyType.getType(typeCode);
        mEngineKeyIdx = KeyType.getIdx(engineKeyIdx);
    }
    
    /** Output: the translated key unicode.*/
    public int getKeyUnicode() {
        return mKeyUnicode;
    }

    /** Output info: the touch coordinate in keyboard. See also {@link #setKey}.
     * May be null. */
    public LatinIM.Position getTouchPos() {
        return mTouchPos;
    }

    /** Output info: the KeyType in keyboard. See also {@link #setKey}. */
    public KeyType getKeyType() {
        return mKeyType;
    }

    public int getEngineKeyIdx() {
        return mEngineKeyIdx;
    }

    /**
     * Set the index in mComposeText that correspond to the engine advised candidate.
     */
    public void setIdxEngAdvised(int idx) {
        mIdxEngAdvised = idx;
    }

    /**
     * Set the index in mComposeText that correspond to the recommended candidate.
     */
    public void setIdxIMEAdvised(int idx) {
        mIdxIMEAdvised = idx;
    }

    /**
     * Set WCL actived word index.
     */
    public void setIdxWCLActived(int idx) {
        mIdxWCLActived = idx;
    }

    /**
     * Set the composing text index.
     */
    public void setIdxComposText(int idx) {
        mIdxComposText = idx;
    }
    public void setCandidates(String candidates) {
        mCandidates = candidates;
    }
    /** the number of candidates in mCandidates.*/
    public void setCandidatesSize(int candidatesSize) {
        mCandidatesSize = candidatesSize;
    }
    public void setComposText(String composText) {
        mComposText = composText;
    }

    public int getIdxEngAdvised() {
        return mIdxEngAdvised;
    }

    public int getIdxIMEAdvised() {
        return mIdxIMEAdvised;
    }

    /** WCL actived word index. 
     * It could be -1.*/
    public int getIdxWCLActived() {
        return mIdxWCLActived;
    }

    /** The updated index after composing text.
     * It could be -1.*/
    public int getIdxComposText() {
        return mIdxComposText;
    }

    /** Output: the candidates text, divided by LatinIM.WCL_DIVIDE_PATTERN. 
     * The returned text could be null after constructed.
     * It could be "".*/
    public String getCandidates() {
        return mCandidates;
    }

    public int getCandidatesSize() {
        return mCandidatesSize;
    }

    /** Output: the text that is displayed in the composing view.
     */
    public String getComposText() {
        return mComposText;
    }
    
    /**
     * Indices outside [0, mCandidatesSize) return null instead of throwing.
     */
    public String getCandidate(int index) {
        if ((index >= 0 && index < mCandidatesSize)) {
            // Splits with a limit of mCandidatesSize, so the last element keeps any text past that
            // many separators; the candidates are split again on every call.
            return LatinIM.WCL_DIVIDE_PATTERN.split(mCandidates, mCandidatesSize)[index];
        } else {
            return null;
        }
    }
    /** Returns the unseparated exact text to be committed.*/
    public String getExactText() {
        return keyQ.getString();
    }

    /**
     * True: isExactWordIncludedInWCL. False: if no exact word is in the candidate list.
     */
    public void setExactWordIncludedInWCL(boolean isExactWordIncludedInWCL) {
        this.isExactWordIncludedInWCL = isExactWordIncludedInWCL;
    }

    /**
     * True: isExactWordIncludedInWCL. False: if no exact word is in the candidate list.
     */
    public boolean isExactWordIncludedInWCL() {
        return isExactWordIncludedInWCL;
    }

    /**
     * The position of exact word in the candidates.
     * Could be -1 if there is no exact word in the list.
     */
    public int getExactWordPosInWCL() {
        // The exact word, when present, is taken to be first in the list, so this is either 0 or
        // -1.
        return isExactWordIncludedInWCL ? 0: -1;
    }

    /**
     * Whether the actived word is a non-word.
     */
    public void setWCLActivedWordANonWord(boolean isWCLActivedWordANonWord) {
        this.isWCLActivedWordANonWord = isWCLActivedWordANonWord;
    }

    /**
     * @see #setWCLActivedWordANonWord(boolean)
     */
    public boolean isWCLActivedWordANonWord() {
        return isWCLActivedWordANonWord;
    }


    /** Highlights. */
    public ForegroundColorSpan FG_SELECTION_SPAN;
    public ForegroundColorSpan FG_TYPED_SPAN;
    private BackgroundColorSpan currentBgSpan;
    private ForegroundColorSpan currentFgSpan;
    public ForegroundColorSpan FG_EXACTWORD_SPAN;
    public ForegroundColorSpan FG_NONWORD_SELECTION_SPAN;

    public BackgroundColorSpan SELECTION_SPAN;
    public BackgroundColorSpan TYPED_SPAN;
    public BackgroundColorSpan NONWORD_SELECTION_SPAN;
    public BackgroundColorSpan EXACTWORD_SPAN;
    public BackgroundColorSpan AUTOCOMPLETE_SPAN;
    public ForegroundColorSpan FG_AUTOCOMPLETE_SPAN;

    /**
     * Background and foreground spans are rebuilt here; the autocomplete pair comes from
     * refreshColorSpan(), and the current spans are then reset to the typed pair.
     */
    public void initColorSpan() {
        SELECTION_SPAN = new BackgroundColorSpan(LatinIM.SELECTED_HILITE_COLOR);
        // Typed and non-word selection spans share a color but are separate objects, because
        // setSpanBGColor() compares by reference.
        TYPED_SPAN = new BackgroundColorSpan(0xffb4b4b4);
        NONWORD_SELECTION_SPAN = new BackgroundColorSpan(0xffb4b4b4);
        EXACTWORD_SPAN = new BackgroundColorSpan(Color.TRANSPARENT);
        FG_SELECTION_SPAN = new ForegroundColorSpan(0xFF4B4B4B);
        FG_TYPED_SPAN = new ForegroundColorSpan(Color.BLACK);
        FG_NONWORD_SELECTION_SPAN = new ForegroundColorSpan(Color.BLACK);
        FG_EXACTWORD_SPAN = new ForegroundColorSpan(Color.BLACK);
        refreshColorSpan();
        // Must follow the span creation above, since it stores references to the new TYPED_SPAN
        // and FG_TYPED_SPAN.
        resetColorSpanInfo();
    }
    public void refreshColorSpan() {
        // Rebuilt separately so the autocomplete colors can be re-read from LatinIM without
        // resetting the other spans.
        AUTOCOMPLETE_SPAN = new BackgroundColorSpan(LatinIM.AUTOCOMPLETE_HILITE_COLOR);
        FG_AUTOCOMPLETE_SPAN = new ForegroundColorSpan(LatinIM.FG_AUTOCOMPLETE_HILITE_COLOR);
    }
    private void resetColorSpanInfo() {
        currentBgSpan = TYPED_SPAN;
        currentFgSpan = FG_TYPED_SPAN;
    }
    public void setSpanBGColor(BackgroundColorSpan spanBGColor) {
        // Once the non-word selection background is active, normal setters cannot replace it; only
        // setSpanBGColorForce() can.
        if (currentBgSpan != NONWORD_SELECTION_SPAN) {
            currentBgSpan = spanBGColor;
        }
    }
    
    public void setSpanBGColorForce(BackgroundColorSpan spanBGColor) {
        currentBgSpan = spanBGColor;
    }

    public BackgroundColorSpan getSapnBGColor() {
        return currentBgSpan;
    }
    public void setSpanFGColor(ForegroundColorSpan spanFGColor) {
        // Same sticky rule as the background: the non-word foreground is changed only by
        // setSpanFGColorForce().
        if (currentFgSpan != FG_NONWORD_SELECTION_SPAN) {
            currentFgSpan = spanFGColor;
        }
    }
    
    public void setSpanFGColorForce(ForegroundColorSpan spanFGColor) {
        currentFgSpan = spanFGColor;
    }
    public ForegroundColorSpan getSapnFGColor() {
        return currentFgSpan;
    }
    
    /**
     * Switches whether to enable re-composing features.
     */
    public static void setReCompsingFeaturesSwitch(boolean isSwitchOn) {
        // Static, so the switch applies to every instance.
        sReCompsingFeaturesSwitch = isSwitchOn;
        if(IMELog.isLoggable(Log.DEBUG)) {
        	 IMELog.d(TAG, "[setReCompsingFeaturesSwitch] " + (sReCompsingFeaturesSwitch ? "ON" : "OFF"));
        }
    }
    public static boolean isReCompsingFeaturesSwitchON() {
        return sReCompsingFeaturesSwitch;
    }
}
