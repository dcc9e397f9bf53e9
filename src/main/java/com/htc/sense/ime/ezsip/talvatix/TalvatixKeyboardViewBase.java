package com.htc.sense.ime.ezsip.talvatix;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;
import com.talvatix.BaseInputMethod.MNKeyboard;
import com.talvatix.BaseInputMethod.TalvatixKeyboardManager;

import java.util.List;

/**
 * Shared key handling for the four Talvatix views. SIP numbers 13 and 14 are landscape letters and
 * symbols, 25 and 26 are portrait letters and symbols. Subclasses set mSIP_ID, which is OR'd into
 * every internal key code.
 */
public class TalvatixKeyboardViewBase extends KeyboardView implements IHTCSIP {



    public TalvatixKeyboardViewBase(Context context) {
        super(context);
    }

    private final String TAG = "IndicKeyboardViewBase";

    /**
     * Repeat current key
     */
    @Override
    protected boolean repeatKey() {
        // mRepeatKeyIndex is not range-checked here; it is assumed to point at a valid key.
        Key key = mKeys[mRepeatKeyIndex];
        switch (key.codes[0]) {
            case 8:// Key.U_BACK_SPACE:
                if (HTCIMMData.mCurrIM == null) {
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                } else {
                    if (HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen != 0) {
                        mAutoPressCount++;
                        // After 5 auto-repeats with a composing word of 10 or more characters,
                        // composing is turned off and a single backspace is sent instead of
                        // deleting one character at a time.
                        if ((mAutoPressCount == 5 && HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= 10)) {
                            // Turn off IME composing and
                            // send Backspace key
                            mAutoPressDelCan = true;
                            sendKeyEvent(119144448);
                        } else {
                            // Short composing word: backspace goes to the input method so it edits
                            // the composition.
                            mHTCIMM.sendInternalKeyDownEvent(this.mSIP_ID | key.codes[0]);
                        }
                    } else {
                        // No composition, so a raw DEL is sent to the editor.
                        mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                    }
                }
                break;
            case -18:// Key.U_CURSOR_UP:
                mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case -20:// Key.U_CURSOR_LEFT:
                mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case -21:// Key.U_CURSOR_RIGHT:
                mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case -19:// Key.U_CURSOR_DOWN:
                mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case 32:// Key.U_SPACE:
                mHTCIMM.sendInternalKeyDownEvent(this.mSIP_ID | key.codes[0]);
                break;
            default:
                mHTCIMM.sendInternalKeyDownEvent(this.mSIP_ID | key.codes[0]);
                break;
        }
        return true;
    }

    private void invokeSymKeyBoard() {
        // Anything other than landscape, including an undefined orientation, selects the portrait
        // SIP 26. The 100 passed to setSIPDelayed delays the switch.
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            mHTCIMM.setSIPDelayed(14, false,
                    100);
        else
            mHTCIMM.setSIPDelayed(26, false,
                    100);
    }

    private void invokeABCKeyBoard() {
        // Same orientation rule as invokeSymKeyBoard: 13 in landscape, otherwise 25.
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            mHTCIMM.setSIPDelayed(13, false,
                    100);
        else
            mHTCIMM.setSIPDelayed(25, false,
                    100);
    }

    /**
     * It is called on touch down of this widget. That means the user has
     * touched the view but doesn't release it. Developer may override it to
     * show some effect in this function.
     *
     * @param ButtonIndex
     *            The index of the key that is touched.
     * @param pos_x
     *            The x position relative to the root view of SIP.
     * @param pos_y
     *            The y position relative to the root view of SIP.
     */
    public void onKeyDown(int ButtonIndex, int pos_x, int pos_y) {
        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length)
            return;
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(TAG, "[onKeyDown]: ButtonIndex=" + ButtonIndex +
                    ", pos_x=" + pos_x + ", pos_y=" +pos_y);
        }
        // Resets the key-changing threshold that notify 1003 sets to 0.
        mKeyChangingThreshold=150;
        // [START] Key modification
        Key key = mKeys[ButtonIndex];
        int keyID = key.codes[0];
        // mPage is 1-based. A key's code for page p is codes[p-1], used only when the key has at
        // least p codes. For example, with mPage 2 and codes {97, 65} the keyID is 65.
        if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
            keyID = key.codes[mKeyboard.mPage - 1];
        }

        switch (keyID) {
            case -21:// Key.U_CURSOR_RIGHT:
            case -20:// Key.U_CURSOR_LEFT:
            case -19:// Key.U_CURSOR_DOWN:
            case -18:// Key.U_CURSOR_UP:
                this.defaultHandleKey(ButtonIndex);
                break;
            case -1:// Key.U_SHIFT:
                mHTCIMM.sendInternalKeyEvent(124846080);
                showPreview(mKeyboard.getShiftKeyIndex(), false);
                break;

            // Backspace, enter and space are sent on touch down, and onClick skips them so they
            // are not sent twice.
            case 8:// Key.U_BACK_SPACE:
            case 10:
                this.mHTCIMM.sendInternalKeyEvent(keyID | this.mSIP_ID, key.codes);
                break;
            case 32:// Key.U_SPACE:
                this.mHTCIMM.sendInternalKeyEvent(keyID | this.mSIP_ID, key.codes);
                // space on the symbol keyboard returns to the letters keyboard
                if (TalvatixKeyboardManager.getInstance(mContext)
                        .isSymbolKeyboard(((MNKeyboard) getKeyboard()).getName())) {
                    // Only the symbol layout switches back after space; on the letters layout
                    // space just types.
                    invokeABCKeyBoard();
                }
                break;
            default:
                break;

        }
        // [END] Key modification
    }

    @Override
    protected void onKeyUp(int ButtonIndex, int pos_x, int pos_y) {
        super.onKeyUp(ButtonIndex, pos_x, pos_y);
    }

    @Override
    protected void onKeyUp_RepeatMode(int ButtonIndex, int pos_x, int pos_y) {
        super.onKeyUp_RepeatMode(ButtonIndex, pos_x, pos_y);
    }

    /**
     * It is called when the up-event happens on this widget.
     *
     * @param ButtonIndex
     *            The index of the key that is touched.
     * @param pos_x
     *            The x position relative to the root view of SIP.
     * @param pos_y
     *            The y position relative to the root view of SIP.
     */
    public void onClick(int ButtonIndex, int pos_x, int pos_y) {
        if (ButtonIndex < 0 || ButtonIndex >= mKeys.length)
            return;
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + ButtonIndex +
                    ", pos_x=" + pos_x + ", pos_y=" +pos_y);
        }
        // [START] Key modification
        Key key = mKeys[ButtonIndex];
        // mKeys is not checked for null in onKeyDown, but it is here.
        if (key == null || key.codes == null) {
            if (IMELog.isLoggable(Log.DEBUG))
                IMELog.w(false, TAG, "[onClick] key == null || key.codes == null");
            return;
        }
        int keyID = key.codes[0];
        if (key.codes.length >= mKeyboard.mPage && mKeyboard.mPage > 0) {
            keyID = key.codes[mKeyboard.mPage - 1];
        }
        switch (keyID) {
            case -30:// Key.U_SMILEY:
                // HTCIMMData.mCurrIM may be null here, as in repeatKey, which also checks it.
                if (HTCIMMData.mCurrIM != null
                        && HTCIMMData.mCurrIM.getInputMethodData().imID == 7)// Shumei/Shuben smiley key
                    sendKeyEvent(119209984);
                else
                    sendKeyEvent(119275520);
                // A long press opens SIP 5 in portrait or 15 otherwise. A short press forces a
                // refresh and opens the symbols keyboard.
                if (mLongPress) {
                    if (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT)
                        mHTCIMM.setSIP(5, false);
                    else
                        mHTCIMM.setSIP(15, false);
                } else {
                    //reset
                    HTCIMMData.mForceUpdateSIP = true;
                    invokeSymKeyBoard();
                }
                break;
            case 32:// Key.U_SPACE:
            case -1:// Key.U_SHIFT:
            case 8:// Key.U_BACK_SPACE:
            case 10:
                break;
            case 46:
            case 2404:
            case 2405:
                if (mLongPress
                        && HTCIMMData.mIsVoiceInputEnable
                        && key.codes[key.codes.length - 1] == -31) {
                    sendKeyEvent(119275520);
                    invokeVoiceInput();
                } else {
                    mHTCIMM.sendInternalKeyEvent(keyID | this.mSIP_ID, key.codes);
                }
                break;
            case -16:// Key.U_GLOBE:
                sendKeyEvent(119275520);
                mHTCIMM.doLanguageOptionDelayed(100);
                break;
            case -4:// Key.U_HIDE:
                this.mHTCIMM.mHTCIMMView.hideIMMView();
                break;
            case -11:// Key.U_CHANGE:
                sendKeyEvent(119275520);
                invokeABCKeyBoard();
                break;
            case -2:// Key.U_ALPHA:
                sendKeyEvent(119275520);
                invokeSymKeyBoard();
                break;
            case 44:
                if (mLongPress
                        && key.codes[key.codes.length - 1] == -28) {// Key.U_GLOBE_LP
                    sendKeyEvent(119275520);
                    launchSettings();
                } else {
                    mHTCIMM.sendInternalKeyEvent(keyID | this.mSIP_ID, key.codes);
                }
                break;

            default:
                mHTCIMM.sendInternalKeyEvent(keyID | this.mSIP_ID, key.codes);
                break;
        }
        // [END] Key modification
    }

    @Override
    public void switchPage(Key key) {
        // Page switching is done by sending the same internal event as shift, followed by a
        // redraw.
        mHTCIMM.sendInternalKeyEvent(124846080);
        invalidateAll();
    }

    /**
     * Handle the message from HTCInputMethodService.
     *
     * @param indicator
     *            The indication of the message, typically is notification ID.
     * @param status
     *            The message body, typically is the status of the defined ID.
     * @param text
     *            Display text. The content of this parameter depends on the
     *            notification. For example: the system may indicate whether the
     *            EZ-Symbol is selected.
     */
    public void notify(int indicator, int status, String text)
    {
        switch (indicator)
        {
            // 1001 switches to the SIP given by status, 1002 restarts the session, and 1003
            // rebuilds the layout and clears the key-changing threshold.
            case 1001:
                mHTCIMM.setSIPfromNotify(status, false);
                break;
            case 1002:
                startInput();
                break;
            case 1003:
                updateLayout();
                mKeyChangingThreshold = 0;
            break;
        }
    }

    public void updateLayout()
    {
        adjustButtons();
        List<Key> keys = mKeyboard.getKeys();
        // mKeys is rebuilt from the keyboard's list, so index-based lookups match the adjusted
        // layout.
        mKeys = keys.toArray(new Key[keys.size()]);
        invalidateAll();
    }

    protected void adjustButtons()
    {
        boolean isAdjust = false;
        // show the smiley key or the symbol key in row 4
        if (HTCIMMData.mShowSmileyKey)
            isAdjust = !mKeyboard.showGroupedKey(4, -30, 0);
        else
            isAdjust = !mKeyboard.showGroupedKey(4, -2, 0);
        if (isAdjust) {
            List<Key> keys = mKeyboard.getKeys();
            mKeys = keys.toArray(new Key[keys.size()]);
        }
    }

    public HTCSIPData getSIPData() {
        // Returns null here; each subclass returns its own data.
        return null;
    }

    public void init(HTCIMEService htcIMM) {
    }

    public void restartInput() {
    }

    public void setStatusIcon() {
    }

    public void onCursorChanged() {
    }

}
