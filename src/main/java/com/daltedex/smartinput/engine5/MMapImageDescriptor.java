/*
 * Wraps a native image descriptor built from a file descriptor and length; getNativeDescriptor
 * rejects a zero handle, and finalization closes any nonzero one.
 */
package com.daltedex.smartinput.engine5;

import java.io.FileDescriptor;

public class MMapImageDescriptor implements IImageDescriptor {
	static{
		System.loadLibrary("daltedex_pte_oem");
	}
	
	/**
	 * Zero means closed or not set; no Java code here assigns any other value.
	 */
	private int mNativeDesc = 0;
	/**
	 * A plain Java flag; locking and unlocking never call native code.
	 */
	private boolean mLocked = false;
	private FileDescriptor mOriFD;
	
	public MMapImageDescriptor(FileDescriptor fd, int len) {
		// Keeps the caller's descriptor referenced for this object's lifetime.
		mOriFD = fd;
		jniConstruct(fd, len);
	}
	
	@Override
	public int getNativeDescriptor() {
		if (mNativeDesc == 0) {
			throw new AccessClosedObjectException("Access closed MMapImageDescriptor");
		}
		return mNativeDesc;
	}
	
	@Override
	public void lockImageDescriptor() {
		mLocked = true;
	}
	
	@Override
	public void unlockImageDescriptor() {
		mLocked = false;
	}
	
	@Override
	public boolean doesImageDescriptorLocked() {
		return mLocked;
	}

	@Override
	protected void finalize() {
		if (mNativeDesc != 0) {
			close();
		}
	}
	
	private native void jniConstruct(FileDescriptor fd, int len);
	@Override
	public native void close();

}
