package com.htc.sense.ime.XT9IME.intf;

import com.htc.sense.ime.util.IMELog;

/**
 * Holds the feature bit mask and MDB type for the engine; setters only store and log the value and
 * do not check it.
 */
public class XT9ForProviderIMConf {
	
	private static final String TAG = XT9ForProviderIMConf.class.getSimpleName();	
	
	
	/**
	 * XT9 IM Feature mask
	 * <br>Auto-completion on.</br>
	 * <li>To turn word completion on and off.</li>
	 */	
	public static final int WordCompletion 		= 1 << 0;
	
	/**
	 * XT9 IM Feature mask
	 * <br>Regional-correction on.</br>
	 * <li>To turn regional-correction on and off.</li>
	 */	
	public static final int RegionalCorrection 	= 1 << 1;
	
	/**
	 * XT9 IM Feature mask
	 * <br>Spell-correction on.</br>
	 * <li>To turn spell-correction on and off.</li>
	 */	
	public static final int SpellCorrection 	= 1 << 2;
	
	
	/**
	 * XT9 IM Feature mask
	 * <li>Exact words in list.</li>
	 */	
	public static final int ExactInList 		= 1 << 8;
	
	/**
	 * XT9 IM Feature mask
	 * <li>Auto words in list.</li>
	 */	
	public static final int AutoAppendInList 	= 1 << 9;
	
	/**
	 * XT9 IM Feature mask
	 * <li>Downshifted words in list.</li>
	 */	
	public static final int DownshiftedInList 	= 1 << 10;
	
	/**
	 * XT9 IM Feature mask
	 * <li>Stem words in list.</li>
	 */	
	public static final int WordStemsInList 	= 1 << 11;

	

	/**
	 * Zero means no features are on until setFeatureMask is called.
	 */
	private int mFeatureMask = 0;
	private int mMDBType = 0;

    
    
	/**
     * Sets the using feature masks. 
     * <br></br>
     * e.g. setFeatureMask(RegionalCorrection|AutoAppendInList).
     *
     * @param val the masks for the feature. 
     * @see #getFeatureMask()
     */
	public void setFeatureMask(int val) {
		if(IMELog.isLoggable(1))
			IMELog.d(false, TAG, "[setFeatureMask] val=0x"+Integer.toHexString(val));
		// The whole mask is replaced, so to add one feature pass the old mask ORed with the new
		// bit.
		mFeatureMask = val;
	}
	
	/**
     * Gets using feature masks.
     *
     * @return the masks for the feature used currently. 
     * @see #setFeatureMask(int val)
     */
	public int getFeatureMask() {
		return mFeatureMask;
	}
	
	
	
	/**
     * Sets the using MDB type of IM Engine. 
     * @param val the MDB type. 
     * @see #getMDBType()
     */
	public void setMDBType(int val) {
		if(IMELog.isLoggable(1))
			IMELog.d(false, TAG, "[setMDBType] val="+Integer.toString(val));		
		mMDBType = val;
	}
	
	/**
     * Gets the using MDB type of IM Engine.
     *
     * @return the MDB type used currently. 
     * @see #setMDBType(int val)
     */
	public int getMDBType() {
		return this.mMDBType;
	}
}
