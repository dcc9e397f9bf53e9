/*
 * Holds one dictionary candidate: the word, a native handle and several int attributes, and
 * exposes the word as a CharSequence by passing each call to the stored string. Result.next hands
 * an empty item to the native jniNext. In Java the fields are filled only through setData, and
 * package code sets or clears display bits with setUITag. Finalization calls close while the
 * native handle is nonzero.
 */
package com.daltedex.smartinput.engine5;

public class DictionaryItem implements CharSequence {

    private int mNativeData = 0;
    private String mWord;
    private int mTag = 0;
    private int mIndex = 0;
    private int mUITag = 0;
    private int mSourceDicHandle;
    private int mEvidenceCount;
    private int mNCorrection;

    public DictionaryItem() {
    }

    /**
     * mWord stays null until setData runs, so charAt, length and subSequence throw
     * NullPointerException before then, and toString returns null.
     */
    @Override
    public char charAt(int index) {
        return mWord.charAt(index);
    }

    @Override
    public int length() {
        return mWord.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return mWord.subSequence(start, end);
    }

    @Override
    public String toString() {
        return mWord;
    }

    public String getInfo() {
        String rr = "DictionaryItem [mNativeData=" + mNativeData + ", mWord=" + mWord + ", mTag=" + mTag
                + ", mIndex=" + mIndex + ", mSourceDicHandle=" + mSourceDicHandle
                + ", mEvidenceCount=" + mEvidenceCount + ", mNCorrection=" + mNCorrection + "]";
        CharSequence[] evidence = this.getDisplayEvidence();
        for(int i=0; evidence != null && i<evidence.length; i++) {
           rr += " " + evidence[i];
        }
        return rr;
    }

    public int getUITag() {
        return mUITag;
    }

    /**
     * Sets the bits of flag when state is true and clears them otherwise; with mUITag 0b101,
     * setUITag(4, false) gives 0b001, and then setUITag(2, true) gives 0b011.
     */
    protected void setUITag(int flag, boolean state) {
        if (state)
            mUITag = mUITag | flag;
        else
            mUITag = mUITag & (~flag);
    }

    public int getTag() {
        return mTag;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getSourceDicHandle() {
        return mSourceDicHandle;
    }

    public int getEvidenceCount() {
        return mEvidenceCount;
    }

    public int getNCorrection() {
        return mNCorrection;
    }

    @Override
    protected void finalize() {
        if (mNativeData != 0) {
            close();
        }
        mWord = null;
        mNativeData = 0;
        mTag = 0;
        mIndex = 0;
        mUITag = 0;
        mSourceDicHandle = 0;
        mEvidenceCount = 0;
        mNCorrection = 0;
    }

    public native CharSequence[] getDisplayEvidence();

    public native void close();

    /**
     * mUITag is left untouched, so display bits set earlier are kept after a new setData.
     */
    public void setData(String word, int data, int tag, int index, int dataSource,
                        int evidenceCount, int nCorrection) {
        mWord = word;
        mNativeData = data;
        mIndex = index;
        mTag = tag;
        mSourceDicHandle = dataSource;
        mEvidenceCount = evidenceCount;
        mNCorrection = nCorrection;
    }
}
