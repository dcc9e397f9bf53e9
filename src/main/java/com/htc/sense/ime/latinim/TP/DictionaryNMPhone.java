/*
 * Supplies character expansions for a phone-keypad layout to the Dictionary base class, reading
 * each key code from the shared LatinIMInfo key queue. Only the correction callback yields
 * characters, and only in NORMAL predict mode. There, a key with flag 0 set expands to its own
 * code, and other keys expand to the Unicode characters listed for them in the keyboard info. In
 * any other mode, the precise and correction callbacks log an error and return null, and the
 * symbol callback always returns null.
 */
package com.htc.sense.ime.latinim.TP;

import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.util.KBPageInfo;
import com.htc.sense.ime.util.IMELog;

public class DictionaryNMPhone extends Dictionary {
	private final String TAG = DictionaryNMPhone.class.getSimpleName();

	private LatinIMInfo mLatinIMInfo = null;

	public DictionaryNMPhone(LatinIMInfo info, int maxOutputCount, IImageDescriptor[]... langs) {
		super(maxOutputCount, langs);
		if(IMELog.isLoggable(Log.INFO)) IMELog.i(true, TAG, "[" +TAG + "] init dictionary");
		mLatinIMInfo = info;
	}

	@Override
	protected char[] onPreciseExpandInputCode(int inputCodeID) {
		int keyCode = mLatinIMInfo.keyQ.get(inputCodeID).getkeyCode();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onPreciseExpandInputCode]" + " keyCode=0x" + Integer.toHexString(keyCode) + " : " + (char)keyCode);
		// Both branches end in null; the mode check only decides whether an error is logged.
		if (mLatinIMInfo.getPredictMode() != LatinIMInfo.PredictMode.NORMAL) {
			IMELog.e(true, TAG, "[" +"onPreciseExpandInputCode]" + " Error! MT mode should be done in IM side, not in engine side!");
		} else {
			// no extra chars are expanded here; null is left to the engine
			return null;
		}
		return null;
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
		if (mLatinIMInfo.getPredictMode() != LatinIMInfo.PredictMode.NORMAL) {
			IMELog.e(true, TAG, "[" +"onCorrectionExpandInputCode]" + " Error! MT mode should be done in IM side, not in engine side!");
		} else if (mLatinIMInfo.keyQ.get(inputCodeID).isFlagsEnabled(0)) {
			// flag 0 marks a key that stands for a single char
			if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onCorrectionExpandInputCode]" + " single char ["+((char) (keyCode & 0xFFFF))+"]");
			// The cast keeps only the low 16 bits, matching the masked value logged above; e.g.
			// 0x10041 yields 'A'.
			return new char[]{(char)keyCode};
		} else {
			KBPageInfo.KeyInfo key = mLatinIMInfo.kbInfo.getKey(keyCode);
			if (key == null) {
				if(IMELog.isLoggable(Log.VERBOSE)) IMELog.d(true, TAG, "[" +"onCorrectionExpandInputCode]" + " Invalid keyCode=0x" + Integer.toHexString(keyCode));
				// Unlike the non-NORMAL path, a code with no matching key still yields one
				// candidate: the code itself.
				return new char[]{(char)keyCode};
			}
			char[] chars = key.getUnicodes();
			if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onCorrectionExpandInputCode]" + " key's chars ["+String.valueOf(chars)+"]");
			return chars;
		}
		// Reached only after the error is logged in a non-NORMAL predict mode.
		return null;
	}
}
