/*
 * Portrait emoji keyboard with id 5, built like the landscape one. init loads emoji_p, records
 * width and height, finds the -11 key as the popup anchor and reads the offset resource.
 * startInput also asks the service to show the candidates view, and sets the label from the
 * portrait primary SIP. Key down handles newline, space, delete, the return key and codes -18 to
 * -21. Key up handles long presses on comma and period. The popup is shown from startInput once
 * the IMM view has a height, and again on each layout pass, and finishInput dismisses it.
 */
package com.htc.sense.ime.ezsip.symsip;

import android.content.Context;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

/**
 * Emoji SIP for portrait mode
 */
public class EmojiPortSIPView extends KeyboardView implements IHTCSIP {
	private final String TAG = "EmojiPortSIPView";

	private HTCSIPData mMyData;
	/**
	 * Anchor key with code -11. startInput relabels it and showEmoji passes it to the popup.
	 */
	private Key mABCKey = null; // ABC key
	/**
	 * Portrait offset in pixels from its own dimension resource, subtracted from the popup's y
	 * position.
	 */
	private int mWCLHeight = 0;

	public EmojiPortSIPView(Context context) {
		super(context);
		mMyData = new HTCSIPData();
		if (IMELog.isLoggable(2)) {
			IMELog.i(false, TAG, "EmojiPortSIPView");
		}
		mMyData.sipName = "Port Emoji Sip";
		mMyData.packageName = "com.htc.android.ezsip.symsip";
		mMyData.sipID = 5;
	}

	@Override
	public void init(HTCIMEService service) {
		mHTCIMM = service;
		setKeyboard(R.xml.emoji_p, "emoji_p");

		previewDismiss();
		// reset public member variables
		mSIP_ID = 0;
		mSIP_LP_ID = 251658240;
		// Taken from the IMM view at init. If that view has not been laid out, this is 0.
		mMyData.sipWidth = mHTCIMM.mHTCIMMView.getWidth();
		mMyData.sipHeight = mKeyboard.getHeight();

		mABCKey = mKeyboard.getKey(-11);
        mWCLHeight = mContext.getResources().getDimensionPixelSize(R.dimen.emoji_sip_wcl_height);
	}

	@Override
	public HTCSIPData getSIPData() {
		return mMyData;
	}

	@Override
	public void startInput() {
		super.startInput();
		// Update UI
		setKeyboard(R.xml.emoji_p, "emoji_p");
		adjustButtons();
		// Asks the service to show the candidates view on every start; the landscape view does not
		// do this.
		mHTCIMM.setCandidatesViewShown(true);
		
		// The label is "MM" for the mMMRFromM and target-3 case. Otherwise it is the escaped label
		// when the portrait primary SIP passes isCIMESIP, and "ABC" when it does not.
		if(HTCIMMData.mMMRFromM && HTCIMMData.mMMRTargetSip == 3)
		{
			mABCKey.label = "MM";
		}
		else
		{
			if(HTCIMMData.isCIMESIP(HTCIMMData.mPortPrimarySIP))
				mABCKey.label = "\u8fd4\u56de";
			else
				mABCKey.label = "ABC";
		}
		
		invalidateAll();
		// A zero height means the IMM view is not laid out yet, and onLayout will show the popup
		// later.
		if (mHTCIMM.mHTCIMMView.getHeight() != 0) {
			showEmoji();
		}
	}

	@Override
	public void restartInput() {
	}

	@Override
	public void finishInput() {
		closing();
		// Removes the popup together with the keyboard when input finishes.
		mHTCIMM.mHTCIMMView.dismissEmojiPopup();
		super.finishInput();
	}

	@Override
	public void setStatusIcon() {

	}

	@Override
	public void onCursorChanged() {
	}

	@Override
	public void onClick(int keyIndex, int xPos, int yPos) {
	}

	@Override
	protected void onKeyDown(int primaryCode, int xPos, int yPos) {
		// Out-of-range indexes are ignored, and unlisted codes do nothing on key down.
		if ((primaryCode < 0) || (primaryCode >= mKeys.length))
			return;
		switch (mKeys[primaryCode].codes[0]) {
		case -21:
		case -20:
		case -19:
		case -18: {
			defaultHandleKey(primaryCode);
			break;
		}
		case 10:
			this.mHTCIMM.sendKeyChar('\n');
			break;
		case 32: {
			// Space is sent as KEYCODE_SPACE, with no high bits ORed in.
			sendKeyEvent(KeyEvent.KEYCODE_SPACE);
			break;
		}
		case -11: {
			// With mBackToMMR set, input method changes to RETURN_IME_ID. Otherwise a SIP update
			// is forced and the portrait primary SIP is selected.
			if(HTCIMMData.mBackToMMR)
			{
				SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
			}
			else
			{
				HTCIMMData.mForceUpdateSIP = true;
				this.mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);
			}
			break;
		}
		case 8: { // DEL
			this.mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
			break;
		}
		}
	}

	@Override
	public void notify(int ntype, int param, String strParam) {
	}

	@Override
	protected void onKeyUp(int keyIndex, int xPos, int yPos) {
		if ((keyIndex < 0) || (keyIndex >= mKeys.length))
			return;
		Key key = mKeys[keyIndex];
		switch (key.codes[0]) {
		case 44: {
			// A long press on a comma key whose second code is -28 sends a fixed event and then
			// opens settings. Any other press sends the comma code ORed with 0xf000000.
			if (mLongPress && key.codes.length > 1
					&& key.codes[1] == -28) {
				sendKeyEvent(119275520);
				launchSettings();
			} else {
				sendKeyEvent(key.codes[0] | 0xf000000);
			}
			break;
		}
		case 46:
			// Voice input opens only on a long press, with voice input enabled and a second code
			// of -31. Otherwise the period is sent.
			if (mLongPress && HTCIMMData.mIsVoiceInputEnable
					&& key.codes.length > 1
					&& key.codes[1] == -31) {
				sendKeyEvent(119275520);
				this.invokeVoiceInput();
			} else {
				sendKeyEvent(key.codes[0] | 0xf000000);
			}
			break;
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The base layout runs first, so the window position read by showEmoji is current.
		super.onLayout(changed, left, top, right, bottom);
		showEmoji();
	}

	private void showEmoji() {
		// Unlike the landscape view there is no extract-view branch. y is the view's top in its
		// window minus mWCLHeight, so a top of 900 with an offset of 120 gives 780.
		if (HTCIMMView.getIMMViewVisible()) {
			int[] location = new int[2];
			this.getLocationInWindow(location);
			mHTCIMM.mHTCIMMView.showEmojiPopup(mABCKey, location[1]
					- mWCLHeight);
		}
	}

}
