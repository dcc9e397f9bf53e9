/*
 * Runs the MMR portrait symbol keyboard as a soft input panel. init binds the IME service and
 * loads the mmr_p_symbol layout. startInput loads it again, refreshes the stored height, picks the
 * page and sets the state of key -11 from the input method type. onKeyDown handles the control
 * keys and returns to the portrait primary panel. While HTCIMMData.mBackToMMR is set, key -11 and
 * space instead switch to the input method RETURN_IME_ID. onClick sends the remaining symbol
 * codes.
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

public class MMRPortSymSIPView extends KeyboardView implements IHTCSIP {

	private final String TAG = "MMRPortSymSIPView";
	/**
	 * Descriptor returned by getSIPData; both init and startInput set its height from the current
	 * layout.
	 */
	private HTCSIPData mMyData = new HTCSIPData();


	public MMRPortSymSIPView(Context context) {
		super(context);
		if (IMELog.isLoggable(2))
			IMELog.i(false, TAG, "MMRPortSymSIPView");
		mMyData.sipName = "MMR Portrait Qwerty Symbol";
		mMyData.packageName = "com.htc.android.ezsip.symsip";
		mMyData.sipID = 6;
	}

	@Override
	public void init(HTCIMEService htcIMM) {
		this.mHTCIMM = htcIMM;
		setKeyboard(R.id.mmr_p_symbol, "mmr_p_symbol");
		mMyData.sipHeight = mKeyboard.getHeight();
		previewDismiss();
		mSIP_ID = 0;
		// onClick ORs this value into each symbol code it sends.
		mSIP_LP_ID = 0xf000000;
	}

	@Override
	public HTCSIPData getSIPData() {
		return mMyData;
	}

	@Override
	public void startInput() {
		super.startInput();

		// Unlike the landscape panels, the layout is set before init_lpd_data, and the height is
		// re-read from it.
		setKeyboard(R.id.mmr_p_symbol, "mmr_p_symbol");

		mMyData.sipHeight = mKeyboard.getHeight();
		
		init_lpd_data();

		setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		previewDismiss();

		setPage(1);
		mAddWordFlag = false;

		// Type 10 disables key -11. Type 18 enables it and sets mAddWordFlag, which mutes the
		// space key. Other types enable it.
		Key key = mKeyboard.getKey(-11);
		if (key != null) {
			switch (HTCIMMData.mInputMethodType) {
			case 10:
					key.setEnable(false);
				break;
			case 18:
                mAddWordFlag = true;
                key.setEnable(true);
				break;
			default:
				key.setEnable(true);
				break;
			}
		}
		
		mShiftState = 1;
		setStatusIcon();
		// Hands the field's imeOptions and inputType to the keyboard, then redraws all keys.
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

		// Out-of-range button indices are ignored.
		if (ButtonIndex >= 0 && ButtonIndex < mKeys.length) {
			Key key = mKeys[ButtonIndex];
			int keyCode = key.codes[0];
			// Picks the code at index page-1 if the key has one for the current page, else the
			// first code. Codes {33, 64} give 64 on page 2 and 33 on page 3.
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
                // Either returns to the input method RETURN_IME_ID or, after setting the force
                // flag, asks for the portrait primary panel.
                if (HTCIMMData.mBackToMMR)
                {
                    SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                }
                else
                {
                	HTCIMMData.mForceUpdateSIP = true;
                    this.mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);                    
                }
                break;
			case 8:
				mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
				break;
			case 10:
					mHTCIMM.sendKeyChar('\n');
				break;
			case 32:
                // With mBackToMMR set, space only leaves for RETURN_IME_ID. Otherwise it types a
                // space and restores the portrait primary panel unless add-word mode is on.
                if (HTCIMMData.mBackToMMR)
                {
                    SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                }
				else if (!mAddWordFlag) {
					sendKeyEvent(KeyEvent.KEYCODE_SPACE);
					this.mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);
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

		// Codes that onKeyDown acts on are skipped here.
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
			// Other codes go out with 0xf000000 ORed in, so code 64 becomes 0xf000040.
			sendKeyEvent(keyCode | 0xf000000);
			break;
		}
	}

	/**
	 * Restores the previous page when mRestartSIPPWD is set and that page is in 1..mTotalPage;
	 * otherwise uses the requested page. A previous page of 0 always falls back to the requested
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
