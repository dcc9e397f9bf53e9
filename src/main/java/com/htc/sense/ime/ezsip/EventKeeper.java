package com.htc.sense.ime.ezsip;

public class EventKeeper{
	
	final KeyboardView keyboardView;
    public int mLastDownBtnIndex;
    public boolean mIsFingerMoved;
    public boolean mShiftCehck;
    public boolean mLastSendKey;
    public long mLastQPTime;
    public boolean mDoFuncKey;
    
    protected EventKeeper(KeyboardView keyboardview)
    {
    	keyboardView = keyboardview;
        // 255 stands for no button pressed yet; it is an initial marker, not a key index.
        mLastDownBtnIndex = 255;
        mIsFingerMoved = false;
        mShiftCehck = true;
        mLastSendKey = false;
        mLastQPTime = 0;
        mDoFuncKey = true; // for function keys, if any key down and sip is switch, not to send the key
    }
    
    /**
     * Restores the per-touch flags for the next gesture; mLastDownBtnIndex and mLastQPTime are
     * kept.
     */
    void resetState() {
     	mIsFingerMoved = false;
        mShiftCehck = true;
        mDoFuncKey = true; // reset it to true once touch up
        mLastSendKey = false;
    }
}
