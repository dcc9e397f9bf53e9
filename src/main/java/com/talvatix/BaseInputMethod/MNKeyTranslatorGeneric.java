/*
 * Turns one key code into text appended to a caller-supplied builder. A fixed set of private-use
 * codes expand to Devanagari, Bengali, Gurmukhi and Telugu conjuncts, vowel signs or virama forms,
 * and any other code is appended as a single char. Translation uses no state carried between keys:
 * the previous key is ignored, every sequence is accepted, and the translator reports that it
 * modifies previous characters.
 */
package com.talvatix.BaseInputMethod;

import android.util.Log;

public class MNKeyTranslatorGeneric implements MNKeyTranslator {

	public static final String TAG = "BaseInputMethod-MNKeyTranslatorGeneric";

	// codes for certain characters
	public static final int dn_danda = 0x964;
	public static final int dn_dbldanda = 0x965;
	
	StringBuilder mLocalComposing = new StringBuilder();

	@Override
	public String getName() {
		return "Generic";
	}

	@Override
	public StringBuilder translateComposition(int keyCode, boolean capsLock) {
		// Starting from an empty builder means the result holds only the text produced by this one
		// key.
		return translateComposition(new StringBuilder(), keyCode, capsLock);
	}
	
	@Override
	public StringBuilder translateComposition(StringBuilder composing, int keyCode, boolean capsLock) {
		Log.d(TAG, "key translator received a key");
		
		// Private-use key codes map to conjuncts and signs; anything else is appended as is
		switch (keyCode) {
		case 0xf02f:
			composing.append("\u0915\u094D\u0937"); // क्ष
			break;

		case 0xf033:
			composing.append("\u091C\u094D\u091E"); // ज्ञ
			break;

		case 0xf045:
			composing.append("\u0924\u094D\u0930"); // त्र
			break;

		case 0xf0e1:
			composing.append("\u0944"); // ॄ
			break;

        /////////////// BENGALI SPL

        case 0xf0f4:
            composing.append("\u09af\u09bc"); // য়
            break;

        case 0xf0f2:
            composing.append("\u0995\u09cd\u09b7"); // ক্ষ
            break;

        case 0xf0f3:
            composing.append("\u09b6\u09cd\u09b0"); // শ্র
            break;

        case 0xf0f1:
            composing.append("\u09a4\u09cd\u09b0"); // ত্র
            break;

        // Ja + nya
        case 0xf0f0:
            composing.append("\u099c\u09cd\u099e"); // জ্ঞ
            break;

        // Both of these begin with a virama, so they join a ba or ya to whatever consonant already
        // ends the composing text.
        case 0xf106:
            composing.append("\u09cd\u09ac");
            break;

        case 0xf107:
            composing.append("\u09cd\u09af");
            break;

        // Ra followed by virama forms a reph that joins the consonant typed after it.
        case 0xf104:
            composing.append("\u09b0\u09cd"); // র্
            break;

        case 0xf105:
            composing.append("\u09cd\u09b0");
            break;

        case 0xf0fe:
            composing.append("\u09c3");
            break;

        case 0xf0ff:
            composing.append("\u09c4");
            break;

        /////////////// GURMUKHI SPL
        case 0xf1fc:
            composing.append("\u0a5c\u0a4d\u0a39"); // ੜ੍ਹ
            break;


        /////////////// TELUGU SPL
        case 0xf227:
            composing.append("\u0c15\u0c4d\u0c37"); // క్ష
            break;

        case 0xf228:
            composing.append("\u0c36\u0c4d\u0c30"); // శ్ర
            break;


		default:
			// The cast keeps only the low 16 bits, so 0x41 appends 'A'; a code above 0xFFFF would
			// be cut to its low 16 bits.
			composing.append((char) keyCode);
		}
		// The same builder that was passed in is returned after mutation, so callers may use
		// either reference.
		return composing;
	}

	@Override
	public void setPrevKeyCode(int keyCode) {
		// nothing is done
	}
	
	@Override
	public boolean isValidSequence(StringBuilder composing, int key, boolean capsLock) {
		// Every key is accepted whatever the composing text holds.
		return true;
	}

	@Override
	public boolean modifiesPreviousChars() {
		return true;
	}

	@Override
	public void clearLocalComposition() {
		// Empties the buffer in place while keeping its allocated capacity.
		mLocalComposing.setLength(0);
	}

}
