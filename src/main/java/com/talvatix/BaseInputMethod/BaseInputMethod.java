/*
 * Implements the word-prediction typing engine that the host input method service delegates to:
 * key codes arrive through onKey, onText and the hardware key hooks and become composing text,
 * direct commits or separator handling. While predicting, typed keys build up in both mComposing,
 * the text shown underlined in the editor, and mWord, the key history Suggest reads; typing and
 * deleting rerun performUpdateSuggestions, which fills the candidate strip through
 * CandidateViewAdapter and picks mBestWord. A separator or a manual pick commits mBestWord or the
 * chosen suggestion, applies capitalization and may teach the word to the auto dictionary.
 * startInput must run first: it binds mInputView and calls onStartInput, which picks the active
 * keyboard through kbdm from the field's input type, decides whether prediction is on and attaches
 * or detaches dictionaries. The constructor records itself as the object getInstance returns.
 */
package com.talvatix.BaseInputMethod;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.MetaKeyKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.TalvatixIME.TalvatixIME;
import com.htc.sense.ime.ezsip.ExternalHWKBView;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.talvatix.BaseInputMethod.dictionaries.AddableDictionary;
import com.talvatix.BaseInputMethod.dictionaries.AutoDictionary;
import com.talvatix.BaseInputMethod.dictionaries.DictionaryAddOnAndBuilder;
import com.talvatix.BaseInputMethod.dictionaries.DictionaryFactory;
import com.talvatix.BaseInputMethod.dictionaries.ExternalDictionaryFactory;
import com.talvatix.BaseInputMethod.dictionaries.Suggest;
import com.talvatix.BaseInputMethod.dictionaries.TextEntryState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the BaseInputMethodContextProvider handed to the DictionaryFactory in
 * setDictionariesForCurrentKeyboard, with the host service serving as the Context.
 */
public class BaseInputMethod implements BaseInputMethodContextProvider{
	
    /**
     * Thirty seconds; onStartInput reloads dictionaries for a predicting field only when more time
     * than this has passed since mLastDictionaryRefresh, unless no main dictionary is attached.
     */
    protected static final long MINIMUM_REFRESH_TIME_FOR_DICTIONARIES = 30 * DateUtils.SECOND_IN_MILLIS;
    public static final String PREF_INPUT_LANGUAGE = "input_language";
    public static final String PREF_SELECTED_LANGUAGES = "selected_languages";
    public static final boolean DEBUG = false;
    private static final String TAG = "BaseInputMethod.BaseInputMethod";
    /**
     * Set by every constructor call, so getInstance returns the most recently built engine, or
     * null before one exists.
     */
    private static BaseInputMethod INSTANCE;
    protected CompletionInfo[] mCompletions;
    /**
     * Text of the word being composed as shown in the editor; a key translator may rewrite it, so
     * its length can differ from the number of keys in mWord.
     */
    protected StringBuilder mComposing = new StringBuilder();
    /**
     * Key history of the current word, which Suggest reads to build suggestions and which records
     * whether the first letter was capitalized.
     */
    protected WordComposer mWord = new WordComposer();
    /**
     * Keyboard view bound in startInput; the character, shift and capitalization paths dereference
     * it and assume startInput has run.
     */
    protected KeyboardView mInputView;
    protected AlertDialog mVoiceWarningDialog;
    protected boolean mPredictionOn;
    protected boolean mCompletionOn;
    /**
     * Word a separator commits through pickDefaultSuggestion; set by performUpdateSuggestions and
     * null when the suggestion list is empty.
     */
    protected CharSequence mBestWord;
    /**
     * Index in the latest suggestion list treated as the default pick; handleCharacter resets it
     * to 1 on every key and setSelectedSuggestion moves it.
     */
    protected int mBestWordIndex = 1;
    protected Suggest mSuggest;
    protected CandidateViewAdapter mCandidateView = null;
    /**
     * Set true by every onStartInput; when true, pickSuggestionManually follows a non-correcting
     * pick with a space.
     */
    protected boolean mAutoSpace;
    /**
     * When its first character equals the separator being typed, handleSeparator commits the typed
     * word instead of auto-correcting; handleDeleteLastCharacter clears it.
     */
    protected CharSequence mJustRevertedSeparator;
    /**
     * Records that a space was just inserted automatically, so a following Enter removes it and
     * certain selection moves clear the flag.
     */
    protected boolean mJustAddedAutoSpace;
    /**
     * Set to 2 in onCreate; prediction needs it above 0, and auto-dictionary learning in
     * checkAddToDictionary needs exactly 2.
     */
    protected int mCorrectionMode;
    private AutoDictionary mAutoDictionary;
    private AddableDictionary mUserDictionary;
    protected String mWordSeparators;
    /**
     * Set by pickDefaultSuggestion so that the next onUpdateSelection, which that commit causes,
     * skips its TextEntryState handling; onUpdateSelection clears it.
     */
    protected boolean mJustAccepted;
    /**
     * Keyboard manager that selects the active keyboard, reports which kind a keyboard is and
     * supplies the current key translator.
     */
    protected MNKeyboardManager kbdm;
    protected int mLastDisplayWidth;
    protected HTCIMEService mHTCIMM = null;
    TalvatixIME mTalvatixIME = null;
    /**
     * Wrapper handed out by getCurrentInputConnection; dropped in onFinishInput so the next field
     * gets a new one.
     */
    private InputConnectionAdapter mInputConnectionAdapter = null;
    /**
     * Meta key state updated through MetaKeyKeyListener in onKeyUp while prediction is on; zeroed
     * when a fresh (not restarting) input starts.
     */
    protected long mMetaState;
    protected boolean mCapsLock;
    protected boolean mAutoCorrectOn;
    protected boolean mPredicting;
    /**
     * newSelStart from the previous onUpdateSelection, used to tell a real cursor move from a
     * repeated report at the same place.
     */
    private int mLastSelectionStart;
    protected ExtractEditText extEditText;
	/**
	 * Set for password fields in onStartInput, when the extract view is also given a password
	 * transformation.
	 */
	protected boolean extractedEditTextIsPassword;
	protected Map<String, List<CharSequence>> mWordToSuggestions = new HashMap<String, List<CharSequence>>();
	
	/**
	 * Shared builder reused by getComposingSpan; the two span objects below are moved onto it on
	 * each call rather than created anew.
	 */
	private SpannableStringBuilder mSpanSB = new SpannableStringBuilder();
	private final UnderlineSpan UNDERLINE_SPAN = new UnderlineSpan();
	private final BackgroundColorSpan SELECTION_SPAN = new BackgroundColorSpan(0xFFA0A0A0);
	
	/**
	 * -1 marks the dictionaries as detached; onStartInput compares SystemClock.elapsedRealtime
	 * against this stamp to decide on a reload.
	 */
	protected long mLastDictionaryRefresh = -1;

    // Keep state of the input view
    protected boolean mWindowIsHidden;
    // Processing hard keys as soft key
    static final boolean PROCESS_HARD_KEYS = true;
	BroadcastReceiver mReceiver;

	/**
	 * The host service is stored before onCreate because onCreate reads resources through it; the
	 * candidate adapter is built after onCreate, so nothing in onCreate reaches the strip. As
	 * mPredictionOn is still false here, initSuggest leaves Suggest without dictionaries until
	 * onStartInput turns prediction on.
	 */
	public BaseInputMethod(HTCIMEService iMEService, TalvatixIME talvatixIME) {
		INSTANCE = this;
		mHTCIMM = iMEService;
		mTalvatixIME = talvatixIME;
		onCreate();
		mCandidateView = new CandidateViewAdapter(this);
	}
	
	@Override
	public Context getContext(){
		return mHTCIMM;
	}
	
	/**
	 * Returns the shared mSpanSB holding a copy of sb, underlined and gray-highlighted over its
	 * full length with exclusive ends; the next call overwrites it, so the result has to be used
	 * at once.
	 */
	protected SpannableStringBuilder getComposingSpan(CharSequence sb)
	{
		mSpanSB.clear();
		mSpanSB.append(sb);
		mSpanSB.setSpan(UNDERLINE_SPAN, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpanSB.setSpan(SELECTION_SPAN, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mSpanSB;
	}
	
	protected EditorInfo getCurrentInputEditorInfo(){
		return mHTCIMM.getCurrentInputEditorInfo();
	}
	
	/**
	 * Returns null when the host has no connection; otherwise the single wrapper, pointed at the
	 * connection the host holds now, so calls reach the current editor even after the host swaps
	 * connections.
	 */
	protected InputConnection getCurrentInputConnection(){
		InputConnection origIC = mHTCIMM.getCurrentInputConnection();
		if (origIC == null) {
			return null;
		}
		// Reuse one wrapper so that composing text is always shown with our spans
		if (mInputConnectionAdapter == null) {
			mInputConnectionAdapter = new InputConnectionAdapter(this, origIC, true);
		} else {
			mInputConnectionAdapter.setTarget(origIC);
		}
		return mInputConnectionAdapter;
	}
	
	protected void sendDownUpKeyEvents(int keyEventCode) {
		mHTCIMM.sendDownUpKeyEvents(keyEventCode);
	}
	
	protected boolean isExtractViewShown(){
		return mHTCIMM.isExtractViewShown();
	}

	protected void sendKeyChar(char charCode) {
		mHTCIMM.sendKeyChar(charCode);
	}
	
	protected boolean isInputViewShown() {
		return mHTCIMM.isInputViewShown();
	}
	
	/**
	 * mCurrSIP is either a KeyboardView or an ExternalHWKBView whose getEZSIP supplies the
	 * keyboard view; mInputView is bound before onStartInput because keyboard and shift handling
	 * read it.
	 */
	public void startInput(){
		if (HTCIMMData.mCurrSIP instanceof KeyboardView) {
			mInputView = (KeyboardView) HTCIMMData.mCurrSIP;
		} 
		else{
			mInputView = (KeyboardView) ((ExternalHWKBView) HTCIMMData.mCurrSIP).getEZSIP();
		}
		onStartInput(getCurrentInputEditorInfo(),false);
	}
	
	public void init(){}
	
	public void finishInput(){
		onFinishInput();
	}
	
	/**
	 * Counts Suggest's current list, the same list getSuggestions returns and the index-based
	 * picks below read from.
	 */
	public int getSuggestionsCount(){
		return mSuggest.getCurSugestions().size();
	}
	
	public List<CharSequence> getSuggestions(){
		return mSuggest.getCurSugestions();
	}

	protected Resources getResources() {
		return mHTCIMM.getResources();
	}

	protected boolean isFullscreenMode() {
		return mHTCIMM.isFullscreenMode();
	}

	/**
	 * Indexes past the end of Suggest's current list are ignored; otherwise the suggestion text is
	 * forwarded together with its index.
	 */
	public void pickSuggestionManually(int index) {
		if (index < mSuggest.getCurSugestions().size()){
			pickSuggestionManually(index, mSuggest.getCurSugestions().get(index));
		}
	}
	
	public void commitTyped(){
		commitTyped(getCurrentInputConnection());
	}
	
	/**
	 * While predicting, makes index the default pick, highlights it in the host's list and
	 * replaces the composing text in the editor with that suggestion; mWord keeps the typed keys,
	 * so suggestions are still computed from what was typed. Example: typed teh with list [teh,
	 * the, ten], index 2 shows ten, and when correction is allowed the next
	 * performUpdateSuggestions takes ten as mBestWord.
	 */
	public void setSelectedSuggestion(int index){
		if(mPredicting && index < mSuggest.getCurSugestions().size()){
			mBestWordIndex = index;
			mHTCIMM.setWCLSelByIndex(index);
			mComposing.setLength(0);
			mComposing.append(mSuggest.getCurSugestions().get(index));
			InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
            	ic.setComposingText(mComposing, 1);
            }
		}
	}

	protected boolean mAllowSuggestionsRestart = true;
	protected boolean mCurrentlyAllowSuggestionRestart = true;

	/**
	 * Passed to Suggest.setCorrectionMode; in performUpdateSuggestions either this or
	 * mShowSuggestions lets a valid typed word allow correction.
	 */
	protected boolean mQuickFixes = true;

	protected boolean mShowSuggestions = true;

	/**
	 * Passed to Suggest as the minimum word length for correction.
	 */
	protected int mMinimumWordCorrectionLength = 2;

	public static BaseInputMethod getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the separator characters from resources, creates the keyboard manager if needed, fixes
	 * the correction mode at 2 and builds Suggest once.
	 */
	public void onCreate() {
		mWordSeparators = getResources().getString(R.string.lxx_word_separators);

		initKeyboardManager();

		mCorrectionMode = 2;

		if (mSuggest == null) {
			initSuggest();
		}
	}

	/**
	 * Creates the default manager only when kbdm is unset, so repeated onCreate calls keep the
	 * existing one.
	 */
	protected void initKeyboardManager() {
		if(kbdm == null){
			kbdm = new BaseKeyboardManager();
		}
	}

	public static Context getAppContext() {
		return HTCIMEService.peekInstance();
	}

	/**
	 * Applies the quick-fix and show-suggestion flags and the minimum length to Suggest, then
	 * attaches or clears dictionaries according to mPredictionOn.
	 */
	private void initSuggest() {
		if (mSuggest == null)
			mSuggest = new Suggest(mHTCIMM);

		mSuggest.setCorrectionMode(mQuickFixes, mShowSuggestions);
		mSuggest.setMinimumWordLengthForCorrection(mMinimumWordCorrectionLength);
		setDictionariesForCurrentKeyboard();
	}

	/**
	 * Resets per-field state, chooses the active keyboard and whether prediction and completions
	 * are on from the field's input type, then refreshes dictionaries and shift state; when
	 * restarting, composing text and meta state are kept.
	 */
	public void onStartInput(EditorInfo attribute, boolean restarting) {

		updateCandidates();
		if (!restarting) {
			// Clear shift states.
			mMetaState = 0;
			mComposing.setLength(0);
		}

		mPredictionOn = false;
		mCompletionOn = false;
		mCompletions = null;
		mAutoSpace = true;
		extractedEditTextIsPassword = false;

		// We are now going to initialize our state based on the type of
		// text being edited.
		switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_TEXT:

			// Text fields reopen the keyboard the manager used last; the password branch below
			// replaces it with keyboard 0.
			kbdm.initializeActiveKeyboard(kbdm.getLastKeyboardIndex(), getCurrentInputEditorInfo());

			mPredictionOn = true;

			// We now look for a few special variations of text that will
			// modify our behavior.
			int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
			// Password fields get keyboard 0 and no prediction, and the extract view, when shown,
			// masks its text.
			if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
				kbdm.initializeActiveKeyboard(0, getCurrentInputEditorInfo());
				mPredictionOn = false;
				if (isExtractViewShown()) {
					extractedEditTextIsPassword = true;
					if(extEditText != null){
						extEditText.setTransformationMethod(new PasswordTransformationMethod());	
					}
				}
			} else if (variation == InputType.TYPE_TEXT_VARIATION_FILTER || variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
					|| variation == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS || variation == InputType.TYPE_TEXT_VARIATION_PERSON_NAME) {
				// Filter, web edit and person-name fields, and the listed flag value, turn
				// prediction off.
				mPredictionOn = false;
			} else if (variation != InputType.TYPE_TEXT_VARIATION_NORMAL
					&& (attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				// Other non-normal text variations flagged for auto-complete use the editor's
				// completions instead of predictions, and completions are turned on only in
				// fullscreen mode.
				mPredictionOn = false;
				mCompletionOn = isFullscreenMode();
			}

			break;

		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
			// Number and date fields use keyboard 2 with prediction left off; a numeric password
			// sets the password flag even when the extract view is not shown.
			kbdm.setActiveKeyboard(2);
			if ((attribute.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
				extractedEditTextIsPassword = true;
				if (isExtractViewShown()) {
					if(extEditText != null){
						extEditText.setTransformationMethod(new PasswordTransformationMethod());
					}
				}
			}
			break;

		case InputType.TYPE_NULL:
		default:
			// Fields with no input class, and any class not listed, use keyboard 0.
			kbdm.setActiveKeyboard(0);
			break;
		}

		// Apply the selected keyboard to the input view.
		kbdm.getActiveKeyboard().setImeOptions(getResources(), attribute.imeOptions);

		if (mSuggest != null) {
			mSuggest.setCorrectionMode(mQuickFixes, mShowSuggestions);
		}
		// Prediction needs a positive correction mode; with mCorrectionMode fixed at 2 this keeps
		// the choice made from the input type.
		mPredictionOn = mPredictionOn && mCorrectionMode > 0;

		if (mCandidateView != null)
			mCandidateView.setSuggestions(null, false, false, false);

		// Predicting fields reload dictionaries when more than 30 seconds have passed since the
		// last load or no main dictionary is attached; e.g. a load 10 seconds ago with a main
		// dictionary present is reused. Non-predicting fields always go through
		// setDictionariesForCurrentKeyboard, which then detaches every dictionary.
		if (mPredictionOn) {
			if (SystemClock.elapsedRealtime() - mLastDictionaryRefresh > MINIMUM_REFRESH_TIME_FOR_DICTIONARIES) {
				setDictionariesForCurrentKeyboard();
			} else if (mSuggest.isMainDictionaryNull()) {
				setDictionariesForCurrentKeyboard();
			}
		} else {
			setDictionariesForCurrentKeyboard();
		}
		updateShiftKeyState(attribute);
	}

	/**
	 * This is called when the user is done editing a field. We can use this to
	 * reset our state.
	 */
	public void onFinishInput() {
		mComposing.setLength(0);
		mPredicting = false;
		updateCandidates();
		mCapsLock = false;
		kbdm.getActiveKeyboard().setShifted(false);
		kbdm.setActiveKeyboard(0);
		if (mInputView != null) {
			mInputView.closing();
		}
		// Dropping the wrapper makes the next getCurrentInputConnection build a new one for the
		// next field.
		mInputConnectionAdapter = null;
		if (mAutoDictionary != null)
			mAutoDictionary.flushPendingWrites();
		System.gc();
	}

	/**
	 * While predicting, a selection that leaves the end of the composing region and differs from
	 * the last reported start ends the composition: local state is cleared and finishComposingText
	 * leaves the text in the editor. Example: composing at 10 to 13, a tap at 5 gives newSelStart
	 * 5, which is not candidatesEnd 13, so composing stops. When not predicting and not right
	 * after a default pick, a move after an auto-accepted word resets TextEntryState and clears
	 * the auto-space flag.
	 */
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		if (mComposing.length() > 0 && mPredicting) {
			if (newSelStart != candidatesEnd || newSelEnd != candidatesEnd) {
				if (mLastSelectionStart != newSelStart) {
					mComposing.setLength(0);
					mPredicting = false;
					postUpdateSuggestions();
					TextEntryState.reset();
					InputConnection ic = getCurrentInputConnection();
					if (ic != null) {
						ic.finishComposingText();
					}
				}
			}
		} else if (!mPredicting && !mJustAccepted) {
			switch (TextEntryState.getState()) {
			case ACCEPTED_DEFAULT:
				TextEntryState.reset();
				mJustAddedAutoSpace = false;
				break;
			case SPACE_AFTER_PICKED:
				mJustAddedAutoSpace = false;
				break;
			}
		}
		// Consumes the one-shot flag from pickDefaultSuggestion, then refreshes shift and records
		// the start for the next comparison.
		mJustAccepted = false;
		updateShiftKeyState(getCurrentInputEditorInfo());

		mLastSelectionStart = newSelStart;
	}

	/**
	 * Accepts editor completions when completion mode is on, or in fullscreen with a non-null
	 * array; null completions clear the strip, otherwise the texts of the non-null entries are
	 * shown and mBestWord is cleared.
	 */
	public void onDisplayCompletions(CompletionInfo[] completions) {
		if (mCompletionOn || (isFullscreenMode() && completions != null)) {
			mCompletions = completions;
			mCompletionOn = true;
			if (mCandidateView != null && completions == null) {
				mCandidateView.setSuggestions(null, false, false, false);
			} else {
				List<CharSequence> stringList = new ArrayList<CharSequence>();
				for (int i = 0; i < (completions != null ? completions.length : 0); i++) {
					CompletionInfo ci = completions[i];
					if (ci != null)
						stringList.add(ci.getText());
				}
				setSuggestions(stringList, true, true, true);
				mBestWord = null;
			}
		}
	}

	/**
	 * Consumes Delete only when there is composing text, routing it through onKey with code 8 so
	 * the composing word shrinks; every other case returns false so the host handles the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0 && mInputView != null) {
			}
			break;
		case KeyEvent.KEYCODE_DEL:
			if (mComposing.length() > 0) {
				onKey(8, null);
				success = true;
			}
			break;
		default:
			break;
		}

		return success;
	}

	/**
	 * Tracks meta-key releases only while prediction is on, then lets the host service handle the
	 * key.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mPredictionOn) {
			mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState, keyCode, event);
		}
		return mHTCIMM.onKeyUp(keyCode, event);
	}

	/**
	 * Commits the composing text as typed and counts it in the auto dictionary with weight 1,
	 * doing nothing unless predicting; handleCharacter clears mComposing when the next word
	 * starts.
	 */
	private void commitTyped(InputConnection inputConnection) {
		if (mPredicting) {
			mPredicting = false;
			if (mComposing.length() > 0) {
				if (inputConnection != null) {
					inputConnection.commitText(mComposing, 1);
				}
				addToDictionaries(mComposing, 1);
			}
			postUpdateSuggestionsNow();
		}
	}

	/**
	 * Helper to determine if a given character code is alphabetic.
	 */
	protected boolean isAlphabet(int code) {
		return Character.isLetter(code);
	}

	/**
	 * Helper to send a key down / key up pair to the current editor.
	 */
	private void keyDownUp(int keyEventCode) {
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {
			inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
			inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}
	}

	/**
	 * Helper to send a character to the editor as raw key events.
	 */
	private void sendKey(int keyCode) {
		switch (keyCode) {
		case '\n':
			keyDownUp(KeyEvent.KEYCODE_ENTER);
			break;
		default:
			if (keyCode >= '0' && keyCode <= '9') {
				keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
			} else {
				getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
			}
			break;
		}
	}

	/**
	 * Routes one key code: arrow codes become key events, 9374 inserts .com, separators go to
	 * handleSeparator when the strip exists and the keyboard predicts, 8 deletes, -1 shifts, -4
	 * closes and everything else is a character; code 0 is ignored.
	 */
	public void onKey(int primaryCode, int[] keyCodes) {
		if(primaryCode == KeyEvent.KEYCODE_DPAD_UP || primaryCode == KeyEvent.KEYCODE_DPAD_DOWN || primaryCode == KeyEvent.KEYCODE_DPAD_LEFT || primaryCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			keyDownUp(primaryCode);
		} else if (primaryCode == 9374) {
			insertDotCom();
		} else if (primaryCode != 0) {
			if (isWordSeparator(primaryCode)) {
				// Handle separator
				if (mCandidateView != null && currentKeyboardHasPrediction()) {
					handleSeparator(primaryCode);
				} else {
					// Without prediction, a pending composition is committed before the separator
					// so the two reach the editor in typing order.
					if (mComposing.length() > 0) {
						commitTyped(getCurrentInputConnection());
					}
					sendKey(primaryCode);
					// Code 2404 also runs dubleDanda, matching the check handleSeparator makes on
					// the predicting path.
					if(primaryCode == 2404){
						Log.i(TAG, "-------> Calling doubleDanda()");
						dubleDanda();
					}
					updateShiftKeyState(getCurrentInputEditorInfo());
				}
			} else if (primaryCode == 8) {
				handleDeleteLastCharacter(false);
			} else if (primaryCode == -1) {
				handleShift(false);
			} else if (primaryCode == -4) {
				handleClose();
				return;
			} else {
				handleCharacter(primaryCode, keyCodes);
			}
			// Remember the last key for the key translator
			if (primaryCode == 8 || primaryCode >0)
				if(kbdm.getCurrentKeyTranslator() != null){
					kbdm.getCurrentKeyTranslator().setPrevKeyCode(primaryCode);
				}
		}
	}

	/**
	 * Commits any composition and then the text inside one batch edit so the editor sees a single
	 * change; with no connection nothing happens.
	 */
	public void onText(CharSequence text) {
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection == null)
			return;
		inputConnection.beginBatchEdit();
		if (mComposing.length() > 0) {
			commitTyped(inputConnection);
		}
		inputConnection.commitText(text, 0);
		inputConnection.endBatchEdit();
		updateShiftKeyState(getCurrentInputEditorInfo());
	}

	/**
	 * Update the shift key state of the keyboard if needed.
	 */
	protected void updateShiftKeyState(EditorInfo attr) {
		// Letter keyboards are shifted by caps lock, or on auto-cap keyboards also when the editor
		// reports a caps mode at the cursor; symbol keyboards swap between plain and shifted
		// symbols by caps lock; other keyboards are left as they are.
		if (attr != null && mInputView != null) {
			MNKeyboard keyboard = (MNKeyboard) mInputView.getKeyboard();
			if (kbdm.isLettersKeyboard(keyboard) || kbdm.isLettersShiftedKeyboard(keyboard)) {
				int caps = 0;
				EditorInfo ei = getCurrentInputEditorInfo();
				if (ei != null && ei.inputType != InputType.TYPE_NULL) {
					caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
				}
				if (kbdm.isAutoCapKeyboard(keyboard)) {
					mInputView.getKeyboard().setShifted(mCapsLock || caps != 0);
				} else {
					mInputView.getKeyboard().setShifted(mCapsLock);
				}
			} else if (kbdm.isSymbolKeyboard(keyboard)) {
				mInputView.setKeyboard(mCapsLock ? kbdm.getSymbolsShiftedKeyboard().getKeyboard() : kbdm.getSymbolsKeyboard().getKeyboard());
				mInputView.getKeyboard().setShifted(mCapsLock);
			}
		}
	}

	/**
	 * Shows the composing text as the only candidate, or clears the candidates.
	 */
	protected void updateCandidates() {
		// Skipped in completion mode, where onDisplayCompletions fills the strip.
		if (!mCompletionOn) {
			if (mComposing.length() > 0) {
				ArrayList<CharSequence> list = new ArrayList<CharSequence>();
				list.add(mComposing);
				setSuggestions(list, true, true, false);
			} else {
				setSuggestions(null, false, false, false);
			}
		}
	}

	/**
	 * Forwards to the adapter when it exists; while the constructor is still in onCreate the
	 * adapter is null and the call does nothing.
	 */
	public void setSuggestions(List<CharSequence> suggestions, boolean completions, boolean typedWordValid, boolean haveMinimalSuggestion) {
		if (mCandidateView != null) {
			mCandidateView.setSuggestions(suggestions, completions, typedWordValid, haveMinimalSuggestion);
		}
	}

	/**
	 * While predicting, removes the last composing character and key and refreshes suggestions,
	 * ending prediction once the word is empty; an empty composition deletes the editor character
	 * instead. Outside prediction, deletes one character before the cursor, or sends a Delete key
	 * event when the editor reports none, so the editor can act on it.
	 */
	private void handleDeleteLastCharacter(boolean forKey) {
		boolean deleteChar = false;
		InputConnection ic = getCurrentInputConnection();
		if (mPredicting) {
			final int length = mComposing.length();
			if (length > 0) {
				mComposing.delete(length - 1, length);
				mWord.deleteLast();
				ic.setComposingText(mComposing, 1);
				if (mComposing.length() == 0) {
					mPredicting = false;
				}
				postUpdateSuggestions();
			} else {
				ic.deleteSurroundingText(1, 0);
			}
		} else {
			deleteChar = true;
		}
		if(deleteChar){
			CharSequence charBeforeCursor = ic.getTextBeforeCursor(1, 0);  
			int charCount = TextUtils.isEmpty(charBeforeCursor) ? 0 : charBeforeCursor.length();  
			if(charCount > 0){
				ic.deleteSurroundingText(1,0);
			} else {
				sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			}
		}
		mJustRevertedSeparator = null;
	}

	/**
	 * On letter keyboards a tap cycles: unshifted becomes shifted, shifted without lock becomes
	 * caps lock, locked becomes unshifted; a double tap turns both off. Symbol keyboards only
	 * toggle shifted.
	 */
	protected void handleShift(boolean doubleTapped) {
		if (mInputView == null) {
			return;
		}

		MNKeyboard currentKeyboard = (MNKeyboard) mInputView.getKeyboard();
		String currentKeyboardName = currentKeyboard.getName();
		if (kbdm.isSymbolKeyboard(currentKeyboardName)) {
			currentKeyboard.setShifted(!currentKeyboard.isShifted());
		} else {
			boolean shifted;
			if (doubleTapped) {
				mCapsLock = false;
				shifted = false;
			} else if (!currentKeyboard.isShifted()) {
				mCapsLock = false;
				shifted = true;
			} else if (currentKeyboard.isShiftLocked()) {
				mCapsLock = false;
				shifted = false;
			} else {
				mCapsLock = true;
				shifted = true;
			}
			currentKeyboard.setShifted(shifted);
			currentKeyboard.setShiftLocked(mCapsLock);
		}
	}

	/**
	 * Inside one batch edit, either auto-commits the best suggestion or commits the typed word,
	 * then types the separator and applies the double-space and double-mark rules. mAutoCorrectOn
	 * is set true just above, so auto-pick is skipped only for an apostrophe, for a separator
	 * matching mJustRevertedSeparator, or when prediction is off.
	 */
	private void handleSeparator(int primaryCode) {
		// Handle separator
		mAutoCorrectOn = true;
		boolean pickedDefault = false;
		InputConnection ic = getCurrentInputConnection();
		if(ic != null){
			ic.beginBatchEdit();
		}
		if (mPredicting) {
			if (mAutoCorrectOn && primaryCode != '\'' && (mJustRevertedSeparator == null || mJustRevertedSeparator.length() == 0 || mJustRevertedSeparator
					.charAt(0) != primaryCode)
					&& isPredictionOn()) {
				pickedDefault = pickDefaultSuggestion();
				Log.i(TAG, "   Picked default suggestion: " + pickedDefault);
				if (primaryCode == ' ') {
					// Picked default suggestion while pressing <space>
					// should not produce double space.
					mJustAddedAutoSpace = true;
				}
			} else {
				commitTyped(ic);
			}
		}
		// An Enter right after an automatic space removes that space first, so the line does not
		// end with it.
		if (mJustAddedAutoSpace && primaryCode == '\n') {
			removeTrailingSpace();
			mJustAddedAutoSpace = false;
		}
		sendKeyChar((char) primaryCode);
		TextEntryState.typedCharacter((char) primaryCode, true);
		if (primaryCode == ' ') {
			doubleSpace();
		} else if(primaryCode == 2404){
			dubleDanda();
		}
		if (pickedDefault && mBestWord != null) {
			TextEntryState.acceptedDefault(mWord.getTypedWord(), mBestWord);
		}
		updateShiftKeyState(getCurrentInputEditorInfo());
		if(ic != null){
			ic.endBatchEdit();
		}
		// The separator ends the word, so the translator's local composition is cleared.
		if(kbdm.getCurrentKeyTranslator() != null){
			kbdm.getCurrentKeyTranslator().clearLocalComposition();
		}
	}

	/**
	 * Starts a new word when prediction is on and none is in progress, and caps the word at 64
	 * composing characters, so the 65th key is dropped. Letter keyboards compose while predicting
	 * and otherwise commit at once, re-translating the word before the cursor when the translator
	 * rewrites earlier characters; other keyboards commit the character directly.
	 */
	protected void handleCharacter(int primaryCode, int[] keyCodes) {

		if (isPredictionOn() && !mPredicting) {
			mPredicting = true;
			mComposing.setLength(0);
			mWord.reset();
		}

		mBestWordIndex = 1;
		
		if (mComposing.length() >= 64) {
			return;
		}
		// Shift applies only while the input view is shown; e.g. a becomes A.
		if (isInputViewShown() && mInputView.getKeyboard().isShifted()) {
			primaryCode = Character.toUpperCase(primaryCode);
		}

		MNKeyboard currentKeyboard = (MNKeyboard) mInputView.getKeyboard();
		String currentKeyboardName = currentKeyboard.getName();

		InputConnection inputConnection = getCurrentInputConnection();

		if (kbdm.isLettersKeyboard(currentKeyboard) || kbdm.isLettersShiftedKeyboard(currentKeyboard)) {
			MNKeyTranslator kt = kbdm.getCurrentKeyTranslator();

			if (mPredicting) {
				// A shifted first key marks the word as capitalized, which preferCapitalization
				// reads when a suggestion is committed.
				if (mInputView != null && mInputView.getKeyboard().isShifted() && mWord.cursorPosition() == 0) {
					mWord.setFirstCharCapitalized(true);
				}
				// A translator that rewrites earlier characters returns a new composition that
				// replaces mComposing, while mWord still gains just the one key.
				if(kt != null && kt.modifiesPreviousChars()){
					mComposing = kt.translateComposition(mComposing, primaryCode, mInputView.getKeyboard().isShifted());
				} else {
					mComposing.append((char) primaryCode);
				}
				if(inputConnection != null){
					inputConnection.setComposingText(mComposing, 1);
				}
				// With a predicting keyboard the key joins mWord and suggestions are recomputed;
				// otherwise the strip shows the composing text itself.
				if (mCandidateView != null && currentKeyboardHasPrediction()) {
					mWord.add(primaryCode, keyCodes);
					postUpdateSuggestions();
				} else {
					updateCandidates();
				}
			} else {
				StringBuilder textToCommit = new StringBuilder();
				// Keyboards whose name starts with English bypass the translator and commit the
				// raw character.
				if (kt != null && !currentKeyboardName.startsWith("English")) {
					if (kt.modifiesPreviousChars()) {
						// Re-translate the word before the cursor together with the new key
						CharSequence existingTextBeforeCursor = inputConnection.getTextBeforeCursor(50, 0);
						int wordStart;
						// Scans back from the cursor for the last space among the up to 50
						// characters read. Example: hello wor stops at index 5, so wordStart
						// becomes 6 and wor is re-translated.
						for (wordStart = existingTextBeforeCursor.length() - 1; wordStart >= 0 && existingTextBeforeCursor.charAt(wordStart) != ' '; wordStart--) {
						}
						// With no space, all the text read so far is re-translated.
						if (wordStart >= 0) {
							int length = existingTextBeforeCursor.length();
							wordStart++;
							existingTextBeforeCursor = existingTextBeforeCursor.subSequence(wordStart, length);
						}
						// The old word is deleted and its translation committed in one batch edit
						// so the editor shows one replacement; for wor, 3 characters are removed
						// before the new text goes in.
						textToCommit = kt.translateComposition(new StringBuilder().append(existingTextBeforeCursor), primaryCode, mInputView.getKeyboard().isShifted());
						inputConnection.beginBatchEdit();
						inputConnection.deleteSurroundingText(existingTextBeforeCursor.length(), 0);
						inputConnection.commitText(textToCommit.toString(), 1);
						inputConnection.endBatchEdit();
					} else {
						// A translator that works key by key maps only this key.
						textToCommit = kt.translateComposition(primaryCode, mInputView.getKeyboard().isShifted());
						inputConnection.commitText(textToCommit.toString(), 1);
					}
				} else {
					textToCommit.append((char) primaryCode);
					inputConnection.commitText(textToCommit.toString(), textToCommit.length());
				}
			}
		} else {
			// Non-letter keyboards commit the character as typed, with no composing.
			StringBuilder textToCommit = new StringBuilder();
			textToCommit.append((char) primaryCode);
			inputConnection.commitText(textToCommit.toString(), textToCommit.length());
		}
	}

	/**
	 * Adds the text to mWord, each character as its own key code, and to mComposing. In completion
	 * mode the typed word is shown as composing text; while predicting the whole composition is
	 * committed; otherwise the text is committed directly and trimmed back off mComposing, leaving
	 * it as before.
	 */
	@Override
	public void appendCharactersToInput(CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			mWord.add(c, new int[] { c });
		}
		mComposing.append(text);
		if (mCompletionOn) {
			getCurrentInputConnection().setComposingText(mWord.getTypedWord(), 1);
		} else if (mPredicting) {
			commitTyped(getCurrentInputConnection());
		} else {
			getCurrentInputConnection().commitText(text, 1);
			mComposing.setLength(mComposing.length() - text.length());
		}
		updateShiftKeyState(getCurrentInputEditorInfo());
	}

	/**
	 * Takes characters from the composition when there is one and deletes editor text only when
	 * nothing is being composed. Example: composing hello, 2 gives hel; composing hi, 5 clears the
	 * composition and deletes no editor text. An emptied composition is still sent as empty
	 * composing text, which removes it from the editor.
	 */
	@Override
	public void deleteLastCharactersFromInput(int characters) {
		if (characters == 0) {
			return;
		}
		boolean composingChanged = false;
		final int length = mComposing.length();
		if (length > 0) {
			if (length > characters) {
				mComposing.delete(length - characters, length);
				for (int i = characters; i > 0; --i) {
					mWord.deleteLast();
				}
				composingChanged = true;
			} else {
				mComposing.setLength(0);
				mWord.reset();
				composingChanged = true;
			}
		}
		final InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			if (composingChanged) {
				ic.setComposingText(mComposing, 1);
			} else {
				ic.deleteSurroundingText(characters, 0);
			}
		}
		updateShiftKeyState(getCurrentInputEditorInfo());
	}

	/**
	 * Commits the typed word before hiding so it is not lost; errors from closing the view are
	 * logged and ignored.
	 */
	protected void handleClose() {
		commitTyped(getCurrentInputConnection());
		mHTCIMM.requestHideSelf(0);
		if(mInputView != null){
			try{
				mInputView.closing();
			} catch(Exception e){
				Log.i(TAG, "mInputView has not been initialised.");
			}
		}
	}

	protected String getWordSeparators() {
		return mWordSeparators;
	}
	
	/**
	 * A code is a separator if it is in the resource separator string, is a non-letter between
	 * 0x20 and 0x7F (so ASCII digits, space and punctuation count), or falls in the further ranges
	 * and characters listed. Example: 5 and the comma are separators, a is not.
	 */
	public boolean isWordSeparator(int code) {
		String separators = getWordSeparators();
		return separators.contains(String.valueOf((char) code)) || (code >= 0x20 && code <= 0x7F && !isAlphabet(code)) || (code >= 0x0966 && code <= 0x096F) || "\u0950\u0964\u0965\u097d\u093d\u0970".indexOf((char)code) >=0 || "١٢٣٤٥٦٧٨٩٠؛،؟)(><}{'.".indexOf((char)code) >=0 || (code >= 0x0BE6 && code <= 0x0BFA);
	}

	/**
	 * In completion mode commits the editor's CompletionInfo at that index; otherwise commits the
	 * suggestion, teaches a first-slot pick with weight 3, records the acceptance against the
	 * typed word still held in mComposing and adds a space unless correcting. The batch edit is
	 * ended in finally, so the early return from the completion branch also closes it.
	 */
	public void pickSuggestionManually(int index, CharSequence suggestion) {
		boolean correcting = TextEntryState.isCorrecting();
		InputConnection ic = getCurrentInputConnection();
		if(ic != null){
			ic.beginBatchEdit();
		}
		try {
			if (mCompletionOn && mCompletions != null && index >= 0 && index < mCompletions.length) {
				CompletionInfo ci = mCompletions[index];
				if(ic != null){
					ic.commitCompletion(ci);
				}
				if (mCandidateView != null) {
					mCandidateView.clear();
				}
				updateShiftKeyState(getCurrentInputEditorInfo());
				return;
			}
			pickSuggestion(suggestion, correcting);
			if (index == 0) {
				addToDictionaries(suggestion, 3);
			}

			TextEntryState.acceptedSuggestion(mComposing.toString(), suggestion);

			// Follow it with a space
			if (mAutoSpace && !correcting) {
				sendSpace();
				mJustAddedAutoSpace = true;
			}
			// The add-to-dictionary hint is for a first-slot pick that Suggest knows in neither
			// its own nor its lowercase form.
			final boolean showingAddToDictionaryHint = index == 0 && mCorrectionMode > 0 && !mSuggest.isValidWord(suggestion)
					&& !mSuggest.isValidWord(suggestion.toString().toLowerCase());

			if (!correcting) {
				// Fool the state watcher so that a subsequent backspace will not do a revert
				TextEntryState.typedCharacter(' ', true);
				setNextSuggestions();
			} else if (!showingAddToDictionaryHint) {
				// If we're not showing the add to dictionary hint, we need to set the state
				// to reset
				// so that the next backspace press will work
				clearSuggestions();
			}
			if (showingAddToDictionaryHint && mCandidateView != null) {
				mCandidateView.showAddToDictionaryHint(suggestion);
			}
		} finally {
			if(ic != null){
				ic.endBatchEdit();
			}
		}
	}

	/**
	 * Caps lock upper-cases the whole word; otherwise a capitalized first key or an active shift
	 * upper-cases only the first letter, e.g. the becomes The. The word is committed, prediction
	 * ends and the strip is cleared, then the empty next-word list is shown unless correcting.
	 */
	protected void pickSuggestion(CharSequence suggestion, boolean correcting) {

		if (mCapsLock) {
			suggestion = suggestion.toString().toUpperCase();
		} else if (preferCapitalization() || (mInputView != null && mInputView.getKeyboard().isShifted())) {
			if(suggestion != null && suggestion.length() > 0){
				suggestion = Character.toUpperCase(suggestion.charAt(0)) + suggestion.subSequence(1, suggestion.length()).toString();
			}
		}
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(suggestion, 1);
		}
		mPredicting = false;
		if (mCandidateView != null)
			mCandidateView.setSuggestions(null, false, false, false);

		if (!correcting) {
			setNextSuggestions();
		}

		updateShiftKeyState(getCurrentInputEditorInfo());
	}

	/**
	 * Shows an empty list, which the adapter treats like null and clears the candidate text.
	 */
	protected void setNextSuggestions() {
		setSuggestions(new ArrayList<CharSequence>(), false, false, false);
	}
	
	public void onRelease(int primaryCode) {
	}

	protected void postUpdateSuggestions() {
		postUpdateSuggestions(100);
	}
	/**
	 * Calls performUpdateSuggestions directly, so mBestWord is already updated when this returns;
	 * pickDefaultSuggestion relies on that.
	 */
	protected void postUpdateSuggestions(long delay) {
		performUpdateSuggestions();
	}
	protected void postUpdateSuggestionsNow() {
		postUpdateSuggestions(0);
	}
	protected boolean isPredictionOn() {
		return mPredictionOn;
	}

	protected boolean shouldCandidatesStripBeShown(){
		return true;
	}

	/**
	 * Gets Suggest's list for mWord, decides whether auto-correction is allowed, shows the list
	 * and chooses mBestWord. Correction is allowed by Suggest's minimal-correction flag or by a
	 * valid typed word, but never for mostly-capital words or while correcting. Example: typed teh
	 * not valid, list [teh, the, ten], index 1 gives mBestWord the; had teh been valid with index
	 * 1, the typed word is kept.
	 */
	protected void performUpdateSuggestions() {
		if (mSuggest == null)
			return;

		if (!mPredicting) {
			if (mCandidateView != null) {
				mCandidateView.setSuggestions(null, false, false, false);
			}
			return;
		}

		List<CharSequence> stringList = mSuggest.getSuggestions(mWord, false);
		boolean allowsCorrection = mSuggest.hasMinimalCorrection();
		boolean typedWordValid = mSuggest.isValidWord(mWord.getTypedWord());
		// With a capitalized first letter, the lowercase form of the typed word also counts as
		// valid.
		if (preferCapitalization()) {
			typedWordValid = typedWordValid || mSuggest.isValidWord(mWord.getTypedWord().toString().toLowerCase());
		}

		if (mShowSuggestions || mQuickFixes) {
			allowsCorrection |= typedWordValid;
		}
		// Don't auto-correct words with multiple capital letter
		allowsCorrection &= !mWord.isMostlyCaps();
		allowsCorrection &= !TextEntryState.isCorrecting();
		if (mCandidateView != null) {
			mCandidateView.setSuggestions(stringList, false, typedWordValid, allowsCorrection);
		}
		if (stringList.size() > 0) {
			if (allowsCorrection && (!typedWordValid || (mBestWordIndex > 1)) && stringList.size() > mBestWordIndex) {
				mBestWord = stringList.get(mBestWordIndex);
			} else {
				mBestWord = mWord.getTypedWord();
			}
		} else {
			mBestWord = null;
		}

	}

	/**
	 * Commits the chosen word to the text field and saves it for later retrieval.
	 */
	protected boolean pickDefaultSuggestion() {
		boolean result = true;

		// Complete any pending candidate query first
		postUpdateSuggestionsNow();
		// Returns false and commits nothing when no best word exists, as after an empty suggestion
		// list.
		if (mBestWord != null) {
			TextEntryState.acceptedDefault(mWord.getTypedWord(), mBestWord);
			mJustAccepted = true;
			pickSuggestion(mBestWord);
			// Add the word to the auto dictionary if it's not a known word
			addToDictionaries(mBestWord, 1);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Applies the same capitalization and commit as the two-argument form but returns the
	 * committed text and does not show the next-word list; pickDefaultSuggestion uses it.
	 */
	protected CharSequence pickSuggestion(CharSequence suggestion) {
		if (mCapsLock) {
			suggestion = suggestion.toString().toUpperCase();
		} else if (preferCapitalization() || (mInputView != null && mInputView.getKeyboard().isShifted())) {
			if(suggestion.length() > 0){
				suggestion = Character.toUpperCase(suggestion.charAt(0)) + suggestion.subSequence(1, suggestion.length()).toString();
			}
		}
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(suggestion, 1);
		}
		mPredicting = false;
		mCandidateView.setSuggestions(null, false, false, false);
		updateShiftKeyState(getCurrentInputEditorInfo());
		return suggestion;
	}

	/**
	 * Refreshes shift right after the space so auto-capitalization can follow it.
	 */
	protected void sendSpace() {
		sendKeyChar(' ');
		updateShiftKeyState(getCurrentInputEditorInfo());
	}

	/**
	 * Deletes a character only when the single character before the cursor is a space.
	 */
	protected void removeTrailingSpace() {
		InputConnection ih = getCurrentInputConnection();
		if (ih != null) {
			CharSequence textBeforeCursor = ih.getTextBeforeCursor(1, 0);
			if (textBeforeCursor != null && textBeforeCursor.length() == 1 && textBeforeCursor.charAt(0) == ' ') {
				ih.deleteSurroundingText(1, 0);
			}
		}
	}

	/**
	 * Adds with frequency 128; returns false when no user dictionary has been created yet or the
	 * word is null.
	 */
	public boolean addWordToDictionary(String word) {
		if (mUserDictionary != null && word != null) {
			mUserDictionary.addWord(word, 128);
			return true;
		} else {
			return false;
		}
	}

	protected void addToDictionaries(CharSequence suggestion, int frequencyDelta) {
		checkAddToDictionary(suggestion, frequencyDelta);
	}

	/**
	 * Adds to the AutoDictionary
	 */
	protected void checkAddToDictionary(CharSequence suggestion, int frequencyDelta) {
		if (suggestion == null || suggestion.length() < 1)
			return;
		// Learning happens only in correction mode 2.
		if (mCorrectionMode != 2) {
			return;
		}
		if (suggestion != null) {
			AutoDictionary dict = mAutoDictionary;
			if (dict != null) {
				// A word already in the auto dictionary has its count raised; a new word is added
				// only when Suggest knows neither it nor its lowercase form, so main-dictionary
				// words are not copied. Example: an unknown zorbl typed once is added with delta
				// 1.
				if (dict.isValidWord(suggestion) || (!mSuggest.isValidWord(suggestion.toString())
						&& !mSuggest.isValidWord(suggestion.toString().toLowerCase()))) {
					dict.addWord(suggestion.toString(), frequencyDelta);
				}
				return;
			}
		}
	}

	/**
	 * Outside fullscreen, the content inset is moved to the visible top so the app's content area
	 * ends where the visible input area begins.
	 */
	public void onComputeInsets(InputMethodService.Insets outInsets) {

		mHTCIMM.onComputeInsets(outInsets);
		if (!isFullscreenMode()) {
			outInsets.contentTopInsets = outInsets.visibleTopInsets;
		}
	}

	/**
	 * Words the user dictionary already accepts are skipped, leaving their frequencies unchanged.
	 */
	public void promoteToUserDictionary(String word, int frequency) {
		if (mUserDictionary.isValidWord(word))
			return;
		mUserDictionary.addWord(word, frequency);
	}

	public WordComposer getCurrentWord() {
		return mWord;
	}

	private void clearSuggestions() {
		setSuggestions(null, false, false, false);
	}

	/**
	 * Sizes the list with about 10 percent spare plus 5: 10 elements give capacity 10 * 110 / 100
	 * + 5 = 16.
	 */
	public static <E> ArrayList<E> newArrayList(E... elements) {
		int capacity = (elements.length * 110) / 100 + 5;
		ArrayList<E> list = new ArrayList<E>(capacity);
		Collections.addAll(list, elements);
		return list;
	}

	/**
	 * Without prediction, detaches every dictionary and marks them unloaded. With prediction,
	 * stamps the load time and, for keyboards whose dictionary locale is longer than one
	 * character, attaches a main dictionary (by the keyboard's override preference when set, else
	 * by locale), user and auto dictionaries for that locale, and contacts when the manager asks
	 * for them; keyboards with a shorter locale keep whatever was attached.
	 */
	protected void setDictionariesForCurrentKeyboard() {
		if (mSuggest != null) {

			if (!mPredictionOn) {
				mSuggest.setMainDictionary(null);
				mSuggest.setUserDictionary(null);
				mSuggest.setAutoDictionary(null);
				mLastDictionaryRefresh = -1L;
			} else {
				mLastDictionaryRefresh = SystemClock.elapsedRealtime();
				MNKeyboard currentKeyboard = kbdm.getActiveKeyboard();
				if (currentKeyboard.getDefaultDictionaryLocale().length() > 1)
				{
					MNKeyboard kbd = kbdm.getActiveKeyboard();
					String dictionaryThemeKey = getDictionaryOverrideKey(kbd);
					String locale = kbd.getDefaultDictionaryLocale();
					String dictionaryTheme = PreferenceManager.getDefaultSharedPreferences(mHTCIMM).getString(dictionaryThemeKey, null);

					DictionaryAddOnAndBuilder builder;

					if (dictionaryTheme == null) {
						builder = ExternalDictionaryFactory.getDictionaryBuilderByLocale(kbd.getDefaultDictionaryLocale(), mHTCIMM);
					} else {
						builder = ExternalDictionaryFactory.getDictionaryBuilderById(dictionaryTheme, mHTCIMM);
					}
					mSuggest.setMainDictionary(builder);
					
					mUserDictionary = DictionaryFactory.getInstance().createUserDictionary(this, locale);
					mSuggest.setUserDictionary(mUserDictionary);

					mAutoDictionary = DictionaryFactory.getInstance().createAutoDictionary(this, this, locale);
					mSuggest.setAutoDictionary(mAutoDictionary);

					if(kbdm.useContactsDictionary()){
						mSuggest.setContactsDictionary(DictionaryFactory.getInstance().createContactsDictionary(this));
					} else{
						mSuggest.setContactsDictionary(null);
					}
				}
			}
		}
	}

	/**
	 * Builds the per-keyboard preference key; e.g. pref id en gives en_override_dictionary.
	 */
	private String getDictionaryOverrideKey(MNKeyboard keyboard) {
		return keyboard.getKeyboardPrefId() + "_override_dictionary";
	}

	/**
	 * Reloads dictionaries for the active keyboard through setDictionariesForCurrentKeyboard.
	 */
	public void forceKeyboardsRecreation() {
		setDictionariesForCurrentKeyboard();
	}

	/**
	 * True when the current word's first key was typed shifted.
	 */
	public boolean preferCapitalization() {
		return mWord.isFirstCharCapitalized();
	}

	/**
	 * Uses the same locale-length test as setDictionariesForCurrentKeyboard, so the prediction
	 * paths and dictionary loading agree; false without a view or for a keyboard that is not an
	 * MNKeyboard.
	 */
	protected boolean currentKeyboardHasPrediction() {
		return mInputView!= null && mInputView.getKeyboard() instanceof MNKeyboard && ((MNKeyboard) mInputView.getKeyboard()).getDefaultDictionaryLocale().length() > 1;
	}

	/**
	 * Runs after the space is sent: when the manager enables it and the last three characters are
	 * a letter or digit followed by two spaces, the two spaces become getPeriodForDoubleSpace plus
	 * one space. Example: a followed by two spaces becomes a, period, space.
	 */
	private void doubleSpace() {
		if(kbdm.switchDoubleSpaceToPeriod()){
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				CharSequence lastThree = ic.getTextBeforeCursor(3, 0);
				if (lastThree != null && lastThree.length() == 3 && isLetterOrDigit(lastThree.charAt(0)) && lastThree.charAt(1) == ' '
						&& lastThree.charAt(2) == ' ') {
					ic.beginBatchEdit();
					ic.deleteSurroundingText(2, 0);
					ic.commitText(getPeriodForDoubleSpace() + " ", 1);
					ic.endBatchEdit();
					updateShiftKeyState(getCurrentInputEditorInfo());
					mJustAddedAutoSpace = true;
				}
			}
		}
	}
	
	/**
	 * Runs after the mark is sent: the two matching marks just before the cursor are replaced, in
	 * one batch edit, by the string from getDoubleDandaForTwoDandas, and the auto-space flag is
	 * set.
	 */
	private void dubleDanda() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			CharSequence lastTwo = ic.getTextBeforeCursor(2, 0);
			if (lastTwo != null && lastTwo.length() == 2 && lastTwo.charAt(0) == '।' && lastTwo.charAt(1) == '।') {
				ic.beginBatchEdit();
				ic.deleteSurroundingText(2, 0);
				ic.commitText(getDoubleDandaForTwoDandas(), 1);
				ic.endBatchEdit();
				updateShiftKeyState(getCurrentInputEditorInfo());
				mJustAddedAutoSpace = true;
			}
		}
	}
	
	protected boolean isLetterOrDigit(char charAt) {
		return Character.isLetterOrDigit(charAt);
	}

	/**
	 * Text placed before the space by doubleSpace; protected so a subclass can return another
	 * mark.
	 */
	protected String getPeriodForDoubleSpace() {
		return ".";
	}

	protected String getDoubleDandaForTwoDandas() {
		return "॥";
	}
	
	/**
	 * A period just before the cursor is replaced by .com so the result is not ..com; otherwise
	 * onText commits any composition and then .com.
	 */
	private void insertDotCom() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			CharSequence lastOne = ic.getTextBeforeCursor(1, 0);
			if (lastOne != null && lastOne.length() == 1 && lastOne.charAt(0) == '.') {
				ic.beginBatchEdit();
				ic.deleteSurroundingText(1, 0);
				ic.commitText(".com", 1);
				ic.endBatchEdit();
				updateShiftKeyState(getCurrentInputEditorInfo());
			} else {
				onText(".com");
			}
		}
	}

	public void swipeRight() {
	}

	public void swipeLeft() {
	}

	/**
	 * A downward swipe commits the typed word and closes the keyboard.
	 */
	public void swipeDown() {
		handleClose();
	}

	public void swipeUp() {
	}

	/**
	 * Null until startInput has bound a view.
	 */
	public MNKeyboard getCurrentKeyboard() {
		return mInputView != null ? (MNKeyboard) mInputView.getKeyboard() : null;
	}

}
