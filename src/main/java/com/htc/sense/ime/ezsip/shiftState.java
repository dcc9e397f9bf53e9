/*
 * Same three shift levels as pageShiftState, plus UNKNOWN at 4; an instance only keeps its view.
 */
package com.htc.sense.ime.ezsip;

public class shiftState{

	final KeyboardView keyboardView;
	public static final int shift = 1;
	public static final int Shift = 2;
	public static final int SHIFT = 3;
	public static final int UNKNOWN = 4;
	public shiftState(KeyboardView keyboardview)
	{
		keyboardView = keyboardview;
	}
}
