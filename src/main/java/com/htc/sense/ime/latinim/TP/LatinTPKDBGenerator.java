/*
 * Builds a keyboard layout description (KBInfo) for a KDB id from the keyboard currently on
 * screen. genKDBConf resets the KBInfo, then builds one KBPageInfo per page reported by the char
 * map through genKDBConfInner. That method records the keyboard size and hands per-key collection
 * to the overridable genKDBConf_Key. The keyboard is read from the shared HTCIMMData.mCurrSIP, so
 * that view must hold the target keyboard before generation starts.
 */
package com.htc.sense.ime.latinim.TP;

import android.graphics.Rect;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.latinim.Constants.KdbKeyType;
import com.htc.sense.ime.latinim.Intf.ICharMap;
import com.htc.sense.ime.latinim.util.IntegerUtil;
import com.htc.sense.ime.latinim.util.KBInfo;
import com.htc.sense.ime.latinim.util.KBPageInfo;
import com.htc.sense.ime.latinim.util.KBPageInfo.KeyInfo;
import com.htc.sense.ime.util.IMELog;

public class LatinTPKDBGenerator {

	private final String TAG = LatinTPKDBGenerator.class.getSimpleName();

	/**
	 * Returns true only if every page was built. A failed page resets kbInfo, so it never keeps a
	 * partial set of pages. With a page size of 0 the loop never runs and false is returned.
	 */
	public boolean genKDBConf(int kdbID, ICharMap charMap, KBInfo kbInfo) {
		boolean bRet = false;
		kbInfo.reset();
		kbInfo.setKBID(kdbID);
		int iPageSize = charMap.getPageSize();
		for (int i = 0; i < iPageSize; ++i) {
			final KBPageInfo pageInfo = new KBPageInfo();
			// A fresh KBPageInfo is built for each page and added to kbInfo only after it
			// succeeds.
			bRet = genKDBConfInner(kdbID, i, charMap, pageInfo);
			if (bRet == false) {
				IMELog.e(TAG, "[genKDBConf] KDB=" + IntegerUtil.toHexStr(kdbID, 4) + " (Page=" + i + ") failed to generate");
				kbInfo.reset();
				break;
			}
			kbInfo.addPage(pageInfo);
		}
		if (IMELog.isLoggable(3)) {
			kbInfo.dump();
		}
		return bRet;
	}
	
	private boolean genKDBConfInner(int kdbID, int page, ICharMap charMap, KBPageInfo pageInfo) {
		boolean bRet = false;
		if (charMap == null) {
			return bRet;
		}

		// The current SIP must be a KeyboardView; any other type makes this cast throw
		// ClassCastException.
		final KeyboardView kbView = ((KeyboardView) HTCIMMData.mCurrSIP);
		Keyboard kb = kbView.getKeyboard();
		if (IMELog.isLoggable(3)) {
			IMELog.d(false, TAG, "[genKDBConf]" +
					" language_ID=" + HTCIMMData.mLanguage +
					", kdbID=0x" + IntegerUtil.toHexStr(kdbID, 4) + " (Page=" + page + ")" +
					", charMap=" + charMap.toString());
		}

		pageInfo.setKBWidth(kb.getMinWidth());
		pageInfo.setKBHeightWidthoutDPAD(kb.getHeightWidthoutDPAD());

		// The valid-key count is only logged, so a page with zero valid keys still counts as a
		// success.
		final int iKeysCount = genKDBConf_Key(page, charMap, kb, pageInfo);

		if (IMELog.isLoggable(3)) {
			IMELog.d(false, TAG, "[genKDBConf] valid keys count = " + iKeysCount);
		}

		bRet = true;
		return bRet;
	}

	protected int genKDBConf_Key(int page, ICharMap charMap, Keyboard kb, KBPageInfo pageInfo) {
		int iKeysCount = 0;
		for (Key key : kb.getKeys()) {
			int iKeyID = key.codes[0];
			// Page 0 always uses codes[0]. Later pages use codes[page] when the key has that many
			// codes and otherwise fall back to codes[0]. For example, a key with two codes on page
			// 2 keeps codes[0].
			if (key.codes.length > page && page > 0) {
				iKeyID = key.codes[page];
			}
			if (charMap.isValid((char)iKeyID) == false) {
				if (IMELog.isLoggable(2)) {
					IMELog.d(TAG, "[genKDBConf_Key] key(label=<" + key.label + ">, codes[0]=" + iKeyID + ") is not a valid element of KDB, skip this key.");
				}
				continue;
			}
			final KdbKeyType kdbKeyType = charMap.getKeyType((char)iKeyID);
			// The stored rectangle is the key bounds shrunk by its padding on each side; pos.left
			// 10 with padding.left 2 gives a left edge of 12.
			final Rect rect = new Rect(
					key.pos.left + key.padding.left,
					key.pos.top + key.padding.top,
					key.pos.right - key.padding.right,
					key.pos.bottom - key.padding.bottom);
			final String strCodes = charMap.getKeyCodes((char)iKeyID);
			pageInfo.addKey(iKeyID,
					new KeyInfo(kdbKeyType, rect, strCodes));
			++iKeysCount;
		}
		final Rect rcTmp = kb.getLetterKeMaxPadding();
		// Passes the squared diagonal of the largest letter key including its largest padding. For
		// example, height 40 with top and bottom padding of 2 gives 44, and width 30 with side
		// padding of 1 gives 32, so 44² + 32² = 2960.
		pageInfo.updateRegionalData_HV(Math.pow(kb.getLetterKeMaxHeight() + rcTmp.top + rcTmp.bottom, 2) + Math.pow(kb.getLetterKeMaxWidth() + rcTmp.left + rcTmp.right, 2), rcTmp);
		return iKeysCount;
	}
}
