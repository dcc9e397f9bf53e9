/*
 * Gives the Dictionary base class the plainest expansion: precise expansion returns exactly the
 * typed key code as one character, without consulting keyboard info, while symbol and correction
 * expansion return null. Key codes are read from the shared LatinIMInfo key queue by input-code
 * ID.
 */
package com.htc.sense.ime.latinim.TP;

import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.IMELog;

public class DictionaryOFF extends Dictionary {
	private final String TAG = DictionaryOFF.class.getSimpleName();

	private LatinIMInfo mLatinIMInfo = null;
	

	public DictionaryOFF(LatinIMInfo info, int maxOutputCount, IImageDescriptor[]...langs) {
		super(maxOutputCount, langs);
		if(IMELog.isLoggable(Log.INFO)) IMELog.i(true, TAG, "[" +TAG + "] init dictionary");
		mLatinIMInfo = info;
	}

	@Override
	protected char[] onPreciseExpandInputCode(int inputCodeID) {
		int keyCode = mLatinIMInfo.keyQ.get(inputCodeID).getkeyCode();
		if(IMELog.isLoggable(Log.VERBOSE)) IMELog.i(true, TAG, "[" +"onPreciseExpandInputCode]" + " keyCode=0x" + Integer.toHexString(keyCode) + " : " + (char)keyCode);
		// The int is narrowed to char, so codes above 0xFFFF lose their high bits; e.g. 0x1F600
		// becomes 0xF600.
		return new char[]{(char)keyCode};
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
		// The key code is read only for logging; the result is null whatever the key.
		return null;
	}
}
