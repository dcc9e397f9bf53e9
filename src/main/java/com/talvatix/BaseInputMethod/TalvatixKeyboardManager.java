/*
 * Builds and caches the letters and symbols keyboards for the Indic and Vietnamese input
 * languages. It chooses an XML layout by keyboard ID and screen orientation, and pairs each
 * letters keyboard with a key translator. A single shared instance holds one letters keyboard and
 * one symbols keyboard, and shifting sets a flag on that same object rather than creating another
 * keyboard. initializeActiveKeyboard must run first to set the active keyboard ID, which every
 * builder uses as a table index. Each getter calls checkReloadKeyboard, which drops the cached
 * keyboards when the orientation or HTCIMMData.sQwertyType changed, so the next getter rebuilds
 * them for the new configuration.
 */
package com.talvatix.BaseInputMethod;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.talvatix.IndicInputMethods.IndicKeyboard;
import com.talvatix.IndicInputMethods.MNKeyTranslatorDevanagari;
import com.talvatix.IndicInputMethods.MNKeyTranslatorGeneric;
import com.talvatix.IndicInputMethods.MNKeyTranslatorTamil99;
import com.talvatix.IndicInputMethods.MNKeyTranslatorTamilAnjal;
import com.talvatix.VietInputMethods.MNKeyTranslatorVietTelex;
import com.talvatix.VietInputMethods.MNKeyTranslatorVietVNI;
import com.talvatix.VietInputMethods.VietKeyboard;

/**
 * Keyboard state lives in the cached fields below, and keyboards are inflated lazily on first
 * request after a reset.
 */
public class TalvatixKeyboardManager implements MNKeyboardManager {

	//Keyboard IDs
	final static public int KBDID_HINDI = 0;
	final static public int KBDID_TAMIL99 = 1;
	final static public int KBDID_TAMIL_ANJAL = 2;
	final static public int KBDID_MARATHI = 3;
	final static public int KBDID_BANGLA = 4;
	final static public int KBDID_TELUGU = 5;
	final static public int KBDID_KANNADA = 6;
	final static public int KBDID_PUNJABI = 7;
	final static public int KBDID_MALAYALAM = 8;
	final static public int KBDID_GUJARATI = 9;
	final static public int KBDID_ORIYA = 10;
	final static public int KBDID_VIET_TELEX = 11;
	final static public int KBDID_VIET_VNI = 12;
	/**
	 * KBDID_MAX sizes the four layout tables, so the IDs above must stay contiguous from 0. Adding
	 * a language means a new ID below it, an entry in every table, and a case in
	 * getKbdIdByLanguange and in both keyboard builders.
	 */
	final static public int KBDID_MAX = 13;

	//Keyboard Type IDs
	final static public int KBDTYPE_LETTERS = 0;
	/**
	 * setActiveKeyboard handles only types 0 to 3; the Devanagari symbol types 4 and 5 fall
	 * through its switch and leave the active keyboard unchanged.
	 */
	final static public int KBDTYPE_LETTERS_SHIFTED = 1;
	final static public int KBDTYPE_SYMBOLS = 2;
	final static public int KBDTYPE_SYMBOLS_SHIFTED = 3;
	final static public int KBDTYPE_SYMBOLS_DEVANAGARI = 4;
	final static public int KBDTYPE_SYMBOLS_DEVNAGARI_SHIFTED = 5;

	//Keyboard Names
	final static public String KBNAME_HINDI = "\u0939\u093f\u0928\u094d\u0926\u0940";
	final static public String KBNAME_TAMIL99 = "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd" + " " + "99";
	final static public String KBNAME_TAMIL_ANJAL = "\u0bae\u0bc1\u0bb0\u0b9a\u0bc1" + " " + "\u0b85\u0b9e\u0bcd\u0b9a\u0bb2\u0bcd";
	final static public String KBNAME_MARATHI = "\u092e\u0930\u093e\u0920\u0940";
	final static public String KBNAME_BANGLA = "\u09ac\u09be\u0982\u09b2\u09be";
	final static public String KBNAME_TELUGU = "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41";
	final static public String KBNAME_KANNADA = "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1";
	final static public String KBNAME_PUNJABI = "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40";
	final static public String KBNAME_MALAYALAM = "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02";
	final static public String KBNAME_GUJARATI = "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0";
	final static public String KBNAME_ORIYA = "\u0b13\u0b5c\u0b3f\u0b06";
	final static public String KBNAME_PREFIX_TAMIL1 = "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd";
	final static public String KBNAME_PREFIX_TAMIL2 = "\u0bae\u0bc1\u0bb0\u0b9a\u0bc1";
	/**
	 * Each shifted letter name appends a space and the word Shifted to the plain name. They are
	 * separate String constants, so identity checks against them match only these objects.
	 */
	final static public String KBNAME_HINDI_SHIFTED = "\u0939\u093f\u0928\u094d\u0926\u0940" + " " + "Shifted";
	final static public String KBNAME_TAMIL99_SHIFTED = "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd" + " " + "99" + " " + "Shifted";
	final static public String KBNAME_TAMIL_ANJAL_SHIFTED = "\u0bae\u0bc1\u0bb0\u0b9a\u0bc1" + " " + "\u0b85\u0b9e\u0bcd\u0b9a\u0bb2\u0bcd" + " " + "Shifted";
	final static public String KBNAME_MARATHI_SHIFTED = "\u092e\u0930\u093e\u0920\u0940" + " " + "Shifted";
	final static public String KBNAME_BANGLA_SHIFTED = "\u09ac\u09be\u0982\u09b2\u09be" + " " + "Shifted";
	final static public String KBNAME_TELUGU_SHIFTED = "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41" + " " + "Shifted";
	final static public String KBNAME_KANNADA_SHIFTED = "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1" + " " + "Shifted";
	final static public String KBNAME_PUNJABI_SHIFTED = "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40" + " " + "Shifted";
	final static public String KBNAME_MALAYALAM_SHIFTED = "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02" + " " + "Shifted";
	final static public String KBNAME_GUJARATI_SHIFTED = "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0" + " " + "Shifted";
	final static public String KBNAME_ORIYA_SHIFTED = "\u0b13\u0b5c\u0b3f\u0b06" + " " + "Shifted";

	/**
	 * Symbol keyboard names are compared with == in handleShiftForSymbols and isSymbolKeyboard. A
	 * name therefore matches only when it is the constant object itself, as passed to setName in
	 * getSymbolsKeyboard, and not a string built at run time.
	 */
	final static public String KBNAME_SYMBOLS = "Symbols";
	final static public String KBNAME_SYMBOLS_HINDI = "Symbols Hindi";
	final static public String KBNAME_SYMBOLS_MARATHI = "Symbols Marathi";
	final static public String KBNAME_SYMBOLS_BANGLA = "Symbols Bangla";
	final static public String KBNAME_SYMBOLS_TELUGU = "Symbols Telugu";
	final static public String KBNAME_SYMBOLS_KANNADA = "Symbols Kannada";
	final static public String KBNAME_SYMBOLS_PUNJABI = "Symbols Punjabi";
	final static public String KBNAME_SYMBOLS_MALAYALAM = "Symbols Malayalam";
	final static public String KBNAME_SYMBOLS_GUJARATI = "Symbols Gujarati";
	final static public String KBNAME_SYMBOLS_ORIYA = "Symbols Oriya";

	final static public String KBNAME_SYMBOLS_SHIFTED = "Symbols Shifted";
	final static public String KBNAME_SYMBOLS_HINDI_SHIFTED = "Symbols Hindi Shifted";
	final static public String KBNAME_SYMBOLS_MARATHI_SHIFTED = "Symbols Marathi Shifted";
	final static public String KBNAME_SYMBOLS_BANGLA_SHIFTED = "Symbols Bangla Shifted";
	final static public String KBNAME_SYMBOLS_TELUGU_SHIFTED = "Symbols Telugu Shifted";
	final static public String KBNAME_SYMBOLS_KANNADA_SHIFTED = "Symbols Kannada Shifted";
	final static public String KBNAME_SYMBOLS_PUNJABI_SHIFTED = "Symbols Punjabi Shifted";
	final static public String KBNAME_SYMBOLS_MALAYALAM_SHIFTED = "Symbols Malayalam Shifted";
	final static public String KBNAME_SYMBOLS_GUJARATI_SHIFTED = "Symbols Gujarati Shifted";
	final static public String KBNAME_SYMBOLS_ORIYA_SHIFTED = "Symbols Oriya Shifted";

	final static public String KBNAME_VIET_TELEX = "Vietnamese Telex";
	final static public String KBNAME_VIET_VNI = "Vietnamese VNI";
	final static public String KBNAME_VIET_TELEX_SHIFTED = "Vietnamese Telex Shifted";
	final static public String KBNAME_VIET_VNI_SHIFTED = "Vietnamese VNI Shifted";

	/**
	 * Both Vietnamese layouts share this name; see getSymbolsKeyboard.
	 */
	final static public String KBNAME_SYMBOLS_VIET = "Viet Symbols";
	final static public String KBNAME_SYMBOLS_VIET_SHIFTED = "Viet Symbols Shifted";


	/**
	 * The keyboard last chosen by setActiveKeyboard or initializeActiveKeyboard; resetKBD clears
	 * it to null along with the two caches.
	 */
	private MNKeyboard mActiveKeyboard;
	/**
	 * Cached letters keyboard for mActiveKBDID and the current orientation. Its shift flag doubles
	 * as the shifted-letters state, which isLettersKeyboard and isLettersShiftedKeyboard read.
	 */
	private MNKeyboard mLettersKeyboard;
	/**
	 * Cached symbols keyboard. Its shift flag stands for the shifted symbols state, since no
	 * separate shifted object is kept.
	 */
	private MNKeyboard mSymbolsKeyboard;
	
	/**
	 * Set only when a letters keyboard is built and not cleared by resetKBD. It keeps the previous
	 * language's translator until getLettersKeyboard builds the next keyboard, and it is null
	 * before the first build.
	 */
	private MNKeyTranslator mnCurrentKeyTranslator;

	/**
	 * -1 means no language has been chosen yet. The builders index the layout tables with this
	 * value, so a getter called before initializeActiveKeyboard would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int mActiveKBDID = -1;
	/**
	 * Holds the keyboard ID recorded by initializeActiveKeyboard at its last rebuild;
	 * saveLastKeyboardIndex leaves it unchanged.
	 */
	private int mLastKeyboardIndex;
	/**
	 * Holds the prediction setting seen at the last rebuild; initializeActiveKeyboard compares it
	 * with isPredictionOn() to detect a toggle.
	 */
	private boolean mIsPredictionChange;

	/**
	 * Context from the first getInstance call; the context passed to later calls is ignored. It is
	 * used to read the configuration and to inflate the keyboards.
	 */
	Context context;

	//Keyboard resource IDs for each keyboard ID, portrait (P) and landscape (L)
	static final int[] mLetterKeyboardMappingP;
	static final int[] mLetterKeyboardMappingL;

	/**
	 * The symbol tables share layouts between languages. Both Tamil IDs use the Tamil symbols,
	 * Hindi and Marathi use the Hindi symbols, Telugu, Kannada and Malayalam use the plain
	 * symbols, and both Vietnamese IDs use the Viet symbols.
	 */
	static final int[] mSymbolKeyboardMappingP;
	static final int[] mSymbolKeyboardMappingL;
	/**
	 * Orientation the cached keyboards were built for. It starts at 0, which is
	 * Configuration.ORIENTATION_UNDEFINED, so the first checkReloadKeyboard sees a change once the
	 * device reports portrait or landscape.
	 */
	private int mOrientation;
	/**
	 * HTCIMMData.sQwertyType at the last rebuild; a change to it forces a reload just as an
	 * orientation change does.
	 */
	private int mQwertyType;

	private static TalvatixKeyboardManager mInstance=null;
	
	static {
		// Every slot from 0 to KBDID_MAX-1 is filled, so each valid ID has both a portrait and a
		// landscape resource, for letters and for symbols.
		mLetterKeyboardMappingP = new int[KBDID_MAX];
		mLetterKeyboardMappingP[KBDID_HINDI] =R.xml.talvatix_hindi;
		mLetterKeyboardMappingP[KBDID_TAMIL99] =R.xml.talvatix_tamil99;
		mLetterKeyboardMappingP[KBDID_TAMIL_ANJAL] =R.xml.talvatix_tamil_anjal;
		mLetterKeyboardMappingP[KBDID_MARATHI] =R.xml.talvatix_marathi;
		mLetterKeyboardMappingP[KBDID_BANGLA] =R.xml.talvatix_bangla;
		mLetterKeyboardMappingP[KBDID_TELUGU] =R.xml.talvatix_telugu;
		mLetterKeyboardMappingP[KBDID_KANNADA] =R.xml.talvatix_kannada;
		mLetterKeyboardMappingP[KBDID_PUNJABI] =R.xml.talvatix_punjabi;
		mLetterKeyboardMappingP[KBDID_MALAYALAM] =R.xml.talvatix_malayalam;
		mLetterKeyboardMappingP[KBDID_GUJARATI] =R.xml.talvatix_gujarati;
		mLetterKeyboardMappingP[KBDID_ORIYA] =R.xml.talvatix_oriya;
		mLetterKeyboardMappingP[KBDID_VIET_TELEX] =R.xml.talvatix_viet_telex;
		mLetterKeyboardMappingP[KBDID_VIET_VNI] =R.xml.talvatix_viet_vni;

		mLetterKeyboardMappingL = new int[KBDID_MAX];
		mLetterKeyboardMappingL[KBDID_HINDI] =R.xml.talvatix_land_hindi;
		mLetterKeyboardMappingL[KBDID_TAMIL99] =R.xml.talvatix_land_tamil99;
		mLetterKeyboardMappingL[KBDID_TAMIL_ANJAL] =R.xml.talvatix_land_tamil_anjal;
		mLetterKeyboardMappingL[KBDID_MARATHI] =R.xml.talvatix_land_marathi;
		mLetterKeyboardMappingL[KBDID_BANGLA] =R.xml.talvatix_land_bangla;
		mLetterKeyboardMappingL[KBDID_TELUGU] =R.xml.talvatix_land_telugu;
		mLetterKeyboardMappingL[KBDID_KANNADA] =R.xml.talvatix_land_kannada;
		mLetterKeyboardMappingL[KBDID_PUNJABI] =R.xml.talvatix_land_punjabi;
		mLetterKeyboardMappingL[KBDID_MALAYALAM] =R.xml.talvatix_land_malayalam;
		mLetterKeyboardMappingL[KBDID_GUJARATI] =R.xml.talvatix_land_gujarati;
		mLetterKeyboardMappingL[KBDID_ORIYA] =R.xml.talvatix_land_oriya;
		mLetterKeyboardMappingL[KBDID_VIET_TELEX] =R.xml.talvatix_land_viet_telex;
		mLetterKeyboardMappingL[KBDID_VIET_VNI] =R.xml.talvatix_land_viet_vni;

		mSymbolKeyboardMappingP = new int[KBDID_MAX];
		mSymbolKeyboardMappingP[KBDID_HINDI] =R.xml.talvatix_symbols_hindi;
		mSymbolKeyboardMappingP[KBDID_TAMIL99] =R.xml.talvatix_symbols_tamil;
		mSymbolKeyboardMappingP[KBDID_TAMIL_ANJAL] =R.xml.talvatix_symbols_tamil;
		mSymbolKeyboardMappingP[KBDID_MARATHI] =R.xml.talvatix_symbols_hindi;
		mSymbolKeyboardMappingP[KBDID_BANGLA] =R.xml.talvatix_symbols_bangla;
		mSymbolKeyboardMappingP[KBDID_TELUGU] =R.xml.talvatix_symbols;
		mSymbolKeyboardMappingP[KBDID_KANNADA] =R.xml.talvatix_symbols;
		mSymbolKeyboardMappingP[KBDID_PUNJABI] =R.xml.talvatix_symbols_punjabi;
		mSymbolKeyboardMappingP[KBDID_MALAYALAM] =R.xml.talvatix_symbols;
		mSymbolKeyboardMappingP[KBDID_GUJARATI] =R.xml.talvatix_symbols_gujarati;
		mSymbolKeyboardMappingP[KBDID_ORIYA] =R.xml.talvatix_symbols_oriya;
		mSymbolKeyboardMappingP[KBDID_VIET_TELEX] =R.xml.talvatix_symbols_viet;
		mSymbolKeyboardMappingP[KBDID_VIET_VNI] =R.xml.talvatix_symbols_viet;

		mSymbolKeyboardMappingL = new int[KBDID_MAX];
		mSymbolKeyboardMappingL[KBDID_HINDI] =R.xml.talvatix_land_symbols_hindi;
		mSymbolKeyboardMappingL[KBDID_TAMIL99] =R.xml.talvatix_land_symbols_tamil;
		mSymbolKeyboardMappingL[KBDID_TAMIL_ANJAL] =R.xml.talvatix_land_symbols_tamil;
		mSymbolKeyboardMappingL[KBDID_MARATHI] =R.xml.talvatix_land_symbols_hindi;
		mSymbolKeyboardMappingL[KBDID_BANGLA] =R.xml.talvatix_land_symbols_bangla;
		mSymbolKeyboardMappingL[KBDID_TELUGU] =R.xml.talvatix_land_symbols;
		mSymbolKeyboardMappingL[KBDID_KANNADA] =R.xml.talvatix_land_symbols;
		mSymbolKeyboardMappingL[KBDID_PUNJABI] =R.xml.talvatix_land_symbols_punjabi;
		mSymbolKeyboardMappingL[KBDID_MALAYALAM] =R.xml.talvatix_land_symbols;
		mSymbolKeyboardMappingL[KBDID_GUJARATI] =R.xml.talvatix_land_symbols_gujarati;
		mSymbolKeyboardMappingL[KBDID_ORIYA] =R.xml.talvatix_land_symbols_oriya;
		mSymbolKeyboardMappingL[KBDID_VIET_TELEX] =R.xml.talvatix_land_symbols_viet;
		mSymbolKeyboardMappingL[KBDID_VIET_VNI] =R.xml.talvatix_land_symbols_viet;
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards, keeping
	 * the first context.
	 */
	public static TalvatixKeyboardManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TalvatixKeyboardManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Returns true and clears all cached keyboards when the current orientation or qwerty type
	 * differs from the cached one. Both cached values are updated before the reset, so an
	 * immediate second call returns false. Example: keyboards built in portrait (1) and the device
	 * rotates to landscape (2); the call returns true, mOrientation becomes 2, and the next
	 * getLettersKeyboard inflates the landscape layout.
	 */
	public boolean checkReloadKeyboard()
	{
		boolean bReload = false;
		if ((context.getResources().getConfiguration().orientation != mOrientation) || (mQwertyType != HTCIMMData.sQwertyType))
		{
			bReload = true;
			mOrientation = context.getResources().getConfiguration().orientation;
			mQwertyType = HTCIMMData.sQwertyType;
			resetKBD();
		}
		return bReload;
		
	}
	
	/**
	 * Drops only the keyboards. mActiveKBDID, mnCurrentKeyTranslator and mLastKeyboardIndex
	 * survive, so the getters can rebuild for the same language.
	 */
	private void resetKBD()
	{
		mActiveKeyboard = null;
		mSymbolsKeyboard = null;
		mLettersKeyboard = null;
	}

	/**
	 * Records the prediction state at creation so later initializeActiveKeyboard calls have a
	 * value to compare against.
	 */
	private TalvatixKeyboardManager(Context context) {
		mActiveKBDID = -1;
		mIsPredictionChange = isPredictionOn();
		this.context = context;
	}

	public static int getCurrentKbdId() {
		// Maps HTCIMMData.mIndicLanguage through getKbdIdByLanguange, so the result is always a
		// valid keyboard ID.
		return getKbdIdByLanguange(HTCIMMData.mIndicLanguage);
	}

	/**
	 * Language codes 1 to 12 map to the keyboard IDs of the same value. Code 0 and any other code,
	 * such as 13 or -1, fall back to KBDID_HINDI, so the result is always a valid table index.
	 */
	public static int getKbdIdByLanguange (int language) {
		int kbdId = KBDID_HINDI;
		switch (language) {
		case 1:
			kbdId = KBDID_TAMIL99;
			break;
		case 2:
			kbdId = KBDID_TAMIL_ANJAL;
			break;
		case 3:
			kbdId = KBDID_MARATHI;
			break;
		case 4:
			kbdId = KBDID_BANGLA;
			break;
		case 5:
			kbdId = KBDID_TELUGU;
			break;
		case 6:
			kbdId = KBDID_KANNADA;
			break;
		case 7:
			kbdId = KBDID_PUNJABI;
			break;
		case 8:
			kbdId = KBDID_MALAYALAM;
			break;
		case 9:
			kbdId = KBDID_GUJARATI;
			break;
		case 10:
			kbdId = KBDID_ORIYA;
			break;
		case 11:
			kbdId = KBDID_VIET_TELEX;
			break;
		case 12:
			kbdId = KBDID_VIET_VNI;
			break;
		}
		return kbdId;
	}

	/**
	 * The condition short-circuits: when kbdId differs, checkReloadKeyboard is not called here,
	 * but getLettersKeyboard calls it, so the orientation cache is still refreshed. A rebuild
	 * replaces the letters keyboard and the translator, while the symbols keyboard is built later
	 * on its first request.
	 */
	public void initializeActiveKeyboard(int kbdId) {
		// Rebuild the keyboards when the language, configuration or prediction setting changed
		if ((mActiveKBDID != kbdId) || checkReloadKeyboard() || (mIsPredictionChange != isPredictionOn()))
		{
			// The ID must be set before getLettersKeyboard runs, because that method indexes the
			// layout tables with it.
			mActiveKBDID = kbdId;
			mIsPredictionChange = isPredictionOn();
			resetKBD();
			// resetKBD has just run, so this always inflates a fresh letters keyboard and picks a
			// new translator. The new keyboard becomes active in the unshifted state.
			mActiveKeyboard = getLettersKeyboard();
			mLastKeyboardIndex = mActiveKBDID;
		}
	}

	public void updateShiftKeyState(EditorInfo attribute) {
	}

	@Override
	public void setActiveKeyboard(int keyboardType) {
		// Letters and shifted letters return the same cached object and differ only in the shift
		// flag; the same holds for symbols. The shifted symbols case fetches the keyboard through
		// getSymbolsKeyboard, which clears the flag, and then sets it. Types other than 0 to 3
		// leave mActiveKeyboard as it was.
		switch (keyboardType) {
		case KBDTYPE_LETTERS :
			mActiveKeyboard = getLettersKeyboard();
			break;
		case KBDTYPE_LETTERS_SHIFTED :
			mActiveKeyboard = getLettersShiftedKeyboard();
			mActiveKeyboard.setShifted(true);
			break;
		case KBDTYPE_SYMBOLS :
			mActiveKeyboard = getSymbolsKeyboard();
			break;
		case KBDTYPE_SYMBOLS_SHIFTED :
			mActiveKeyboard = getSymbolsKeyboard();
			mActiveKeyboard.setShifted(true);
			break;
		}
	}

	public void initialiseSymbolsKeyboard() {
	}

	@Override
	public MNKeyboard handleShiftForSymbols(String keyboardName) {

		// Toggles shift on the one cached symbols keyboard according to the name it is given. An
		// unshifted symbols name turns shift on, a shifted one turns it off, and the same object
		// is returned in both cases. Any other name, including a letters name, returns null.
		MNKeyboard keyboard = null;
		if ((keyboardName == KBNAME_SYMBOLS) || (keyboardName == KBNAME_SYMBOLS_HINDI)|| 
				(keyboardName == KBNAME_SYMBOLS_MARATHI)||(keyboardName == KBNAME_SYMBOLS_BANGLA)
				||(keyboardName == KBNAME_SYMBOLS_GUJARATI)||(keyboardName == KBNAME_SYMBOLS_PUNJABI)
				||(keyboardName == KBNAME_SYMBOLS_KANNADA)||(keyboardName == KBNAME_SYMBOLS_MALAYALAM)
				||(keyboardName == KBNAME_SYMBOLS_ORIYA)||(keyboardName == KBNAME_SYMBOLS_TELUGU)
				||(keyboardName == KBNAME_SYMBOLS_VIET))
		{
			// getSymbolsKeyboard clears the flag before returning, so it is set again here;
			// getSymbolsShiftedKeyboard then returns the same object with the flag still set.
			getSymbolsKeyboard().setShifted(true);
			getSymbolsShiftedKeyboard().setShifted(true);
			keyboard = getSymbolsShiftedKeyboard();
		} else
		if ((keyboardName == KBNAME_SYMBOLS_SHIFTED) || (keyboardName ==KBNAME_SYMBOLS_HINDI_SHIFTED)||
				(keyboardName ==KBNAME_SYMBOLS_MARATHI_SHIFTED)||(keyboardName ==KBNAME_SYMBOLS_BANGLA_SHIFTED)||
				(keyboardName ==KBNAME_SYMBOLS_GUJARATI_SHIFTED)||(keyboardName ==KBNAME_SYMBOLS_PUNJABI_SHIFTED)||
				(keyboardName ==KBNAME_SYMBOLS_KANNADA_SHIFTED)||(keyboardName ==KBNAME_SYMBOLS_MALAYALAM_SHIFTED)||
				(keyboardName ==KBNAME_SYMBOLS_ORIYA_SHIFTED)||(keyboardName ==KBNAME_SYMBOLS_TELUGU_SHIFTED)||
				(keyboardName ==KBNAME_SYMBOLS_VIET_SHIFTED))
		{
			// The order is reversed here so that the final call, getSymbolsKeyboard, leaves the
			// flag cleared.
			getSymbolsShiftedKeyboard().setShifted(false);
			getSymbolsKeyboard().setShifted(false);
			keyboard = getSymbolsKeyboard();
		}

		return keyboard;
	}

	@Override
	public MNKeyboard getActiveKeyboard() {
		return mActiveKeyboard;
	}

	@Override
	public MNKeyboard getLettersKeyboard() {

		// Runs first so that a keyboard cached for a previous orientation or qwerty type is
		// discarded before the null check below.
		checkReloadKeyboard();
		MNKeyboard keyboard = null;
		if (mLettersKeyboard != null)
		{
			// Returning the cached letters keyboard always clears its shift flag, so a caller
			// asking for letters after shifted letters gets the unshifted state.
			if (mLettersKeyboard.isShifted())
				mLettersKeyboard.setShifted(false);
			keyboard = mLettersKeyboard;
		}
		else
		{
			int keyboardXML = 0;
			// Any orientation other than portrait, including undefined, uses the landscape table.
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
				keyboardXML = mLetterKeyboardMappingP[mActiveKBDID];
			else
				keyboardXML = mLetterKeyboardMappingL[mActiveKBDID];

			// Hindi, both Tamil layouts and both Vietnamese layouts pass a language tag only when
			// prediction is on, and an empty tag otherwise; the remaining languages always pass an
			// empty tag. The translator is replaced in the same step, so it always matches the
			// letters keyboard's language.
			switch (mActiveKBDID) {
			case KBDID_HINDI:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, (isPredictionOn()? "hi" : ""));
				mLettersKeyboard.setName(KBNAME_HINDI);
				mnCurrentKeyTranslator = new MNKeyTranslatorDevanagari();
				// Only the Hindi keyboard sets split key layout 1 here.
				mLettersKeyboard.setSplitKeyLayout(1);
				break;
			case KBDID_TAMIL99:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, (isPredictionOn()? "ta" : ""));
				mLettersKeyboard.setName(KBNAME_TAMIL99);
				mnCurrentKeyTranslator = new MNKeyTranslatorTamil99();
				break;
			case KBDID_TAMIL_ANJAL:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, (isPredictionOn()? "ta" : ""));
				mLettersKeyboard.setName(KBNAME_TAMIL_ANJAL);
				mnCurrentKeyTranslator = new MNKeyTranslatorTamilAnjal();
				break;
			case KBDID_MARATHI:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_MARATHI);
				mnCurrentKeyTranslator = new MNKeyTranslatorDevanagari();
				break;
			case KBDID_BANGLA:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_BANGLA);
				mnCurrentKeyTranslator = new MNKeyTranslatorGeneric();
				break;
			case KBDID_TELUGU:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_TELUGU);
				mnCurrentKeyTranslator = new MNKeyTranslatorGeneric();
				break;
			case KBDID_KANNADA:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_KANNADA);
				mnCurrentKeyTranslator = new MNKeyTranslatorGeneric();
				break;
			case KBDID_PUNJABI:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_PUNJABI);
				mnCurrentKeyTranslator = new MNKeyTranslatorGeneric();
				break;
			case KBDID_MALAYALAM:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_MALAYALAM);
				mnCurrentKeyTranslator = new MNKeyTranslatorGeneric();
				break;
			case KBDID_GUJARATI:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_GUJARATI);
				mnCurrentKeyTranslator = new MNKeyTranslatorGeneric();
				break;
			case KBDID_ORIYA:
				mLettersKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mLettersKeyboard.setName(KBNAME_ORIYA);
				mnCurrentKeyTranslator = new MNKeyTranslatorGeneric();
				break;
			case KBDID_VIET_TELEX:
				// Vietnamese layouts are built as VietKeyboard, which isAutoCapKeyboard
				// recognises.
				mLettersKeyboard = new VietKeyboard(context, keyboardXML, (isPredictionOn()? "vi" : ""));
				mLettersKeyboard.setName(KBNAME_VIET_TELEX);
				mnCurrentKeyTranslator = new MNKeyTranslatorVietTelex();
				break;
			case KBDID_VIET_VNI:
				mLettersKeyboard = new VietKeyboard(context, keyboardXML, (isPredictionOn()? "vi" : ""));
				mLettersKeyboard.setName(KBNAME_VIET_VNI);
				mnCurrentKeyTranslator = new MNKeyTranslatorVietVNI();
				break;
			}
			keyboard = mLettersKeyboard;

		}

		return keyboard;
	}



	@Override
	public MNKeyboard changeKeyboardMode(String keyboardName, int keyCode, EditorInfo attribute) {
		// Returns null for every name, key code and editor.
		return null;
	}

	@Override
	public MNKeyboard getLettersShiftedKeyboard() {
		// Returns the same cached object as getLettersKeyboard with the shift flag set. If nothing
		// is cached, it builds the keyboard through getLettersKeyboard, which leaves it unshifted,
		// and then sets the flag.
		checkReloadKeyboard();
		MNKeyboard keyboard = null;
		if (mLettersKeyboard != null)
		{
			if (!mLettersKeyboard.isShifted())
				mLettersKeyboard.setShifted(true);
			keyboard = mLettersKeyboard;
		}
		else
		{
			mLettersKeyboard = getLettersKeyboard();
			mLettersKeyboard.setShifted(true);
			keyboard = mLettersKeyboard;
		}
		return keyboard;
	}



	@Override
	public boolean isAutoCapKeyboard(MNKeyboard keyboard) {
		// True for any VietKeyboard. This includes the Vietnamese symbols keyboard, since
		// getSymbolsKeyboard also builds that as a VietKeyboard.
		return (keyboard instanceof VietKeyboard);
	}

	@Override
	public boolean isLettersKeyboard(MNKeyboard keyboard) {
		// The result depends on identity with the current cached letters keyboard plus its shift
		// flag. A keyboard held from before a resetKBD no longer matches.
		return (keyboard == mLettersKeyboard) && (!keyboard.isShifted());
	}

	@Override
	public boolean isLettersShiftedKeyboard(MNKeyboard keyboard) {
		return (keyboard == mLettersKeyboard) && (keyboard.isShifted());
	}


	@Override
	public boolean isSymbolKeyboard(MNKeyboard keyboard) {
		// Returns false for every keyboard passed; the String overload below checks by name
		// instead.
		return false;
	}

	@Override
	public boolean isSymbolKeyboard(String keyboardName) {
		// Covers all 22 symbol names, eleven plain and eleven shifted. Matching is by reference,
		// as noted at the name constants.
		return (keyboardName == this.KBNAME_SYMBOLS)||(keyboardName == this.KBNAME_SYMBOLS_HINDI)||
		(keyboardName == this.KBNAME_SYMBOLS_SHIFTED)||(keyboardName == this.KBNAME_SYMBOLS_HINDI_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_MARATHI)||(keyboardName == this.KBNAME_SYMBOLS_MARATHI_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_BANGLA)||(keyboardName == this.KBNAME_SYMBOLS_BANGLA_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_GUJARATI)||(keyboardName == this.KBNAME_SYMBOLS_GUJARATI_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_PUNJABI)||(keyboardName == this.KBNAME_SYMBOLS_PUNJABI_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_KANNADA)||(keyboardName == this.KBNAME_SYMBOLS_KANNADA_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_MALAYALAM)||(keyboardName == this.KBNAME_SYMBOLS_MALAYALAM_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_ORIYA)||(keyboardName == this.KBNAME_SYMBOLS_ORIYA_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_TELUGU)||(keyboardName == this.KBNAME_SYMBOLS_TELUGU_SHIFTED)||
		(keyboardName == this.KBNAME_SYMBOLS_VIET)||(keyboardName == this.KBNAME_SYMBOLS_VIET_SHIFTED);
	}

	@Override
	public MNKeyboard getSymbolsKeyboard() {
		// Follows the same pattern as getLettersKeyboard: run the reload check first, then return
		// the cache with shift cleared or build from the portrait or landscape symbols table. No
		// translator is set here, so the letters translator stays in effect.
		checkReloadKeyboard();
		MNKeyboard keyboard = null;
		if (mSymbolsKeyboard != null)
		{
			if (mSymbolsKeyboard.isShifted())
				mSymbolsKeyboard.setShifted(false);
			keyboard = mSymbolsKeyboard;
		}
		else
		{
			int keyboardXML = 0;
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
				keyboardXML = mSymbolKeyboardMappingP[mActiveKBDID];
			else
				keyboardXML = mSymbolKeyboardMappingL[mActiveKBDID];
			switch (mActiveKBDID)
			{
			case KBDID_HINDI: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_HINDI);
				break;
			case KBDID_TAMIL99: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				// Both Tamil layouts use the generic KBNAME_SYMBOLS name rather than a
				// language-specific one.
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS);
				break;
			case KBDID_TAMIL_ANJAL: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS);
				break;
			case KBDID_MARATHI:		
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_MARATHI);
				break;
			case KBDID_BANGLA:
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");			
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_BANGLA);
				break;
			case KBDID_TELUGU: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_TELUGU);
				break;
			case KBDID_KANNADA: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_KANNADA);
				break;
			case KBDID_PUNJABI: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_PUNJABI);
				break;
			case KBDID_MALAYALAM: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_MALAYALAM);
				break;
			case KBDID_GUJARATI: 
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_GUJARATI);
				break;
			case KBDID_ORIYA:
			{
				mSymbolsKeyboard = new IndicKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_ORIYA);
			}
			break;
			case KBDID_VIET_TELEX:
			case KBDID_VIET_VNI:
			{
				// Both Vietnamese layouts share one symbols keyboard named KBNAME_SYMBOLS_VIET.
				// handleShiftForSymbols recognises that name as well.
				mSymbolsKeyboard = new VietKeyboard(context, keyboardXML, "");
				mSymbolsKeyboard.setName(KBNAME_SYMBOLS_VIET);
			}
			break;
			}
			keyboard = mSymbolsKeyboard;
		}

		return keyboard;		
	}

	@Override
	public MNKeyboard getSymbolsShiftedKeyboard() {

		// Shifted symbols share the object returned by getSymbolsKeyboard and differ only in the
		// flag. When nothing is cached, the keyboard is built through getSymbolsKeyboard and the
		// flag is then set.
		checkReloadKeyboard();
		MNKeyboard keyboard = null;
		if (mSymbolsKeyboard != null)
		{
			if (!mSymbolsKeyboard.isShifted())
				mSymbolsKeyboard.setShifted(true);
			keyboard = mSymbolsKeyboard;
		}
		else
		{
			mSymbolsKeyboard = getSymbolsKeyboard();
			mSymbolsKeyboard.setShifted(true);
			keyboard = mSymbolsKeyboard;
		}
		return keyboard;
	}


	@Override
	public boolean isSymbolsDevanagariShiftedKeyboard(MNKeyboard keyboard) {
		// Compares the keyboard's name by reference with the two shifted letter names listed. A
		// null keyboard throws NullPointerException.
		return ((keyboard.getName() == KBNAME_HINDI_SHIFTED) || (keyboard.getName() == KBNAME_MARATHI_SHIFTED));
	}

	@Override
	public MNKeyTranslator getCurrentKeyTranslator() {
		// Null until the first letters keyboard is built; after that it follows the most recently
		// built letters keyboard.
		return mnCurrentKeyTranslator;
	}

	@Override
	public int getLastKeyboardIndex() {
		// The ID stored by initializeActiveKeyboard at its last rebuild.
		return mLastKeyboardIndex;
	}

	@Override
	public void saveLastKeyboardIndex(int index) {
	}

	@Override
	public void loadPreferences(SharedPreferences preferences) {

	}

	/**
	 * These settings are fixed and do not read any stored values. Invalid sequences, sound,
	 * vibration, double-space period and key popups are all off, and the contacts dictionary is
	 * on.
	 */
	@Override
	public boolean disallowInvalidSequence() {
		return false;
	}

	@Override
	public boolean isSoundOn() {
		return false;
	}

	@Override
	public boolean isVibrationOn() {
		return false;
	}

	@Override
	public boolean useContactsDictionary() {
		return true;
	}

	@Override
	public boolean switchDoubleSpaceToPeriod() {
		return false;
	}

	@Override
	public boolean showKeyPopup() {
		return false;
	}

	@Override
	public void switchKeyboard(int keyCode, String keyboardName,EditorInfo attribute) {
	}

	@Override
	public void initializeActiveKeyboard(int keyboardType, EditorInfo attribute) {
	}

	@Override
	public void reInitializeActiveKeyboard() {
	}

	@Override
	public boolean isPredictionOn() {
		// Reads the shared HTCIMMData flag on every call; initializeActiveKeyboard compares it
		// with the value saved at the last rebuild.
		return HTCIMMData.isPredictionEnabled();
	}

	@Override
	public boolean isVoiceInputSupported() {
		return false;
	}

	@Override
	public int getKbdIdFromName(String kbdName) {
		// Returns 0, which equals KBDID_HINDI, for any name.
		return 0;
	}

	@Override
	public void setOrientationChanged() {
	}
}
