/*
 * Handles character keys for Indic keyboard layouts on top of BaseInputMethod. handleCharacter
 * asks the keyboard manager's current MNKeyTranslator to turn a key code into text. It then either
 * grows the shared mComposing buffer, shown as composing text, or commits straight to the input
 * connection. Translators that report modifiesPreviousChars hand back the whole composition, which
 * replaces mComposing; other translators hand back only new text, which is appended. Keyboard
 * names are matched by prefix to choose the Tamil or Devanagari word-character ranges and the
 * double-space period. initKeyboardManager must run before handleCharacter, which reads kbdm.
 */
package com.talvatix.IndicInputMethods;

import android.util.Log;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.TalvatixIME.TalvatixIME;
import com.talvatix.BaseInputMethod.BaseInputMethod;
import com.talvatix.BaseInputMethod.MNKeyTranslator;
import com.talvatix.BaseInputMethod.MNKeyboard;
import com.talvatix.BaseInputMethod.TalvatixKeyboardManager;

public class IndicInputMethods extends BaseInputMethod {
	
	private static final String TAG = "IndicInputMethods";
	
	private final boolean DEBUG = false;
	
	public IndicInputMethods(HTCIMEService service, TalvatixIME ime)
	{
		super(service, ime);
	}
	
	@Override
	protected void initKeyboardManager(){
		// Fetches the shared manager lazily, so later calls keep the existing kbdm.
		if (kbdm==null)
			kbdm = TalvatixKeyboardManager.getInstance(mHTCIMM);
	}
	
	@Override
	protected void handleCharacter(int primaryCode, int[] keyCodes) {
		// Opening a word resets mComposing and mWord so the new word carries no text from the
		// previous one.
		if (isPredictionOn() && !mPredicting){
			//Start of a new word into mComposing 
			mPredicting = true;
			mBestWordIndex = 1;
			mComposing.setLength(0);
			mWord.reset();
		}
		
		// Keys that arrive when mComposing already holds 64 chars are dropped without any output.
		if (mComposing.length() < 64) {	
			if (isInputViewShown()) {
				if (mInputView.getKeyboard().isShifted()) {
					// This only affects code points that have an uppercase mapping; most Indic
					// letters pass through unchanged.
					primaryCode = Character.toUpperCase(primaryCode);
				}
			}
			
			MNKeyboard cKbd = (MNKeyboard) mInputView.getKeyboard();
			String keyboardName = cKbd.getName();
			InputConnection ic = getCurrentInputConnection();
			if (kbdm.isLettersKeyboard(cKbd) || kbdm.isLettersShiftedKeyboard(cKbd)){
				MNKeyTranslator trans = kbdm.getCurrentKeyTranslator();
				
				if (mPredicting && isPredictionOn()) {
					if (mInputView != null && mInputView.getKeyboard().isShifted() &&
						mWord.cursorPosition() == 0)
						mWord.setFirstCharCapitalized(true);

					StringBuilder composingAdd = (trans == null) ? new StringBuilder().append((char)primaryCode)
						: trans.translateComposition(mComposing, primaryCode, mInputView.getKeyboard().isShifted());
					
					// Example: the Devanagari translator appends to mComposing in place and
					// returns that same builder, so assigning it keeps one buffer. The Tamil99
					// translator returns just the new chars, which are appended instead.
					if (trans != null && trans.modifiesPreviousChars())
						mComposing = composingAdd;
					else
						mComposing.append(composingAdd);

					if (ic != null) {
						// Cursor position 1 places the caret just after the replaced composing
						// text.
						ic.setComposingText(mComposing, 1);
					} else {
						Log.e(TAG, "ERROR: Current input connection is empty");
					}
					
					// Suggestions need both a candidate view and a keyboard with prediction;
					// otherwise the candidates are refreshed directly.
					if (mCandidateView != null && currentKeyboardHasPrediction()) { 
						mWord.addIndic(primaryCode, keyCodes, mComposing);
						postUpdateSuggestions();
					} else {
						updateCandidates();
					}
				} else {
					//Typing the first letter of a new word
					StringBuilder composingAdd = new StringBuilder();
					//Normal - no need for local composition
					if (trans==null) {
						//No key translator: commit the character as typed
						composingAdd.append((char)primaryCode);
						ic.commitText(composingAdd.toString(), composingAdd.length());
					} else {
						// Even with prediction off, a translator that modifies previous chars
						// starts a composition here, so later keys can rewrite earlier characters.
						// Other translators commit each key at once.
						if (trans.modifiesPreviousChars()) {
							//Begin a new composition
							if (!mPredicting) {
								//Start of a new word into mComposing 
								mPredicting = true;
								mComposing.setLength(0);
								mWord.reset();
							}
							
							composingAdd = trans.translateComposition(mComposing, primaryCode, mInputView.getKeyboard().isShifted());
							
							mComposing = composingAdd;
							
							if (ic != null) {
								ic.setComposingText(mComposing, 1);
							} else {
								Log.e(TAG, "ERROR: Current input connection is empty");
							}
						}
						else {
							//Doesn't modify the previous chars
							composingAdd = trans.translateComposition(primaryCode, mInputView.getKeyboard().isShifted());
							ic.commitText(composingAdd.toString(), 1);
						}
					}
				}
			} else {
				//Not a letters keyboard: commit the character directly
				StringBuilder composingAdd = new StringBuilder();
				composingAdd.append((char)primaryCode);
				ic.commitText(composingAdd.toString(), composingAdd.length());
			}
			
		}
		
	}
	
	/**
	 * Maps shift state 0 to shifted and every other value to unshifted, then delegates to
	 * handleShift.
	 */
	public void handleShiftStateChanged(int shiftState) {
		String keyboardName = getCurrentKeyboard().getName();
		boolean isShifted = false;
		if (shiftState == 0)
			isShifted = true;
		handleShift(isShifted);
	}

	@Override
	protected boolean isLetterOrDigit(char c) {
		boolean ret = false;
		
		String keyboardName = getCurrentKeyboard().getName();
		if (isTamilKeyboard(keyboardName)) {
			// Vowel signs and the virama are combining marks that Character.isLetterOrDigit
			// rejects, so the Unicode range check keeps them inside a word. Keyboards that match
			// neither script return false for every char.
			if (Character.isLetterOrDigit(c) || (c >= 0xB85  && c <= 0xBCD))
				ret = true;
		} else if (isDevanagariKeyboard(keyboardName)) {
			if (Character.isLetterOrDigit(c) || (c >= 0x900  && c <= 0x97F))
				ret = true;
		} 
		
		return ret;
	}
	
	@Override
	protected String getPeriodForDoubleSpace() {
		String keyboardName = getCurrentKeyboard().getName();
		String periodStr = ".";
		// Devanagari layouts end a sentence with a space plus U+0964 instead of a '.'.
		if (isDevanagariKeyboard(keyboardName))
			periodStr = " \u0964";
		return periodStr;
	}

	/**
	 * Matching is by name prefix, so a name with extra trailing text still counts.
	 */
	private boolean isDevanagariKeyboard(String keyboardName) {
		return  (keyboardName.startsWith("\u0939\u093f\u0928\u094d\u0926\u0940") || keyboardName.startsWith("\u092e\u0930\u093e\u0920\u0940"));
	}

	private boolean isTamilKeyboard(String keyboardName) {
		return  (keyboardName.startsWith("\u0ba4\u0bae\u0bbf\u0bb4\u0bcd") || keyboardName.startsWith("\u0bae\u0bc1\u0bb0\u0b9a\u0bc1"));
	}


}
