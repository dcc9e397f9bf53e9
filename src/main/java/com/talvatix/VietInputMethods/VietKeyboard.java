package com.talvatix.VietInputMethods;

import android.content.Context;

import com.talvatix.BaseInputMethod.BaseKeyboard;
import com.talvatix.BaseInputMethod.MNKeyboard;

/**
 * Keyboard for the Vietnamese layouts. Their letters have case, so the keyboard manager
 * auto-capitalises on keyboards of this class.
 */
public class VietKeyboard extends BaseKeyboard implements MNKeyboard {

	/**
	 * Adds no behaviour of its own; the layout and dictionary name go straight to BaseKeyboard.
	 */
	public VietKeyboard(Context context, int xmlLayoutResId, String defaultDict) {
		super(context, xmlLayoutResId, defaultDict);
	}
}
