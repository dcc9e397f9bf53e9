/*
 * Provides the portrait QWERTY symbol keyboard, loaded from qwe_symbol_sip. Control keys act on
 * key press in onKeyDown: page switching, returning to the primary portrait SIP, space, delete,
 * enter, and codes -18 to -21 passed to defaultHandleKey. onClick skips those same codes so they
 * do not fire twice, and only hides the view or commits characters. Unlike the 12-key symbol view,
 * page changes rebuild no split key layout, characters are sent without case adjustment, and
 * switches to the primary SIP are immediate rather than delayed.
 */
package com.htc.sense.ime.ezsip.symsip;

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

public class PortQweSymSIPView extends KeyboardView implements IHTCSIP {
    private final String    TAG     = "PortQweSymSIPView";
    /**
     * Identity and size data; sipHeight is filled from the layout in init and again in startInput.
     */
    private HTCSIPData      mMyData;

    public PortQweSymSIPView(Context context) {
        super(context);

        mMyData     = new HTCSIPData();
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "PortQweSymSIPView");
        }
        mMyData.sipName     = "Portrait Qwerty Symbol";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID       = 3;
    }

    public void init(HTCIMEService mHTCIMM) {
        this.mHTCIMM = mHTCIMM;
        setKeyboard(R.xml.qwe_symbol_sip, "qwe_symbol_sip");
        mMyData.sipHeight   = mKeyboard.getHeight();
        previewDismiss();
        mSIP_ID = 0;
        // Flag value kept for long-press output; onClick ORs the same literal into every character
        // it sends.
        mSIP_LP_ID = 0xf000000;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }

    public void startInput() {
        super.startInput();
        setKeyboard(R.xml.qwe_symbol_sip, "qwe_symbol_sip");
        mMyData.sipHeight   = mKeyboard.getHeight();
        init_lpd_data();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();

        // setPage may swap 1 for the saved previous page.
        setPage(1);

        // Cleared first so that only input method type 18 turns add-word mode on.
        mAddWordFlag = false;
        // The key with code -11 is disabled for input method type 10 and enabled for every other
        // type; the block is skipped if the layout has no such key.
        Key key = mKeyboard.getKey(-11);
        if( key != null ) {
            switch (HTCIMMData.mInputMethodType) {
            default:
                key.setEnable(true);
                break;
            case 10:
                key.setEnable(false);
                break;
            case 18:
                mAddWordFlag = true;
                key.setEnable(true);
                break;
            }
        }
        // Shift state is reset to 1 on every input start.
        mShiftState = 1;
        setStatusIcon();
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions, HTCIMMData.mInputFieldAttribute.inputType);
        invalidateAll();

    }
    public void restartInput() {
    }

    public void finishInput() {
        closing();
        super.finishInput();
    }

    public void setStatusIcon()
    {
    }

    public void onCursorChanged()
    {
    }

    void setPage(int page) {
        // A saved previous page is restored only when mRestartSIPPWD is set and it lies in
        // 1..mTotalPage.
        if (HTCIMMData.mRestartSIPPWD && mKeyboard.mPreviousPage > 0
                && mKeyboard.mPreviousPage <= mKeyboard.mTotalPage){
            page = mKeyboard.mPreviousPage;
        }

        mKeyboard.setPage(page);
    }

    @Override
    protected void onKeyDown(int ButtonIndex, int pos_x, int pos_y)
    {
        if (IMELog.isLoggable(2)) {
            IMELog.i(TAG, "[onKeyDown]: ButtonIndex=" + ButtonIndex + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
        }

        // Out-of-range indexes are dropped before mKeys is read.
        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length)
            return;

        Key key = mKeys[ButtonIndex];
        int primaryCode = key.codes[0];
        // Same per-page choice as onClick: codes[page-1] if the key has that many codes, else
        // codes[0].
        if ((key.codes.length >= mKeyboard.mPage) && (mKeyboard.mPage > 0)) {
            primaryCode = key.codes[mKeyboard.mPage-1];
        }

        switch(primaryCode) {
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
            HTCIMMData.mForceUpdateSIP = true;
            mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);
            break;
        case ' ':
            // In add-word mode space does nothing here, and onClick skips it too, so the key has
            // no effect.
            if (!mAddWordFlag) {
                sendKeyEvent(KeyEvent.KEYCODE_SPACE);
                mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);
            }
            break;
        case 8:
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
            break;
        case '\n':
            mHTCIMM.sendKeyChar((char) primaryCode);
            break;
        default:
            break;
        }
    }

    public void onClick(int ButtonIndex, int pos_x, int pos_y)
    {
        if (IMELog.isLoggable(2)) {
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + ButtonIndex + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
        }

        Key key = mKeys[ButtonIndex];
        int  primaryCode = key.codes[0];
        if ((key.codes.length >= mKeyboard.mPage) && (mKeyboard.mPage > 0)) {
            primaryCode = key.codes[mKeyboard.mPage-1];
        }

        // Keys already handled in onKeyDown are ignored here
        switch(primaryCode) {
        // These codes were already acted on in onKeyDown; break just leaves the switch without
        // sending anything.
        case -12:
            break;
        case -11:
            break;
        case ' ':
            break;
        case 8:
            break;
        case '\n':
            break;
        case -4:
            mHTCIMM.mHTCIMMView.hideIMMView();
            return;
        case -21:
        case -20:
        case -19:
        case -18:
            break;
        case '(':
            // In right-to-left languages each parenthesis key sends its mirror character.
            if (HTCIMMData.isRTLLanguage()) {
                sendKeyEvent(0xf000000 | ')');
            } else {
                sendKeyEvent(0xf000000 | primaryCode);
            }
            return;
        case ')':
            if (HTCIMMData.isRTLLanguage()) {
                sendKeyEvent(0xf000000 | '(');
            } else {
                sendKeyEvent(0xf000000 | primaryCode);
            }
            return;
        default:
            // Any other code is sent unchanged apart from the flag, with no case adjustment.
            sendKeyEvent(0xf000000 | primaryCode);
            return;
        }
    }

    public void notify(int msgType, int wParam, String sParam) {
    }
}
