/*
 * Builds the choice list for the hardware keyboard's default input method from three bitmasks kept
 * in shared preferences: enabled input types, enabled EIME languages and enabled cangjie
 * keyboards. initDefLangList turns set bits into entries valued "type-index", repairs the selected
 * value when it no longer matches an entry, and caches the masks so it rebuilds only when they
 * change. onCreate and onResume both call it, so at startup the second call finds the cache
 * current and skips the rebuild. Choices are marked through setModifiedLevel, and onPause turns
 * the chosen "type-index" back into single-bit masks.
 */
package com.htc.sense.ime.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SwitcherUtils;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.regex.Pattern;

public class KeyboardSettingsHWKBSettings extends IMEGenericPreferenceActivity {
	private final static String TAG = "KeyboardSettingsHWKBSettings";

	String mDefLangKey;
	private String mSIPSwitchKey, mSIPSwitchKeyDef, mLatinLangKey, mEIMELangKeyDef, mPredictionKey, mChineseKeyboardKey;
	private String mCANGJIEKey, mHWKBZHKey;
	GenericListPreference mDefLangList;

	private static final int DEBUG = 3;
	private static final int INFO = 2;

	/**
	 * Masks from the last rebuild; -1 makes the first call rebuild unless a stored mask is also
	 * -1.
	 */
	private int mOldSip = -1;
	private int mOldCangJie = -1;
	private long mOldLang = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.keyboard_settings_hwkb);
		// Sets process-wide static fields in HTCIMMData before the list is built, copying
		// IS_CN_PROJECT into sFeature_CMCC_Request and recording the current UI language.
		HTCIMMData.sFeature_CMCC_Request = HTCIMMData.IS_CN_PROJECT;
		HTCIMMData.mLocaleLanguageNow = getResources().getConfiguration().locale.getLanguage();
		// Keys must be read first, because initDefLangList looks them up and uses mDefLangList.
		getKey();
		initDefLangList();
	}

    @Override
    protected void onResume() {
        initDefLangList();
        super.onResume();
    }

	private void getKey(){
		Resources res = getResources();
		mDefLangKey = res.getString(R.string.keyboard_hwkb_def_lang);
		mSIPSwitchKeyDef = res.getString(R.string.hwkb_switch_sips_def);
		mEIMELangKeyDef = res.getString(R.string.hwkb_switch_langs_def);
		mPredictionKey = res.getString(R.string.keyboard_ime_settings_hw_fqwerty_prediction);
		mSIPSwitchKey = res.getString(R.string.hwkb_switch_sips);
		mLatinLangKey = res.getString(R.string.hwkb_switch_langs);
		mCANGJIEKey = res.getString(R.string.hwkb_switch_cangjie);
		mHWKBZHKey = res.getString(R.string.hwkb_zh_input_enable);
		mChineseKeyboardKey = res.getString(R.string.keyboard_hwkb_chinese_input_title);
		mDefLangList = (GenericListPreference) this.findPreferenceByKey(mDefLangKey);
	}

	private void initDefLangList() {
		SharedPreferences preferences = SIPUtils.getDefaultSharedPreferences(this);
		if (preferences == null)
			return;
		SIPSwitcherMapInfo sipSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(this);
		Resources resources = getResources();
		String[] sip_names = resources.getStringArray(R.array.kb_zh_input_type_entries);
		String[] sip_codes_sip_switch = resources.getStringArray(R.array.kb_zh_input_type_values_cid);
		String[] cangjie_keyboard_names = resources.getStringArray(R.array.kb_zh_cangjie_type_entries);

		// Missing masks default to 1, meaning bit 0 alone.
		int sip_switch_zh = preferences.getInt(mSIPSwitchKey, 1);
		long eime_lang = SIPUtils.getSPLongOrInt(preferences, mLatinLangKey, 1L);
		int cangjie_keyboard = preferences.getInt(mCANGJIEKey, 1);
		if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "eime_langs - " + eime_lang + " , sip_switch = " + sip_switch_zh);

		boolean isHWKB_Zh = false;
		// An explicitly stored flag wins; otherwise Chinese input counts as enabled when the
		// device CID appears in hwkb_zh_cid_list. The derived value is stored only in the repair
		// branch further down.
		if (preferences.contains(mHWKBZHKey)) {
			isHWKB_Zh = preferences.getBoolean(mHWKBZHKey, false);
		} else {
			String[] hwkb_zh_SupportCids = resources.getStringArray(R.array.hwkb_zh_cid_list);
			for (int i = 0; i < hwkb_zh_SupportCids.length; i++) {
				if (HTCIMMData.sCID.equals(hwkb_zh_SupportCids[i])) {
					isHWKB_Zh = true;
				}
			}
		}

		if ((mDefLangList != null) && (mDefLangList.getEntry() != null)) {
			int def_sip_switch = preferences.getInt(mSIPSwitchKeyDef, 1);
			long def_eime_langs = SIPUtils.getSPLongOrInt(preferences, mEIMELangKeyDef, 1L);
			// Math.getExponent turns a single-bit mask into its bit index, so stored masks 8 and 1
			// give "3-0"; this selects the stored default before the entries are rebuilt.
			mDefLangList.setValue(Integer.toString(Math.getExponent(def_sip_switch)) + "-" + Integer.toString(Math.getExponent(def_eime_langs)));
			mDefLangList.setSummary(mDefLangList.getEntry());
		}

		// Rebuild only when any of the three masks differs from its cached copy.
		if ((mOldSip != sip_switch_zh) || (mOldLang != eime_lang) || (mOldCangJie != cangjie_keyboard)) {

			// This first pass only counts entries to size the arrays, so it must visit bits
			// exactly as the fill pass does. Bit 0 of the type mask expands to one entry per
			// language bit (0 to 38), bit 3 to one per cangjie bit (0 to 1), and any other set bit
			// from 0 to 6 gives one entry.
			int entry_list_count = 0;
			for (int i = 0; i < 7; i++) {
				if ((0x01 << i & sip_switch_zh) != 0) {
					if (i == 0) {
						for (int k = 0; k < 39; k++) {
							if ((0x01L << k & eime_lang) != 0) {
								entry_list_count++;
							}
						}
					} else if (3 == i) {
						for (int k = 0; k < 2; k++) {
							if ((0x01 << k & cangjie_keyboard) != 0) {
								entry_list_count++;
							}
						}
					} else {
						entry_list_count++;
					}

				}
			}

			if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "list count - " + entry_list_count);

			String[] def_lang_list = new String[entry_list_count];
			String[] deflang_list_value = new String[entry_list_count];

			// Fill pass: for example, type mask 0b1001 with language mask 0b100 and cangjie mask
			// 0b10 yields the values "0-2" and "3-1".
			int c = 0;
			for (int i = 0; i < 7; i++) {
				if ((0x01 << i & sip_switch_zh) != 0) {
					if (i == 0) {
						for (int j = 0; j < 39; j++) {
							if ((0x01L << j & eime_lang) != 0) {
								def_lang_list[c] = new String(sipSwitcherMapInfo.getDisplay(0, j));
								deflang_list_value[c] = new String("0-" + j);// using 0 for EIME
								c++;
							}
						}

					} else if (3 == i) {// one entry per enabled cangjie keyboard
						for (int j = 0; j < 2; j++) {
							if ((0x01 << j & cangjie_keyboard) != 0) {
								def_lang_list[c] = new String(cangjie_keyboard_names[j]);
								deflang_list_value[c] = new String("3-" + j);
								c++;
							}
						}
					} else {
						for (int k = 0; k < sip_codes_sip_switch.length; k++) {
							if (Integer.parseInt(sip_codes_sip_switch[k]) == i) {
								// names are offset by one against the codes
								def_lang_list[c] = new String(sip_names[k - 1]);
								deflang_list_value[c] = new String(i + "-" + 0);// using 0 representing NULL in EIME
								c++;
								break;
							}
						}
					}
				}
			}

			if (IMELog.isLoggable(INFO)) {
				IMELog.i(false, TAG, "c - " + c);

				for (int i = 0; i < def_lang_list.length; i++) {
					IMELog.i(false, TAG, "deflang_list[i] - " + def_lang_list[i]);
					IMELog.i(false, TAG, "deflang_list_value[i] - " + deflang_list_value[i]);
				}
			}

			mDefLangList.setEntries(def_lang_list);
			mDefLangList.setEntryValues(deflang_list_value);

			String v = mDefLangList.getValue();
			if (IMELog.isLoggable(INFO)) {
				IMELog.i(false, TAG, "v - " + v);
				IMELog.i(false, TAG, "mSIPSwitchKeyDef - " + preferences.getInt(mSIPSwitchKeyDef, -1));
				IMELog.i(false, TAG, "mEIMELangKeyDef - " + SIPUtils.getSPLongOrInt(preferences, mEIMELangKeyDef, -1L));
			}
			// The current value is not among the rebuilt entries, so a replacement is chosen in
			// three steps: an entry matching the stored default masks, then the first non-EIME
			// entry when Chinese input is on, then the switcher's fallback.
			if (mDefLangList.findIndexOfValue(v) == -1) {
				if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "mLPTypes.findIndexOfValue() == -1 ");
				// if View Type list does not have the value that is set
				// in
				// default must be an error
				// so clear the value and set the default value
				int def_sip_switch = preferences.getInt(mSIPSwitchKeyDef, -1);
				long def_eime_langs = SIPUtils.getSPLongOrInt(preferences, mEIMELangKeyDef, -1);
				String def_input = null;

				for (String selected : deflang_list_value) {
					String[] sip_lang = Pattern.compile("-").split(selected);

					// Compares each entry's decoded masks with the stored defaults; there is no
					// break, so the last match wins. For example, defaults 1 and 4 match "0-2".
					if((0x01 << Integer.parseInt(sip_lang[0]) == def_sip_switch)&&(0x01L << Integer.parseInt(sip_lang[1]) == def_eime_langs)) {
					    def_input = selected;
					}
				}

				if (def_input == null && isHWKB_Zh) {
					for(String selected : deflang_list_value) {
						String[] sip_lang = Pattern.compile("-").split(selected);
						if(!sip_lang[0].equals("0")) {
							def_input = selected;
							break;
						}
					}
				}

				if (def_input == null) {
					def_input = SwitcherUtils.getHWKBDefInputMethod();
				}

				if (IMELog.isLoggable(DEBUG))   IMELog.i(false, TAG, "def_input - " + def_input);
				mDefLangList.setValue(def_input);

				// Persists the chosen entry as single-bit masks, with "3-1" storing 8 and 2, along
				// with the Chinese-input flag and the current modified flag.
				String sip_lang[] = Pattern.compile("-").split(def_input);
				preferences.edit()
				.putInt(mSIPSwitchKeyDef, 0x01 << Integer.parseInt(sip_lang[0]))
				.putLong(mEIMELangKeyDef, 0x01L << Integer.parseInt(sip_lang[1]))
				.putBoolean(mHWKBZHKey, isHWKB_Zh)
				.putInt("MODIFIED", mModifiedFlag)
				.apply();
			}
			mDefLangList.setSummary(mDefLangList.getEntry());
			mDefLangList.setOnGenericPreferenceChangeListener(new OnGenericPreferenceChangeListener() {
				public boolean onGenericPreferenceChange(NonAndroidSDK.GenericPreferenceWrapper preference, Object newValue) {
					if (mDefLangKey.equals(preference.getKey())) {
						if (IMELog.isLoggable(2))
							IMELog.i(false, TAG, "onPreferenceChange() " + preference.getKey());
						// The summary is looked up by the new value's index in the rebuilt
						// entries; setModifiedLevel makes onPause write the choice.
						mDefLangList.setSummary(mDefLangList.getEntries()[mDefLangList.findIndexOfValue((String) newValue)]);
						setModifiedLevel(1);
					}
					return true;
				}
			});

			// The Chinese keyboard entry is taken off the screen when Chinese input is off.
			if(!isHWKB_Zh) {
				removePreferenceByKey(mChineseKeyboardKey);
			}

			// Caches the masks so later resumes skip the rebuild until a mask changes.
			mOldSip = sip_switch_zh;
			mOldLang = eime_lang;
			mOldCangJie = cangjie_keyboard;

		}
	}

	@Override
	public boolean onGenericPreferenceTreeClick(NonAndroidSDK.GenericPreferenceWrapper preference) {
		if (IMELog.isLoggable(2))
			IMELog.i(false, TAG, "onPreferenceTreeClick - " + preference.getKey());
		// Only the prediction entry is handled, compared case-insensitively; it marks the settings
		// modified and consumes the click, while other clicks return false.
		if (mPredictionKey.equalsIgnoreCase(preference.getKey())) {
			setModifiedLevel(1);
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		SharedPreferences preferences = SIPUtils.getDefaultSharedPreferences(this);
		// Writes only after a change was marked; the selected "type-index" value becomes masks
		// 1<<type and 1L<<index, so "0-5" stores 1 and 32.
		if (preferences != null && mModifiedFlag > 0) {
			String v = mDefLangList.getValue();
			String sip_lang[] = Pattern.compile("-").split(v);
			if (IMELog.isLoggable(DEBUG))
				IMELog.i(false, TAG, "onPause() v - " + v
						+ " , sip_lang[0] - " + sip_lang[0]
						+ " , sip_lang[1] - " + sip_lang[1]);
			preferences.edit()
			.putInt(mSIPSwitchKeyDef, 0x01 << Integer.parseInt(sip_lang[0]))
			.putLong(mEIMELangKeyDef, 0x01L << Integer.parseInt(sip_lang[1]))
			.apply();
		}
		super.onPause();
	}
}
