/*
 * Default MNKeyboardManager in which every method does nothing: void methods are empty, keyboard
 * and translator getters return null, queries return false and int getters return 0. It also
 * defines the keyboard names, ids, types and switching directions that managers share.
 */
package com.talvatix.BaseInputMethod;

import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;

public class BaseKeyboardManager implements MNKeyboardManager {

	
	// keyboard names
	public static final String KBNAME_ENGLISH                  = "English";
	/**
	 * The internet names equal the plain English names, so a lookup by name cannot tell the two
	 * keyboards apart.
	 */
	public static final String KBNAME_ENGLISH_SHIFTED          = "English Shifted";
	public static final String KBNAME_ENGLISH_INTERNET         = "English";
	public static final String KBNAME_ENGLISH_INTERNET_SHIFTED = "English Shifted";
	public static final String KBNAME_SYMBOLS                  = "Symbols";
	public static final String KBNAME_SYMBOLS_SHIFTED          = "Symbols Shifted";
	public static final String KBNAME_PHONENUMBER              = "Phone Number";

	// keyboard ids
	public static final int KBDID_ENGLISH           = 0;
	public static final int KBDID_NEXT              = 1;
	public static final int KBDID_PHONENUMBER       = 100;
	public static final int KBDID_ENGLISH_INTERNET  = 101;

	// keyboard types
	public static final int KBDTYPE_LETTERS         = 0;
	public static final int KBDTYPE_LETTERS_SHIFTED = 1;
	public static final int KBDTYPE_SYMBOLS         = 2;
	public static final int KBDTYPE_SYMBOLS_SHIFTED = 3;
	public static final int KBDTYPE_PHONENUMBER     = 4;

	/**
	 * Direction
	 */
	public static final int NEXT_KEYBOARD = 1;
	public static final int PREV_KEYBOARD = 2;

        public void setActiveKeyboard(int index) {
        }

	public void setOrientationChanged() {
	}

	public void reInitializeActiveKeyboard() {
	}

	public void initializeActiveKeyboard(int index, EditorInfo attribute) {
	}

	public void saveLastKeyboardIndex(int index) {
	}

	/**
	 * Returns null, so a caller holding only this default manager gets no keyboard and must check
	 * for null before using the result.
	 */
	public MNKeyboard changeKeyboardMode(String mode, int language, EditorInfo attribute) {
		return null;
	}

        public void switchKeyboard(int index, String languageID, EditorInfo attribute) {
        }

	public MNKeyboard handleShiftForSymbols(String keyboard) {
		return null;
	}

	/**
	 * Null here as well; code that reads the active keyboard needs a subclass that supplies one.
	 */
	public MNKeyboard getActiveKeyboard() {
		return null;
	}

	public MNKeyboard getLettersKeyboard() {
		return null;
	}

	public MNKeyboard getLettersShiftedKeyboard() {
		return null;
	}

	public MNKeyboard getSymbolsKeyboard() {
		return null;
	}

	public MNKeyboard getSymbolsShiftedKeyboard() {
		return null;
	}

	public boolean isSymbolKeyboard(String keyboardName) {
		return false;
	}

	public boolean isSymbolKeyboard(MNKeyboard keyboard) {
		return false;
	}

	public boolean isLettersKeyboard(MNKeyboard keyboard) {
		return false;
	}

	public boolean isLettersShiftedKeyboard(MNKeyboard keyboard) {
		return false;
	}

	public boolean isSymbolsDevanagariShiftedKeyboard(MNKeyboard keyboard) {
		return false;
	}

	public boolean isAutoCapKeyboard(MNKeyboard keyboard) {
		return false;
	}

	public MNKeyTranslator getCurrentKeyTranslator() {
		return null;
	}

        /**
         * 0 is also KBDID_ENGLISH, so the default reports the English keyboard as the last one
         * used.
         */
        public int getLastKeyboardIndex() {
                return 0;
        }

	public boolean showKeyPopup() {
		return false;
	}

	public boolean useContactsDictionary() {
		return false;
	}

	public boolean switchDoubleSpaceToPeriod() {
		return false;
	}

	public boolean disallowInvalidSequence() {
		return false;
	}

        public void loadPreferences(SharedPreferences prefs) {
        }

	/**
	 * Every preference query in this default reports the feature as off.
	 */
	public boolean isVibrationOn() {
		return false;
	}

	public boolean isSoundOn() {
		return false;
	}

	public boolean isPredictionOn() {
		return false;
	}

	public boolean isVoiceInputSupported() {
		return false;
	}

	/**
	 * Returns 0, which is KBDID_ENGLISH, for every name, including unknown ones.
	 */
	public int getKbdIdFromName(String name) {
		return 0;
	}
}
