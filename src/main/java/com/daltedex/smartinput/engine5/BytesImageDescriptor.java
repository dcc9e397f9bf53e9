/*
 * Wraps a byte array as a native image descriptor. Construction hands the bytes and the offset to
 * native code, and two int fields hold the native handles. getNativeDescriptor refuses once the
 * descriptor handle is zero. Locking is a no-op, so the descriptor never reports itself locked.
 * finalize calls close if either handle is still nonzero.
 */
package com.daltedex.smartinput.engine5;

public class BytesImageDescriptor implements IImageDescriptor
{
	static
	{
		System.loadLibrary("daltedex_pte_oem");
	}
	
	private int mNativeData = 0;
	private int mNativeDesc = 0;
	
	public BytesImageDescriptor(byte[] bytes, int offset)
	{
		jniConstruct(bytes, offset);
	}
	
	@Override
	public int getNativeDescriptor()
	{
		if(mNativeDesc == 0)
			throw new AccessClosedObjectException("BytesImageDescriptor closed");
		return mNativeDesc;
	}
	
	protected void onDataChanged(){}
	
	@Override public void lockImageDescriptor(){}
	@Override public void unlockImageDescriptor(){}
	@Override public boolean doesImageDescriptorLocked(){ return false;}
	
	@Override
	protected void finalize()
	{
		if(mNativeData != 0 || mNativeDesc != 0)
			close();
	}
	
	public native byte[] getData();
	
	private native void jniConstruct(byte[] data, int offset);
	@Override public native void close();
}
