/*
 * Adapts the Dictionary base class to a QWERTY layout by turning input-code IDs into candidate
 * characters. Each callback reads the key code from the shared LatinIMInfo key queue. The precise
 * callback looks that code up in the keyboard info and returns the key's Unicode characters; the
 * symbol and correction callbacks return null. The LatinIMInfo passed in must hold both the key
 * queue and the keyboard info before any callback runs.
 */
package com.htc.sense.ime.latinim.TP;

import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.util.KBPageInfo;
import com.htc.sense.ime.util.IMELog;

public class DictionaryACQwerty extends Dictionary {
	private final String TAG = DictionaryACQwerty.class.getSimpleName();

	private LatinIMInfo mLatinIMInfo = null;


	public DictionaryACQwerty(LatinIMInfo info, int maxOutputCount, IImageDescriptor[]...langs) {
		super(maxOutputCount, langs);
		if(IMELog.isLoggable(Log.INFO)) IMELog.i(true, TAG, "[" +TAG + "] init dictionary");
		mLatinIMInfo = info;
	}

	@Override
	protected char[] onPreciseExpandInputCode(int inputCodeID) {
		// inputCodeID indexes keyQ directly, so it must be a valid position in that queue.
		int keyCode = mLatinIMInfo.keyQ.get(inputCodeID).getkeyCode();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onPreciseExpandInputCode]" + " keyCode=0x" + Integer.toHexString(keyCode) + " : " + (char)keyCode);
		KBPageInfo.KeyInfo key = mLatinIMInfo.kbInfo.getKey(keyCode);
		if (key == null) {
			if(IMELog.isLoggable(Log.VERBOSE)) IMELog.d(true, TAG, "[" +"onPreciseExpandInputCode]" + " Invalid keyCode=0x" + Integer.toHexString(keyCode));
			// A code with no key in the keyboard info falls back to itself as the only candidate;
			// e.g. 0x61 gives {'a'}.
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
		return null;
	}
}
