package com.htc.sense.ime.util;

import android.os.SystemClock;

/**
 * One buffered key press; x and y are -1 when no touch point was given.
 */
public class KeyInputBufHandler$KeyInfo {
    final KeyInputBufHandler owner;
    public int m_x;
    public int m_y;
    public int m_index;
    public long m_time;
    public int m_lastMapCode;

    public KeyInputBufHandler$KeyInfo(KeyInputBufHandler keyInputBufHandler, int index, int x, int y) 
    {
        owner = keyInputBufHandler;
        m_x = x;
        m_y = y;
        m_index = index;
        m_time = SystemClock.uptimeMillis();
        // -1 marks that no map code has been cached yet.
        m_lastMapCode = -1;
    }

    public KeyInputBufHandler$KeyInfo(KeyInputBufHandler keyInputBufHandler, int index, int x, int y, int lastMapCode) 
    {
        owner = keyInputBufHandler;
        m_x = x;
        m_y = y;
        m_index = index;
        m_time = SystemClock.uptimeMillis();
        m_lastMapCode = lastMapCode;
    }
}
