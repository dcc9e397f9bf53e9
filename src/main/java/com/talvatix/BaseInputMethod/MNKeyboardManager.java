/*
 * Declares the contract for choosing, switching and querying keyboards and reading user settings.
 * Preferences come from SharedPreferences, the active keyboard is set by index or switched from a
 * user action with the editor's attributes, and letter and symbol keyboards with their shifted
 * forms can be fetched and tested by object or name.
 */
package com.talvatix.BaseInputMethod;

import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;

public interface MNKeyboardManager {
	public void loadPreferences(final SharedPreferences prefs);
	
	/**
	 * Takes the user action code, text and current editor attributes to decide the next keyboard.
	 */
	public void switchKeyboard(int userAction, String text, EditorInfo attribute);
	
	public MNKeyboard getActiveKeyboard();
	public void setActiveKeyboard(int index);
	public void reInitializeActiveKeyboard();
	public void initializeActiveKeyboard(int fieldId, EditorInfo attribute);
	public int getLastKeyboardIndex();
	public void saveLastKeyboardIndex(int index);

	public MNKeyboard getSymbolsKeyboard();
	public MNKeyboard getSymbolsShiftedKeyboard();
	public MNKeyboard getLettersKeyboard();
	public MNKeyboard getLettersShiftedKeyboard();
	public MNKeyboard changeKeyboardMode(String pref, int keyboardMode,	EditorInfo attribute);
	
	public boolean isSymbolKeyboard(MNKeyboard kb);
	public boolean isSymbolKeyboard(String kbName);
	public boolean isLettersKeyboard(MNKeyboard kb);
	public boolean isLettersShiftedKeyboard(MNKeyboard kb);
	public boolean isSymbolsDevanagariShiftedKeyboard(MNKeyboard kb);
	/**
	 * Looks up a symbols keyboard by its name and returns the one to show when shift is pressed.
	 */
	public MNKeyboard handleShiftForSymbols(String name);

	public int getKbdIdFromName(String lastChars);
	
	public boolean isVoiceInputSupported();
	
	public boolean isPredictionOn();
	
	public MNKeyTranslator getCurrentKeyTranslator();
	
	public void setOrientationChanged();
	
	boolean isAutoCapKeyboard(MNKeyboard activeKb);

	public boolean switchDoubleSpaceToPeriod();

	public boolean useContactsDictionary();
	
	//Settings
	public boolean showKeyPopup();
	public boolean isVibrationOn();
	
	boolean isSoundOn();
	
	public boolean disallowInvalidSequence();
}
