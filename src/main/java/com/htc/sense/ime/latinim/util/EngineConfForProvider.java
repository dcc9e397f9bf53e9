/*
 * Holds one int of engine feature bits, with each public constant a separate bit (1, 2, 4, 256,
 * 2048) so they combine with OR.
 */
package com.htc.sense.ime.latinim.util;

import com.htc.sense.ime.util.IMELog;

/**********************************************************************
  Class EngineConfForProvider
**********************************************************************/
public class EngineConfForProvider {
	private static final String TAG = EngineConfForProvider.class.getSimpleName();
	
	/**
	 * For example, WordCompletion|SpellCorrection gives 0x5.
	 */
	public static final int WordCompletion = 1;
	public static final int RegionalCorrection = 1<<1;
	public static final int SpellCorrection = 1<<2; 
	public static final int ExactInList = 1<<8;
	public static final int WordStemsInList = 1<<11;
	
	private int mFeatureMask = 0;		
	
	public EngineConfForProvider() {}
	
	/**
	 * Replaces the whole mask rather than OR-ing into it, and logs the new value in hex.
	 */
	public void setFeatureMask(int fMask) {
		if(IMELog.isLoggable(1)) {
			IMELog.d(false, TAG, "[setFeatureMask] val=0x" +Integer.toHexString(fMask));
		}
		
		mFeatureMask = fMask;
	}
	
	public int getFeatureMask() {
		return mFeatureMask;
	}	
	
}
