/*
 * Portrait phone-pad soft keyboard. The constructor fills a descriptor record with a name, a
 * package string and id 4. init stores the service, loads the phone_sip layout and copies that
 * layout's height into the record. startInput refreshes the preview state, status icon and field
 * options, then redraws. Taps reach onClick as an index into mKeys, and the key's first code picks
 * the action: digits become simulated key events, Enter a newline character, DEL a delete event,
 * and any unlisted code goes to sendKeyEvent with high bits set.
 */
package com.htc.sense.ime.ezsip.phonesip;

import android.content.Context;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;

/**
 * Phone SIP for portrait mode.
 */
public class PortPhoneSIPView extends KeyboardView implements IHTCSIP {
    private final String TAG = "PortPhoneSIPView";
    /**
     * Descriptor handed out by getSIPData. The same instance is returned each time, so fields set
     * later in init are visible to any caller that already holds it.
     */
    private HTCSIPData mMyData;

    public PortPhoneSIPView(Context context) {
        super(context);
        mMyData = new HTCSIPData();
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "PortPhoneSIPView");
        }
        mMyData.sipName = "Portrait Phone";
        mMyData.packageName = "com.htc.android.ezsip";
        // The id tells this record apart from the other views' records, which use 5, 11, 15 and
        // 23.
        mMyData.sipID = 4;
    }

    @Override
    public void init(HTCIMEService service) {
        mHTCIMM = service;
        setKeyboard(R.xml.phone_sip, "phone_sip");
        // The height is read from the layout just loaded, so this line must stay after
        // setKeyboard.
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        // reset public member variables
        mSIP_ID = 0;
        // Resets the key id fields inherited from the base view before any input starts.
        mSIP_LP_ID = 251658240;
    }

    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    @Override
    public void startInput() {
        super.startInput();
        init_lpd_data();
        // Previews show only when the internal test hint flag is set. previewDismiss then clears
        // any preview left over from earlier use.
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        setStatusIcon();
        // Hands the current field's imeOptions and inputType to the layout so it matches the
        // field, before invalidateAll redraws it.
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions, HTCIMMData.mInputFieldAttribute.inputType);
        invalidateAll();
    }

    @Override
    public void restartInput() {
    }

    @Override
    public void finishInput() {
        // closing runs before the base class finishes input.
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
    public void onClick(int primaryCode, int xPos, int yPos) {
        if (IMELog.isLoggable(2)) {
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + primaryCode + ", pos_x=" + xPos + ", pos_y=" + yPos);
        }
        // Here primaryCode is an index into mKeys, not a character code.
        Key key = mKeys[primaryCode];
        // Only the key's first code decides the action; any further codes are ignored here.
        switch (key.codes[0]) {
            case -21:
            case -20:
            case -19:
            // Codes -18 to -21 go to the base class's default handling, which is given the key
            // index.
            case -18: {
                defaultHandleKey(primaryCode);
                break;
            }
            case -11: { // Switch to primary SIP
                // Switches to whichever SIP is stored as the portrait primary.
                this.mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);
                break;
            }
            case -9: {
                sendKeyEvent(251658352);
                break;
            }
            case -10: {
                sendKeyEvent(251658359);
                break;
            }
            case -4: { // Done
                // Done hides the whole IMM view instead of sending a key.
                this.mHTCIMM.mHTCIMMView.hideIMMView();
                break;
            }
            case 10: { // Enter
                this.mHTCIMM.sendKeyChar('\n');
                break;
            }
            case 8: { // DEL
                this.mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                break;
            }
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57: {
                // Maps ASCII '0'..'9' to Android key codes. For example, '7' is 55, and 55 +
                // KEYCODE_0 (7) - 48 = 14, which is KEYCODE_7.
                this.mHTCIMM.sendSimKeyEvent(key.codes[0] + KeyEvent.KEYCODE_0 - 0x30);
                break;
            }
            default: {
                // Any other code is ORed with 0xf000000 before sending. For example, 44 becomes
                // 0xf00002c.
                sendKeyEvent(key.codes[0] | 0xf000000);
                break;
            }
        }
    }

    @Override
    public void notify(int ntype, int param, String strParam) {
    }
}
