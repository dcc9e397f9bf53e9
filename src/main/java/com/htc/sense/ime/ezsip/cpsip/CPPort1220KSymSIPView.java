/*
 * Portrait 12/20-key symbol keyboard that swaps among several layouts. These are a math layout, a
 * layout loaded by numeric id on -54, and half- or full-width symbol layouts. startInput reads the
 * half-width preference, then opens either the symbol layout or the math layout. It opens the
 * symbol layout when the static mForceSwitchToSymbol is set, and clears that flag after one use.
 * Three category keys (-61, -52, -54) work like tabs. initPhonKeys finds them in the current
 * layout and toggles all three on; each switch then turns off the key of the category just shown.
 * onKeyDown carries out action keys, while onClick sends symbols through adjustCase or hides the
 * view.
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

/**
 * Symbol keyboard for portrait 12/20-key mode.
 */
public class CPPort1220KSymSIPView extends KeyboardView implements IHTCSIP {
    private final String TAG = "CPPort1220KSymSIPView";
    private HTCSIPData mMyData = new HTCSIPData();
    /**
     * No initializer, so it is false until startInput sets it. It chooses between the half-width
     * and full-width symbol layouts.
     */
    private boolean mHalfWidth;
    private String userPrefHalfKey = null;
    /**
     * Category keys cached from the current layout by initPhonKeys. Any of them is null when the
     * layout lacks it. They must be refetched after each setKeyboard, because they point at keys
     * of the layout that was loaded when they were cached.
     */
    private Key mSymMathKey, mSymPunKey, mSymOtherKey;

    // When set, the next startInput opens the symbol page
    public static boolean mForceSwitchToSymbol = false;

    public CPPort1220KSymSIPView(Context context) {
        super(context);
        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG, "CPPort1220KSymSIPView");
        mMyData.sipName = "Chinese Portrait 12/20Key Symbol";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 19;
    }

    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
        // init always starts from the math layout, so the first sipHeight is that layout's height.
        setKeyboard(R.xml.cp_p1220_math_symbol_sip, "cp_p1220_math_symbol_sip");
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
        // Single-line fields, or missing preferences or key, use half-width without reading the
        // stored value.
        if (!isSingleLine && mSharePref != null && userPrefHalfKey != null) {
            mHalfWidth = mSharePref.getBoolean(userPrefHalfKey, true);
        } else {
            mHalfWidth = true;
        }

        // The flag is static, so it is shared by every instance. It is consumed here and reset so
        // only one startInput opens the symbol page.
        if (mForceSwitchToSymbol) {
            switchToSymbolPage();
            mForceSwitchToSymbol = false;
        } else {
            // Default path: math layout with its category key shown as the active one.
            setKeyboard(R.xml.cp_p1220_math_symbol_sip, "cp_p1220_math_symbol_sip");
            initPhonKeys();
            if (mSymMathKey != null) {
                mSymMathKey.setToggle(false);
            }
        }
        setPage(1);
        // Height is read again because the layout chosen above may differ from the one loaded in
        // init.
        mMyData.sipHeight = mKeyboard.getHeight();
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
    protected void onKeyDown(int primiaryCode, int pos_x, int pos_y) {
        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + primiaryCode + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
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
                case -54:
                    // Loads the layout for the -54 key by resource id on page 1. It recaches the
                    // category keys and turns off the -54 key to mark it active.
                    setKeyboard(2131165196, "cp_p1220_math_symbol_sip");
                    mKeyboard.mPage = 1;
                    mKeyboard.setPage(mKeyboard.mPage);
                    initPhonKeys();
                    if (mSymOtherKey != null) {
                        mSymOtherKey.setToggle(false);
                    }
                    invalidateAll();
                    break;

                case -52:
                    // Returns to the math layout on page 1 and marks the math key as active.
                    setKeyboard(R.xml.cp_p1220_math_symbol_sip, "cp_p1220_math_symbol_sip");
                    mKeyboard.mPage = 1;
                    mKeyboard.setPage(mKeyboard.mPage);
                    initPhonKeys();
                    if (mSymMathKey != null) {
                        mSymMathKey.setToggle(false);
                    }
                    invalidateAll();
                    break;

                case -61:
                    switchToSymbolPage();
                    break;

                case -55:
                    // The width before the flip is kept so the preference is written only when the
                    // value changed.
                    boolean orgHWidth = mHalfWidth;
                    // switch between half-width and full-width layouts
                    if (mHalfWidth) {
                        setKeyboard(R.xml.cp_p1220_full_symbol_sip, "cp_p1220_full_symbol_sip");
                        mHalfWidth = false;
                    } else {
                        setKeyboard(R.xml.cp_p1220_symbol_sip, "cp_p1220_symbol_sip");
                        mHalfWidth = true;
                    }

                    // Category keys must be recached after setKeyboard. The -61 key is turned off
                    // because either width layout is that category.
                    initPhonKeys();
                    if (mSymPunKey != null) {
                        mSymPunKey.setToggle(false);
                    }
                    // Save the user's half-width symbol preference
                    if (!isSingleLine && mSharePref != null && userPrefHalfKey != null) {
                        if (orgHWidth != mHalfWidth) {
                            mSharePref.edit().putBoolean(userPrefHalfKey, mHalfWidth).apply();
                        }
                    }

                    if (IMELog.isLoggable(Log.INFO))
                        IMELog.i(false, TAG, "KEYCODE_SYMB_WIDTH mHalfWidth=" + mHalfWidth);

                    // A newly loaded layout restarts on page 1, and the width key's toggle shows
                    // the new width.
                    mKeyboard.mPage = 1;
                    mKeyboard.setPage(mKeyboard.mPage);
                    mKeyboard.getKey(-55).setToggle(mHalfWidth);
                    invalidateAll();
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

                case -21: // Right cursor
                    mHTCIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;

                case 8: // Backspace
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                    break;

                case 10: // Return
                    mHTCIMM.sendKeyChar('\n');
                    break;

                // Space only types a space character and stays on this keyboard.
                case 32: // Space
                    mHTCIMM.sendKeyChar(' ');
                    break;

                case -11: // back to primary sip
                    HTCIMMData.mForceUpdateSIP = true;
                    // Raises the forced-update flag before switching back to the portrait primary
                    // keyboard.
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

        // Action codes are handled in onKeyDown, so clicks on them do nothing here.
        switch (primiaryCode) {
        // Action keys
            case -11: // back to primary sip
            case -12: // switch page
            case -18: // Up cursor
            case -19: // Down cursor
            case -20: // Left cursor
            case -21: // Right cursor
            case -52:
            case -54:
            case -55:
            case -61:
            case 8: // Backspace
            case 10: // Return
            case 32: // Space
                break;

            case -4: // hide the input view
                mHTCIMM.mHTCIMMView.hideIMMView();
                break;

            default: // symbol keys
                // The code is cast to a char, passed through adjustCase, and the first code point
                // of the result is sent with the 0xf000000 bits added.
                primiaryCode = adjustCase(String.valueOf((char) primiaryCode)).toString().codePointAt(0);
                sendKeyEvent(primiaryCode | 0xf000000);
        }
    }

    @Override
    public void notify(int event_id, int event_value, String message) {
    }

    /**
     * Looks up the three category keys in the current layout and toggles every key found on.
     * Callers then turn one off to mark the shown category, so this must follow each setKeyboard.
     */
    void initPhonKeys() {
        mSymPunKey = mKeyboard.getKey(-61);
        mSymMathKey = mKeyboard.getKey(-52);
        mSymOtherKey = mKeyboard.getKey(-54);
        if (mSymPunKey != null) mSymPunKey.setToggle(true);
        if (mSymMathKey != null) mSymMathKey.setToggle(true);
        if (mSymOtherKey != null) mSymOtherKey.setToggle(true);
    }

    /**
     * When mRestartSIPPWD is set and the previous page lies in 1..mTotalPage, that page is used
     * instead. Example: previous page 2 of 3 opens page 2. Only the keyboard page is set here;
     * mKeys is not reassigned.
     */
    void setPage(int page) {
        if (HTCIMMData.mRestartSIPPWD) {
            if (mKeyboard.mPreviousPage > 0 && mKeyboard.mPreviousPage <= mKeyboard.mTotalPage) {
                page = mKeyboard.mPreviousPage;
            }
        }
        mKeyboard.setPage(page);
    }

    /**
     * Opens the half- or full-width symbol layout according to mHalfWidth, on page 1. The width
     * key's toggle shows the current width, and the -61 key is marked active. Used by the forced
     * path in startInput and by the -61 key.
     */
    private void switchToSymbolPage() {
        if (mHalfWidth) {
            setKeyboard(R.xml.cp_p1220_symbol_sip, "cp_p1220_symbol_sip");
        } else {
            setKeyboard(R.xml.cp_p1220_full_symbol_sip, "cp_p1220_full_symbol_sip");
        }
        mKeyboard.mPage = 1;
        mKeyboard.setPage(mKeyboard.mPage);
        mKeyboard.getKey(-55).setToggle(mHalfWidth);
        initPhonKeys();
        if (mSymPunKey != null) {
            mSymPunKey.setToggle(false);
        }
        invalidateAll();
    }
}
