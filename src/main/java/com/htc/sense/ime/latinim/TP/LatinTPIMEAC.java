/*
 * Runs the Latin keyboard in an autocomplete mode for email and URL fields, where the engine
 * offers word completions with spell check, next-word prediction and text learning turned off.
 * setupListeners picks an email or URL diagnose listener from the input method type, and each key
 * path then asks featurePDSwitch.diagnose whether to predict. On ON, the key joins mInfo.keyQ,
 * mEngine.predict runs, updateSuggestion rebuilds the pool in mInfo.mPDInfo, and updateInlineText
 * shows the chosen candidate as composing text with its completion tail highlighted. Otherwise the
 * exact word is committed and the key is typed as plain text. clearSuggestion empties keyQ and the
 * pool after each commit.
 */
package com.htc.sense.ime.latinim.TP;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.Result;
import com.daltedex.smartinput.engine5.WordExistException;
import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.TPIME.TPIMEDictInfo;
import com.htc.sense.ime.latinim.FeaturePDSwitch;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.util.BlackListEntry;
import com.htc.sense.ime.latinim.util.PredictionInfo;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.UDBEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LatinTPIMEAC extends LatinTPIME {
    // logger utils >>>>>
    final private String TAG = LatinTPIMEAC.class.getSimpleName();
    // logger utils <<<<<

    protected static final int QW_SLMODE_CMPLT_PRMT_POINT   = 0;    // [User Selected / Auto Advised Candidate] for QWERTY SL
    /**
     * Text length at which both diagnose listeners turn prediction off; they allow one more
     * character for key types 103 and 105.
     */
    protected static final int MaxLenToDoPD                 = 5;
    public static final int MinLenToShowSuggestion = 2;
	/**
	 * Words that getHTCSuggestion refuses to advise. The static block adds "gmail" only when
	 * HTCIMMData.sSKUid is 44, 56 or 64, so the list stays empty otherwise. isBlackListWord
	 * matches each entry according to its isCaseSensitive flag.
	 */
	private static ArrayList<BlackListEntry> sBlackList = null;

	static {
		sBlackList = new ArrayList<BlackListEntry>(1);
		if (HTCIMMData.sSKUid == 44 || HTCIMMData.sSKUid == 56 || HTCIMMData.sSKUid == 64) {
			sBlackList.add(new BlackListEntry(false, "gmail"));
		}
	}

	/**
	 * Builds the raw asset name and the db file names used in buildUDBFromRaw_inner, for example
	 * "western_usr_ac_email.raw".
	 */
	final String fileNamePrefix;
    public LatinTPIMEAC() {
        fileNamePrefix = "western_usr_ac_";
        if (IMELog.isLoggable(4)) IMELog.i(true, TAG, "Do constructor in AC");

        // Same id 7 that startInput writes to HTCIMMData.mCurrPriIMID.
        mIMData.imID = 7;
    }

    @Override
    public void init(HTCIMEService imeService) {
        super.init(imeService);
        if (IMELog.isLoggable(4)) {
        	IMELog.i(true, TAG, "[init]");
        }
        // These span objects are what updateInlineText applies to a completion tail and what the
        // listeners' noiseFilter compares colors with, so both sides must use the same pair.
        mInfo.setSpanBGColor(mInfo.AUTOCOMPLETE_SPAN);
        mInfo.setSpanFGColor(mInfo.FG_AUTOCOMPLETE_SPAN);
    }
    
    @Override
    protected void loadConstant(Context context) {
        super.loadConstant(context);
    }
    
    @Override
    public void startInput() {
        super.startInput();
        if (IMELog.isLoggable(4)) 
        { 
            IMELog.i(false, TAG, "[startInput]");
        }
        
        HTCIMMData.mCurrPriIMID = 7; 
        HTCIMMData.mTrace.setOnTraceListener(null);
        
    }

    @Override
    public void preProcess() {
        // Only an email field in normal prediction mode gets its existing text after '@'
        // re-composed before typing continues.
        if (mInfo.getUDBType() == LatinIMInfo.UDBType.AC_EMAIL &&
            mInfo.getPredictMode() == LatinIMInfo.PredictMode.NORMAL)
        {            
            handleTextBeforeCursorForEmail();
        }
    }
    
    @Override
    public void finishInput() {
        super.finishInput();
        if (IMELog.isLoggable(4)) 
        { 
            IMELog.i(false, TAG, "[finishInput]");
        }
    }
    
    @Override    
    public void onDestroy() {
        if (IMELog.isLoggable(4)) 
        { 
            IMELog.i(false, TAG, "[onDestroy]");
        }

        super.onDestroy();
    }
    
    @Override
    public boolean handleFNKeyDown(int iFnInfo) {
        boolean bHandle = true;
        if (IMELog.isLoggable(2)) IMELog.i(TAG, "[handleFNKeyDown]: FnInfo = 0x" + Integer.toHexString(iFnInfo));
        // Masking keeps only the bits above the low 16, so any low-bit payload in iFnInfo does not
        // affect which case runs.
        switch (iFnInfo & ~0xffff) {
            // These function codes are consumed with no action; bHandle stays true.
            case 117571584:
            case 117768192:
            case 117833728:
            case 117899264:
            case 118161408:
            case 118620160:
                break;
            case 118489088:    // FN_COMMIT_SUGGESTION
            case 119275520:    // FN_PASTEANDCLEARWCL
                if (IMELog.isLoggable(3))
                { 
                    IMELog.d(true, TAG, "[handleFNKeyDown] FN_COMMIT_SUGGESTION/FN_PASTEANDCLEARWCL : 0x" + Integer.toHexString(iFnInfo)); 
                }
                
                // Commits whichever candidate is currently composed, then empties keyQ and the
                // pool, so a commit never leaves a stale prediction behind.
                if (mInfo.mPDInfo.isPredicting()) {
                    PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                    updateInlineText(wordInfo, false);
                }
                clearSuggestion();
                
                break;
            case 119209984:    // FN_COMMIT_EXACTWORD: user selects the WCL candidate that is the exact input.
                if (IMELog.isLoggable(3)) { IMELog.d(true, TAG, "[handleFNKeyDown] FN_COMMIT_EXACTWORD"); }                
                cancelQWSuggestAndPasteEW();  // disable suggest and paste ew
                break;
            case 118947840:    // FN_CONFIGSETUP
                if (IMELog.isLoggable(3)) { IMELog.d(false, TAG, "[handleFNKeyDown] FN_CONFIGSETUP"); }                
                configSetup_Engine();
                break;
            case 119341056:    // FN_COMMIT_SUGGESTION_WCPC: user clicks the WCPC candidate
                if (IMELog.isLoggable(3)) { IMELog.d(true, TAG, "[handleFNKeyDown] FN_COMMIT_SUGGESTION_WCPC"); }                
                // Keeps the composing text in the field as it is and then clears the pool.
                finishComposing();
                break;
            default:
                bHandle = super.handleFNKeyDown(iFnInfo);
            break;
        }

        return bHandle;
    }

    /**
     * Rebuilds the candidate pool from the engine result. Outside normal mode it returns
     * INVALID_PD_MODE and leaves the pool untouched. With a null result or fewer than two keys,
     * the pool holds only the exact text, if there is any, with every index at 0 except WCL at -1.
     * Otherwise the pool holds the exact text plus at most one engine candidate, and the advised
     * and composed indices are then set. Both successful paths set the WCL selection to WORDS and
     * return OK.
     */
    @Override
	protected LatinTPEngine.PDState updateSuggestion(Result result, int idxWcl) {    	
    	LatinTPEngine.PDState eUpdateResult = null;
    	
        if (mInfo.getPredictMode() != LatinIMInfo.PredictMode.NORMAL) {
            IMELog.w(false, TAG, "[updateSuggestion] IM is not in normal mode : mPdMode" + mInfo.getPredictMode() );
            new Exception().printStackTrace();
            eUpdateResult = LatinTPEngine.PDState.INVALID_PD_MODE;
        }
        else {

            if (result == null) {
                    IMELog.w(false, TAG, "[updateSuggestion] Null result");
            }
            
            // Emptied first, so the pool afterwards holds only candidates added in this call.
            mInfo.mPDInfo.clear();
            String exactText = mInfo.getExactText();
            if (result == null || mInfo.keyQ.size() < 2) { // Word completion is triggered from two letters on
            	if (mInfo.keyQ.size() > 0) {
            		mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, mInfo.keyQ, exactText, 0, false, false);
            		mInfo.mPDInfo.setIdxEngAdvised(0);
            		mInfo.mPDInfo.setIdxIMEAdvised(0);
            		mInfo.mPDInfo.setIdxWCLActived(-1);
            		mInfo.mPDInfo.setIdxComposText(0);
            	}
            }
            else {
                boolean isFirstCandExisted = false;
                int iCandIdx = 0;
                
                // The exact text always takes slot 0, ahead of any engine candidate.
                mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, mInfo.keyQ, exactText, 0, false, false);   // Add the ExactText into cand-pool waiting for sorting
                // 2. Fill the pool up to two candidates
                while (result.hasNext() && mInfo.mPDInfo.candidateCount() < 2) {
                    DictionaryItem cand = result.next(); 
                    // Candidates whose tag lacks both low bits are skipped. The continue comes
                    // before iCandIdx++, so skipped items do not shift the index used for
                    // isFirstCandExisted.
                    if((cand.getTag() & 3)  != 3)
                    {
                        IMELog.d(true, TAG, "[updateSuggestion] There is no TAG_USER in candidate (0x" +Integer.toHexString(cand.getTag()) + "), candidate = <" + cand.toString() + ">  Ignore this invalid candidate.");
                        continue;
                    }
                    else
                    {
                        if (cand.getTag() != 3 && IMELog.isLoggable(3))
                        {
                            // only TAG_USER is expected for AC candidates.
                            IMELog.d(true, TAG, "[updateSuggestion] There are more TAGs, should be TAG_USER only (0x" +Integer.toHexString(cand.getTag()) + "), candidate = <" + cand.toString() + ">");
                        }
                    }
                        
                    DictionaryItem item = cand;
                    
                    // misspell comes from tag bit 0x4000 and isWhiteList from UI-tag bit 1; if
                    // either is set, wcFreq stays 0.
                    boolean misspell = ((cand.getTag() & 0x4000) == 0x4000) 
                    				? true : false;
                    boolean isWhiteList = ((cand.getUITag() & 1) == 1)
                    				?	true : false;
                    // Frequency penalty for plain completions: unmatched length minus evidence count.
                    int wcFreq = 0;
                    if (!misspell && !isWhiteList)
                    {
                    	// For example, a 9-character candidate with an evidence count of 3 gets
                    	// wcFreq 6.
                    	wcFreq = cand.toString().length() - cand.getEvidenceCount();
                    }
                    
                    boolean flagAddOK = mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, mInfo.keyQ, cand, wcFreq, misspell, isWhiteList);
                    
                    // Set only when the first accepted engine item (index 0) was actually added to
                    // the pool, since addCandidate can refuse it.
                    if (iCandIdx == 0 && flagAddOK) {
                        isFirstCandExisted = true;
                    }
                    
                    if (IMELog.isLoggable(2))
                    {
                        mEngine.dumpDicItem(item, iCandIdx);
                    }
                    iCandIdx++;
                }

                // 3. Update Pooling Status
                int tmpIdxEngAdvised = isFirstCandExisted ? 0 : 1;
                // The two conditionals cancel out: the engine-advised index is 1 when the first
                // engine candidate was added (it sits after the exact text at slot 0), and 0
                // otherwise.
                mInfo.mPDInfo.setIdxEngAdvised( tmpIdxEngAdvised == 1 ? 0 : 1);
                
                // With pool [exact, "gmail.com"] and "gmail" blacklisted, the search starts at 1,
                // skips the blacklisted word and reaches end 2. getHTCSuggestion then falls back
                // to the exact word's position.
                int tmpIdxIMEAdvised = getHTCSuggestion(
                                                mInfo.mPDInfo.candidateCount() > 1 ? 1 : 0,   // skip the ExactWord when other candidates exist
                                                mInfo.mPDInfo.candidateCount()
                                                );
                mInfo.mPDInfo.setIdxIMEAdvised(tmpIdxIMEAdvised);
                mInfo.mPDInfo.setIdxWCLActived(-1);
                
                // 5. Set init selection pos (-2 selects the IME advised candidate)
                mInfo.mPDInfo.setIdxComposText(
            			idxWcl == -2 ?
            			mInfo.mPDInfo.getIdxIMEAdvised() : idxWcl
                    	);
                    
            }    	
            
            if (IMELog.isLoggable(1)) 
            {
                mInfo.mPDInfo.dump();
            }
            
            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
            
            eUpdateResult = LatinTPEngine.PDState.OK;
        }
    	
    	return eUpdateResult;
	}

    @Override
    protected LatinTPEngine.PDState clearSuggestion() {
        // Clears both the typed keys and the candidates. After this, isPredicting-based paths
        // behave as if nothing were being composed.
        mInfo.keyQ.clear();
        mInfo.mPDInfo.clear();
        return LatinTPEngine.PDState.OK;
    }

    
    /**
     * Check user is reject suggestion or not.
     * @return true if the composing text is not the IME advised candidate
     */
    @Override
    protected boolean isUserRejectSuggestion() {
        // An index of -1 means no value, and that case never counts as a rejection.
        return (mInfo.mPDInfo.getIdxIMEAdvised() != -1 && // not empty cand list
                mInfo.mPDInfo.getIdxComposText() != -1 &&
                mInfo.mPDInfo.getIdxIMEAdvised() != mInfo.mPDInfo.getIdxComposText());
    }    

    @Override
	public boolean handleQWERTYKey(int iKeyCode, LatinIM.Position pos) {
		boolean bHandle = false;
        if (IMELog.isLoggable(2)) IMELog.i(TAG, "[handleQWERTYKey]: unicode=" + iKeyCode + ", pos=" + pos);

        switch (mInfo.getPredictMode()) {
            case NORMAL:
            	// The key type from getKeyType_QW is what the listener's judge receives. On OFF,
            	// the exact word is committed first, so any composition ends before the key is
            	// typed plainly.
            	FeaturePDSwitch.State diagRes = mInfo.featurePDSwitch.diagnose(mHTCIMM, getKeyType_QW(iKeyCode, false /*CapMode*/) );
            	
        		if (diagRes == FeaturePDSwitch.State.ON)
        		{
        			bHandle = handleQWERTYKey_PD(iKeyCode, pos);
        		}
        		else
        		{
                    cancelQWSuggestAndPasteEW();  // disable suggest and paste ew
                    bHandle = handleQWERTYKey_Dscr(iKeyCode);
        		}
                break;
            case OFF:
            	bHandle = handleQWERTYKey_Dscr(iKeyCode);
                break;
            default:
                break;
        }
		
        return bHandle;
	}

    @Override
    public boolean handleQWERTYKey_PD(int iKeyCode, LatinIM.Position pos) {
        boolean bHandle = false;
        if (IMELog.isLoggable(2)) IMELog.i(TAG, "[handleQWERTYKey_PD]: unicode=" + iKeyCode + ", pos=(" + pos.x +"," + pos.y+")");

        // The switch uses mapQWERTYKdbIndex's code, not the raw key code. Code 101 does nothing
        // here but is still reported as handled.
        switch (mapQWERTYKdbIndex(iKeyCode, false)) {
            case 101:
                break;
        // Handle SYM keys
            case 102:
                Log.w(TAG, "[handleQWERTYKey_Regn] Symbol key should send by unicode protocol");
                break;
        // Handle DEL keys
            case 103:
                HTCIMMData.touchEvent_doLagAlert = true;
                if (mInfo.mPDInfo.isPredicting()) {
                    // If the composed candidate is a completion, the first press only falls back
                    // to the exact word and keyQ is kept. For example, typed "gm" showing
                    // "gmail.com" becomes "gm"; the next press removes a key and predicts again.
                    if (mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText())) {
                        mInfo.mPDInfo.setIdxComposText(mInfo.getExactWordPosInWCL());
                        PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                        updateInlineText(wordInfo, true);
                    } else {
                        // 1. Delete the tail of keyQ.
                        mInfo.keyQ.delete();
                        
                        // 2. Re-predict the new keyQ.
                        mEngine.predict(mInfo.keyQ);
                        
                        // 3. Update pooling status
                        updateSuggestion(mEngine.getPredictionResult(), mInfo.getExactWordPosInWCL());
                        
                        // 4. Trigger inline composition
                        PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                        updateInlineText(wordInfo, true);
                    }
                } else {
                    // When nothing is being composed, this is a plain backspace in the editor.
                    mHTCIMM.handleBackspace();
                }
                break;
        // Handle SPACE keys
            case 104:
                HTCIMMData.touchEvent_doLagAlert = true;
                boolean needExtraSpace = false;
                
				// 1. Update pooling status
                if (mInfo.mPDInfo.isPredicting()) {
                    // A committed completion takes the place of the space: an AC word is committed
                    // alone, while the exact word or no composition is followed by a committed "
                    // ".
                    needExtraSpace = mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText()) ? true : false;
                    PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                    updateInlineText(wordInfo, false);
                }
                clearSuggestion();
                
                // 2. Send a commit operation
                if (!needExtraSpace) {
                    PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.createCandidateInfo(" ");
                    updateInlineText(wordInfo, false);
                }
                break;
                
        // Handle ENTER keys
            case 105:
                boolean needExtraEnter = false;
                
                // 1. Update pooling status
                if (mInfo.mPDInfo.isPredicting()) {
                    // Same rule as space: committing a completion takes the place of the newline.
                    needExtraEnter= mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText()) ? true : false;
                    PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                    updateInlineText(wordInfo, false);
                }
                clearSuggestion();
                
                // 2. Commit a new line.
                if (!needExtraEnter) {
                    mHTCIMM.sendKeyChar('\n');
                }
                break;
        // Default: handle normal keys
            default :
                // Any other key is appended to keyQ and predicted. Passing -2 to updateSuggestion
                // makes the IME-advised candidate the one that is composed.
                HTCIMMData.touchEvent_doLagAlert = true;
        
                // 1. Append the char to intermediate string buffer
                mInfo.keyQ.add(iKeyCode, (mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift));

                // 2. Predict the new queue
                mEngine.predict(mInfo.keyQ);
                
                // 3. Update pooling status
                updateSuggestion(mEngine.getPredictionResult(), -2);
                
                // 4. Trigger inline composition
                PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                updateInlineText(wordInfo, true);

                break;
        }
        
        // Reported as handled on every path, including codes 101 and 102.
        bHandle = true;
        return bHandle;
        
    }

    @Override
    public boolean handleQWERTYKeyAC(int iKeyCode) {
		boolean bHandle = false;
        if (IMELog.isLoggable(2)) IMELog.i(false, TAG, "[handleQWERTYKeyAC]: accent unicode=" + iKeyCode);

        switch (mInfo.getPredictMode()) {
            case NORMAL:
            	// Accent keys are always diagnosed as key type 101, never as 103 or 105.
            	FeaturePDSwitch.State diagRes = mInfo.featurePDSwitch.diagnose(mHTCIMM, 101);
            	
        		if (diagRes == FeaturePDSwitch.State.ON)
        		{
        			bHandle = handleQWERTYKeyAC_PD(iKeyCode);
        		}
        		else
        		{
                    cancelQWSuggestAndPasteEW();  // disable suggest and paste ew
                    bHandle = handleQWERTYKeyAC_Dscr(iKeyCode);
        		}
                break;
            case OFF:
            	bHandle = handleQWERTYKeyAC_Dscr(iKeyCode);
                break;
            default:
                break;
        }
		
        return bHandle;
    }

    @Override
    public boolean handleQWERTYKeyAC_PD(int iKeyCode) {
    	// Accent code points are lowercased before entering keyQ; for example, 'É' becomes 'é'.
    	if(!Character.isLowerCase(iKeyCode)) {
    		iKeyCode = Character.toLowerCase(iKeyCode); // convert uppercase accent value to lowercase
    	}
        
        // 1. Append the char to intermediate string buffer
        mInfo.keyQ.add(iKeyCode, (mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift));
    
        // 2. Predict the new queue
        mEngine.predict(mInfo.keyQ);
        
        // 3. Update pooling status
        updateSuggestion(mEngine.getPredictionResult(), -2);
        
        // 4. Trigger inline composition
        PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
        updateInlineText(wordInfo, true);
        
        return true;
    }

    @Override
    public boolean handleQWERTYKeyAC_Dscr(int iKeyCode) {
    	// Handle as a string-input.
    	PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.createCandidateInfo(String.valueOf((char)iKeyCode));
        updateInlineText(wordInfo, false);
    
        return true;
    }

    @Override
    void handleUnicodeChar(char character) {
    	// Returns before diagnose or any change to keyQ when there is no editor connection.
    	if (mHTCIMM.getCurrentInputConnection() == null) {
    		Log.w(TAG, "[handleUnicodeChar] InputConnection is null, skip.");
    		return;
    	}
    	// 1. Judge current state.
		FeaturePDSwitch.State diagRes = mInfo.featurePDSwitch.diagnose(mHTCIMM, 101);
		
		// 2. Handle as a keystroke-input.
		if (diagRes == FeaturePDSwitch.State.ON)
		{
			// 3. Append the char to intermediate string buffer
	        mInfo.keyQ.add(character, false);

	        // 4. Predict the new queue
	        mEngine.predict(mInfo.keyQ);
	        
	        // 5. Update pooling status
	        updateSuggestion(mEngine.getPredictionResult(), -2);
	        
	        // 6. Trigger inline composition
	        PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
	        // Unlike accent keys, the character keeps its case and is added with a false flag.
	        updateInlineText(wordInfo, true);
		}
		else
		{
			// 5. Handle as a string-input.
			cancelQWSuggestAndPasteEW();  // disable suggest and paste ew
			// The exact word is committed first, then the character is committed as plain text
			// after it.
			PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.createCandidateInfo(String.valueOf(character));
			updateInlineText(wordInfo, false);
		}    	
    }

    @Override
    void handleDotComKey(int termIdx) {
        if (IMELog.isLoggable(2)) IMELog.i(false, TAG, "[handleDotComKey]");

        // termIdx must be a valid index into HTCIMMData.sSpecTerms.
        String specTerm = HTCIMMData.sSpecTerms[termIdx];

        // While composing, the last character is taken from the exact typed text, since that text
        // is not yet committed; otherwise one character is read from the editor.
        CharSequence pre_cursor_text = null;
        if (mInfo.mPDInfo.isPredicting())
        {
            pre_cursor_text = mInfo.getExactText();
        }
        else    // Not in compose
        {
            pre_cursor_text = mHTCIMM.getTextBeforeCursor(1);
        }
        
        // If the preceding text ends in '.', the term loses its first character. A term like
        // ".net" after "example." commits "net" rather than doubling the dot.
        if (!TextUtils.isEmpty(pre_cursor_text))
        {
            //When field has text before cursor 
            //if the previous char is '.' , just commit the specTerm_substring
            if (pre_cursor_text.charAt(pre_cursor_text.length()-1) == '.')
                specTerm = specTerm.substring(1);
        } else
        {
            if (IMELog.isLoggable(4)) 
            {
                IMELog.i(false, TAG, "[handleDotComKey] Can't get text before cursor!");
            }
        }

        // diagnose is consulted only during a prediction; otherwise the term is committed straight
        // away.
        if (mInfo.mPDInfo.isPredicting()) {
            
            // [PD switch] Toggle PD Switch by the key type
            FeaturePDSwitch.State diagRes = mInfo.featurePDSwitch.diagnose(mHTCIMM, 101);
            
            // 1. Handle as a keystroke-input.
            if (diagRes == FeaturePDSwitch.State.ON) 
            {
                // 2. Append the char to intermediate string buffer
                for (int i = 0; i < specTerm.length(); i++) {
                    // Each character of the term is added as a separate unshifted key before a
                    // single predict call.
                    mInfo.keyQ.add(specTerm.codePointAt(i), false);
                }
                
                // 3. Predict the new queue
                mEngine.predict(mInfo.keyQ);
                
                // 4. Update pooling status
                updateSuggestion(mEngine.getPredictionResult(), -2);
                
                // 5. Trigger inline composition
                PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                updateInlineText(wordInfo, true);
            } 
            
            // 2. Handle as a string-input.
            else 
            {
                cancelQWSuggestAndPasteEW();  // disable suggest and paste ew
                PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.createCandidateInfo(specTerm);
                updateInlineText(wordInfo, false);
            }    
        }
        else {
            // With no composition, the term is committed directly, without diagnose.
            PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.createCandidateInfo(specTerm);
            updateInlineText(wordInfo, false);
        }

    }

    @Override
    public boolean handleSystemKeyDown(int keyCode) {
        boolean bHandle = false;

        if (IMELog.isLoggable(2)) IMELog.i(TAG, "[handleSystemKeyDown]: keyCode=" + keyCode);

        switch(keyCode) {
            // Drops keyQ and the pool without committing anything, and returns false so the system
            // still handles back.
            case KeyEvent.KEYCODE_BACK:
                clearSuggestion();
                bHandle = false;
            break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mInfo.mPDInfo.isPredicting()) {
                    final int currentImeOption = HTCIMMData.mInputFieldAttribute.inputType;
                    // Up and down are consumed only when the composed candidate is a completion
                    // and the field is not a text-class field with the autocomplete flag. In every
                    // predicting case the exact word is committed.
                    bHandle = mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText()) && !( (currentImeOption & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                            && (currentImeOption & InputType.TYPE_MASK_FLAGS) == InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                                
                    cancelQWSuggestAndPasteEW();  // then disable suggest and paste ew 
                }
                break;
			// Consumed on key down; the space itself is produced in handleSystemKeyUp.
			case KeyEvent.KEYCODE_SPACE:
                bHandle = true;
					break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mInfo.mPDInfo.isPredicting()) {
                    // Commits the composed candidate, and consumes the key only if that candidate
                    // was a completion.
                    bHandle = mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText());
                    acceptSuggestion();
                }
                break;
                
            // Handle DPAD Center/Enter keys => consume the event, but acceptSuggestion on keyUp
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Key down is only consumed; the commit happens in handleSystemKeyUp, which
                // applies the same completion check.
                bHandle = mInfo.mPDInfo.isPredicting() && mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText());
                break;
            default:
                break;
        }

        return bHandle;
    }

    @Override
    public boolean handleSystemKeyUp(int keyCode) {
        boolean bHandle = true;
        if (IMELog.isLoggable(2)) IMELog.i(TAG, "[handleSystemKeyUp]: keyCode=" + keyCode);
        switch(keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                boolean acWord = false;
                if (mInfo.mPDInfo.isPredicting()) {
                    acWord = mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText());
                    acceptSuggestion();
                }

                // Matches the soft-key rule: a space follows unless a completion was just
                // committed.
                if (!acWord) {
                    PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.createCandidateInfo(" ");
                    updateInlineText(wordInfo, false);
                }

                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mInfo.mPDInfo.isPredicting())    
                {
                   // Consumed only if a completion was committed; otherwise the editor also
                   // receives the key.
                   bHandle = mInfo.mPDInfo.isACWord(mInfo.mPDInfo.getIdxComposText());
                   acceptSuggestion();
                }
                else
                {
                    bHandle = false;
                }
                break;
            default:
                bHandle = false;
                break;
        }

        return bHandle;
    }

    @Override
    protected void setupListeners() {
        // With prediction off, no listener is set and the diagnose buffer size is 0, so neither
        // database type is used.
        if(mInfo.getPredictMode() == LatinIMInfo.PredictMode.OFF) {
            if (IMELog.isLoggable(4)) { IMELog.i(false, TAG, "[hanldeDBContentSensitive]  Disable PDSwitch's OnDiagnoseListener for Prediction OFF"); }
            mInfo.setLDBType(LatinIMInfo.LDBType.OFF);
            mInfo.setUDBType(LatinIMInfo.UDBType.OFF);
            mInfo.featurePDSwitch.setOnDiagnoseListener(null);
            mInfo.featurePDSwitch.setMaxDiagDataSize(0);    // capacity 0
        }
        else {
            // [feature Prediction Switch] Set OnDiagnoseListener
            switch (HTCIMMData.mInputMethodType) {
                case 5:
                    if (IMELog.isLoggable(4)) { IMELog.i(false, TAG, "[hanldeDBContentSensitive]  set PDSwitch's OnDiagnoseListener for Email4PDSwitch"); }
                    mInfo.setLDBType(LatinIMInfo.LDBType.AC_QWERTY);
                    mInfo.setUDBType(LatinIMInfo.UDBType.AC_EMAIL);
                    mInfo.featurePDSwitch.setOnDiagnoseListener(new LatinTPIMEAC$Email4PDSwitch(this));
                    // Doubles the maximum word size; for example, 32 would give a diagnose buffer
                    // of 64.
                    mInfo.featurePDSwitch.setMaxDiagDataSize((LatinIMInfo.getMAXWORDSIZE())<<1); // twice the max word size
                    break;
                case 2:
                case 17:
                case 21:
                    if (IMELog.isLoggable(4)) { IMELog.i(false, TAG, "[hanldeDBContentSensitive]  set PDSwitch's OnDiagnoseListener for Url4PDSwitch"); }
                    mInfo.setLDBType(LatinIMInfo.LDBType.AC_QWERTY);
                    mInfo.setUDBType(LatinIMInfo.UDBType.AC_URL);
                    mInfo.featurePDSwitch.setOnDiagnoseListener(new LatinTPIMEAC$Url4PDSwitch(this));
                    mInfo.featurePDSwitch.setMaxDiagDataSize((LatinIMInfo.getMAXWORDSIZE())<<1); // twice the max word size
                    break;
                default:
                    if (IMELog.isLoggable(4)) { IMELog.i(false, TAG, "[hanldeDBContentSensitive]  Disable PDSwitch's OnDiagnoseListener for default"); }
                    mInfo.setLDBType(LatinIMInfo.LDBType.OFF);
                    mInfo.setUDBType(LatinIMInfo.UDBType.OFF);
                    mInfo.featurePDSwitch.setOnDiagnoseListener(null);
                    mInfo.featurePDSwitch.setMaxDiagDataSize(0);    // capacity 0
                    break;
            }
        }
    }

    @Override
    public void updateTextSelectionColor() {
        // Refreshes the color spans from the theme selection color and reapplies them. New
        // composing text and noiseFilter's color checks then use the same colors.
        AUTOCOMPLETE_HILITE_COLOR = HTCIMMData.mThemeTextSelectionColor;
        mInfo.refreshColorSpan();
        mInfo.setSpanBGColor(mInfo.AUTOCOMPLETE_SPAN);
        mInfo.setSpanFGColor(mInfo.FG_AUTOCOMPLETE_SPAN);
    }

    @Override
    protected boolean configSetup_Engine() {
        // Returns true only when the engine has a dictionary; in that case every setting below is
        // applied.
        boolean eResult = false;
        Dictionary dic = mEngine.getDictionary();
        if(dic == null)
        {
            IMELog.w(TAG, "[configSetup_Engine] TouchPal engine is not initialized.");
        }
        else
        {
            if (IMELog.isLoggable(3)) IMELog.d(TAG, "[configSetup_Engine] start...");
            
            // Disable spell check
            dic.setOption(16384, false);
            mEngine.setSpellCorrectionMode(false);
            if (IMELog.isLoggable(3)) IMELog.d(TAG, "[configSetup_Engine] Spell Check : OFF");
            
            // Set WC
            dic.setOption(32768, false);
    		if (IMELog.isLoggable(3)) IMELog.d(TAG, "[configSetup_Engine] Word Completion : ON");

    		// Disable next word prediction
            mNextWordPD.disable();
            if (IMELog.isLoggable(3)) IMELog.d(TAG, "[configSetup_Engine] Next word prediction : OFF");
            
            dic.setOption(0x00040000, false);
    		
    		// Disable learn text
    		mLearnText.disable();
    		
    		eResult = true;
        }
        return eResult;
    }

    protected void tuneCoreCheckPoint(boolean enable) {
    }

    @Override
    public boolean syncAddWord(ArrayList<UDBEntry> entries) {
        // This mode does no user-word sync and reports false.
        return false;
    }

    @Override
    public boolean syncDelWord(ArrayList<UDBEntry> entries) {
        return false;
    }

    @Override
    protected void finishComposing() {
            
        // Composing text is finished only while predicting, but the pool and keyQ are cleared in
        // every case.
        if (mInfo.mPDInfo.isPredicting()) {
            mHTCIMM.finishComposingText();
        }
        clearSuggestion();
    }

    /**
     * Sets the composed index to the exact word and commits it, then clears. Typed "gm" showing
     * "gmail.com" commits only "gm".
     */
    private void cancelQWSuggestAndPasteEW() {
        if (mInfo.mPDInfo.isPredicting()) {
            mInfo.mPDInfo.setIdxComposText(mInfo.getExactWordPosInWCL());
            PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
            updateInlineText(wordInfo, false);
        }
        clearSuggestion();
    }

    @Override
    protected void acceptSuggestion() {
        // Commits the candidate at the current compose index, whether it is the exact word or a
        // completion, then clears.
        if (mInfo.mPDInfo.isPredicting()) {
            PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
            updateInlineText(wordInfo, false);
        }
        clearSuggestion();
    }

    @Override
    protected void updateInlineText(PredictionInfo.WordInfo wordInfo, boolean isComposingText) {
        if (wordInfo != null) {
            String word = wordInfo.getWord();
            if (word != null) {
                int completionLen = wordInfo.getCompletionLen();
                int start = word.length() - completionLen;
                int end = word.length();
                if (isComposingText) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(word);
                    if (completionLen > 0) {
                        ssb.setSpan(mInfo.getSapnBGColor(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(mInfo.getSapnFGColor(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mHTCIMM.setComposingText(ssb, ssb.length());
                } else {
                    mHTCIMM.commitText(word, word.length());
                }
            }
        }
    }

    /**
     * Called from preProcess for email fields. It takes the text after '@' that is already in the
     * editor, turns it back into keys and re-composes it with a prediction. It does nothing while
     * text is selected or when there is no connection.
     */
    void handleTextBeforeCursorForEmail()
    {
        InputConnection ic = mHTCIMM.getCurrentInputConnection();
        if(ic == null)
        {
            IMELog.w(TAG, "[handleTextBeforeCursor] null inputConnection");
            return;
        }

        CharSequence selText = ic.getSelectedText(0);
        if(selText != null)
        {
            if (IMELog.isLoggable(4))
            { 
                IMELog.i(false, TAG, "[handleTextBeforeCursor] In text selection.");
            }
            
            return;
        }
        
        final SpannableStringBuilder befCursorText = new SpannableStringBuilder();
        final SpannableStringBuilder extraText = new SpannableStringBuilder();
    
        // The placeholder candidate is put in the pool before diagnose runs. If diagnose does not
        // answer ON, clearSuggestion below removes it.
        mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, LatinIMInfo.ShiftMode.shift, "fakeCandidate", 0, false, false); // To pass onDiagnose
        // diagnose receives the two builders and key type 101. On ON, befCursorText is read as the
        // text to re-compose.
        FeaturePDSwitch.State state = mInfo.featurePDSwitch.diagnose(mHTCIMM, 101, befCursorText, extraText);
        if(state == FeaturePDSwitch.State.ON)
        {
            // Trim the '@' prefix
            if(befCursorText.charAt(0) == '@')
            {
                // Only one leading '@' is trimmed. Since only the remaining length is deleted
                // below, the '@' stays in the editor.
                befCursorText.delete(0, 1);
            }
            String befCursorTextStr = befCursorText.toString();
    
            // 1. Append until end of text before cursor.
            for(int i = 0;i < befCursorTextStr.length();i++)
            {
                boolean bIsShifted = false;
                int unicode = befCursorTextStr.codePointAt(i);
                // Uppercase characters are lowercased and flagged as shifted: "Gm" becomes g
                // (shifted) and m.
                if(!Character.isLowerCase(unicode))
                {
                    unicode = Character.toLowerCase(unicode);
                    bIsShifted = true;
                }
                mInfo.keyQ.add(unicode, bIsShifted);
            }
            
            // 2. Predict the new queue.
            mEngine.predict(mInfo.keyQ);
            
            // 3. Update pooling status
            updateSuggestion(mEngine.getPredictionResult(), mInfo.getExactWordPosInWCL());
            
            // 4. Batch the delete and the re-composition into one edit.
            ic.beginBatchEdit();
                    
                // 5. Delete the text for re-predicting
                ic.deleteSurroundingText(befCursorTextStr.length(), 0);    
                        
                // 6. Trigger inline composition
                PredictionInfo.WordInfo wordInfo = mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText());
                // The composing text replaces exactly the characters just deleted. For "@gm" in
                // the field, "gm" is deleted and shown again as "gm" plus any highlighted
                // completion, after the '@'.
                updateInlineText(wordInfo, true);
    
            // The delete and the new composing text are grouped in one batch edit on the
            // connection.
            ic.endBatchEdit();
                        
        }
        else
        {
            // Also removes the placeholder candidate added before diagnose.
            clearSuggestion();
        }
    }
    
	/**
	 * Matches by substring. For a case-insensitive entry "gmail", "Gmail.com" is lowercased to
	 * "gmail.com", which contains it, so the result is true.
	 */
	private boolean isBlackListWord(String id) {
		String id_lowerCase = id.toLowerCase();
		int size = sBlackList.size();

		for (int index = 0; index < size; index++) {
			BlackListEntry entry = sBlackList.get(index);

			if (entry.isCaseSensitive()) {
				if (id.indexOf(entry.getWord()) != -1) {
					return true;
				}
			} else {
				if (id_lowerCase.indexOf(entry.getWord()) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first index in [start, end) whose candidate is not blacklisted. If every one is
	 * blacklisted, or the range is empty, it returns the exact word's position.
	 */
	int getHTCSuggestion(int start, int end) {
		while (start < end) {
			String curr = mInfo.mPDInfo.getCandidate(start);
			if (isBlackListWord(curr)) {
				start++;
			}
			else {
				break;
			}
		}
		return start < end ? start : mInfo.getExactWordPosInWCL();
	}

	/**
	 * Runs each type in order: dictionaries are loaded first, then that type's raw word list is
	 * added.
	 */
	private void buildUDBFromRaw() {
		buildUDBFromRaw_initEngine("email");
		buildUDBFromRaw_inner("email");
		
		buildUDBFromRaw_initEngine("url");
		buildUDBFromRaw_inner("url");
	}

    private void buildUDBFromRaw_inner(String type)
    {
        AssetManager am = mHTCIMM.getAssets();
        if(am == null)
        {
            Log.w(TAG, "[buildUDBFromRaw_inner] get AssetManager failed.");
            return;
        }

        Dictionary dic = mEngine.getDictionary();
        BufferedReader in = null;
        String line = null;
        int wordCount = 0;
        try
        {
            // Opens, for example, "tp_dic/western_usr_ac_email.raw" from the app assets.
            InputStream is = am.open("tp_dic" + File.separator + fileNamePrefix + type + ".raw");
            in = new BufferedReader(new InputStreamReader(is));
            
            while ((line = in.readLine()) != null) {
                if (IMELog.isLoggable(3)) 
                    IMELog.i(true, TAG, "[buildUDBFromRaw_inner] add word = [" + line + "]");
                
                // Blank lines are skipped and are not counted.
                if(line.length() == 0)
                {
                    if (IMELog.isLoggable(3))
                        IMELog.i(true, TAG, "skip this empty word ["+line+"]");
                    continue;
                }
                
                try
                {
                    // Tag 3 is the value updateSuggestion requires in a candidate's low bits, so
                    // these words can appear as completions.
                    dic.addUserWord(line /*word*/, null /*selCnt*/, 3 /*tag*/);
                }
                catch(WordExistException e)
                {
                    if (IMELog.isLoggable(3)) IMELog.d(true, TAG, "[buildUDBFromRaw_inner] word duplicated : " + line);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            
                // Counted even when addUserWord throws, for example on a duplicate.
                wordCount++;
            }

            //[workaround] rename udb if AC_empty_udb exists
            File db = mHTCIMM.getDir("db", Context.MODE_PRIVATE);
            // After the words are added, "<prefix>void.png" in the app's private "db" directory is
            // renamed to "NEW_<prefix><type>.png". The rename happens only if that file exists at
            // this point.
            File fileEmpty = new File(db, fileNamePrefix + "void.png");
            if(fileEmpty.exists())
            {
                // rename
                File fileUdb = new File(db, "NEW_" + fileNamePrefix+type + ".png");
                if(!fileEmpty.renameTo(fileUdb))
                {
                    IMELog.e(false, TAG, "[buildUDBFromRaw_inner] Fail in user dictionary renamed from " + fileEmpty.toString() + " to " + fileUdb.toString());
                }
                else
                {
                    IMELog.i(false, TAG, "[buildUDBFromRaw_inner] Renam user dictionary from " + fileEmpty.toString() + " to " + fileUdb.toString());
                }
            }

        }catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	// The reader is closed on every path once it has been opened; a failed close is only
        	// printed.
        	if (in != null) {
        		try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }
    
    /**
     * Loads one group of two dictionaries from "tp_dic", a base file and a user file, both with
     * the language name for 265. It returns the engine's load result.
     */
    private boolean buildUDBFromRaw_initEngine(String type)
    {
        TPIMEDictInfo dicInfo = null;
        List<List<TPIMEDictInfo>> dictList = new ArrayList<List<TPIMEDictInfo>>();
        List<TPIMEDictInfo> subDictList0 = new ArrayList<TPIMEDictInfo>();
        dicInfo = new TPIMEDictInfo(1,
                                    1,
                                    1,
                                    "tp_dic",
                                    "english_empty_rom.png",
                                    LDBInfo.getLanguageName(265));
        subDictList0.add(dicInfo);
        dicInfo = new TPIMEDictInfo(3,
                                    1,
                                    1,
                                    "tp_dic",
                                    "western_usr_ac_void.png",
                                    LDBInfo.getLanguageName(265));
        subDictList0.add(dicInfo);
        dictList.add(subDictList0);

        return mEngine.loadDictionaries(dictList, mInfo);
    }

}
