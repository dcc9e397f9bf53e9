/*
 * Builds key-map lines for the Zhuyin keyboard: a non-function key produces a line only if it is
 * phonetic or the space key, each line taking the owning SIP's mAddMapKeyCount and advancing it,
 * and other keys return null without using a number. Tone keys and space carry flag 1 with a
 * computed code; other phonetic keys carry flag 0 with their label's first character.
 */
package com.htc.sense.ime.ezsip.cpsip;

import com.htc.sense.ime.ezsip.Keyboard;

import java.util.Locale;

class ZYLQwertySIP$1 implements CEZSipView.KeyMappingCharsCallback {
	final ZYLQwertySIP sip;

	ZYLQwertySIP$1(ZYLQwertySIP sip) {
		this.sip = sip;
	}

	public String onMappingChars(int buttonIndex) {
		String returnStr = null;
		Keyboard.Key k = this.sip.mKeys[buttonIndex];
		if (k.function)
			returnStr = null;
		else if (this.sip.isBPMFPhonetic(k))
		{
			if (this.sip.isBPMFTone(k))
			{
				// tone keys map to 0xB1..0xB5
				int mappingCode = k.codes[0] - 237 + 177;
				Locale toneLocale = Locale.ENGLISH;
				Object[] toneArgs = new Object[6];
				toneArgs[0] = Integer
						.valueOf(this.sip.mAddMapKeyCount);
				toneArgs[1] = Integer.valueOf(k.x);
				toneArgs[2] = Integer.valueOf(k.y);
				toneArgs[3] = Integer.valueOf(-1 + k.x + k.width);
				toneArgs[4] = Integer.valueOf(-1 + (k.y + k.height));
				toneArgs[5] = Integer.toHexString(mappingCode);
				returnStr = String.format(toneLocale, "key,%d,%d,%d,%d,%d,1,0x%s",
						toneArgs);
			}
			else
			{
				// The label's first character, not the key code, is what gets written in hex here.
				char ch = k.label.charAt(0);
				Locale charLocale = Locale.ENGLISH;
				Object[] charArgs = new Object[6];
				charArgs[0] = Integer.valueOf(this.sip.mAddMapKeyCount);
				charArgs[1] = Integer.valueOf(k.x);
				charArgs[2] = Integer.valueOf(k.y);
				charArgs[3] = Integer.valueOf(-1 + k.x + k.width);
				charArgs[4] = Integer.valueOf(-1 + (k.y + k.height));
				charArgs[5] = Integer.toHexString(ch);
				returnStr = String.format(charLocale, "key,%d,%d,%d,%d,%d,0,0x%s",
								charArgs);
			}
			this.sip.mAddMapKeyCount = (1 + this.sip.mAddMapKeyCount);
			return returnStr;
		}
		else if (k.codes[0] == 32) {
			Locale spaceLocale = Locale.ENGLISH;
			Object[] spaceArgs = new Object[6];
			spaceArgs[0] = Integer.valueOf(this.sip.mAddMapKeyCount);
			spaceArgs[1] = Integer.valueOf(k.x);
			spaceArgs[2] = Integer.valueOf(k.y);
			spaceArgs[3] = Integer.valueOf(-1 + k.x + k.width);
			spaceArgs[4] = Integer.valueOf(-1 + (k.y + k.height));
			// Space takes code 177, the same 0xb1 as the first tone key.
			spaceArgs[5] = Integer.toHexString(177);
			returnStr = String.format(spaceLocale, "key,%d,%d,%d,%d,%d,1,0x%s",
					spaceArgs);
			this.sip.mAddMapKeyCount = (1 + this.sip.mAddMapKeyCount);
			return returnStr;
		}
		return returnStr;
	}
}
