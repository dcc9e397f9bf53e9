/*
 * Drives the PinYin QWERTY soft keyboard for either the TouchPal engine or the XT9 path, chosen in
 * init from the stored preference. For TouchPal, onKeyDown first runs quickPressCheck, which sets
 * mRCMode from the time between PinYin presses. The PYPQwertySIP$1 handler that startInput
 * installs then reads mRCMode and mSepKeyIdx to encode where on a key the touch landed. With
 * misstype correction on, PinYin keys are sent on key down with coordinates; otherwise they go out
 * on key up. mLastEventState ties successive presses together.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.os.SystemClock;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.KeyInputBufHandler;

public class PYPQwertySIP extends CEZSipView implements IHTCSIP {

    private final String TAG = "PYPQwertySIP";

    private HTCSIPData mMyData = new HTCSIPData();

    /**
     * Installed as the engine's key handler only in TouchPal mode; it depends on mRCMode and
     * mSepKeyIdx set by this view.
     */
    KeyInputBufHandler.KeyInitListener mHandler = new PYPQwertySIP$1(this);

    CEZSipView.KeyMappingCharsCallback mPYMappingCB = new PYPQwertySIP$2(this);

    private Keyboard.Key mKey;

    @Override
    public void init(HTCIMEService htcIme) {
        mHTCIMM = htcIme;

        setKeyboard(R.xml.py_pqwerty_sip, "py_pqwerty_sip");

        // The handler's rc_common_w, rc_common_h and rc_fast_w divisors are key fields, so they
        // must be non-zero on every key that can be mapped.
        getKeyboard().calcReginoalCorrect();
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();

        // SIP ID
        mSIP_ID = 50331648;
        mSIP_LP_ID = 251658240;
        
        // check TouchPal on/off
        mbIsTouchPal = (9 == HTCIMMData.mPortSIPPreferredIME[13]);
    }

    public PYPQwertySIP(Context context) {
        super(context);

        mMyData.sipName = "PinYin Qwerty";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 13;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }

    /**
     * Both branches end with the layout reloaded, split, and loaded into the DAM when one exists.
     */
    @Override
    public void startInput() {
        super.startInput();

        // TouchPal language table
        if (mbIsTouchPal) {
            initLanguageDB_TP(mMyData);
            HTCIMMData.mCurrIM.setKeyHandlerCB(mHandler);
        } else {
            mAddMapKeyCount = 0;
            setKeyMappingCharsCB(mPYMappingCB);

            initKeyboardDB(mMyData);
            initLanguageDB(mMyData);
            initDefaultSetting(mMyData);
        }

        setKeyboard(R.xml.py_pqwerty_sip, "py_pqwerty_sip");
        mMyData.sipHeight = mKeyboard.getHeight();
        initDefaultSetting(mMyData);
        adjustButtons();
        // mKeys is replaced by the split layout, style 2 when the switcher holds other than one
        // SIP and 1 otherwise, so key indexes refer to this array from here on.
        mKeys = mKeyboard
                .setSplitKeyLayout((mHTCIMM.getSIPSwitcher().getSIPCount() != 1) ? 2
                        : 1);
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        setStatusIcon();

        if (mHTCIMM.getDAM() != null) {
            mHTCIMM.getDAM().loadKeyboard(
                    HtcDAM.getDAMId(0, 3),
                    mKeys);
        }

        invalidate();
    }

    @Override
    public void restartInput() {

    }

    @Override
    public void finishInput() {
        releaseDefaultSetting(mMyData);
        closing();
        super.finishInput();
    }

    @Override
    public void setStatusIcon() {
    }

    @Override
    public void onCursorChanged() {
    }

    private boolean isPinYinSymb(Keyboard.Key key) {
        boolean isPinYin = false;
        int keyCode = key.codes[0];
        if ((keyCode >= 'a' && keyCode <= 'z')) {
            isPinYin = true;
        }
        // PinYin separator
        if (239 == keyCode) {
            isPinYin = true;
        }
        return isPinYin;
    }

    /**
     * The quick-press check runs before any sending, so the mRCMode read by the TouchPal handler
     * already reflects this press.
     */
    protected void onKeyDown(int button, int x, int y) {
        if (button < 0 || button >= mKeys.length)
            return;
        mKey = mKeys[button];

        boolean is_py_symb = isPinYinSymb(mKey);

        // logic of calculating if this action is a quick-press action
        quickPressCheck(mKey, x, y, 350, is_py_symb);

        // -999 means the key has no XT9 index mapping
        int xt9Button = (mKey.mXT9IdxMap == -999) ? button
                : mKey.mXT9IdxMap;
        // TouchPal misstype correction
        if (mbIsTouchPal) {
            if (1 == HTCIMMData.mEnableMisstypeCorrection) {
                if (isPinYinSymb(mKey)) {
                    // Stamping mLastQPTime with this press's down time makes the next PinYin press
                    // measure its gap from here.
                    mLastEventState.mLastQPTime = mDownTime;
                    mLastEventState.mLastSendKey = true;
                    // The separator sends 239 instead of its index, and its index is saved so the
                    // handler can measure where on the separator the touch landed.
                    if (239 == mKey.codes[0]) {
                        mSepKeyIdx = button;
                        xt9Button = 239;
                    }
                    sendKeyEvent(xt9Button | mSIP_ID, x, y);
                }
                else {
                    super.onKeyDown(button, x, y);
                    mLastEventState.mLastDownBtnIndex = button;
                }
            } else {
                // Without correction, TouchPal PinYin keys do nothing here and are sent on key up;
                // only the separator index is recorded.
                if (239 == mKey.codes[0]) {
                    mSepKeyIdx = button;
                }
                else {
                    super.onKeyDown(button, x, y);
                    mLastEventState.mLastDownBtnIndex = button;
                }
            }

        }
        else {
            // On the XT9 path the separator sends a fixed event on key down, and letter keys still
            // reach the base key-down handler.
            if (239 == mKey.codes[0]) {
                sendKeyEvent(121831424);
            } else {
                super.onKeyDown(button, x, y);
                mLastEventState.mLastDownBtnIndex = button;
            }
        }
    }

    /**
     * Handles the release of a key.
     *
     * @param button
     *            key index number
     */
    @Override
    protected void onKeyUp(int button, int x, int y) {
        // With TouchPal correction on, PinYin keys were already sent on key down, so key up sends
        // nothing for them.
        if (button < 0 || button >= mKeys.length)
            return;
        mKey = mKeys[button];

        int xt9Button = (mKey.mXT9IdxMap == -999) ? button
                : mKey.mXT9IdxMap;
        if (!handleAccent(mKey, x, y)) {
            checkReturnMMR(mKey.codes[0]);

            // TouchPal misstype correction
            if (isPinYinSymb(mKey)) {
                if (mbIsTouchPal) {
                    if (1 != HTCIMMData.mEnableMisstypeCorrection) {
                        if (239 == mKey.codes[0]) {
                            mSepKeyIdx = button;
                            xt9Button = 239;
                        }
                        sendKeyEvent(xt9Button | mSIP_ID, x, y);
                    }
                } else {
                    sendKeyEvent(xt9Button | mSIP_ID, x, y);
                }
            }
            else {
                super.onKeyUp(button, x, y);
            }
            // Recorded for every key that gets here, so the next quickPressCheck compares against
            // this key.
            mLastEventState.mLastDownBtnIndex = button;
        }
    }

    /**
     * Only command 101 with param 1 or 5 in TouchPal mode resets the quick-press mode; 1001
     * switches the SIP and 1002 restarts input.
     */
    public void notify(int cmd_id, int cmd_param, String cmd_str) {
        switch (cmd_id) {
            case 101:
                if (mbIsTouchPal) {
                    switch (cmd_param) {
                        case 1:
                        case 5: {
                            if (IMELog.isLoggable(3))
                                IMELog.d(false, TAG,
                                        "[notify]ACTION_SIP_UPDATE_STATUS startinput, next_prediction");

                            mRCMode = 0;
                            break;
                        }
                    }
                }

                break;

            case 1001:
                mHTCIMM.setSIPfromNotify(cmd_param, false);
                break;
            case 1002:
                startInput();
                break;
        }
    }

    // quick-press detection for TouchPal
    private boolean quickPressCheck(Keyboard.Key key, int x, int y, int timeOutFast,
            boolean is_pinyin) {
        // Only TouchPal presses are checked; the XT9 path leaves mRCMode untouched.
        int old_rc_mode = mRCMode;

        if (mbIsTouchPal) {
            if (is_pinyin) {

                // 255 marks no earlier press. After that, or after a key that is not PinYin,
                // timing restarts at mode 0.
                if (mLastEventState.mLastDownBtnIndex == 255
                        || !isPinYinSymb(mKeys[mLastEventState.mLastDownBtnIndex])) {
                    mLastEventState.mLastQPTime = 0;
                    // reset quick-press state after a non-PinYin key
                    mRCMode = 0;
                }
                else {
                    // Example with the 350 ms threshold: last press at 1000 ms, now 1200 gives
                    // delta 200 and mode 2; at 1400, delta 400 gives mode 1 only if the mode was
                    // 0. A gap of 550 ms or more leaves the mode unchanged.
                    long now = SystemClock.uptimeMillis();
                    long delta = now - mLastEventState.mLastQPTime;

                    if (delta < timeOutFast) {
                        mRCMode = 2;
                    }
                    else if (delta < 550
                            && mRCMode == 0) {
                        mRCMode = 1;
                    }
                }

                // The engine is told only when the mode actually changes.
                if (old_rc_mode != mRCMode) {
                    sendKeyEvent(121700353);
                }
            }
            else {
                // reset quick-press state after a non-PinYin key
                mRCMode = 0;
                mLastEventState.mLastQPTime = 0;
            }
        }
        return true;
    }

    /**
     * Feeds two key-down events at fixed indexes and coordinates, so mKeys must have more than 16
     * entries.
     */
    void simulate_key_test()
    {

        onKeyDown(16, 557, 107);
        onKeyDown(4, 372, 38);
    }

}
