/*
 * Portrait PIN-entry soft keyboard with id 23. It matches the landscape PIN view in startInput and
 * key handling. The difference is init: it builds a new pin_sip Keyboard only when the current one
 * is missing, came from another XML resource, or has a width different from the display width. Key
 * presses act on key down. Digits commit the key label through the input connection, DEL and Enter
 * send a delete event and a newline, and other codes go to sendKeyEvent with high bits set.
 */
package com.htc.sense.ime.ezsip.pinsip;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;

public class PortPINSIPView extends KeyboardView implements IHTCSIP {
	private HTCSIPData mMyData;

	public PortPINSIPView(Context context) {
		super(context);
		mMyData = new HTCSIPData();
		mMyData.sipName = "Portrait PIN";
        mMyData.packageName = "com.htc.sense.ime.ezsip.pinsip";
        mMyData.sipID = 23;
	}

	@Override
	public HTCSIPData getSIPData() {
		return mMyData;
	}
	
	@Override
	public void init(HTCIMEService service) {
		mHTCIMM =service;
        // The layout is rebuilt in three cases: when none exists, when it came from another
        // resource, or when its width differs from mDisplayWidth. For example, a 720-pixel-wide
        // layout with a display width of 1080 is rebuilt; otherwise the existing layout is reused.
        if (null == mKeyboard || R.xml.pin_sip != mKeyboard.mXmlID || mKeyboard.getWidth() != HTCIMMData.mDisplayWidth) {
            setKeyboard(new Keyboard(mContext, R.xml.pin_sip));
        }
        // Read after the possible rebuild, so the recorded height always matches mKeyboard.
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        // reset public member variables
        mSIP_ID = 0;
        mSIP_LP_ID = 251658240;
	}
	
	@Override
	public void startInput() {
		super.startInput();
		init_lpd_data();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions, HTCIMMData.mInputFieldAttribute.inputType);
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
	protected void onKeyDown(int keyIndex, int xPos, int yPos) {
        // Indexes outside mKeys are ignored, so the array access below cannot go out of range.
        if ((keyIndex < 0) || (keyIndex >= mKeys.length)) return;
        Key key = mKeys[keyIndex];
        switch (key.codes[0]) {
            case 8: // DEL
                this.mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                break;
            case 10: // Enter
                this.mHTCIMM.sendKeyChar('\n');
                break;
            default:
                // 0~9
                if (key.codes[0] >= 0x30 && key.codes[0] <= 0x39) {
                    // Digits '0'..'9' commit the label text. If the service has no current
                    // connection, the press has no effect.
                    InputConnection ic = mHTCIMM.getCurrentInputConnection();
                    if (null != ic) {
                        ic.commitText(key.label, 1);
                    }
                } else {
                    // Remaining codes are ORed with 0xf000000 before sendKeyEvent. For example, 35
                    // becomes 0xf000023.
                    sendKeyEvent(key.codes[0] | 0xf000000);
                }
                break;
        }
    }
	
	@Override
	public void notify(int ntype, int param, String strParam) {
	}
}
