/*
 * Builds Tamil99-style text from a key code and the last two chars already typed, returning only
 * the text to add. After a consonant, a vowel becomes its vowel sign. A halant goes between
 * doubled consonants or between the listed consonant pairs. Two special keys expand into
 * multi-char clusters. modifiesPreviousChars returns false, so IndicInputMethods appends the
 * result to mComposing or commits it directly. For the doubled-consonant rule to see a preceding
 * key code 2949, mPrevKeyCode must be set through setPrevKeyCode before each key.
 */
package com.talvatix.IndicInputMethods;

import com.talvatix.BaseInputMethod.MNKeyTranslator;

public class MNKeyTranslatorTamil99 implements MNKeyTranslator {

	StringBuilder mLocalComposing = new StringBuilder();
	public static final String TAG = "IndicIMs-MNKeyTranslatorTamil99";
	
	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);
	}
	public String getName(){
		return "Tamil99";
	}

	/**
	 * The code of the previous keypress
	 */
	private int mPrevKeyCode;

	/**
	 * Sets the previous key code
	 */
	public void setPrevKeyCode(int prevKeyCode) {
		mPrevKeyCode = prevKeyCode;
	}
	
	/**
	 * Returns if this key translator modifies the previous characters is 
	 * the current composition. If so, the entire composition from the previous
	 * start of composition must be looked at (by typing a space, for example)
	 */
	public boolean modifiesPreviousChars() {
		return false;
	}
	
	public StringBuilder translateComposition(int primaryCode, boolean isShifted) {
		// The field serves as context: its last two chars feed the next call, and it is then
		// replaced by this key's output. Only the previous key's text is remembered, until
		// clearLocalComposition empties it.
		mLocalComposing = translateComposition(mLocalComposing, primaryCode, isShifted);
		return mLocalComposing;
	}
	
	public StringBuilder translateComposition(StringBuilder composing, int primaryCode, boolean isShifted) {
		int len = composing.length();
		// Missing positions become char 0, which appears in neither lookup string, so an empty
		// composition takes the plain path.
		char lastChar    = len>0?composing.charAt(len-1):0;
		char secondchar = len>1?composing.charAt(len-2):0;

		return translateComposition(primaryCode, lastChar, secondchar);

	}
	public StringBuilder translateComposition(int primaryCode, char lastChar, char secondChar) {
		String consonants    = "\u0b95\u0b9a\u0b9f\u0ba4\u0baa\u0bb1\u0b99\u0b9e\u0ba3\u0ba8\u0bae\u0ba9\u0baf\u0bb0\u0bb2\u0bb5\u0bb4\u0bb3\u0bb8\u0bb7\u0bb6\u0b9c\u0bb9\u0b80";
		
		boolean prevIsConsonant = (consonants.indexOf(lastChar)>=0);

		StringBuilder mTamil99Composition = new StringBuilder();
		// The two special keys are checked first and expand regardless of what precedes them.
		if (primaryCode==61227) {
			mTamil99Composition.append('\u0B95');
			mTamil99Composition.append('\u0BCD');
			mTamil99Composition.append('\u0BB7');
			
			
		} else if (primaryCode==61233 || primaryCode ==2945) {
			mTamil99Composition.append('\u0BB6');
			mTamil99Composition.append('\u0BCD');
			mTamil99Composition.append('\u0BB0');
			mTamil99Composition.append('\u0BC0');
		} else if (primaryCode == 2999 && secondChar == '\u0B95' && lastChar == '\u0BCD' ) {	
			//kssa
			mTamil99Composition.append('\u200C');
			// The halant already in the composition is kept, and U+200C is placed before the new
			// letter.
			mTamil99Composition.append('\u0BB7');
		} else if (prevIsConsonant)  {
			String vowels = "\u0b86\u0b87\u0b88\u0b89\u0b8a\u0b8e\u0b8f\u0b90\u0b92\u0b93\u0b94";
			String vowRev = "\u0bbe\u0bbf\u0bc0\u0bc1\u0bc2\u0bc6\u0bc7\u0bc8\u0bca\u0bcb\u0bcc";
			
			// vowels and vowRev are parallel strings: index i in one maps to index i in the other.
			// Example: after U+0B95, key U+0B86 is found at index 0 and yields U+0BBE.
			int currNextPosVow = vowels.indexOf(primaryCode);
			int currNextPosCons = consonants.indexOf(primaryCode);
			// Key U+0B85 after a consonant adds an empty string, leaving the consonant as typed.
			if (primaryCode == '\u0B85') {
				//Do nothing
				mTamil99Composition.append("");
			} else if (currNextPosVow >=0 ) {
				mTamil99Composition.append(vowRev.charAt(currNextPosVow));
			} else if (currNextPosCons>=0){
				//Doubled consonant, or nasal followed by its stop
				if (lastChar == (char) primaryCode ||
				   (lastChar =='\u0BAE' && primaryCode == 2986) ||
				   (lastChar =='\u0BA8' && primaryCode == 2980) ||
				   (lastChar =='\u0B9E' && primaryCode == 2970) ||
				   (lastChar =='\u0BA3' && primaryCode == 2975) ||
				   (lastChar =='\u0B99' && primaryCode == 2965) ||
				   (lastChar =='\u0BA9' && primaryCode == 2993)) {
					// Example: with last char U+0B95 and key 2965 (U+0B95), the result is U+0BCD
					// then U+0B95. If the previous key code was 2949, only U+0B95 is added.
					if (this.mPrevKeyCode == 2949) {
						//previous key was the vowel a: no halant
						mTamil99Composition.append((char) primaryCode);
					} else {
						//insert halant in between
						mTamil99Composition.append('\u0BCD') ;
						mTamil99Composition.append((char) primaryCode);
					}
				} else {
					// A different consonant after a consonant is appended with no halant.
					mTamil99Composition.append((char) primaryCode);
				}
			} else {
				mTamil99Composition.append((char) primaryCode);
			}
			
		} else if (primaryCode == 3021 && lastChar == 0x0BCD) {
			//Disallow a second halant
		} else {
			//Normal
			mTamil99Composition.append((char) primaryCode);
		}

		// An empty builder comes back when key 3021 follows a 0x0BCD char. That rule is reached
		// only when the last char is not a consonant.
		return mTamil99Composition;
	}
	public boolean isValidSequence(StringBuilder composing, int primaryCode,
			boolean isShifted) {
		// Every sequence is accepted; no validation is done here.
		return true;
	}


}
