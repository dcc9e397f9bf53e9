/*
 * Turns a portrait stroke button into a key-map line: stroke keys '1'..'5' and key -57 get their
 * inclusive bounds and a stroke number, using and then advancing the owning SIP's mAddMapKeyCount,
 * while function and other keys return null.
 */
package com.htc.sense.ime.ezsip.cpsip;

import com.htc.sense.ime.ezsip.Keyboard;

import java.util.Locale;

class StrokePQwertySIP$1 implements CEZSipView.KeyMappingCharsCallback {
	final StrokePQwertySIP sip;

	StrokePQwertySIP$1(StrokePQwertySIP sip) {
		this.sip = sip;
	}

	public String onMappingChars(int buttonIndex) {
		String returnStr = null;
		Keyboard.Key key = this.sip.mKeys[buttonIndex];
		if (!key.function) {
			int code = key.codes[0];
			int mappingCode = -1;
			// stroke keys '1'..'5' map to 1..5, key -57 maps to 6
			switch (code) {
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
				mappingCode = code - 48;
				break;
			case -57:
				mappingCode = 6;
			}
			if (-1 != mappingCode) {
				Locale locale = Locale.ENGLISH;
				Object[] args = new Object[6];
				args[0] = Integer
						.valueOf(this.sip.mAddMapKeyCount);
				args[1] = Integer.valueOf(key.x);
				args[2] = Integer.valueOf(key.y);
				args[3] = Integer.valueOf(-1 + key.x
						+ key.width);
				args[4] = Integer.valueOf(-1 + (key.y + key.height));
				// Key -57 gives mappingCode 6, so with count 4, x=0, y=0 and size 50x50 the line
				// is "key,4,0,0,49,49,1,0x6".
				args[5] = Integer.valueOf(mappingCode);
				returnStr = String.format(locale, "key,%d,%d,%d,%d,%d,1,0x%x",
						args);
				this.sip.mAddMapKeyCount = (1 + this.sip.mAddMapKeyCount);
			}
		}
		return returnStr;
	}
}
