package com.htc.sense.ime.TPIME;

import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.CompletionInfo;

import com.daltedex.smartinput.engine5.Result;
import com.htc.sense.ime.Intf.CandContent;

/**
 * Holds the candidate, spelling and commit state for one composition, plus the dictionary settings
 * last loaded.
 */
public class TouchPalIME$HTCIMEInfo {
    
    final TouchPalIME touchPalIME;
    
    public boolean isIMFAutoCompletion;
    public int mStatus;
    public int mCandsCount;
    public boolean mWCLDisplay;
    public String mWCLString;
    public String mInlineString;
    public int mPredictIdx;
    public int mSpellIdx;
    public int mAccumSpellCount;
    public int mSpellCount;
    public CandContent mSpellings[]; 
    public int mPhraseCount;
    public int mPhraseIndexCount;
    public CandContent mPhrases[];
    public CandContent mCands[];
    public int mHiliteStart;
    public int mHiliteEnd;
    public int mInputType;
    public int mLastInputKeyIndex;
    public int mDBInputType;
    public int mDBLanguage;
    public int mDBKbdResID;
    public boolean mUseWestLDB;
    public CompletionInfo IMFcompletions[];
    public String selectionList;
    public final UnderlineSpan UNDERLINE_SPAN;
    public final BackgroundColorSpan SELECTION_SPAN;
    public int mLDBResID;
    public boolean mShow2ndLayer;
    public boolean mShowSpellingOnWCL;
    
    CharSequence mFilters[];
    CharSequence mEvidence[];
    Result mResult;
    String mCommitHistory;
    String mCommitEvidenceHistory;
    String mPhraseWCLList;
    boolean mAddLatinSpace;
    String mLastCommitPhrase;
    
    public TouchPalIME$HTCIMEInfo(TouchPalIME touchPalIME) {
    	this.touchPalIME = touchPalIME;
    	
        isIMFAutoCompletion = false;
        UNDERLINE_SPAN = new UnderlineSpan();
        SELECTION_SPAN = new BackgroundColorSpan(0xffa0a0a0);
        mCommitHistory = "";
        mCommitEvidenceHistory = "";
        mPhraseWCLList = "";
        mLastCommitPhrase = "";
        // The commit history strings are set only here, so reset keeps them across compositions.
        reset();
    }

    public void reset() {
        mStatus = 1;
        mCandsCount = 0;
        mWCLDisplay = false;
        mPredictIdx = -1;
        mSpellIdx = -1;
        mAccumSpellCount = 0;
        mSpellCount = 0;
        mPhraseCount = 0;
        // mCandsCount is already cleared above.
        mCandsCount = 0;
        selectionList = null;
        IMFcompletions = null;
        isIMFAutoCompletion = false;
        // -1 never equals real settings, so after reset isSameDB returns false and the dictionary
        // is reloaded.
        mDBInputType = -1;
        mDBLanguage = -1;
        mDBKbdResID = -1;
        mUseWestLDB = false;
        mFilters = null;
        mEvidence = null;
        mResult = null;
        mLastCommitPhrase = "";
        mAddLatinSpace = false;
    }
    
    public void setDBInfo(int inputtype, int language, int kbdResID) {
    	mDBInputType = inputtype;
    	mDBLanguage = language;
    	mDBKbdResID = kbdResID;
    }

    /**
     * Is true only when input type, language and keyboard resource all match what setDBInfo
     * stored.
     */
    public boolean isSameDB(int inputType, int language, int kbdResID) {
        if (inputType != mDBInputType || language != mDBLanguage || kbdResID != mDBKbdResID)
        return false;
        return true;
    }

}
