/*
 * Serves as a portrait 12-key phone keypad soft keyboard. It picks a keyboard layout by language,
 * and on startInput it sets up space type, prediction mode and shift state from the input method
 * type, then sends setup commands. onClick dispatches on a key's first code: negative codes switch
 * keyboards or open language options, voice input or settings, punctuation is sent as a
 * terminator, and other keys are sent by index. In multitap mode, onClick, onKeyDown, repeatKey
 * and handleAccent share mMultiTapHandler.mLastMultitapKeyIndex, where 65535 and 65534 mark "no
 * key" and an accent entry.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.latinim.FeatureLongPressControl;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.CharTransfer;
import com.htc.sense.ime.util.IMELog;

import java.util.Locale;

public class Port12KeySIPView extends EZSIPView implements IHTCSIP {

    private static final String TAG = "Port12KeySIPView";

    /**
     * Keyboard descriptor returned by getSIPData; its name and ID are fixed here, and sipHeight is
     * refreshed from mKeyboard in init and startInput.
     */
    private HTCSIPData mMyData;
    /**
     * Set only when setKeyboardbyLang picks a Greek layout (language 17); startInput, finishInput
     * and the -4 key use it to lock or restore the shift key.
     */
    private boolean mGreekKB;

    public Port12KeySIPView(Context context) {
        super(context);
        mMyData = new HTCSIPData();
        mGreekKB = false;
        if (IMELog.isLoggable(2))
            IMELog.i(false, TAG, "Port12KeySIPView");
        mMyData.sipName = "Portrait Phone Keypad";
        mMyData.sipID = 1;
    }

    /**
     * Builds the keyboard for the current language before reading its height, so mKeyboard is set
     * by the time sipHeight is taken; the two IDs are later ORed with key indexes when commands
     * are sent.
     */
    public void init(HTCIMEService currentIMM) {
        mHTCIMM = currentIMM;
        setKeyboardbyLang(HTCIMMData.mLanguage);
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();

        mSIP_ID = 16777216;
        mSIP_LP_ID = 67108864;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }

    /**
     * Maps a language code to a layout, falling back to p12_sip. mGreekKB is cleared first so
     * leaving Greek resets it. Example: language 17 with input method type 26 selects p12_el_sms
     * and sets mGreekKB.
     */
    private void setKeyboardbyLang(int language) {
        int xmlID = R.xml.p12_sip;
        mGreekKB = false;

        switch (language) {
        case 6:
            xmlID = R.xml.p12_ru;
            break;
        case 14:
            xmlID = R.xml.p12_ar;
            break;
        case 17:
            if (26 == HTCIMMData.mInputMethodType) {
                xmlID = R.xml.p12_el_sms;
            } else {
                xmlID = R.xml.p12_el;
            }
            mGreekKB = true;
            break;
        case 24:
            xmlID = R.xml.p12_bg;
            break;
        case 30:
            xmlID = R.xml.p12_kk;
            break;
        case 31:
            xmlID = R.xml.p12_uk;
            break;
        case 32:
            xmlID = R.xml.p12_he;
            break;
        default:
            break;
        }

        // reuse the current keyboard when layout, qwerty type and width are unchanged
        if (mKeyboard != null && xmlID == mKeyboard.mXmlID
                && mKeyboard.mQwertyType == HTCIMMData.sQwertyType
                && mKeyboard.getWidth() == HTCIMMData.mDisplayWidth) {
            // Same layout, type and width: keep the Keyboard object and refresh only its keys.
            updateKeys();
        } else {
            // Any change builds a fresh keyboard from the chosen XML.
            setKeyboard(new Keyboard(mContext, xmlID));
        }
    }

    public void startInput() {
        super.startInput();
        // With no current key, shiftStateCheck does nothing until a key is pressed.
        mCurrentKey = -1;

        // Default space type; the switch below changes it to 2 or 3 for some input method types.
        spaceType = 1;

        int lang = HTCIMMData.mLanguage;
        mAutoCapMode = HTCIMMData.mAutoCapMode; // get auto cap setting during restart input.
        setKeyboardbyLang(lang);
        
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        mMyData.sipHeight = mKeyboard.getHeight();
        // The previous case is kept only when the last keyboard was the symbol one and the view is
        // still visible; otherwise case resets to 1.
        if (!HTCIMMData.mLastSipIsSymbol || !HTCIMMView.getIMMViewVisible()) {
            mShiftState = 1;
        }
        mAddWordFlag = false;

        // Starts from the saved prediction mode, but each listed input method type except 26
        // forces multitap; type 18 also sets mAddWordFlag, which disables the -8 key in
        // setKeyStatus.
        boolean smartFirstFlag = getPredictionMode();
        switch (HTCIMMData.mInputMethodType) {
        case 2:
            spaceType = 2;
            smartFirstFlag = false;
            break;
        case 5:
            spaceType = 3;
            smartFirstFlag = false;
            break;
        case 11:
            smartFirstFlag = false;
            break;
        case 17:
            spaceType = 2;
            smartFirstFlag = false;
            break;
        case 18:
            mAddWordFlag = true;
            smartFirstFlag = false;
            break;
        case 19:
            smartFirstFlag = false;
            break;
        case 21:
            spaceType = 2;
            smartFirstFlag = false;
            break;
        case 26:
            // Greek with input method type 26 turns on character transfer, disables the shift key
            // and locks case state 3, leaving smartFirstFlag as it was.
            if (mGreekKB) {
                CharTransfer.setTransferable(true);
                mKeyboard.mShiftKey.setEnable(false);
                mShiftState = 3;
            }
            break;
        default:
            break;
        }

        setSpaceKeyLayout();
        adjustButtons();
        setKeyStatus();

        HTCIMMData.mCurrIM.setKDB(lang, 1);
        // Prediction starts on only if it is enabled globally and this input type did not force it
        // off.
        setPredictionMode(HTCIMMData.isPredictionEnabled() && smartFirstFlag, false);

        // The language's system locale from LDBInfo is ORed into the low bits of the command.
        sendKeyEvent(0x70f0000 | LDBInfo.GetSysLocale(lang));
        sendKeyEvent(118947840);

        InitHTCFeature();
        // Initial case comes from auto-cap, starting from the case kept or locked above, applied
        // after the keyboard and language are set up.
        setIMECapMode(doAutoCapCheck(mShiftState), true);

        clearWCL();
        setStatusIcon();
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions,
                HTCIMMData.mInputFieldAttribute.inputType);
        invalidateAll();
    }

    /**
     * Does nothing; notify id 1002 resets the view by calling startInput.
     */
    public void restartInput() {
    }

    /**
     * Restores the Greek keyboard state.
     */
    public void finishInput() {
        // Undoes the Greek setup that startInput may have applied: shift key enabled again and
        // case back to 1.
        if( mGreekKB ) {
            mKeyboard.mShiftKey.setEnable(true);
            setIMECapMode(1, false);
        }
        closing();        
        super.finishInput();
    }

    /**
     * Empty here, though startInput and the -8 key call it.
     */
    public void setStatusIcon() {
    }

    /**
     * A forced check runs auto-cap starting from case 1; otherwise the case is rechecked against
     * the last key pressed.
     */
    public void onCursorChanged() {
        if (HTCIMMData.mForceAutoCapCheck) {
            setIMECapMode(doAutoCapCheck(1), false);
        } else {
            shiftStateCheck();
        }
    }

    /**
     * Case state 2 drops to 1 when the last key is not a letter or prediction is on. After a
     * backspace (8), newline (10) or space (32), auto-cap decides the case. setIMECapMode is
     * called only when the result differs.
     */
    protected void shiftStateCheck() {
        if (mCurrentKey != -1) {
            Keyboard.Key key = mKeys[mCurrentKey];

            if (IMELog.isLoggable(2)) {
                IMELog.i(TAG, "shiftStateCheck, KeyCode=" + key.codes[0]);
            }
            int caseType = mShiftState;

            if (mShiftState == 2 && (!isAlphabet(key) || getPredictionMode())) {
                caseType = 1;
            }
            switch (key.codes[0]) {
            case 8:
            case 10:
            case 32:
                caseType = doAutoCapCheck(caseType);
                break;
            default:
                break;
            }
            if (mShiftState != caseType) {
                setIMECapMode(caseType, false);
            }
        }
    }

    /**
     * Returns true when accent mode was active and the choice is consumed, false otherwise. A
     * multi-character choice is sent by its index in HTCIMMData.sSpecTerms and sends nothing when
     * no term matches; an empty choice sends nothing but still leaves accent mode.
     */
    protected boolean handleAccent() {
        if (getAccentMode()) {
            mAccentWordIndex = mAccentWindow.getWordIndex();
            if (handleLangKeyAccent(mKeys[mCurrentKey]) == true) {
                setAccentMode(false);
                return true;
            }

            CharSequence cWord = mAccentWindow.getAccentString();
            if (IMELog.isLoggable(2))
                IMELog.i(false, TAG, "sendKeyEvent : " + cWord);
            if (cWord.length() > 0) {
                if (cWord.length() > 1) {
                    for (int i = 0; i < HTCIMMData.sSpecTerms.length; i++) {
                        if (cWord.equals(HTCIMMData.sSpecTerms[i])) {
                            sendKeyEvent(0x7110000 | i);
                            break;
                        }
                    }
                } else {
                    // A long-press ID equal to 251658240 sends the character as is, with no
                    // prediction or multitap handling.
                    if (mSIP_LP_ID == 251658240)
                        sendKeyEvent(mSIP_LP_ID | cWord.charAt(0));
                    else {
                        if (getPredictionMode()) {
                            // In prediction mode a terminator character is sent with the
                            // terminator prefix instead of the long-press ID.
                            if (!FeatureLongPressControl.isPDTerminator(cWord.charAt(0)))
                                sendKeyEvent(mSIP_LP_ID | cWord.charAt(0));
                            else
                                sendKeyEvent(0xf000000 | cWord.charAt(0));
                        } else {
                            // In multitap with case state 2 and a multitap key pending, case falls
                            // back to 1 before the accent character is sent.
                            if (mShiftState == 2
                                    && mMultiTapHandler.mLastMultitapKeyIndex != 65535) {
                                setIMECapMode(1, false);
                            }
                            sendKeyEvent(mSIP_LP_ID | cWord.charAt(0));
                            // 65534 marks the last entry as an accent, so onKeyDown's early
                            // multitap commit skips it.
                            mMultiTapHandler.mLastMultitapKeyIndex = 65534;
                            mMultiTapHandler.KeyDown();
                        }
                    }
                }
            }

            setAccentMode(false);
            return true;
        }

        return false;
    }

    public void onClick(int primaryCode, int pos_x, int pos_y) {
        int sndIndex = primaryCode, sndChar = primaryCode;
        if (IMELog.isLoggable(2)) {
            IMELog.i(TAG, "[onClick]: ButtonIndex=" + primaryCode + ", pos_x=" + pos_x + ", pos_y="
                    + pos_y);

        }

        // primaryCode is a key index; the character code comes from the key, and the index sent is
        // mXT9IdxMap unless it is -999. Example: index 5 mapped to 3 sends 0x1000000 | 3 =
        // 0x1000003.
        Keyboard.Key ikey = mKeys[primaryCode];
        sndChar = ikey.codes[0];
        sndIndex = ikey.mXT9IdxMap == -999 ? primaryCode : ikey.mXT9IdxMap;

        switch (sndChar) {
        case -30:
            sendKeyEvent(119275520);
            // Long press switches to keyboard 5; a tap forces an update and switches to keyboard
            // 27.
            if (mLongPress) {
                mHTCIMM.setSIP(5, false);
            } else {
                HTCIMMData.mForceUpdateSIP = true;
                mHTCIMM.setSIP(27, false);
            }
            break;
        case -24:
            sendKeyEvent(119275520);
            if (mLongPress) {
                invokeVoiceInput();
            } else {
                mHTCIMM.doLanguageOptionDelayed(100);
            }
            break;
        case -23:
            sendKeyEvent(119275520);
            invokeVoiceInput();
            break;
        case -21:
        case -20:
        case -19:
        case -18:
            defaultHandleKey(primaryCode);
            break;
        case -16:
            sendKeyEvent(119275520);
            mHTCIMM.doLanguageOptionDelayed(100);
            break;
        case -8:
            // Toggling prediction clears any pending multitap key by setting the index to 65535.
            setPredictionMode(!getPredictionMode(), true);
            sendKeyEvent(118947840);
            setStatusIcon();
            mMultiTapHandler.mLastMultitapKeyIndex = 65535;
            break;
        case -7:
            sendKeyEvent(118554625);
            break;
        case -4:
            // The Greek shift lock is lifted before the view hides, just as in finishInput.
            if (mGreekKB) {
                mKeyboard.mShiftKey.setEnable(true);
                setIMECapMode(1, false);
            }
            sendKeyEvent(119275520);
            mHTCIMM.mHTCIMMView.hideIMMView();
            break;
        case -3:
            sendKeyEvent(119275520);
            launchSettings();
            break;
        case -2:
            sendKeyEvent(119275520);
            HTCIMMData.mForceUpdateSIP = true;
            mHTCIMM.setSIP(27, false);
            break;
        case -1:
            // Long press locks case 3 and clears mShiftbyAutoCap; a tap steps the case through
            // setShiftCycle.
            if (mLongPress) {
                mShiftbyAutoCap = false;
                setIMECapMode(3, false);
            } else {
                setIMECapMode(setShiftCycle(mShiftState), false);
            }
            break;
        case 10:
            sendKeyEvent(0x1000000 | sndIndex);
            mMultiTapHandler.MultitapDoneIfHasMsg();
            break;
        case 32:
            sendKeyEvent(0x1000000 | sndIndex);
            mMultiTapHandler.MultitapDoneIfHasMsg();
            break;
        case 44:
        case 47:
        case 95:
        case 1548:
            // Punctuation keys fall through: a long press opens settings when the key's last code
            // is -28, or voice input when that code is -31 and voice is enabled; otherwise the key
            // is sent as a terminator.
            if (mLongPress && (ikey.codes[ikey.codes.length - 1] == -28)) {
                sendKeyEvent(119275520);
                launchSettings();
                break;
            }
        // fall through.
        case 46:
            if (mLongPress && HTCIMMData.mIsVoiceInputEnable && ikey.codes[ikey.codes.length - 1] == -31) {
                sendKeyEvent(119275520);
                invokeVoiceInput();
                break;
            }
        // fall through.
        case 33:
        case 39:
        case 63:
        case 1567:
        case 1617:
            // send as a prediction terminator
            sendKeyEvent(0xf000000 | ikey.codes[0]);
            break;
        case 64:
            // A single-code '@' key is a terminator; with more codes it falls through to letter
            // handling.
            if (ikey.codes.length == 1) {
                sendKeyEvent(0xf000000 | ikey.codes[0]);
                break;
            }
        // fall through.
        default:
            // Prediction sends the index directly. In multitap, case state 2 drops to 1 when a
            // different key follows a pending one. The index is then recorded and KeyDown is
            // called on the handler.
            if (getPredictionMode()) {
                sendKeyEvent(0x1000000 | sndIndex);
            } else {
                if (mShiftState == 2 && mMultiTapHandler.mLastMultitapKeyIndex != primaryCode && 65535 != mMultiTapHandler.mLastMultitapKeyIndex) {
                    setIMECapMode(1, false);
                }
                sendKeyEvent(0x1000000 | sndIndex);
                mMultiTapHandler.mLastMultitapKeyIndex = primaryCode;
                mMultiTapHandler.KeyDown();
            }
            break;
        }
    }

    protected CharSequence adjustCase(CharSequence label) {
        // Changes the label only when the keyboard is shifted and its first character is lower
        // case.
        if ( mKeyboard.isShifted() && label != null && Character.isLowerCase(label.charAt(0))) {

            // Process the character transfer case.
            if ((label.length() == 4) && (label.charAt(3) == 'ς')) {
                label = label.subSequence(0, 3).toString().toUpperCase();
            } else{   
                // With a Turkish default locale, English rules are used so 'i' becomes 'I' rather
                // than the dotted capital.
                if ((Locale.getDefault().getLanguage()).compareTo("tr") == 0) {
                    label = label.toString().toUpperCase(new Locale("en"));
                } else { 
                    label = label.toString().toUpperCase();
                }
            }
        }
        return label;
    }

    @Override
    protected boolean repeatKey() {
        Keyboard.Key ikey = mKeys[mRepeatKeyIndex];
        int sndIndex = ikey.mXT9IdxMap == -999 ? mRepeatKeyIndex : ikey.mXT9IdxMap;

        switch (ikey.codes[0]) {
        case 8:
            // With a word being edited, backspace repeats are counted and usually sent as key-down
            // events; with no word being edited, the service handles the backspace itself.
            if (HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen != 0) {
                mAutoPressCount++;
                if (mAutoPressCount == 5 && HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen >= 10) { // 5th repeat of delete and word length >= 10
                    mAutoPressDelCan = true;
                    sendKeyEvent(119144448);
                } else {
                    mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | sndIndex);
                }
            } else {
                mHTCIMM.handleBackspace();
            }
            break;
        default:
            mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | sndIndex);
            break;
        }

        // Every repeat clears the pending multitap key.
        mMultiTapHandler.mLastMultitapKeyIndex = 65535;
        return true;
    }

    protected void onKeyUp(int primaryCode, int x, int y) {
        super.onKeyUp(primaryCode, x, y);
        // After a backspace or newline key-up, the case is rechecked; the bounds test skips
        // negative or out-of-range indexes.
        if (primaryCode >= 0 && primaryCode < mKeys.length)
            manualCursorChangeCheck(mKeys[primaryCode].codes[0]);
    }

    protected void onKeyUp_RepeatMode(int primaryCode, int x, int y) {
        super.onKeyUp_RepeatMode(primaryCode, x, y);
        if (primaryCode >= 0 && primaryCode < mKeys.length)
            manualCursorChangeCheck(mKeys[primaryCode].codes[0]);
    }

    private void manualCursorChangeCheck(int keyCode) {
        switch (keyCode) {
        case 8:
        case 10:
            onCursorChanged();
            break;
        default:
            break;
        }
    }

    protected void setIMEInputMode() {
        // The -8 key's toggle mirrors prediction mode. Three commands are then sent, one carrying
        // the NORMAL or MULTITAP ordinal of PredictMode.
        final Keyboard.Key key = mKeyboard.getKey(-8);
        if (key != null) {
            key.setToggle(getPredictionMode());
        }
        invalidateAll();

        if (getPredictionMode()) {
            sendKeyEvent(119013376);
            sendKeyEvent(0x7130000 | LatinIMInfo.PredictMode.NORMAL.ordinal());
            sendKeyEvent(117637120);
        } else {
            sendKeyEvent(118489088);
            sendKeyEvent(0x7130000 | LatinIMInfo.PredictMode.MULTITAP.ordinal());
            sendKeyEvent(117637121);
        }
    }

    protected void onKeyDown(int primaryCode, int pos_x, int pos_y) {
        if (IMELog.isLoggable(2)) {
            IMELog.i(TAG, "[onKeyDown]: ButtonIndex=" + primaryCode + ", pos_x=" + pos_x
                    + ", pos_y=" + pos_y);
        }
        // Indexes outside mKeys are ignored.
        if (primaryCode >= 0 && primaryCode < mKeys.length) {
            // a different key ends the pending multitap character
            if(HTCIMMData.mInputMethodType == 11
                    && !getPredictionMode()
                    && mMultiTapHandler.mLastMultitapKeyIndex != primaryCode
                    && mMultiTapHandler.mLastMultitapKeyIndex != 65535
                    && mMultiTapHandler.mLastMultitapKeyIndex != 65534
                    && (isAlphabet(mKeys[mMultiTapHandler.mLastMultitapKeyIndex]) || mMultiTapHandler.mLastMultitapKeyIndex == 0)
                    && (isAlphabet(mKeys[primaryCode]) || primaryCode == 0)
                    ) {
                // Any queued 10001 message is dropped before the pending character is committed at
                // once. Index 0 counts as a letter key for this check.
                mMultiTapHandler.removeMessages(10001);
                mMultiTapHandler.MultitapDone();
            }

            Keyboard.Key key = mKeys[primaryCode];
            final int sndIndex = (key.mXT9IdxMap == -999) ? primaryCode : key.mXT9IdxMap;
            if (!isAlphabet(key)) {
                // Backspace sends its key-down at press time, not on click, and cancels any
                // multitap; shift only notifies the multitap handler.
                if (key.codes[0] == 8) {
                    mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | sndIndex);
                    mMultiTapHandler.Cancel();
                } else if (key.codes[0] == -1) {
                    mMultiTapHandler.PressShift();
                }
            }
        }
    }

    protected void setKeyStatus() {
        super.setKeyStatus();
        // The -8 key is enabled only when prediction is enabled globally and add-word mode (input
        // method type 18) is off.
        setKeyStatus(-8, HTCIMMData.isPredictionEnabled() && !mAddWordFlag);
    }

    public void notify(int id, int arg1, String msg) {
        // Id 1001 passes arg1 on to setSIPfromNotify; id 1002 reruns startInput; any other id is
        // ignored.
        switch (id) {
        case 1001:
            mHTCIMM.setSIPfromNotify(arg1, false);
            break;
        case 1002:
            startInput();
            break;
        default:
            break;
        }
    }

}
