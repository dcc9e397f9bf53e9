/*
 * Wraps an open file descriptor as a native image descriptor: each constructor keeps the
 * descriptor and passes it, with a byte size and a type flag, to the native jniConstruct.
 * getNativeDescriptor throws while mNativeDesc, which no Java code here assigns, is zero. The lock
 * flag is only a Java boolean, and finalize calls the native close while a handle is held.
 */
package com.daltedex.smartinput.engine5;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FDImageDescriptor implements IImageDescriptor {

    private int mNativeDesc = 0;
    private boolean mLocked = false;

    private FileDescriptor mOriFD;

    static {
        // The native library must be loaded before jniConstruct or close can run, so loading
        // happens when the class initializes.
        System.loadLibrary("daltedex_pte_oem");
    }

    public FDImageDescriptor(FileDescriptor dupFD, int size, int flag) {
        mOriFD = dupFD;
        jniConstruct(mOriFD, size, flag);
    }

    public FDImageDescriptor(FileInputStream in, int accessType) throws IOException {
        if (accessType != IMAGE_TYPE_ROM)
            throw new IllegalArgumentException("Can't specify the FileInputStream as READWRITE file");

        mOriFD = in.getFD();

        // The bytes reported by in.available() serve as the image size.
        jniConstruct(mOriFD, in.available(), accessType);
    }

    public FDImageDescriptor(RandomAccessFile rfile, int accessType) throws IOException {
        mOriFD = rfile.getFD();

        jniConstruct(mOriFD, (int)rfile.length(), accessType);
    }

    @Override
    public int getNativeDescriptor() {
        if (mNativeDesc == 0)
            throw new AccessClosedObjectException("Access closed FDImageDescriptor");
        else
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

    private native void jniConstruct(FileDescriptor dupFD, int size, int flag);

    @Override
    public native void close();

    @Override
    protected void finalize() {
        if (mNativeDesc != 0) {
            this.close();
        }
    }
}
