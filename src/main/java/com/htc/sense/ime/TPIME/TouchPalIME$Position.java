package com.htc.sense.ime.TPIME;

/**
 * A plain x, y pair.
 */
public class TouchPalIME$Position
{
    final TouchPalIME touchPalIME;
    public int x;
    public int y;

    public TouchPalIME$Position(TouchPalIME touchpalime, int i, int j)
    {
    	touchPalIME = touchpalime;
        x = i;
        y = j;
    }

}
