package com.htc.sense.ime;

/**
 * Selectable regions of the word candidate list.
 */
public enum HTCIMMData$WCLSELECTION {
		WORDS, 
		DROP_DOWN_BUTTON,
		ADD_WORD_BUTTON,
		CLOSE_BUTTON,
		WCL_ADDWORD_BTN
	}
