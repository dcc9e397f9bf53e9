/*
 * Landscape QWERTY symbol keyboard for the input method. init loads a starting layout and records
 * its height. startInput reads the saved half/full-width choice, reloads the matching layout and
 * opens a page. Each key event is first mapped from a key index to the key's code for the current
 * page. onKeyDown carries out action keys: cursor moves, delete, return, space, the width toggle,
 * page switching and the return to the primary keyboard. onClick ignores those action codes; it
 * sends symbol characters or hides the view. mSymbHalfWidth picks which of two layout resources
 * setKeyboard loads, and it is written back to shared preferences whenever the toggle flips it.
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
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;

/**
 * Symbol keyboard for landscape QWERTY mode.
 */
public class CPLandQweSymSIPView extends KeyboardView implements IHTCSIP {

    private final String TAG = "CPLandQweSymSIPView";
    /**
     * Descriptor returned by getSIPData. The constructor sets its name, package and id, and init
     * adds the height.
     */
    private HTCSIPData mMyData = new HTCSIPData();
    /**
     * True selects the half-width layout. It stays at this default until startInput reads the
     * stored preference.
     */
    private boolean mSymbHalfWidth = true;
    /**
     * Preference key read in startInput. While it is null, the toggle in onKeyDown does not
     * persist its change.
     */
    private String userPrefHalfKey = null;

    public CPLandQweSymSIPView(Context context) {
        super(context);
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(false, TAG, "CPLandQweSymSIPView");
        }
        mMyData.sipName = "Landscape Qwerty Symbol";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 8;
    }

    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        setKeyboard();
        // Height comes from the layout loaded just above, which uses the default half-width
        // choice.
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
        // Single-line fields, or missing preferences or key, skip the stored value and fall back
        // to half-width.
        if (!isSingleLine && mSharePref != null && userPrefHalfKey != null) {
            mSymbHalfWidth = mSharePref.getBoolean(userPrefHalfKey, true);
        } else {
            mSymbHalfWidth = true;
        }

        // The layout is reloaded only after mSymbHalfWidth is settled, so setPage splits the keys
        // of the matching layout.
        setKeyboard();
        setPage(1);

        // getKey returns null when the layout has no width-toggle key; the check keeps startInput
        // from failing on such a layout.
        Key halfKey = mKeyboard.getKey(-55);
        if (halfKey != null) {
            halfKey.setToggle(mSymbHalfWidth);
        }

        invalidateAll();
    }

    // Half-width or full-width symbol layout
    private void setKeyboard() {
        // Chooses between two layout resource ids by the width flag; true loads the first one.
        setKeyboard(new Keyboard(mContext, mSymbHalfWidth ? 2131165193
                : 2131165192));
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
    protected void onKeyDown(int primiaryCode, int pos_x, int pos_y) {
        Key key = null;
        // The argument is an index into mKeys, not a character code; indexes outside the array are
        // ignored.
        if (primiaryCode >= 0 && primiaryCode < mKeys.length) {
            key = mKeys[primiaryCode];
            primiaryCode = key.codes[0];

            // Use the code for the current page if the key defines one
            if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
                primiaryCode = key.codes[mKeyboard.mPage - 1];
            }

            switch (primiaryCode) {
                case -21: // Right cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case -18: // Up cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case -19: // Down cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case -20: // Left cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case -55: // Half/full width toggle
                    // Flips the width, then persists it under the same conditions startInput uses
                    // when reading it.
                    mSymbHalfWidth = !mSymbHalfWidth;

                    // Save the user's half-width symbol preference
                    if (!isSingleLine && mSharePref != null && userPrefHalfKey != null) {
                        mSharePref.edit().putBoolean(userPrefHalfKey, mSymbHalfWidth).apply();
                    }
                    setKeyboard();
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
                    // In add-word mode space does nothing here. Otherwise it sends the space event
                    // and returns to the landscape primary keyboard.
                    if (!mAddWordFlag) {
                        sendKeyEvent(251658272);
                        mHTCIMM.setSIP(HTCIMMData.mLandPrimarySIP, false);
                    }
                    break;

                case -11: // back to primary sip
                    // Raises the forced-update flag before switching back to the landscape primary
                    // keyboard.
                    HTCIMMData.mForceUpdateSIP = true;
                    mHTCIMM.setSIP(HTCIMMData.mLandPrimarySIP, false);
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

        // Maps the index to a page code the same way onKeyDown does.
        Key key = mKeys[primiaryCode];
        primiaryCode = key.codes[0];
        // Use the code for the current page if the key defines one
        if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
            primiaryCode = key.codes[mKeyboard.mPage - 1];
        }

        // Action codes are already handled in onKeyDown, so a click on them does nothing. Only -4
        // and symbol keys act here.
        switch (primiaryCode) {
        // Action keys
            case -21: // Right cursor
            case -20: // Left cursor
            case -19: // Down cursor
            case -18: // Up cursor
            case -11: // back to primary sip
            case -12: // switch page
            case -55: // Half/full width toggle
            case 8: // Backspace
            case 10: // Return
            case 32: // Space
                break;

            case -4: // hide the input view
                mHTCIMM.mHTCIMMView.hideIMMView();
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
     * the requested one. Example: requested 1, previous 3 of 4 opens page 3; previous 0 keeps page
     * 1. mKeys is then rebuilt for the chosen page.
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
