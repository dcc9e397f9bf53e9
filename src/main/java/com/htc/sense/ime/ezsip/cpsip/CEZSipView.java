/*
 * Shared base for the Chinese soft keyboards. It maps each SIP id to keyboard and language
 * database numbers kept in HTCIMMData, pushes engine commands through sendKeyEvent, writes a
 * per-layout keyboard config file, and turns key presses and releases into engine events or SIP
 * switches. Many branches split on mbIsTouchPal, which selects between two sets of event codes.
 * initKeyboardDB stores the new keyboard number before calling createKbdConfigFile, which then
 * reads mKeyboard and mKeys, so the current layout's keys must already be in place. The multi-tap
 * handler and mMultiTapIndex share per-key counters.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public abstract class CEZSipView extends KeyboardView {
	private final String TAG = "CEZSipView";
	protected final int DEBUG_DUMP = Log.DEBUG;

	/**
	 * Keyboard numbers pack the two ids that createKbdConfigFile writes: the low byte is the
	 * primary id and the next byte the secondary id. For example, 3332 is 0x0D04, so primary 4 and
	 * secondary 13. Each landscape QWERTY number is its portrait one plus 0x2000, so 11524 is
	 * 0x2D04.
	 */
	private static final int PY_PQWERTY_KBD_NUM = 3332;
	private static final int CJ_PQWERTY_KBD_NUM = 3844;
	private static final int CJ_LQWERTY_KBD_NUM = 12036;
	private static final int PY_LQWERTY_KBD_NUM = 11524;

	private static final int ZY_PQWERTY_KBD_NUM = 3588;
	private static final int ZY_LQWERTY_KBD_NUM = 11780;
	private static final int ZY_HW_QWERTY_KBD_NUM = 4612;
	/**
	 * Each _RES_ID is stored in HTCIMMData.mKBDResID together with its matching keyboard number.
	 */
	private static final int ZY_QWERTY_KBD_RES_ID = 2131230727;
	public static final int ZY_P12_KBD_NUM = 2820;
	private static final int ZY_P12_KBD_RES_ID = 2131230724;
	private static final int ZY_HW_QWERTY_KBD_RES_ID = 2131230731;

	private static final int ST_P12_KBD_NUM = 3076;
	private static final int ST_P12_KBD_RES_ID = 2131230725;

	private static final int CJ_QWERTY_KBD_RES_ID = 2131230728;
	private static final int CJ_P12_KBD_NUM = 4356;
	private static final int CJ_P12_KBD_RES_ID = 2131230730;
	private static final int PY_QWERTY_KBD_RES_ID = 2131230726;
	private static final int PY_P12_KBD_NUM = 2564;
	private static final int PY_P12_KBD_RES_ID = 2131230723;

	/**
	 * Built with this view; its timer callback and Cancel read and zero mMultiTapIndex, so the two
	 * share state.
	 */
	protected CEZSipView$MultiTapHandler mMultiTapHandler = new CEZSipView$MultiTapHandler(this);

	/**
	 * Per-key multi-tap counters indexed by key index; while null, the handler skips all clearing.
	 */
	protected int [] mMultiTapIndex = null;

	protected int mRCMode , mSepKeyIdx;

	/**
	 * Runs for each auto-repeat of the held key mRepeatKeyIndex and always returns true. Backspace
	 * repeats as a delete event, space goes to processKey_KEYCODE_SPACE, and any other key becomes
	 * an internal key-down of mSIP_ID OR'd with its index.
	 */
	@Override
	protected boolean repeatKey() {
		int idx = mRepeatKeyIndex;
		Keyboard.Key k  = mKeys[mRepeatKeyIndex];

		// use the mapped XT9 index when the key has one
		if (k.mXT9IdxMap != -999) {
			idx = k.mXT9IdxMap;
		}

		switch (k.codes[0]) {
		case 8:
            // With mbIsTouchPal the low bits are fixed at 0xFF; otherwise they carry the key
            // index, so key 12 sends mSIP_ID | 12.
            if(mbIsTouchPal)
                sendKeyEvent(mSIP_ID | 0xFF);
            else
                sendKeyEvent(mSIP_ID | idx); // delete long press
			break;
		case ' ':
			processKey_KEYCODE_SPACE(idx);
			break;
		default:
			mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | idx);
			break;
		}
		return true;
	}


	@Override
	public void startInput() {
		super.startInput();
	}


	protected int mAddMapKeyCount;

	/**
	 * Handles a touch while the accent popup is open. Returns false when accent mode is off or the
	 * popup selected "1#", and true otherwise. A multi-character choice is looked up in
	 * HTCIMMData.sSpecTerms; a single character is sent with mSIP_LP_ID in the high bits.
	 */
	protected boolean handleAccent(Keyboard.Key k, int x, int y) {
		if (getAccentMode()) {
			// Saved before any branch, so every exit path leaves the popup's current word index
			// recorded.
			mAccentWordIndex = mAccentWindow.getWordIndex();

			if (handleLangKeyAccent(k)) { // exit this window
				setAccentMode(false);
				return true;
			}

			CharSequence str = mAccentWindow.getAccentString();

			if (IMELog.isLoggable(2)) IMELog.i(false, TAG, "sendKeyEvent : " + str);

			if (str.length() > 0) {
				if (str.length() > 1) {
					// "1#" closes the popup without sending anything, and unlike the other accent
					// paths it returns false.
					if (str.equals("1#")) {
						setAccentMode(false);
						return false;
					} else {
						// Linear search where the first match sends 0x7110000 | i, so a match at i
						// = 3 sends 0x7110003; a string with no match sends nothing.
						for(int i=0;i<HTCIMMData.sSpecTerms.length;i++) {
							if (str.equals(HTCIMMData.sSpecTerms[i])) {
								sendKeyEvent(0x7110000 | i);
								break;
							}
						}
					}
				} else {
					// Both branches send 119275520 first. Only when mSIP_LP_ID is exactly
					// 0xF000000 is the character sent without the last touch coordinates.
					if(mSIP_LP_ID == 0xF000000)
					{
						sendKeyEvent(119275520);
						sendKeyEvent(mSIP_LP_ID | str.charAt(0));
					}
					else
					{
						sendKeyEvent(119275520);
						sendKeyEvent(mSIP_LP_ID | str.charAt(0), mLastCodeX,mLastCodeY);
					}
				}
			}
			// Every path that began in accent mode leaves it.
			setAccentMode(false);
			return true;
		}
		return false;
	}

	/**
	 * Maps the SIP id to a keyboard resource and number. Only when the number differs from
	 * HTCIMMData.mKBDNum does it store both, rewrite the config file and send 121700353, so
	 * repeating a call for the same layout does nothing. An unknown id leaves both at 0, which
	 * still counts as a change if a keyboard was set. Always returns true.
	 */
	protected boolean initKeyboardDB(HTCSIPData subSIPData){
		int kbdNum = 0;
		int kbdResID = 0;

		switch (subSIPData.sipID){
		case 4:
		case 11:
			// With a hardware keyboard both Zhuyin QWERTY ids share one layout. Otherwise id 11
			// takes the portrait number and id 4 the landscape one.
			if (HTCIMMData.mbUseHWkeyboard) {
				kbdResID = ZY_HW_QWERTY_KBD_RES_ID;
				kbdNum = ZY_HW_QWERTY_KBD_NUM;
			} else {
				kbdResID = ZY_QWERTY_KBD_RES_ID;
				kbdNum = subSIPData.sipID==11 ? ZY_PQWERTY_KBD_NUM : ZY_LQWERTY_KBD_NUM;
			}
			break;
		case 5:
		case 9:
			// Id 9 is portrait and id 5 landscape; Pinyin below follows the same pattern with 13
			// and 6.
			kbdResID = CJ_QWERTY_KBD_RES_ID;
			kbdNum = subSIPData.sipID==9 ? CJ_PQWERTY_KBD_NUM : CJ_LQWERTY_KBD_NUM;
			break;

		case 6:
		case 13:
			kbdResID = PY_QWERTY_KBD_RES_ID;
			kbdNum   = subSIPData.sipID==13 ? PY_PQWERTY_KBD_NUM : PY_LQWERTY_KBD_NUM;
			break;

		case 8:{
			kbdResID = CJ_P12_KBD_RES_ID;
			kbdNum = CJ_P12_KBD_NUM;
			} break;

		case 12:{
			kbdResID = PY_P12_KBD_RES_ID;
			kbdNum = PY_P12_KBD_NUM;
		
			} break;

		case 7:
		case 15:
			kbdResID = ST_P12_KBD_RES_ID;
			kbdNum = ST_P12_KBD_NUM;
			break;

		case 10:
			kbdResID = ZY_P12_KBD_RES_ID;
			kbdNum = ZY_P12_KBD_NUM;
			break;
		default:
			break;
		}

		// createKbdConfigFile builds its path from mKBDNum, so both fields must be stored before
		// it runs.
		if (kbdNum != HTCIMMData.mKBDNum) {
			HTCIMMData.mKBDResID = kbdResID;
			HTCIMMData.mKBDNum = kbdNum;
			createKbdConfigFile();
			sendKeyEvent(121700353);
		}

		return true;
	}

	/**
	 * Chooses the language database number and the conversion flag mCPZHConvert from the
	 * output-mode settings. The number is 0xE0 or the default 0xE1, or 0 for unknown ids.
	 * HTCIMMData is updated only when the number changes. Example: Pinyin with
	 * chinese_output_mode_global 2 and chinese_output_mode_py 0 gives 0xE0; with mode_py 1 it
	 * stays at 0xE1.
	 */
	protected boolean initLanguageDB(HTCSIPData subSIPData){

		int CPLDBNum = 0x00e1;

		switch (subSIPData.sipID){

		// Cangjie
		case 5:
		case 8:
		case 9:
			// Converts when either the global or the Cangjie-specific output mode is 1; the
			// database number is 0xE0 in both cases.
			HTCIMMData.mCPZHConvert = 1 == HTCIMMData.chinese_output_mode_global
					|| 1 == HTCIMMData.chinese_output_mode_cj;
			CPLDBNum = 0x00e0;
			break;

		// Pinyin
		case 6:
		case 12:
		case 13:

			HTCIMMData.mCPZHConvert = false;
			// Global mode 1 keeps 0xE1 and 0 selects 0xE0; any other value defers to the
			// Pinyin-specific mode.
			switch(HTCIMMData.chinese_output_mode_global) {

				case 1:  break;
				case 0:  CPLDBNum = 0x00e0; break;
				default: if (HTCIMMData.chinese_output_mode_py == 0) CPLDBNum = 0x00e0; break;
			}
			break;
		// Stroke
		case 7:
		case 15:

			HTCIMMData.mCPZHConvert = false;
			switch(HTCIMMData.chinese_output_mode_global) {
				case 1:  break;
				case 0:  CPLDBNum = 0x00e0; break;
				default: if (HTCIMMData.chinese_output_mode_st == 0) CPLDBNum = 0x00e0; break;
			}
			break;


		// Zhuyin
		case 4:
		case 10:
		case 11:
			HTCIMMData.mCPZHConvert = 1 == HTCIMMData.chinese_output_mode_global
					|| 1 == HTCIMMData.chinese_output_mode_zy;
			CPLDBNum = 0x00e0;
			break;
		default:
			CPLDBNum = 0;
			break;
		}
		if (CPLDBNum != HTCIMMData.mCPLDBNum) {
			// Under mLocaleHK, 0xE0 becomes resource 2 and number 0xE2; otherwise it is resource 0
			// with number 0xE0. 0xE1 and 0 map to resource 1 and keep their number.
			HTCIMMData.mCPLDBResID = 0x00e0 == CPLDBNum ? (HTCIMMData.mLocaleHK ? 2:0) : 1;
			HTCIMMData.mCPLDBNum = 0x00e0 == CPLDBNum ? (HTCIMMData.mLocaleHK ? 0x00e2 : CPLDBNum) : CPLDBNum;
			sendKeyEvent(121700354);
		}

		// The user database number always follows the language database number, and 122355712 is
		// sent even when nothing changed.
		HTCIMMData.mCPUDBNum = HTCIMMData.mCPLDBNum;
		sendKeyEvent(122355712);

		return true;
	}

	/**
	 * Variant of initLanguageDB that sets input type, language and keyboard map resource per SIP
	 * id, sending 121634816 for every known id and also 121765889 for both Pinyin layouts. It has
	 * no change check, and always zeroes mCPUDBNum before sending 122355712.
	 */
	protected boolean initLanguageDB_TP(HTCSIPData subSIPData){

		switch (subSIPData.sipID){

		// Cangjie
		case 5:
		case 8:
		case 9:
			// mCPCangjieMode selects input type 4, otherwise 5. Id 8 has its own map; 5 and 9
			// choose theirs by sFeature_RegionalCorrection_CJ.
			HTCIMMData.mCPInputType = HTCIMMData.mCPCangjieMode ? 4 : 5;
			HTCIMMData.mCPLanguage  = 0;
			HTCIMMData.mKBDResID    =(subSIPData.sipID== 8    ? 2131165186 :
				(!HTCIMMData.sFeature_RegionalCorrection_CJ ? 2131165187 :
					2131165188));

			sendKeyEvent(121634816);
			break;

		// Pinyin QWERTY
		case 6:
		case 13:

			HTCIMMData.mCPInputType = 0;
			HTCIMMData.mCPLanguage  = 1;
			HTCIMMData.mKBDResID    = R.xml.tpkb_map_qwerty_py;

			sendKeyEvent(121634816);
			sendKeyEvent(121765889);
			// Only the Pinyin QWERTY ids reset mRCMode and mSepKeyIdx; the 12-key branch leaves
			// them as they were.
			mRCMode = 0;
			mSepKeyIdx = -1;
			break;

		// Pinyin 12-key
		case 12:

			HTCIMMData.mCPInputType = 0;
			HTCIMMData.mCPLanguage	= 1;
			HTCIMMData.mKBDResID    = 2131165295;

			sendKeyEvent(121634816);
			sendKeyEvent(121765889);
			break;

		// Stroke
		case 7:
		case 15:

			HTCIMMData.mCPInputType = 2;
			HTCIMMData.mCPLanguage	= 1;
			HTCIMMData.mKBDResID	= 2131165360;

			sendKeyEvent(121634816);
			break;


		// Zhuyin
		case 4:
		case 10:
		case 11:

			HTCIMMData.mCPInputType = 1;
			HTCIMMData.mCPLanguage  = 0;
			// Id 10 has its own map, while ids 4 and 11 share one.
			HTCIMMData.mKBDResID    = subSIPData.sipID== 10 ? 2131165362 : 2131165363;
			sendKeyEvent(121634816);
			break;
		default:
			break;
		}

		HTCIMMData.mCPUDBNum = 0;
		sendKeyEvent(122355712);

		return true;
	}

	/**
	 * Pushes the user's preferences to the engine according to the SIP id, then always sends
	 * 123076608 and returns true.
	 */
	protected boolean initDefaultSetting(HTCSIPData subSIPData){
		SharedPreferences sharedPref = SIPUtils.getDefaultSharedPreferences(mContext);
		switch (subSIPData.sipID){
		// Cangjie
		case 5:
		case 8:
		case 9:
			// The preference reads as true when unset; true sends 121634820 and false sends
			// 121634821.
			if (sharedPref
					.getBoolean(
							mContext.getResources().getString(
									R.string.changjei_settings_normal_quick_mode),
							true)) {
				sendKeyEvent(121634820);
			} else {
				sendKeyEvent(121634821);
			}
			break;

		// Pinyin
		case 6:
		case 12:
		case 13:

			sendKeyEvent(121634816);
			sendKeyEvent(123011073);
			// Smart correction goes out as one event whose low bit is the flag: 118095873 when on,
			// 118095872 when off.
			if (HTCIMMData.mCPPYSmartCorrect)
			{
				sendKeyEvent(118095873);
			}
			else
			{
				sendKeyEvent(118095872);
			}
			sendKeyEvent(118816769);
            Resources res = mContext.getResources();
			boolean settingZ = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_Z_ZH), false);
			// Each fuzzy-pinyin preference below sets or clears one bit of keyEvent. The two
			// engines use different layouts: Z/ZH is 0x04 with mbIsTouchPal and 0x01 without.
			int keyEvent = 0 ;
			if (mbIsTouchPal) {
				keyEvent = settingZ ? 0x04 : 0;
			}
			else {
				keyEvent = settingZ ? 0x01 : 0;
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set Z/ZH to " + settingZ);

			boolean settingC = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_C_CH), false);
			if (mbIsTouchPal) {
				keyEvent = settingC ? keyEvent|0x01 : keyEvent&(~0x01);
			}
			else {
				keyEvent = settingC ? keyEvent|0x02 : keyEvent&(~0x02);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set C/CH to " + settingC);

			boolean settingS = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_S_SH), false);
			if (mbIsTouchPal) {
				keyEvent = settingS ? keyEvent|0x02 : keyEvent&(~0x02);
			}
			else {
				keyEvent = settingS ? keyEvent|0x04 : keyEvent&(~0x04);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set S/SH to " + settingS);

			boolean settingN = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_N_L), false);
			if (mbIsTouchPal) {
				keyEvent = settingN ? keyEvent|0x10 : keyEvent&(~0x10);
			}
			else {
				keyEvent = settingN ? keyEvent|0x08 : keyEvent&(~0x08);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set N/L to " + settingN);

			boolean settingL = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_R_L), false);
			if (mbIsTouchPal) {
				keyEvent = settingL ? keyEvent|0x20 : keyEvent&(~0x20);
			}
			else {
				keyEvent = settingL ? keyEvent|0x10 : keyEvent&(~0x10);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set R/L to " + settingL);

			boolean settingF = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_F_H), false);
			if (mbIsTouchPal) {
				keyEvent = settingF ? keyEvent|0x08 : keyEvent&(~0x08);
			}
			else {
				keyEvent = settingF ? keyEvent|0x20 : keyEvent&(~0x20);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set F/H to " + settingF);

			boolean settingAn = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_AN_ANG), false);
			if (mbIsTouchPal) {
				keyEvent = settingAn ? keyEvent|0x80 : keyEvent&(~0x80);
			}
			else {
				keyEvent = settingAn ? keyEvent|0x40 : keyEvent&(~0x40);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set AN/ANG to " + settingAn);

			boolean settingEn = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_EN_ENG), false);
			if (mbIsTouchPal) {
				keyEvent = settingEn ? keyEvent|0x100 : keyEvent&(~0x100);
			}
			else {
				keyEvent = settingEn ? keyEvent|0x80 : keyEvent&(~0x80);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set EN/ENG to " + settingEn);

			boolean settingIn = sharedPref.getBoolean(
                    res.getString(R.string.cp_keyboard_pinyin_mohu_IN_ING), false);
			if (mbIsTouchPal) {
				keyEvent = settingIn ? keyEvent|0x200 : keyEvent&(~0x200);
			}
			else {
				keyEvent = settingIn ? keyEvent|0x100 : keyEvent&(~0x100);
			}
			if (IMELog.isLoggable(3)) IMELog.i(false, TAG,"Set IN/ING to " + settingIn);
			// Example without mbIsTouchPal, with only Z/ZH and N/L on: 0x01 | 0x08 = 0x09, so the
			// event is 0x7470009. The highest bit used is 0x200, so the fuzzy bits never reach the
			// 0x7470000 prefix.
			keyEvent |= 0x7470000;
			sendKeyEvent(keyEvent);
			break;

		// Zhuyin
		case 4:
		case 10:
		case 11:

			// Zhuyin follows the Pinyin sequence, but starts with 121634817, uses
			// mCPZYSmartCorrect and sends no fuzzy bits.
			sendKeyEvent(121634817);
			sendKeyEvent(123011073);
			if (HTCIMMData.mCPZYSmartCorrect)
			{
				sendKeyEvent(118095873);
			}
			else
			{
				sendKeyEvent(118095872);
			}
			sendKeyEvent(118816769);
			break;

		// Stroke
		case 7:
		case 15:
			sendKeyEvent(121634818);
			break;

		default:
			break;
		}
	    sendKeyEvent(123076608);

	    return true;
	}

	/**
	 * Undoes part of initDefaultSetting. 123011072 is the init event 123011073 with the low bit
	 * cleared, and 121765888 likewise pairs with the 121765889 sent by initLanguageDB_TP. Zhuyin
	 * sends only without mbIsTouchPal, and other ids send nothing.
	 */
	protected boolean releaseDefaultSetting(HTCSIPData subSIPData){
		switch (subSIPData.sipID){
		// Zhuyin
		case 4:
		case 10:
		case 11:
			if(!mbIsTouchPal)
				sendKeyEvent(123011072);
			break;
		// Pinyin
		case 6:
		case 12:
		case 13:
			if(!mbIsTouchPal)
				sendKeyEvent(123011072);
			else
				sendKeyEvent(121765888);
			break;

		default:
			break;
		}

	    return true;
	}

	/**
	 * Classifies a touch relative to the key centre. It returns 0 inside a square of half-side
	 * hit_radius, or hit_radius/16 when bShrink is set. Otherwise 1 is up-left, 2 up-right, 3
	 * down-left and 4 down-right, with points level with the centre counted as down or right.
	 * Example: centre (100,50) with hit_radius 32 shrunk to 2; a touch at (101,51) gives 0 and one
	 * at (97,49) gives 1. A hit_radius under 16 shrinks to 0, leaving only the exact centre as 0.
	 */
	protected int QuadrantsCheck(Keyboard.Key k, int x, int y, boolean bShrink) {

		int quadsCheck = 0;

		int LR = k.c_x - (bShrink ? (k.hit_radius / 16) : k.hit_radius);
		int RR = k.c_x + (bShrink ? (k.hit_radius / 16) : k.hit_radius);
		int TR = k.c_y - (bShrink ? (k.hit_radius / 16) : k.hit_radius);
		int BR = k.c_y + (bShrink ? (k.hit_radius / 16) : k.hit_radius);

		if (x >= LR && x <= RR && y >= TR && y <= BR) {
			quadsCheck = 0;
		}else if (x - k.c_x < 0 ) {
			if (y - k.c_y < 0)
				quadsCheck = 1;
			else //(y - k.c_y >= 0)
				quadsCheck = 3;
		}else{ //(x - k.c_x >= 0 )
			if (y - k.c_y < 0)
				quadsCheck = 2;
			else //(y - k.c_y >= 0)
				quadsCheck = 4;
		}
		return quadsCheck;
	}

	/**
	 * Logs index, first code as a char, and bounds for every key when level 3 logging is on.
	 */
	protected void dump_keys() {

		for (int i = 0; i < mKeys.length; i++) {
			Keyboard.Key k = mKeys[i];
			if (IMELog.isLoggable(3)) IMELog.i(TAG,"Key (index,code,x,y,w,h)=(" + i + "," + (char) k.codes[0] + "," + k.x
					+ "," + k.y + "," + k.width + "," + k.height + ")");
		}

	}

	public CEZSipView(Context ctx){
		super(ctx);
	}

	/**
	 * Supplies one config line per key index, or null to leave that key out of the file.
	 */
	public interface KeyMappingCharsCallback {

		public abstract String onMappingChars(int index);
	}

	// writes the bounds of each non-function key to the keyboard config file
	CEZSipView.KeyMappingCharsCallback mDefaultCB = new CEZSipView$1(this);

	/**
	 * Replaces the line source used by createKbdConfigFile; with null the file holds only the four
	 * header lines.
	 */
	protected void setKeyMappingCharsCB(CEZSipView.KeyMappingCharsCallback isf) {
		mKeyMapCB = isf;
	}

	/**
	 * Field initializers run in textual order, so mDefaultCB is already built when this reads it.
	 */
	CEZSipView.KeyMappingCharsCallback mKeyMapCB = mDefaultCB;


	/**
	 * Writes the keyboard config: width, height, primary and secondary ids, then one line per key
	 * from mKeyMapCB. An existing file is reused unless the layout is a QWERTY one. Always returns
	 * 0; an exception is logged and whatever was written before it stays in the file.
	 */
	protected int createKbdConfigFile() {

		// mKBDNum 3332 gives kbd_0d04.cfg, since %04x writes four lowercase hex digits.
		HTCIMMData.mKBDPath = String.format(Locale.ENGLISH, "/data/data/com.htc.sense.ime/kbd_%04x.cfg", HTCIMMData.mKBDNum);

		File kbdFile = new File(HTCIMMData.mKBDPath);
		// QWERTY layouts are always rewritten; other layouts only when the file is missing
		if (!kbdFile.exists()||HTCIMMData.mKBDNum == ZY_PQWERTY_KBD_NUM ||
				HTCIMMData.mKBDNum == ZY_LQWERTY_KBD_NUM ||
				HTCIMMData.mKBDNum == CJ_LQWERTY_KBD_NUM ||
				HTCIMMData.mKBDNum == CJ_PQWERTY_KBD_NUM ||
				HTCIMMData.mKBDNum == PY_PQWERTY_KBD_NUM ||
				HTCIMMData.mKBDNum == PY_LQWERTY_KBD_NUM)
		{

			if (kbdFile.exists()) kbdFile.delete();

			BufferedWriter out = null;
			try {
				out = new BufferedWriter(new FileWriter(HTCIMMData.mKBDPath));

				out.write(String.format(Locale.ENGLISH, "keyboard_width,%d", mKeyboard.getMinWidth()));
				out.newLine();
				out.write(String.format(Locale.ENGLISH, "keyboard_height,%d", mKeyboard.getHeight()));
				out.newLine();
				// For 3332 (0x0D04) these lines read keyboard_primary_id,4 and
				// keyboard_secondary_id,13.
				out.write(String.format(Locale.ENGLISH, "keyboard_primary_id,%d", HTCIMMData.mKBDNum&0xff));
				out.newLine();
				out.write(String.format(Locale.ENGLISH, "keyboard_secondary_id,%d", (HTCIMMData.mKBDNum&0xff00)>>8));
				out.newLine();

				// Write key configuration on default key mapping
				if (mKeyMapCB != null) {
					for (int i = 0; i < mKeys.length; i++) {
						String s = mKeyMapCB.onMappingChars(i);
						if (s != null) {
							out.write(s);
							out.newLine();
						}
					}
				}


			} catch (Exception e) {
				Log.w(TAG, "In createKbdConfigFile()", e);
			} finally {
				// Flush and close still run after a failed write, so lines already written reach
				// the file.
				if (null != out) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						Log.w(TAG,"IOException in createKbdConfigFile()", e);
					}
				}
			}
		}

		return 0;
	}

	/**
	 * The returned SIP id is passed to mHTCIMM.setSIP by the symbol keys in onKeyDown and onKeyUp.
	 */
	protected int getSymKeyboard() {

		// 12-key SIPs always use the 12-key symbol keyboard
		if(is12KeySIP()){
			return 19;
		}else{
		// QWERTY SIPs pick the first symbol page by orientation
			return 2==HTCIMMData.mOrientation
					? 8
					: 20;
		}

	}

	/**
	 * With mbIsTouchPal this sends mSIP_ID | 0xEF; for SIP id 15 it adds coordinates, and sends
	 * nothing when mEnableMisstypeCorrection is 1. Without mbIsTouchPal it sends the fixed event
	 * 121831424.
	 */
	protected void processKey_KEYCODE_PY_SEPARATOR(int mCurrKeyIndex, int x, int y) {
        if(mbIsTouchPal) {
			if(HTCIMMData.mCurrSIP.getSIPData().sipID == 15) {
				if(1 != HTCIMMData.mEnableMisstypeCorrection) {
					sendKeyEvent(mSIP_ID | 0xEF, x, y);
				}
			} else {
				sendKeyEvent(mSIP_ID | 0xEF);
			}
		} else
			sendKeyEvent(121831424);
	}

	/**
	 * With mbIsTouchPal the low bits are 0x100 whatever the key; otherwise they carry the mapped
	 * or raw key index.
	 */
	protected void processKey_KEYCODE_ENTER(int mCurrKeyIndex, int x, int y) {
		Keyboard.Key k = mKeys[mCurrKeyIndex];
		int idx = mCurrKeyIndex;
		// use the mapped XT9 index when the key has one
		if (k.mXT9IdxMap != -999) {
			idx = k.mXT9IdxMap;
		}
		if(mbIsTouchPal)
			sendKeyEvent(mSIP_ID | 0x100);
		else
			sendKeyEvent(mSIP_ID | idx);
	}

	/**
	 * Only sends when mbIsTouchPal is set, and repeatKey routes space repeats here.
	 */
	protected void processKey_KEYCODE_SPACE(int mCurrKeyIndex)
	{
		if(mbIsTouchPal)
			sendKeyEvent(mSIP_ID | 0x101);
	}

    /**
     * Indices outside mKeys are ignored. Only symbol and layout switches, the keys handed to
     * defaultHandleKey, backspace, enter and space act on press; ordinary characters are sent from
     * onKeyUp.
     */
    @Override
    protected void onKeyDown(int mCurrKeyIndex, int x, int y) {
        if (mCurrKeyIndex >=0 && mCurrKeyIndex < mKeys.length) {
            Keyboard.Key k = mKeys[mCurrKeyIndex];
            int idx = k.mXT9IdxMap == -999 ? mCurrKeyIndex : k.mXT9IdxMap;     // mapped XT9 index when set

            switch (k.codes[0]) {
             // Besides opening the symbol keyboard, -61 sets
             // CPPort1220KSymSIPView.mForceSwitchToSymbol, which the symbol keys in onKeyUp do
             // not.
             case -61:
                     sendKeyEvent(119275520);
                     HTCIMMData.mForceUpdateSIP = true;
                     CPPort1220KSymSIPView.mForceSwitchToSymbol=true;
                     mHTCIMM.setSIP(getSymKeyboard(), false);
                     break;
             // Same choice as a long-pressed -30 key on release: SIP 5 in orientation 1, SIP 15
             // otherwise.
             case -33:
                     sendKeyEvent(119275520);
                 if(HTCIMMData.mOrientation == 1){
                     mHTCIMM.setSIP(5, false);
                     }else{
                       mHTCIMM.setSIP(15, false);
                     }
                     break;
             case -18:
             case -19:
             case -20:
             case -21:
             case -26:
                 defaultHandleKey(mCurrKeyIndex);
                 break;
            	case  8:
                {
					// 255 is the 0xFF that repeatKey sends, so a press and its repeats send the
					// same event.
					int IMEAction = mSIP_ID | (mbIsTouchPal ? 255 : idx);
					sendKeyEvent(IMEAction);
                    break;
                }
            case 10:
                processKey_KEYCODE_ENTER(mCurrKeyIndex, x, y);
                break;
            case ' ':
				{
					// with nothing composed the key up types the space
					if (HTCIMMData.mCurrIM.getIMEStatus() == 1) break;
					// 257 is the 0x101 that processKey_KEYCODE_SPACE sends during repeat.
					int IMEAction = mSIP_ID | (mbIsTouchPal ? 257 : idx);
					sendKeyEvent(IMEAction);
					break;
				}
            }
        }
    }
	/**
	 * Commits characters and runs command keys on release, where mLongPress chooses the second
	 * action of dual-purpose keys. Before committing a character or leaving the keyboard, it sends
	 * 119275520.
	 */
	@Override
	protected void onKeyUp(int mCurrKeyIndex, int x, int y) {
            Keyboard.Key k = mKeys[mCurrKeyIndex];
            int idx = k.mXT9IdxMap == -999 ? mCurrKeyIndex : k.mXT9IdxMap;     // mapped XT9 index when set

            switch (k.codes[0]) {
            case 65292: // full-width comma
                // A long-pressed comma acts only when its last code is -28, opening settings;
                // otherwise it commits nothing.
                if (mLongPress) {
                    if (k.codes.length > 1 && k.codes[k.codes.length-1] == -28) {
                        sendKeyEvent(119275520);
                        launchSettings();
                    }
                }
                else {
                    sendKeyEvent(119275520);
                    // 0xF000000 | code commits the character, so 65292 (0xFF0C) becomes 0xF00FF0C.
                    sendKeyEvent(0xF000000 | k.codes[0]);
                }
                break;
            case 12290: // ideographic full stop, long press for voice input
                if(mLongPress){
                    // Without voice input enabled, a long press does nothing, not even commit the
                    // full stop.
                    if (HTCIMMData.mIsVoiceInputEnable) {
                        sendKeyEvent(119275520);
                        invokeVoiceInput();
                    }
                } else {
                    sendKeyEvent(119275520);
                    sendKeyEvent(0xF000000 | k.codes[0]);
                }
                break;
            case 239:
                processKey_KEYCODE_PY_SEPARATOR(mCurrKeyIndex, x, y);
                break;
            case -2: // Symbol
                sendKeyEvent(119275520);
                HTCIMMData.mForceUpdateSIP = true;
                mHTCIMM.setSIP(getSymKeyboard(), false);
                break;
            case -3: // Settings
                sendKeyEvent(119275520);
                sendKeyEvent(117702656);
                launchSettings();
                break;
            case -4: // SIP Hiding
                {
                    sendKeyEvent(119275520);
                    sendKeyEvent(120586241);
                    mHTCIMM.mHTCIMMView.hideIMMView();
                }
                break;
            case -16: // Language
            {

                sendKeyEvent(119275520);
                mHTCIMM.doLanguageOptionDelayed(100);

            }
            break;
            case -23: // Voice
            {

                if(!HTCIMMData.mIsVoiceInputEnable)
                    break;
                sendKeyEvent(119275520);
                invokeVoiceInput();

                break;
            }
            case -24: // Language, long press for voice input
            {

                // Sent before both branches, so a long press and a tap both send it.
                sendKeyEvent(119275520);
                if (mLongPress) {
                    invokeVoiceInput();
                } else {
                    mHTCIMM.doLanguageOptionDelayed(100);
                }

                break;
            }
            case -30: // Symbol, long press switches SIP by orientation
            {

                sendKeyEvent(119275520);

                if(mLongPress){
			            if (HTCIMMData.mOrientation == 1)
                        mHTCIMM.setSIP(5, false);
                    else
                        mHTCIMM.setSIP(15, false);
                    }
                else{
					HTCIMMData.mForceUpdateSIP = true;
					mHTCIMM.setSIP(getSymKeyboard(), false);
				}

                break;
            }
            case -57:
            {

				// With mbIsTouchPal the low bits are 0x39, otherwise the key index; no 119275520
				// goes before it.
				int IMEAction = mSIP_ID | (mbIsTouchPal ? 0x39 : idx);
				sendKeyEvent(IMEAction);

                break;
            }
            case 8: // Backspace, sent on key down
            case 10: // Enter
                break;
            default:
                // Negative codes not handled above are dropped. Positive ones, space included, are
                // committed as 0xF000000 | code, so 'a' (97) gives 0xF000061.
                if(k.codes[0] > 0) {
                    sendKeyEvent(119275520);
                    sendKeyEvent(0xF000000 | k.codes[0]);
                }
                break;
            }
    }
}
