/*
 * Builds one registration line per non-function letter key, with its inclusive rectangle, flag 0
 * and its code in hex, numbered with the owning view's mAddMapKeyCount. Keys that are not letters
 * return null and leave the counter unchanged.
 */
package com.htc.sense.ime.ezsip.cpsip;

import com.htc.sense.ime.ezsip.Keyboard;

import java.util.Locale;

class PYPQwertySIP$2 
	implements CEZSipView.KeyMappingCharsCallback
{
	
	final PYPQwertySIP sip;
	
	PYPQwertySIP$2(PYPQwertySIP pypqwertysip)
	{
		sip = pypqwertysip;
	}

	public String onMappingChars(int key_idx)
	{
		String reg_str = null;
		Keyboard.Key key_for_reg = sip.mKeys[key_idx];
		if (!key_for_reg.function)
		{
			int ch = key_for_reg.codes[0];
			if (Character.isLetter(ch))
			{
					reg_str = String.format(Locale.ENGLISH, "key,%d,%d,%d,%d,%d,0,0x%x",
							sip.mAddMapKeyCount,
							key_for_reg.x,
							key_for_reg.y,
							key_for_reg.x + key_for_reg.width - 1,
							key_for_reg.y + key_for_reg.height - 1,
							ch);
					sip.mAddMapKeyCount++;
			}
		}
		return reg_str;
	}

}
