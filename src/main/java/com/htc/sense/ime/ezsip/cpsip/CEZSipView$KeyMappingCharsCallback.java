package com.htc.sense.ime.ezsip.cpsip;

/**
 * Supplies one config line per key index; a null return leaves that key out of the file.
 */
public interface CEZSipView$KeyMappingCharsCallback {

    public abstract String onMappingChars(int index);
}
