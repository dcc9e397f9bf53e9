package com.htc.sense.ime.ezsip;

import android.content.Context;

/**
 * Base of the hardware keyboard views: keeps the FN and caps states the editor reports, the
 * accent lists and picker for long-pressed keys, and the keyboard of the soft SIP it mirrors.
 * FN and caps states are 4 when on and 0 when off; shift states are the SIP's 1 (off), 2 (on) and
 * 3 (locked).
 */
public class EZHWKBView extends EZSIPView {

    /** Keyboard of the soft SIP behind this hardware keyboard. */
    protected Keyboard mSIPkeyboard;

    /** Picker of accented characters shown on a long press. */
    protected HtcCharacterPicker mCharPicker;
    protected String mCurAccent;
    protected boolean mHasAccent = false;
    /** Accents of the letter keys A to Z, by letter. */
    protected String[] mAccent_list_AZ;
    /** Accents of the other keys, in the order of their key codes. */
    protected String[] mAccent_list_others;

    /** Key code of the last key down; -1 before the first key. */
    protected int mCurrentKeyCode = -1;
    protected int mFirstDownFNState = 0;
    protected int mFirstDownShiftState = 1;

    /** FN and caps as the editor last reported them. */
    protected int mSystemFnState = 0;
    protected int mSystemCapState = 0;
    /** FN state that the current key uses; it outlasts an FN release until the next key. */
    protected int mCurFnState = 0;

    public EZHWKBView(Context context) {
        super(context);
        // no keys on screen: the keys are the hardware keyboard's
        mKeys = new Keyboard.Key[0];
    }

    public boolean getFnState() {
        return mCurFnState == 4;
    }

    /** Called before each key: the key uses the FN state the editor reports now. */
    public void refreshCurFnState() {
        mCurFnState = mSystemFnState;
    }

    public int getShiftState() {
        return mShiftState;
    }

    /** The shift state on the editor's scale: 0 off, 1 on, 2 locked. */
    public int getSystemShiftState() {
        return mShiftState - 1;
    }
}
