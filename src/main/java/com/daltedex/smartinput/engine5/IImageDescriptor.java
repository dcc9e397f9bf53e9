/*
 * Contract for descriptors that give the engine a native image handle, with a lock flag and close;
 * the IMAGE_TYPE constants are the type or flag values passed to descriptor constructors, and a
 * FileInputStream descriptor accepts only IMAGE_TYPE_ROM.
 */
package com.daltedex.smartinput.engine5;

public interface IImageDescriptor {

    public static final int IMAGE_TYPE_ROM = 0x1;
    public static final int IMAGE_TYPE_RAM = 0x2;
    public static final int IMAGE_TYPE_USR = 0x3;
    public static final int IMAGE_TYPE_CELL = 0x4;
    public static final int IMAGE_TYPE_BIGRAM = 0x5;
    public static final int IMAGE_TYPE_CURVE_DATA = 0x6;
    public static final int IMAGE_TYPE_CURVE_CONF = 0x7;

    public static final int IMAGE_TYPE_IMPORT = 0x9;
    public static final int IMAGE_TYPE_EXPORT = 0xA;

    abstract public int getNativeDescriptor();

    abstract public void lockImageDescriptor();

    abstract public void unlockImageDescriptor();

    abstract public boolean doesImageDescriptorLocked();

    abstract public void close();

}
