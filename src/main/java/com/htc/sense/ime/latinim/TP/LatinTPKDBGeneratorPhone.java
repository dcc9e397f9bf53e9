/*
 * Phone keyboard variant that overrides only per-key collection. Each key's mXT9IdxMap is mapped
 * through LatinIM.getKBInfoIdBy12KeyId to get its id, and the page is passed to the char map for
 * validity and key codes, instead of choosing a code from key.codes. Unlike the base version, it
 * does not update regional data after the loop.
 */
package com.htc.sense.ime.latinim.TP;

import android.graphics.Rect;

import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.latinim.Constants.KdbKeyType;
import com.htc.sense.ime.latinim.Intf.ICharMap;
import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.latinim.util.KBPageInfo;
import com.htc.sense.ime.latinim.util.KBPageInfo.KeyInfo;
import com.htc.sense.ime.util.IMELog;

public class LatinTPKDBGeneratorPhone extends LatinTPKDBGenerator {

	private final String TAG = LatinTPKDBGeneratorPhone.class.getSimpleName();

	@Override
	protected int genKDBConf_Key(int page, ICharMap charMap, Keyboard kb, KBPageInfo pageInfo) {
		int iKeysCount = 0;
		for (Key key : kb.getKeys()) {
			// The id does not depend on the page; page-specific behaviour comes only from the
			// page-aware charMap lookups.
			final int iKBInfoID = LatinIM.getKBInfoIdBy12KeyId(key.mXT9IdxMap);
			if (charMap.isValid(page, (char)iKBInfoID) == false) {
				if (IMELog.isLoggable(2)) {
					IMELog.d(TAG, "[genKDBConf_Key] key(label=<" + key.label + ">, KBInfoId=" + iKBInfoID + ") is not a valid element of KDB, skip this key.");
				}
				continue;
			}
			final KdbKeyType kdbKeyType = charMap.getKeyType((char)iKBInfoID);
			// Same padding rule as the base class: the key bounds are shrunk by the padding on
			// each side.
			final Rect rect = new Rect(
					key.pos.left + key.padding.left,
					key.pos.top + key.padding.top,
					key.pos.right - key.padding.right,
					key.pos.bottom - key.padding.bottom);
			final String strCodes = charMap.getKeyCodes(page, (char) iKBInfoID);
			pageInfo.addKey(iKBInfoID, new KeyInfo(kdbKeyType, rect, strCodes));
			++iKeysCount;
		}
		return iKeysCount;
	}
}
