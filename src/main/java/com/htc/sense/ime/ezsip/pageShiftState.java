/*
 * Holds its view and three page-shift levels, 1 to 3, whose names differ only in letter case.
 */
package com.htc.sense.ime.ezsip;

public class pageShiftState{

	final KeyboardView keyboardView;
	public static final int shift = 1;
	public static final int Shift = 2;
	public static final int SHIFT = 3;
	public pageShiftState(KeyboardView keyboardview)
	{
		keyboardView = keyboardview;
	}
}
