/*
 * Supplies QWERTY key expansions to the Dictionary base class at several strengths. Each one
 * starts from the key code stored at the given position of the shared LatinIMInfo key queue and
 * finds the matching key in the keyboard info. Precise expansion returns the key's own Unicode
 * characters, correction returns its regional set, and vertical correction returns its regional
 * vertical set; symbol expansion returns null. No predict-mode check is made, so every callback
 * behaves the same in all modes.
 */
package com.htc.sense.ime.latinim.TP;

import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.util.KBPageInfo;
import com.htc.sense.ime.util.IMELog;

public class DictionaryNMQwerty extends Dictionary {
	private final String TAG = DictionaryNMQwerty.class.getSimpleName();

	private LatinIMInfo mLatinIMInfo = null;


	public DictionaryNMQwerty(LatinIMInfo info, int maxOutputCount, IImageDescriptor[]...langs) {
		super(maxOutputCount, langs);
		if(IMELog.isLoggable(Log.INFO)) IMELog.i(true, TAG, "[" +TAG + "] init dictionary");
		mLatinIMInfo = info;
	}

	@Override
	protected char[] onPreciseExpandInputCode(int inputCodeID) {
		int keyCode = mLatinIMInfo.keyQ.get(inputCodeID).getkeyCode();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onPreciseExpandInputCode]" + " keyCode=0x" + Integer.toHexString(keyCode) + " : " + (char)keyCode);
		KBPageInfo.KeyInfo key = mLatinIMInfo.kbInfo.getKey(keyCode);
		if (key == null) {
			if(IMELog.isLoggable(Log.VERBOSE)) IMELog.d(true, TAG, "[" +"onPreciseExpandInputCode]" + " Invalid keyCode=0x" + Integer.toHexString(keyCode));
			// Only precise expansion falls back to the raw code when the key is missing; e.g.
			// keyCode 0x2C with no key returns {','}.
			return new char[]{(char)keyCode};
		}
		char[] chars = key.getUnicodes();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onPreciseExpandInputCode]" + " key's chars ["+String.valueOf(chars)+"]");
		return chars;
	}

	@Override
	protected char[] onSymbolExpandInputCode(int inputCodeID) {
		int keyCode = mLatinIMInfo.keyQ.get(inputCodeID).getkeyCode();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onSymbolExpandInputCode]" + " keyCode=0x" + Integer.toHexString(keyCode) + " : " + (char)keyCode);
		return null;
	}

	@Override
	protected char[] onCorrectionExpandInputCode(int inputCodeID) {
		int keyCode = mLatinIMInfo.keyQ.get(inputCodeID).getkeyCode();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onCorrectionExpandInputCode]" + " keyCode=0x" + Integer.toHexString(keyCode) + " : " + (char)keyCode);
		KBPageInfo.KeyInfo key = mLatinIMInfo.kbInfo.getKey(keyCode);
		if (key == null) {
			if(IMELog.isLoggable(Log.VERBOSE)) IMELog.d(true, TAG, "[" +"onCorrectionExpandInputCode]" + " Invalid keyCode=0x" + Integer.toHexString(keyCode));
			// A missing key gives null here rather than the raw code, so correction offers no
			// characters for it.
			return null;
		}
		char [] chars = key.getRegionalUnicodes();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onCorrectionExpandInputCode]" + " key's regional chars ["+String.valueOf(chars)+"]");
		return chars;
	}

    @Override
    protected char[] onVerticalCorrectionExpandInputCode(int inputCodeID) {
        int keyCode = mLatinIMInfo.keyQ.get(inputCodeID).getkeyCode();
        if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onVerticalCorrectionExpandInputCode]" + " keyCode=0x" + Integer.toHexString(keyCode) + " : " + (char)keyCode);
		KBPageInfo.KeyInfo key = mLatinIMInfo.kbInfo.getKey(keyCode);
		if (key == null) {
			if(IMELog.isLoggable(Log.VERBOSE)) IMELog.d(true, TAG, "[" +"onVerticalCorrectionExpandInputCode]" + " Invalid keyCode=0x" + Integer.toHexString(keyCode));
			return null;
		}
		char [] chars = key.getRegionalVerticalUnicodes();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onVerticalCorrectionExpandInputCode]" + " key's regional chars ["+String.valueOf(chars)+"]");
		return chars;
	}
}
