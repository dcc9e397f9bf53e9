/*
 * Builds a native image descriptor from a file path and a type through JNI; close, which finalize
 * also calls, releases it only while mNativeDesc is nonzero.
 */
package com.daltedex.smartinput.engine5;

public class PathImageDescriptor implements IImageDescriptor {

    private int mNativeDesc = 0;
    private boolean mLocked = false;

    static {
        System.loadLibrary("daltedex_pte_oem");
    }

    public PathImageDescriptor(String path, int type) {
        jniCreateNativeDescriptor(path, type);
    }

    @Override
    public void close() {
        if (mNativeDesc != 0)
            jniReleaseNativeDescriptor();
    }

    private native void jniCreateNativeDescriptor(String path, int type);

    private native void jniReleaseNativeDescriptor();

    @Override
    public int getNativeDescriptor() {
        // Unlike FDImageDescriptor, there is no zero check here: a zero handle is returned as is
        // rather than raising AccessClosedObjectException.
        return mNativeDesc;
    }

    public void lockImageDescriptor() {
        mLocked = true;
    }

    public void unlockImageDescriptor() {
        mLocked = false;
    }

    public boolean doesImageDescriptorLocked() {
        return mLocked;
    }

    @Override
    protected void finalize() {
        this.close();
    }
}
