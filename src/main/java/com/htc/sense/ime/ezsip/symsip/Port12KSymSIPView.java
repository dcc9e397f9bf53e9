/*
 * Provides the portrait 12-key symbol keyboard: it loads the p12_symbol_sip layout, sets the
 * number of symbol pages from the current language, and turns taps into key events or keyboard
 * switches. onClick resolves each key's code for the current page. It then does one of three
 * things: cycles pages, rebuilding the split key layout with the same three-way choice setPage
 * uses; sends a character OR'd with the flag value also stored in mSIP_LP_ID; or asks the service
 * to return to the primary portrait SIP. Accent popups open only on the accent page, and
 * handleAccent commits the chosen accent. init supplies the service reference that onClick and
 * handleAccent call.
 */
package com.htc.sense.ime.ezsip.symsip;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;

public class Port12KSymSIPView extends KeyboardView implements IHTCSIP
{
    private final String TAG = "Port12KSymSIPView";
    /**
     * Identity and size reported to the service through getSIPData; sipHeight is filled only after
     * a keyboard layout has been loaded.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    public Port12KSymSIPView(Context context) {
        super(context);
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "Port1220KSymSIPView");
        }
        mMyData.sipName     = "Portrait 12Key Symbol";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID       = 27;
    }

    public void init(HTCIMEService mHTCIMM) {
        this.mHTCIMM = mHTCIMM;
        setKeyboard(R.xml.p12_symbol_sip, "p12_symbol_sip");
        // Height is read from the layout just loaded, so this must follow setKeyboard.
        mMyData.sipHeight   = mKeyboard.getHeight();
        previewDismiss();
        mSIP_ID = 0;
        // Flag value OR'd into the accent character sent by handleAccent; onClick uses the same
        // literal for the characters it sends.
        mSIP_LP_ID = 0xf000000;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }

    public void startInput() {
        super.startInput();
        // The layout is reloaded on every start so that sipHeight is recomputed from it each time
        // input begins.
        setKeyboard(R.xml.p12_symbol_sip, "p12_symbol_sip");
        mMyData.sipHeight   = mKeyboard.getHeight();
        init_lpd_data();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();

        // These languages have no separate accent page
        if ((HTCIMMData.mLanguage == 6)
                || (HTCIMMData.mLanguage == 24)
                || (HTCIMMData.mLanguage == 14)
                || (HTCIMMData.mLanguage == 32)
                || (HTCIMMData.mLanguage == 30)
                || (HTCIMMData.mLanguage == 31)
                || (HTCIMMData.mLanguage == 33)
                || (HTCIMMData.mLanguage == 36)
                ) {
            mKeyboard.mTotalPage = 3;
        } else {
            mKeyboard.mTotalPage = 4;
        }
        // setPage may replace 1 with the saved previous page, but only within 1..mTotalPage, which
        // is why the page count is fixed first; e.g. a saved page 4 with 3 pages falls back to 1.
        setPage(1);

        // Only input method type 18 turns add-word mode on; every other type clears it.
        switch (HTCIMMData.mInputMethodType) {
        default:
            mAddWordFlag = false;
            break;
        case 18:
            mAddWordFlag = true;
            break;
        }
        setIMECapMode(1, true);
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

    @Override
    protected boolean openPopupIfRequired(MotionEvent me) {
        // Long-press popups are offered only on the accent page; on any other page this reports
        // that no popup opened.
        if (mKeyboard.mPage == mKeyboard.mAccentPage) {
            return super.openPopupIfRequired(me);
        } else {
            return false;
        }
    }

    @Override
    protected CharSequence adjustCase(CharSequence label)
    {
        // German don't go to all upper case when SHIFT+ss to avoid confuse
        if (!label.equals("\u00df") && mKeyboard.isShifted()  && label != null &&
                Character.isLowerCase(label.charAt(0))) {
            label = label.toString().toUpperCase();
        }
        return label;
    }

    @Override
    protected boolean handleAccent() {
        // Consumes the event only in accent mode: sends the first selected accent character with
        // the mSIP_LP_ID flag (nothing if the string is empty), requests the primary portrait SIP
        // with a delay argument of 100, then leaves accent mode.
        if (getAccentMode()) {
            CharSequence s = mAccentWindow.getAccentString();
            if (s.length() > 0) {
                sendKeyEvent(mSIP_LP_ID | s.charAt(0));
            }
            mHTCIMM.setSIPDelayed(HTCIMMData.mPortPrimarySIP, false, 100);
            setAccentMode(false);
            return true;
        } else {
            return false;
        }
    }

    public void onClick(int ButtonIndex, int pos_x, int pos_y)
    {
        if (IMELog.isLoggable(2)) {
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + ButtonIndex + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
        }

        Key key = mKeys[ButtonIndex];
        // Each key carries one code per page; page p uses codes[p-1] when the array is that long,
        // else codes[0]. E.g. on page 2, codes {a,b,c} give b, while a single-code key gives a on
        // every page.
        int  primaryCode = key.codes[0];
        if ((key.codes.length >= mKeyboard.mPage) && (mKeyboard.mPage > 0)) {
            primaryCode = key.codes[mKeyboard.mPage-1];
        }

        switch(primaryCode) {
        case -12:
            // A key in the on state steps back a page, otherwise forward, and the result wraps:
            // with 3 pages, 3+1 becomes 1 and 1-1 becomes 3.
            if (key.on) {
                mKeyboard.mPage = mKeyboard.mPage - 1;
            } else {
                mKeyboard.mPage = mKeyboard.mPage + 1;
            }
            if (mKeyboard.mPage > mKeyboard.mTotalPage) {
                mKeyboard.mPage = 1;
            }
            else if (mKeyboard.mPage <= 0) {
                mKeyboard.mPage = mKeyboard.mTotalPage;
            }
            // The accent check comes first, so an accent page numbered 3 would still get layout 2;
            // onClick indexes mKeys by ButtonIndex, so the array is replaced along with the
            // layout.
            if (mKeyboard.mPage == mKeyboard.mAccentPage) {
                mKeys = mKeyboard.setSplitKeyLayout(2);
            } else if (mKeyboard.mPage == 3) {
                mKeys = mKeyboard.setSplitKeyLayout(3);
            } else {
                mKeys = mKeyboard.setSplitKeyLayout(1);
            }
            mKeyboard.setPage(mKeyboard.mPage);
            invalidateAll();
            break;
        case -11:
            // The force-update flag is raised before the delayed request for the primary portrait
            // SIP.
            HTCIMMData.mForceUpdateSIP = true;
            mHTCIMM.setSIPDelayed(HTCIMMData.mPortPrimarySIP, false, 100);
            return;
        case ' ' :
            // Space is sent as a key code and also leaves this keyboard for the primary SIP.
            sendKeyEvent(KeyEvent.KEYCODE_SPACE);
            mHTCIMM.setSIPDelayed(HTCIMMData.mPortPrimarySIP, false, 100);
            return;
        case -4:
            mHTCIMM.mHTCIMMView.hideIMMView();
            break;
        case '\n':
            mHTCIMM.sendKeyChar((char) primaryCode);
            break;
        case -1:
            // Shift alternates cap mode between 3 and 1, depending on whether mShiftState is
            // currently 1.
            if (mShiftState == 1) {
                setIMECapMode(3, false);
            } else {
                setIMECapMode(1, false);
            }
            return;
        case 8:
            mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
            return;
        case -14:
            // Sends the key's label rather than its code, case-adjusted, with the same flag as
            // other character keys.
            sendKeyEvent(0xf000000 | adjustCase(key.label).charAt(0));
            break;
        case -21:
        case -20:
        case -19:
        case -18:
            defaultHandleKey(ButtonIndex);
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
            // Character keys pass through adjustCase first; only letters typed on the accent page
            // return to the primary SIP, so digits and symbols there keep this keyboard open.
            primaryCode = adjustCase(String.valueOf((char)primaryCode)).toString().codePointAt(0);
            sendKeyEvent(0xf000000 | primaryCode);
            if (mKeyboard.mPage == mKeyboard.mAccentPage &&
                    Character.isLetter(primaryCode)) {
                mHTCIMM.setSIPDelayed(HTCIMMData.mPortPrimarySIP, false, 100);
            }
            return;
        }
    }

    public void notify(int msgType, int wParam, String sParam) {
    }

    void setPage(int page) {
        // The saved previous page wins only when mRestartSIPPWD is set and the page lies in
        // 1..mTotalPage; otherwise the requested page is used.
        if (HTCIMMData.mRestartSIPPWD && mKeyboard.mPreviousPage > 0 && mKeyboard.mPreviousPage <= mKeyboard.mTotalPage) {
            page = mKeyboard.mPreviousPage;
        }

        // Same layout choice as page cycling in onClick: layout 2 for the accent page, 3 for page
        // 3, 1 otherwise.
        if (page == mKeyboard.mAccentPage) {
            mKeys = mKeyboard.setSplitKeyLayout(2);
        } else if (page == 3) {
            mKeys = mKeyboard.setSplitKeyLayout(3);
        } else {
            mKeys = mKeyboard.setSplitKeyLayout(1);
        }
        mKeyboard.setPage(page);
    }
}
