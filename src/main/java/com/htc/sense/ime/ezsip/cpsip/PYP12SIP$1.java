/*
 * Builds one registration line per non-function key whose code is 50 to 57, giving the key's
 * rectangle and its mapStr entry, and numbers these lines with the owning view's mAddMapKeyCount.
 */
package com.htc.sense.ime.ezsip.cpsip;

import com.htc.sense.ime.ezsip.Keyboard;

import java.util.Locale;

class PYP12SIP$1 
	implements CEZSipView.KeyMappingCharsCallback
{
	
	final PYP12SIP sip;

	PYP12SIP$1(PYP12SIP pyp12sip)
	{
		sip = pyp12sip;
	}

	public String onMappingChars(int key_idx)
	{
		String reg_str = null;
		Keyboard.Key key_for_reg = sip.mKeys[key_idx];
		if (!key_for_reg.function)
		{
			int ch = key_for_reg.codes[0];
			if (ch >= 50 && ch <= 57)
			{
					// Right and bottom edges are inclusive: a key at x=10 with width 40 covers
					// 10..49. Code 52 selects mapStr[2]. Other keys return null and leave the
					// counter unchanged.
					reg_str = String.format(Locale.ENGLISH, "key,%d,%d,%d,%d,%d,1,%s",
							sip.mAddMapKeyCount,
							key_for_reg.x,
							key_for_reg.y,
							key_for_reg.x + key_for_reg.width - 1,
							key_for_reg.y + key_for_reg.height - 1,
							sip.mapStr[ch - 50]);
					sip.mAddMapKeyCount++;
			}
		}
		return reg_str;
	}

}
