/*
 * Declares the calls an input engine here provides: start-up with keyboard and character subset
 * ids, release, context setup, next-word prediction capped by a result count, and user dictionary
 * upkeep.
 */
package com.htc.sense.ime.PPIME;

import android.content.Context;

public interface CIMEforHWR {

	public abstract boolean initialEngine(int kbId, int charSubsetId, int customCharSubsetId);
	
	public abstract boolean releaseEngine();

	public abstract boolean init(Context cnxt);

	public abstract String getNxtWordPrediction(String preWord, String curUserStr, int maxResult);
	
	public abstract boolean writeUserDictionary(String phone, String name);
	
	public abstract void resetUserDictionary();
	
	public abstract void moveContactUDBtoTmp(Context context);
	
}
