package com.htc.sense.ime.util;

/**
 * Maps a key index and touch point to the code stored as that key's map code.
 */
public interface KeyInputBufHandler$KeyInitListener {
    public int getMapKeyCode(int index, int x, int y);
}
