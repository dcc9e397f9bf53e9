/*
 * Keeps the keyboard settings in SharedPreferences in one string form and returns them to callers
 * as indices or bitmasks. spGet and spPut dispatch on a string resource id. Each builds a
 * short-lived SPUtils bound to that key and calls a private get_/put_ pair; these accept either an
 * index or a stored name, write names, and read back indices. checkSettingFormat runs each
 * converted setting through spGet and then spPut, so older numeric entries are rewritten as names.
 * It then moves the switcher settings from int or long bitmasks to pipe-separated ID strings.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.PPIME.PPConfigProperty;
import com.htc.sense.ime.R;
import com.htc.sense.ime.PPIME.PPConfigProperty.PENCOLOR;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;

/**
 * Reads and writes IME settings in SharedPreferences, converting between
 * index style values and the string values stored in the preferences.
 */
public class SPUtils {
	private static String TAG = "SPUtils";

	// instance variable
	private SharedPreferences mSP = null;
	/**
	 * Used both to turn mKeyId into the preference key string and to load the entry arrays that
	 * names are matched against.
	 */
	private Resources mRes = null;
	/**
	 * String resource id naming the one preference this instance reads or writes. It also selects
	 * the branches in the outchar logging and in the switcher methods.
	 */
	private int mKeyId = 0;

	// value type translation
	private Class<?> ooINT_Type = java.lang.Integer.class;
	/**
	 * Exact classes compared with == by isExpectType and the outchar-global methods to tell which
	 * type the stored value really has.
	 */
	private Class<?> ooSTR_Type = java.lang.String.class;
	private Class<?> ooFLT_Type = java.lang.Float.class;
	private Class<?> ooLNG_Type = java.lang.Long.class;
	private Class<?> ooBOL_Type = java.lang.Boolean.class;

	/**
	 * Sentinel returned by stringToInt for text that is not an integer; the get_/put_ methods use
	 * it to decide whether an input is an index or a name. A literal "-999" is therefore handled
	 * like a name, not an index.
	 */
	private final int INVALID_INT_VALUE = -999;

	/**
	 * Only spGet and spPut create instances, one per call, so no state carries over between calls.
	 */
	private SPUtils(SharedPreferences sp, Resources res, int key_id) {
		mSP = sp;
		mRes = res;
		mKeyId = key_id;
	}

	/**
	 * Reads each converted setting and writes it straight back through spPut, which stores it in
	 * name form; for example, a sound level saved as the index "2" becomes "normal". The defaults
	 * passed here only matter when the key is missing, and then the default itself is written. The
	 * switcher translation runs last.
	 */
	public static void checkSettingFormat(Context context) {
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "checkSettingFormat start");

		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
		Resources res = context.getResources();

		// Writing width has no conversion: this pair only writes back the stored string, or the
		// resource default when the entry is absent.
		spPut(sp, res, R.string.handwriting_settings_writing_width,
			  spGet(sp, res, R.string.handwriting_settings_writing_width, res.getString(R.string.Handwriting_settings_writing_width_default_value)));
		// The default "1" is an index, so a missing stroke color is written as the color name that
		// index maps to.
		spPut(sp, res, R.string.handwriting_settings_writing_stroke_color,
			  spGet(sp, res, R.string.handwriting_settings_writing_stroke_color, "1"));

		spPut(sp, res, R.string.keyboard_ime_settings_others_sound_level,
			  spGet(sp, res, R.string.keyboard_ime_settings_others_sound_level, "0")); //0 stands for sound value is OFF as INT_TYPE

		spPut(sp, res, R.string.cp_keyboard_zhuyin_inputmode,
			  spGet(sp, res, R.string.cp_keyboard_zhuyin_inputmode, "0"));

		spPut(sp, res, R.string.keyboard_settings_outchar_global,
			  spGet(sp, res, R.string.keyboard_settings_outchar_global, SIPUtils.getCIMEDefaultLanguage(context)));
		spPut(sp, res, R.string.keyboard_settings_outchar_zy,
			  spGet(sp, res, R.string.keyboard_settings_outchar_zy, "0"));
		spPut(sp, res, R.string.keyboard_settings_outchar_cj,
			  spGet(sp, res, R.string.keyboard_settings_outchar_cj, "0"));
		spPut(sp, res, R.string.keyboard_settings_outchar_py,
			  spGet(sp, res, R.string.keyboard_settings_outchar_py, "0"));
		spPut(sp, res, R.string.keyboard_settings_outchar_st,
			  spGet(sp, res, R.string.keyboard_settings_outchar_st, "0"));
		spPut(sp, res, R.string.keyboard_settings_outchar_hw,
			  spGet(sp, res, R.string.keyboard_settings_outchar_hw, "0"));
		// An empty default is neither numeric nor one of the three language names, so a missing
		// default language is stored as "tradChinese".
		spPut(sp, res, R.string.cp_keyboard_default_lang,
			  spGet(sp, res, R.string.cp_keyboard_default_lang, ""));

		// Legacy values such as "0" or "2-1" come back from getCompatibleKeyboardType as "phone"
		// or "azerty" and are stored that way.
		spPut(sp, res, R.string.keyboard_type,
			  spGet(sp, res, R.string.keyboard_type, "qwerty"));

        // Translate the legacy switcher preferences into the string format.
        translate_switcher_value(sp, res);

		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "checkSettingFormat done");
	}

	// ==================================================================
	// Public Methods
	// ==================================================================
	public static void spPut(SharedPreferences sp, Resources res, int spKey_ID,
			Object spValue_ORIG_STYLE) {
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "writeToSetting start spValue_ORIG_STYLE = ["
					+ spValue_ORIG_STYLE + "]");

		// Throwaway instance bound to spKey_ID, so the private put_ method can resolve the key and
		// the arrays by itself.
		SPUtils spUtils = new SPUtils(sp, res, spKey_ID);

		// The cast in each case fixes the type callers must pass: a String for most keys, an
		// Integer for outchar_global, and an Integer or a Long for the switcher keys. A wrong type
		// throws ClassCastException. Keys not listed here are ignored and nothing is written.
		switch (spKey_ID) {

		case R.string.handwriting_settings_writing_width:
			sp.edit().putString(res.getString(spKey_ID), (String) spValue_ORIG_STYLE).apply();
			break;
		// The three stroke color keys share one conversion, so each stores a name from
		// pen_color_string under its own key.
		case R.string.handwriting_settings_writing_stroke_color:
		case R.string.PP_KEY_EZTRACE_STROKE_COLOR:
		case R.string.trace_keyboard_settings_stroke_color:
			spUtils.put_handwriting_settings_writing_stroke_color((String) spValue_ORIG_STYLE);
			break;

		case R.string.keyboard_ime_settings_others_sound_level:
			spUtils.put_keyboard_ime_settings_others_sound_level((String) spValue_ORIG_STYLE);
			break;

		case R.string.keyboard_type:
			spUtils.put_keyboard_type((String) spValue_ORIG_STYLE);
			break;

		// Outchar global takes an Integer index, unlike the other outchar keys, which take a
		// String.
		case R.string.keyboard_settings_outchar_global:
			spUtils.put_keyboard_settings_outchar_global((Integer) spValue_ORIG_STYLE);
			break;
		case R.string.cp_keyboard_zhuyin_inputmode:
			spUtils.put_cp_keyboard_zhuyin_inputmode((String) spValue_ORIG_STYLE);
			break;
		case R.string.cp_keyboard_default_lang:
			spUtils.put_cp_keyboard_default_lang((String) spValue_ORIG_STYLE);
			break;
		// The zy, st, cj and py keys are checked against one entries array and hw against another.
		// The chosen array fixes both the valid names and what each index means.
		case R.string.keyboard_settings_outchar_zy:
		case R.string.keyboard_settings_outchar_st:
		case R.string.keyboard_settings_outchar_cj:
		case R.string.keyboard_settings_outchar_py:
			spUtils.put_keyboard_settings_outchar(
					(String) spValue_ORIG_STYLE,
					R.array.keyboard_settings_outchar_zy_st_cj_entries);
			break;
		case R.string.keyboard_settings_outchar_hw:
			spUtils.put_keyboard_settings_outchar(
					(String) spValue_ORIG_STYLE,
					R.array.keyboard_settings_outchar_py_hw_entries);
			break;

		// Switcher values arrive here as bitmasks and are stored as pipe-separated IDs by
		// put_switcher_value.
		case R.string.keyboard_sipswitch_settings_sips:
		case R.string.keyboard_sipswitch_settings_sips_def:
		case R.string.keyboard_sipswitch_settings_eime_langs:
		case R.string.keyboard_sipswitch_settings_eime_langs_def:
		case R.string.keyboard_sipswitch_settings_talvatix_langs:
		case R.string.keyboard_sipswitch_settings_talvatix_langs_def:
			spUtils.put_switcher_value(spValue_ORIG_STYLE);
			break;
		}

		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "writeToSetting done");
		return;
	}

	/**
	 * Returns defaultValue_ORIG_STYLE unchanged for keys not in the switch. For the converted keys
	 * the result is an index as a String, except three cases: outchar_global returns an Integer,
	 * the switcher keys return an Integer or Long bitmask, and keyboard type returns a type name.
	 */
	public static Object spGet(SharedPreferences sp, Resources res,
			int spKey_ID, Object defaultValue_ORIG_STYLE) {
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "getFromSetting start defaultValue_ORIG_STYLE = ["
					+ defaultValue_ORIG_STYLE + "]");

		Object retVal = defaultValue_ORIG_STYLE;
		SPUtils spUtils = new SPUtils(sp, res, spKey_ID);

		switch (spKey_ID) {
		// Writing width is returned as stored, with no index mapping.
		case R.string.handwriting_settings_writing_width:
			retVal = sp.getString(res.getString(spKey_ID), (String) defaultValue_ORIG_STYLE);
			break;
		case R.string.handwriting_settings_writing_stroke_color:
		case R.string.PP_KEY_EZTRACE_STROKE_COLOR:
		case R.string.trace_keyboard_settings_stroke_color:
			retVal = spUtils
					.get_handwriting_settings_writing_stroke_color((String) defaultValue_ORIG_STYLE);
			break;

		case R.string.keyboard_ime_settings_others_sound_level:
			retVal = spUtils.get_keyboard_ime_settings_others_sound_level((String) defaultValue_ORIG_STYLE);
			break;

		case R.string.keyboard_type:
			retVal = spUtils.get_keyboard_type((String) defaultValue_ORIG_STYLE);
			break;

		case R.string.keyboard_settings_outchar_global:
			retVal = spUtils.get_keyboard_settings_outchar_global((Integer) defaultValue_ORIG_STYLE);
			break;
		case R.string.cp_keyboard_default_lang:
			retVal = spUtils.get_cp_keyboard_default_lang((String) defaultValue_ORIG_STYLE);
			break;
		case R.string.cp_keyboard_zhuyin_inputmode:
			retVal = spUtils.get_cp_keyboard_zhuyin_inputmode((String) defaultValue_ORIG_STYLE);
			break;
		case R.string.keyboard_settings_outchar_zy:
		case R.string.keyboard_settings_outchar_st:
		case R.string.keyboard_settings_outchar_cj:
		case R.string.keyboard_settings_outchar_py:
			retVal = spUtils.get_keyboard_settings_outchar(
					(String) defaultValue_ORIG_STYLE,
					R.array.keyboard_settings_outchar_zy_st_cj_entries);
			break;
		case R.string.keyboard_settings_outchar_hw:
			retVal = spUtils.get_keyboard_settings_outchar(
					(String) defaultValue_ORIG_STYLE,
					R.array.keyboard_settings_outchar_py_hw_entries);
			break;

		case R.string.keyboard_sipswitch_settings_sips:
		case R.string.keyboard_sipswitch_settings_sips_def:
		case R.string.keyboard_sipswitch_settings_eime_langs:
		case R.string.keyboard_sipswitch_settings_eime_langs_def:
		case R.string.keyboard_sipswitch_settings_talvatix_langs:
		case R.string.keyboard_sipswitch_settings_talvatix_langs_def:
			// Any exception, including a failed cast of the default, yields the Integer -1, even
			// for keys whose normal result is a Long.
			try {
				retVal = spUtils.get_switcher_value((String) defaultValue_ORIG_STYLE);
			} catch (Exception e) {
				if (IMELog.isLoggable(Log.DEBUG))
					IMELog.w(false, TAG, "get_switcher_value fail", "", e);
				retVal = -1;
			}
			break;
		}

		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(false, TAG, "getFromSetting retVal = [" + retVal + "]");
		return retVal;
	}

	// ==================================================================
	// Private Methods
	// ==================================================================
	/**
	 * Handwriting Settings
	 */
	private String get_handwriting_settings_writing_stroke_color(
			final String defaultValue_ORIG_STYLE) {
		// Accepts the default as an index or a color name. An index such as "1" goes through
		// doColorMappingIntToStr; a name not found in pen_color_string becomes "Yellow".
		int temp_iDefVal = this.stringToInt(defaultValue_ORIG_STYLE); // idx
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_handwriting_settings_writing_stroke_color intDefaultVal = ["
					+ temp_iDefVal + "]");

		String temp_Def = defaultValue_ORIG_STYLE; // str
		if (temp_iDefVal == INVALID_INT_VALUE) {
			if (!isValidStrInput(temp_Def, PPConfigProperty.pen_color_string))
				temp_Def = "Yellow";
		} else {
			// indicate that defaultVal is int value index
			temp_Def = doColorMappingIntToStr(temp_iDefVal);
		}


		// An older numeric entry read from storage is converted to a name here, so both stored
		// forms resolve the same way.
		String spValue = mSP.getString(mRes.getString(mKeyId), temp_Def);
		int intSPVal = this.stringToInt(spValue);
		if (intSPVal != INVALID_INT_VALUE) {
			// intSPVal=xx
			// it is int value got from SP.
			spValue = doColorMappingIntToStr(intSPVal);
		}
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_handwriting_settings_writing_stroke_color spValue = ["
					+ spValue + "]");

		// Name to setting index; a name that is not among the stroke value entries falls back to
		// entry 1 inside doHWRColor_Mapping_String_to_Idx.
		String retVal = Integer.toString(doHWRColor_Mapping_String_to_Idx(spValue));
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_handwriting_settings_writing_stroke_color retVal = ["
					+ retVal + "]");
		return retVal;
	}

	/**
	 * Stores the stroke color as a name. Numeric input is mapped through
	 * pen_color_used_in_setting, and other text outside pen_color_string becomes "Yellow", so
	 * values written here are never numeric.
	 */
	private void put_handwriting_settings_writing_stroke_color(
			String spValue_ORIG_STYLE) {
		int temp_iSPVal = this.stringToInt(spValue_ORIG_STYLE);
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "put_handwriting_settings_writing_stroke_color intDefaultVal = ["
					+ temp_iSPVal + "]");

		String temp_sSPVal = spValue_ORIG_STYLE;
		if (temp_iSPVal == INVALID_INT_VALUE) {
			if (!isValidStrInput(temp_sSPVal, PPConfigProperty.pen_color_string))
				temp_sSPVal = "Yellow";
		} else {
			// indicate that spValue is int value index
			temp_sSPVal = doColorMappingIntToStr(temp_iSPVal);
		}


		String resId_str = mRes.getString(mKeyId);
		mSP.edit().putString(resId_str, temp_sSPVal).apply();

		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG,
					"put_handwriting_settings_writing_stroke_color spValue_STR_STYLE = ["
							+ temp_sSPVal + "]");
	}

	/**
	 * Keyboard IME Settings: others_sound
	 */
	private String get_keyboard_ime_settings_others_sound_level(final String defaultValue_ORIG_STYLE) {
		// Same two-form handling as the stroke color. A default of "3" becomes "loud" and unknown
		// text such as "off" becomes "slient"; numbers outside 1..3 also map to "slient".
		int temp_iDefVal = this.stringToInt(defaultValue_ORIG_STYLE); // idx
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_keyboard_ime_settings_others_sound_level intDefaultVal = ["
					+ temp_iDefVal + "]");

		String temp_Def = defaultValue_ORIG_STYLE; // str
		if (temp_iDefVal == INVALID_INT_VALUE) {
			if ("loud".equals(temp_Def) || "normal".equals(temp_Def) ||
				"quiet".equals(temp_Def) || "slient".equals(temp_Def)){
			} else
				temp_Def = "slient";
		} else {
			// indicate that defaultVal is int value index
			temp_Def = doSoundMappingLevelToStr(temp_iDefVal);
		}


		// Example: a stored "quiet" returns "1"; a legacy stored "2" becomes "normal" and returns
		// "2", so both forms give the same index.
		String spValue = mSP.getString(mRes.getString(mKeyId), temp_Def);
		int intSPVal = this.stringToInt(spValue);
		if (intSPVal != INVALID_INT_VALUE)
			spValue = doSoundMappingLevelToStr(intSPVal);
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_keyboard_ime_settings_others_sound_level spValue = ["
					+ spValue + "]");

		String retVal = Integer.toString(doSoundMappingStrToLevel(spValue));

		return retVal;
	}

	/**
	 * Stores one of the four names only. Input "2" is stored as "normal". Input "LOUD" fails the
	 * case-sensitive match and is stored as "slient".
	 */
	private void put_keyboard_ime_settings_others_sound_level(String spValue_ORIG_STYLE) {
		int temp_iSPVal = this.stringToInt(spValue_ORIG_STYLE); // idx
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "put_keyboard_ime_settings_others_sound_level intDefaultVal = ["
					+ temp_iSPVal + "]");

		String temp_sSPVal = spValue_ORIG_STYLE; // str
		if (temp_iSPVal == INVALID_INT_VALUE) {
			if ("loud".equals(temp_sSPVal) || "normal".equals(temp_sSPVal) ||
				"quiet".equals(temp_sSPVal) || "slient".equals(temp_sSPVal)){
			} else
				temp_sSPVal = "slient";
		} else {
			// indicate that spValue is int value index
			temp_sSPVal = doSoundMappingLevelToStr(temp_iSPVal);
		}


		String resId_str = mRes.getString(mKeyId);
		mSP.edit().putString(resId_str, temp_sSPVal).apply();

		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG,
					"put_keyboard_ime_settings_others_sound_level spValue_STR_STYLE = ["
							+ temp_sSPVal + "]");
	}

	/*
	 * Zhuyin keyboard input mode
	 */
	private String get_cp_keyboard_zhuyin_inputmode(String defaultValue_ORIG_STYLE) {
		// A name is checked against the zhuyin input mode entries array, falling back to its first
		// entry. An index is looked up in the same array, and out-of-range indices also give entry
		// 0.
		int temp_iDefVal = this.stringToInt(defaultValue_ORIG_STYLE); // idx
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG,
					"get_cp_keyboard_zhuyin_inputmode intDefaultVal = [" + temp_iDefVal + "]");

		String temp_Def = defaultValue_ORIG_STYLE; // str
		if (temp_iDefVal == INVALID_INT_VALUE) {
			String[] kb_zhuyin_inputmode_names = mRes
					.getStringArray(R.array.cp_keyboard_zhuyin_inputmode_entries);
			if (!isValidStrInput(temp_Def, kb_zhuyin_inputmode_names))
				temp_Def = kb_zhuyin_inputmode_names[0];
		} else {
			// indicate that defaultVal is int value index
			temp_Def = doZYInputModeIdxToStr(temp_iDefVal, R.array.cp_keyboard_zhuyin_inputmode_entries);
		}


		String spValue = mSP.getString(mRes.getString(mKeyId), temp_Def);
		int intSPVal = this.stringToInt(spValue);
		if (intSPVal != INVALID_INT_VALUE) {
			// intSPVal=xx
			// it is int value got from SP.
			spValue = doZYInputModeIdxToStr(intSPVal, R.array.cp_keyboard_zhuyin_inputmode_entries);
		}
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_cp_keyboard_zhuyin_inputmode spValue = [" + spValue + "]");

		// Returns the last matching position in the array, or 0 if the name is not there.
		String retVal = Integer.toString(doZYInputModeStrToIdx(spValue, R.array.cp_keyboard_zhuyin_inputmode_entries));
		return retVal;
	}

	/**
	 * Applies the same normalization as the getter, so what is stored is an entry of the zhuyin
	 * input mode array.
	 */
	private void put_cp_keyboard_zhuyin_inputmode(String spValue_ORIG_STYLE) {
		int temp_iSPVal = this.stringToInt(spValue_ORIG_STYLE);
		if (IMELog.isLoggable(Log.VERBOSE)) IMELog.i(TAG, "put_cp_keyboard_zhuyin_inputmode intDefaultVal = [" + temp_iSPVal + "]");

		String temp_sSPVal = spValue_ORIG_STYLE;
		if (temp_iSPVal == INVALID_INT_VALUE) {
			String[] kb_zhuyin_inputmode_names = mRes
					.getStringArray(R.array.cp_keyboard_zhuyin_inputmode_entries);
			if (!isValidStrInput(temp_sSPVal, kb_zhuyin_inputmode_names))
				temp_sSPVal = kb_zhuyin_inputmode_names[0];
		} else {
			// indicate that spValue is int value index
			temp_sSPVal = doZYInputModeIdxToStr(temp_iSPVal, R.array.cp_keyboard_zhuyin_inputmode_entries);
		}

		String resId_str = mRes.getString(mKeyId);
		mSP.edit().putString(resId_str, temp_sSPVal).apply();

		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "put_cp_keyboard_zhuyin_inputmode spValue_STR_STYLE = ["
					+ temp_sSPVal + "]");
	}

	/**
	 * Works with Integer indices 0, 1 and 2 for "cht", "chs" and "cus". A default outside that
	 * range, for example 5, leaves temp_Def as "cht".
	 */
	private Integer get_keyboard_settings_outchar_global(Integer defaultValue_ORIG_STYLE) {
		boolean flag = true;

		int temp_iDefVal = defaultValue_ORIG_STYLE;
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_keyboard_settings_outchar_global intDefaultVal = ["
					+ temp_iDefVal + "]");

		String temp_Def = "cht"; // str
		if (temp_iDefVal < 0 || temp_iDefVal > 2) {
			;
		} else {
			// indicate that defaultVal is int value index
			temp_Def = doOutputCharGlobalMappingIdxToStr(temp_iDefVal);
		}


		// When the stored entry is not a String and is an Integer, it is taken as an old index and
		// mapped to a name directly rather than read with getString.
		String spValue = null;
		Object[] currentValue = new Object[1];
		if (!isExpectType(ooSTR_Type, currentValue)) {
			Object obj = currentValue[0];
			if (obj != null && obj.getClass() == ooINT_Type) {
				try {
					spValue = doOutputCharGlobalMappingIdxToStr((Integer) obj);
				} catch (Exception e) {
					Log.w(TAG, "In get_keyboard_settings_outchar_global()", e);
					flag = false;
				}
			} else
				flag = false;

			if (!flag) {
				spValue = null;
			}
		}

		// Reached when the entry is already a String, is missing, or the index branch produced
		// nothing; a missing entry yields temp_Def.
		if (spValue == null) {
			spValue = mSP.getString(mRes.getString(mKeyId), temp_Def);
		}

		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(false, TAG, "get_keyboard_settings_outchar_global spValue = ["
					+ spValue + "]");

		// Unknown names map to 0, the same index as "cht".
		Integer retVal = doOutputCharGlobalMappingStrToIdx(spValue);
		return retVal;
	}

	/**
	 * Converts the Integer index to a name, using "cht" when it is out of range, and stores it. An
	 * existing non-String entry under the key is removed first, whether it is an Integer or some
	 * other type.
	 */
	private void put_keyboard_settings_outchar_global(Integer spValue_ORIG_STYLE) {
		boolean flag = true;

		int temp_iSPVal = spValue_ORIG_STYLE;
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "put_keyboard_settings_outchar_global intSPVal = ["
					+ temp_iSPVal + "]");

		String temp_sSPVal = "cht";
		if (temp_iSPVal < 0 || temp_iSPVal > 2) {
			;
		} else {
			// indicate that spValue is int value index
			temp_sSPVal = doOutputCharGlobalMappingIdxToStr(temp_iSPVal);
		}


		Object[] currentValue = new Object[1];
		if (!isExpectType(ooSTR_Type, currentValue)) {
			Object obj = currentValue[0];
			if (obj != null && obj.getClass() == ooINT_Type) {
				try {
					mSP.edit().remove(mRes.getString(mKeyId)).apply();
				} catch (Exception e) {
					Log.w(TAG, "In put_keyboard_settings_outchar_global()", e);
					flag = false;
				}
			} else
				flag = false;

			if (!flag) {
				mSP.edit().remove(mRes.getString(mKeyId)).apply();
			}
		}

		mSP.edit().putString(mRes.getString(mKeyId), temp_sSPVal).apply();
	}

	/**
	 * The logging switch only reports which outchar key is being handled; the conversion is the
	 * same for all of them apart from the array.
	 */
	private void put_keyboard_settings_outchar(String spValue_ORIG_STYLE,
			int aryRsdId_str) {
		if (IMELog.isLoggable(Log.VERBOSE)) {
			switch (this.mKeyId) {
			case R.string.keyboard_settings_outchar_zy:
				IMELog.i(TAG, "case keyboard_settings_outchar_zy");
				break;
			case R.string.keyboard_settings_outchar_st:
				IMELog.i(TAG, "case keyboard_settings_outchar_st");
				break;
			case R.string.keyboard_settings_outchar_py:
				IMELog.i(TAG, "case keyboard_settings_outchar_py");
				break;
			case R.string.keyboard_settings_outchar_hw:
				IMELog.i(TAG, "case keyboard_settings_outchar_hw");
				break;
			case R.string.keyboard_settings_outchar_cj:
				IMELog.i(TAG, "case keyboard_settings_outchar_cj");
				break;
			}
		}

		// Example for the zy keys: input "1" is stored as entry 1 of the zy/st/cj array, and text
		// matching no entry is stored as entry 0.
		int temp_iSPVal = this.stringToInt(spValue_ORIG_STYLE);
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG,
					"put_keyboard_setting_settings_outchar intSPVal = ["
							+ temp_iSPVal + "]");

		String temp_sSPVal = spValue_ORIG_STYLE;
		if (temp_iSPVal == INVALID_INT_VALUE) {
			String[] kb_zy_entrys = mRes.getStringArray(aryRsdId_str);
			if (!isValidStrInput(temp_sSPVal, kb_zy_entrys))
				temp_sSPVal = kb_zy_entrys[0];
		} else {
			// indicate that spValue is int value index
			temp_sSPVal = doOutputCharMappingIdxToStr(temp_iSPVal, aryRsdId_str);
		}


		String resId_str = mRes.getString(mKeyId);
		mSP.edit().putString(resId_str, temp_sSPVal).apply();
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "put_keyboard_setting_settings_outchar spValue_STR_STYLE = ["
							+ temp_sSPVal + "]");
	}

	/**
	 * Read side of put_keyboard_settings_outchar. A stored name returns its position, and a legacy
	 * stored index past the array end becomes entry 0 and returns that entry's position.
	 */
	private String get_keyboard_settings_outchar(
			String defaultValue_ORIG_STYLE, int aryRsdId_str) {
		if (IMELog.isLoggable(Log.VERBOSE)) {
			switch (this.mKeyId) {
			case R.string.keyboard_settings_outchar_zy:
				IMELog.i(TAG, "case keyboard_settings_outchar_zy");
				break;
			case R.string.keyboard_settings_outchar_st:
				IMELog.i(TAG, "case keyboard_settings_outchar_st");
				break;
			case R.string.keyboard_settings_outchar_py:
				IMELog.i(TAG, "case keyboard_settings_outchar_py");
				break;
			case R.string.keyboard_settings_outchar_hw:
				IMELog.i(TAG, "case keyboard_settings_outchar_hw");
				break;
			case R.string.keyboard_settings_outchar_cj:
				IMELog.i(TAG, "case keyboard_settings_outchar_cj");
				break;
			}
		}

		int temp_iDefVal = this.stringToInt(defaultValue_ORIG_STYLE);
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG,
					"get_keyboard_setting_settings_outchar_general intDefaultVal = ["
							+ temp_iDefVal + "]");

		String temp_Def = defaultValue_ORIG_STYLE;
		if (temp_iDefVal == INVALID_INT_VALUE) {
			String[] kb_zy_entrys = mRes.getStringArray(aryRsdId_str);
			if (!isValidStrInput(temp_Def, kb_zy_entrys))
				temp_Def = kb_zy_entrys[0];
		} else {
			// indicate that defaultVal is int value index
			temp_Def = doOutputCharMappingIdxToStr(temp_iDefVal, aryRsdId_str);
		}


		String spValue = mSP.getString(mRes.getString(mKeyId), temp_Def);
		int intSPVal = this.stringToInt(spValue);
		if (intSPVal != INVALID_INT_VALUE) {
			// intSPVal=xx
			// it is int value got from SP.
			spValue = doOutputCharMappingIdxToStr(intSPVal, aryRsdId_str);
		}
		if (IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(TAG, "get_keyboard_setting_settings_outchar_general spValue = ["
							+ spValue + "]");

		String retVal = Integer.toString(doOutputCharMappingStrToIdx(spValue, aryRsdId_str));

		return retVal;
	}

	/**
	 * Accepts "tradChinese", "simpChinese" or "hkChinese", or the index 0, 1 or 2. Anything else
	 * is stored as "tradChinese"; "3", for example, maps to "tradChinese".
	 */
	private void put_cp_keyboard_default_lang(String spValue_ORIG_STYLE){
		int temp_iSPVal = stringToInt(spValue_ORIG_STYLE);
		if (IMELog.isLoggable(Log.VERBOSE)) 
			IMELog.i(TAG, "put_keyboard_ime_settings_others_sound_level intSPVal = [" + temp_iSPVal + "]");
		String temp_sSPVal = spValue_ORIG_STYLE; 
		if(temp_iSPVal == INVALID_INT_VALUE) {
			if("simpChinese".equals(temp_sSPVal) || "tradChinese".equals(temp_sSPVal) ||
				"hkChinese".equals(temp_sSPVal)) {
			}else temp_sSPVal = "tradChinese";
		} else {
			// indicate that spValue is int value index 
			temp_sSPVal = doChineseKbLangMappingIntToStr(temp_iSPVal);
		}

		String resId_str = mRes.getString(mKeyId);
		mSP.edit().putString(resId_str, temp_sSPVal).apply();

		if (IMELog.isLoggable(Log.VERBOSE)) 
			IMELog.i(TAG, "put_keyboard_ime_settings_others_sound_level spValue_STR_STYLE = [" + temp_sSPVal + "]");
	}

	/**
	 * A stored name or a legacy index both resolve to 0, 1 or 2; unknown names give 0.
	 */
	private String get_cp_keyboard_default_lang(String defaultValue_ORIG_STYLE) {
		int temp_iSPVal = stringToInt(defaultValue_ORIG_STYLE);
		if (IMELog.isLoggable(Log.VERBOSE)) 
			IMELog.i(TAG, "put_keyboard_ime_settings_others_sound_level intSPVal = [" + temp_iSPVal + "]");
		String temp_sSPVal = defaultValue_ORIG_STYLE; 
		if(temp_iSPVal == INVALID_INT_VALUE) {
			if("simpChinese".equals(temp_sSPVal) || "tradChinese".equals(temp_sSPVal) ||
				"hkChinese".equals(temp_sSPVal)) {
			}else temp_sSPVal = "tradChinese";
		} else {
			// indicate that spValue is int value index 
			temp_sSPVal = doChineseKbLangMappingIntToStr(temp_iSPVal);
		}

		String spValue	= mSP.getString(mRes.getString(mKeyId), temp_sSPVal);
		int intSPVal = stringToInt(spValue);
		if(intSPVal != INVALID_INT_VALUE){
			// intSPVal=xx 
			// it is int value got from SP.
			spValue = doChineseKbLangMappingIntToStr(intSPVal);
		}

		if (IMELog.isLoggable(Log.VERBOSE)) 
			IMELog.i(TAG, "put_keyboard_ime_settings_others_sound_level spValue_STR_STYLE = [" + spValue + "]");
		String retVal = Integer.toString(doChineseKbLangMappingStrToInt(spValue));

		return retVal;
	}

	/**
	 * A null or empty default means "qwerty". The stored value passes through
	 * getCompatibleKeyboardType, so legacy codes come back as current names.
	 */
	private String get_keyboard_type(final String defaultType) {
		return getCompatibleKeyboardType(mSP.getString(mRes.getString(mKeyId),
				(defaultType == null || defaultType.isEmpty()) ? "qwerty"
						: defaultType));
	}

	/**
	 * Returns the caller's type with only the null/empty replacement applied, while the stored
	 * value is the mapped one; "2-2" returns "2-2" but stores "qwertz".
	 */
	private String put_keyboard_type(String type) {
		if (type == null || type.isEmpty())
			type = "qwerty";
		mSP.edit().putString(mRes.getString(mKeyId), getCompatibleKeyboardType(type)).apply();
		return type;
	}

	/**
	 * Maps legacy and current keyboard type values to a current keyboard type.
	 */
	public static String getCompatibleKeyboardType(String keyboardType) {
		if (keyboardType == null || keyboardType.isEmpty())
			keyboardType = "qwerty";
		if ("2".equalsIgnoreCase(keyboardType)) {
			keyboardType = "qwerty";
		}
		// Matches are case-sensitive. "0" gives "phone"; "1" and "2-0" give "qwerty"; "2-1" gives
		// "azerty"; "2-2" gives "qwertz". "QWERTZ" in upper case matches nothing and becomes
		// "qwerty".
		if ("phone".equals(keyboardType) || "0".equals(keyboardType)) {
			keyboardType = "phone";
		} else if ("1".equals(keyboardType)) {
			keyboardType = "qwerty";
		} else if ("qwerty".equals(keyboardType) || "2-0".equals(keyboardType)) {
			keyboardType = "qwerty";
		} else if ("azerty".equals(keyboardType) || "2-1".equals(keyboardType)) {
			keyboardType = "azerty";
		} else if ("qwertz".equals(keyboardType) || "2-2".equals(keyboardType)) {
			keyboardType = "qwertz";
		} else {
			// unknown types fall back to qwerty
			keyboardType = "qwerty";
		}
		return keyboardType;
	}
	
	/**
	 * Turns the stored pipe-separated ID string back into a bitmask. getString throws
	 * ClassCastException when the entry still holds an old int or long. The catch then runs the
	 * translation and reads again; an exception from that second read reaches spGet, which returns
	 * -1.
	 */
	private Object get_switcher_value(String defaultValue) {
		String sp_value;
		SharedPreferences sp = this.mSP;
		Resources res = this.mRes;
		try {
			String key = res.getString(mKeyId);
			sp_value = sp.getString(key, defaultValue);
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.i(false, TAG, "get sp key=" + key + ", value=" + defaultValue);
			}
		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.w(false, TAG, "get_switcher_value faild, retranslate it", "", e);
			}
			translate_switcher_value(sp, res);

			sp_value = sp.getString(res.getString(mKeyId), defaultValue);
		}

        Long longValueBeSet = 0L;
        Integer intValueBeSet = 0;
        Object obj = null;
        // "-1", or a missing entry with a null default, gives the -1 markers below instead of a
        // mask.
        if (sp_value != null && !"-1".equalsIgnoreCase(sp_value)) {
            // split drops trailing empty strings, so the "|" that put_switcher_value appends after
            // each ID adds no empty item.
            String[] values = sp_value.split("\\|");
            if (IMELog.isLoggable(Log.VERBOSE))
                IMELog.d(TAG, "getSwitcherValue sp_value: " + sp_value + " values length: " + values.length);
            SIPSwitcherMapInfo mInfo = SIPSwitcherMapInfo
                    .getSIPSwitcherMapInfo(res);

            // Map group 1 resolves IDs for the sips keys, 0 for eime and 2 for talvatix;
            // put_switcher_value uses the same group numbers.
            switch (mKeyId) {
                case R.string.keyboard_sipswitch_settings_sips:
                case R.string.keyboard_sipswitch_settings_sips_def:
                    obj = intValueBeSet;
                    for (String cid : values) {
                        if (IMELog.isLoggable(Log.VERBOSE))
                            IMELog.d(TAG, "ZH cid: " + cid);
                        // Example: IDs at map positions 2 and 4 give 4 | 16 = 20. "Latin" and
                        // "Indic" are only checked when getIMMID is negative, and set bit 0 and
                        // bit 6. obj starts at 0, so a string of unknown IDs yields 0, not -1.
                        int immid = mInfo.getIMMID(1, cid);

                        if (immid >= 0) {
                            intValueBeSet |= 1 << immid;
                            obj = intValueBeSet;
                        } else if ("Latin".equals(cid)) {
                            intValueBeSet |= 1;
                            obj = intValueBeSet;
                        } else if ("Indic".equals(cid)) {
                            intValueBeSet |= 1 << 6;
                            obj = intValueBeSet;
                        }
                    }
                    break;

                case R.string.keyboard_sipswitch_settings_eime_langs:
                case R.string.keyboard_sipswitch_settings_eime_langs_def:
                    obj = longValueBeSet;
                    for (String cid : values) {
                        if (IMELog.isLoggable(Log.VERBOSE))
                            IMELog.d(TAG, "Latin cid: " + cid);
                        // Long shifts let positions up to 63 fit; IDs not in group 0 are skipped.
                        int immid = mInfo.getIMMID(0, cid);
                        if (immid >= 0) {
                            longValueBeSet |= (1L << immid);
                            obj = longValueBeSet;
                        }
                    }
                    break;

                case R.string.keyboard_sipswitch_settings_talvatix_langs:
                case R.string.keyboard_sipswitch_settings_talvatix_langs_def:
                    obj = longValueBeSet;
                    for (String cid : values) {
                        if (IMELog.isLoggable(Log.VERBOSE))
                            IMELog.d(TAG, "Talvatix cid: " + cid);
                        int immid = mInfo.getIMMID(2, cid);
                        if (immid >= 0) {
                            longValueBeSet |= (1L << immid);
                            obj = longValueBeSet;
                        }
                    }
                    break;

                default:
                    obj = 0;
                    break;
            }
        } else {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.w(false, TAG, "get_switcher_value sp_value error, sp_value="+sp_value);
            }
            // Integer -1 for the sips keys and Long -1L for the language keys match the boxed
            // types the other branch returns.
            switch (mKeyId) {
            case R.string.keyboard_sipswitch_settings_sips:
            case R.string.keyboard_sipswitch_settings_sips_def:
                obj = -1;
                break;

            case R.string.keyboard_sipswitch_settings_eime_langs:
            case R.string.keyboard_sipswitch_settings_eime_langs_def:
            case R.string.keyboard_sipswitch_settings_talvatix_langs:
            case R.string.keyboard_sipswitch_settings_talvatix_langs_def:
                obj = -1L;
                break;

            default:
                obj = -1;
                break;
            }
        }

		return obj;
	}
	
	/**
	 * Inverse of get_switcher_value. It walks each entry of the matching group and appends its ID
	 * plus "|" when that entry's bit is set; an eime value of 20 with entries at positions 2 and 4
	 * stores those two IDs. value must be a Long for the language keys and an Integer for the sips
	 * keys.
	 */
	private void put_switcher_value(Object value) {
		SharedPreferences sp = this.mSP;
		Resources res = this.mRes;

		SIPSwitcherMapInfo mInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(res);

        StringBuilder builder = new StringBuilder();
        switch (mKeyId) {
            case R.string.keyboard_sipswitch_settings_eime_langs:
            case R.string.keyboard_sipswitch_settings_eime_langs_def:
                long eimeBit = (Long) value;
                final LanguageMapInfo[] EimeLangInfo = mInfo.getLanguageMapInfo(0);
                for (LanguageMapInfo info : EimeLangInfo) {
                    if ((eimeBit & (1L << info.getIMMID())) > 0) {
                        builder.append(info.getCID()).append("|");
                    }
                }
                break;
            case R.string.keyboard_sipswitch_settings_talvatix_langs:
            case R.string.keyboard_sipswitch_settings_talvatix_langs_def:
                long talvatixBit = (Long) value;
                final LanguageMapInfo[] talvatixLangInfo = mInfo.getLanguageMapInfo(2);
                for (LanguageMapInfo info : talvatixLangInfo) {
                    if ((talvatixBit & (1L << info.getIMMID())) > 0) {
                        builder.append(info.getCID()).append("|");
                    }
                }
                break;
            case R.string.keyboard_sipswitch_settings_sips:
            case R.string.keyboard_sipswitch_settings_sips_def:
                int sipsBit = (Integer) value;
                final LanguageMapInfo[] SIPS = mInfo.getLanguageMapInfo(1);
                // Bits 0 and 6 are written as "Latin" and "Indic" before the group entries are
                // scanned.
                if ((sipsBit & 1L) > 0) {
                    //support latin
                    builder.append("Latin").append("|");
                }
                if ((sipsBit & (1L<<6)) > 0) {
                    //support indic
                    builder.append("Indic").append("|");
                }
                for (LanguageMapInfo info : SIPS) {
                    if ((sipsBit & (1L << info.getIMMID())) > 0) {
                        builder.append(info.getCID()).append("|");
                    }
                }
                break;
            default:
                builder = null;
		}
        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.d(TAG, "putSwitcherValue translate store value : " + builder);
		// builder is null only for unlisted keys. A zero mask stores an empty string.
		if (builder != null) {
            String key = res.getString(mKeyId);
			sp.edit().putString(key, builder.toString()).apply();
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(false, TAG, "put sp key=" + key + ", value=" + builder.toString());
            }
		}
	}

	/**
	 * Moves the switcher settings to string form. Each block reads the old numeric entry, removes
	 * it, and writes it back through spPut under the same key as pipe-separated IDs. A missing
	 * entry reads as -1 and is only removed. For the sips keys, an entry already holding a String
	 * makes getInt throw, so that block is skipped and the entry kept.
	 */
	private static void translate_switcher_value(SharedPreferences sp, Resources res) {
		if (IMELog.isLoggable(Log.DEBUG)) {
			IMELog.d(TAG, "translateSP... ");
		}
		if (sp == null || res == null) {
			return;
		}

		// old key string
		String old_key_sips = res.getString(R.string.keyboard_sipswitch_settings_sips);
		String old_key_eimeLangs = res.getString(R.string.keyboard_sipswitch_settings_eime_langs);
		String old_key_talvatixLangs = res.getString(R.string.keyboard_sipswitch_settings_talvatix_langs);

		String old_key_def_sips = res.getString(R.string.keyboard_sipswitch_settings_sips_def);
		String old_key_def_eimeLangs = res.getString(R.string.keyboard_sipswitch_settings_eime_langs_def);
		String old_key_def_talvatixLangs = res.getString(R.string.keyboard_sipswitch_settings_talvatix_langs_def);

		// bilingual keeps its key, only an old index value is translated
		String old_key_bilingual = res.getString(R.string.keyboard_bilingual_setting);


		int origin_int_value;
		int origin_def_int_value;
		long origin_long_value;
		long origin_def_long_value;


		// get old value with int, and translate to new with string
		try {
			// -1 also serves as the absent marker, so a stored mask of exactly -1 is removed
			// without being rewritten.
			origin_int_value = sp.getInt(old_key_sips, -1);
			sp.edit().remove(old_key_sips).apply();
			if (origin_int_value != -1) {
				spPut(sp, res, R.string.keyboard_sipswitch_settings_sips, origin_int_value);
			}
		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(TAG, "keyboard_sipswitch_settings_sips translated");
			}
		}


		// get old value with long, and translate to new with string
		try {
			// The long result is boxed to a Long for spPut, matching the Long cast in
			// put_switcher_value.
			origin_long_value = SIPUtils.getSPLongOrInt(sp, old_key_eimeLangs, -1L);
			sp.edit().remove(old_key_eimeLangs).apply();
			if (origin_long_value != -1) {
				spPut(sp, res, R.string.keyboard_sipswitch_settings_eime_langs, origin_long_value);
			}
		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(TAG, "keyboard_sipswitch_settings_eime_langs translated");
			}
		}
		try {
			origin_long_value = SIPUtils.getSPLongOrInt(sp, old_key_talvatixLangs, -1L);
			sp.edit().remove(old_key_talvatixLangs).apply();
			if (origin_long_value != -1) {
				spPut(sp, res, R.string.keyboard_sipswitch_settings_talvatix_langs, origin_long_value);
			}
		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(TAG, "keyboard_sipswitch_settings_talvatix_langs translated");
			}
		}

		// get old value with int, and translate to new with string
		try {
			// Same int handling as the sips key above, applied to the default set.
			origin_def_int_value = sp.getInt(old_key_def_sips, -1);
			sp.edit().remove(old_key_def_sips).apply();
			if (origin_def_int_value != -1) {
				spPut(sp, res, R.string.keyboard_sipswitch_settings_sips_def, origin_def_int_value);
			}

		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(TAG, "keyboard_sipswitch_settings_sips_def translated");
			}
		}

		// get old value with long, and translate to new with string
		try {
			origin_def_long_value = SIPUtils.getSPLongOrInt(sp, old_key_def_eimeLangs, -1L);
			sp.edit().remove(old_key_def_eimeLangs).apply();
			if (origin_def_long_value != -1) {
				spPut(sp, res, R.string.keyboard_sipswitch_settings_eime_langs_def, origin_def_long_value);
			}
		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(TAG, "keyboard_sipswitch_settings_eime_langs_def translated");
			}
		}

		// get old value with long, and translate to new
		try {
			origin_def_long_value = SIPUtils.getSPLongOrInt(sp, old_key_def_talvatixLangs, -1L);
			sp.edit().remove(old_key_def_talvatixLangs).apply();
			if (origin_def_long_value != -1) {
				spPut(sp, res, R.string.keyboard_sipswitch_settings_talvatix_langs_def, origin_def_long_value);
			}
		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(TAG, "keyboard_sipswitch_settings_talvatix_langs_def translated");
			}
		}

		// translate bilingual
		SIPSwitcherMapInfo mInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(res);
		// The bilingual value keeps its key; only a numeric string is replaced by the group 0 ID
		// at that position. A value that is already an ID fails parseInt and is left alone, and a
		// null lookup result leaves the number in place.
		try {
			int origin_value =	Integer.parseInt(
					sp.getString(old_key_bilingual,"-1"));
			if (-1 != origin_value) {
				String ts_bilingual = mInfo.getCIDForIMMID(0, origin_value);
				if (IMELog.isLoggable(Log.DEBUG)) {
					IMELog.d(TAG, "keyboard_bilingual_settings origin: t"
							+ origin_value + " translate: " + ts_bilingual);
				}
				if (null != ts_bilingual)
					sp.edit().putString(old_key_bilingual, ts_bilingual).apply();
			}
		} catch (Exception e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(TAG, "keyboard_bilingual_settings translated");
			}
		}

	}

    // ==================================================================
	// Internal Methods
	// ==================================================================

	/**
	 *  this API is to check SP's value is valid or not?
	 *  ie. the given string is a valid input?
	 */
	private boolean isValidStrInput(String str, String[] strEntryAry) {
        // Null or empty arrays reject every input. A null str never matches, because equals(null)
        // is false.
        if (strEntryAry == null || strEntryAry.length <= 0) {
            return false;
        }
		boolean flag = false;
		for (int i = strEntryAry.length - 1; i >= 0; i--) {
			if (strEntryAry[i].equals(str)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * This API is to parse a string into an integer, if the parse will failed,
	 * INVALID_INT_VALUE will be returned.
	 */
	private int stringToInt(String str) {
		// Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		// so both yield INVALID_INT_VALUE.
		int retVal = INVALID_INT_VALUE;
		try {
			retVal = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		return retVal;
	}

	/**
	 * This API is to convert HWR's Color string into an index based on color
	 * string Array. This function is for HWR color.
	 */
	private int doHWRColor_Mapping_String_to_Idx(String str) {
		// Checks that str is one of the stroke value entries, using entry 1 when it is not, then
		// converts that name to the setting index. Searching from the end makes a duplicated entry
		// resolve to its last position.
		String[] entryValue = mRes
				.getStringArray(R.array.keyboard_handwriting_settings_stroke_value_entries);
		int i = entryValue.length - 1;
		for (; i >= 0; i--) {
			if (IMELog.isLoggable(Log.VERBOSE))
				IMELog.i(TAG, "doHWRColor_Mapping_String_to_Idx entryValue["
						+ i + "] = [" + entryValue[i] + "]");
			if (entryValue[i].equals(str)) {
				break;
			}
		}
		if (i < 0)
			i = 1;
		String retStr = entryValue[i];
		return doColorMappingStrToColorIdx(retStr);
	}

	/**
	 * This API is to convert SoundLevel string based on "Sound level" names
	 * (loud, normal, quiet, slient) into a level index.
	 */
	public static final int doSoundMappingStrToLevel(String str) {
		// Case-sensitive; anything other than the four names, null included, gives 0, the same as
		// "slient".
		int sound_Level_THM_JNI = 0;
		if (!"slient".equals(str)) {
			if ("quiet".equals(str))
				sound_Level_THM_JNI = 1;
			else if ("normal".equals(str))
				sound_Level_THM_JNI = 2;
			else if ("loud".equals(str))
				sound_Level_THM_JNI = 3;
		}
		return sound_Level_THM_JNI;
	}

	/**
	 * This API is to convert SoundLevel index into the sound name. This
	 * function is used internally, it will return a string for SP. external
	 * program can NOT use this API to get the string.
	 */
	private final String doSoundMappingLevelToStr(int sound_Level_THM_JNI) {
		// Inverse of doSoundMappingStrToLevel for 0 to 3; every other level, negative or large,
		// gives "slient".
		String retStr = "";
		switch (sound_Level_THM_JNI) {
		case 1:
			retStr = "quiet";
			break;
		case 2:
			retStr = "normal";
			break;
		case 3:
			retStr = "loud";
			break;
		case 0:
		default:
			retStr = "slient";
			break;
		}
		return retStr;
	}

	/**
	 * This API is to convert pen_color index into the color string. This
	 * function is used internally, it will return a string for set/put SP.
	 */
	public static final String doColorMappingIntToStr(int colorIdx) {
		// Works in two steps: setting index to pen color position through
		// pen_color_used_in_setting, then position to name through pen_color_string. An
		// out-of-range setting index uses the YELLOW ordinal instead; a position outside
		// pen_color_string gives "Yellow".
		if (colorIdx >= 0
				&& colorIdx < PPConfigProperty.pen_color_used_in_setting.length)
			colorIdx = PPConfigProperty.pen_color_used_in_setting[colorIdx];
		else
			colorIdx = PENCOLOR.YELLOW.ordinal();

		String retStr = (colorIdx >= 0 && colorIdx < PPConfigProperty.pen_color_string.length)
				? PPConfigProperty.pen_color_string[colorIdx] : "Yellow";
		return retStr;
	}

	/**
	 * This API is to convert pen_color string into the Color index. This
	 * function is used internally, it will return a index for set/get SP.
	 */
	public static final int doColorMappingStrToColorIdx(String penColorString) {
		// Reverse of the two steps: name to position in pen_color_string (unknown gives 0), then
		// position to its index in pen_color_used_in_setting (absent gives 1). penColorString must
		// not be null, because equals is called on it.
		int strColorIdx = PPConfigProperty.pen_color_string.length - 1;
		for (; strColorIdx >= 0; strColorIdx--) {
			if (penColorString.equals(PPConfigProperty.pen_color_string[strColorIdx]))
				break;
		}
		if (strColorIdx < 0)
			strColorIdx = 0;


		int misiColorIdx = PPConfigProperty.pen_color_used_in_setting.length - 1;
		for (; misiColorIdx >= 0; misiColorIdx--) {
			if (strColorIdx == PPConfigProperty.pen_color_used_in_setting[misiColorIdx])
				break;
		}
		if (misiColorIdx < 0) // color not offered in the setting, fall back to index 1
			misiColorIdx = 1;

		return misiColorIdx;
	}

	/**
	 * Indices 0, 1 and 2 map to "tradChinese", "simpChinese" and "hkChinese"; any other index
	 * yields "tradChinese".
	 */
	private static final String doChineseKbLangMappingIntToStr(int ZyKbLang_Idx){
		String retStr = null;
		if(ZyKbLang_Idx == 0) retStr = "tradChinese";
		else if(1 == ZyKbLang_Idx) retStr = "simpChinese";
		else if(2 == ZyKbLang_Idx) retStr = "hkChinese";

		if (null == retStr) retStr = "tradChinese";
		return retStr;
	}

	/**
	 * Unknown or null names give 0, the "tradChinese" index.
	 */
	private final int doChineseKbLangMappingStrToInt(String ZyKbLang_str){
		int ZyKbLang_Idx = 0;
		if("tradChinese".equals(ZyKbLang_str)) ZyKbLang_Idx = 0;
		else if("simpChinese".equals(ZyKbLang_str)) ZyKbLang_Idx = 1;
		else if("hkChinese".equals(ZyKbLang_str)) ZyKbLang_Idx = 2;

		return ZyKbLang_Idx;
	}

    /**
     * Returns null for indices outside 0 to 2. In get_keyboard_settings_outchar_global, a null
     * from the stored-Integer path sends it to the getString fallback.
     */
    private static final String doOutputCharGlobalMappingIdxToStr(int zyOutChar_Idx) {
        String retStr = null;

        switch (zyOutChar_Idx) {
        case 0:
            retStr = "cht";
            break;
        case 1:
            retStr = "chs";
            break;
        case 2:
            retStr = "cus";
            break;
        default:
        }

        return retStr;
    }

	/**
	 * Unknown or null names map to 0, the "cht" index.
	 */
	private static final int doOutputCharGlobalMappingStrToIdx(final String zyOutChar_str){
		int retStr = 0;

		if("cus".equals(zyOutChar_str))
			retStr = 2;
		else if("chs".equals(zyOutChar_str))
			retStr = 1;
		else if("cht".equals(zyOutChar_str))
			retStr = 0;
		return retStr;
	}

	private String doOutputCharMappingIdxToStr(int zyOutChar_Idx, int arrId) {
		return this.findValueFromAry(zyOutChar_Idx, arrId);
	}

	private int doOutputCharMappingStrToIdx(final String zyOutChar_str, int arrId) {
		return findIdxFromAry(zyOutChar_str, arrId);
	}

	private final String doZYInputModeIdxToStr(int ZyInputMode_Idx, final int arrId){
        return this.findValueFromAry(ZyInputMode_Idx, arrId);
	}

	private final int doZYInputModeStrToIdx(final String ZyInputMode_str, final int arrId){
		return findIdxFromAry(ZyInputMode_str, arrId);
	}

	/**
	 * Out-of-range indices, negative ones included, give the first entry.
	 */
	private final String findValueFromAry(final int index, final int resId) {
		String[] vals = mRes.getStringArray(resId);
		return (index >= 0 && index < vals.length) ? vals[index] : vals[0];
	}

	/**
	 * Scans from the end, so a duplicated value resolves to its last position; a value not in the
	 * array, or null, gives 0.
	 */
	private final int findIdxFromAry(final String value, final int arrId) {
		int i = 0;
		String tmpStr[] = mRes.getStringArray(arrId);
		for (i = tmpStr.length - 1; i >= 0; i--) {
			if (tmpStr[i].equals(value)) {
				break;
			}
		}
		if (i < 0)
			i = 0;
		return i;
	}

	/**
	 * Reads the raw entry through getAll and compares its exact class with expectType, returning
	 * true only on a match. Otherwise it copies the raw value into currentValue[0] for the caller
	 * (null when the key is missing) and returns false.
	 */
	private boolean isExpectType(Class<?> expectType, Object[] currentValue) {
		boolean flag = false;
		String key = mRes.getString(mKeyId);
		Object obj = mSP.getAll().get(key);
		Class<?> objcls = null;
		if (obj != null)
			objcls = obj.getClass();
		if (objcls == expectType) {
			flag = true;
			if (IMELog.isLoggable(Log.VERBOSE))
				IMELog.i(TAG, "value of [" + key
						+ "] type is as excepted. [" + expectType + "]");
		} else {
			// The clg chain only chooses the class named in the verbose log line.
			Class<?> clg = null;
			if (obj != null) {
				if (objcls == ooBOL_Type)
					clg = ooBOL_Type;
				else if (objcls == ooFLT_Type)
					clg = ooFLT_Type;
				else if (objcls == ooINT_Type)
					clg = ooINT_Type;
				else if (objcls == ooLNG_Type)
					clg = ooLNG_Type;
				else if (objcls == ooSTR_Type)
					clg = ooSTR_Type;
				else
					clg = obj.getClass();
			}
			if (currentValue != null && currentValue.length > 0)
				currentValue[0] = obj;

			if (IMELog.isLoggable(Log.VERBOSE))
				IMELog.i(TAG, "value of [" + key + "] type is NOT as excepted! excepted [" + expectType + "] got [" + clg + "]");
		}
		return flag;
	}
}
