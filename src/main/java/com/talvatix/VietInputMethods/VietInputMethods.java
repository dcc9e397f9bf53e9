/*
 * Handles key presses for a keyboard family built on BaseInputMethod, turning each key into text
 * through the current layout's key translator. In predicting mode, the word being typed lives in
 * mComposing. It is first seeded from the word already committed before the cursor, then rebuilt
 * and shown as composing text on each key. Without prediction, a translator that rewrites earlier
 * characters receives the word before the cursor, and that word is replaced by the translated
 * result in one batch edit. The remaining overrides adjust letter tests and the double-space
 * period based on the layout name.
 */
package com.talvatix.VietInputMethods;

import android.util.Log;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.TalvatixIME.TalvatixIME;
import com.talvatix.BaseInputMethod.BaseInputMethod;
import com.talvatix.BaseInputMethod.MNKeyTranslator;
import com.talvatix.BaseInputMethod.MNKeyboard;
import com.talvatix.BaseInputMethod.TalvatixKeyboardManager;

public class VietInputMethods extends BaseInputMethod {
	private static final String TAG = "VietInputMethods";	
	private final boolean DEBUG = false;
	
	public VietInputMethods(HTCIMEService ctx, TalvatixIME activity) {
		super(ctx, activity);
	}
	
	/**
	 * Fetches the shared keyboard manager only once; later calls keep the existing instance.
	 */
	@Override
	protected void initKeyboardManager() {
		if (kbdm == null) {
			kbdm = TalvatixKeyboardManager.getInstance(mHTCIMM);
		}
	}
			
	/**
	 * Key presses are silently dropped once the composition reaches 64 characters.
	 */
	@Override
	protected void handleCharacter(int primaryCode, int[] keyCodes) {
		
		CharSequence sPreviousText= "";
		
		// Starting a new prediction clears the composition and word state, so the seeding block
		// below runs on the first key.
		if (isPredictionOn() && !mPredicting) {
			mBestWordIndex = 1;
			mPredicting = true;
			mComposing.setLength(0);
			mWord.reset();
		}
		
		InputConnection ic = getCurrentInputConnection();
		if (DEBUG) Log.i(TAG, "Length of string:"+mComposing.length());
		if (mComposing.length() < 64) {
		
			
		if (mPredicting && mComposing.length() == 0 ) {
			
			// Scans back through up to 50 characters before the cursor. A space or newline marks
			// the start of the word, and any other non-letter drops the word. For example, in 'xin
			// chao' the space is at 3, so 8-(3+1)=4 characters, 'chao', are fetched again. A
			// trailing space gives an empty word, and if no break is found the whole window is
			// kept.
			sPreviousText = ic.getTextBeforeCursor(50, 0);
			if ((sPreviousText == null))
				sPreviousText= "";
			int tempIndx=-1;
			// find the start of the current word; a non-letter discards it
			for (int x=sPreviousText.length()-1;x>=0;x--)
			{
				if(sPreviousText.charAt(x)==' '||sPreviousText.charAt(x)=='\n')
				{
					tempIndx=x;
					break;
				}
				else if (!isAlphabet(sPreviousText.charAt(x)))
				{
					tempIndx=0;
					break;
				}
			}
			if (tempIndx > 0 && tempIndx < sPreviousText.length() - 1) {
				sPreviousText	= ic.getTextBeforeCursor(sPreviousText.length() - (tempIndx+1), 0);
			}
			else
			if (tempIndx == sPreviousText.length() - 1|| tempIndx == 0) {
				sPreviousText = "";
			}
			
			if (sPreviousText.length() > 0) {
				// Deleting the word and re-adding it as composing text in one batch lets the
				// translator rework it while the editor sees a single change.
				ic.beginBatchEdit();
				ic.deleteSurroundingText( sPreviousText.length(), 0);
				ic.setComposingText( sPreviousText, 1);
				ic.endBatchEdit();
				mComposing.append(sPreviousText);
			}
		}
		

						
			if (isInputViewShown()) {
				// A shifted layout upper-cases the code before it is translated.
				if (mInputView.getKeyboard().isShifted()) {
					primaryCode = Character.toUpperCase(primaryCode);
				}
			}
			
			MNKeyboard cur = (MNKeyboard) mInputView.getKeyboard();
			
			if (kbdm.isLettersKeyboard (cur) || kbdm.isLettersShiftedKeyboard (cur)) {
				MNKeyTranslator kt = kbdm.getCurrentKeyTranslator();

				if (mPredicting && isPredictionOn()) {
					if (mInputView != null && mInputView.getKeyboard().isShifted()
							&& mWord.cursorPosition() == 0) {
						mWord.setFirstCharCapitalized(true);
					}
					
					// The translator returns the whole new composition; without a translator the
					// key is simply appended.
					mComposing = (kt == null) ? mComposing.append((char) primaryCode)
							: kt.translateComposition(mComposing, primaryCode, mInputView.getKeyboard().isShifted());
					if (ic != null) {
						ic.setComposingText(mComposing, 1);
					}
					else
						
						Log.e(TAG, "ERROR: Current input connection is empty");
					
					if (mCandidateView != null && currentKeyboardHasPrediction()) {
						mWord.addIndic(primaryCode, keyCodes, mComposing);
						postUpdateSuggestions();
					}
					else{
						updateCandidates();
					}
				
				}
				
				else {
					CharSequence out = null;
					
					if (kt == null) {
						String sPrimaryCode = "" + (char)primaryCode;
						ic.commitText(sPrimaryCode, sPrimaryCode.length());
					}
					else if (kt.modifiesPreviousChars()) {
						// Uses the same word search as above, except that only a space ends the
						// word and nothing is discarded. With no space, tempIndx ends at -1 and
						// the whole window is used.
						sPreviousText= ic.getTextBeforeCursor(50, 0);
						if ((sPreviousText == null))
							 sPreviousText = "";
						
						int tempIndx;
						// locate the last space before the cursor
						for (tempIndx=sPreviousText.length()-1;tempIndx>=0;tempIndx--)
						{
							if(sPreviousText.charAt(tempIndx)==' ')
								break;
						}
						
						if (tempIndx >= 0 && tempIndx < sPreviousText.length() - 1) {
							sPreviousText= ic.getTextBeforeCursor(sPreviousText.length() - (tempIndx+1), 0);
							
						}
						else
						if (tempIndx == sPreviousText.length() - 1) {
								sPreviousText = "";
							
						}
						
						out = kt.translateComposition(new StringBuilder(sPreviousText), primaryCode, mInputView.getKeyboard().isShifted()); 
						
						// The old word is removed and the translation committed inside one batch
						// edit.
						ic.beginBatchEdit();
						if (sPreviousText.length() > 0) {
							ic.deleteSurroundingText(sPreviousText.length(), 0);
						}
						ic.commitText(out.toString(), 1);
						ic.endBatchEdit();
						
					}
					
					else
						ic.commitText(kt.translateComposition(primaryCode, mInputView.getKeyboard().isShifted()).toString(), 1);
				}
			}
			else {
				String sPrimaryCode = "" + (char)primaryCode;
				ic.commitText(sPrimaryCode, sPrimaryCode.length());
			}
		
				
			
		}

	}	
	
	
	public void handleShiftStateChanged (int shiftState) {
		
		if (DEBUG) Log.i(TAG, "+++++ Shift pressed during typing. Changing predicting state");
		if (DEBUG) Log.i(TAG, "+++ Current Keyboard = " + getCurrentKeyboard().getName());
		
		String keybdName	= getCurrentKeyboard().getName();
		// A shift state of 0 means one-shot shift; any other value is passed as not one-shot.
		boolean oneShot 	= (shiftState == 0) ? true : false;
		handleShift(oneShot);
		
	}
	
	@Override
	protected boolean isLetterOrDigit(char c) {
		

		boolean retVal 		= Character.isLetterOrDigit(c);
		String keybdName	= getCurrentKeyboard().getName();
		
		// Letters and digits count on every layout; Tamil and Devanagari layouts also count
		// their script ranges.
		if (isTamilKeyboard(keybdName)) {
			if (Character.isLetterOrDigit(c) || c >= 0x0b85 && c <= 0x0bcd)
				retVal 		= true;
		}
		 else if (isDevanagariKeyboard (keybdName))
			 if (Character.isLetterOrDigit(c) || c >= 0x0900 && c <= 0x097f )
				 retVal 	= true;		
		 return retVal;
		
	}
	
	@Override
	protected String getPeriodForDoubleSpace() {
		// Devanagari layouts get a two-character string, a space followed by another mark, in
		// place of the period.
		String retVal 	= ".";
		String kbdName	= getCurrentKeyboard().getName();
		
		if (isDevanagariKeyboard(kbdName))
			retVal		= " \u0964";
		
		return retVal;
	}
	
	/**
	 * Layouts are recognised only by the prefix of their name.
	 */
	private boolean isDevanagariKeyboard (String kbdName) {
		boolean retVal 		= false;
		// Hindi keyboard
		if (kbdName.startsWith("\u0939\u093f\u0928\u094d\u0926\u0940")) return true;
		
		// Marathi keyboard
		if (kbdName.startsWith("\u092e\u0930\u093e\u0920\u0940")) return true;
		
		return retVal;

	}
	
	private boolean isTamilKeyboard (String kbdName) {
		boolean retVal 		= false;
		if (kbdName.startsWith("\u0ba4\u0bae\u0bbf\u0bb4\u0bcd")) return true;
		
		if (kbdName.startsWith("\u0bae\u0bc1\u0bb0\u0b9a\u0bc1")) return true;
			
		return retVal;
	}
	
	
}
