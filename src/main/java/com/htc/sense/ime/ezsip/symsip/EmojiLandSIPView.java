/*
 * Landscape emoji keyboard with id 15. The emoji content comes from the IMM view's showEmojiPopup,
 * anchored at the key whose code is -11 and raised by mWCLHeight pixels. init loads emoji_l,
 * records width and height, finds that key and reads the offset resource. startInput reloads the
 * layout, relabels the key and shows the popup once the IMM view has a height, and onLayout shows
 * it again after each layout pass. Key down handles newline, space, delete, the return key and
 * codes -18 to -21. Key up handles comma and period, whose long press opens settings or voice
 * input. finishInput dismisses the popup.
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

public class EmojiLandSIPView extends KeyboardView implements IHTCSIP {
	private final String TAG = "EmojiLandSIPView";

	private HTCSIPData mMyData;
	/**
	 * Key with code -11, found in init. startInput rewrites its label, and showEmoji passes it as
	 * the popup anchor.
	 */
	private Key mABCKey = null; // ABC key
	/**
	 * Pixel offset from a dimension resource, subtracted from the popup's y position in showEmoji.
	 */
	private int mWCLHeight = 0;

	public EmojiLandSIPView(Context context) {
		super(context);
		mMyData = new HTCSIPData();
		if (IMELog.isLoggable(2)) {
			IMELog.i(false, TAG, "EmojiLandSIPView");
		}
		mMyData.sipName = "Land Emoji Sip";
		mMyData.packageName = "com.htc.android.ezsip.symsip";
		mMyData.sipID = 15;
	}

	@Override
	public void init(HTCIMEService service) {
		mHTCIMM = service;
		setKeyboard(R.xml.emoji_l, "emoji_l");

		previewDismiss();
		// reset public member variables
		mSIP_ID = 0;
		mSIP_LP_ID = 251658240;
		// Width of the IMM view at init time. This is 0 if that view has not been laid out yet.
		mMyData.sipWidth = mHTCIMM.mHTCIMMView.getWidth();
		mMyData.sipHeight = mKeyboard.getHeight();

		mABCKey = mKeyboard.getKey(-11);
		mWCLHeight = mContext.getResources().getDimensionPixelSize(R.dimen.emoji_sip_wcl_height_land);
	}

	@Override
	public HTCSIPData getSIPData() {
		return mMyData;
	}

	@Override
	public void startInput() {
		super.startInput();
		// Update UI
		setKeyboard(R.xml.emoji_l, "emoji_l");
		adjustButtons();
		// Picks the label. It is "MM" when mMMRFromM is set and mMMRTargetSip is 3. Otherwise it
		// is the escaped label when the landscape primary SIP passes isCIMESIP, else "ABC".
		if(HTCIMMData.mMMRFromM && HTCIMMData.mMMRTargetSip == 3)
		{
			mABCKey.label = "MM";
		}
		else
		{
			if(HTCIMMData.isCIMESIP(HTCIMMData.mLandPrimarySIP))
				mABCKey.label = "\u8fd4\u56de";
			else
				mABCKey.label = "ABC";
		}
		
		invalidateAll();
		// Before layout the IMM view's height is 0, so showing the popup is left to onLayout.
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
		// The popup belongs to the IMM view, so it is dismissed here when input ends.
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
		// Indexes outside mKeys are ignored. Codes not listed below, such as 44 and 46, do nothing
		// on key down.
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
			// Space is sent as KEYCODE_SPACE without the 0xf000000 OR used for other codes.
			sendKeyEvent(KeyEvent.KEYCODE_SPACE);
			break;
		}
		case -11: {
			// With mBackToMMR set, the return key changes input method to RETURN_IME_ID. Otherwise
			// it forces a SIP update and switches to the landscape primary SIP.
			if(HTCIMMData.mBackToMMR)
			{
				SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
			}
			else
			{
				HTCIMMData.mForceUpdateSIP = true;
				this.mHTCIMM.setSIP(HTCIMMData.mLandPrimarySIP, false);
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
		// Comma: a long press on a key whose second code is -28 sends a fixed event and opens
		// settings. Any other press sends the comma ORed with 0xf000000.
		case 44: {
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
			// Period: a long press opens voice input only if voice input is enabled and the second
			// code is -31. Any other press sends the period code with the OR.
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
		// super runs first so the view's position is settled before showEmoji reads it.
		super.onLayout(changed, left, top, right, bottom);
		showEmoji();
	}

	private void showEmoji() {
		// Nothing is shown while the IMM view is not visible.
		if (HTCIMMView.getIMMViewVisible()) {
			int y = 0;
			// When the extract view is shown, y is computed from the display size. For example,
			// with display height 1080, keyboard 400, offset 100 and status bar 50, y is 1080 -
			// 400 - 100 - 50 = 530.
			if (mHTCIMM.isExtractViewShown()) {
				y = HTCIMMData.mDisplayHeight - mKeyboard.getHeight()
						- mWCLHeight - HTCIMMData.mStatusBarHeight;
			} else {
				// Otherwise y is this view's top in its window minus the offset. A top of 600 with
				// an offset of 100 gives 500.
				int[] location = new int[2];
				this.getLocationInWindow(location);
				y = location[1] - mWCLHeight;
			}
			mHTCIMM.mHTCIMMView.showEmojiPopup(mABCKey, y);
		}
	}

}
