/*
 * Landscape PIN-entry soft keyboard. The constructor fills the descriptor record with id 11, init
 * loads the pin_land_sip layout on every call and records its height, and startInput refreshes the
 * preview and field options. Input is handled on key down, not on click. Digit keys commit their
 * label text straight through the input connection, DEL and Enter go out as a delete event and a
 * newline, and any other code goes to sendKeyEvent with high bits set.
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
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;

public class LandPINSIPView extends KeyboardView implements IHTCSIP {
	private HTCSIPData mMyData;

	public LandPINSIPView(Context context) {
		super(context);
		mMyData = new HTCSIPData();
		mMyData.sipName = "Landscape PIN";
        mMyData.packageName = "com.htc.sense.ime.ezsip.pinsip";
        mMyData.sipID = 11;
	}

	@Override
	public HTCSIPData getSIPData() {
		return mMyData;
	}
	
	@Override
	public void init(HTCIMEService service) {
		mHTCIMM =service;
        // The layout is reloaded on every init, whereas the portrait PIN view keeps a matching
        // layout it already has.
        setKeyboard(R.xml.pin_land_sip, "pin_land_sip");
        // Height is read after the load so it matches the current layout.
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
        // Indexes outside mKeys are dropped before the array is read.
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
                    // Codes 0x30..0x39 ('0'..'9') commit the key's label text rather than a key
                    // event. With no current connection the press is dropped, and the argument 1
                    // places the cursor after the committed text.
                    InputConnection ic = mHTCIMM.getCurrentInputConnection();
                    if (null != ic) {
                        ic.commitText(key.label, 1);
                    }
                } else {
                    // Codes other than DEL, Enter and digits are ORed with 0xf000000, as in the
                    // other views.
                    sendKeyEvent(key.codes[0] | 0xf000000);
                }
                break;
        }
    }
	
	@Override
	public void notify(int ntype, int param, String strParam) {
	}
}
