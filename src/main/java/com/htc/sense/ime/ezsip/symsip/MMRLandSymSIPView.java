/*
 * Runs the MMR landscape symbol keyboard as a soft input panel. The constructor fills its
 * descriptor, init binds the service and loads the mmr_l_symbol layout, and startInput loads it
 * again, selects the page and sets the state of the key with code -11. onKeyDown acts on the
 * control keys and onClick sends every other code. While HTCIMMData.mBackToMMR is set, both key
 * -11 and space hand input to the input method named by RETURN_IME_ID through SIPUtils.doChangeIM,
 * instead of switching panels.
 */
package com.htc.sense.ime.ezsip.symsip;

import android.content.Context;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class MMRLandSymSIPView extends KeyboardView implements IHTCSIP {

	private final String TAG = "MMRLandSymSIPView";
	/**
	 * Descriptor handed out by getSIPData; its height is filled in init from the loaded layout.
	 */
	private HTCSIPData mMyData = new HTCSIPData();

	public MMRLandSymSIPView(Context context) {
		super(context);
		if (IMELog.isLoggable(2))
			IMELog.i(false, TAG, "MMRLandSymSIPView");
		mMyData.sipName = "MMR Landscape Qwerty Symbol";
		mMyData.packageName = "com.htc.android.ezsip.symsip";
		mMyData.sipID = 16;
	}

	@Override
	public void init(HTCIMEService htcIMM) {
		this.mHTCIMM = htcIMM;
		setKeyboard(R.id.mmr_l_symbol, "mmr_l_symbol");
		mMyData.sipHeight = mKeyboard.getHeight();
		previewDismiss();
		mSIP_ID = 0;
		// onClick ORs the same value into each symbol it sends.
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

		// The layout is set on every start, after the state reset by init_lpd_data.
		setKeyboard(R.id.mmr_l_symbol, "mmr_l_symbol");
		setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		previewDismiss();

		setPage(1);

		mAddWordFlag = false;

		// Type 10 disables key -11, type 18 enables it and turns on add-word mode, and any other
		// type enables it.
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
		// Sends the field's imeOptions and inputType to the keyboard before the full redraw.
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

		// Indices outside mKeys are ignored.
		if (ButtonIndex >= 0 && ButtonIndex < mKeys.length) {
			Key key = mKeys[ButtonIndex];
			int keyCode = key.codes[0];
			// The code is taken from index page-1 when the key has that many codes, otherwise from
			// index 0. For codes {35, 36} on page 2 the result is 36; on page 3 it is 35.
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
				// With mBackToMMR set, the key leaves this IME for RETURN_IME_ID. Otherwise it
				// forces a switch back to the landscape primary panel.
				if (HTCIMMData.mBackToMMR)
		        {
		            SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
		        }
				else
				{
		            HTCIMMData.mForceUpdateSIP = true;		        
		            this.mHTCIMM.setSIP(HTCIMMData.mLandPrimarySIP, false);				
				}
				break;

			case 8:
				mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
				break;
			case 10:
				mHTCIMM.sendKeyChar('\n');
				break;
			case 32:
				// mBackToMMR takes priority. Without it, space is typed and the primary panel
				// restored unless add-word mode is on; unlike the landscape QWERTY panel, the
				// field's input class is not checked.
				if (HTCIMMData.mBackToMMR)
                {
                    SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                }
                else if (!mAddWordFlag) {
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

		// Codes that onKeyDown acts on do nothing here.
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

		default:
			// Every other code, including 40 and 41, is sent with 0xf000000 ORed in: code 36
			// becomes 0xf000024.
			sendKeyEvent(keyCode | 0xf000000);
			break;
		}
	}

	/**
	 * Keeps the previous page when mRestartSIPPWD is set and that page is within 1..mTotalPage;
	 * otherwise uses the page passed in. With 2 pages, a previous page of 2 is kept and 0 is not.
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
