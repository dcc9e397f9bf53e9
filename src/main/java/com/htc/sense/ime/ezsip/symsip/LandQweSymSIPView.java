/*
 * Runs the landscape QWERTY symbol keyboard as a soft input panel. The constructor fills the
 * panel's descriptor, init binds the IME service and loads the layout, and startInput loads the
 * layout again, picks the page and sets the state of the key with code -11. onKeyDown acts on the
 * control keys: page keys, page switch, return to the primary panel, delete, newline and space.
 * onClick sends every other symbol and skips the codes that onKeyDown acts on.
 */
package com.htc.sense.ime.ezsip.symsip;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;

public class LandQweSymSIPView extends KeyboardView implements IHTCSIP {
	private final String TAG = "LandQweSymSIPView";
	/**
	 * Descriptor returned by getSIPData; in this class its height is set only in init, after the
	 * layout is loaded.
	 */
	private HTCSIPData mMyData = new HTCSIPData();

	public LandQweSymSIPView(Context context) {
		super(context);
		if (IMELog.isLoggable(2))
			IMELog.i(false, TAG, "LandQweSymSIPView");

		// assign SIP name here
		mMyData.sipName = "Landscape Qwerty Symbol";
		mMyData.packageName = "com.htc.android.ezsip";
		mMyData.sipID = 1;
	}

	@Override
	public void init(HTCIMEService htcIMM) {
		this.mHTCIMM = htcIMM;
		setKeyboard(R.id.lan_qwe_symbol_sip, "land_qwe_symbol_sip");
		// Read after setKeyboard, so the height comes from the layout just loaded.
		mMyData.sipHeight = mKeyboard.getHeight();
		previewDismiss();
		mSIP_ID = 0;
		// onClick ORs this same value into every symbol code it sends.
		mSIP_LP_ID = 0xf000000;
	}

	@Override
	public HTCSIPData getSIPData() {
		return mMyData;
	}

	@Override
	public void startInput() {
		super.startInput();
		
		
		init_lpd_data();

		// The layout is set again on each start, before the page is chosen and the key states are
		// changed.
		setKeyboard(R.id.lan_qwe_symbol_sip, "land_qwe_symbol_sip");
		setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		previewDismiss();

		setPage(1);

		mAddWordFlag = false;

		// Input method type 10 disables key -11. Type 18 keeps it enabled and sets mAddWordFlag,
		// which later stops the space key from typing. Every other type just enables it.
		Key key = mKeyboard.getKey(-11);
		if (key != null) {
			switch(HTCIMMData.mInputMethodType){
            case 10:
					key.setEnable(false);
				break;
			case 18:
                mAddWordFlag = true;
                key.setEnable(true);
				break;
			case 0:
			default:
				key.setEnable(true);
				break;
			}
		}

		mShiftState = 1;
		setStatusIcon();
		// Passes the current field's imeOptions and inputType to the keyboard, then redraws every
		// key.
		mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions,
				HTCIMMData.mInputFieldAttribute.inputType);
		invalidateAll();
	}

	@Override
	public void restartInput() {
	}

	@Override
	public void finishInput() {
		closing();
		super.finishInput();
	}

	@Override
	public void setStatusIcon() {
	}

	@Override
	public void onCursorChanged() {
	}

	@Override
	public void notify(int eventType, int rtn, String Message) {
	}

	@Override
	protected void onKeyDown(int ButtonIndex, int pos_x, int pos_y) {

		if (IMELog.isLoggable(2)) {
			IMELog.i(TAG, "[onKeyDown]: ButtonIndex=" + ButtonIndex
					+ ", pos_x=" + pos_x + ", pos_y=" + pos_y);
		}

		// Button indices outside mKeys are ignored.
		if (ButtonIndex >= 0 && ButtonIndex < mKeys.length) {
			Key key = mKeys[ButtonIndex];
			int keyCode = key.codes[0];
			// A key holds one code per page; on page p the code at index p-1 is used when it
			// exists, otherwise the first. For codes {33, 64}, page 2 gives 64 and page 3 falls
			// back to 33.
			if (key.codes.length >= mKeyboard.mPage
					&& mKeyboard.mPage > 0) {
				keyCode = key.codes[mKeyboard.mPage - 1];
			}

			switch (keyCode) {
			case -21:
			case -20:
			case -19:
			case -18:
				defaultHandleKey(ButtonIndex);
				break;
			case -12:
				switchPage(key);
				break;
			case -11:
				// The force flag is set before the service is asked for the landscape primary
				// panel.
				HTCIMMData.mForceUpdateSIP = true;
				this.mHTCIMM.setSIP(HTCIMMData.mLandPrimarySIP, false);
				break;
			case 8:
				mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
				break;
			case 10:
				mHTCIMM.sendKeyChar('\n');
				break;
			case 32:
				// Space is typed and the primary panel restored only outside add-word mode and
				// only when the field's class is TEXT. A number field, for example, gets nothing.
				if (!mAddWordFlag
						&& (HTCIMMData.mInputFieldAttribute.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
					sendKeyEvent(KeyEvent.KEYCODE_SPACE);
					this.mHTCIMM.setSIP(HTCIMMData.mLandPrimarySIP, false);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(int ButtonIndex, int pos_x, int pos_y) {
		if (IMELog.isLoggable(2)) {
			IMELog.i(TAG, "[onClick]: ButtonIndex=" + ButtonIndex + ", pos_x="
					+ pos_x + ", pos_y=" + pos_y);
		}
		Key key = mKeys[ButtonIndex];
		int keyCode = key.codes[0];
		if (key.codes.length >= mKeyboard.mPage
				&& mKeyboard.mPage > 0) {
			keyCode = key.codes[mKeyboard.mPage - 1];
		}

		// Codes that onKeyDown acts on are left alone here.
		switch (keyCode) {
		case -21:
		case -20:
		case -19:
		case -18:
		case -11:
		case -12:
		case 32:
		case 8:
		case 10:
			break;

		case -4:
			mHTCIMM.mHTCIMMView.hideIMMView();
			break;

		// parentheses are mirrored for right-to-left languages
		case 40:
			// Under a right-to-left language 40 sends 41 and 41 sends 40; either way 0xf000000 is
			// ORed in.
			if (HTCIMMData.isRTLLanguage())
				sendKeyEvent(41 | 0xf000000);
			else
				sendKeyEvent(keyCode | 0xf000000);
			break;
		case 41:
			if (HTCIMMData.isRTLLanguage())
				sendKeyEvent(40 | 0xf000000);
			else
				sendKeyEvent(keyCode | 0xf000000);
			break;

		default:
			// Code 64, for example, is sent as 0xf000040.
			sendKeyEvent(keyCode | 0xf000000);
			break;
		}
	}

	/**
	 * Reuses the previous page when mRestartSIPPWD is set and that page lies in 1..mTotalPage,
	 * otherwise the given page. A previous page of 3 with 2 pages in total falls back to the given
	 * page.
	 */
	void setPage(int page) {
		if (HTCIMMData.mRestartSIPPWD && mKeyboard.mPreviousPage > 0
				&& mKeyboard.mPreviousPage <= mKeyboard.mTotalPage) {
			mKeyboard.setPage(mKeyboard.mPreviousPage);
		} else {
			mKeyboard.setPage(page);
		}
	}
}
