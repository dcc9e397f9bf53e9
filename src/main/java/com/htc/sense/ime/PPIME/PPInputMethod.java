/*
 * Runs a handwriting input method: key events arrive as packed ints whose top byte picks a
 * handler, and the handwriting sentinel codes start recognition through PPRecognize. The results
 * become a tab-separated candidate list (the WCL, slot 0), which the host service displays and
 * which is mirrored into the editor as highlighted composing text held in mSpanSB. Choosing a
 * candidate commits it, feeds learning and the first-candidate type back to the recognizer, and
 * then asks the recognizer or the CIMEforHWR provider for follow-on phrases; these refill slot 0
 * with no entry selected (m_nPredictIdx = -1). Slot 1 holds next-word predictions or app
 * completions. The handlers share state through m_arrayStringWCL, m_nPredictIdx, m_nCandidateCount
 * and mSpanSB. startInput must run before keys are handled, and finishInput releases both engines,
 * which the next startInput recreates.
 */
package com.htc.sense.ime.PPIME;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.BaseIME;
import com.htc.sense.ime.Intf.CandContent;
import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.Intf.IHandwritingSIP;
import com.htc.sense.ime.ezsip.handwriting.HandwriteBaseSIP;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.KeyInputBufHandler;
import com.htc.sense.ime.util.SIPUtils;

/**
 * Handwriting input method that the host service drives through the IHTCIM callbacks. Its own
 * identity is written into the inherited mIMData in the constructor.
 */
public class PPInputMethod extends BaseIME implements IHTCIM{
	private static final String DBG_TAG = "PPLOG";
	private static final String IM_LABEL = "";
	private static final String DBG_CLASS = "PPInputMethod ";
	private static final int DUMP_LOG = 2;
	/**
	 * Delay before slot 1 shows app completions in the landscape case of
	 * buildWCL_AutoCompleteText; the delayed message is handled by mHandler.
	 */
	private static final int SHOW_AUTO_COMPLETE_DELAY_TIME =100;  //in milliseconds
	/**
	 * Sentinel values are compared against the low bits of a key code whose high byte is 0x0A, in
	 * handleHandwriteChar. END_OF_STROKE and END_OF_CANDIDATE_LIST both start recognition and
	 * differ only in the bStrokeEnd flag passed to the recognizer.
	 */
	public static final int END_OF_STROKE = '\uFFF8';
	public static final int END_OF_CANDIDATE_LIST = '\uFFFF';
	public static final int END_OF_SYMBOL_CANDIDATE_LIST = '\uFFFC';
	public static final int SET_RECOGNIZE_RESOLUTION = '\uFFFA';
	public static final int SET_RECOGNIZE_TYPE = '\uFFFB';
	public static final int FREE_HWR_ENG_BUF = '\uFFF9';
	public static final int END_OF_XT9_CANDIDATE_LIST = '\uFFFE';
	public static final int FN_SET_XT9_WORD_COMPLETE = '\uFFFD';
	private static final int MSG_SHOW_AUTO_COMPLETE = 1;
	private static final int MSG_DELAY_SHOW_AUTO_COMPLETE = 2;
	/**
	 * Window in which a second space press may turn "letter + space" into ". ", measured with
	 * SystemClock.uptimeMillis in doubleSpaceCheck.
	 */
	private static final long DOUBLE_SPACE_INTERVAL = 1000;  //1 sec
	/**
	 * Static, so every instance shares it. It starts at 0, so the first space press after boot
	 * normally falls outside the interval.
	 */
	private static long mLastSpaceTime = 0;
	HTCIMEService mHTCIMM = null;
	private PPRecognize mRecognize = null;
	int m_nCandidateCount = 0;
	private int m_nNWPCandidateCount = 0;
	/**
	 * Index of the highlighted entry in slot 0. The value -1 means a follow-on phrase list is
	 * shown with nothing selected; isNextWord, the space handler and the enter handler all test
	 * for it.
	 */
	private int m_nPredictIdx = 0;
	private int m_nAcCandidateCount = 0;
	/**
	 * Highlight index inside the app-completion list (slot 1). buildWCL_AutoCompleteText sets it
	 * to -1 when a new list arrives.
	 */
	private int m_nAcPredictIdx = 0;
	
	/**
	 * Slot 0 candidates as one tab-separated string. createWCL splits it into m_arrayStringWCL,
	 * and the recognition and phrase builders rebuild it from "".
	 */
	private String m_strCandidate = null;
	private String m_strNWPCandidate = null;
	
	String m_strAutoCompleteCandidate = null;
	private String[] m_arrayStringWCL = null;
	private String[] m_arrayStringNWPWCL = null;
	private InputConnection mInputContext = null;
    /**
     * Toggled between 0 and 1 by the break-recognize key case. While it is above 0, the next
     * word-complete sentinel only resets it instead of building a list.
     */
    private int m_nBreakRecognize = 0;
    /**
     * Result of the last onKeyDown, kept so that the matching DPAD_CENTER key-up reports the same
     * handled state.
     */
    private boolean m_bHandle = false;
    /**
     * Set by any keyboard or system key and cleared after a selection is confirmed.
     * onFnSetWclIndex updates the composing text only while it is true.
     */
    private boolean m_bUserAct = false;
    /**
     * Language type read from config property 0 in initialCIME. Values 0..3 use the provider's
     * next-word prediction, and only 0 and 1 enable user-dictionary learning.
     */
    private int m_CPLangType = 2;   //language type of stroke provider
    /**
     * True after a handwriting recognition. It turns on full-width conversion in createWCL and the
     * one-shot phrase prediction in confirmUserSelection, which resets it.
     */
    private boolean m_bIsRecognizeWCL = false;
    /**
     * Last committed phrase that started with a CJK ideograph. appendNewPhraseToUDB pairs its last
     * character with the next phrase's first character.
     */
    private String mLastSubmitPhrase="";  //last time submit phrase
    /**
     * Set from the first character of inserted candidates and passed to recognizeSymbol, so
     * symbols follow the width of the surrounding text.
     */
    private boolean m_bIsRecognizeFullWidth = false;
    /**
     * When true, createWCL opens the list with no preselection (index -1) instead of index 0.
     */
    private boolean m_bIsPhraseInWCL;   //WCL string is a phrase (user has made a choice)?
    private boolean m_bApplyWordComplete;
    private String m_strXT9UserInput;
    /**
     * Current composing text with a background-colour span. A non-zero length is the test used
     * throughout for "a candidate is pending in the editor".
     */
    private SpannableStringBuilder mSpanSB;
    /**
     * Whether the current stroke carried a stop sign. On timeout the list always preselects index
     * 0 and the SIP is made visible again.
     */
    private boolean m_bIsWritingTimeOut;
    CIMEforHWR mCimeProvider = null;
    /**
     * True while slot 0 holds follow-on phrases from confirmUserSelection. Close, finish, back and
     * space then drop the list instead of committing through confirmCandidateInEditor.
     */
    private boolean mAfterFindPhrase = false;
    
    /**
     * Which WCL button, if any, holds d-pad focus. procWclMove, procTouchWclBtn and
     * moveWclBarFocus switch on it, and most clear paths reset it to NONE.
     */
    protected enum WclBtnMode {
    	NONE,
    	DROP,
    	CLOSE
    }
    /**
     * Special offsets understood by procWclMove. WCL_BTN_OFFSET_CLOSE in expanded mode moves the
     * selection back to index 0.
     */
    protected static final int WCL_BTN_OFFSET_NONE = -1;
    protected static final int WCL_BTN_OFFSET_CLOSE = -2;
	protected WclBtnMode mWclBtnMode = WclBtnMode.NONE;
    protected CompletionInfo[] mCompletions;
    private boolean isInited = false;
	/* Constructor */
	public PPInputMethod(){
		// Identifies this input method to the host through the shared data returned by
		// getInputMethodData.
		mIMData.imID = 2;
	}
	@Override
	public HTCIMData getInputMethodData(){
		return mIMData;
	}
	
	@Override
	public void init(HTCIMEService htcIMM){
		
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			com.htc.sense.ime.util.IMELog.d(false, DBG_TAG,"PPInputMethod init()");
		}
		
		//	*** data init ***
		mHTCIMM = htcIMM;
    	// Must run first, since initialCIME and createWCL read properties 0, 5 and 31 from this
    	// object.
    	HTCIMMData.mPPConfigProperty.loadPropertiesEx(mHTCIMM);
        
    	if (mRecognize==null){
    		mRecognize = new PPRecognize(mHTCIMM);
    	}//if
    	m_strCandidate = "";
    	m_bIsPhraseInWCL = false;
    	m_bApplyWordComplete = false;
    	m_strXT9UserInput = "";
    	mSpanSB=new SpannableStringBuilder();
    	m_bIsWritingTimeOut = false;
    	
    	if (HTCIMMData.sFeature_Lite == false)
		{
			// An old provider is released before it is replaced, so repeated init calls do not
			// keep two engines alive.
			if (mCimeProvider!=null)
				mCimeProvider.releaseEngine();
			mCimeProvider = new TPIMEforHWR();
			mCimeProvider.init(mHTCIMM);	
		}
	}//Init
	

	public void setInputConnection(IBinder appToken, InputConnection inputContext)
	{
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, "PPInputMethod [setInputConnection]: appToken=" + appToken + ", inputContext=" + inputContext);
		}//if
		mInputContext = inputContext;
	}//setInputContext
	
	public void unsetInputConnection()
	{	
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			com.htc.sense.ime.util.IMELog.d(false, DBG_TAG, "PPInputMethod [unsetInputConnection]: ");
		}//if
		mInputContext = null;
	}//unsetInputContext


	@Override
	public void finishInput()
	{	
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			com.htc.sense.ime.util.IMELog.d(false, DBG_TAG, "PPInputMethod [finishInput]: ");
		}
		clearWCL();
		mSpanSB.clear();
		m_arrayStringWCL = null;
		m_arrayStringNWPWCL = null;
		mIMData.imEditWordLen = 0;
		m_bHandle = false;
		// Breaks the user-dictionary pairing chain, so the next field does not learn a pair that
		// spans two inputs.
		mLastSubmitPhrase = "";
		cleanFreeEngBuf();
	}//finishInput
	
	public void restartInput(){
		mIMData.imEditWordLen = 0;
		m_arrayStringWCL = null;
	}


	@Override
	public void startInput()
	{
		if (mRecognize==null){
			mRecognize = new PPRecognize(mHTCIMM);
		}//if
		// create Stroke Provider in the first time
		if (mCimeProvider==null){
			HTCIMMData.mCPProviderInit = false;
			mCimeProvider = new TPIMEforHWR();
			mCimeProvider.init(mHTCIMM);
		}
		// The provider is created even in the lite build, but its dictionary is loaded only when
		// not lite and not yet loaded.
		if (mCimeProvider!=null && HTCIMMData.mCPProviderInit==false && HTCIMMData.sFeature_Lite==false)
			initialCIME();
		
		mIMData.imEditWordLen = 0;
		HTCIMMData.mCurrChIMID = 2;
		m_arrayStringWCL = null;
		m_bIsRecognizeFullWidth = false;
		// Keyboard and system handlers use this connection, while symbol, function and handwriting
		// paths use HTCIMMData.mInputConnection.
		setInputConnection(null,mHTCIMM.getCurrentInputConnection());
	}//startInput
	
	@Override
	public void preProcess(){
	}
	
	@Override
	public void onInterrupt()
	{	
	}
	
	@Override
    public boolean onKeyUp(KeyEvent event, int flags, int repeatCount) {
    	return false;
    }//onKeyUp
	
	@Override
	public boolean onKeyUp(KeyEvent event)
	{	
		boolean bHandle = false;  
		int keyCode = event.getKeyCode();
		
		switch (keyCode)
		{			
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (mWclBtnMode == WclBtnMode.DROP){
					mHTCIMM.mHTCIMMView.onDpadKeyEventUp(keyCode);
				}else{
					procTouchWclBtn(1);
				}
				bHandle = m_bHandle;
				break;
			case KeyEvent.KEYCODE_ENTER:
				bHandle = true;
				break;
			default:
				bHandle = false;
		}//switch
        
		return bHandle;
	} //onKeyUp
	
	@Override
	public boolean onKeyDown(KeyEvent event, int flags, int count){
		return onKeyDown(event);
	}
	
	
	@Override
	public boolean onKeyDown(KeyEvent event)
	{	
		boolean bHandle = true;  
		int keyCode = event.getKeyCode();
    	
		int hiKeyCode = 0xFF000000 & keyCode;
		int loKeyCode = 0x00FFFFFF & keyCode; 
		
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.DEBUG))
		{
			com.htc.sense.ime.util.IMELog.i(false, DBG_TAG,"PPInputMethod onKeyDown() -> HiKeyCode = 0x" + Integer.toHexString(hiKeyCode)+", LoKeyCode = " + Integer.toHexString(loKeyCode));
		}//if
		switch(hiKeyCode)
		{
			// Keys tagged 0xFF in the high byte are left to the system.
			case 0xFF000000:
				bHandle = false;
				break;
			// Symbol-key group. The inner switch returns from every branch, so control never falls
			// through into the function-key case below.
			case 0x01000000:
			case 0x04000000:
			case 0x08000000:
			case 0x09000000:
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.DEBUG)) {
					com.htc.sense.ime.util.IMELog.i(DBG_TAG,DBG_CLASS+"symbol: code = " + Integer.toHexString(keyCode));
				}//if
				
				// These payloads are committed directly as characters, after any pending candidate
				// has been confirmed.
				switch (loKeyCode)
				{
					case 33:
					case 39:
					case 44:
					case 45:
					case 46:
					case 47:
					case 58:
					case 63:
					case 64:
					case 95:
					case 12290:
					case 65281:
					case 65292:
					case 65311:
		        		handleUnicodeChar(HTCIMMData.mInputConnection, (char)loKeyCode, event);
		        		m_bHandle = true;
		        		return true;
					default: 
						// for English symbol key
						if (loKeyCode != 84)
						{	
							if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
							{
								if (loKeyCode >= mapLandPPSIPKeyIDToKeyCode.length)
									return false;
								
								// In landscape, positions 5, 8 and 9 map to 32, 8 and 10; every
								// other position maps to -1.
								loKeyCode = mapLandPPSIPKeyIDToKeyCode[loKeyCode];
							} else {
								// Portrait translation applies only to SIP ids 7 and 17, which
								// share one table; other SIPs keep the raw payload.
								switch(HTCIMMData.mCurrSIP.getSIPData().sipID)
								{
									case 7: 
										if (loKeyCode >= mapPortPPSIPKeyIDToKeyCode.length)
											return false;
										
										loKeyCode = mapPortPPSIPKeyIDToKeyCode[loKeyCode];
										break;
										
									case 17:
										if (loKeyCode >= mapPortPPHighSIPKeyIDToKeyCode.length)
											return false;
										
										loKeyCode = mapPortPPHighSIPKeyIDToKeyCode[loKeyCode];
										break;
									default:
										break;
								}
							}
						}

						// 8, 10 and 32 are handled by handleKeyboardKeyDown as delete, enter and
						// space. Any other mapped value, including -1, falls to onSymbolKeyDown
						// with the original key code cast to char.
						if((loKeyCode==8)||(loKeyCode==10)||(loKeyCode==32))
						{
							bHandle = handleKeyboardKeyDown(mInputContext, loKeyCode, event);
							m_bHandle = bHandle;
							return bHandle;
						}else if(loKeyCode == 84)
						{
							bHandle = handleSystemKeyDown(HTCIMMData.mInputConnection, loKeyCode, event);
							m_bHandle = bHandle;
							return bHandle;
						}else{
							onSymbolKeyDown((char)keyCode);
							m_bHandle = bHandle;
							return bHandle;
						}
				}
			case 0x07000000:
				// Function keys: the full key code carries the function id in its upper 16 bits,
				// and handleFNKeyDown always reports them as handled.
				bHandle = handleFNKeyDown(HTCIMMData.mInputConnection, loKeyCode, event); 
				break;
			case 0x0A000000:
				
				// The stop sign is read before handwriting is processed, because
				// handleHandwriteChar uses m_bIsWritingTimeOut to decide whether to insert and
				// predict.
				if (HTCIMMData.m_stroke != null)
					m_bIsWritingTimeOut = HTCIMMData.m_stroke.isHasStopSign();
					
				handleHandwriteChar(HTCIMMData.mInputConnection, (char)loKeyCode, event);
				
				//Show the SIP again once writing has timed out
				if (m_bIsWritingTimeOut){
					mHTCIMM.mHTCIMMView.setSIPVisibility(View.VISIBLE);
				}
				
				break;
			case 0x0F000000:
				// High byte 0x0F carries a literal character to commit after confirming the
				// pending word.
				handleUnicodeChar(HTCIMMData.mInputConnection, (char)loKeyCode, event);
				break;
			default:
				// Anything else, such as a hardware key, goes through handleSystemKeyDown with the
				// plain payload and this method's own input connection.
				bHandle = handleSystemKeyDown(mInputContext, loKeyCode, event);
				break;
		}//keyCode	
		
		m_bHandle = bHandle;
    	
		return bHandle;
	}//onKeyDown

	
	void doNormalKey(InputConnection inputContext, int keyCode, KeyEvent event) {
		mHTCIMM.sendSimKeyEvent(keyCode);
	}//doNormalKey
	
	/**
	 * Loads the provider's dictionary for the configured language. Property 0 gives the language
	 * type, and a type above 1 defers to the SIP default language. Types other than 0 and 1 (1
	 * only when not lite) leave mCPProviderInit false, so the provider stays unloaded.
	 */
	protected void initialCIME(){
		if (mCimeProvider!=null)
		{
			int langType = HTCIMMData.mPPConfigProperty.getProperty(0);
			m_CPLangType = langType;
			int defaultLangType = langType;
			
			if (m_CPLangType > 1)
				defaultLangType = SIPUtils.getCIMEDefaultLanguage(mHTCIMM);
			
			// The database number, resource id and unique database id are fixed per language, and
			// a feature flag picks between two unique ids. mCPProviderInit becomes true only when
			// initialEngine succeeds, so a failure is retried on the next startInput.
			if (defaultLangType == 0){
				HTCIMMData.mCPLDBNum = 224;
				HTCIMMData.mCPLDBResID = 0;
				
				int uniqueDBID  = 224;
				if(!HTCIMMData.sFeature_CMCC_Request)
				{
					uniqueDBID  = 228;
				}//if
				
				if (mCimeProvider.initialEngine(defaultLangType, uniqueDBID, 1))
					HTCIMMData.mCPProviderInit = true;
			}else if (1==defaultLangType && !HTCIMMData.sFeature_Lite){
				HTCIMMData.mCPLDBNum = 225; 
				HTCIMMData.mCPLDBResID = 1;
				
				int uniqueDBID;
				if(HTCIMMData.sFeature_CMCC_Request)
					uniqueDBID = 225;
				else
					uniqueDBID = 229;
				if(mCimeProvider.initialEngine(defaultLangType, uniqueDBID, 0))
					HTCIMMData.mCPProviderInit = true;
			}//elseif			
		}
	}//initialCIME
	
	/**
	 * Dispatches handwriting sentinels: the word-complete list, panel resolution, symbol
	 * recognition, recognizer type change, engine release, and normal character recognition at the
	 * end of a stroke or of a candidate list.
	 */
	private void handleHandwriteChar(InputConnection inputContext, char code, KeyEvent event){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			com.htc.sense.ime.util.IMELog.i(DBG_TAG,DBG_CLASS+"handleHandwriteChar() -> character = " + code);
		}//if
			
		/* XT9 for PP HW features */
		if (code == END_OF_XT9_CANDIDATE_LIST){
			// A preceding break-recognize toggle suppresses exactly one word-complete update and
			// is consumed here.
			if (m_nBreakRecognize > 0) {
				m_nBreakRecognize = 0;
			}else{
				m_bApplyWordComplete = true;
				
				// The first createWCL only refreshes m_arrayStringWCL so its highlighted entry's
				// first character can extend the typed input. The list is then rebuilt from the
				// word-complete candidates and shown again.
				createWCL();
				//Insert the first item of word complete drop to editor box.
				m_strXT9UserInput = m_strXT9UserInput + m_arrayStringWCL[m_nPredictIdx].charAt(0);
				insertCandidateToEditor(inputContext, m_strXT9UserInput, true);
				XT9InputChar(m_arrayStringWCL[m_nPredictIdx].charAt(0));
				m_nCandidateCount = XT9GetCandCount();
				m_strCandidate = "";
				for (int i=0 ; i<m_nCandidateCount ; i++)
				{
					String str = XT9GetCandString(i);
					str = AnalyzeXT9Candidate(m_strXT9UserInput, str);
					m_strCandidate = m_strCandidate + str;
					if (i+1 < m_nCandidateCount) {
						m_strCandidate = m_strCandidate + "\t";
					}//if
				}

				m_bIsPhraseInWCL = false;
				createWCL();
			}//if
		} else if (code != END_OF_CANDIDATE_LIST && code != END_OF_STROKE) {
			if(code == SET_RECOGNIZE_RESOLUTION){
				setPanelResolution();
			}
			else if (code == END_OF_SYMBOL_CANDIDATE_LIST) {
				m_bIsPhraseInWCL = false;
				m_bApplyWordComplete = false;
				recognizeSymbolCandidate(inputContext);

				createWCL();
				if (HTCIMMData.m_stroke != null && HTCIMMData.m_stroke.isHasStopSign()) {
					insertCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx], false);
				}//if
			}
			else if (code == SET_RECOGNIZE_TYPE)
			{
				// Re-syncs the recognizer with the current database and reloads the provider,
				// since the recognize type may have changed the language.
				if (null != mRecognize) {
					mRecognize.setRecognizeType(PPConfigProperty.cur_db);
				}//if
				initialCIME();
			}
			else if(code == FREE_HWR_ENG_BUF){
				cleanFreeEngBuf();
			}
		} else {
			m_bIsPhraseInWCL = false;
			m_bApplyWordComplete = false;
			// Only END_OF_STROKE marks the stroke as finished for the recognizer;
			// END_OF_CANDIDATE_LIST recognizes with that flag false.
			recognizeCandidate(inputContext, code == END_OF_STROKE);

			// Continuous mode 3 skips the list and commits the whole recognition string, tabs
			// removed only by XT9CandidateRemoveUL's bracket rule, straight to the editor.
			if (HandwriteBaseSIP.mContinuousInputMode == 3) {
				confirmCandidateInEditor(null, m_strCandidate);
			} else if (HTCIMMData.mPPConfigProperty.getProperty(31)==0 || HTCIMMData.mOrientation!=Configuration.ORIENTATION_LANDSCAPE || m_bIsWritingTimeOut){
				createWCL();
				if (HTCIMMData.m_stroke != null && m_bIsWritingTimeOut) {
					insertCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx], false);
				}//if
				
				int defaultSIP = HTCIMMData.mCurrSIP.getSIPData().sipID;
				// On timeout, for SIP ids 7, 17 and 3 with runtime next-word prediction enabled,
				// slot 1 is filled from the phrase that starts with entry 0.
				if (HTCIMMData.sFeature_HWR_RUNTIME_NWP &&
						(defaultSIP == 7 ||
								defaultSIP == 17 ||
								defaultSIP == 3)){
					if (m_bIsWritingTimeOut)
						createNWPWCL(0);
				}
			}//if
		}
	}//handleHandwriteChar
	
	
	public void handleUnicodeChar(InputConnection inputContext, char code, KeyEvent event){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
			com.htc.sense.ime.util.IMELog.d(false, DBG_TAG, DBG_CLASS+"handleUnicodeChar()");
		}//if
			// Order matters: the stroke view is cleared, the pending candidate is committed, the
			// list is closed, and only then is the character itself committed after it.
			clearPPStroke();
			confirmCandidateInEditor(inputContext);
			clearWCL();
			confirmCandidateInEditor(null,Character.toString(code));
			mLastSubmitPhrase = "";
	}//handleUnicodeChar

		
	/**
	 * The function id comes from the upper 16 bits of the full key code and the value from the low
	 * 16 bits. For example, 0x07120003 becomes id 0x07120000 (set WCL index) with value 3. Every
	 * case returns true.
	 */
	public boolean handleFNKeyDown(InputConnection inputContext, int keycode, KeyEvent event){
		int nFNNumber = event.getKeyCode() & 0xFFFF0000;
		int nFNValue = 0xFFFF & keycode;

		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
			com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS+"handleFNKeyDown() -> fn_id = 0x" + Integer.toHexString(nFNNumber)+", fn_val = " + nFNValue);
		}//if
			
		switch(nFNNumber){
		case 0x070B0000: //choose candidate
			clearPPStroke();
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS+"handleFNKeyDown() -> m_nCandidateCount = " + m_nCandidateCount);
			}//if
			// Learning records the chosen index only when the list came from recognition, not from
			// phrase prediction.
			if (mRecognize!=null && true==m_bIsRecognizeWCL)
				mRecognize.setEnhanceRecord(nFNValue);
			confirmUserSelection(inputContext, nFNValue);
			if (m_bApplyWordComplete){
            	//To clear XT9 word complete's Candidate buffer.
            	XT9DeleteAllChars();
            }//if
			
			// Handling 1st Candidate length for learning
			HTCIMMData.mCPWCLCOMMIT = true;
			mIMData.mSubmitFirstCharacter = false;
			mIMData.firstCandidateStrokeCount = 0;

			break;
		case 0x07100000: //close WCL
			// After phrase prediction there is nothing composing, so the list is simply dropped;
			// otherwise the highlighted word is committed first.
			if (mAfterFindPhrase) {//for phrase recognize
				mAfterFindPhrase = false;
				m_arrayStringWCL = null;
			}else{
				confirmCandidateInEditor(inputContext);//Submit current word to inputContext
			}//if
            clearWCL();
            if (m_bApplyWordComplete){
            	//To clear XT9 word complete's Candidate buffer.
            	XT9DeleteAllChars();
            }//if
            m_nBreakRecognize = 0;
			break;
		case 0x07120000: //set WCL index
			onFnSetWclIndex(inputContext, nFNValue, 0);
			break;
		case 0x071C0000: //finish job
			processFinishJob(inputContext);
			break;
		case 0x071D0000: //commit suggestion
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(false, DBG_TAG,DBG_CLASS+"handleFNKeyDown() -> execute FN_COMMIT_SUGGESTION_WCPC");
			}//if
			mHTCIMM.finishComposingText();
			mIMData.imEditWordLen = 0;
			m_arrayStringWCL = null;
			m_arrayStringNWPWCL = null;
			clearWCL();
			break;

		case 0x07200000:
		{
			mWclBtnMode = WclBtnMode.NONE;
			
			//Set cursor to WCL first choice candidate.
			if (mIMData.isCompletionsMode && HTCIMMData.mCurSelectedWCLIdx == 0 && m_nPredictIdx >= 0){
				mHTCIMM.setWCLSelByIndex(m_nPredictIdx);
			}
			break;
		}//case
		case 0x07210000:
			onFnSetWclIndex(inputContext, -1, 0);
			break;
		case 0x07220000:
		{
			mWclBtnMode = WclBtnMode.NONE;
			break;
		}//case
		case 0x07230000:
		{
			mWclBtnMode = WclBtnMode.DROP;
			break;			
		}//case
		
		// In completions mode the value indexes mCompletions directly and is checked against
		// m_nAcCandidateCount.
		case 0x07490000: //set dictionary index
			if (mIMData.isCompletionsMode)
			{
				if (nFNValue >= m_nAcCandidateCount)
				{						
					Log.e(DBG_TAG,"T9InputMethod_onKeyDown_set touch word index="+Integer.toString(nFNValue)+" is bigger than candidate_count="+Integer.toString(m_nAcCandidateCount));
					break;
				}//if
				mHTCIMM.getCurrentInputConnection().commitCompletion(mCompletions[nFNValue]);
				clearWCL();
				break;
			}
			// Both selections below go into one batch edit, so the editor sees a single change.
			if (mHTCIMM != null && mHTCIMM.getCurrentInputConnection() != null)
			{
				//Set composing text begin ---
				mHTCIMM.getCurrentInputConnection().beginBatchEdit();
			}//if
		    //Learning 
			if (mRecognize!=null)
				mRecognize.setEnhanceRecord(m_nPredictIdx);
			//Set the final candidate to Edit box
			confirmUserSelection(inputContext, m_nPredictIdx);

		    confirmUserSelection(inputContext, nFNValue);

			if (mHTCIMM != null && mHTCIMM.getCurrentInputConnection() != null)
			{
				//Set composing text end ---			    
			    mHTCIMM.getCurrentInputConnection().endBatchEdit();
			}//if
				
            if (m_bApplyWordComplete){
            	//To clear XT9 word complete's Candidate buffer.
            	XT9DeleteAllChars();
            }//if
			break;
		case 0x074D0000: //set second WCL index
			onFnSetWclIndex(inputContext, nFNValue, 1);
			break;
		case 0x074E0000:
			if (mAfterFindPhrase) {//for phrase recognize
				mAfterFindPhrase = false;
				m_arrayStringWCL = null;
			}else{
				// confirmCandidateInEditor commits only when mSpanSB holds text. In continuous
				// mode 1 on a tablet with SIP 3 or 9, the highlighted entry is first made
				// composing text so that the close commits it.
				if (1 == HandwriteBaseSIP.mContinuousInputMode
						&& (3 == HTCIMMData.mCurrSIP.getSIPData().sipID || 9 == HTCIMMData.mCurrSIP.getSIPData().sipID)
						&& HTCIMMData.sFeature_Tablet && m_arrayStringWCL != null){
					insertCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx], false);
				}//if
				confirmCandidateInEditor(inputContext);//Submit current word to inputContext
			}//if
			// Continuous mode 2 separates words with a space after each committed word.
			// m_nCandidateCount is still the old count here because clearWCL has not run yet.
			if (2 == HandwriteBaseSIP.mContinuousInputMode && m_nCandidateCount > 0){
				mHTCIMM.commitText(" ", 1);
			}//if
            clearWCL();
            if (mHTCIMM.mHTCIMMView.isFullScreenHWR()){
            	mHTCIMM.mHTCIMMView.dismissFixedWCLSymbol();
            }//if
            if (m_bApplyWordComplete){
            	//To clear XT9 word complete's Candidate buffer.
            	XT9DeleteAllChars();
            }//if
            m_nBreakRecognize = 0;
			break;
		default:
			break;
		}//switch

		return true;
	}//handleFNKeyDown
	
	/**
	 * Finishes the current word. After phrase prediction, the highlighted phrase is committed only
	 * if composing text exists; otherwise confirmCandidateInEditor commits the pending candidate.
	 * Either way the lists and the break toggle are reset.
	 */
	private void processFinishJob(InputConnection inputContext){
		if (mAfterFindPhrase) { //for phrase recognize
			if (null != m_arrayStringWCL && m_nCandidateCount >= 0 && m_nPredictIdx >= 0 && m_nPredictIdx < m_arrayStringWCL.length) {
				if (mSpanSB.length()>0){
					mHTCIMM.commitText(m_arrayStringWCL[m_nPredictIdx], m_arrayStringWCL[m_nPredictIdx].length());
					mSpanSB.clear();
					mIMData.imEditWordLen = 0;
				}//if
			}//if
			mAfterFindPhrase = false;
			m_arrayStringWCL = null;
		}else{
			confirmCandidateInEditor(inputContext);//Submit current word to inputContext
		}//if
        clearWCL();
        if (m_bApplyWordComplete){
        	//To clear XT9 word complete's Candidate buffer.
        	XT9DeleteAllChars();
        }//if
        m_nBreakRecognize = 0;
	}//processFinishJob
	
	
	/**
	 * Handles the three mapped on-screen keys: 32 for space, 8 for delete and 10 for enter. Any
	 * other code confirms pending composing text and reports the key as unhandled.
	 */
	private boolean handleKeyboardKeyDown(InputConnection inputContext, int keycode, KeyEvent event){
		boolean bHandle = true;
		boolean bAutoSpace = false;
		m_bUserAct = true;
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.DEBUG)) {
			com.htc.sense.ime.util.IMELog.i(DBG_TAG,DBG_CLASS+"handleFnKeyDown(), inputContext = " + inputContext + ", keyCode = " + keycode);
		}//if
			
		switch(keycode) {
		case 0xFF000000:
		{
			// Toggle: 0 becomes 1, and 1 becomes 2, which is reset to 0.
			int SpaceDebug = m_nBreakRecognize + 1;
			if(SpaceDebug >1)
			{ 
				SpaceDebug = 0;	
			}//if
			m_nBreakRecognize = SpaceDebug;
			
			break;
		}//case
		case 32:
		 	clearPPStroke();
			// When slot 1 has focus, space commits the highlighted app completion instead of
			// spacing.
			if(HTCIMMData.mCurSelectedWCLIdx == 1){
				confirmUserSelection(inputContext, m_nAcPredictIdx);
				break;
			}//if
			
			// With a phrase list shown and nothing selected, an extra space is committed after
			// whatever doubleSpaceCheck commits.
			if (m_nPredictIdx == -1) {
	    		bAutoSpace = true;// true, commit an extra space
			}//if
			
			// double space period
              doubleSpaceCheck(inputContext);

                    	
			if (bAutoSpace)	
				mHTCIMM.commitText(" ", 1);		
			break;

				
		case 8:
			clearPPStroke();
			// In word-complete mode, delete trims the typed input by one character and rebuilds
			// the list from the remaining prefix.
			if (m_bApplyWordComplete && m_nCandidateCount > 0){
                m_strXT9UserInput = new String(m_strXT9UserInput.substring(0,m_strXT9UserInput.length()-1));
                XT9DeleteLastChar();
                m_nCandidateCount = XT9GetCandCount();
                m_strCandidate = "";
                for (int i=0 ; i<m_nCandidateCount ; i++)
                {
                	String str = XT9GetCandString(i);
                	str = AnalyzeXT9Candidate(m_strXT9UserInput, str);
                	m_strCandidate = m_strCandidate + str;
                	if (i+1 < m_nCandidateCount) {
                		m_strCandidate = m_strCandidate + "\t";
                	}//if
                }//for
                
				createWCL();
				
				//Insert the first item of word complete drop to editor box.
				if (m_nPredictIdx >= 0) {
					insertCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx], false);
				}//if
            }
            else if (m_nCandidateCount > 0) {	
            	insertCandidateToEditor(inputContext, "", false);
            	m_arrayStringWCL = null;
            	m_arrayStringNWPWCL = null;
            	clearWCL();
            } else {
            	m_arrayStringWCL = null;
            	m_arrayStringNWPWCL = null;
				clearWCL();				
				mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
			}//else
			
			break;	

		case 10:
			clearPPStroke();
			
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
				com.htc.sense.ime.util.IMELog.i(false,DBG_TAG,DBG_CLASS+"[handleFnKeyDown] Keyboard.KEYCODE_ENTER");
			
			// If the WCL selection sits on a button and the view accepts the centre press, enter
			// only leaves drop-button mode.
			if(mHTCIMM.mHTCIMMView.getWCLSelectionAtButton() && mHTCIMM.mHTCIMMView.onDpadKeyEventUp(KeyEvent.KEYCODE_DPAD_CENTER)){
		    	if (mWclBtnMode == WclBtnMode.DROP){
		    		mWclBtnMode = WclBtnMode.NONE;
		    	}//if
		    	break;
			}//if
			if(HTCIMMData.mCurSelectedWCLIdx == 1){
				confirmUserSelection(inputContext, m_nAcPredictIdx);
				break;
			}//if
			
			if (m_nCandidateCount > 0) {
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(false,DBG_TAG,DBG_CLASS+"[handleFnKeyDown] m_nCandidateCount > 0");
				// With a phrase list and no selection, a real ENTER is sent before the commit.
				// confirmCandidateInEditor then finds index -1 and commits nothing.
				if (m_nPredictIdx == -1){
					mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
				}
				confirmCandidateInEditor(inputContext);
				clearWCL();				
				if (m_bApplyWordComplete){
	            	//To clear XT9 word complete's Candidate buffer.
	            	XT9DeleteAllChars();
				}//if
			}
			else {//candidate count = 0
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(false,DBG_TAG,DBG_CLASS+"[handleSystemKeyDown] m_nCandidateCount <= 0");
				// With no candidates, enter becomes a newline character.
				mHTCIMM.sendKeyChar('\n');
			}//else
			break;

		default:
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS+"unhandle key: code = " + keycode);
			if (mSpanSB.length()>0){
				confirmCandidateInEditor(null);
				m_bIsPhraseInWCL = false;
				clearWCL();
			}//if
			bHandle = false;
			break;
		}//switch
		
		return bHandle;
	}//handleKeyboardKeyDown
	
	/**
	 * Handles hardware and system key codes: delete, enter, d-pad navigation in the lists, space,
	 * and back. Keys it does not know confirm pending text and return false so the system also
	 * sees them.
	 */
	private boolean handleSystemKeyDown(InputConnection inputContext, int keycode, KeyEvent event){
		boolean bHandle = true;
		
		// WCL mode 3 is the expanded list. Moves in that mode pass false as bUpdateInlineText, so
		// the composing text is not changed.
		boolean bIsExpand = (mHTCIMM.mHTCIMMView.getWCLMode() == 3 ? true : false);
		m_bUserAct = true;
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
			com.htc.sense.ime.util.IMELog.i(DBG_TAG,DBG_CLASS+"handleSystemKeyDown(), inputContext = " + inputContext + ", keyCode = " + keycode);
		}//if
		
		switch(keycode){
		case 0xFF000000:
		{
			int SpaceDebug = m_nBreakRecognize + 1;
			if(SpaceDebug >1)
			{ 
				SpaceDebug = 0;	
			}//if
			m_nBreakRecognize = SpaceDebug;
			
			break;
		}//case
		case KeyEvent.KEYCODE_DEL:
            if (m_bApplyWordComplete && m_nCandidateCount > 0){
                m_strXT9UserInput = new String(m_strXT9UserInput.substring(0,m_strXT9UserInput.length()-1));
                XT9DeleteLastChar();
                m_nCandidateCount = XT9GetCandCount();
                m_strCandidate = "";
                for (int i=0 ; i<m_nCandidateCount ; i++)
                {
                    String str = XT9GetCandString(i);
   	            	str = AnalyzeXT9Candidate(m_strXT9UserInput, str);
	            	m_strCandidate = m_strCandidate + str;
	                if (i+1 < m_nCandidateCount) {
	            	    m_strCandidate = m_strCandidate + "\t";
	                }//if
                }//for
                
				createWCL();
				
				//Insert the first item of word complete drop to editor box.
				if (m_nPredictIdx >= 0) {
					insertCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx], false);
				}//if
            }//if
            else if (m_nCandidateCount > 0) {
            	insertCandidateToEditor(inputContext, "", false);
            	m_arrayStringWCL = null;
            	m_arrayStringNWPWCL = null;
            	clearWCL();
            } else {
            	m_arrayStringWCL = null;
            	m_arrayStringNWPWCL = null;
				clearWCL();		
				mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
			}//else
			break;	
		case KeyEvent.KEYCODE_ENTER:
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
				com.htc.sense.ime.util.IMELog.i(false,DBG_TAG,DBG_CLASS+"[handleSystemKeyDown] Keyboard.KEYCODE_ENTER");
			
			if(mHTCIMM.mHTCIMMView.getWCLSelectionAtButton() && mHTCIMM.mHTCIMMView.onDpadKeyEventUp(KeyEvent.KEYCODE_DPAD_CENTER)){
		    	if (mWclBtnMode == WclBtnMode.DROP){
		    		mWclBtnMode = WclBtnMode.NONE;
		    	}//if
			}
            else if(HTCIMMData.mCurSelectedWCLIdx == 1){
				confirmUserSelection(inputContext, m_nAcPredictIdx);
			}
			else if (m_nCandidateCount > 0) { //Candidate Bar is not empty.	
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(false,DBG_TAG,DBG_CLASS+"[handleSystemKeyDown] m_nCandidateCount > 0");
					
				confirmCandidateInEditor(inputContext);
				clearWCL();				   
				if (m_bApplyWordComplete){
					//To clear XT9 word complete's Candidate buffer.
					XT9DeleteAllChars();
				}//if
			}else{//candidate count = 0
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(false,DBG_TAG,DBG_CLASS+"[handleSystemKeyDown] m_nCandidateCount <= 0");
					
				mHTCIMM.sendKeyChar('\n');
			}//else
			
			break;
			
        case KeyEvent.KEYCODE_DPAD_CENTER:
			// With a button focused, the view gets the key first, and procTouchWclBtn(0) decides
			// the result only when the view declines it.
			if (mWclBtnMode != WclBtnMode.NONE){
				if (!mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keycode))
					bHandle = procTouchWclBtn(0);
				break;
			}//if
			if(HTCIMMData.mCurSelectedWCLIdx == 1){
				confirmUserSelection(inputContext, m_nAcPredictIdx);
				break;
			}//if
			if (m_nCandidateCount > 0) {
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(false,DBG_TAG,DBG_CLASS+"KEYCODE_DPAD_CENTER -> m_nPredictIdx = " + m_nPredictIdx);
				confirmUserSelection(inputContext, m_nPredictIdx);
				if (m_bApplyWordComplete){
					//To clear XT9 word complete's Candidate buffer.
					XT9DeleteAllChars();
				}//if
				break;
			}//if
			bHandle = false;
			break;
         
            case KeyEvent.KEYCODE_DPAD_LEFT:
            	// Left and right move inside slot 1 when it has focus and is not empty. Otherwise
            	// they move in slot 0, or return false when slot 0 is empty.
            	if( HTCIMMData.mCurSelectedWCLIdx == 1 && m_nAcCandidateCount > 0){
            		if (!mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keycode))
            			procWclMove(inputContext, m_nAcPredictIdx-1, !bIsExpand);
            	}else{
            		if (m_nCandidateCount > 0) {
            			// When the view consumes the key itself on SIP 7, 17 or 3, slot 1 is
            			// rebuilt for the entry now highlighted.
            			if (!mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keycode)){
            				procWclMove(inputContext, m_nPredictIdx-1, !bIsExpand);
            			}else if( HTCIMMData.mCurrSIP.getSIPData().sipID == 7 ||
            					HTCIMMData.mCurrSIP.getSIPData().sipID == 17 ||
            					HTCIMMData.mCurrSIP.getSIPData().sipID == 3
			            		) 
            			{
            				createNWPWCL(m_nPredictIdx);
            			}//if
            		}//if
            		else {
            			bHandle = false;
            		}//else
            	}//else
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:	
				if( HTCIMMData.mCurSelectedWCLIdx == 1 && m_nAcCandidateCount > 0){
					if (!mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keycode))
						procWclMove(inputContext, m_nAcPredictIdx+1, !bIsExpand);
				}else{
					if (m_nCandidateCount  > 0) {
						if (!mHTCIMM.mHTCIMMView.onDpadKeyEventDown(keycode)){
							procWclMove(inputContext, m_nPredictIdx+1, !bIsExpand);
						}else if( HTCIMMData.mCurrSIP.getSIPData().sipID == 7 ||
								HTCIMMData.mCurrSIP.getSIPData().sipID == 17 ||
								HTCIMMData.mCurrSIP.getSIPData().sipID == 3
								)
						{	
							createNWPWCL(m_nPredictIdx);
						}//if
					}else {
						bHandle = false;
					}//else
				}//else
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Up and down first try to move focus to the WCL buttons. Otherwise they jump to
				// the index on the previous or next line, as reported by the service.
				if (moveWclBarFocus(inputContext)) {
					break;
				}else{
					if ((m_nCandidateCount <= 0)&&(m_nAcCandidateCount <= 0)) {
						bHandle = false;
						break;
					}//if
				}//else

				int lineWordNumber = 0;
				if(keycode == KeyEvent.KEYCODE_DPAD_UP) {
					lineWordNumber = mHTCIMM.getUpperLineIndex();
				}else {
					lineWordNumber = mHTCIMM.getLowerLineIndex();
				}//else
				procWclMove(inputContext, lineWordNumber, !bIsExpand);
				break;
			
			case KeyEvent.KEYCODE_SPACE:
				if(HTCIMMData.mCurSelectedWCLIdx == 1){
					confirmUserSelection(inputContext, m_nAcPredictIdx);
					break;
				}//if
				
				// double space period
	              doubleSpaceCheck(inputContext);

				break;
			case KeyEvent.KEYCODE_BACK:
				// Back commits any pending word before the system closes the keyboard. After
				// phrase prediction the list is only dropped.
				if (mAfterFindPhrase) {//for phrase recognize
					mAfterFindPhrase = false;
					m_arrayStringWCL = null;
				}else if (m_bApplyWordComplete && m_nCandidateCount > 0){
					confirmCandidateInEditor(inputContext);//Submit current word to inputContext
		            clearWCL();
		            if (m_bApplyWordComplete){
		            	//To clear XT9 word complete's Candidate buffer.
		            	XT9DeleteAllChars();
		            }//if
				}else if (m_nCandidateCount > 0){
					confirmCandidateInEditor(inputContext);
					clearWCL();
				}else{
					m_arrayStringWCL = null;
					clearWCL();
				}//if
				
				//Let the system handle the back key as well.
				bHandle = false;
				break;
			default:
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS+"unhandle key: code = " + keycode);
			if (mSpanSB.length()>0){
				confirmCandidateInEditor(null);
				m_bIsPhraseInWCL = false;
				clearWCL();
			}//if
			bHandle = false;
			break;
		}//switch
		
		return bHandle;
	}//handleSystemKeyDown
	
	
	/**
	 * Publishes m_strCandidate to slot 0 and splits it into m_arrayStringWCL, always resetting
	 * m_nPredictIdx to 0. The view's initial highlight is 0 when property 31 is 0 and no phrase
	 * list is shown, or on a timeout without phrase; otherwise it is -1.
	 */
	private void createWCL(){
		m_nPredictIdx = 0;
		
		int initIdx = ((HTCIMMData.mPPConfigProperty.getProperty(31) == 0) && !m_bIsPhraseInWCL) ? 0 : -1;
		if (!m_bIsPhraseInWCL && m_bIsWritingTimeOut)
			initIdx = 0;
		
		mHTCIMM.setWCLText(m_strCandidate, initIdx, 0);
		if(IMELog.isLoggable(Log.DEBUG))IMELog.i(DBG_TAG,"createWCL:"+m_strCandidate);
		// String.split drops trailing empty strings, so "a\tb\t" gives two entries, while "" gives
		// one empty entry.
		m_arrayStringWCL = m_strCandidate.split("\t");
		// When property 5 is set after recognition, an entry starting with neither a letter nor a
		// digit is replaced by the full-width form of its first character alone. Entries starting
		// with a letter or digit are kept as they are.
		if (HTCIMMData.mPPConfigProperty.getProperty(5) != 0
				&& !m_strCandidate.equals("") && m_bIsRecognizeWCL){
			StringBuffer wclText = new StringBuffer();
			if (m_arrayStringWCL != null){
				int nWclSize = m_arrayStringWCL.length;
				for (int i = 0; i < nWclSize; i++) {
					if (Character.isLetterOrDigit(m_arrayStringWCL[i].charAt(0))) {
						wclText.append(m_arrayStringWCL[i]);
					}else{
						wclText.append((char) SIPUtils.halfToFullWidthChar(m_arrayStringWCL[i].charAt(0)));
					}//else
					m_arrayStringWCL[i] = wclText.toString();
					wclText.delete(0, wclText.length());					
				}//for
								
			}//if
		}//if		
	}//createWCL
	
	/**
	 * Fills slot 1 with phrases that start with entry iSelIdx of slot 0, unless the app supplies
	 * its own completions. Language types 0..3 use the provider's prediction; other types read up
	 * to 20 phrases from the recognizer, each prefixed with the selected entry.
	 */
	private void createNWPWCL(int iSelIdx){

		if (HTCIMMData.mIsIMFAutoCompletion == false){
			if (mCimeProvider!=null){
				StringBuffer nwpWclText = new StringBuffer();
				// An out-of-range index or a missing list leaves slot 1 unchanged.
				if (iSelIdx >= 0 && m_arrayStringWCL!=null && iSelIdx < m_arrayStringWCL.length) {
					if (m_arrayStringWCL[iSelIdx].equals("") == false && mRecognize!=null)
						mRecognize.recognizePhrase(m_arrayStringWCL[iSelIdx].charAt(0));
					
					if (m_CPLangType >= 0 && m_CPLangType <= 3){
						buildPhraseListEx(m_arrayStringWCL[iSelIdx],20,1,iSelIdx);
					}else{
						m_nNWPCandidateCount = 0;
						if (mRecognize!=null){
							for (int i=0; i<20; ++i){
						        String wclStr = mRecognize.getPhraseString(i);
						        if (wclStr==null || wclStr.equals(""))
						        	break;
						        nwpWclText.append(m_arrayStringWCL[iSelIdx]);
						        nwpWclText.append(wclStr);
						        nwpWclText.append("\t");
						        m_nNWPCandidateCount++;
							}//for
						}//if
						m_strNWPCandidate = nwpWclText.toString();
					}//else
					
					m_arrayStringNWPWCL = m_strNWPCandidate.split("\t");
					mHTCIMM.setWCLText(m_strNWPCandidate, -1, 1);
				}//if
				
			}//if
		}//if
		
	}//createNWPWCL
	
	/**
	 * Clears one slot: 0 resets the candidate count, 1 the next-word count. Leaving completions
	 * mode also returns focus to slot 0.
	 */
	void clearWCL(int id){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, "[clearWCL], idWCL = " + id);
		}//if
		mHTCIMM.setWCLText("", m_nPredictIdx,id);
		m_nPredictIdx = 0;
		if (id == 0){
			m_nCandidateCount = 0;
		}else if (id == 1){
			m_nNWPCandidateCount = 0;
		}//if

		mWclBtnMode = WclBtnMode.NONE;
		if(mIMData.isCompletionsMode){
			m_nAcPredictIdx = 0;
			m_nAcCandidateCount = 0;
			mCompletions = null;
			mIMData.isCompletionsMode = false;
			HTCIMMData.mCurSelectedWCLIdx = 0;		
		}//if
	}//clearWCL
	
	/**
	 * Clears both slots and both counts, drops any button focus, and ends completions mode. Most
	 * commit paths call it after committing.
	 */
	void clearWCL(){
		
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			com.htc.sense.ime.util.IMELog.d(false, DBG_TAG, "[clearWCL]");
		}//if
		mHTCIMM.setWCLText("", m_nPredictIdx, 0);
		mHTCIMM.setWCLText("", -1, 1);
		m_nPredictIdx = 0;
		m_nCandidateCount = 0;
		m_nNWPCandidateCount = 0;

		mWclBtnMode = WclBtnMode.NONE;
		
		if (mIMData.isCompletionsMode)
		{	
			m_nAcPredictIdx = 0;
			m_nAcCandidateCount = 0;
			mCompletions = null;
			mIMData.isCompletionsMode = false;
			HTCIMMData.mCurSelectedWCLIdx = 0;	
		}//if
	}//clearWCL
	
	@Override
	public void buildWCL_AutoCompleteText(CompletionInfo[] completions){

		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
		{
			if(completions == null)
				com.htc.sense.ime.util.IMELog.i(false,DBG_TAG, "[buildWCL_AutoCompleteText]: completions is null");
			else
			{
				for(int i=0;i<completions.length; i++)
					com.htc.sense.ime.util.IMELog.i(DBG_TAG, "[buildWCL_AutoCompleteText]: completions["+i+"] = " + completions[i].getText());
			}//else
		}//if

		m_strAutoCompleteCandidate = "";
		StringBuilder acString = new StringBuilder();
		// An empty or null array only leaves completions mode; it does not clear the displayed
		// slot 1 text.
		if(completions == null || completions.length == 0)
		{
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
				com.htc.sense.ime.util.IMELog.d(false,DBG_TAG, "[buildWCL_AutoCompleteText]: return");
			if(mIMData.isCompletionsMode)
			{
				mCompletions = null;
				mIMData.isCompletionsMode = false;
				m_nAcCandidateCount = 0;
				m_nAcPredictIdx = -1;
			}//if
			return;
		}//if
		int size = (completions == null ? 0 : completions.length);
		for (int i = 0; i < size; i++)
		{
			if (completions[i] == null)
			{
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
					com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, "[buildWCL_AutoCompleteText] completions#" + i +" is null!");
				continue;
			}//if
			final CharSequence text = completions[i].getText();
			if (text != null)
			{
				acString.append("\t" + text);
			}
			else if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
			{
				com.htc.sense.ime.util.IMELog.i(DBG_TAG, "[buildWCL_AutoCompleteText] completions#" + i +" text is null!  Label is "+completions[i].getLabel());
			}//else
		}//for
		if (acString.length() > 0)
		{
		  // Drops the leading tab. For example, texts "a", null and "c" build "\ta\tc", which
		  // becomes "a\tc".
		  m_strAutoCompleteCandidate = acString.substring(1);
		}//if
			
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
			com.htc.sense.ime.util.IMELog.i(DBG_TAG, "[buildWCL_AutoCompleteText]: m_strAutoCompleteCandidate = " + m_strAutoCompleteCandidate);
		mCompletions = completions;
		mIMData.isCompletionsMode = true;
		m_nAcCandidateCount = completions.length;
		m_nAcPredictIdx = -1;

		
		// For SIP id 3 in landscape with the view showing, display is deferred by
		// SHOW_AUTO_COMPLETE_DELAY_TIME through mHandler; otherwise slot 1 is set now.
		if (HTCIMMData.mCurrSIP.getSIPData().sipID == 3 && 
				  HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE &&
				  mHTCIMM.mHTCIMMView.isShown()){
			mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOW_AUTO_COMPLETE, SHOW_AUTO_COMPLETE_DELAY_TIME);
		}else {
			mHTCIMM.setWCLText(m_strAutoCompleteCandidate, -1, 1);
		}//else
	}

	/**
	 * Moves the slot 0 highlight one step, stopping at 0 going up and at imSelectIdxLimit - 1
	 * going down, and mirrors the new entry into the composing text.
	 */
	void moveWCLWord(InputConnection inputContext, boolean bUp){
		if( m_nCandidateCount > 0) {
			if (bUp){
				m_nPredictIdx = ((m_nPredictIdx > 0) ? (m_nPredictIdx-1) : m_nPredictIdx);
			} else {
				int newSel = m_nPredictIdx + 1;
				m_nPredictIdx = (newSel >= mIMData.imSelectIdxLimit ? (newSel - 1) : newSel);
			}//else
			mHTCIMM.setWCLSelByIndex(m_nPredictIdx);
			replaceCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx]);
		}//if
	}//moveWCLWord
	
	/**
	 * Replaces the composing text with strInsert under a background-colour span and records its
	 * length in imEditWordLen. The inputContext and bAppend arguments are not read.
	 */
	private void insertCandidateToEditor(InputConnection inputContext, String strInsert, boolean bAppend){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
		{
			com.htc.sense.ime.util.IMELog.i(DBG_TAG,DBG_CLASS+"insertCandidateToEditor(), inputContext = " + inputContext + ", strInsert = " + strInsert + ", bAppend = " + bAppend);
		}//if
		
		setFullWidthByRecognizeChar(strInsert);
		mSpanSB.clear();
		mSpanSB.append(strInsert);
		mSpanSB.setSpan(new BackgroundColorSpan(0xFFA0A0A0), 0, mSpanSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mIMData.imEditWordLen = mSpanSB.length();
		mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
	}//insertCandidateToEditor
	
	private void replaceCandidateToEditor(InputConnection inputContext, String strReplace){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
			com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS+"replaceCandidateToEditor() : strReplace = " + strReplace);
		}//if

		setFullWidthByRecognizeChar(strReplace);
		mSpanSB.clear();
		mSpanSB.append(strReplace);
		mSpanSB.setSpan(new BackgroundColorSpan(0xFFA0A0A0), 0, mSpanSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mIMData.imEditWordLen = mSpanSB.length();
		mHTCIMM.setComposingText(mSpanSB, mSpanSB.length());
	}//replaceCandidateToEditor	
	
	/**
	 * Commits the highlighted slot 0 entry only when composing text exists and the index is in
	 * range. It also learns a phrase pair for language types 0 and 1 and tells the recognizer
	 * whether the first candidate was Latin (type 3) or not (type 2).
	 */
	private void confirmCandidateInEditor(InputConnection inputContext){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
			com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS +"confirmCandidateInEditor() : inputContext = "+inputContext);
		
		if (null != m_arrayStringWCL && m_nCandidateCount >= 0 && m_nPredictIdx >= 0 && m_nPredictIdx < m_arrayStringWCL.length) {	
			if (mSpanSB.length()>0){
				String strItem = m_arrayStringWCL[m_nPredictIdx];
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS + "confirmCandidateInEditor() : XT9CandidateRemoveUL = " + XT9CandidateRemoveUL(strItem));

				mHTCIMM.commitText(strItem, strItem.length());
				
				//Add new phrase to UDB
				if (m_CPLangType >= 0 && m_CPLangType < 2){
					appendNewPhraseToUDB(strItem);
				}//if					
				mSpanSB.clear();
				mIMData.imEditWordLen = 0;
				
				char charSel = strItem.charAt(0);
				
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS + "confirmUserSelection(): charSel = " + charSel);
				
				if ((charSel >= 'a' && charSel <= 'z') ||
					(charSel >= 'A' && charSel <= 'Z')) {
					
					if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
						com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS + "confirmUserSelection(): FIRST_CANDIDATE_TYPE_ENGLISH");
					if (mRecognize!=null)
						mRecognize.setFirstCandidateType(3);
				}//if
				else {
					if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
						com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS + "confirmUserSelection(): FIRST_CANDIDATE_TYPE_CHINESE");
					
					if (mRecognize!=null)
						mRecognize.setFirstCandidateType(2);
				} //else


				// Nulling the array makes a second confirm a no-op until createWCL rebuilds it.
				m_arrayStringWCL = null;
			}//if
		}//if
	}//confirmCandidateInEditor
	
	/**
	 * Performs the learning half of confirmCandidateInEditor without committing text.
	 * confirmUserSelection calls it after committing the word itself.
	 */
	private void confirmCandidateToEngine(){
		
		if (null != m_arrayStringWCL && m_nCandidateCount >= 0 && m_nPredictIdx >= 0 && m_nPredictIdx < m_arrayStringWCL.length) {	
			
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS + "confirmCandidateToEngine() : XT9CandidateRemoveUL = " + XT9CandidateRemoveUL(m_arrayStringWCL[m_nPredictIdx]));
				
				if (m_CPLangType >= 0 && m_CPLangType < 2){
					appendNewPhraseToUDB(m_arrayStringWCL[m_nPredictIdx]);
				}//if					
				
				
				char charSel = m_arrayStringWCL[m_nPredictIdx].charAt(0);
				
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
					com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS + "confirmCandidateToEngine(): charSel = " + charSel);
				
				if ((charSel >= 'a' && charSel <= 'z') ||
					(charSel >= 'A' && charSel <= 'Z')) {
					if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
						com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS + "confirmCandidateToEngine(): FIRST_CANDIDATE_TYPE_ENGLISH");
					
					if (mRecognize!=null)
						mRecognize.setFirstCandidateType(3);
				}//if
				else {
					if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
						com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS + "confirmCandidateToEngine(): FIRST_CANDIDATE_TYPE_CHINESE");
					
					if (mRecognize!=null)
						mRecognize.setFirstCandidateType(2);
				} //else

				m_arrayStringWCL = null;
		}//if
	}//confirmCandidateToEngine
	
	private void confirmCandidateInEditor(InputConnection inputContext, String strCandidate){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
			com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS +"confirmCandidateInEditor() : inputContext = "+inputContext);
		// Removes one bracketed marker before committing. The cursor advance still uses the
		// unmodified length.
		mHTCIMM.commitText(XT9CandidateRemoveUL(strCandidate), strCandidate.length());
		m_arrayStringWCL = null;
	}//confirmCandidateInEditor
	
	/**
	 * Leaves the flag unchanged for an empty string or a leading non-letter, non-digit character.
	 * An ASCII letter or a digit clears it, and any other letter, such as an ideograph, sets it.
	 */
	private void setFullWidthByRecognizeChar(String strCandidate){
		if (!strCandidate.isEmpty() && Character.isLetterOrDigit(strCandidate.charAt(0))) {	
			char charSel = strCandidate.charAt(0);
			if ((charSel >= 'A' && charSel <= 'Z')||(charSel >= 'a' && charSel <= 'z')||(Character.isDigit(strCandidate.charAt(0)))) {
				m_bIsRecognizeFullWidth = false;
			} else {
				m_bIsRecognizeFullWidth = true;
			}//else
		}//if
	}//setFullWidthByRecognizeChar(String)
	
	int buildPhraseList(int iFrom, int iCount, int idWCL){
		return 0;
	}//buildPhraseList(int , int)
	
	/**
	 * Fill the first or the second WCL with next word predictions.
	 * @param strBuffer: character buffer to get Next Word Prediction
	 * @param nCount: suggested suggestions count
	 * @param idWCL: 0 for the first WCL, 1 for the second WCL
	 * @param index: index of the selected first WCL item prefixed to second WCL entries
	 * @return 0
	 */
	int buildPhraseListEx(String strBuffer, int nCount, int idWCL, int index){
		String nextWordPrediction = null;
		if (idWCL == 0){
			m_strCandidate = "";
			m_nCandidateCount = 0;
		}else if (idWCL == 1){
			m_strNWPCandidate = "";
			m_nNWPCandidateCount = 0;
		}//if
		if (!HTCIMMData.sFeature_Lite && mCimeProvider!=null)
			nextWordPrediction = mCimeProvider.getNxtWordPrediction(strBuffer, "|", nCount);
		if (nextWordPrediction != null && nextWordPrediction.length() > 0){
	        String[] arrPhrase = nextWordPrediction.split("\\|");
	        int nCnt = arrPhrase.length;
	        for (int i=0; i < nCnt; i++){
	        	if (idWCL == 0){
	        		m_strCandidate = m_strCandidate + arrPhrase[i];
	                m_strCandidate = m_strCandidate + "\t";
	                m_nCandidateCount++;
	        	}else if (idWCL == 1){
	        		m_strNWPCandidate = m_strNWPCandidate + m_arrayStringWCL[index];
	        		m_strNWPCandidate = m_strNWPCandidate + arrPhrase[i];
	                m_strNWPCandidate = m_strNWPCandidate + "\t";
	                m_nNWPCandidateCount++;
	        	}//if
            }//for
		}//if
		return 0;
	}//buildPhraseListEx	

	
	/**
	 * Commits entry nWordIndex and starts follow-on phrase prediction. With completions in slot 1
	 * and slot 1 focused, it commits that completion instead. Early returns for a missing
	 * recognizer or a bad index skip the trailing resets of m_bUserAct, imEditWordLen and
	 * mCPWCLCOMMIT.
	 */
	private void confirmUserSelection(InputConnection inputContext, int nWordIndex){
		
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
			com.htc.sense.ime.util.IMELog.d(false, DBG_TAG, DBG_CLASS+"confirmUserSelection()");
		StringBuffer candidateList = new StringBuffer();
		mWclBtnMode = WclBtnMode.NONE;
		if(mCompletions != null && HTCIMMData.mCurSelectedWCLIdx == 1)
		{
			   m_nAcPredictIdx = nWordIndex;
			   if((m_nAcPredictIdx>=0 )&&( m_nAcPredictIdx< mCompletions.length)&&mHTCIMM != null && mHTCIMM.getCurrentInputConnection() != null)
				     mHTCIMM.getCurrentInputConnection().commitCompletion(mCompletions[ m_nAcPredictIdx]);
			   replaceCandidateToEditor(inputContext, "");
			   clearWCL();
		}else{
			m_nPredictIdx = nWordIndex;
			
			if (null == mRecognize)
				return;
					
			// The recognizer's type must match the current database before it predicts phrases.
			if(!mRecognize.isInit()) {
				mRecognize.init(PPConfigProperty.cur_db);
			}//if
			else{
				if (mRecognize.getRecognizeType()!=PPConfigProperty.cur_db)
					mRecognize.setRecognizeType(PPConfigProperty.cur_db);
			}//if
			//Input the selected word into editText.			
			if ((null == m_arrayStringWCL) || 
				(nWordIndex >= m_arrayStringWCL.length) || 
				(nWordIndex < 0) || 
				(TextUtils.isEmpty(m_arrayStringWCL[nWordIndex]))) {
				return;
			}//if
			
			String str = m_arrayStringWCL[nWordIndex];

			if (m_bIsRecognizeWCL){
				setFullWidthByRecognizeChar(str);
			}//if  
							  
			mHTCIMM.commitText(str, str.length());
		
			// Must run while m_nPredictIdx still equals nWordIndex, because the learning step
			// reads that entry and then nulls the array.
			confirmCandidateToEngine();
			
			if ((mRecognize!=null) && (mRecognize.isInit())){   
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
					com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS+"confirmUserSelection()");

				char hitChar = str.charAt(0); 
				mRecognize.recognizePhrase(hitChar);
									
				mAfterFindPhrase = true;

				m_nCandidateCount = 0;

				// Recognizer phrases are used for language types outside 0..3 or in the lite
				// build. Otherwise the provider predicts, but only once after a recognition or
				// when continuous prediction is enabled.
				if (m_CPLangType < 0 || m_CPLangType > 3 || HTCIMMData.sFeature_Lite){
					for (int i=0; i<20; i++) {
						String wclStr = mRecognize.getPhraseString(i);
			       		if (wclStr==null || wclStr.equals(""))
			       			break;
							candidateList.append(wclStr);
							candidateList.append("\t");
							m_nCandidateCount++;
					} //for
					m_strCandidate = candidateList.toString();
				}else if (m_bIsRecognizeWCL) {
					// Let User-Select-Word do phrase prediction (CW)
					buildPhraseListEx(str, 20, 0 ,0);
					m_bIsRecognizeWCL = false;//reset
				}else if(HTCIMMData.mCPEnableContNxtPredict==true){
					buildPhraseListEx(str, 20, 0 ,0);
				}//else if
					
				// createWCL resets m_nPredictIdx to 0, so -1 is written afterwards to show the
				// phrase list unselected. An expanded list is closed so the new list appears
				// normally.
				if (m_nCandidateCount >0){
					m_bIsPhraseInWCL = true;
					clearWCL(1);
					createWCL();
					m_nPredictIdx = -1;
					
					if (mHTCIMM.mHTCIMMView.getWCLMode() == 3)
						mHTCIMM.mHTCIMMView.handleFullWCLClose();
				
				} else {
					//If no phrase predict in library, still should clear old NWP candidate list and surround line 
					m_bIsPhraseInWCL = false;
					clearWCL();
				}//if
			}else{
				m_bIsPhraseInWCL = false;
				clearWCL();
			}//else
		}//else
		m_bUserAct=false;

		mIMData.imEditWordLen = 0;
		
		HTCIMMData.mCPWCLCOMMIT = true;

		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) 
			com.htc.sense.ime.util.IMELog.i(false, DBG_TAG,DBG_CLASS+"confirmUserSelection(): recognize type = "+mRecognize.getRecognizeType());
	}//confirmUserSelection
	
	@Override
	public void onDestroy(){
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)){
			com.htc.sense.ime.util.IMELog.d(false, DBG_TAG, "PPInputMethod onDestroy()");
		}//if
		if (mRecognize!=null)
		{
			mRecognize.finish();
			mRecognize = null;
		}//if
	}//onDestroy
	
	@Override
	public int keyRegionCorrect(int w, int h, int region){
		return 0;
	} //keyRegionCorrect(int, int, int)
		/**
		 * Determine whether to move WCL bar focus.
		 * @param inputContext a instance which already get from super.onKey
		 * @return true, if focus move to buttons.
		 */
		private boolean moveWclBarFocus(InputConnection inputContext){
			boolean bTouchOnBtns = false;
			if( mWclBtnMode == WclBtnMode.DROP){
				if (mHTCIMM.mHTCIMMView.getWCLMode() == 3){
					mWclBtnMode = WclBtnMode.NONE;
				}else{
					mHTCIMM.mHTCIMMView.onDpadKeyEventDown(KeyEvent.KEYCODE_DPAD_LEFT);
				    bTouchOnBtns = true;
				}//else
			}//if
			else if ((mIMData.isCompletionsMode) && (mHTCIMM.mHTCIMMView.getWCLMode() != 3) && (m_nCandidateCount <= 0 || m_nAcCandidateCount <= 0)) {
				bTouchOnBtns = true;
			  }//if
			return bTouchOnBtns;
		}//moveWclBarFocus()
		
		/**
		 * Move the WCL selection to the given offset.
		 * @param inputContext a instance which already get from super.onKey
		 * @param newOffset expected index to move to.
		 * @param bUpdateInlineText true to replace the composing text with the selected word
		 */
		public void procWclMove(InputConnection inputContext, int newOffset, boolean bUpdateInlineText){
			int nSelectIdxLimit;
			if( HTCIMMData.mCurSelectedWCLIdx == 0){
				nSelectIdxLimit = mIMData.imSelectIdxLimit;
			}else{
				nSelectIdxLimit = mIMData.imACSelectIdxLimit;
			}//else
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(false, DBG_TAG,DBG_CLASS+"procWclMove(): newOffset = " + newOffset + ", bUpdateInlineText = " + bUpdateInlineText + ", mWclBtnMode = " + mWclBtnMode);
			} //if
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(false, DBG_TAG,DBG_CLASS+"procWclMove(): imSelectIdxLimit = "+mIMData.imSelectIdxLimit+", imACSelectIdxLimit = "+mIMData.imACSelectIdxLimit+"procWclMove(): nSelectIdxLimit = " + nSelectIdxLimit);
			} //if			
			int midPredictIdx;
			if( HTCIMMData.mCurSelectedWCLIdx == 0)
				midPredictIdx = m_nPredictIdx;
			else
				midPredictIdx = m_nAcPredictIdx;
			
			switch (mWclBtnMode){
			case NONE:
				if (mHTCIMM.mHTCIMMView.getWCLMode() == 3){
					if((newOffset >= 0) && (newOffset < nSelectIdxLimit)){
						mHTCIMM.setWCLSelByIndex(newOffset);
						midPredictIdx = newOffset;
					}//if
					else if(newOffset == WCL_BTN_OFFSET_CLOSE)
					{
						mHTCIMM.setWCLSelByIndex(0);
						midPredictIdx = 0;
					}//else if
				}else{
					if((newOffset >= 0) && (newOffset < nSelectIdxLimit)){
						mHTCIMM.setWCLSelByIndex(newOffset);
						midPredictIdx = newOffset;
					}//if
					else if(newOffset == nSelectIdxLimit && newOffset != m_nCandidateCount){
						mHTCIMM.mHTCIMMView.setWCLButtonFocus(true, false, false, false);
						mWclBtnMode = WclBtnMode.DROP;
					}//else if
				}//else
				break;
				
			case DROP:
				// Leaving a button restores list focus but keeps the previous index, because
				// midPredictIdx is not updated here.
				if(newOffset < nSelectIdxLimit){
					mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, false);
					mWclBtnMode = WclBtnMode.NONE;
				}//if
				break;
			case CLOSE:
				if(newOffset < nSelectIdxLimit && newOffset != WCL_BTN_OFFSET_CLOSE){
					mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, false);
					mWclBtnMode = WclBtnMode.NONE;
				}//if
				break;	
			default:
				break;
			}//switch
			if(HTCIMMData.mCurSelectedWCLIdx == 0){
				m_nPredictIdx = midPredictIdx;
				// Only slot 0 mirrors its selection into the composing text; slot 1 just stores
				// the index.
				if ((bUpdateInlineText) && (m_arrayStringWCL != null) && (m_nPredictIdx >= 0) && (m_nPredictIdx < m_arrayStringWCL.length))
					replaceCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx]);
			}else{
				m_nAcPredictIdx = midPredictIdx;
			}//else
		}//procWclMove()
		
		/**
		 * Return false only when no WCL button is focused and the WCL is empty. 
		 */
		public boolean procTouchWclBtn(int eventType){
			boolean bHandle = true;				
			switch (mWclBtnMode){
			case NONE:
				if (m_nCandidateCount <= 0){
					bHandle = false;
				}//if
				break;
			case DROP:
			    if (eventType == 1){
			    	mWclBtnMode = WclBtnMode.NONE;
			    }//if
				break;
			case CLOSE:
			    if (eventType == 1){
			    	mWclBtnMode = WclBtnMode.NONE;
			    }//if
			    break;
			default:
				break;
			}//switch
			return bHandle;
		}//procTouchWclBtn()
		
		/**
		 * Applies a highlight index that came from the view. In completions mode with slot 1
		 * focused, only the completion index changes, and outside expanded view the visible
		 * highlight is cleared to -1. Otherwise any completion highlight is dropped before slot 0
		 * is updated.
		 */
		private void onFnSetWclIndex(InputConnection inputContext, int index, int idWCL){
			int iSelIdx = index;
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(false, DBG_TAG, DBG_CLASS+"onFnSetWclIndex(): index = " + iSelIdx);
			} //if		
			mWclBtnMode = WclBtnMode.NONE; 

			if (mIMData.isCompletionsMode){
				if (HTCIMMData.mCurSelectedWCLIdx == 1)
				{
					m_nAcPredictIdx = iSelIdx;
					mHTCIMM.setWCLSelByIndex(m_nAcPredictIdx);
					if(mHTCIMM.mHTCIMMView.getWCLMode() != 3)
						mHTCIMM.setWCLSelByIndex(-1);
					return;
				}//if
				if (m_nAcPredictIdx >= 0){
					m_nAcPredictIdx = -1;
					mHTCIMM.setWCLSelByIndex(m_nAcPredictIdx);
				}//if
			}//if
			m_nPredictIdx = iSelIdx;
			mHTCIMM.setWCLSelByIndex(m_nPredictIdx);		
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(false, DBG_TAG,DBG_CLASS+"onFnSetWclIndex(): m_bUserAct = " + m_bUserAct + ", m_nPredictIdx = " + m_nPredictIdx);
			} //if
			// The composing text follows the highlight only after a user key action, and idWCL
			// chooses whether the text comes from slot 0 or from the next-word list.
			if (m_bUserAct && ( m_nPredictIdx ) >= 0){
				if((0 == idWCL) && (m_arrayStringWCL != null)){
					//when user choose first wcl item, set composing text from the first WCL.
					if(m_nPredictIdx < m_arrayStringWCL.length){
						replaceCandidateToEditor(inputContext, m_arrayStringWCL[m_nPredictIdx]);
					}//if
				}else if((1 ==idWCL) && (m_arrayStringNWPWCL != null)){
					//when user choose second wcl item, set composing chinese by m_arrayStringNWPWCL.
					if(m_nPredictIdx < m_arrayStringNWPWCL.length){
						replaceCandidateToEditor(inputContext, m_arrayStringNWPWCL[m_nPredictIdx]);
					}//if
				}//if
			}//if
		}//onFnSetWclIndex()	
		
		/**
		 * Commit any composing candidate, then commit the symbol itself.
		 */
		private void onSymbolKeyDown(char code){
			if (mSpanSB.length()>0){
				confirmCandidateInEditor(null);
				m_bIsPhraseInWCL = false;
				clearWCL();
			}//if
			confirmCandidateInEditor(null,Character.toString(code));
		}//onSymbolKeyDown
		
		/**
		 * Recognizes the current stroke and builds m_strCandidate from the result codes. Code 0
		 * ends a candidate and adds one to the count when characters were collected, 0xFFFE
		 * appends a tab and restarts the character count, and any other code is appended as a
		 * character. Each run is preceded by mIMData.mCommitText.
		 */
		private void recognizeCandidate(InputConnection inputContext, boolean bStrokeEnd){
			m_nCandidateCount = 0;
			m_strCandidate = "";
			
			if (null != mRecognize){
				if (!mRecognize.isInit())
					mRecognize.init(PPConfigProperty.cur_db);
				
				// Continuous mode 1 keeps the configured database, while modes 2 and 3 switch the
				// recognizer to types 3 and 4.
				switch (HandwriteBaseSIP.mContinuousInputMode) {
					case 1:
						mRecognize.setRecognizeType(PPConfigProperty.cur_db);
						break;
					case 2:
						mRecognize.setRecognizeType(3);
						break;
					case 3:
						mRecognize.setRecognizeType(4);
						break;
					default:
						break;
				}
			
				if (mRecognize.isInit()) {
					mRecognize.recognizeCandidate(HTCIMMData.m_stroke.getPointArray(), bStrokeEnd);
					if (hasGestureBeenRecognized()){
						return;
					}//if
					
					int candidateCount = mRecognize.getMultipleResultSize();
					
					StringBuffer strBuf = new StringBuffer("");
					StringBuffer zhuStrBuf = new StringBuffer("");
					boolean bShowCandidate = true;
					int nCharacterCount = 0; 
					
					// For example, outside mode 1 with an empty mCommitText, the codes x, 0,
					// 0xFFFE, y, 0 give "x\ty" with a count of 2. A 0 that arrives while no
					// characters are collected and display is on stops parsing.
					for (int i=0; i< candidateCount; ++i){
						int code = mRecognize.getMultipleResultcode(i);
						if (code == 0){
							//end of one candidate
							if (nCharacterCount > 0 && bShowCandidate){
								m_nCandidateCount++;
							}else if (bShowCandidate){
								break;
							}//else if							
							// In continuous mode 1, each 0 toggles display, so alternating
							// segments go to zhuStrBuf as decimal codes instead of the candidate
							// string.
							if (1 == HandwriteBaseSIP.mContinuousInputMode){
								bShowCandidate = !bShowCandidate;
							}//if
						}else if (code == 0xFFFE){
							strBuf.append("\t");
							nCharacterCount = 0;
						}else{
							if(bShowCandidate){
								if (nCharacterCount == 0){
									strBuf.append(mIMData.mCommitText);
								}//if
								strBuf.append((char)code);
								nCharacterCount++;
							}else{
								zhuStrBuf.append(String.valueOf(code));
								zhuStrBuf.append("\t");
							}//else  
						}//if
					}//for
					m_strCandidate = strBuf.toString();
					
					m_bIsRecognizeWCL = true;
					return;
				}//if
			}//if
		}//recognizeCandidate
		
		/**
		 * Set the stroke panel resolution on the recognizer.
		 */
		private void setPanelResolution(){
			if (null != mRecognize){
				if (!mRecognize.isInit())
					mRecognize.init(PPConfigProperty.cur_db);
				if (mRecognize.isInit())
					mRecognize.setResolution(HTCIMMData.m_nStrokePanelW, HTCIMMData.m_nStrokePanelH);
			}//if
		}//setPanelResolution
		
		/**
		 * recognize symbol candidates and set them into WCL
		 */
		private void recognizeSymbolCandidate(InputConnection inputContext){
			if (null != mRecognize){
				m_nCandidateCount = 0;
				m_strCandidate = "";
				if (!mRecognize.isInit()){
					try{
						mRecognize.init(PPConfigProperty.cur_db);
					}catch (NullPointerException e){
						Log.w(DBG_TAG,"PPInputMethod  mRecognize = "+mRecognize+", HTCIMMData.mPPConfigProperty = "+HTCIMMData.mPPConfigProperty+e);
					}//catch
				}//if
				if (mRecognize.isInit()){				
					mRecognize.recognizeSymbol(m_bIsRecognizeFullWidth);
					if (hasGestureBeenRecognized()){
						return;
					}//if
					for (int i=0; i<10; i++)
					{
						int code = mRecognize.getCandidateUnicode(i);
						if(0 == code)
							return;
						m_strCandidate = new StringBuffer(m_strCandidate).append((char)code + "\t").toString();
						m_nCandidateCount++;
					}//for
				}//if
			}//if
		}//recognizeSymbolCandidate
		
		private boolean hasGestureBeenRecognized(){
			if (null != mRecognize && mRecognize.isInit()) {
				int nCode = mRecognize.getCandidateUnicode(0);
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
					com.htc.sense.ime.util.IMELog.i(false, DBG_TAG,DBG_CLASS+"[hasGestureBeenRecognized] nCode = 0x" + Integer.toHexString(nCode));
				}//if
			}//if
			return false;
		}//hasGestureBeenRecognized
		
		/**
		 * Matches a candidate's case to the typed input and overwrites its first characters with
		 * the input itself. For example, input "Ab" and candidate "ABOUT" give "about" and then
		 * "About". If the last input character is not an ASCII letter, the result is null.
		 */
		private String AnalyzeXT9Candidate(String strInput, String strCandidate){
			String strReturn = null;
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(DBG_TAG, DBG_CLASS+"AnalyzeXT9Candidate() : pattern = "+strInput+", candidate = "+strCandidate);
			}//if
			StringBuffer strBufCandidate;
			
			int nSum = strInput.length();
			if (strInput.charAt(nSum-1) >= 'A' && strInput.charAt(nSum-1) <= 'Z')
				strBufCandidate = new StringBuffer(strCandidate.toUpperCase());
			else if (strInput.charAt(nSum-1) >= 'a' && strInput.charAt(nSum-1) <= 'z')
				strBufCandidate = new StringBuffer(strCandidate.toLowerCase());
			else
				strBufCandidate = null;
			
			if(null!=strBufCandidate)
			{
				strBufCandidate.replace(0, nSum, strInput);
				strReturn = strBufCandidate.toString();
			}//if
			
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
				com.htc.sense.ime.util.IMELog.i(DBG_TAG,DBG_CLASS+"AnalyzeXT9Candidate() : return " + strReturn);
			}//if
			
			return strReturn;
		}//AnalyzeXT9Candidate
		
		/**
		 * Removes one '<'…'>' marker, keeping the text between the brackets and dropping
		 * everything after '>'. For example, "ab<cd>ef" becomes "abcd". Strings without a '<' that
		 * comes before a '>' are returned unchanged.
		 */
		private String XT9CandidateRemoveUL(String strCandidate)
		{
			int nIdxBack = strCandidate.indexOf('<');
  		  	int nIdxCur = strCandidate.indexOf('>');
			  	
  		  	if (-1!=nIdxBack && -1!=nIdxCur && nIdxBack < nIdxCur)
  		  	{
  		  		String str = strCandidate.substring(0,nIdxBack);
  		  		nIdxBack++;
  		  		str = str + strCandidate.substring(nIdxBack, nIdxCur);
  		  		return str;
  		  	}//if
		  	return strCandidate;
		}//XT9CandidateRemoveUL()
		
		public void XT9InputChar(char code){
		}//XT9InputChar()
		
		public int XT9GetCandCount(){
			return 0;
		}//XT9GetCandCount()
		
		public String XT9GetCandString(int nIndex){
			return "";
		}//XT9GetCandString()
		
		public void XT9DeleteLastChar(){
		}//XT9DeleteLastChar()
		
		public void XT9DeleteAllChars(){
			m_strXT9UserInput = "";
		}//XT9DeleteAllChars()

	@Override
	public int getIMEStatus() {
		return 0;
	}
	@Override
	public int expandFullWCL() {
		return 0;
	}
	@Override
	public int getSpellCount() {
		return 0;
	}
	@Override
	public int getSpellType(int index) {
		return 0;
	}
	@Override
	public String getSpellString(int index) {
		return "";
	}
	@Override
	public String getHintSpell() {
		return "";
	}
	@Override
	public int getWCLCount(int idWCL, boolean bIsFullWcl) {
		int count = 0;
		switch(idWCL){
		case 0:
			count = m_nCandidateCount;
			break;
		case 1:
			if (mIMData.isCompletionsMode){
				count = m_nAcCandidateCount;
			}else{
				count = m_nNWPCandidateCount;
			}//else
			break;
		default:
			break;
		}//switch
		return count;
	}
	
	/**
	 * Learns two-character pairs across consecutive CJK phrases: the last character of the
	 * previous phrase joined to the first character of the new one. A phrase starting outside
	 * U+4E00..U+9FFF breaks the chain, and the write happens only when the provider is loaded and
	 * not in the lite build.
	 */
	private void appendNewPhraseToUDB(String newPhrase)
	{
		int len=mLastSubmitPhrase.length();
		
		if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
			com.htc.sense.ime.util.IMELog.i(	
					DBG_TAG,"[addNewPhraseToUDB]"+ "(mLastSubmitPhrase,newPhrase)=(" 
					+mLastSubmitPhrase+","+ newPhrase+")");	
		} //if
		
		if (newPhrase.length()==0){
			return;
		}//if
		
		char firstChar =newPhrase.charAt(0);
		//not Chinese, reset mLastSubmitPhrase
		if (firstChar>0x4dff && firstChar<=0x9fff){
			if (mLastSubmitPhrase.length()>0){
				String udbPhrase= mLastSubmitPhrase.substring(len-1)+newPhrase.substring(0,1);
				if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE)) {
					com.htc.sense.ime.util.IMELog.i(DBG_TAG,"[addNewPhraseToUDB]SUBMIT UDB_STRING="+udbPhrase);	
				} //if
				if (HTCIMMData.sFeature_Lite==false && mCimeProvider!=null && HTCIMMData.mCPProviderInit==true)
					mCimeProvider.writeUserDictionary(udbPhrase, "");
			}//if
			mLastSubmitPhrase=newPhrase;
		}else{
			mLastSubmitPhrase="";
		}//if
	}//addNewPhraseToUDB()
	
	/**
	 * Returns 0x071D0000 (commit suggestion) when a cursor move outside the composing region
	 * should finish the current word, and -1 otherwise. A list commit flagged by mCPWCLCOMMIT
	 * always suppresses it.
	 */
	@Override
	public int onUpdateSelection(int oldSelStart, int oldSelEnd,
	        int newSelStart, int newSelEnd, int candidatesStart,
	        int candidatesEnd, int nIndexSpan) {

	    int candCount = getWCLCount(0, false);
	    int nextStatus = -1;

	    boolean bUpdate = true; // whether the composing word should be finished
	    if (HTCIMMData.mCPWCLCOMMIT == true){
	        bUpdate = false;
	    }//if
	    else if (newSelEnd - newSelStart > 0){
	        if ((oldSelStart - candidatesStart > 0) && (oldSelEnd - candidatesEnd>0) && (oldSelEnd <= newSelEnd)){
	            bUpdate = false;
	        }else if ((candidatesEnd - candidatesStart > 0) && (oldSelStart == oldSelEnd)){
	            bUpdate = false;
	        }else if ((candidatesStart - oldSelStart == 1) && (candidatesEnd - oldSelEnd == 1) && (candidatesEnd > newSelEnd)){
	            bUpdate = false;
	        }//else if
	    }else{//if (newSelEnd - newSelStart > 0)
	        // With a collapsed cursor, the word is finished only when slot 0 has candidates.
	        candCount = getWCLCount(0, false);
	        if (candCount > 0 ){
	            bUpdate = true;
	        }else{
	        	bUpdate = false;
	        }//else
	    }//else
	    if (bUpdate == true){
	        if ((candCount > 0) || (nIndexSpan > 0)){
	            //commit the composing suggestion
	            nextStatus = 0x071D0000;
	        }//if
	    }//if
		return nextStatus;
	}//OnUpdateSelection()
	@Override
	public void setKeyHandlerCB(KeyInputBufHandler.KeyInitListener l) {
	}//setKeyHandlerCB()
	@Override
	public void setKDB(int kdb, int value) {
	}//setKDB
	@Override
	public boolean isPredictionMode() {
		return false;
	}//isPredictionMode()
	
	@Override
	public boolean isInited() {
	    return isInited;
	}

	/**
	 * Releases the recognizer and the provider and marks the provider unloaded, so startInput must
	 * recreate and reload both.
	 */
	private void cleanFreeEngBuf()
	{
		if (mRecognize!=null)
		{
			mRecognize.finish();	
			mRecognize = null;
		}//if
		HTCIMMData.mCPProviderInit = false;
		if (mCimeProvider!=null)
		{
			mCimeProvider.releaseEngine();
			mCimeProvider = null;
		}//if	
	}//cleanFreeEngBuf()
	
	@Override
	public void refreshWCLCand(int idWCL, boolean bIsFullWCL) {
		int nSize = getWCLCount(idWCL,bIsFullWCL);
		mIMData.refFullWclCand = new CandContent[nSize];

		if (nSize == 0){
			return;
		}//if
		switch(idWCL){
		case 0:
			if (m_arrayStringWCL != null){
				for (int i = 0; i < nSize && i < m_arrayStringWCL.length; i++){
					mIMData.refFullWclCand[i] = new CandContent(m_arrayStringWCL[i]);
				}//for
			}//if
			break;
		case 1:
			if (HTCIMMData.mIsIMFAutoCompletion && mCompletions != null){
				for (int i = 0; i < nSize && i < mCompletions.length; i++){
					mIMData.refFullWclCand[i] = new CandContent(mCompletions[i].getText().toString());
				}//for
			}else{
				if (m_arrayStringNWPWCL != null){
					for (int i = 0; i < nSize && i < m_arrayStringNWPWCL.length; i++){
						mIMData.refFullWclCand[i] = new CandContent(m_arrayStringNWPWCL[i]);
					}//for
				}//if
			}//else
			break;
		default:
			break;
		}//switch	
	}//refreshWCL()
	
	/**
	 * Commits the pending word, clears the lists, then inserts a space or turns "letter + space"
	 * into ". " when two presses come within DOUBLE_SPACE_INTERVAL. For example, after "Hi " a
	 * second press 600 ms later reads "i ", deletes the space and commits ". ", giving "Hi. ".
	 */
	protected void doubleSpaceCheck(InputConnection inputContext){
		boolean bNeedToGenerateDblPeriod = false;

		if (m_nCandidateCount > 0) {
			confirmCandidateInEditor(inputContext);
			bNeedToGenerateDblPeriod = true;
			if (mAfterFindPhrase) { //for phrase recognize
				mAfterFindPhrase = false;
				m_arrayStringWCL = null;
			}//if
		}//if
		clearWCL();
		if (m_bApplyWordComplete){
        	//To clear XT9 word complete's Candidate buffer.
        	XT9DeleteAllChars();
        }//if
		
		if (SystemClock.uptimeMillis() - mLastSpaceTime < DOUBLE_SPACE_INTERVAL){
			CharSequence chSeq = mHTCIMM.getTextBeforeCursor(2);
			if (com.htc.sense.ime.util.IMELog.isLoggable(Log.VERBOSE))
			{
				com.htc.sense.ime.util.IMELog.i(DBG_TAG,DBG_CLASS+"handleSystemKeyDown() -> CharSequence = " + chSeq);
			}//if
			// Only an ASCII letter followed by a space gets the period. Any other pair, or an
			// unreadable context, just gets a space.
			if (chSeq==null || chSeq.length()!= 2 || Character.isLetter(chSeq.charAt(0))==false || chSeq.charAt(1)!= ' ')
			{
					mHTCIMM.commitText(" ", 1);	
					mLastSubmitPhrase="";
			}else{
				char cPrev = chSeq.charAt(0);
				if ((cPrev>='A' && cPrev<='Z') || (cPrev>='a' && cPrev<='z')){
					if (inputContext!=null)
						inputContext.beginBatchEdit();
					mHTCIMM.deleteSurroundingText(1, 0);
					mHTCIMM.commitText(". ", 2);
					mLastSubmitPhrase="";
					if (inputContext!=null)
						inputContext.endBatchEdit();
				}else{
					mHTCIMM.commitText(" ", 1);
					mLastSubmitPhrase="";
				}//else
			}//else
		}else{
			CharSequence chSeq = mHTCIMM.getTextBeforeCursor(1);
			if (chSeq==null || chSeq.length() != 1)
			{
					mHTCIMM.commitText(" ", 1);	
					mLastSubmitPhrase="";
			}else{
				char cPrev = chSeq.charAt(0);
				// After a CJK ideograph that was just committed from the list, an empty commit is
				// made instead of a space, so no space follows the word. An ideograph that was
				// already there still gets a space.
				if (cPrev>0x4dff && cPrev<=0x9fff){
					if (bNeedToGenerateDblPeriod)
						mHTCIMM.commitText("", 0);	
					else{
						mHTCIMM.commitText(" ", 1);	
						mLastSubmitPhrase="";
					}//else	
				}else{
					mHTCIMM.commitText(" ", 1);
					mLastSubmitPhrase="";
				}//else
			}//else
		}//else
		// The timestamp is taken after the commits, so the interval runs from the end of this
		// press.
		mLastSpaceTime = SystemClock.uptimeMillis();

	}//doubleSpaceCheck()
	
	/**
	 * When property 31 is 0, clears the recognizer's overlap cache, and also clears the lists if
	 * the stroke has points. An exception while reading the stroke is logged, and the cache is
	 * cleared afterwards anyway.
	 */
	public void resetPPStroke(){
		if(HTCIMMData.mPPConfigProperty.getProperty(31)== 0){
			try{
				if(HTCIMMData.m_stroke.getStrokePointSize()>0)
				{
					mRecognize.clearOverlapCache();
					clearWCL();
				}//if	
			}//try	
			catch (Exception e)
			{
				Log.i(DBG_TAG, "Can't case current SIP to Handwrite SIP");
			}//catch
			mRecognize.clearOverlapCache();
		}//if
	}//resetPPStroke()
	
	private void clearPPStroke(){
		try {
			if (HTCIMMData.mCurrSIP!=null)
				((IHandwritingSIP)(View)HTCIMMData.mCurrSIP).resetStrokeView();
		}//try
		catch (Exception e)
		{
			//catch Exception to make sure that StrokeView will always can be cleared.
			Log.i(DBG_TAG, "Can't case current SIP to Handwrite SIP");
		}//
		if (mRecognize!=null)
			mRecognize.clearOverlapCache();
	}//clearPPStroke()
	
	/**
	 * Maps a portrait SIP key position to a key code: position 3 to 32, 6 to 8 and 13 to 10; every
	 * other position maps to -1. onKeyDown rejects positions at or past the table length.
	 */
	int[] mapPortPPSIPKeyIDToKeyCode = new int [] {
		-1,
		-1,
		-1,
		32,
		-1,
		-1,
		8,
		-1,
		-1,
		-1,
		-1,
		-1,
		-1,
		10
	};//mapPortPPSIPKeyIDToKeyCode
	
	/**
	 * The same array object as the portrait table, so a change to one changes both.
	 */
	int[] mapPortPPHighSIPKeyIDToKeyCode = mapPortPPSIPKeyIDToKeyCode;

	/**
	 * Landscape positions: 5 maps to 32, 8 to 8 and 9 to 10; the rest map to -1.
	 */
	int[] mapLandPPSIPKeyIDToKeyCode = new int [] {
			-1,
			-1,
			-1,
			-1,
			-1,
			32,
			-1,
			-1,
			8,
			10
		};//mapLandPPSIPKeyIDToKeyCode
	
	@Override
	public boolean isNextWord(){
		//for auto commit last character when template changes
		boolean bIsNextWord = false;
		// True exactly when a phrase list is shown with nothing selected, as set at the end of
		// confirmUserSelection.
		if (m_nPredictIdx == -1){
			bIsNextWord = true;
		}//if
		return bIsNextWord;
	}//isNextWord()
	
	
	@Override	
	public int getUDBWordCount()
	{
		return -1;
	}//getUDBWordCount()	
			
	@Override	
	public boolean showSpellingPopup(){
		return false;
	}//showSpellingPopup()

	
	@Override
	public void updateTextSelectionColor(){
	}//updateTextSelectionColor

	@Override
	public boolean[] DHA_getAC_Start_With_CVB_detail() {
		return new boolean[]{};
	}//DHA_getAC_Start_With_CVB_detail()

	@Override
	public String[] DHA_getAC_CVB_words() {
		return new String[]{""};
	}//DHA_getAC_CVB_words()
	
	@Override
	public void fullWCLClosed() {
	}//fullWCLClosed()

	@Override
	public String getAutoCompleteWordTestData() {
		return "";
	}//getAutoCompleteWordTestData()
	
	@Override
	public boolean DHA_isFeatureSupport(){
		return false;
	}//DHA_isFeatureSupport()
	
	@Override
	public boolean DHA_isSuggestionGoodToBeSubmited(){
			return false;
	  }//DHA_isSuggestionGoodToBeSubmited()
		
	@Override
	public boolean DHA_isAC_Start_With_CVB(){
		return false;
	}//DHA_isAC_Start_With_CVB()
		
	@Override
	public String DHA_getExactWord(){
		return "";
	}//DHA_getExactWord()

	@Override
		public String  DHA_getCVB_Match_Str(){
			return "";
	}//DHA_getCVB_Match_Str()
		
	@Override
		public boolean DHA_isAC_Start_With_A(){
			return false;
	}//DHA_isAC_Start_With_A()
		
	@Override
		public String  DHA_getA_Match_Str(){
			return "";
	}//DHA_getA_Match_Str()
	
	/**
	 * Bound to the looper of the thread that constructs this object. Delivers the deferred slot 1
	 * completion display posted by buildWCL_AutoCompleteText, reading m_strAutoCompleteCandidate
	 * as it is when the message runs.
	 */
	Handler mHandler = new Handler(){
        public void handleMessage (Message msg){
		    if (IMELog.isLoggable(Log.VERBOSE)) {
				IMELog.d(false, DBG_TAG,DBG_CLASS+"handleMessage(): msg = " + msg);
		    } //if
		    switch(msg.what){
		    case MSG_SHOW_AUTO_COMPLETE:
		    	break;
		    case MSG_DELAY_SHOW_AUTO_COMPLETE:
		    	mHTCIMM.setWCLText(m_strAutoCompleteCandidate, -1, 1);
		    	break;
		    default:
		    	break;
		    }//switch
	    }//handleMessage()
	};//mHandler
	

}//class PPInputMethod
