/*
 * Portrait QWERTY symbol keyboard with a half-width and a full-width layout, chosen by
 * mSymbHalfWidth. The flag is read from shared preferences on each startInput and written back
 * when the width key flips it. Each key index is mapped to the code for the current page.
 * onKeyDown carries out cursor, delete, return, space, width, page and back-to-primary actions.
 * onClick ignores those codes and sends symbol characters or hides the view. AddWordDisableButtons
 * sets mAddWordFlag, and while that flag is set space does nothing.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;

public class CPPortQweSymSIPView extends KeyboardView implements IHTCSIP {

    private final String TAG = "CPPortQweSymSIPView";
    private HTCSIPData mMyData = new HTCSIPData();
    /**
     * Defaults to half-width until startInput reads the stored preference.
     */
    private boolean mSymbHalfWidth = true;
    /**
     * Preference key read in startInput. While it is null, the toggle does not persist its change.
     */
    private String userPrefHalfKey = null;

    public CPPortQweSymSIPView(Context context) {
        super(context);
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(false, TAG, "CPPortQweSymSIPView");
        }
        mMyData.sipName = "Portrait Qwerty Symbol";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 20;
    }

    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        // init always loads the half-width layout, so the first sipHeight is that layout's height.
        setKeyboard(R.xml.cp_qwe_symbol_sip, "cp_qwe_symbol_sip");
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        mSIP_ID = 0;
        mSIP_LP_ID = 251658240;
    }

    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    @Override
    public void startInput() {
        super.startInput();

        // Retrieve the user's half-width symbol preference
        userPrefHalfKey = getResources().getString(R.string.user_last_pref_half_width);
        // Single-line fields, or missing preferences or key, fall back to half-width without
        // reading the stored value.
        if (!isSingleLine && mSharePref != null && userPrefHalfKey != null) {
            mSymbHalfWidth = mSharePref.getBoolean(userPrefHalfKey, true);
        } else {
            mSymbHalfWidth = true;
        }


        // Resource id and layout name are chosen by the same flag so they always stay paired.
        setKeyboard(
                mSymbHalfWidth ?
                        R.xml.cp_qwe_symbol_sip :
                        R.xml.cp_qwe_full_symbol_sip,
                mSymbHalfWidth ?
                        "cp_qwe_symbol_sip" :
                        "cp_qwe_full_symbol_sip"
                        );
        // Height is read again because the full-width layout may differ from the one loaded in
        // init.
        mMyData.sipHeight = mKeyboard.getHeight();

        // setPage runs after the layout is loaded so the split key list comes from that layout.
        setPage(1);
        // getKey returns null when the layout has no width key; the check avoids a failure on such
        // a layout.
        Key halfKey = mKeyboard.getKey(-55);
        if (halfKey != null) {
            halfKey.setToggle(mSymbHalfWidth);
        }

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

    /**
     * Only sets mAddWordFlag. In this class the flag gates just the space key in onKeyDown.
     */
    public void AddWordDisableButtons(boolean check) {
        mAddWordFlag = check;
    }

    @Override
    protected void onKeyDown(int primiaryCode, int pos_x, int pos_y) {
        Key key = null;
        // The argument is an index into mKeys; out-of-range indexes are ignored.
        if (primiaryCode >= 0 && primiaryCode < mKeys.length) {
            key = mKeys[primiaryCode];
            primiaryCode = key.codes[0];

            // Use the code for the current page if the key defines one
            if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
                primiaryCode = key.codes[mKeyboard.mPage - 1];
            }


            switch (primiaryCode) {
            // Action keys
                case -18: // Up cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                    break;

                case -19: // Down cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;

                case -20: // Left cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;

                case -21: // Right cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;

                case -55: // Half/full width toggle
                    // Flips the width and persists it under the same conditions startInput uses to
                    // read it.
                    mSymbHalfWidth = !mSymbHalfWidth;

                    // Save the user's half-width symbol preference
                    if (!isSingleLine && mSharePref != null && userPrefHalfKey != null) {
                        mSharePref.edit().putBoolean(userPrefHalfKey, mSymbHalfWidth).apply();
                    }

                    // Loads the layout matching the new width.
                    if(mSymbHalfWidth) {
                        setKeyboard(R.xml.cp_qwe_symbol_sip, "cp_qwe_symbol_sip");
                    } else {
                        setKeyboard(R.xml.cp_qwe_full_symbol_sip, "cp_qwe_full_symbol_sip");
                    }
                    // A newly loaded layout restarts on page 1. mKeys is reassigned from the split
                    // layout so later indexes refer to the new keys.
                    mKeyboard.mPage = 1;
                    mKeys = mKeyboard.setSplitKeyLayout(mKeyboard.mPage);
                    mKeyboard.setPage(mKeyboard.mPage);
                    
                    mKeyboard.getKey(-55).setToggle(mSymbHalfWidth);
                    invalidateAll();
                    break;

                case 8: // Backspace
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                    break;

                case 10: // Return
                    mHTCIMM.sendKeyChar('\n');
                    break;

                case 32: // Space
                    // Outside add-word mode, space sends the space event and returns to the
                    // portrait primary keyboard. In add-word mode it does nothing.
                    if (!mAddWordFlag) {
                        sendKeyEvent(251658272);
                        mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);
                    }
                    break;

                case -11: // back to primary sip
                    // Raises the forced-update flag before switching back to the portrait primary
                    // keyboard.
                    HTCIMMData.mForceUpdateSIP = true;
                    mHTCIMM.setSIP(HTCIMMData.mPortPrimarySIP, false);
                    break;

                case -12: // switch page
                    switchPage(key);
                    break;
            }
        }
    }

    @Override
    public void onClick(int primiaryCode, int pos_x, int pos_y) {
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + primiaryCode + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
        }

        Key key = mKeys[primiaryCode];
        primiaryCode = key.codes[0];
        // Use the code for the current page if the key defines one
        if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
            primiaryCode = key.codes[mKeyboard.mPage - 1];
        }

        // Action codes, including -11, take no action on click because onKeyDown already handles
        // them.
        switch (primiaryCode) {
        // Action keys
            case -18: // Up cursor
            case -19: // Down cursor
            case -20: // Left cursor
            case -21: // Right cursor
            case -55: // Half/full width toggle
            case 8: // Backspace
            case 10: // Return
            case 32: // Space
            case -12: // switch page
                break;

            case -4: // hide the input view
                mHTCIMM.mHTCIMMView.hideIMMView();
                break;

            case -11: // back to primary sip
                break;

            default: // symbol keys
                // The symbol's code is combined with the 0xf000000 bits before being sent.
                sendKeyEvent(primiaryCode | 0xf000000);
        }
    }

    @Override
    public void notify(int event_id, int event_value, String message) {
    }

    /**
     * When mRestartSIPPWD is set and the previous page lies in 1..mTotalPage, that page replaces
     * the requested one. Example: previous 0 keeps page 1. mKeys is then rebuilt for the chosen
     * page.
     */
    void setPage(int page) {
        if (HTCIMMData.mRestartSIPPWD) {
            if (mKeyboard.mPreviousPage > 0 && mKeyboard.mPreviousPage <= mKeyboard.mTotalPage) {
                page = mKeyboard.mPreviousPage;
            }
        }
        mKeys = mKeyboard.setSplitKeyLayout(page);
        mKeyboard.setPage(page);
    }
}
