/*
 * Translates Devanagari key codes into text by appending to a caller-supplied StringBuilder. Each
 * mapped case accepts two alternative key codes and appends a fixed sequence, while any other code
 * is appended as its own char. Because modifiesPreviousChars returns true, IndicInputMethods
 * treats the returned builder as the whole composition. This works because the same builder that
 * was passed in is returned. No state carries over between keys, and setPrevKeyCode and
 * isValidSequence impose no rules.
 */
package com.talvatix.IndicInputMethods;

import android.util.Log;

import com.talvatix.BaseInputMethod.MNKeyTranslator;

public class MNKeyTranslatorDevanagari implements MNKeyTranslator {

	StringBuilder mLocalComposing = new StringBuilder();
	public static final String TAG = "IndicIMs-MNKeyTranslatorDevanagari";
	
	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);
	}

	/**
	 * For MNKeyTranslatorDevanagari, prevKeyCode not used
	 */
	@Override
	public void setPrevKeyCode(int prevKeyCode) {
	}

	/**
	 * Returns if this key translator modifies the previous characters in 
	 * the current composition. If so, the entire composition from the previous
	 * start of composition must be looked at (by typing a space, for example)
	 */
	@Override
	public boolean modifiesPreviousChars() {
		return true;
	}

	public StringBuilder translateComposition(int primaryCode, boolean isShifted) {
		// A fresh local builder shadows the field, so the result holds only this key's text and
		// mLocalComposing stays untouched.
		StringBuilder mLocalComposing = new StringBuilder();
		mLocalComposing = translateComposition(mLocalComposing, primaryCode, isShifted);
		return mLocalComposing;
	}
	
	public StringBuilder translateComposition(StringBuilder composing, int primaryCode, boolean isShifted) {
		// Logs at debug level on every key press.
		Log.d(TAG, "key translator received key");
		switch (primaryCode) {
		case 3025:
		case 61487:
			// These three-code-point sequences are joined by U+094D, the same code point that key
			// code 3070 appends on its own.
			composing.append("\u0915\u094d\u0937");
			break;
			
		case 3026:
		case 61491:
			composing.append("\u091c\u094d\u091e");
			break;
			
		case 3027:
		case 61509:
			composing.append("\u0924\u094d\u0930");
			break;
			
		case 3032:
		case 61658:
			// A single char is appended here, unlike the String literals in the other cases; the
			// effect is the same.
			composing.append('\u093C');
			break;	
		case 3033:
		case 61659:
			composing.append("\u093e");
			break;
		case 3034:
		case 61660:
			composing.append("\u093f");
			break;
		case 3035:
		case 61661:
			composing.append("\u0940");
			break;
		case 3036:
		case 61662:
			composing.append("\u0941");
			break;
		case 3037:
		case 61663:
			composing.append("\u0942");
			break;
		case 3040:
		case 61665:
			composing.append("\u0944");
			break;
		case 3043:
		case 61668:
			composing.append("\u0947");
			break;
		case 3044:
		case 61669:
			composing.append("\u0948");
			break;
		case 3067:
		case 61671:
			composing.append("\u094a");
			break;
		case 3068:
		case 61672:
			composing.append("\u094b");
			break;
		case 3069:
		case 61673:
			composing.append("\u094c");
			break;
		case 3070:
		case 61674:
			composing.append("\u094d");
			break;
		default:
			// Example: key code 0x915 is not a case label, so it is appended unchanged as U+0915.
			composing.append((char)primaryCode);
		}
		
		return composing;
	}

	@Override
	public boolean isValidSequence(StringBuilder composing, int primaryCode,
			boolean isShifted) {
		// Every sequence is accepted; no validation is done here.
		return true;
	}

	@Override
	public String getName() {
		return "Devanagari";
	}

}
