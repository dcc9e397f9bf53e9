package com.htc.sense.ime.latinim;

/**
 * Ordinals follow declaration order, so reordering changes every ordinal value.
 */
public enum Constants$KdbKeyType {
	KT_REGIONAL,
	KT_NONREGIONAL,
	KT_SMARTPUNCT,
	KT_STRING,
	KT_FUNCTION,
}
