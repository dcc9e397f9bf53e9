/*
 * Turns key presses into Chinese text by driving a dictionary engine, and implements the IHTCIM
 * input-method contract for the hosting service. Encoded key events from onKeyDown are routed by
 * their high byte: character keys go into mKeyboardHandler, processInputKey searches mDictionary,
 * buildSpellingList and buildPhraseList fill the pools in mHTCIMEInfo, and buildWCL copies them
 * into mCands, shows them and sets the composing text. chooseCandidate and submitCandidate commit
 * a candidate, consume the keys it covers and then re-search or fetch next-word predictions.
 * mHTCIMEInfo.mStatus selects what each handler does. init must run before any key handling, and
 * the function-key command of type 64 must run before searches can succeed, because that is what
 * loads the dictionary.
 */
package com.htc.sense.ime.TPIME;

import android.annotation.SuppressLint;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.IDictionaryResult;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.daltedex.smartinput.engine5.InternalException;
import com.daltedex.smartinput.engine5.WordExistException;
import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMData.WCLSELECTION;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.CandContent;
import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.KeyInputBufHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Handlers branch on mHTCIMEInfo.mStatus. Status 1 is the idle value set by reset, and in it
 * delete, enter and space go straight to the editor. Status 2 shows a raw spelling when the
 * dictionary rejects the keys. Status 3 is set after a successful search. Status 5 follows a full
 * commit and holds next-word predictions. Statuses 4 and 6 are handled alongside 3, but none of
 * this class's methods assigns them.
 */
public class TouchPalIME implements IHTCIM {
	private final String DEBUG_TAG = "TOUCHPAL_J";

	private final int DEBUG = 3;
	private final int DEBUG_DUMP = 1;


	// WCL ids
	protected static final int DEFAULT_WCL = 0 ;
	/**
	 * The four WCL ids are passed to the service's setWCLText, and clearWCL blanks every one of
	 * them. IMFAC_WCL carries application completions, or spellings when mHardwareBPMF is set.
	 * SPELL_WCL receives the spelling list from function-key type 81.
	 */
	protected static final int IMFAC_WCL = 1;
	protected static final int TWO_LINES_WCL = 2 ;
	protected static final int SPELL_WCL = 3;

	/**
	 * These values are stored in CandContent.mType. submitCandidate acts only on CAND_TYPE_SPELL,
	 * CAND_TYPE_PUNCATATION and CAND_TYPE_PHRASE; any other type falls through and commits
	 * nothing.
	 */
	protected static final int CAND_TYPE_SPELL  = 0; 
	protected static final int CAND_TYPE_PHRASE = 1;
	protected static final int CAND_TYPE_COMPACT_SPELL  = 2; 
	protected static final int CAND_TYPE_COMPACT_PHRASE = 3;
	/**
	 * Value 4 marks spellings that come from the engine's filter list. Function-key types 70 and
	 * 82 accept a spelling only when its mType equals this value.
	 */
	protected static final int CAND_TYPE_PREFIX  = 4; //prefix Match
	protected static final int CAND_TYPE_PREFIX_TONE  = 5; 
	protected static final int CAND_TYPE_PUNCATATION  = 6;

	private static final String IM_LABEL = "";
	private static final int INVALID_POS = -1;

	/**
	 * MAX_SPELLING_COUNT, MAX_PHRASE_COUNT and MAX_CAND_COUNT size the mSpellings, mPhrases and
	 * mCands arrays. MAX_DEFAULT_WCL_COUNT limits both how many phrases one ordinary build fetches
	 * and how many entries are joined into the displayed WCL string.
	 */
	protected static final int MAX_SPELLING_COUNT  = 30;
	protected static final int MAX_PHRASE_COUNT    = 150;
	protected static final int MAX_CAND_COUNT      = 255;
	protected static final int MAX_DEFAULT_WCL_COUNT      = 50;
	/**
	 * The code writes the literal 0xFF into TP_Active_Spell_index to mean that no spelling is
	 * active; this constant holds the same value.
	 */
	protected static final int NONE_ACTIVE_SPELLING_INDEX = 0xFF;

	int XT9_Phrase_Length;
	int XT9_Spell_Length;

	/**
	 * Created in init and cleared on every call of the four-argument insertInlineString, so that
	 * method depends on init having run first.
	 */
	protected SpannableStringBuilder mSpanSB;
	String XT9_Phrase_String;
	String XT9_Spell_String;
	char XT9_Tone_Option;
	int XT9_UDB_Count;

	/**
	 * When it is 0xFF, processInputKey searches without a spelling filter. Any other value indexes
	 * mSpellings, and that entry's mContent is passed to searchChinese as the filter.
	 */
	int TP_Active_Spell_index;
	/**
	 * releaseEngine closes and nulls each non-null element of this array.
	 */
	IImageDescriptor[] mIds;

	// Working state of the input method: spellings, phrases and WCL candidates
	class HTCIMEInfo {

		/**
		 * Both spans are reused on every composing update; clearing mSpanSB before appending drops
		 * the previous attachment, so a single instance of each is enough.
		 */
		UnderlineSpan UNDERLINE_SPAN = new UnderlineSpan();
		ForegroundColorSpan SELECTION_SPAN = new ForegroundColorSpan(0xFFFAC09F);
		/**
		 * Changes here must stay in step with the notify(101, ...) calls, which report each move
		 * back to status 1 and the first move out of it.
		 */
		int mStatus;   // [Operation status]

		/**
		 * Indexes mCands, which is also the position selected in the WCL. INVALID_POS (-1) means
		 * nothing is selected; Enter and Space then fall back to the inline string or to the first
		 * phrase.
		 */
		int     mPredictIdx;  // [WCL/Candidates: Operation stating index]

		// [Candidate Pool (for IMF)]
		CompletionInfo[] IMFcompletions;

		// 1.[Spelling Pool]
		CandContent[] mSpellings;
		/**
		 * An absolute index into mSpellings. Function-key type 82 computes it as the page offset
		 * mAccumSpellCount plus the position tapped on the visible page.
		 */
		int     mSpellIdx;     // [Spelling: Operation stating index]

		/**
		 * mSpellCount is the number of valid mSpellings entries. mAccumSpellCount is the first
		 * spelling on the current page: it advances by imSpellVisibleLimit and wraps to 0. For
		 * example, with 12 spellings and a limit of 5 it goes 0, 5, 10, then back to 0.
		 */
		int     mSpellCount;
		int     mAccumSpellCount;

		// 2.[Phrase Pool]
		int     mPhraseCount;
		/**
		 * Counts results that were stored, plus those skipped because their text is already in
		 * mPhraseWCLList. The running value becomes each stored phrase's mIndex, which
		 * submitCandidate uses to replay next() until it reaches the same item again.
		 */
		int     mPhraseIndexCount;
		/**
		 * Holds each stored result's raw text wrapped in brackets, for example "[a][bc]". indexOf
		 * on "[text]" detects an exact duplicate and avoids matching a substring of another entry.
		 * Punctuation entries are recorded here too.
		 */
		String  mPhraseWCLList;
		CandContent[] mPhrases; // [Phrases WCL Content]
		/**
		 * In status 5, buildPhraseList uses the last character to choose which punctuation to
		 * offer; appendNewPhraseToUDB pairs that same character with the next committed text.
		 */
		String mLastCommitPhrase ;

		// 3.[Both]
		CandContent[] mCands;   // [UI ONLY: This one only for visual on WCL]
		/**
		 * The entries currently displayed, joined with '|'. Only buildWCL and buildSpellFullWCL
		 * assign it.
		 */
		String   mWCLString;  // [WCL string contents]
		int     mCandsCount;

		// [Inline string]
		String mInlineString;
		/**
		 * Recorded by the four-argument insertInlineString; when the two values are equal, no
		 * highlight span is applied.
		 */
		int  mHiliteStart;      // [Start Index of highlight part]
		int  mHiliteEnd;        // [End   Index of highlight part]

		// [WCL Status]
		boolean mWCLDisplay;    // [WCL display states]

		/**
		 * FN_TP_INITDB (function-key type 64) resets both display flags to false. When either is
		 * true, buildSpelland2ndLayerCandidate puts extra spelling entries ahead of the phrases,
		 * and the default selection moves past them.
		 */
		boolean mShowSpellingOnWCL ;
		boolean mShow2ndLayer ;
		/**
		 * handleSpaceKey sets this to true for the duration of a single chooseCandidate call, so
		 * that submitCandidate appends a space after a latin word during bilingual input.
		 */
		boolean mAddLatinSpace ;

		/**
		 * The live result cursor from the most recent search or next-word retrieval.
		 * buildPhraseList consumes it with next(), and submitCandidate re-searches and replays it.
		 * While it is null, both list builders return 3 and do nothing else.
		 */
		IDictionaryResult mResult ;
		/**
		 * mFilters holds the engine's alternative spellings, sorted longest first; mEvidence holds
		 * the display evidence that getHintSpell joins into a hint.
		 */
		CharSequence[] mFilters;
		CharSequence[] mEvidence;

		/**
		 * Allocates the fixed pools, filling every spelling and phrase slot with an empty
		 * CandContent so that later code can assign fields without null checks. init replaces
		 * these arrays again.
		 */
		public HTCIMEInfo() {
			mStatus = 1;
			mEvidence = null;
			mFilters = null;

			// mSpellIdx is not set here, so it keeps Java's default 0 until reset or a key handler
			// sets it to INVALID_POS.
			mPredictIdx    = INVALID_POS;
			mAccumSpellCount = 0;
			mCands = new CandContent[MAX_CAND_COUNT];
			mSpellings = new CandContent[MAX_SPELLING_COUNT];

			for (int i=0; i<MAX_SPELLING_COUNT; i++)
				mSpellings[i] = new CandContent();

			mPhrases = new CandContent[MAX_PHRASE_COUNT];
			for (int i=0; i<MAX_PHRASE_COUNT; i++)
				mPhrases[i] = new CandContent();
			mPhraseWCLList = "";
			mLastCommitPhrase = "";
			mCommitHistory = "";
			mCommitEvidenceHistory = "";
		}

		/**
		 * Returns to idle and zeroes the counters. It closes the engine item held by each phrase
		 * slot but keeps the slots themselves, so the arrays can be reused without reallocation.
		 */
		public void reset() {
			mStatus     = 1;
			mPredictIdx = INVALID_POS;

			mSpellIdx     = INVALID_POS;
			mSpellCount   = 0;
			mAccumSpellCount = 0;

			mPhraseIndexCount = 0;
			mPhraseCount  = 0;
			mPhraseWCLList = "";
			for(int i = 0; i < MAX_PHRASE_COUNT; i++){
				// resetPhraseList performs the same loop; each open item comes from mResult.next()
				// in buildPhraseList.
				if(mPhrases[i]!=null && mPhrases[i].mItem!=null)
					mPhrases[i].mItem.close();
			}

			mCandsCount   = 0;
			mWCLString    = null;
			mInlineString = "";

			mHiliteStart  = 0;
			mHiliteEnd    = 0;
			mWCLDisplay   = false;
			mAddLatinSpace =false ;

			// -1 never equals real settings, so after reset isSameDB returns false.
			mDBInputType = -1;
			mDBLanguage = -1;
			mDBKbdResID = -1;
			mUseWestLDB = false;
		}

		// [For next word prediction]
		String mCommitHistory ;
		/**
		 * mCommitHistory collects committed text across partial commits, and
		 * mCommitEvidenceHistory collects the matching evidence. Both are written to the user
		 * dictionary and then emptied when the key buffer empties, when a next-word list opens or
		 * when input finishes with a selection.
		 */
		String mCommitEvidenceHistory ;
		boolean isIMFAutoCompletion;
		/**
		 * initialEngine sets mInputType to the language it loaded (1, 2, 3 or 5), or to -1 when
		 * loading fails. The key handlers substitute a mapped character for the key only when this
		 * value is 2.
		 */
		int mInputType;
        /**
         * The non-null completion texts joined with '|', exactly as sent to IMFAC_WCL.
         */
        String  selectionList = null;

		int mLastInputKeyIndex;
		int mLDBResID;
		// [Dictionary last loaded]
		int mDBInputType;
		int mDBLanguage;
		int mDBKbdResID;
		boolean mUseWestLDB;

		public void setDBInfo(int inputtype, int language, int kbdResID) {
			mDBInputType = inputtype;
			mDBLanguage = language;
			mDBKbdResID = kbdResID;
		}

		/**
		 * Returns true only when all three arguments equal the stored values.
		 */
		public boolean isSameDB(int inputType, int language, int kbdResID) {
			if (inputType != mDBInputType || language != mDBLanguage || kbdResID != mDBKbdResID)
				return false;
			return true;
		}
	}

	/**
	 * Sorts spellings longest first. For example "z", "zhuang", "zh" becomes "zhuang", "zh", "z".
	 * Equal lengths compare as 0, and Arrays.sort on objects is stable, so ties keep the engine's
	 * order.
	 */
	class SpellCompare implements Comparator<CharSequence> {
		@Override
		public int compare(CharSequence lhs, CharSequence rhs) {
			// longer spellings first
			return rhs.length() - lhs.length();
		}
	}


	/**
	 * When true, getWCLCount, getWCLCand and refreshWCLCand serve spellings for IMFAC_WCL and
	 * TWO_LINES_WCL instead of candidates.
	 */
	private boolean mHardwareBPMF        = false;
	HTCIMData mIMData = new HTCIMData();
	protected WCLSELECTION mWCLSELECTION = WCLSELECTION.WORDS;
	protected HTCIMEInfo mHTCIMEInfo = new HTCIMEInfo();
	/**
	 * The number of non-null completions from the last buildWCL_AutoCompleteText. Function-key
	 * type 73 checks its index against this value.
	 */
	protected int candidate_count = 0;

	/**
	 * Assigned in init. Nearly every handler dereferences it, so init must come first.
	 */
	HTCIMEService mHTCIMM = null;
	InputConnection mInputConnection = null;
	String mAppName   = null;
	IBinder mAppToken = null;
    TouchpalEngine mTPEngine =null;
    
    /**
     * These are parallel arrays: entry j of the key-index array corresponds to entry j of the
     * character array. buildSpelland2ndLayerCandidate uses them to translate a spelling into key
     * characters.
     */
    private String[] mZyQwertyEnCharMappingArray;
    private String[] mZyQwertyKeyIndexMappingArray;

	/**
	 * Loaded from HTCIMMData.mKBDResID by function-key type 64. It supplies getKeyMapChar,
	 * isMultiple, isExpandable and enableRAWInput, which steer key mapping and the fallbacks.
	 */
	CPTPKeyboardMap mKBMapLoader = new CPTPKeyboardMap();

	/**
	 * The key buffer. AddKey and RemoveKey change it one key at a time, consumeKeys drops the keys
	 * a committed phrase covers, and getMapCodes feeds processInputKey.
	 */
	private KeyInputBufHandler mKeyboardHandler = new KeyInputBufHandler();
	/**
	 * Stays null until initialEngine loads it, and becomes null again in releaseEngine. While it
	 * is null, processInputKey returns 1, so every key is rejected.
	 */
	private Dictionary mDictionary = null;
    /**
     * init fills it from an XML resource. In status 5, buildPhraseList asks it which symbols may
     * follow the last committed character.
     */
    private TPPuncMap mPuncMapper = new TPPuncMap();
    
    /**
     * Normally true. handleEnterKey lowers it when the event's key code is not KEYCODE_ENTER,
     * which makes a full commit in submitCandidate go back to idle instead of opening next-word
     * predictions. It is restored to true before handleEnterKey returns.
     */
    private boolean mEnableNextPrediction=true;

	// For dictionary management
	List<TPIMEDictInfo> m_ChiDBlist = new ArrayList<TPIMEDictInfo>();

    /**
     * Passed to loadDictionary. When the engine reports a key code, the code is turned into a
     * down/up key pair on the current connection.
     */
    TouchpalEngine.KeyCodeHandlerCallback mCB = new KeyCodeHandler(this){
    	@Override
    	public void onKeyDown(int keycode) {
    		IMELog.w(false,DEBUG_TAG, "received keydown event from TPEngine: " + keycode + ".");
    		sendDownUpKeyEvent(keycode);
    	}

    	// Both events share one uptime timestamp, no repeat and no meta state, and come from the
    	// virtual keyboard device. If there is no current connection, the pair is dropped.
    	private void sendDownUpKeyEvent(int keyEventCode) {
    		long eventTime = SystemClock.uptimeMillis();
    		InputConnection ic =mHTCIMM.getCurrentInputConnection();
    		if (ic == null)
    			return;
    		ic.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyEventCode,0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
    		ic.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyEventCode,0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
    	}
    };    

	public TouchPalIME(){
		if (IMELog.isLoggable(1))
			Log.i(DEBUG_TAG, "Do constructor");
		// The id reported through getInputMethodData.
		this.mIMData.imID = 9;
	}

	@Override
	public HTCIMData getInputMethodData() {
		return mIMData;
	}

	// It is called at the begin to prepare the input method.
	@Override
	public void init(HTCIMEService htcIMM) {
		// Must run once before key handling. It binds the service, reallocates the spelling,
		// phrase and candidate pools, creates the composing builder and the engine wrapper, and
		// loads the punctuation and key-mapping resources.
		if (IMELog.isLoggable(1))
			IMELog.i(false,DEBUG_TAG,"[init]: htcIMM=" + htcIMM);

		mHTCIMM = htcIMM;
		// These arrays replace the ones the constructor allocated for mHTCIMEInfo; the new slots
		// are empty CandContent objects.
		mHTCIMEInfo.mCands = new CandContent[MAX_CAND_COUNT];
		mHTCIMEInfo.mSpellings = new CandContent[MAX_SPELLING_COUNT];
		for (int i=0; i<MAX_SPELLING_COUNT; i++)
			mHTCIMEInfo.mSpellings[i] = new CandContent();

		mHTCIMEInfo.mPhrases = new CandContent[MAX_PHRASE_COUNT];
		for (int i=0; i<MAX_PHRASE_COUNT; i++)
			mHTCIMEInfo.mPhrases[i] = new CandContent();
		
		mSpanSB = new SpannableStringBuilder() ;
		mTPEngine =new TouchpalEngine();
		mPuncMapper.LoadXML(mHTCIMM, R.xml.tp_puncmap_cp_list);

        mZyQwertyEnCharMappingArray = mHTCIMM.getResources().getStringArray(R.array.zy_qwerty_keymapping_lower);
        mZyQwertyKeyIndexMappingArray = mHTCIMM.getResources().getStringArray(R.array.zy_key_index_keymapping_lower);
        // Both arrays get a space at position 40, so a space in a spelling translates to a space
        // on the second layer.
        mZyQwertyKeyIndexMappingArray[40] = " ";
        mZyQwertyEnCharMappingArray[40] = " ";

	}
	
	@Override
	public void startInput() {
		// The connection is refreshed at the start of each input session, and the active spelling
		// is cleared so the first search runs without a filter.
		setInputConnection(mHTCIMM.getCurrentInputConnection());

		// Reset active spelling
		TP_Active_Spell_index = 0xFF;
	}

	@Override
	public void preProcess() {}


	/**
	 * Passing true skips committing the selection and releases the engine, so the next session
	 * must reload the dictionary through function-key type 64.
	 */
	@Override
	public void finishInput() {
		// Reset WCL/candidate
		processFinishJob(true);
	}

	/**
	 * Passing false keeps the engine loaded and commits the highlighted candidate, if there is
	 * one, before resetting.
	 */
	@Override
	public void onInterrupt() {
		// Reset WCL/candidate
		processFinishJob(false);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void setKeyHandlerCB(KeyInputBufHandler.KeyInitListener listener) {
		mKeyboardHandler.setCallback(listener);
	};

	@Override
	public boolean isInited(){
		return true;
	}

	// The key type is held in the high byte of the key code, the key id in the lower three bytes
	@Override
	public boolean onKeyDown(KeyEvent event) {
		// Splits the key code into a type in the high byte and an id in the low 24 bits. For
		// example, 0x01000101 has type 0x01000000 and id 0x101 (257), which handleSIPKeyDown
		// treats as space.
		if(IMELog.isLoggable(3)){
			IMELog.i(false,DEBUG_TAG, "[onKeyDown]: " + "keyCode=" + Integer.toHexString(event.getKeyCode()));
		}
		
		int keycode = event.getKeyCode();
		int keyID;

		int keytype = (keycode & 0xFF000000);
		keyID = (keycode & 0x00FFFFFF);

		switch (keytype) {
		case 0x00000000:
			return handleSystemKeyDown(mInputConnection, keyID, event);
		case 0x01000000:
			return handleSIPKeyDown(mInputConnection, keyID, event);
		case 0x03000000:
			// Types 0x03000000 and 0x08000000 both reach handleQWERTYKey and differ only in the
			// landScape flag. Position (-1, -1) stands for "no touch coordinates".
			return handleQWERTYKey(mInputConnection, keyID, new Position(-1, -1), event, false, false);
		case 0x07000000:
			return handleFNKeyDown(mInputConnection, keyID, event);
		case 0x08000000:
			return handleQWERTYKey(mInputConnection, keyID, new Position(-1, -1), event, true, false);
		case 0x0F000000:
			// The cast keeps the low 16 bits of the id as a UTF-16 code unit, which is then
			// committed directly.
			handleUnicodeChar(mInputConnection, (char) keyID, event);
			return true;
		default:
			return false;
		}
	}


	@Override
	public boolean onKeyUp(KeyEvent event) {
		int keycode = event.getKeyCode();

		// Only system key-ups (type 0) are handled; every other type returns false.
		int keytype = (keycode & 0xFF000000);
		int keyID = (keycode & 0x00FFFFFF);

		if (keytype == 0) {
			return handleSystemKeyUp(mInputConnection, keyID, event);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(KeyEvent event, int x, int y) {
		if(IMELog.isLoggable(3)){
			IMELog.i(DEBUG_TAG, "[onKeyDown]: " + "event=" + Integer.toHexString(event.getKeyCode())
			+ " ,(x,y)=(" + x + "," + y + ")");
		}
		// This touch variant accepts fewer types. SIP and function keys return false here, and
		// unicode characters arrive with type 0x04000000 rather than 0x0F000000.
		int keycode = event.getKeyCode();

		int keyID;
		int keytype = (keycode & 0xFF000000);
		keyID = (keycode & 0x00FFFFFF);

		switch (keytype) {
		case 0x00000000:
			return handleSystemKeyDown(mInputConnection, keyID, event);
		case 0x03000000:
			return handleQWERTYKey(mInputConnection, keyID, new Position(x,y), event, false, false);
		case 0x04000000:
			handleUnicodeChar(mInputConnection, (char) keyID, event);
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onKeyUp(KeyEvent event, int x, int y) {
		return true;
	}

	/* Provides capability to correct touch region
	 * @param x : x-coordinate
	 * @param y: y coordinate
	 * @return the key index after correction
	 */
	@Override
	public int keyRegionCorrect(int x, int y, int keyIndex) {
		// No correction is made; every touch yields 0 whatever the coordinates and key index.
		return 0;
	}


	@Override
	public void buildWCL_AutoCompleteText(CompletionInfo[] completionInfoList) {

		// Completions are ignored unless the global flag allows them at this moment.
		if(!HTCIMMData.mIsIMFAutoCompletion){
			Log.w(DEBUG_TAG,"[buildWCL_AutoCompleteText] Received IMF AutoCompletion message, but not allowed in current scenario!");
			return;
		}
        // A null list clears IMFAC_WCL and leaves the previous completion state as it was.
        if (completionInfoList == null) {
        	mHTCIMM.setWCLText("", 0,IMFAC_WCL);
            Log.w(DEBUG_TAG,"[buildWCL_AutoCompleteText] completions array received from IMF is null!");
            return;
        }
        
		int applicationSpecifiedCompletionCount = 0;
		String applicationSpecified ="";
		// Joins the usable texts with '|' and skips null entries or entries with null text. For
		// example, texts [A, null, B] give "A|B" and a count of 2.
		for (int i=0; i < completionInfoList.length; i++) {
			if (completionInfoList[i] == null || completionInfoList[i].getText() == null) {
				Log.w(DEBUG_TAG,"[buildWCL_AutoCompleteText] completions#"+i+" text is null!" + "  Label is " + (completionInfoList[i] == null ? "" : completionInfoList[i].getLabel()));
				continue;
			}		
			if (applicationSpecifiedCompletionCount!=0)
				applicationSpecified+="|";
			applicationSpecified+=completionInfoList[i].getText().toString();
			applicationSpecifiedCompletionCount++;
			if(IMELog.isLoggable(3))
				IMELog.i(DEBUG_TAG, "#" + i +"[" + completionInfoList[i].getText() + "]");
		}
		this.mHTCIMEInfo.selectionList = applicationSpecified ;

		if (applicationSpecifiedCompletionCount == 0) {
			Log.w(DEBUG_TAG,"[buildWCL_AutoCompleteText] There is no and valid completions received from IMF, do nothing!");
			mHTCIMM.setWCLText("", 0,IMFAC_WCL);
			return;			
		}	
		// IMFcompletions is compacted to exactly candidate_count entries, in the same order as the
		// joined string, so a WCL index maps directly to its completion.
		this.candidate_count = applicationSpecifiedCompletionCount;
		this.mHTCIMEInfo.IMFcompletions = new CompletionInfo[candidate_count];
		int k=0;
		for (int i=0; i < completionInfoList.length; i++) {			
			if (completionInfoList[i] == null || completionInfoList[i].getText() == null) 
				continue;
			this.mHTCIMEInfo.IMFcompletions[k] = completionInfoList[i];
			k++;
		}
		if(IMELog.isLoggable(3)){
			if(!mHTCIMEInfo.isIMFAutoCompletion)
				IMELog.i(false,DEBUG_TAG, "[buildWCL_AutoCompleteText] IMF's Auto-Completion coming, set isIMFAutoCompletion flag!");			
		}
		this.mHTCIMEInfo.isIMFAutoCompletion = true;	
		// Selection index -1 shows the list with nothing preselected; focus is returned to the
		// word area.
		mHTCIMM.setWCLText(mHTCIMEInfo.selectionList, -1, IMFAC_WCL);
		mWCLSELECTION=WCLSELECTION.WORDS;
	}

	@Override
	public int getWCLCount(int wclID, boolean isForCand) {
		int count = 0;
		// TWO_LINES_WCL reports candidates or spellings depending on isForCand. IMFAC_WCL reports
		// spellings only when mHardwareBPMF is set, and completions only while isIMFAutoCompletion
		// is set. Every other combination reports mCandsCount.
		if (wclID == TWO_LINES_WCL) {
			count = isForCand?this.mHTCIMEInfo.mCandsCount:this.mHTCIMEInfo.mSpellCount;
		}
		else if ( mHardwareBPMF && wclID == IMFAC_WCL ) {
			count = this.mHTCIMEInfo.mSpellCount;
		}
		else {
			if (IMELog.isLoggable(3))
				IMELog.i(false,DEBUG_TAG, "[getWCLCount]: Count =" + this.mHTCIMEInfo.mCandsCount);							            
			count = (this.mHTCIMEInfo.isIMFAutoCompletion && wclID == IMFAC_WCL)? candidate_count : this.mHTCIMEInfo.mCandsCount;			
		}

		return count; 
	}

	public String getWCLCand(int i, int wclID, boolean isForCand) {
		String result = null;
		if ( wclID  == IMFAC_WCL) {
			if (this.mHTCIMEInfo.isIMFAutoCompletion){
				// The completion array was sized to candidate_count, so the offset is 0 after a
				// normal build. If no branch matches, the result stays null.
				int completions_offset = this.mHTCIMEInfo.IMFcompletions.length - candidate_count; 			
				if (completions_offset<0) result = null;
				else
					result = this.mHTCIMEInfo.IMFcompletions[completions_offset+i].getText().toString();
			}	
			else if (mHardwareBPMF) {
				result = this.mHTCIMEInfo.mSpellings[i].mContent;
			}	
		}
		else if (wclID == TWO_LINES_WCL && mHardwareBPMF)
			result = isForCand? this.mHTCIMEInfo.mCands[i].mContent : this.mHTCIMEInfo.mSpellings[i].mContent ;
		else {
			if(IMELog.isLoggable(3))
				IMELog.i(DEBUG_TAG, "[getWCLCand]: Cand[" + i + "]=" + this.mHTCIMEInfo.mCands[i].mContent);
			result = this.mHTCIMEInfo.mCands[i].mContent;
		}
		return result;
	}

	// Obtains status of the IMEService
	@Override
	public int getIMEStatus() {
		// isNextWord reads this through the current IM to detect status 5.
		return mHTCIMEInfo.mStatus;
	}

	// Expands default WCL
	@Override
	public int expandFullWCL() {    
		if (IMELog.isLoggable(3))
			IMELog.i(false,DEBUG_TAG, "[expandFullWCL]: mStatus =" + this.mHTCIMEInfo.mStatus + ", Phrase list Count ="+ this.mHTCIMEInfo.mCandsCount);
		// Only the 14-key cangjie keyboard outside next-word state expands. Passing false for
		// rebuild makes buildPhraseList keep the phrases it already has and fetch more from the
		// same result, up to MAX_PHRASE_COUNT.
		if (R.xml.tp_cangjie_trad_14key == HTCIMMData.mKBDResID && !isNextWord()) {
			this.buildPhraseList(null, MAX_PHRASE_COUNT,false);
			if(IMELog.isLoggable(3))
				IMELog.i(false,DEBUG_TAG, "[expandFullWCL]: New Phrase list, Count =" + mHTCIMEInfo.mPhraseCount);
			// Rebuilds mCands as the first spelling followed by the phrases, capped at
			// MAX_PHRASE_COUNT entries in total. It does not redisplay them; the return value is
			// always 0.
			mHTCIMEInfo.mCandsCount = 0;
			this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mCandsCount++] = this.mHTCIMEInfo.mSpellings[0];
			for (int i = 0; i < this.mHTCIMEInfo.mPhraseCount && this.mHTCIMEInfo.mCandsCount < MAX_PHRASE_COUNT; i++) {
				mHTCIMEInfo.mCands[mHTCIMEInfo.mCandsCount++] = mHTCIMEInfo.mPhrases[i];
			}
		}
		return 0;
	}

	@Override
	public int getSpellCount() {
		return mHTCIMEInfo.mSpellCount;
	}

	@Override
	public int getSpellType(int spellIndex) {
		return 0;
	}

	@Override
	public String getSpellString(int spellIndex) {
		// Indices at or beyond mSpellCount return null instead of stale pool entries.
		return spellIndex>=mHTCIMEInfo.mSpellCount? null: mHTCIMEInfo.mSpellings[spellIndex].mContent;
	}

	// Hint to spelling
	@Override
	public String getHintSpell() {
		// Concatenates the evidence segments and turns each U+02C9 into a space. It returns ""
		// while mEvidence is null.
		String result = "";
		if ( mHTCIMEInfo.mEvidence != null ){
			for (int i =0; i< mHTCIMEInfo.mEvidence.length; i++){
				String symbol = mHTCIMEInfo.mEvidence[i].toString();                
				symbol=symbol.replaceAll("\u02c9", " ");
				result = result+symbol;
				if(IMELog.isLoggable(3))
					IMELog.i(DEBUG_TAG, "[buildSpellingList]: Evidence[" + i + "]=" + symbol);
			}
		}
		return result;
	}

	@Override
	public int onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd,
			int extractedNewSelEnd) {

		// mCPWCLCOMMIT is read here but not cleared. While it is set, the result is forced true
		// and the method returns -1.
		final boolean mCPWCLCOMMIT =HTCIMMData.mCPWCLCOMMIT;
		boolean result=false;

		/** According to onUpdateSelection description
		 *
		 * @param oldSelStart The previous location of the selection start.
	     *          Start here means the index position of the current selection of
		 *  the beginning of the cursor block in the text.
		 * @param oldSelEnd The previous location of the selection end. End here
		 *         means the index position of current selection of the end of the cursor block in the text.
		 * @param newSelStart The new location of the selection start.
		 * @param newSelEnd The new location of the selection end.
		 * @param candidatesStart The start location of the input constructing
		 *          string in text as composing text (as set by setComposingText(CharSequence, int)).
		 *          -1 means no input constructing string in text at the moment.
		 * @param candidatesEnd The end position of the input constructing string in text (as set by setComposingText(CharSequence, int)). 
		 *          -1 means no input constructing string in text at the moment.
		 */

		if (!mCPWCLCOMMIT){

			// For a non-empty new selection, the composition stays if any clause holds. For
			// example, old selection (5,5), new (5,6) and candidates (5,5) satisfy the last
			// clause, so the result is true.
			if ( newSelEnd-newSelStart > 0 ) {
				result  = (oldSelStart-candidatesStart > 0) && (oldSelEnd-candidatesEnd>0) && oldSelEnd<=newSelEnd ;             
				result |= ((candidatesEnd > candidatesStart) &&  (oldSelStart==oldSelEnd));

				// For accent IME, etc
				result |= ( (candidatesStart-oldSelStart == 1) && ( candidatesEnd-oldSelEnd == 1 ) && candidatesEnd > newSelEnd);

				result |= (oldSelStart == candidatesStart &&  oldSelEnd == candidatesEnd);

				result |= (newSelEnd-newSelStart == 1) && (candidatesStart == candidatesEnd) && (oldSelStart==oldSelEnd);
			}
			else {
				// For a collapsed cursor, the result is false only in status 5 with a non-empty
				// default WCL, so a cursor move can dismiss the next-word list.
				result = !( mHTCIMEInfo.mStatus == 5 && getWCLCount(DEFAULT_WCL, false) > 0 );
			}
		}
		else {
			result = true;
		}
		// The non-negative code is returned only when the composition should not stay and there is
		// something to dismiss: candidates in the default WCL or a positive extractedNewSelEnd.
		// Otherwise -1 is returned.
		return (!result && (getWCLCount(DEFAULT_WCL, false)>0 || extractedNewSelEnd>0)) ? 119341056 : -1;
	}



	public void setInputConnection(InputConnection ic){
		mInputConnection = ic;
	}
	public void unsetInputConnection(){
		if (IMELog.isLoggable(3))
			IMELog.d(false,DEBUG_TAG, "[unsetInputConnection]");		
		mInputConnection = null;
	}

	public boolean handleFNKeyDown(InputConnection inputContext,
			int keyIndex, android.view.KeyEvent event) {
		boolean result = false;

		// Bits 16-23 give the command type and the low 16 bits give its argument. For example,
		// 0x00510000 gives type 81 with argument 0, which is the value submitCandidate sends. The
		// result stays false except when type 81 finds a non-multiple keyboard map.
		final int currentType = (keyIndex & 0x00FF0000) >> 16;
		final int currentComment = keyIndex & 0x0000FFFF;
		if (IMELog.isLoggable(3))
		{
			IMELog.i(false,DEBUG_TAG, "[handleFNKeyDown]: "
					+ "FnInfo=0x" + Integer.toHexString(keyIndex)
					+ " ,status=" + this.mHTCIMEInfo.mStatus);
		}
		switch (currentType) {
		// The argument is the WCL index. Setting mCPWCLCOMMIT afterwards makes onUpdateSelection
		// keep the text.
		case 11: // select candidate word
			if (IMELog.isLoggable(3))
				IMELog.i(false,DEBUG_TAG, "[FN_SELCANDWORD] index =" + currentComment + " IMS status=" + mHTCIMEInfo.mStatus);
			mHTCIMEInfo.mPredictIdx = currentComment;
			chooseCandidate(inputContext, mHTCIMEInfo.mPredictIdx);
			HTCIMMData.mCPWCLCOMMIT =true ;
			break;
		// Types 16 and 28 finish input while keeping the engine, committing the highlighted
		// candidate if one is shown.
		case 16:
		case 28:
			processFinishJob(false);
			break;
		case 18: // move WCL word
			moveWCLWord(inputContext, currentComment);
			break;
		// processFinishJob2 drops the candidate state without committing a selection.
		// finishComposingText then keeps whatever composing text the editor already shows.
		case 29: // commit word
			processFinishJob2(false);
			mHTCIMM.finishComposingText();
			break;
		// Loads the keyboard map before initialEngine, because initialEngine reads
		// isNonSmartZYInput and the input type when it sets dictionary options.
		case 64: // init dictionary with the custom keyboard map
			if (IMELog.isLoggable(3))
			{
				IMELog.i(false,DEBUG_TAG, "[handleFNKeyDown]: "
						+ "FN_TP_INITDB (type,lang,kdb_res)=("
						+ HTCIMMData.mCPInputType + ","
						+ HTCIMMData.mCPLanguage + ","
						+ Integer.toHexString(HTCIMMData.mKBDResID) + ")");
			}
			mKBMapLoader.LoadXML(mHTCIMM, HTCIMMData.mKBDResID);
			if (IMELog.isLoggable(3))
			{
				IMELog.i(false,DEBUG_TAG, "[handleFNKeyDown]: "
						+ "FN_TP_INITDB (expandable,count)=("
						+ mKBMapLoader.isExpandable() + ","
						+ mKBMapLoader.getKeycount() + ")");
			}
			initialEngine();
			this.mHTCIMEInfo.mShowSpellingOnWCL = false;
			this.mHTCIMEInfo.mShow2ndLayer = false;
			if (IMELog.isLoggable(3))
			{
				IMELog.i(false,DEBUG_TAG, "[handleFNKeyDown]: "
						+ "FN_TP_INITDB (input_type,feature,enable)=("
						+ HTCIMMData.mCPInputType + ","
						+ HTCIMMData.sFeature_MultiLangInput_Enable + ","
						+ HTCIMMData.mEnableMultiLang + ")");
			}
			// The extra multi-language option is applied only for input type 0 with multi-language
			// enabled, and only if the load succeeded.
			if (mDictionary != null &&
					HTCIMMData.mCPInputType== 0 &&
					HTCIMMData.mEnableMultiLang){
				mDictionary.setOption(268435456,true);
			}
			break;
		// A non-zero argument turns key remapping on and zero turns it off; type 66 toggles a
		// dictionary option the same way.
		case 65:
			if (0 != currentComment)
				mKeyboardHandler.setKeyRemapFlag(true);
			else
				mKeyboardHandler.setKeyRemapFlag(false);
			break;
		case 66:
			if (mDictionary != null)
			{
				if (currentComment != 0) mDictionary.setOption(1048576, true);
				else mDictionary.setOption(1048576, false);
			}
			break;
		// The argument indexes mSpellings directly, with no page offset. Spellings whose type is
		// not CAND_TYPE_PREFIX are ignored.
		case 70: // select spelling
			if (4 != this.mHTCIMEInfo.mSpellings[ currentComment ].mType)
				break;
			this.TP_Active_Spell_index = this.mHTCIMEInfo.mSpellings[ currentComment ].mIndex;
			// A search with the chosen spelling as filter. On failure the WCL is cleared and the
			// old result stays in mResult.
			if (0 != processInputKey(inputContext))
			{
				clearWCL();
				break;
			}
			// The spelling list is not rebuilt, so the displayed spellings survive. The phrase
			// count depends on the view: the full 150 in SPELL_WCL mode, otherwise 50.
			this.buildSpellingList(inputContext, false);
			if ( SPELL_WCL  == mHTCIMM.mHTCIMMView.getWCLMode()){
				this.buildPhraseList(inputContext, MAX_PHRASE_COUNT, true);
			}
			else {
				this.buildPhraseList(inputContext, MAX_DEFAULT_WCL_COUNT, true);
			}	
			buildWCL(inputContext);
			break;
		case 71: // fuzzy pinyin options
			if (mDictionary != null)
			{
				if(IMELog.isLoggable(3))
					IMELog.i(false,DEBUG_TAG, "Set Mohu Pinyin value = 0x" + Integer.toHexString(currentComment));
				// Each of the low 12 argument bits maps to option 1 << i. For example, 0x005
				// enables options 1 and 4 and disables the other ten. Option 8192 is then always
				// enabled.
				for (int i = 0; i < 12; i++)
				{
					int opValue = 1 << i;
					if ((currentComment&opValue) == 0)
						mDictionary.setOption(opValue, false);
					else
						mDictionary.setOption(opValue, true);
				}
				mDictionary.setOption(8192, true);
			}
			break;
		// An index at or beyond candidate_count is rejected. clearWCL_GC then resets every piece
		// of input state after the application has received its completion.
		case 73: // commit IMF completion
			if (currentComment >= candidate_count) {
				if (IMELog.isLoggable(3))
					IMELog.w(false, DEBUG_TAG, "TPIME_onKeyDown_set touch word index=" + Integer.toString(currentComment)
							+ " is bigger than candidate_count=" + Integer.toString(candidate_count));
				break;
			}
			if (mHTCIMEInfo.isIMFAutoCompletion) {
				mHTCIMM.getCurrentInputConnection().commitCompletion(mHTCIMEInfo.IMFcompletions[currentComment]);
				clearWCL_GC();
			}
			break;
		// Reports through notify(103) whether the next tone list contains U+02C9: 1 if it does, 0
		// otherwise. An empty key buffer reports 0 immediately.
		case 74: // first bopomofo tone state
			if (mKeyboardHandler.getKeyCount() == 0){
				// current buffer is empty.
				HTCIMMData.mCurrSIP.notify(103, 0, "");
				break;
			}
			// A null mResult throws inside the try, and catching Exception covers that, leaving
			// toneCh null so 0 is reported.
			char toneCh[] = null;
			try {
				toneCh = mHTCIMEInfo.mResult.getNextBoPoMoFoTone();
			} catch (Exception e) {
				IMELog.w(false,DEBUG_TAG, "Exception occured when getNextBoPoMoFoTone:" + e.getClass().getSimpleName() + ", set first tone validate as false");
			}
			boolean toneValidate = false;
			String tempSpell = getHintSpell();
			// A hint that ends in U+3116 reports 0 whatever the tone list contains.
			if (tempSpell.length() >0 && tempSpell.charAt(tempSpell.length()-1)=='\u3116'){
				// border case, always return false.
			}
			else if (toneCh != null) {
				for (char c : toneCh) {
					toneValidate |= ('\u02c9' == c) ? true
							: false;
				}
			}			
			if (toneValidate){
				HTCIMMData.mCurrSIP.notify(103, 1, "");
			}
			else{
				HTCIMMData.mCurrSIP.notify(103, 0, "");
			}
			break;
		// User-dictionary numbers 230 and 231 give sub-dictionary -3 priority 5; every other
		// number resets it to 0.
		case 75: // chinese dictionary priority
			switch(HTCIMMData.mCPUDBNum){
			case 230:
				if (mDictionary != null){
					mDictionary.setSubdictionaryPriority(-3, 5);
				}
				break;
			case 231:
				if (mDictionary != null){
					mDictionary.setSubdictionaryPriority(-3, 5);
				}
				break;
			default:
				if (mDictionary != null){
					mDictionary.setSubdictionaryPriority(-3, 0);
				}
				break; 
			}
			break;
		// Only multiple-spelling keyboards handle this command; other maps make the method return
		// true. In status 3 the complete spelling list is published to SPELL_WCL.
		case 81:
			if(!mKBMapLoader.isMultiple()) {
				result = true;
				break;
			}
			if (3 == this.mHTCIMEInfo.mStatus){
				StringBuilder wclString = new StringBuilder();
				for (int i = 0 ; i < this.mHTCIMEInfo.mSpellCount ; i++){
					if ( wclString.length()>0 )
						wclString.append("|");
					wclString.append(this.mHTCIMEInfo.mSpellings[i].mContent);					
				}
				mIMData.imSpellTotal = this.mHTCIMEInfo.mSpellCount;
				if (wclString.length() > 0)
					mHTCIMM.setWCLText(wclString.toString(),-1 ,SPELL_WCL); 
			}
			break;
		// The type check uses the tapped position, while the selected entry is the page offset
		// plus that position. The search and rebuild run only when the selection actually changes.
		case 82: // set active spelling index
			if (4 != this.mHTCIMEInfo.mSpellings[ currentComment ].mType)
				break;
			
			int temp_index = this.mHTCIMEInfo.mAccumSpellCount + currentComment;
			if ( temp_index != this.mHTCIMEInfo.mSpellIdx){
				this.mHTCIMEInfo.mSpellIdx = temp_index;
				this.TP_Active_Spell_index =  this.mHTCIMEInfo.mSpellings[ this.mHTCIMEInfo.mSpellIdx ].mIndex;
				if (0 != processInputKey(inputContext))
				{
					break;
				}
				this.buildSpellingList(inputContext, false);
				// Always fetches the full MAX_PHRASE_COUNT phrases, and shows them through
				// buildSpellFullWCL rather than the compact list.
				this.buildPhraseList(inputContext, MAX_PHRASE_COUNT, true);
				this.buildSpellFullWCL(inputContext);
			}
			break;
		case 83: // show next spelling page
			if ( 3 == this.mHTCIMEInfo.mStatus ){
				StringBuilder wclString = new StringBuilder();
				// Advances one page and wraps to 0 when the offset passes the last spelling, then
				// publishes the entries from that offset to the end.
				this.mHTCIMEInfo.mAccumSpellCount += this.mIMData.imSpellVisibleLimit;
				if (this.mHTCIMEInfo.mAccumSpellCount >= this.mHTCIMEInfo.mSpellCount  )
					this.mHTCIMEInfo.mAccumSpellCount = 0;				
					
				for ( int i =this.mHTCIMEInfo.mAccumSpellCount  ; i < this.mHTCIMEInfo.mSpellCount ; ++i){
					if ( wclString.length()>0 )
						wclString.append("|");
					wclString.append(this.mHTCIMEInfo.mSpellings[i].mContent);					
				}
				
				if (wclString.length() > 0)
					mHTCIMM.setWCLText(wclString.toString(),-1 ,SPELL_WCL); 
			}
			break;
		// Clears the spelling filter and searches again. The WCL_Show_Time stamp is updated only
		// when the search succeeds.
		case 84:
			TP_Active_Spell_index = 0xFF;
			if (0 == processInputKey(mInputConnection) )
			{
				this.buildSpellingList(mInputConnection, false);
				this.buildPhraseList(mInputConnection, MAX_DEFAULT_WCL_COUNT, true);
				buildWCL(mInputConnection);
				HTCIMMData.WCL_Show_Time=SystemClock.uptimeMillis();
			}
			break;
		default:
			break;
		}

		return result;
	}

	public boolean handleSIPKeyDown(InputConnection inputContext, int keyIndex, KeyEvent event) {
		// The result starts true, so character keys are always reported as consumed, whether they
		// were accepted or rejected.
		boolean result = true;
		int sysPreMode = this.mHTCIMEInfo.mStatus;

		if (IMELog.isLoggable(3)) {
			IMELog.i(false,DEBUG_TAG, "[handleSIPKeyDown]: "
					+ "inputContext=" + inputContext
					+ ", keyIndex=0x" + Integer.toHexString(keyIndex)
					+ ", mHTCIMEInfo.mStatus=" + this.mHTCIMEInfo.mStatus);
		}
		// Ids 255, 256 and 257 are delete, enter and space. In status 1 they go straight to the
		// editor; in any other status they are handled in the composition.
		switch (keyIndex) {
		case 255: // delete
            if(mHTCIMEInfo.mStatus == 1)
                doNormalKey(KeyEvent.KEYCODE_DEL);
            else result = handleDelKey(inputContext, event);
			break;
		case 256: // enter
            if(mHTCIMEInfo.mStatus == 1)
                mHTCIMM.sendKeyChar('\n');
            else result = handleEnterKey(inputContext, event);
			break;
		case 257: // space
            if(mHTCIMEInfo.mStatus == 1)
                doNormalKey(KeyEvent.KEYCODE_SPACE);
            else result = handleSpaceKey(inputContext, event);
			break;
		default:
			try {
				// A map char of 96 (the back-quote character) is dropped while idle, or when the
				// last buffered code is 239. In both cases break leaves the switch with no key
				// added.
				int mapChar = mKBMapLoader.getKeyMapChar((char) keyIndex);
				// a grave accent is ignored while idle or right after a back-quote key
				if (mapChar == 96) {
					if (1 == sysPreMode) {
						result = true;
						break;
					}
					int[] mapCodes = mKeyboardHandler.getMapCodes();
					if (mapCodes != null && 239 == mapCodes[mapCodes.length-1]) {
						result = true;
						break;
					}
				}
				// Only when mInputType is 2 is the raw key id replaced by its mapped character
				// before buffering.
				if ( mapChar > 0 && 2 == mHTCIMEInfo.mInputType/*CangJie*/ )
					keyIndex = mapChar;
				
			} catch (NullPointerException npe) {
				Log.w(DEBUG_TAG, "NullPointerException occurred in handleSIPKeyDown(): ", npe);
			}
			// The active spelling is cleared so the new key is searched without a filter.
			mKeyboardHandler.AddKey(keyIndex);
			TP_Active_Spell_index = 0xFF;

			// A key the dictionary rejects is removed again, so the buffer always matches the last
			// successful search.
			if (0 != processInputKey(inputContext) )
			{
				mKeyboardHandler.RemoveKey();
				result = true;
				break;
			}			
			else {
				// A successful search rebuilds spellings and phrases and enters status 3.
				// notify(101) signals the first key after idle; notify(102) reports later keys.
				this.buildSpellingList(inputContext, true );
				this.buildPhraseList(inputContext, MAX_DEFAULT_WCL_COUNT, true);
				this.mHTCIMEInfo.mStatus = 3;
				if (sysPreMode == 1)
					HTCIMMData.mCurrSIP.notify(101,mHTCIMEInfo.mStatus,Integer.toString(TP_Active_Spell_index));
				else
					HTCIMMData.mCurrSIP.notify(102, TP_Active_Spell_index, "");
				buildWCL(inputContext);                
				result = true;
			}
			break;
		}
		return result;
	}


	public boolean handleQWERTYKey(InputConnection inputContext,
			int keyIndex, 
			Position pos,
			KeyEvent event, boolean landScape, boolean allowNewLine) {    
		// The same flow as handleSIPKeyDown, except that touch coordinates go into the buffer and
		// rejected keys have raw and tone fallbacks.
		boolean result = true;
		int sysPreMode = this.mHTCIMEInfo.mStatus;
		if(IMELog.isLoggable(3)){
			IMELog.i(false,DEBUG_TAG, "[handleQWERTYKey]: "
					+ "keyIndex=" + keyIndex                    
					+ ", landScape=" + landScape
					+ ", mHTCIMEInfo.mStatus=" + this.mHTCIMEInfo.mStatus);
		}
		switch (keyIndex) {
		case 255: // delete
			if(mHTCIMEInfo.mStatus == 1)
                doNormalKey(KeyEvent.KEYCODE_DEL);
            else result = handleDelKey(inputContext, event);
			break;
		case 256: // enter
            if(mHTCIMEInfo.mStatus == 1)
                mHTCIMM.sendKeyChar('\n');
            else result = handleEnterKey(inputContext, event);
			break;
		case 257: // space
            if(mHTCIMEInfo.mStatus == 1)
                doNormalKey(KeyEvent.KEYCODE_SPACE);
            else result = handleSpaceKey(inputContext, event);
			break;
		default:
			try {
				int mapChar = mKBMapLoader.getKeyMapChar((char) keyIndex);
				// a grave accent is ignored while idle or right after a back-quote key
				if (mapChar == 96) {
					if (1 == sysPreMode) {
						result = true;
						break;
					}
					int[] mapCodes = mKeyboardHandler.getMapCodes();
					if (mapCodes != null && 239 == mapCodes[mapCodes.length-1]) {
						result = true;
						break;
					}
				}
				if(mapChar > 0 && 2 == mHTCIMEInfo.mInputType)
					keyIndex = mapChar;
			}catch(NullPointerException npe){
				Log.w(DEBUG_TAG, "NullPointerException occurred in handleQWERTYKey(): ", npe);				
			}
			// For non-smart ZY input, a tone already in the buffer means the current word is
			// finished, so the highlighted candidate is committed before the new key is added.
			if(mKeyboardHandler.isNonSmartZYInput() && mKeyboardHandler.hasTone()){
				chooseCandidate(inputContext, mHTCIMEInfo.mPredictIdx);
			}
			mKeyboardHandler.AddKey(keyIndex, pos.x, pos.y);
			this.TP_Active_Spell_index = 0xFF;
			if (0 != processInputKey(inputContext) )
			{
				// With raw input enabled, the rejected key stays in the buffer. The raw spelling
				// becomes the only spelling, is shown fully highlighted as composing text, and the
				// status becomes 2.
				if (mKBMapLoader.enableRAWInput()){
					String rawSpelling = buildRAWSpelling();
					this.mHTCIMEInfo.mSpellings[0].mContent = rawSpelling;
					this.mHTCIMEInfo.mSpellings[0].mIndex = 0;
					this.mHTCIMEInfo.mSpellings[0].mType = CAND_TYPE_SPELL;
					this.mHTCIMEInfo.mSpellCount = 1;
					insertInlineString(inputContext, rawSpelling, 0, rawSpelling.length());
					this.mHTCIMEInfo.mStatus = 2;
					if (sysPreMode == 1)
						HTCIMMData.mCurrSIP.notify(101,mHTCIMEInfo.mStatus,Integer.toString(TP_Active_Spell_index));
					clearWCL();
					result = true;
					break;
				}
				
				// On the 14-key cangjie keyboard, a lone rejected key that is a tone key commits
				// its tone character instead.
				if (R.xml.tp_cangjie_trad_14key == HTCIMMData.mKBDResID && mKeyboardHandler.getKeyCount() == 1) {
					if (mKeyboardHandler.isBPMFTONE_Index(keyIndex)) {
						insertInlineString(inputContext, mKeyboardHandler.getBPMFToneByIndex(keyIndex), false);
					}
				}
				// Without raw input, the rejected key is removed so the buffer matches the last
				// successful search.
				mKeyboardHandler.RemoveKey();
				result = true;
				break;
			}
			else {                
				this.buildSpellingList(inputContext, true );
				this.buildPhraseList(inputContext, MAX_DEFAULT_WCL_COUNT, true);
				this.mHTCIMEInfo.mStatus = 3;
				if (sysPreMode == 1)
					HTCIMMData.mCurrSIP.notify(101,mHTCIMEInfo.mStatus,Integer.toString(TP_Active_Spell_index));
				else
					HTCIMMData.mCurrSIP.notify(102, TP_Active_Spell_index, "");
				buildWCL(inputContext);                
				result = true;
				break;
			}
		}
		return result;
	}

    private int   getSimpTradMode(){
		 // The value later decides phrase conversion in buildPhraseList: 2 triggers simpToTrad for
		 // input types 0, 2 and 3, and 1 triggers tradToSimp for types 1, 4 and 5. Input type 3
		 // and unknown types always yield 0.
		 int simpTradMode = 0;
		 switch (HTCIMMData.mCPInputType){
		 case 0:
			 simpTradMode = (HTCIMMData.getChineseOutType(3)!=0) ? 0 : 2;
			 break;
		 case 1:
			 if (HTCIMMData.getChineseOutType(1)!=0)
				 simpTradMode = 1;
			 break;
		 case 2:
			 simpTradMode = (HTCIMMData.getChineseOutType(4)!=0) ? 0 : 2;
			 break;
		 case 4:
		 case 5:
			 if (HTCIMMData.getChineseOutType(2)!=0)
				 simpTradMode = 1;
			 break;
		 default:
			 break;
		 }
		 return simpTradMode;
	}
    
    private int getCharset(int simpTradMode){
    	// The argument plays no part in the result: 5 for input type 0 with multi-language
    	// enabled, otherwise 1.
    	return (HTCIMMData.mCPInputType == 0 && HTCIMMData.mEnableMultiLang) ? 5 : 1;
    }
    
    
	// Returns 0 for a valid input, 1 for an invalid input and 2 when there is no key.
	public int processInputKey(InputConnection inputConnection){
		// An empty buffer returns 2 without touching mResult.
		final int keyCount = mKeyboardHandler.getKeyCount();        

		if(keyCount == 0)
			return 2;

		// Copies the first keyCount map codes. A null code array leads to a search with an empty
		// list.
		int[] keyVal = mKeyboardHandler.getMapCodes();
		List<Integer> keyValList = new ArrayList<Integer>();        
		if(null != keyVal){
			for(int i = 0; i < keyCount; i++){
				keyValList.add(Integer.valueOf(keyVal[i]));
			}
		}

		if (IMELog.isLoggable(3))
			IMELog.i(DEBUG_TAG, "[processInputKey] Key(count,TP_Active_Spell_index, Active_Spell)=(" + 
					keyCount + "," + this.TP_Active_Spell_index + "," + 
					((0xFF==this.TP_Active_Spell_index)?"NULL":this.mHTCIMEInfo.mSpellings[TP_Active_Spell_index].mContent)+")");
		int simpTradMode = getSimpTradMode();
		int charset = getCharset(simpTradMode);
		try {
			if(IMELog.isLoggable(3)){
				IMELog.i(false,DEBUG_TAG,"processInputKey "+"(charset,traditional_mode)=("+charset+","+simpTradMode+")");
			}
			if (mDictionary != null) {
				// 0xFF means no spelling filter. Any other value passes
				// mSpellings[TP_Active_Spell_index].mContent as the filter.
				if(0xFF==TP_Active_Spell_index){					
					this.mHTCIMEInfo.mResult = mDictionary.searchChinese(keyValList, null, null, charset, simpTradMode);
                }
				else
					this.mHTCIMEInfo.mResult = mDictionary.searchChinese(keyValList, this.mHTCIMEInfo.mSpellings[TP_Active_Spell_index].mContent, null, charset, simpTradMode);

				// mResult is replaced before these checks, so after a return of 1 it may hold null
				// or an exhausted result.
				if (this.mHTCIMEInfo.mResult  == null) {
					Log.w(DEBUG_TAG, "[processInputKey] INVALID INPUT" + "(NULL)*************");
					return 1;                
				}

                // A result with no entries counts as invalid input, just like a null result.
                if(false == this.mHTCIMEInfo.mResult.hasNext()){
               	    Log.w(DEBUG_TAG, "[processInputKey] INVALID INPUT"           + "(No Next)*************");
	        	    return 1;
                }                
			}
			else {
				Log.w(DEBUG_TAG, "[processInputKey] INVALID INPUT"
						+ "(NULL Dictionary)*************");
				return 1;
			}
		}
		catch (IllegalArgumentException e) {
			// An argument the engine rejects is treated as invalid input instead of reaching the
			// key handler.
			Log.w(DEBUG_TAG, "IllegalArgumentException occurred in processInputKey():", e);
			return 1;
		}

		return 0;
	}


	public boolean handleSystemKeyDown(InputConnection inputContext, int keyCode, KeyEvent event) {
		if (IMELog.isLoggable(3)) {
			IMELog.i(false,DEBUG_TAG, "[handleSystemKeyDown]: "
					+ "keyCode=" + keyCode
					+ ", mHTCIMEInfo.mStatus=" + this.mHTCIMEInfo.mStatus
					+ ", mHTCIMEInfo.mPredictIdx=" + this.mHTCIMEInfo.mPredictIdx);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return handleDPADUpKey(inputContext, event);
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return handleDPADDownKey(inputContext, event);
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(IMELog.isLoggable(3)) IMELog.i(false,DEBUG_TAG, "[handleSystemKeyDown](KEYCODE_DPAD_LEFT) "+"mCandsCount="+this.mHTCIMEInfo.mCandsCount+" mWCLDisplay="+mHTCIMEInfo.mWCLDisplay);
			// The horizontal arrows are consumed only while candidates are displayed, so they can
			// move the cursor in the editor otherwise.
			return  this.mHTCIMEInfo.mCandsCount>0 && this.mHTCIMEInfo.mWCLDisplay;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(IMELog.isLoggable(3)) IMELog.i(false,DEBUG_TAG, "[handleSystemKeyDown](KEYCODE_DPAD_RIGHT) "+"mCandsCount="+this.mHTCIMEInfo.mCandsCount+" mWCLDisplay="+mHTCIMEInfo.mWCLDisplay);
			return  this.mHTCIMEInfo.mCandsCount>0 && this.mHTCIMEInfo.mWCLDisplay;
		case KeyEvent.KEYCODE_DPAD_CENTER: 
			return handleDPADCenterKeyDown(inputContext, event);
		case KeyEvent.KEYCODE_SPACE:
			return handleSpaceKey(inputContext, event);
		case KeyEvent.KEYCODE_ENTER       :
			if(IMELog.isLoggable(3)) IMELog.i(false,DEBUG_TAG, "[handleSystemKeyDown]: Enter key");
			// When the view's selection is on a WCL button, Enter acts as a centre-key release on
			// that button.
			if(this.mHTCIMM.mHTCIMMView.getWCLSelectionAtButton()){
				handleDPADCenterKeyUp(inputContext,event);
				return true;
			}
			// In SPELL_WCL mode, with WCL id 2 and no drop-down at the bottom, Enter closes the
			// list by blanking the default WCL.
			if(SPELL_WCL == mHTCIMM.mHTCIMMView.getWCLMode() && 2 == HTCIMMData.mWCLId && !HTCIMMData.mDropDownBottomWCL){
				mHTCIMM.setWCLText("", 0, DEFAULT_WCL);
				return true;
			}
			return handleEnterKey(inputContext, event);
		case KeyEvent.KEYCODE_DEL:
			return handleDelKey(inputContext, event);
		default:
			return false;
		}
	}


	public boolean handleSystemKeyUp(InputConnection inputContext,
			int keyCode,
			KeyEvent event) {
		boolean result = false;
		if(IMELog.isLoggable(3))
			IMELog.i(false,DEBUG_TAG, "[handleSystemKeyUp]: "
					+ "InputConnection=" + inputContext + ", keyCode=" + keyCode
					+ ", event" + event);

		// Only the centre key has a release action.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER: 
			result = handleDPADCenterKeyUp(inputContext, event);
			break;
		default:
			break;
		}
		return result;
	}


	public boolean handleDelKey(InputConnection inputContext, KeyEvent event) {
		boolean result = false;
		if(IMELog.isLoggable(3)) {
			IMELog.i(false, DEBUG_TAG, "[handleDelKey]: " + "mHTCIMEInfo.mStatus=" + this.mHTCIMEInfo.mStatus);
		}

		// The composing statuses delete one buffered key. Status 5 only leaves next-word mode. In
		// status 1 the method returns false, so the caller or the editor handles the key.
		switch (mHTCIMEInfo.mStatus) {            
		case 2:
		case 3:
		case 4:
		case 6:
			if (this.mKeyboardHandler.RemoveKey()) {
				// With the buffer now empty, the method clears the composition, goes idle and
				// writes any accumulated commit history to the user dictionary.
				if(mKeyboardHandler.getKeyCount() == 0)   {
					clearWCL();
                    insertInlineString(inputContext, "", false);
					this.mHTCIMEInfo.mStatus = 1;
					HTCIMMData.mCurrSIP.notify(101,mHTCIMEInfo.mStatus,"");
					
					// for next word prediction
					mHTCIMEInfo.mResult = null;
					if (mHTCIMEInfo.mCommitHistory.length() > 0) {
						addUDBWord( mHTCIMEInfo.mCommitHistory, mHTCIMEInfo.mCommitEvidenceHistory);
						mHTCIMEInfo.mCommitHistory = "";
						mHTCIMEInfo.mCommitEvidenceHistory = "";
					}
					break;
				}

				// current buffer is not empty.
				this.TP_Active_Spell_index = 0xFF;                
				// The remaining keys are searched again without a spelling filter. If the search
				// fails and raw input is off, nothing further changes, and the earlier composing
				// text and WCL stay.
				if (0 != processInputKey(inputContext) ) {
					if (mKBMapLoader.enableRAWInput()){
						String rawSpelling = buildRAWSpelling();
						this.mHTCIMEInfo.mSpellings[0].mContent = rawSpelling;
						this.mHTCIMEInfo.mSpellings[0].mIndex = 0;
						this.mHTCIMEInfo.mSpellings[0].mType = CAND_TYPE_SPELL;
						this.mHTCIMEInfo.mSpellCount = 1;
						insertInlineString(inputContext, rawSpelling, 0, rawSpelling.length());
						this.mHTCIMEInfo.mStatus = 2;
						this.mHTCIMEInfo.mPhraseCount = 0;
					}
				}
				else {                    
					this.buildSpellingList(inputContext, true );
					this.mHTCIMEInfo.mStatus = 3;
					HTCIMMData.mCurrSIP.notify(102, TP_Active_Spell_index, "");
					this.buildPhraseList(inputContext, MAX_DEFAULT_WCL_COUNT, true);
					buildWCL(inputContext);                    
				}
			}
			break;
		// Only the next-word list is dismissed, and the result true stops the editor from also
		// deleting a character.
		case 5:
			clearWCL();
			this.mHTCIMEInfo.mStatus = 1;
			result = true;
			break;
		default:
			break;
		}
		return result;
	}


	public boolean handleEnterKey(InputConnection inputContext, KeyEvent event) {
		boolean result = true;

		if (IMELog.isLoggable(3)) {
			IMELog.i(false,DEBUG_TAG, "[handleEnterKey]" + " (sys_status,spell_count)=("
					+ mHTCIMEInfo.mStatus + "," + mHTCIMEInfo.mSpellCount + ")"
					+ ", (phrase_count,wcl_index)=(" + mHTCIMEInfo.mPhraseCount + "," + mHTCIMEInfo.mPredictIdx + ")");
		}

		// With raw input enabled and keys buffered, the raw spelling is committed as typed and the
		// composition ends; the result stays true.
		if (mKBMapLoader.enableRAWInput() && mKeyboardHandler.getKeyCount() > 0){
			String rawSpelling = buildRAWSpelling();
			insertInlineString(mInputConnection, rawSpelling, false);
			processFinishJob2(false);
		}
		else {
	        switch (mHTCIMEInfo.mStatus) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// An Enter from the SIP arrives with its encoded code (for example 0x01000100),
				// not KEYCODE_ENTER. That lowers the flag, so a full commit then skips next-word
				// prediction.
				mEnableNextPrediction=event.getKeyCode()==KeyEvent.KEYCODE_ENTER;
				// The highlighted candidate takes priority. For input types 0 and 1 the inline
				// string is committed next. Otherwise the composition is dropped.
				if (mHTCIMEInfo.mPredictIdx >=0) {
					chooseCandidate(inputContext, mHTCIMEInfo.mPredictIdx);
					HTCIMMData.mCPWCLCOMMIT =true ;
				}
				else if ((HTCIMMData.mCPInputType==1 || HTCIMMData.mCPInputType==0) && mHTCIMEInfo.mInlineString !=null && mHTCIMEInfo.mInlineString.length()>0)
					commitPhrase(mInputConnection);
				else {
					if ( mHTCIMEInfo.mInlineString != null && mHTCIMEInfo.mInlineString.length()>0){
						replaceInlineString(inputContext, mHTCIMEInfo.mInlineString, "", false);
						mEnableNextPrediction=true;
					}
					clearWCL();
					// A newline is sent only when there was no inline text and the key was not a
					// system Enter.
					if ( !mEnableNextPrediction )
						mHTCIMM.sendKeyChar('\n');
					mHTCIMEInfo.mStatus = 1;
					HTCIMMData.mCurrSIP.notify(101, mHTCIMEInfo.mStatus, "");
				}
				mEnableNextPrediction=true;
				break;
			default:
				break;
			}
			// Whenever the raw path was not taken, the method returns false, even if it committed
			// something.
			result = false;
		}
		return result;
	}


	public boolean handleSpaceKey(InputConnection inputContext, KeyEvent event) {
		boolean result = false;
		if(IMELog.isLoggable(3)){
			IMELog.i(false,DEBUG_TAG, "[handleSpaceKey]" + " (sys_status,spell_count)=("
					+ mHTCIMEInfo.mStatus + "," + mHTCIMEInfo.mSpellCount + ")");
			IMELog.i(false,DEBUG_TAG, "[handleSpaceKey]" + " (phrase_count,wcl_index)=("
					+ mHTCIMEInfo.mPhraseCount + "," + mHTCIMEInfo.mPredictIdx + ")");
		}

		switch (mHTCIMEInfo.mStatus) {
		// In status 2, a selected phrase is chosen; otherwise the raw spelling is committed and
		// input ends.
		case 2 :
			if ( mHTCIMEInfo.mPhraseCount> 0 && mHTCIMEInfo.mPredictIdx>=0 ){
				chooseCandidate(inputContext, mHTCIMEInfo.mPredictIdx);
				result = true;
			} else {
				insertInlineString(mInputConnection, mHTCIMEInfo.mSpellings[0].mContent, false);
				processFinishJob2(false) ;
				result = true;
			}            
			break;
		case 3:
		case 4:
		case 6:			
			// mAddLatinSpace is raised for this one call only, so a latin word committed by Space
			// gets a trailing space.
			if (mHTCIMEInfo.mPredictIdx >=0 ) {
				mHTCIMEInfo.mAddLatinSpace = true ;
				chooseCandidate(inputContext, mHTCIMEInfo.mPredictIdx);
				mHTCIMEInfo.mAddLatinSpace = false ;
				result = true;
				HTCIMMData.mCPWCLCOMMIT =true ;
			}
			else if ((HTCIMMData.mCPInputType==1 || HTCIMMData.mCPInputType==0) && mHTCIMEInfo.mInlineString !=null && mHTCIMEInfo.mInlineString.length()>0) {
				commitPhrase(mInputConnection) ;
				result = true;
			} else {
				// With no phrases, the first spelling and a space are committed. Otherwise the
				// first phrase is submitted. Either way, clearWCL and status 1 follow, which
				// dismisses any next-word list submitCandidate may have opened.
				if ( 0 == mHTCIMEInfo.mPhraseCount  ) {
					if (mHTCIMEInfo.mSpellCount>0 ){
						insertInlineString(mInputConnection, mHTCIMEInfo.mSpellings[0].mContent, false);
						doNormalKey(KeyEvent.KEYCODE_SPACE);
						processFinishJob2(false);
					}
				} else submitCandidate(inputContext, mHTCIMEInfo.mPhrases[0]) ;                              
				clearWCL();
				mHTCIMEInfo.mStatus = 1;
				HTCIMMData.mCurrSIP.notify(101, mHTCIMEInfo.mStatus, "");
			}
			break;
		// In next-word mode, Space commits the highlighted prediction, or a literal space when
		// nothing is selected, and then goes idle.
		case 5:
			if (mHTCIMEInfo.mPredictIdx >=0 ) {
				insertInlineString(inputContext, mHTCIMEInfo.mCands[mHTCIMEInfo.mPredictIdx].mContent, false);
				HTCIMMData.mCPWCLCOMMIT =true ;
			}
			else {
				insertInlineString(inputContext, " ", false);
			}
			clearWCL();
			mHTCIMEInfo.mStatus = 1;
			HTCIMMData.mCurrSIP.notify(101, mHTCIMEInfo.mStatus, "");
			result = true;
			break;
		default:
			break;
		}
		return result;
	}


	public boolean handleDPADUpKey(InputConnection inputContext, KeyEvent event) {
		// The vertical arrows are consumed whenever a composition or next-word list exists.
		return 1 != this.mHTCIMEInfo.mStatus;
	}


	public boolean handleDPADDownKey(InputConnection inputContext, KeyEvent event) {
		return 1 != this.mHTCIMEInfo.mStatus;
	}


	public boolean handleDPADCenterKeyDown(InputConnection inputContext, KeyEvent event) {
		boolean result = true;

		// With a selection, the press goes to the view's button handler first, then to the
		// trackball dispatch with code 0. Without a selection, the candidate list is dismissed.
		if (1 != this.mHTCIMEInfo.mStatus) {
			if (mHTCIMEInfo.mPredictIdx >=0 ) {
				if( !mHTCIMM.mHTCIMMView.onDpadKeyEventDown(KeyEvent.KEYCODE_DPAD_CENTER))
					mHTCIMM.mHTCIMMView.dispatchTrackballevent(this.mWCLSELECTION, 0);
			}                
			else {
				clearWCL();
				mHTCIMEInfo.mStatus = 1;
				HTCIMMData.mCurrSIP.notify(101, mHTCIMEInfo.mStatus, "");
			}            
		}
		else {
			result = false;
		}

		return result;
	}

	public boolean handleDPADCenterKeyUp(InputConnection inputContext, KeyEvent event) {
		// Sets mCPWCLCOMMIT before committing so the resulting selection change does not cancel
		// input. It returns false in every case.
		if (1 != this.mHTCIMEInfo.mStatus) {
			HTCIMMData.mCPWCLCOMMIT =true ;
			if (mHTCIMM.mHTCIMMView.onDpadKeyEventUp(KeyEvent.KEYCODE_DPAD_CENTER))
				return false;
			// When word selection is active, the release commits the highlighted candidate;
			// otherwise it is forwarded to the focused button with code 1.
			if (WCLSELECTION.WORDS == mWCLSELECTION)
				chooseCandidate(inputContext, mHTCIMEInfo.mPredictIdx);            
			else mHTCIMM.mHTCIMMView.dispatchTrackballevent(this.mWCLSELECTION, 1);
		}
		if(IMELog.isLoggable(3))
			IMELog.i(false,DEBUG_TAG, "[handleDPADCenterKeyUp]: "+ "mWCLMode=" + mHTCIMM.mHTCIMMView.getWCLMode());
		return false;
	}


	/**
	 * The key goes to the service's simulated key event path rather than into the composition.
	 */
	void doNormalKey(int keyCode){
		mHTCIMM.sendSimKeyEvent(keyCode);
	}


	void handleUnicodeChar(InputConnection inputContext, char unicodeChar, KeyEvent event){
		// A direct character abandons any composition: keys are discarded without committing, and
		// the method goes idle before committing the character.
		if( mHTCIMEInfo.mStatus != 1){
			mKeyboardHandler.RemoveAllKeys();
			clearWCL();
			mHTCIMEInfo.mStatus = 1;
			HTCIMMData.mCurrSIP.notify(101, mHTCIMEInfo.mStatus, "");
		}
		replaceInlineString(mInputConnection, "", String.valueOf(unicodeChar), false);
	}


	public String buildStrokeSpelling() {
		// Builds the stroke evidence from the key buffer: each index listed in the switch becomes
		// one fixed character, and any other index is skipped.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.mKeyboardHandler.mKeySequence.size(); i++) {
			switch (this.mKeyboardHandler.mKeySequence.get(i).m_index) {
			case 42:
				sb.append('*');
				break;
			case 96:
				sb.append('`');
				break;
			case 12751:
				sb.append('\u4e36');
				break;
			case 12752:
				sb.append('\u4e00');
				break;
			case 12753:
				sb.append('\u4e28');
				break;
			case 12755:
				sb.append('\u4e3f');
				break;
			case 12757:
				sb.append('\u4e5b');
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}

	public String buildRAWSpelling(){
		StringBuilder sb = new StringBuilder();
		// Expandable maps translate each code through getKeyMapChar, other maps use the codes as
		// characters. For example, codes {97, 98} on a plain map give "ab", and null codes give
		// "".
		int[] mapcodes = mKeyboardHandler.getMapCodes();
		if (null != mapcodes) 
			if (mKBMapLoader.isExpandable()) { 
				try{
					for (int keycode : mapcodes) {
						sb.append((char)mKBMapLoader.getKeyMapChar((char)keycode));
					}
				} catch (NullPointerException npe) {
					Log.w(DEBUG_TAG, "NullPointerException occurred in buildRAWSpelling():", npe);
				}
			} else {
				for (int keycode : mapcodes)
					sb.append( (char)keycode );
			}
		return sb.toString();
	}

	@SuppressLint("UseStringBufferForStringAppends")
	int buildSpellingList(InputConnection inputContext, boolean rebuildSpelling) {
		int result = 0;
		// Returns 3 when there is no result and 0 otherwise. The evidence is refreshed even when
		// rebuildSpelling is false.
		if (mHTCIMEInfo.mResult == null ) return 3;
		String strEvidence;
		// Stroke input (type 2) builds its evidence from the buffered keys; every other type uses
		// the engine's display evidence with U+02C9 shown as a space.
		if (2 == HTCIMMData.mCPInputType){
			strEvidence = buildStrokeSpelling();
			mHTCIMEInfo.mEvidence = new CharSequence[1];
			mHTCIMEInfo.mEvidence[0] = strEvidence;
		}
		else {
			mHTCIMEInfo.mEvidence = mHTCIMEInfo.mResult.getDisplayEvidence();
			if (IMELog.isLoggable(3))
				IMELog.i(false,DEBUG_TAG, "[buildSpellingList]: Evidence Count=" + mHTCIMEInfo.mEvidence.length);

			strEvidence = "";
			for (int i =0; i< mHTCIMEInfo.mEvidence.length; i++){
				String symbol = mHTCIMEInfo.mEvidence[i].toString();                
				symbol=symbol.replaceAll("\u02c9", " ");
				
				strEvidence = strEvidence+symbol;
				if(IMELog.isLoggable(3))
					IMELog.i(DEBUG_TAG, "[buildSpellingList]: Evidence[" + i + "]=" + symbol);
			}
		}

		// The spelling pool is rebuilt only on request, so selecting a spelling keeps the list the
		// user is browsing.
		if (rebuildSpelling) {
			this.mHTCIMEInfo.mSpellCount = 0;
			
			if(mKBMapLoader.isMultiple())
			{                        
				mHTCIMEInfo.mFilters = mHTCIMEInfo.mResult.getFilterList();
				// Sorting longest first puts the fullest spelling at the front; at most
				// MAX_SPELLING_COUNT entries are kept.
				Arrays.sort(mHTCIMEInfo.mFilters, new SpellCompare());
				int count = mHTCIMEInfo.mFilters.length>MAX_SPELLING_COUNT?MAX_SPELLING_COUNT:mHTCIMEInfo.mFilters.length;
				if(count>0){
					for (int i = 0; i < count; i++) {
						if (IMELog.isLoggable(3))
							IMELog.i(DEBUG_TAG, "[buildSpellingList]: Filter[" + i + "]=" + mHTCIMEInfo.mFilters[i]);
						this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mContent = mHTCIMEInfo.mFilters[i].toString();
						// mIndex equals the entry's position in mSpellings, because both start at
						// 0 and advance together. That is why TP_Active_Spell_index can be taken
						// from mIndex and used to index mSpellings.
						this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mIndex = i;
						this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mType = CAND_TYPE_PREFIX;
						this.mHTCIMEInfo.mSpellCount ++;
					}
				}
				else{
					// With no filters, or with a non-multiple map, the evidence string becomes the
					// single spelling.
					this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mContent = strEvidence;
					this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mIndex = 0;
					this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mType = CAND_TYPE_SPELL;
					this.mHTCIMEInfo.mSpellCount = 1;
				}
			}
			else{
				this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mContent = strEvidence;
				this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mIndex = 0;
				this.mHTCIMEInfo.mSpellings[mHTCIMEInfo.mSpellCount].mType = CAND_TYPE_SPELL;
				this.mHTCIMEInfo.mSpellCount = 1;
			}            
		}

		return result;
	}

	void resetPhraseList(){
		// Closes each phrase's engine item but leaves the slot objects in place for reuse.
		for(int i = 0; i < MAX_PHRASE_COUNT; i++){
			if(mHTCIMEInfo.mPhrases[i]!=null && mHTCIMEInfo.mPhrases[i].mItem!=null)
				mHTCIMEInfo.mPhrases[i].mItem.close();
		}
	}	
	
	int buildPhraseList(InputConnection inputContext, int needMore, boolean rebuildSpelling) {
		int result = 0;

		if(IMELog.isLoggable(3))
			IMELog.i(false, DEBUG_TAG, "[buildPhraseList]: "
				+ "(count,rebuild)=(" + needMore + "," + rebuildSpelling + ")");

		// Returns 3 without a result; otherwise 0, however many phrases were found.
		if (mHTCIMEInfo.mResult == null )
		{
			Log.w(DEBUG_TAG, "[buildPhraseList]: " + "INVALID");
			return 3;
		}

		// Without rebuild, fetching continues from the existing count and the same result cursor,
		// as expandFullWCL relies on.
		if (rebuildSpelling) {
			this.mHTCIMEInfo.mPhraseCount = 0;
			this.mHTCIMEInfo.mPhraseIndexCount = 0;
			this.mHTCIMEInfo.mPhraseWCLList = "";
			resetPhraseList();
		}

		String phrase;
		// after a committed word, offer the punctuation that may follow its last character
		if ( rebuildSpelling && 5 == this.mHTCIMEInfo.mStatus && mHTCIMEInfo.mLastCommitPhrase.length()>0 ){
			// After a commit in next-word mode, the punctuation listed for the last committed
			// character is placed first, with mIndex -1 and no engine item.
			char str[]=mPuncMapper.getSymbolList(mHTCIMEInfo.mLastCommitPhrase.charAt(mHTCIMEInfo.mLastCommitPhrase.length()-1));
			if(str!=null)
				for ( char s:str){
					this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mContent = String.valueOf(s);
					this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mType = CAND_TYPE_PUNCATATION;
					this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mIndex = -1;
					this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mItem = null;
					this.mHTCIMEInfo.mPhraseCount++ ;
					this.mHTCIMEInfo.mPhraseWCLList += "[" + String.valueOf(s) + "]";
				}
		}       

		DictionaryItem item = null;
		ArrayList<String> _phrases = new ArrayList<String>();

        // Fetching stops at needMore, at MAX_PHRASE_COUNT or when the result runs out. An
        // exception from next() ends fetching and keeps what was collected.
        for (; (this.mHTCIMEInfo.mPhraseCount < needMore) &&
        	mHTCIMEInfo.mResult.hasNext() && (this.mHTCIMEInfo.mPhraseCount) < MAX_PHRASE_COUNT ;) {
        	try{
        		item = mHTCIMEInfo.mResult.next() ;
        	}catch(Exception e){
        		IMELog.w(false, DEBUG_TAG, "Error get next result", "",e);
        		break;
        	}
        	
		    // An exact repeat of an already listed text is skipped, but still advances
		    // mPhraseIndexCount so later indices follow the result stream.
		    if ( -1 != this.mHTCIMEInfo.mPhraseWCLList.indexOf("[" + item.toString() +"]") ) {
			    this.mHTCIMEInfo.mPhraseIndexCount++ ;
		    	continue;
		    }

		    // For non-smart ZY input, a result is kept only if it consumes every buffered key or
		    // is a single character. Other inputs keep every result.
		    boolean bSelect = (!mKeyboardHandler.isNonSmartZYInput() || mKeyboardHandler.getKeyCount() == item.getEvidenceCount() ||
		    		item.toString().length() == 1);
		    phrase = item.toString() ;
		    // Also drops a text already kept during this call; the comparison uses the text before
		    // conversion.
		    for(String str : _phrases){
		    	if(str.equals(phrase)){
		    		bSelect = false;// no select.
		    		break;
		    	}
		    }

		    if (bSelect) {
		    	_phrases.add(phrase);
		    	
		    	// Here converts Chinese word in TC/SC mode
		    	if(phrase.length()>1){
		    		// Only multi-character phrases are converted between simplified and
		    		// traditional forms. Single characters and mPhraseWCLList keep the engine's
		    		// text.
		    		int simpTradMode = getSimpTradMode();

		    		switch(HTCIMMData.mCPInputType){
					case 0:
					case 2:
					case 3:
						if(simpTradMode == 2)
							phrase = mDictionary.simpToTrad(phrase)[0].toString();
						break;
					case 1:
					case 4:
					case 5:
						if(simpTradMode == 1)
							phrase = mDictionary.tradToSimp(phrase)[0].toString();
						break;
					default:
						break;
					}

		    	}

		    	this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mContent = phrase;
		    	this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mType = CAND_TYPE_PHRASE;
		    	// mIndex is the value submitCandidate replays with next() to find this item again;
		    	// mItem keeps the item for setWordCommitted.
		    	this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mIndex = this.mHTCIMEInfo.mPhraseIndexCount;
		    	this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mPhraseSource = item.getTag();
		    	this.mHTCIMEInfo.mPhrases[this.mHTCIMEInfo.mPhraseCount].mItem = item;
		    	this.mHTCIMEInfo.mPhraseCount++ ;
		    	this.mHTCIMEInfo.mPhraseWCLList += "[" + item.toString() + "]";
		    	this.mHTCIMEInfo.mPhraseIndexCount++ ;
	        }
        }

		if(IMELog.isLoggable(3)){
			IMELog.i(false,DEBUG_TAG, "[buildPhraseList]: " + "Total phrase count=" + this.mHTCIMEInfo.mPhraseCount);
		}

		return result;
	}


void buildSpelland2ndLayerCandidate(){
	final boolean isSpellWinVisible = (this.mHTCIMEInfo.mShowSpellingOnWCL && mKeyboardHandler.getKeyCount()>0);
	final boolean isGoogleEn = (R.xml.tp_cangjie_trad_14key == HTCIMMData.mKBDResID && mKeyboardHandler.getKeyCount() == 1);
	final boolean hasPreSpelling = (isSpellWinVisible || isGoogleEn);

	// if needed, add original spell symbol.
	this.mHTCIMEInfo.mCandsCount = 0;// Clear WCL buffer
	// The first spelling is placed first when a spelling row is shown or there are no phrases, but
	// never in next-word state.
	if ( (hasPreSpelling || mHTCIMEInfo.mPhraseCount == 0) && mHTCIMEInfo.mStatus != 5 )
		this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mCandsCount++] = this.mHTCIMEInfo.mSpellings[0];

	// map the first layer spelling to the second layer keys
	if(mHTCIMEInfo.mShow2ndLayer){
		// Translates each spelling character through the parallel mapping arrays. Characters with
		// no match are dropped, and only the first match is used.
		StringBuilder secondLayer = new StringBuilder();
		String firstLayer = mHTCIMEInfo.mSpellings[0].mContent;
		for ( int i =0 ; i<firstLayer.length(); ++i ) {
			
			String temp = firstLayer.substring(i,(i+1));
			for (int j=0 ; j<mZyQwertyKeyIndexMappingArray.length; ++j) {
			    if (temp.equals(mZyQwertyKeyIndexMappingArray[j])) {
				secondLayer.append(mZyQwertyEnCharMappingArray[j]);
				break;
			    }
			}
		}
		// A fresh entry is allocated rather than a pool slot, so it never overwrites
		// mSpellings[0].
		CandContent secondLayerEntry = new CandContent();
		secondLayerEntry.mContent = secondLayer.toString();
		secondLayerEntry.mType = CAND_TYPE_SPELL;
		this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mCandsCount++] = secondLayerEntry;
	}

}

int buildWCL(InputConnection inputContext) {
	final boolean hasPreSpelling = (this.mHTCIMEInfo.mShowSpellingOnWCL && mKeyboardHandler.getKeyCount()>0)
			|| (R.xml.tp_cangjie_trad_14key == HTCIMMData.mKBDResID && mKeyboardHandler.getKeyCount() == 1);
	// Status 1 builds nothing. Status 2 shows only the spelling entries with the first one
	// selected. Statuses 3 to 6 add the phrases after them. Any other status clears the lists.
	switch (mHTCIMEInfo.mStatus)  {                       
		case 1:
			break;
		case 2:
			buildSpelland2ndLayerCandidate();
			this.mHTCIMEInfo.mPredictIdx = 0 ;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			{	
				// get ready phrase candidate for hit.
				String lastCommitStr="";
				boolean isPhraseAppend = false;
				buildSpelland2ndLayerCandidate();
				// In inline sentence-prediction mode, phrases whose source is 1 are left out of
				// the list. The first of them becomes the inline text instead, and then nothing is
				// selected.
				for (int i =0; (i< this.mHTCIMEInfo.mPhraseCount) && (this.mHTCIMEInfo.mCandsCount < MAX_CAND_COUNT ); ++i){
					// sentence predictions go inline instead of into the WCL
					if(isInlineSentencePrediction() && mHTCIMEInfo.mPhrases[i].mPhraseSource == 1){
						if(!isPhraseAppend){
							isPhraseAppend = true;
							lastCommitStr = mHTCIMEInfo.mPhrases[i].mContent;
						}
						continue;
					}
				    this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mCandsCount] = this.mHTCIMEInfo.mPhrases[i] ;                                
				    this.mHTCIMEInfo.mCandsCount ++ ;
				}
				
				// The default selection skips the spelling rows so it lands on the first phrase:
				// index 2 with a second layer and a spelling, 1 with either one alone. Without
				// either, it is 0 for statuses 4 and 6 and for status 3 with candidates, and -1
				// otherwise.
				if (isPhraseAppend)
					this.mHTCIMEInfo.mPredictIdx = -1;
				else if (hasPreSpelling)
					this.mHTCIMEInfo.mPredictIdx = this.mHTCIMEInfo.mShow2ndLayer? 2 : 1 ;
				else if (this.mHTCIMEInfo.mShow2ndLayer)
					this.mHTCIMEInfo.mPredictIdx = 1 ;
				else this.mHTCIMEInfo.mPredictIdx = ((4 == mHTCIMEInfo.mStatus || 6 == mHTCIMEInfo.mStatus)	|| (3 == mHTCIMEInfo.mStatus && mHTCIMEInfo.mCandsCount>0))? 0 : -1;
				
				// The selected entry's text, or the sentence prediction, becomes composing text
				// highlighted from start to end. mCPWCLCOMMIT is then raised so the resulting
				// selection update does not end input.
				if (mHTCIMEInfo.mPredictIdx != -1){
					if ( mHTCIMEInfo.mCands[mHTCIMEInfo.mPredictIdx] != null)
						lastCommitStr = mHTCIMEInfo.mCands[mHTCIMEInfo.mPredictIdx].mContent;
					else lastCommitStr = "";
				}
				insertInlineString(inputContext, lastCommitStr, 0, lastCommitStr.length());
				HTCIMMData.mCPWCLCOMMIT =true ;
				break;
			}


		default :
			this.mHTCIMEInfo.mCandsCount = 0 ;
			clearWCL();
			break;
	}

	if(IMELog.isLoggable(3))
		IMELog.i(false,DEBUG_TAG, "[buildWCL]: "
			+ "(cand_count,phrase_count,ime_status)=("
			+ this.mHTCIMEInfo.mCandsCount + ","
			+ this.mHTCIMEInfo.mPhraseCount + ","
			+ this.mHTCIMEInfo.mStatus + ")");

	if ( this.mHTCIMEInfo.mCandsCount > 0 ) {
		// Joins at most MAX_DEFAULT_WCL_COUNT entries with '|'; for example, entries a, b, c give
		// "a|b|c". The returned count can exceed what is displayed.
		int set_len = this.mHTCIMEInfo.mCandsCount>MAX_DEFAULT_WCL_COUNT? MAX_DEFAULT_WCL_COUNT:this.mHTCIMEInfo.mCandsCount;            
		this.mHTCIMEInfo.mWCLString = this.mHTCIMEInfo.mCands[0].mContent;//initial WCLString
		for (int i = 1; i < set_len ; i++)
			this.mHTCIMEInfo.mWCLString+=("|" + this.mHTCIMEInfo.mCands[i].mContent); 
		if(IMELog.isLoggable(3)){
			IMELog.i(DEBUG_TAG, "[buildWCL]: "
				+ "setWCLTextByID content=" + mHTCIMEInfo.mWCLString.substring(0, Math.min(20, mHTCIMEInfo.mWCLString.length())));
		}
		mHTCIMM.setWCLText(mHTCIMEInfo.mWCLString, this.mHTCIMEInfo.mPredictIdx, DEFAULT_WCL);
		this.mHTCIMEInfo.mWCLDisplay = true;
	}

	return this.mHTCIMEInfo.mCandsCount;
}



/**
 * The full-list counterpart of buildWCL. It has no second-layer row and no sentence filtering,
 * leaves the composing text alone and publishes through setSpellFullWCLText.
 */
int buildSpellFullWCL(InputConnection inputContext) {
	switch (mHTCIMEInfo.mStatus)  {                       
		case 1:
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		{
			final boolean isSpellWinVisible = (this.mHTCIMEInfo.mShowSpellingOnWCL && mKeyboardHandler.getKeyCount()>0);
			// Status 2 is not listed, so it falls to default and the lists are cleared.
			this.mHTCIMEInfo.mCandsCount = 0;
			// add original spell symbol.
			if (isSpellWinVisible)
				this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mCandsCount++] = this.mHTCIMEInfo.mSpellings[0];

			// get ready phrase candidate for hit.
			for (int i =0; (i< this.mHTCIMEInfo.mPhraseCount) && (this.mHTCIMEInfo.mCandsCount < MAX_CAND_COUNT ); ++i){
			    this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mCandsCount] = this.mHTCIMEInfo.mPhrases[i] ;                                
			    this.mHTCIMEInfo.mCandsCount ++ ;
			}
			// Index 1 skips the spelling row. Otherwise the first phrase is selected in statuses 4
			// and 6, or in status 3 when phrases exist.
			if (isSpellWinVisible)
				this.mHTCIMEInfo.mPredictIdx = 1;
			else
                this.mHTCIMEInfo.mPredictIdx = ((4 == mHTCIMEInfo.mStatus || 6 == mHTCIMEInfo.mStatus) ||
                	(3 == mHTCIMEInfo.mStatus && mHTCIMEInfo.mPhraseCount>0) )? 0 : -1;
			break;
		}
		default :
			this.mHTCIMEInfo.mCandsCount = 0 ;
			clearWCL();
			break;
	}

	if(IMELog.isLoggable(3))
		IMELog.i(false, DEBUG_TAG, "[buildSpellWCL]: "
			+ "(cand_count,phrase_count,ime_status) = ("
			+ this.mHTCIMEInfo.mCandsCount + ","
			+ this.mHTCIMEInfo.mPhraseCount + ","
			+ this.mHTCIMEInfo.mStatus + ")");

	if ( this.mHTCIMEInfo.mCandsCount> 0 ){
		int set_len = this.mHTCIMEInfo.mCandsCount>MAX_DEFAULT_WCL_COUNT? MAX_DEFAULT_WCL_COUNT:this.mHTCIMEInfo.mCandsCount;            
		this.mHTCIMEInfo.mWCLString = this.mHTCIMEInfo.mCands[0].mContent;//initial WCLString
		for (int i = 1; i < set_len ; i++)
			this.mHTCIMEInfo.mWCLString+=("|" + this.mHTCIMEInfo.mCands[i].mContent); 
		if(IMELog.isLoggable(3)){
			IMELog.i(false, DEBUG_TAG, "[buildSpellWCL]: "
				+ "setWCLTextByID content = " + mHTCIMEInfo.mWCLString);
		}
		mHTCIMM.setSpellFullWCLText(mHTCIMEInfo.mWCLString, this.mHTCIMEInfo.mPredictIdx, DEFAULT_WCL);
		this.mHTCIMEInfo.mWCLDisplay = true;
	}

	return this.mHTCIMEInfo.mCandsCount;
}


void clearWCL(){
	// Blanks every WCL id with selection 0.
	mHTCIMM.setWCLText("", 0, DEFAULT_WCL);
	mHTCIMM.setWCLText("", 0, IMFAC_WCL);
	mHTCIMM.setWCLText("", 0, TWO_LINES_WCL);
	mHTCIMM.setWCLText("", 0, SPELL_WCL);

	// Only the counters and the display flag are cleared. Pool contents, mResult, the status and
	// the key buffer stay, which is why commitPhrase can still read mCands after calling this.
	this.mHTCIMEInfo.mCandsCount = 0 ;
	this.mHTCIMEInfo.mSpellCount  = 0;
	this.mHTCIMEInfo.mPhraseCount = 0;
	this.mHTCIMEInfo.mWCLDisplay  = false ;
	this.mHTCIMEInfo.mAccumSpellCount = 0 ;
}

void clearWCL_GC(){
	mHTCIMM.setWCLText("", 0, DEFAULT_WCL);
	mHTCIMM.setWCLText("", 0, IMFAC_WCL);
	mHTCIMM.setWCLText("", 0, TWO_LINES_WCL);
	mHTCIMM.setWCLText("", 0, SPELL_WCL);

	// Unlike clearWCL, this resets the whole state, closing phrase items and returning to status
	// 1, before asking the runtime to collect garbage.
	this.mHTCIMEInfo.reset();
	System.gc();
}



// Candidates for reading 
void moveWCLWord(InputConnection inputContext, boolean bMovePrevWord) {
	// Moves the selection one step. When the spelling line of the two-line WCL is visible,
	// mSpellIdx moves; otherwise mPredictIdx moves. Nothing happens unless a WCL is displayed.
	if (this.mHTCIMEInfo.mWCLDisplay) {
		mHTCIMM.mHTCIMMView.dispatchTrackballevent(this.mWCLSELECTION, 2);
		final int currentWCLMode = mHTCIMM.mHTCIMMView.getWCLMode();
		final boolean spellListVisible = (TWO_LINES_WCL == HTCIMMData.mWCLId && !HTCIMMData.mDropDownBottomWCL);
		
		
		if(IMELog.isLoggable(3)){
			IMELog.i(false, DEBUG_TAG, "[moveWCLWord]: "
				+ "bMovePrevWord=" + bMovePrevWord
				+ " mWCLDisplay=" + this.mHTCIMEInfo.mWCLDisplay
				+ " mPredictIdx=" + this.mHTCIMEInfo.mPredictIdx
				+ " mWCLMode=" + currentWCLMode
				+ " mWCLIdx=" + HTCIMMData.mWCLIdx[0]);
		}
		
		// Some WCL modes reset the focus to words; mode 4 does this and returns without moving.
		switch(currentWCLMode){
		case 1:{
			if(this.mWCLSELECTION ==WCLSELECTION.CLOSE_BUTTON)
				this.mWCLSELECTION =WCLSELECTION.WORDS;
			break;
		}
		case 3:{
			if(this.mWCLSELECTION ==WCLSELECTION.DROP_DOWN_BUTTON)
				this.mWCLSELECTION =WCLSELECTION.WORDS;
			break;
		}
		case 4:{
			this.mWCLSELECTION =WCLSELECTION.WORDS;
			return;
		}
		case 5:{
			this.mWCLSELECTION =WCLSELECTION.WORDS;
			break;
		}
		default:
			break;
		}
		switch (this.mWCLSELECTION) {
		case WORDS:{
			if(IMELog.isLoggable(3))
				IMELog.i(false, DEBUG_TAG, "[moveWCLWord]:  mWCLSELECTION is WORD");
			// Moving back from -1 lands on 0, and moving back from 0 stays at 0.
			if (bMovePrevWord) {
				if (spellListVisible) {
					if (mHTCIMEInfo.mSpellIdx == -1)
						mHTCIMEInfo.mSpellIdx = 0;
					else
						mHTCIMEInfo.mSpellIdx = mHTCIMEInfo.mSpellIdx > 0 ? (mHTCIMEInfo.mSpellIdx - 1) : mHTCIMEInfo.mSpellIdx;
				} else {
					if (mHTCIMEInfo.mPredictIdx == -1)
						mHTCIMEInfo.mPredictIdx = 0;
					else
						mHTCIMEInfo.mPredictIdx = mHTCIMEInfo.mPredictIdx > 0 ? (mHTCIMEInfo.mPredictIdx - 1) : mHTCIMEInfo.mPredictIdx;
				}
			} else {
				if (spellListVisible) {
					mHTCIMEInfo.mSpellIdx++;
					// Moving forward past the last entry keeps the last index and moves focus to
					// the drop-down button in mode 1, or to the close button in mode 3.
					if (mHTCIMEInfo.mSpellIdx >= mHTCIMEInfo.mSpellCount) {
						mHTCIMEInfo.mSpellIdx--;
						if ( mHTCIMM.mHTCIMMView.getWCLMode() == 1) {
							mWCLSELECTION = WCLSELECTION.DROP_DOWN_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(true, false, false, false);
						} else if ( mHTCIMM.mHTCIMMView.getWCLMode() == 3) {
							mWCLSELECTION = WCLSELECTION.CLOSE_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, true, false);
						}
					}
				} else {
					mHTCIMEInfo.mPredictIdx++;
					if (mHTCIMEInfo.mPredictIdx >= mHTCIMEInfo.mCandsCount) {
						mHTCIMEInfo.mPredictIdx--;
						if ( mHTCIMM.mHTCIMMView.getWCLMode() == 1) {
							mWCLSELECTION = WCLSELECTION.DROP_DOWN_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(true, false, false, false);
						} else if ( mHTCIMM.mHTCIMMView.getWCLMode() == 3) {
							mWCLSELECTION = WCLSELECTION.CLOSE_BUTTON;
							mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, true, false);
						}
					}
				}
			}
			if(IMELog.isLoggable(3)){
				IMELog.i(false, DEBUG_TAG,"[moveWCLWord]:  New mPredictIdx=" + this.mHTCIMEInfo.mPredictIdx);
			}
			break;
		}
		// From any button, moving back returns focus to the words; moving forward does nothing.
		case DROP_DOWN_BUTTON:{
			if(IMELog.isLoggable(3))
				IMELog.i(false, DEBUG_TAG, "[moveWCLWord]:  mWCLSELECTION is DROP_DOWN_BUTTON");
			if (bMovePrevWord){
				this.mWCLSELECTION =WCLSELECTION.WORDS;
				mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, false);
			}
			break;
		}
		case CLOSE_BUTTON:{
			if(IMELog.isLoggable(3))
				IMELog.i(false, DEBUG_TAG, "[moveWCLWord]:  mWCLSELECTION is CLOSE_BUTTON");
			if (bMovePrevWord){
				this.mWCLSELECTION =WCLSELECTION.WORDS;
				mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, false);
			}
			break;
		}
		case WCL_ADDWORD_BTN:{
			if(IMELog.isLoggable(3))
				IMELog.i(false, DEBUG_TAG, "[moveWCLWord]:  mWCLSELECTION is WCL_ADDWORD_BTN");
			if (bMovePrevWord){
				this.mWCLSELECTION =WCLSELECTION.WORDS;
				mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, false);
			}
			break;
		}
		default:
			break;
		}
		if(IMELog.isLoggable(3)) IMELog.i(DEBUG_TAG, "[moveWCLWord]: "+ " setWCLSelByIndex mPredictIdx=" + this.mHTCIMEInfo.mPredictIdx);
		// The view is always told the index that matches whichever list is active.
		if (spellListVisible)
			mHTCIMM.setWCLSelByIndex(this.mHTCIMEInfo.mSpellIdx);
		else mHTCIMM.setWCLSelByIndex(this.mHTCIMEInfo.mPredictIdx);
	}
}


// jump candidate index located in current page
void moveWCLWord(InputConnection inputContext, int w_index) {
	// Jumps straight to an index in the displayed list. The bounds check accepts indices from 0 to
	// mCandsCount.
	if (this.mHTCIMEInfo.mCandsCount > 0 && this.mHTCIMEInfo.mWCLDisplay ) {                
		int count = this.mHTCIMEInfo.mCandsCount;
		if (w_index>=0 && w_index<=count) {
			if(IMELog.isLoggable(3))
				IMELog.i(false, DEBUG_TAG,"[moveWCLWord]: " + " mWCLIdx=" + HTCIMMData.mWCLIdx[0] );
			this.mHTCIMEInfo.mPredictIdx = w_index;
			mHTCIMM.setWCLSelByIndex(this.mHTCIMEInfo.mPredictIdx);
			mWCLSELECTION =WCLSELECTION.WORDS;
			mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, false);
		}
	}
}

void moveLineWCLWord(InputConnection inputContext,  boolean upLine){
	// Line moves apply only in WCL mode 3 with more than one candidate displayed.
	if (this.mHTCIMEInfo.mWCLDisplay && this.mHTCIMEInfo.mCandsCount>1
		&& mHTCIMM.mHTCIMMView.getWCLMode()==3) {
		mHTCIMM.mHTCIMMView.dispatchTrackballevent(this.mWCLSELECTION, 2);
		int index = 0;
		if ( mWCLSELECTION == WCLSELECTION.DROP_DOWN_BUTTON){
			mWCLSELECTION = WCLSELECTION.WORDS;
		}
		if (mWCLSELECTION == WCLSELECTION.WORDS) {
			if (upLine)
				index = mHTCIMM.getUpperLineIndex();
			else
				index = mHTCIMM.getLowerLineIndex();
			// The service returns -1 for a failed lookup and -2 when no line lies in that
			// direction, which moves focus to the close button.
			if (-1 == index) {
				Log.w(DEBUG_TAG, "line index error!");
			} else if (-2 == index) {
				mWCLSELECTION = WCLSELECTION.CLOSE_BUTTON;
				mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, true,false);
			} else {
				if ( 2 == HTCIMMData.mWCLId && !HTCIMMData.mDropDownBottomWCL ) {
					mHTCIMEInfo.mSpellIdx = index;
					mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.mSpellIdx);
				}
				else{
					mHTCIMEInfo.mPredictIdx = index;
					mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.mPredictIdx);
				}
			}
		} else if (mWCLSELECTION == WCLSELECTION.CLOSE_BUTTON && upLine) {
			mWCLSELECTION = WCLSELECTION.WORDS;
			mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false,false);
		}
	}
}

boolean isLatinString(String str){
	boolean result= true;
	int len = str.length();
	// True only if every character is a letter outside the two CJK unified ideograph blocks. For
	// example, "abc" is true and "a1" is false; an empty string is true.
	for (int i=0; i<len && result; i++) {
		char c = str.charAt(i);
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		result &= Character.isLetter(c)
				&& block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				&& block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
	}
	return result;
}


int commitPhrase(InputConnection inputContext) {
	int result = 4;
	if (IMELog.isLoggable(1))
		IMELog.i(false,DEBUG_TAG, "[commitPhrase]: " + "IME status=" + this.mHTCIMEInfo.mStatus
			+ ", mHTCIMEInfo.mCandsCount=" + this.mHTCIMEInfo.mCandsCount);

	// Returns 4 while idle or when the index fails the check; otherwise it returns what
	// submitCandidate returns.
	if (1 != this.mHTCIMEInfo.mStatus) {
		int index = this.mHTCIMEInfo.mPredictIdx ;

		if ( INVALID_POS == index || index <= this.mHTCIMEInfo.mCandsCount ){
			clearWCL();
			// With nothing selected, the inline string is wrapped as a phrase entry. That entry
			// has no engine item, and its mIndex is the default 0.
			CandContent item = null;
			if (index == INVALID_POS) {// no selection: commit the inline string
				item  = new CandContent();
				item.mType = CAND_TYPE_PHRASE ;
				item.mContent = this.mHTCIMEInfo.mInlineString ;
			} else item = this.mHTCIMEInfo.mCands[index];
			result = submitCandidate(inputContext, item);                    
		}
	}
	return result;
}


int chooseCandidate(InputConnection inputContext, int cand_index)
{
	int result = 4;
	if (IMELog.isLoggable(3))
		IMELog.i(false,DEBUG_TAG, "[chooseCandidate]: "
			+ "IME status=" + this.mHTCIMEInfo.mStatus
			+ ", index=" + cand_index
			+ ", mHTCIMEInfo.mCandsCount=" + this.mHTCIMEInfo.mCandsCount);

	// Returns 4 while idle or for an index outside the displayed candidates; otherwise the
	// candidate is submitted.
	if( (1 != this.mHTCIMEInfo.mStatus) && (cand_index < this.mHTCIMEInfo.mCandsCount)
		&& (cand_index>=0) ) {
		result = submitCandidate(inputContext, this.mHTCIMEInfo.mCands[cand_index]);            
	}
	return result  ;
}    

int   submitCandidate(InputConnection inputContext,CandContent cand  ) {
	String str ;
	int simpTradMode = getSimpTradMode();
	int charset = getCharset(simpTradMode);
	
	// Commits a candidate and decides what follows. Spellings and punctuation end input. Phrases
	// consume their keys and then either continue composing or open next-word predictions. The
	// return value is always 0.
	switch(cand.mType) {
	case CAND_TYPE_SPELL :
	case CAND_TYPE_PUNCATATION :                  
		insertInlineString(inputContext, cand.mContent, false) ;
		this.mKeyboardHandler.RemoveAllKeys();
		clearWCL();
        this.mHTCIMEInfo.mStatus = 1 ;
		HTCIMMData.mCurrSIP.notify(101,mHTCIMEInfo.mStatus,"");
		break;
	// Status 3, 4 and 6 commit a phrase from a live composition; status 5 commits a next-word
	// prediction.
	case CAND_TYPE_PHRASE :
		int keyCountToRemove=0 ;
		switch(this.mHTCIMEInfo.mStatus){
		case 3:
		case 4:
		case 6:
			str = cand.mContent ;
			
			// EN/CN bilingual input: append a space after a latin word
			if (HTCIMMData.mCPInputType==0 && HTCIMMData.mEnableMultiLang
					&& this.mHTCIMEInfo.mAddLatinSpace && isLatinString(str))
				str += " ";

			insertInlineString(inputContext, str, false);
			// Searches the buffer again so the result cursor restarts from its first item; the
			// replay below depends on this.
			processInputKey(inputContext);
			// Get the evidence of the chosen item to know how many keys it consumes
			String lastEvidence = "" ;
			int realEvidenceCount = 0 ;

            if ( mHTCIMEInfo.mResult.hasNext() ){
            	DictionaryItem item = null ;
            	// Calls next() mIndex + 1 times to reach the chosen item, then sums its evidence
            	// lengths to get the number of keys it covers. For example, evidence "ni", "hao"
            	// covers 5 keys.
            	for (int i = 0 ;i <= cand.mIndex ; i++){
            		item = mHTCIMEInfo.mResult.next() ;
            	}   
				if ( item != null){
					CharSequence[] evidence = item.getDisplayEvidence() ;
					for ( int j =0; j< evidence.length; j++ ){
						realEvidenceCount += evidence[j].length();
						lastEvidence += evidence[j] ;
					}
				}
				item.close();
			}

			if(IMELog.isLoggable(3))
				IMELog.i(false, DEBUG_TAG, "[submitCandidate]: "+ " consume "+realEvidenceCount + " symbols." );
			// consumeKeys returns how many keys remain; 0 means the whole buffer was used up.
			keyCountToRemove = mKeyboardHandler.consumeKeys(realEvidenceCount ) ;
			if(IMELog.isLoggable(3))
				IMELog.i(false, DEBUG_TAG, "[submitCandidate]: " + " remain "+ keyCountToRemove + " symbols." );
			// Update record buffer of next word prediction
			this.mHTCIMEInfo.mCommitHistory += str ;
			this.mHTCIMEInfo.mCommitEvidenceHistory +=  lastEvidence ;
			if (0 == keyCountToRemove)
			{
				this.clearWCL();
				// The commit is recorded before retrieveNextWord so that predictions follow the
				// committed word.
				this.mDictionary.setWordCommitted(cand.mItem);
				// it must be committed before retrieval.
				this.mHTCIMEInfo.mResult = this.mDictionary.retrieveNextWord(charset, simpTradMode);
				
				// When next-word prediction is off (a non-system Enter), the method goes idle and
				// leaves the retrieved result unused.
				if (!mEnableNextPrediction) {
					if ( IMELog.isLoggable(3) )
						IMELog.i(false, DEBUG_TAG, "[submitCandidate] Next word mEnableNextPrediction=" + mEnableNextPrediction);
					this.mHTCIMEInfo.mStatus = 1;
					HTCIMMData.mCurrSIP.notify(101,1,"");
					break;
				}
				this.mHTCIMEInfo.mStatus = 5;
				HTCIMMData.mCurrSIP.notify(101, 5, "");
				this.mDictionary.clearHistory();
				// Input types 0 and 1 save the accumulated phrase with its evidence. Other types
				// save a two-character pair built from the last committed character and the new
				// text.
				if (this.mHTCIMEInfo.mResult != null && this.mHTCIMEInfo.mResult.hasNext() && mEnableNextPrediction) {
					if ( mHTCIMEInfo.mCommitHistory.length() > 0  ){
						if(HTCIMMData.mCPInputType!=1 && HTCIMMData.mCPInputType!=0)
							appendNewPhraseToUDB(this.mHTCIMEInfo.mCommitHistory);
						else
							addUDBWord( this.mHTCIMEInfo.mCommitHistory, this.mHTCIMEInfo.mCommitEvidenceHistory );
						
						this.mHTCIMEInfo.mCommitHistory = "";
						this.mHTCIMEInfo.mCommitEvidenceHistory = "";
					}
				} else if ( IMELog.isLoggable(3) ) {
					if (null == this.mHTCIMEInfo.mResult)
						IMELog.i(false, DEBUG_TAG, "[submitCandidate]" + " Next word result is null");
					else if (!this.mHTCIMEInfo.mResult.hasNext())
						IMELog.i(false, DEBUG_TAG, "[submitCandidate]" + " Next word result has NO next..");
				}

 				// Set before the rebuild so that, in status 5, buildPhraseList offers punctuation
 				// for the word just committed.
 				this.mHTCIMEInfo.mLastCommitPhrase = str;
				this.buildPhraseList(inputContext, MAX_DEFAULT_WCL_COUNT,true);

				// With no predictions, input goes idle instead of showing an empty list.
				if (0 == this.mHTCIMEInfo.mPhraseCount) {
					if ( IMELog.isLoggable(3) )
						IMELog.i(false, DEBUG_TAG, "[submitCandidate]" + " build phrase list size = 0 ");
					this.mHTCIMEInfo.mStatus = 1;
					HTCIMMData.mCurrSIP.notify(101,1,"");
					break;
				}
				this.buildWCL(inputContext);
			}else {	// keys remain in the buffer
				this.TP_Active_Spell_index = 0xFF;
				if (0 != processInputKey(inputContext) && mKBMapLoader.enableRAWInput()) {
					String rawSpelling = buildRAWSpelling();
					this.mHTCIMEInfo.mSpellings[0].mContent = rawSpelling;
					this.mHTCIMEInfo.mSpellings[0].mIndex = 0;
					this.mHTCIMEInfo.mSpellings[0].mType = CAND_TYPE_SPELL;
					this.mHTCIMEInfo.mSpellCount = 1;
					insertInlineString(inputContext, rawSpelling, 0, rawSpelling.length());
					this.mHTCIMEInfo.mStatus = 2;
					this.mHTCIMEInfo.mPhraseCount = 0;
					clearWCL();
				}
				else {
					this.buildSpellingList(inputContext, true) ;
					this.mHTCIMEInfo.mStatus = 3;
				    HTCIMMData.mCurrSIP.notify(102, TP_Active_Spell_index, "");
					
					if(mKBMapLoader.isMultiple()) HTCIMMData.mCurrSIP.notify(102, TP_Active_Spell_index, "");
					this.buildPhraseList(inputContext, MAX_DEFAULT_WCL_COUNT, true);   
					this.buildWCL(inputContext);
				}
				
				// Raises the priority of the committed text if it is a known dictionary word; a
				// partial commit uses this path.
				checkAndPromoteWordPriority(str);
			}
            // 0x07510000 decodes to command type 81, so when view WCL 3 is visible the full
            // spelling list is published again.
            if (mHTCIMM.mHTCIMMView.getWCLVisible_ID(3))
            	handleFNKeyDown(inputContext, 0x07510000, null);
			break;
		case 5:
			this.clearWCL();
			str = cand.mContent ;
			insertInlineString(inputContext, str, false);
			// Next-word commits have no stored item, so the committed text itself is recorded
			// before the next prediction is retrieved.
			this.mDictionary.setWordCommitted(cand.mContent.subSequence(0,cand.mContent.length()));
			this.mHTCIMEInfo.mResult = this.mDictionary.retrieveNextWord(charset, simpTradMode);
			this.mHTCIMEInfo.mLastCommitPhrase = str;
			this.buildPhraseList(inputContext, MAX_DEFAULT_WCL_COUNT,true);
			this.buildWCL(inputContext);
			this.mDictionary.clearHistory();
			break;
		default:
			break;
		}
		break;
	default:
		break;
	}

	return 0;
}


void processFinishJob(boolean releaseEngine) {
	// Text is committed only when the engine stays loaded, the status is not next-word and a
	// connection exists; processFinishJob2 then always resets.
	if(!releaseEngine && this.mHTCIMEInfo.mStatus != 5 && null != this.mInputConnection)
	{
		// The highlighted candidate is committed when it is displayed and the index falls inside
		// mCands; its length is stored in imActiveCandLen, and pending commit history goes to the
		// user dictionary.
		if(this.mHTCIMEInfo.mPredictIdx >=0 && this.mHTCIMEInfo.mWCLDisplay
                && this.mHTCIMEInfo.mPredictIdx < this.mHTCIMEInfo.mCands.length
				&& null != this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mPredictIdx]
                && null != this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mPredictIdx].mContent){
			//always default commit selected index candidate
			insertInlineString(this.mInputConnection, this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mPredictIdx].mContent, false);
			mIMData.imActiveCandLen = this.mHTCIMEInfo.mCands[this.mHTCIMEInfo.mPredictIdx].mContent.length();

			// New user word
			if (this.mHTCIMEInfo.mCommitHistory.length() > 0) {
				addUDBWord(this.mHTCIMEInfo.mCommitHistory, this.mHTCIMEInfo.mCommitEvidenceHistory);
				this.mHTCIMEInfo.mCommitHistory = "";
				this.mHTCIMEInfo.mCommitEvidenceHistory = "";
			}
        }
		else if(isInlineSentencePrediction() && mHTCIMEInfo.mPhraseCount > 0 
				&& mHTCIMEInfo.mPhrases[0] != null 
				&& mHTCIMEInfo.mPhrases[0].mPhraseSource == 1){
			//use first sentence instead of inline string
			insertInlineString(mInputConnection, mHTCIMEInfo.mPhrases[0].mContent, false);
		}
		else{
			// With no usable selection, imActiveCandLen becomes 0. An empty string is committed
			// only if keys were buffered.
			mIMData.imActiveCandLen = 0;
			if(this.mKeyboardHandler.mKeySequence.size() > 0)
				insertInlineString(this.mInputConnection, "", false);
		}
    }
	// The reset runs on every path, including when nothing was committed.
	processFinishJob2(releaseEngine);
}

/**
 * Clears the lists, resets all state to idle, empties the key buffer and reports status 1; with
 * releaseEngine it also frees the dictionary.
 */
private void processFinishJob2(boolean releaseEngine) {
	clearWCL();
	mHTCIMEInfo.reset() ;
	mKeyboardHandler.RemoveAllKeys();
	HTCIMMData.mCurrSIP.notify(101, mHTCIMEInfo.mStatus, "");
	if (releaseEngine)
		this.releaseEngine();
}

/**
 * The dictionary is closed and dropped first. writeDictionary then receives m_ChiDBlist while it
 * still holds the loaded entries, and the list is emptied only afterwards.
 */
private void releaseEngine(){
	mTPEngine.closeDictionary();
	mDictionary = null;
	mTPEngine.writeDictionary(m_ChiDBlist);		
	if (mIds !=null){
		for (int i=0 ; i < mIds.length ; i++){
			if (mIds[i]!=null) {
				mIds[i].close();
				mIds[i] = null ;
			}
		}
	} 
	m_ChiDBlist.clear();
}


/**
 * Gives "tradchi_usr.png" for true and "simpchi_usr.png" for false.
 */
private String getUDB(boolean btr){
	StringBuilder result = new StringBuilder(btr?"tradchi_" : "simpchi_");
	result.append("usr.png");
	return result.toString();
}

/**
 * Rebuilds the dictionary list for the current input type and loads it. It returns true on
 * success, and false for an unsupported type or after every attempt fails.
 */
private boolean initialEngine()
{
	boolean result = false;	
	int inputLanguage = 2;

	// release old dictionary.
	if ( mDictionary != null ) 
		releaseEngine();
	// Each supported type lists its dictionaries in order, with a user dictionary built by getUDB.
	// Type 3 and unknown types return false without loading anything.
	m_ChiDBlist.clear();
	
	// dictionary types: 1 = ROM, 2 = ROM/RAM, 3 = user
	switch(HTCIMMData.mCPInputType){

	case 0:
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "pinyin_rom.png", "PinYin", TPEngineInfo.PY_SC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 3, 1, 2, "tp_dic", getUDB(false), "PinYin", TPEngineInfo.UDB_SC_PkgUpdate|TPEngineInfo.PY_SC_PkgUpdate) );
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "simptrad_rom.png", "PinYin", TPEngineInfo.PY_SC_PkgUpdate));
		inputLanguage = 1;
		break;
	case 1:
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "zhuyin_rom.png", "ZuhYin", TPEngineInfo.ZY_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 3, 1, 2, "tp_dic", getUDB(true), "ZuhYin", TPEngineInfo.UDB_TC_PkgUpdate|TPEngineInfo.ZY_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "simptrad_rom.png", "ZuhYin", TPEngineInfo.PY_SC_PkgUpdate)) ;
		inputLanguage = 3;
		break;
	case 2:
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "pinyin_rom.png", "Stroke", TPEngineInfo.PY_SC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 3, 1, 2, "tp_dic", getUDB(false), "Stroke", TPEngineInfo.UDB_SC_PkgUpdate|TPEngineInfo.PY_SC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "simptrad_rom.png", "Stroke", TPEngineInfo.PY_SC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "bihua_rom.png", "Stroke", TPEngineInfo.ST_SC_PkgUpdate)) ;
		break;
	case 4:
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "zhuyin_rom.png", "CangJie", TPEngineInfo.ZY_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "cangjie_rom.png", "CangJie", TPEngineInfo.CJ_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 2, 1, 2, "tp_dic", "cangjie_ram.png", "CangJie", TPEngineInfo.CJ_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 3, 1, 2, "tp_dic", getUDB(true), "CangJie", TPEngineInfo.UDB_TC_PkgUpdate|TPEngineInfo.CJ_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "simptrad_rom.png", "CangJie", TPEngineInfo.PY_SC_PkgUpdate)) ;
		inputLanguage = 5;
		break;
	case 5:
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "zhuyin_rom.png", "CangJie", TPEngineInfo.ZY_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "simplecangjie_rom.png", "CangJie", TPEngineInfo.CJ_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 2, 1, 2, "tp_dic", "simplecangjie_ram.png", "CangJie", TPEngineInfo.CJ_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 3, 1, 2, "tp_dic", getUDB(true), "CangJie", TPEngineInfo.UDB_TC_PkgUpdate |TPEngineInfo.CJ_TC_PkgUpdate)) ;
		m_ChiDBlist.add(new TPIMEDictInfo( 1, 1, 2, "tp_dic", "simptrad_rom.png", "CangJie", TPEngineInfo.PY_SC_PkgUpdate)) ;
		inputLanguage = 5;
		break;
	default:
		return result;
	}
	// The engine needs the service as context before loadDictionary runs.
	mTPEngine.setContext(mHTCIMM);
	short cnt=0 ;
	while (true) 
	{
		// Retries until a load succeeds. cnt is checked after each failure, so loadDictionary runs
		// at most four times before the dictionary is left null and mInputType set to -1.
		if ( mTPEngine.loadDictionary(inputLanguage, m_ChiDBlist, mCB) ) 
		{
			mHTCIMEInfo.mInputType = inputLanguage ;
			mDictionary = mTPEngine.getDictionary();
			// This option is enabled only outside inline sentence prediction, for input types
			// other than 0, and when the input is not non-smart ZY.
			if(mDictionary!=null)
				this.mDictionary.setOption(134217728, (!this.isInlineSentencePrediction() && HTCIMMData.mCPInputType!= 0 && !mKeyboardHandler.isNonSmartZYInput()));
			// After a successful load, the package-update flags of the dictionaries just loaded
			// are cleared so they are not treated as updated again.
			switch(HTCIMMData.mCPInputType){	//package update handled
			case 0:
				TPEngineInfo.PY_SC_PkgUpdate=false;
				break;
			case 1:
				TPEngineInfo.ZY_TC_PkgUpdate=false;
				break;
			case 2:
				TPEngineInfo.PY_SC_PkgUpdate=false;
				TPEngineInfo.ST_SC_PkgUpdate=false;
				break;
			case 4:
				TPEngineInfo.ZY_TC_PkgUpdate=false;
				TPEngineInfo.CJ_TC_PkgUpdate=false;
				break;
			case 5:
				TPEngineInfo.ZY_TC_PkgUpdate=false;
				TPEngineInfo.CJ_TC_PkgUpdate=false;
				break;
			default:
				break;
			}
			result = true;
			break;
		}
		++cnt ;
		if ( cnt > 3 ) {
			mDictionary = null ; 
			mHTCIMEInfo.mInputType = -1 ;
			Log.w(DEBUG_TAG, "load TouchPAL dictionary fail for 3 times. Skip load." );
			break;
		}	
	}
	return result;
}

private boolean addUDBWord(String str, String spell) {
	if (mDictionary != null) {
		try {
			// Adds the word only if it is neither a dictionary word nor already a user word;
			// engine exceptions are logged and ignored. It returns true in every case.
			if (!mDictionary.doesWordExist(str) && !mDictionary.isUserWord(str)) {
				if (IMELog.isLoggable(3)){
					IMELog.i(DEBUG_TAG, "[addUDBWord] ADD WORD(word,spell)=(" + str + "," + spell + ") to UDB ...........");
				}
				mDictionary.addUserWord(str, spell, (0x0001|0x0002));
			}
		}
		catch (WordExistException e) {
			Log.w(DEBUG_TAG, "[addUDBWord] WordExistException", e);
		}
		catch (InternalException e) {
			Log.w(DEBUG_TAG, "[addUDBWord] InternalException", e);
		}
        catch(IllegalArgumentException e){
            Log.w(DEBUG_TAG, "[addUDBWord] IllegalArgumentException", e);
        }
	}

	return true;
}



private void appendNewPhraseToUDB(String input) {
	final int lenOfLastCommitPhrase = mHTCIMEInfo.mLastCommitPhrase.length();

	if (IMELog.isLoggable(3))
		IMELog.i(DEBUG_TAG, "[addNewPhraseToUDB]" + "(mLastSubmitPhrase,newPhrase)=("
			+ mHTCIMEInfo.mLastCommitPhrase + "," + input + ")");

	// join the last committed character with the first new CJK character
	char newPhraseHead = input.charAt(0);
	// Pairs the last committed character with the first character of the new text when that text
	// starts in U+4E00 to U+9FFF. For example, a last commit "甲乙" and new text "丙丁" save "乙丙". The
	// caller passes non-empty text only.
	if ((newPhraseHead >= '\u4e00') && (newPhraseHead <= '\u9fff') && (mHTCIMEInfo.mLastCommitPhrase.length() > 0)) {
		String str = mHTCIMEInfo.mLastCommitPhrase.substring(lenOfLastCommitPhrase-1) + input.substring(0,1);
		if (IMELog.isLoggable(3))
			IMELog.i(DEBUG_TAG, "[addNewPhraseToUDB]" + "SUBMIT UDB_STRING=" + str);
		addUDBWord(str, "");
	}
}

private boolean checkAndPromoteWordPriority(String str) {
	if (mDictionary != null){
		if(IMELog.isLoggable(3))
		    IMELog.i(DEBUG_TAG, "[checkAndPromoteWordPriority] (word,exist)=(" + str + ","
		    + mDictionary.doesWordExist(str) + ")");

		// Only existing dictionary words are promoted; it returns true in every case.
		if(mDictionary.doesWordExist(str)){
		    mDictionary.promotePriority(str);
		}                
	}
	return true;
}    


/**
 * Commits str at once, with str.length() as the cursor argument; a null str does nothing.
 */
void insertInlineString(InputConnection inputContext, String str, boolean bCursorToHead) {
	if (str !=null)
		mHTCIMM.commitText(str, str.length());
}

// str.substring(hiliteStart, hiliteEnd) is highlighted in the composing text
void insertInlineString(InputConnection inputContext, String str, int hiliteStart, int hiliteEnd) {
	// Negative start and end commit the text. Any other pair shows it as composing text,
	// underlined over its whole length, with the range from start to end highlighted when the two
	// differ. For example, buildWCL's (0, len) highlights everything.
	if (str == null) return ;
	if(IMELog.isLoggable(3)){
		IMELog.i(DEBUG_TAG, "[insertInlineString]: "
			+ "(str,HiLiteStart,HiLiteEnd)=(" + str
			+ "," + hiliteStart
			+ "," + hiliteEnd + ")");
	}
	if ( hiliteStart<0 && hiliteEnd<0 )
		mHTCIMM.commitText(str, str.length());
	else{					
		mSpanSB.clear() ;
		mSpanSB.append(str) ;
		mSpanSB.setSpan(this.mHTCIMEInfo.UNDERLINE_SPAN ,0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
		if (hiliteStart!=hiliteEnd)
			mSpanSB.setSpan(this.mHTCIMEInfo.SELECTION_SPAN ,hiliteStart, hiliteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;

		// The composing state is recorded so that Enter and Space can later commit mInlineString.
		mHTCIMM.setComposingText(mSpanSB, mSpanSB.length()) ;      
		mHTCIMEInfo.mInlineString = str ;
		mHTCIMEInfo.mHiliteStart  = hiliteStart;
		mHTCIMEInfo.mHiliteEnd    = hiliteEnd;
	}
}

/**
 * Commits newStr through the service; oldStr is not removed separately.
 */
void replaceInlineString(InputConnection inputContext, String oldStr, String newStr, boolean bCursorToHead){
	if (newStr != null) 
		mHTCIMM.commitText(newStr, newStr.length());
}

@Override
public void refreshWCLCand(int wclID_no, boolean isForCand){
	int count = getWCLCount(wclID_no, isForCand);
	// Builds a snapshot of count entries for the full list. Completion and spelling texts become
	// new CandContent objects; default candidates share the pool entries themselves.
	mIMData.refFullWclCand = new CandContent[count];
	if( 0 != count ){
		if ( wclID_no  == IMFAC_WCL) {
			// With isIMFAutoCompletion set, completions are read from the offset onward, and a
			// negative offset yields nulls.
			int completions_offset = this.mHTCIMEInfo.IMFcompletions.length - candidate_count;
			for ( int i = 0; i < count; i++ ) {
				if (this.mHTCIMEInfo.isIMFAutoCompletion){
					if (completions_offset < 0) {
						mIMData.refFullWclCand[i] = null ;                   
					} else {
						mIMData.refFullWclCand[i] = new CandContent(this.mHTCIMEInfo.IMFcompletions[i+completions_offset].getText().toString());            
					}
				} else if (mHardwareBPMF) { 
					mIMData.refFullWclCand[i] = new CandContent(this.mHTCIMEInfo.mSpellings[i].mContent);        				
				} else mIMData.refFullWclCand[i] = null;
			}
		}
		else if (wclID_no == TWO_LINES_WCL && mHardwareBPMF) {
			if (isForCand) {
				for ( int i = 0; i < count; ++i )
					mIMData.refFullWclCand[i] = new CandContent(this.mHTCIMEInfo.mCands[i].mContent);
			}else{
				for ( int i = 0; i < count; ++i )
					mIMData.refFullWclCand[i] = new CandContent( this.mHTCIMEInfo.mSpellings[i].mContent);
			}        	
		} else {
			// Entries past mCandsCount become null, so the view never sees stale pool slots.
			for ( int i = 0 ; i < count ; ++i ) {
				if ( i>=this.mHTCIMEInfo.mCandsCount )
					mIMData.refFullWclCand[i] = null ;
				else mIMData.refFullWclCand[i]=this.mHTCIMEInfo.mCands[i];
			}	
		}
	}
}

@Override
public void clearWclRef() {   
}

@Override
public void setKDB(int hkbd_res, int lang) { 
}

@Override
public boolean isPredictionMode() { 
	return false; 
}

/**
 * These feature queries all report no support, with false or null results.
 */
@Override
public boolean DHA_isFeatureSupport() {
	return false;
}
@Override
public boolean DHA_isSuggestionGoodToBeSubmited() {
	return false;
}
@Override
public String DHA_getExactWord() {
	return null;
}
@Override
public boolean DHA_isAC_Start_With_CVB() {
	return false;
}
@Override
public String DHA_getCVB_Match_Str() {
	return null;
}
@Override
public boolean DHA_isAC_Start_With_A() {
	return false;
}
@Override
public String DHA_getA_Match_Str() {
	return null;
}
@Override
public boolean[] DHA_getAC_Start_With_CVB_detail() {
	return null;
}
@Override
public String[] DHA_getAC_CVB_words() {
	return null;
}
@Override
public String getAutoCompleteWordTestData() {
	return null;
}

// next word prediction
@Override
public boolean isNextWord() { 
	// Reads the status of the IM registered as current in HTCIMMData, not necessarily this
	// instance's fields.
	return (HTCIMMData.mCurrIM.getIMEStatus() == 5) ; 
}

@Override
public int getUDBWordCount() {
	// Returns -1 instead of a real count.
	return -1;
}


	private boolean isInlineSentencePrediction(){
		// True for input type 1, or for SIP ids 13 and 6. It decides whether sentence predictions
		// go inline and whether one is committed when input finishes.
		final int sipID = HTCIMMData.mCurrSIP.getSIPData().sipID;
		return (HTCIMMData.mCPInputType == 1 || 
				13==sipID||
				6==sipID);
	}

@Override
public boolean showSpellingPopup() {
	// The spelling popup is allowed except during next-word prediction.
	return !isNextWord();
}

@Override
public void fullWCLClosed(){
	// When the full list closes, the compact list and composing text are rebuilt from the current
	// state.
	this.buildWCL(mInputConnection);
}

@Override
public	void updateTextSelectionColor(){}

/**
 * Touch coordinates for a key; (-1, -1) marks keys that come without a position.
 */
public class Position {
    public int x, y;
    
    public Position(int x_value, int y_value){x=x_value;y=y_value;}
}

}
