package com.htc.sense.ime.latinim;

/**
 * Holds the key kinds, KdbKeyType.
 */
public class Constants
{
    /**
     * Ordinals follow declaration order, so reordering changes every ordinal value.
     */
    public enum KdbKeyType {
    	KT_REGIONAL,
    	KT_NONREGIONAL,
    	KT_SMARTPUNCT,
    	KT_STRING,
    	KT_FUNCTION,
    }
}
