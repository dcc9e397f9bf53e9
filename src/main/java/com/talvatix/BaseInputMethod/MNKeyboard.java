package com.talvatix.BaseInputMethod;

import android.content.res.Resources;

import com.htc.sense.ime.ezsip.Keyboard;

/**
 * A keyboard layout that tracks its own shift and lock state and wraps the Keyboard it draws.
 */
public interface MNKeyboard {
	
	public boolean setShiftLocked(boolean b);

	// Switch between shifted and unshifted keyboards
	public boolean setShifted(boolean b);

	// Whether current kb is shifted
	public boolean isShifted();
	
	public boolean isShiftLocked();
	
	public Keyboard getKeyboard();
	
	public void setShiftViewAsState();

	/**
	 * Returns the keys of the split layout loaded from the given resource.
	 */
	public Keyboard.Key[] setSplitKeyLayout(int kbSplitLayoutResId);

	// Set the custom keyboard icon resource for "mode change" key
	void setModeKeyIcon(int resId);
	
	void setImeOptions(Resources res, int keyboardMode);

	String getName();
	void setName(String name);
	
	/**
	 * Index of the keyboard to return to when leaving this one.
	 */
	int getPrevKbIndex();
	void setPrevKbIndex(int prevKbIndex);
	public String getDefaultDictionaryLocale();
	public String getKeyboardPrefId();

	public boolean keyboardSupportShift();

}
