/*
 * Indic keyboard layout whose shift handling swaps the split key layout. Shift state 1 selects
 * layout 1 and any other state selects layout 2; it then notifies the current SIP and refreshes
 * the shift key view.
 */
package com.talvatix.IndicInputMethods;

import android.content.Context;

import com.htc.sense.ime.HTCIMMData;
import com.talvatix.BaseInputMethod.BaseKeyboard;
import com.talvatix.BaseInputMethod.MNKeyboard;

/**
 * Keyboard for Indic layouts
 */
public class IndicKeyboard extends BaseKeyboard implements
		MNKeyboard {

	public IndicKeyboard(Context context, int xmlLayoutResId, String currLayoutName) {
		super(context, xmlLayoutResId, currLayoutName);
	}

	public IndicKeyboard(Context context, int xmlLayoutResId) {
		this(context, xmlLayoutResId, "");
	}

	@Override
	protected void shiftStateHasChanged(int shiftState) {
		// Reads the mShiftState field rather than the shiftState argument.
		if (1 != mShiftState)
			setSplitKeyLayout(2);
		else
			setSplitKeyLayout(1);

		HTCIMMData.mCurrSIP.notify(1003, 0, "");
		
		setShiftViewAsState(); 
	}

}
