/*
 * Gives fixed key mappings for Bengali, Telugu and Punjabi in this package's subclass of the base
 * MNKeyTranslatorGeneric. Each mapped code appends a preset multi-code-point sequence to the given
 * builder, and any other code is appended as a char. modifiesPreviousChars returns true, so
 * callers take the returned builder, which is the same one passed in, as the full composition. No
 * per-key state is kept: setPrevKeyCode does nothing and isValidSequence accepts every sequence.
 */
package com.talvatix.IndicInputMethods;

public class MNKeyTranslatorGeneric extends com.talvatix.BaseInputMethod.MNKeyTranslatorGeneric {

	StringBuilder mLocalComposing = new StringBuilder();
	public static final String TAG = "IndicIMs-MNKeyTranslatorGeneric";
	
	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);
	}

	/**
	 * For MNKeyTranslatorGeneric, prevKeyCode not used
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
	
	/**
	 * Code points U+0964 and U+0965. getPeriodForDoubleSpace in IndicInputMethods writes the 0x964
	 * value as a literal rather than using this constant.
	 */
	public static final int dn_danda    = 0x964;
	public static final int dn_dbldanda = 0x965;


	public StringBuilder translateComposition(int primaryCode, boolean isShifted) {
		// A local builder shadows the field, so each call starts empty and returns only this key's
		// text.
		StringBuilder mLocalComposing = new StringBuilder();
		mLocalComposing = translateComposition(mLocalComposing, primaryCode, isShifted);
		return mLocalComposing;
	}
	
	public StringBuilder translateComposition(StringBuilder composing, int primaryCode, boolean isShifted) {
		switch (primaryCode) {
			//Bengali - Start
		case 2490:
		// Most mappings take two key codes that produce identical output; the Punjabi case below
		// takes only one.
		case 61680:
			composing.append("\u099c\u09cd\u099e");
			break;
			
		case 2491:
		case 61681:
			composing.append("\u09a4\u09cd\u09b0");
			break;
			
		case 2501:
		case 61682:
			composing.append("\u0995\u09cd\u09b7");
			break;
			
		case 2502:
		case 61683:
			composing.append("\u09b6\u09cd\u09b0");
			break;

		case 2505:
		case 61684:
			composing.append("\u09af\u09bc");
			break;

		case 2520:
		case 61694:
			composing.append("\u09c3");
			break;
			
		case 2521:
		case 61695:
			composing.append("\u09c4");
			break;
			
		case 2533:
		case 61700:
			composing.append("\u09b0\u09cd");
			break;
			
		case 2556:
		case 61701:
			composing.append("\u09cd\u09b0");
			break;
			
		case 2557:
		case 61702:
			composing.append("\u09cd\u09ac");
			break;
			
		case 2558:
		case 61703:
			composing.append("\u09cd\u09af");
			break;
			
			//Telugu - Start
		case 3184:
		case 61991:
			composing.append("\u0c15\u0c4d\u0c37");
			break;
			
		case 3185:
		case 61992:
			composing.append("\u0c36\u0c4d\u0c30");
			break;
			
			//Punjabi - Start
		case 61948:
			composing.append("\u0a5c\u0a4d\u0a39");
			break;

		default:
			// Example: a key code of 0x995 matches no case and is appended as U+0995.
			composing.append((char)primaryCode);
		}
		
		return composing;
	}

	@Override
	public boolean isValidSequence(StringBuilder composing, int primaryCode,
			boolean isShifted) {
		return true;
	}

	@Override
	public String getName() {
		return "Generic";
	}

}
