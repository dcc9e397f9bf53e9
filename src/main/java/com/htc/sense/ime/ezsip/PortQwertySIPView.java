/*
 * Portrait full-QWERTY soft keyboard that turns touches into internal key events for the input
 * engine. On startInput it reloads the QWERTY variant, picks a layout XML for the current language
 * (reusing the current or cached keyboard when it still fits) and configures prediction, locale,
 * caps and page shift by sending coded events. onKeyDown runs before the matching onKeyUp. It
 * resets the shared mLastEventState, may redirect a fast tap through quickPressCheck, and sends
 * space and code 8 at press time. onKeyUp sends most other codes, routes accent-popup picks and
 * drives shift/caps state through shiftStateCheck. The nested TestTool replays word lists from a
 * file through the same onKeyDown/onKeyUp path and writes engine results to a file.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.accessibility.AccessibilityUtils;
import com.htc.sense.ime.latinim.FeatureLongPressControl;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.provider.HTCIMEProviderLatin;
import com.htc.sense.ime.util.CharTransfer;
import com.htc.sense.ime.util.FileUtil;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

/**
 * Its key handlers depend on init having set mHTCIMM, mKeyboard and the SIP id masks before
 * startInput or any key event arrives.
 */
public class PortQwertySIPView extends EZSIPView implements IHTCSIP {
    private static final String TAG = "PortQwertySIPView";

    /**
     * Descriptor returned by getSIPData. The constructor fills the name and id, and init and
     * startInput refresh the name and height from the loaded keyboard.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    /**
     * True only while language 17 is active. setKeyboardbyLang_n_type clears it on every call, so
     * switching language resets it.
     */
    private boolean mGreekKB = false;
    /**
     * Set by onKeyDown when quickPressCheck has already sent a substitute letter, so the matching
     * onKeyUp returns without sending the touched key. It is cleared on the next press that is not
     * redirected.
     */
    private boolean mSkipByQuickPress = false;
    /**
     * Created lazily by peekTestToolInstance and kept for reuse.
     */
    private TestTool mTestTool = null;

    public PortQwertySIPView(Context context) {
        super(context);
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "PortQwertySIPView");
        }

 //SIP data
        mMyData.sipName = "Full Qwerty";
        mMyData.sipID = 2;
    }

    /**
     * mHTCIMM is assigned first, and the layout is then chosen. The SIP height is read only after
     * that, because it comes from the keyboard that setKeyboardbyLang_n_type installs.
     */
    public void init(HTCIMEService IME) {
        mHTCIMM = IME;
        setKeyboardbyLang_n_type(HTCIMMData.mLanguage);

        // If the layout has no label, the constructor's default name stays.
        if (mKeyboard.mLabel != null) {
            mMyData.sipName = mKeyboard.mLabel.toString();
        }

        mMyData.sipHeight = mKeyboard.mTotalHeight;
        
        previewDismiss();

        // onKeyDown and onKeyUp OR key codes into the low bits of mSIP_ID, so this mask must be
        // set before any key event.
        mSIP_ID = 0x03000000;
        mSIP_LP_ID = 0x0F000000;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }

// pick the keyboard layout for the language and keyboard type, reusing the current or cached keyboard when possible
    private void setKeyboardbyLang_n_type(int lang) {
        // qwerty_ee survives to the end only for languages 16, 22, 23, 26 and 27 when the keyboard
        // type is neither 1 nor 2. Every other branch overwrites it.
        int usekbLout = R.xml.qwerty_ee;
        // Reset first, so only the case-17 branch can leave Greek handling on.
        mGreekKB = false;

        switch (lang) {
        case 4:
        case 34:
            usekbLout = R.xml.qwerty_es;
            break;
        case 6:
            usekbLout = R.xml.qwerty_ru;
            break;
        case 8:
            usekbLout = R.xml.qwerty_da;
            break;
        case 9:
        case 12:
            usekbLout = R.xml.qwerty_sv;
            break;
        case 10:
            usekbLout = R.xml.qwerty_nb;
            break;
        case 14:
            usekbLout = R.xml.qwerty_ar;
            break;
        case 16:
        case 22:
        case 23:
        case 26:
        case 27:
            // Example: language 22 with mQWERTYKeyboardType 1 gives azerty_ee, with type 2 gives
            // qwertz_ee, and with any other type keeps qwerty_ee.
            switch (mQWERTYKeyboardType) {
            case 1:
                usekbLout = R.xml.azerty_ee;
                break;
            case 2:
                usekbLout = R.xml.qwertz_ee;
                break;
            default:
                break;
            }
            break;
        case 17:
            // Input method type 26 picks the SMS Greek layout. For the same type,
            // adjustValueForInputtype later disables the shift key and locks caps.
            if (26 == HTCIMMData.mInputMethodType) {
                usekbLout = R.xml.qwerty_el_sms;
            } else {
                usekbLout = R.xml.qwerty_el;
            }
            mGreekKB = true;
            break;
        case 24:
            usekbLout = R.xml.qwerty_bg;
            break;
        case 30:
            usekbLout = R.xml.qwerty_kk;
            break;
        case 31:
            usekbLout = R.xml.qwerty_uk;
            break;
        case 32:
            usekbLout = R.xml.qwerty_he;
            break;
        case 33:
            usekbLout = R.xml.qwerty_hy;
            break;
        case 36:
            usekbLout = R.xml.qwerty_fa;
            break;
        case 37:
            usekbLout = R.xml.qwerty_th;
            break;
        default:
            // Type 0 and any unrecognised type both give the plain qwerty layout.
            switch (mQWERTYKeyboardType) {
            case 0:
                usekbLout = R.xml.qwerty;
                break;

            case 1:
                usekbLout = R.xml.azerty;
                break;

            case 2:
                usekbLout = R.xml.qwertz;
                break;

            default:
                usekbLout = R.xml.qwerty;
                break;
            }
            break;
        }
        
        // The current keyboard is kept only when the layout XML, the QWERTY type and the pixel
        // width all match. In that case updateKeys refreshes its keys instead of reparsing. A
        // rotation changes mDisplayWidth and forces one of the other paths.
        if ((mKeyboard != null) && (usekbLout == mKeyboard.mXmlID) && (mKeyboard.mQwertyType == HTCIMMData.sQwertyType) && //check xml and Qwerty Type
            (mKeyboard.getWidth() == HTCIMMData.mDisplayWidth)) {
            updateKeys();
        } else {
            // Only slot 0 of the shared keyboard cache is consulted here.
            Keyboard keyboard = HTCIMMData.mCacheKeyboard[0];

            if ((usekbLout == HTCIMMData.mCacheKeyboardID[0]) &&
                // Need to reload the cache keyboard layout if the device has been rotated.
                (keyboard.mQwertyType == HTCIMMData.sQwertyType) &&
                (keyboard.getWidth() == HTCIMMData.mDisplayWidth)) {
                setKeyboard(keyboard);
            } else {
                // Nothing reusable was found, so the layout XML is parsed again.
                setKeyboard(new Keyboard(mContext, usekbLout));
            }
        }
    }

//start input for init all data and setting etc
    public void startInput() {
        // mCurrentKey is set to -1 so that shiftStateCheck returns early until a key has been
        // registered in this session.
        super.startInput();

        mCurrentKey = -1;

        int lang = HTCIMMData.mLanguage;
        // Space type starts at 1 and may be changed to 2 or 3 by adjustValueForInputtype further
        // down.
        spaceType = 1;
        mAutoCapMode = HTCIMMData.mAutoCapMode;
        // This must run before setKeyboardbyLang_n_type, because the layout choice reads
        // mQWERTYKeyboardType.
        loadQWERTYKeyboardType(mHTCIMM);
        setKeyboardbyLang_n_type(lang);

        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        mAutoCapMode = HTCIMMData.mAutoCapMode;
        // The height is refreshed because the layout may have just changed.
        mMyData.sipHeight = mKeyboard.mTotalHeight;

        // Shift is reset to 1 unless the previous SIP was the symbol one and the IMM view is still
        // visible. In that case the shift state from before is kept.
        if (!HTCIMMData.mLastSipIsSymbol || !HTCIMMView.getIMMViewVisible()) {
            mShiftState = 1;
        }
        
 //get predic mode depends input type
        boolean mPredictMode = adjustValueForInputtype();

        // With touch exploration on, prediction is forced off even when the input type or the
        // 0x20000 inputType bit turned it on.
        if (AccessibilityUtils.isTouchExplorationEnabled(mHTCIMM)) {
            mPredictMode = false;
        }
        
        setSpaceKeyLayout();
        adjustButtons();
        // sys lang init
        if (IMELog.isLoggable(3)) {
            IMELog.d(false, TAG, "[startInput] lang=" + lang);
        }
        // The engine keyboard database is set before prediction mode and the locale event are
        // sent.
        HTCIMMData.mCurrIM.setKDB(lang, 1);

        setPredictionMode(mPredictMode, false);
        // The locale id from LDBInfo.GetSysLocale fills the low bits of the event code.
        sendKeyEvent(0x70f0000 | LDBInfo.GetSysLocale(lang));
        sendKeyEvent(0x07170000);

        InitHTCFeature();
        // init Cap
        this.setIMECapMode(this.doAutoCapCheck(mShiftState), true);
        // clear wordcomposing
        clearWCL();
        
        // DAM keyboard type: languages 6 and 24 use 6, languages 8, 9, 10 and 12 use 7, and all
        // others use 1. The id is loaded together with the current mKeys.
        if(mHTCIMM.getDAM() != null) {
            int mdamKeyboardType = 1;
            switch (HTCIMMData.mLanguage) {
                case 6:
                case 24:
                    mdamKeyboardType = 6;
                    break;
                case 8:
                case 9:
                case 10:
                case 12:
                    mdamKeyboardType = 7;
                    break;
                default:
                mdamKeyboardType = 1;
                break;
            }
            
            mHTCIMM.getDAM().loadKeyboard(HtcDAM.getDAMId(0, mdamKeyboardType), mKeys);
        }
        this.setStatusIcon();
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions, HTCIMMData.mInputFieldAttribute.inputType);
        // Page shift follows the same rule as shift above: it is reset to 1 unless the previous
        // SIP was the symbol one.
        if (!HTCIMMData.mLastSipIsSymbol) {
            mPageShiftState = 1;
        }
        setPageShift(mPageShiftState);
        invalidateAll();
    }

    /**
     * Only the space key layout and the drawing are refreshed. The layout, shift and prediction
     * state from startInput stay as they are.
     */
    public void restartInput() {
        setSpaceKeyLayout();
        invalidateAll();
    }

    /**
     * For Greek, this undoes what adjustValueForInputtype does for input type 26 by re-enabling
     * the shift key and setting caps mode 1. It runs whenever mGreekKB is set, whatever the input
     * type was.
     */
    public void finishInput() {
        // restore state of shift
        if (mGreekKB) {
            if (mKeyboard.mShiftKey != null) {
                mKeyboard.mShiftKey.setEnable(true);
            }
            setIMECapMode(1, false);
        }
        closing();
        super.finishInput();
    }

    /**
     * Does nothing here, although startInput calls it.
     */
    public void setStatusIcon() {
    }

 // re-evaluate shift and page state after the cursor moved
    public void onCursorChanged() {
        // MT_SHIFT_STATUS 2 is set in onKeyUp when a letter is typed while shift is held. Cursor
        // moves then leave caps untouched until the shift key is released.
        if (MT_SHIFT_STATUS == 2) {
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "MT_SHIFT_WITH_ALPHABET, ignore check");
            }
        } else {
            // A forced check runs the auto-cap test from state 1. Otherwise shiftStateCheck
            // decides from the last key pressed.
            if (HTCIMMData.mForceAutoCapCheck) {
                setIMECapMode(doAutoCapCheck(1), false);
            } else {
                shiftStateCheck();
            }
            // A page shift in state 2 falls back to 1 after any cursor move. setPageShift is
            // called only when the state actually changes.
            if (mPageShiftState == 2) {
                mPageShiftState = 1;
                setPageShift(mPageShiftState);
            }
        }
    }

// handle for input type check, and spcae key pagging info, also set predict mode input object type
    private boolean adjustValueForInputtype() {
        // Returns whether prediction should be on. It also sets spaceType, mAddWordFlag and, for
        // Greek with type 26, the shift lock. Input types not listed leave prediction off unless
        // the inputType bit or Chrome URL check below turns it on.
        boolean mPredictMode = false;
        mAddWordFlag = false;

        // Types 0, 1, 3, 6, 7, 8, 9, 29 and 26 turn prediction on. Types 2, 17 and 21 set space
        // type 2, type 5 sets space type 3, and type 18 sets the add-word flag.
        switch (HTCIMMData.mInputMethodType) {
        case 0:
        case 1:
        case 3:
        case 6:
        case 7:
        case 8:
        case 9:
        case 29:
            mPredictMode = true;
            break;

        case 2:
            spaceType = 2;
            break;
        case 5:
            spaceType = 3;
            break;
        case 17:
            spaceType = 2;
            break;
        case 18:
            mAddWordFlag = true;
            break;
        case 21:
            spaceType = 2;
            break;
        case 26:
            // For Greek SMS, character transfer is enabled, the shift key is disabled and caps are
            // locked at 3. finishInput restores shift.
            if (mGreekKB) {
                CharTransfer.setTransferable(true);
                if (mKeyboard.mShiftKey != null) {
                    mKeyboard.mShiftKey.setEnable(false);
                }
                mShiftState = 3;

            }
            mPredictMode = true;
            break;
        }
        // A set 0x20000 bit in the field's inputType, or a Chrome URL field, turns prediction on
        // whatever the input type.
        if (((HTCIMMData.mInputFieldAttribute.inputType & 0x20000) != 0) || isGoogleChromeURLField()) {
          mPredictMode = true;
      }
        return mPredictMode;
    }

    // check change shift state
    protected void shiftStateCheck() {
        // Returns early when there is no current key, when the check is deferred, or while a
        // letter is being typed with shift held. onKeyDown clears mShiftCehck for letters, and
        // onKeyUp sets it back after sending the letter.
        if (mCurrentKey == -1) {
            return;
        }
        if (!mLastEventState.mShiftCehck) {
            if (IMELog.isLoggable(3)) {
                IMELog.d(false, TAG, "mLastEventState.mShiftCehck off, mShiftState: " + mShiftState);
            }
            return;
        }
        if (MT_SHIFT_STATUS == 2) {
            return;
        }
        int keyCode = getKeyCodeByPage(mKeys[mCurrentKey]);
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, TAG, "shiftStateCheck, KeyCode=" + keyCode);
        }
        int tempState = mShiftState;
        // A one-shot shift (state 2) drops to 1 after any key. Example: state 2, then 'a' is
        // typed, tempState becomes 1, and setIMECapMode(1) runs.
        if (mShiftState == 2) {
            tempState = 1;
        }
// auto cap check after delete, enter or space
        switch (keyCode) {
        case 8:
        case 10:
        case ' ':
            tempState = doAutoCapCheck(tempState);
            break;
        }

        // setIMECapMode is called only when the state really changes, which avoids needless
        // redraws.
        if (mShiftState != tempState) {
            setIMECapMode(tempState, false);
        }
    }

//handle accent call from callback onkeyup,  accent engine translate word to accent then send to text view
    private boolean handleAccent(Keyboard.Key key, int x, int y) {
        // Returns true only when accent mode was active. The key is then consumed and onKeyUp does
        // nothing else with it.
        boolean bHandled = false;

        if (getAccentMode()) {
            int primaryCode = getKeyCodeByPage(key);
            mAccentWordIndex = mAccentWindow.getWordIndex();
            // A language key in accent mode closes the popup without sending any character.
            if (handleLangKeyAccent(key)) {
                setAccentMode(false);
                bHandled = true;
            } else {
                CharSequence AccentWin = mAccentWindow.getAccentString();
                // An empty accent string sends nothing, but accent mode still closes and the key
                // is still consumed.
                if (AccentWin.length() > 0) {
                    int i;
                    switch (primaryCode) {
                    case -7:
                        // The accent string is matched against sSpecTerms, and its index goes into
                        // the low bits of the event. With no match, nothing is sent.
                        for (i = 0; i < HTCIMMData.sSpecTerms.length; i++) {
                            if (AccentWin.equals(HTCIMMData.sSpecTerms[i])) {
                                sendKeyEvent(0x07110000 | i);
                                break;
                            }
                        }
                        break;
                    case -2:
                        // Word index 8 sends 0x071C0000 and switches to SIP 3. Otherwise the first
                        // character is sent as a character event with the touch position, or, when
                        // isPDTerminator accepts it, as a 0x0F event with no position.
                        if (mAccentWordIndex == 8) {
                            sendKeyEvent(0x071C0000);
                            mHTCIMM.setSIP(3, false);
                        } else {
                            if (!FeatureLongPressControl.isPDTerminator(AccentWin.charAt(0))) {

                                sendKeyEvent(0x23000000 | AccentWin.charAt(0), x, y);
                            } else {
                                sendKeyEvent(0x0F000000 | AccentWin.charAt(0));
                            }
                        }
                        break;
                    default:
                        char acccode = AccentWin.charAt(0);
                        // mirror parentheses for right-to-left languages
                        if (HTCIMMData.isRTLLanguage()) {
                            if (acccode == '(')
                                acccode += 1;
                            else if (acccode == ')')
                                acccode -= 1;
                        }
                        if (!FeatureLongPressControl.isPDTerminator(acccode)) {
                            sendKeyEvent(0x23000000 | (int) acccode, x, y);
                        } else {
                            sendKeyEvent(0x0F000000 | acccode);
                        }
                        break;
                    }
                }
// check accent key word , adj shift state
                if (!mLastEventState.mShiftCehck) {
                    mLastEventState.mShiftCehck = true;
                    shiftStateCheck();
                }
                setAccentMode(false);
                bHandled = true;
            }
        }
        return bHandled;
    }

// quick press: a fast tap right after a letter is redirected to a nearby letter key
    static final int QUICK_PRESS_CHECK_TIMEOUT = 350;
    /**
     * Redirects only for languages 0 and 35 and only for key codes 8 and -16. A word must be in
     * progress, the previous press must be a word key, and this press must come less than PHTIME
     * ms after it. Example: a letter pressed at t=1000 and code 8 at t=1200 gives 200 < 350, so
     * the press is redirected. A true result makes onKeyDown and onKeyUp skip the touched key.
     */
    private boolean quickPressCheck(Keyboard.Key key, int x, int y, int PHTIME) {
        boolean redirect = false;
        if (((HTCIMMData.mLanguage == 0) || (HTCIMMData.mLanguage == 35))) {
            int primaryCode = getKeyCodeByPage(key);
            switch (primaryCode) {
            case 8:
            case -16:
                if ((HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen > 0) && (mLastEventState.mLastDownBtnIndex != 255) && // only when the last key was a word key
                        isWordComponent(mKeys[mLastEventState.mLastDownBtnIndex]) && ((SystemClock.uptimeMillis() - mLastEventState.mLastQPTime) < PHTIME)
                ) {
                    // Zeroing the timestamp makes the elapsed time huge, so a second fast tap is
                    // not redirected again.
                    mLastEventState.mLastQPTime = 0;
                    switch (primaryCode) {
                    case -16:
// qp: z
                        if ((mKeyboard.getKey('z') != null) && (key != null)) {

                            // Only a touch in the upper half of the key becomes 'z'. The lower
                            // half keeps the key's own meaning, and the timestamp has already been
                            // cleared.
                            if (y > key.y + 0.5 * key.height) {
                                redirect = false;

                            } else {

                                sendKeyEvent(0x03000000 | 'z');
                                redirect = true;
                            }
                        }

                        break;
                    case 8:
// qp: m,l
                        Keyboard.Key tmp_m = mKeyboard.getKey('m');
                        Keyboard.Key tmp_l = mKeyboard.getKey('l');

                        if ((tmp_m != null) && (tmp_l != null)) {

                            // Whichever of 'm' and 'l' is nearer to the touch point is sent. On an
                            // exact tie, 'm' is chosen.
                            if (!(tmp_m.distFrom(x, y) > tmp_l.distFrom(x, y)))
                                sendKeyEvent(0x03000000 | 'm');
                            else
                                sendKeyEvent(0x03000000 | 'l');
                            redirect = true;
                        }

                        break;

                    }
                }
                break;

            }
        }
        return redirect;
    }

// callback onkeyup call from view , handle all key event, include sip code, characor code etc
    protected void onKeyUp(int keyIndex, int x, int y) {
        if (IMELog.isLoggable(3)) {
            IMELog.d(true, TAG, "[onKeyUp] idx=" + keyIndex + ", shiftCheck=" + mLastEventState.mShiftCehck, ", pos_x=" + x + ", pos_y=" + y, null);
        }// maybe test monkey will send a huge number as keyIndex
        // Out-of-range indexes are ignored. A release whose press was already redirected by quick
        // press is dropped here.
        if (keyIndex < 0 || keyIndex >= mKeys.length || mSkipByQuickPress) {
            return;
        }
        Keyboard.Key key = mKeys[keyIndex];
        int primaryCode = getKeyCodeByPage(key);
    
        if (handleAccent(key, x, y)) {
            return;
        }
        checkReturnMMR(primaryCode);
        if (isWordComponent(key)) {
            // Greek final sigma (962) with shift not at 1 is sent as 0x0F000385, the same
            // character adjustCase shows on the key. onKeyDown ignored this press.
            if (mGreekKB && primaryCode == 962 && 1 != mShiftState) {
                sendKeyEvent(0x0F000385);
            } else {
                // a letter typed while shift is held down
                if (MT_SHIFT_STATUS == 1) {
                    MT_SHIFT_STATUS = 2;
                    mShiftStateSaved = mShiftState;
                    if (mShiftState == 3) {
                        setIMECapMode(1, false);
                    } else {
                        setIMECapMode(2, false);
                    }
                }
                // With the feature flag on, a digit on a two-line key pressed while shift is held
                // sends the key's top label instead of the digit.
                if (primaryCode <= '9' && primaryCode >= '0' && MT_SHIFT_STATUS == 2 && HTCIMMData.sFeature_TopLabelHoldOnSHIFT && key.multiLine && key.top_label!= null) {
                    sendKeyEvent(0x23000000 | key.top_label.charAt(0));
                } else {
                    sendKeyEvent(mSIP_ID | primaryCode, x, y);
                }
        // call to check cap mode ,view will check current cap mode , auto change ot upat non
                if (!mLastEventState.mShiftCehck) {
                    mLastEventState.mShiftCehck = true;
                    shiftStateCheck();
                }
            }
        } else { // if (isWordComponent(key))
            switch (primaryCode) {
            case -30:
                if (HTCIMMData.mCurrIM.getInputMethodData().imID == 7)
                    sendKeyEvent(0x071B0000);
                else
                    sendKeyEvent(0x071C0000);
                // A long press on -30 switches to SIP 5, and a tap switches to SIP 3. -2 below
                // always switches to SIP 3. imID 7 sends 0x071B0000 instead of 0x071C0000.
                if (mLongPress) {
                    mHTCIMM.setSIP(5, false);
                } else {
                    HTCIMMData.mForceUpdateSIP = true; // force a SIP refresh
                    mHTCIMM.setSIP(3, false);
                }
                break;
            case -26:
            case -21:
            case -20:
            case -19:
            case -18:
                defaultHandleKey(keyIndex);
                break;

            case 10:
                // Enter-like code 10 is sent on release. Space and code 8 were already sent on
                // press, so they need nothing here beyond the cursor check below.
                sendKeyEvent(mSIP_ID | primaryCode);
                break;

            case -1:
      // fix multi change to single shift after long press

                if (MT_SHIFT_STATUS == 2) {
                    return;
                }
                if (MT_SHIFT_STATUS == 1 && mPointerCount == 2) {
                    return;
                }
                // A long press locks caps (3). A tap moves to the next state through
                // setShiftCycle. Either way the held-shift status is cleared.
                if (mLongPress) {
                    mShiftbyAutoCap = false;
                    setIMECapMode(3, false);
                } else {
                    setIMECapMode(setShiftCycle(mShiftState), false);
                }
                MT_SHIFT_STATUS = 0;
                break;
            case -22:
                // -22 toggles only between caps lock 3 and state 1. It never produces a one-shot
                // shift.
                if (mShiftState == 3) {
                    mShiftbyAutoCap = false;
                    setIMECapMode(1, false);
                } else {
                    mShiftbyAutoCap = false;
                    setIMECapMode(3, false);
                }
                break;
            case -16:
                sendKeyEvent(0x071C0000);
                // The language options open after a 100 ms delay, once the 0x071C0000 event has
                // been sent.
                mHTCIMM.doLanguageOptionDelayed(100);
                break;
            case -4:
                // For Greek, shift is re-enabled before the IMM view is hidden, in the same way
                // finishInput does it.
                if (mGreekKB) {
                    mKeyboard.mShiftKey.setEnable(true);
                    setIMECapMode(1, false);
                }
                sendKeyEvent(0x071C0000);
                mHTCIMM.mHTCIMMView.hideIMMView();
                break;
            case -7:
                sendKeyEvent(0x07110001);
                break;

            case -3:
                sendKeyEvent(0x071C0000);
                launchSettings();
                break;
            case -2:
                if (HTCIMMData.mCurrIM.getInputMethodData().imID == 7)
                    sendKeyEvent(0x071B0000);
                else
                    sendKeyEvent(0x071C0000);
                HTCIMMData.mForceUpdateSIP = true; // force a SIP refresh
                mHTCIMM.setSIP(3, false);
                break;

            case -23:
                if(HTCIMMData.mIsVoiceInputEnable) {
                  sendKeyEvent(0x071C0000);
                  invokeVoiceInput();
                }

                break;
            case -13:
                handlePageShift(mPageShiftState);
                break;

            case '!':
            case ',':
            case '-':
            case '/':
            case '?':
            case '@':
            case '_':
            case 1548:
                // Voice IME Feature
                if (mLongPress && key.codes[key.codes.length - 1] == -28){
                    sendKeyEvent(0x071C0000);
                    launchSettings();
                    break;
                }
                // fall through
            case '.':
                // Voice IME Feature
                if (mLongPress && HTCIMMData.mIsVoiceInputEnable && (key.codes[key.codes.length - 1] == -31)){
                    sendKeyEvent(0x071C0000);
                    invokeVoiceInput();
                    break;
                }
                // fall through
            case ':':
                if (mLongPress && HTCIMMData.mIsVoiceInputEnable && (key.codes[key.codes.length - 1] == -32)){
                    sendKeyEvent(0x071C0000);
                    invokeVoiceInput();
                    break;
                }
                // fall through
            case '&':
            case '\'':
            case '(':
            case ')':
            case '*':
            case '+':
            case '=':
            case '[':
            case '\\':
            case ']':
            case 1567:
            case 1617:
                sendKeyEvent(0x0F000000 | primaryCode);
                break;
            default:
                // In the Greek layout, code 59 is sent as 0x0F00003B (59 is 0x3B). Other unmatched
                // codes send nothing.
                if (mGreekKB && primaryCode == 59) {
                    sendKeyEvent(0x0F00003B);
                }
                break;
            }
// check SIP code falgs , depend mapping table  , manual check cursor change
// flags
            manualCursorChangeCheck(primaryCode);
        }
    }

    protected void onKeyDown(int keyIndex, int x, int y) {
        // Event state is reset on every press, even for an out-of-range index, so the matching
        // onKeyUp sees fresh flags.
        mLastEventState.resetState();
        if (keyIndex < 0 || keyIndex >= mKeys.length)
            return;

        Keyboard.Key key = mKeys[keyIndex];
        int primaryCode = getKeyCodeByPage(key);

        // On a redirect, the key is still recorded as last pressed. Pending message 4 is cancelled
        // and the release is marked to be skipped.
        if (quickPressCheck(key, x, y, QUICK_PRESS_CHECK_TIMEOUT)) {
            mLastEventState.mLastDownBtnIndex = keyIndex;
            mLastEventState.mDoFuncKey = false;
            mHandler.removeMessages(4);
            mSkipByQuickPress = true;
            return;
        } else {
            mSkipByQuickPress = false;
        }
        // Greek final sigma with shift not at 1 is handled entirely in onKeyUp.
        if (mGreekKB) {
            if (1 != mShiftState && primaryCode == 962) {
                return;
            }
        }

        if (isWordComponent(key)) {
            // For letters, the shift check is deferred to onKeyUp, and the press time is stored so
            // quickPressCheck on the next press can measure the gap.
            mLastEventState.mShiftCehck = false;
            mLastEventState.mLastQPTime = mDownTime;
        } else {
            switch (primaryCode) {
            case -1:
                MT_SHIFT_STATUS = 1;
                break;
            // Space and code 8 are sent at press time. This is why a quick-press redirect on code
            // 8 replaces it completely.
            case ' ':
            case 8:
                sendKeyEvent(mSIP_ID | primaryCode);
                break;
            }
        }
        // Read by quickPressCheck on the next press to confirm that the previous key was a letter.
        mLastEventState.mLastDownBtnIndex = keyIndex;
    }

    protected void onKeyUp_RepeatMode(int keyIndex, int x, int y) {
        if (mKeys == null || keyIndex < 0 || keyIndex >= mKeys.length) {
            return;
        }
        int primaryCode = getKeyCodeByPage(mKeys[keyIndex]);
        // The release of a repeating key sends only an internal key-up, followed by the same
        // cursor check that onKeyUp does.
        mHTCIMM.sendInternalKeyUpEvent(mSIP_ID | primaryCode);
        manualCursorChangeCheck(primaryCode);
    }

    private void manualCursorChangeCheck(int keyCode) {
        switch (keyCode) {
        case 8:
        case 10:
            onCursorChanged();
            break;
        }

    }

    protected void setIMEInputMode() {
        boolean predEnable = getPredictionMode();
        // Prediction on sends the NORMAL ordinal in the low bits, and off sends the OFF ordinal.
        sendKeyEvent(0x7130000| 
        		((predEnable) ? LatinIMInfo.PredictMode.NORMAL.ordinal() : LatinIMInfo.PredictMode.OFF
                        .ordinal()));
    }

    protected CharSequence adjustCase(CharSequence label) {
        if (mKeyboard.isShifted() && label != null && Character.isLowerCase(label.charAt(0))) {
            if (label.length() == 1 && label.charAt(0) == 962) {
                // Greek capital sigma is a different character than small
                // letter final sigma
                label = "\u0385";
            } else if (label.length() != 1 || label.charAt(0) != 1415) {
                // the ech-yiwn ligature is left unchanged
                if (Locale.getDefault().getLanguage().compareTo("tr") == 0) {
                    // Under a Turkish default locale, uppercasing with the English locale makes
                    // 'i' become plain 'I' instead of dotted capital I.
                    label = label.toString().toUpperCase(new Locale("en"));
                } else {
                    label = label.toString().toUpperCase();
                }
            }
        }
        return label;
    }

    public void notify(int type, int pauseTime, String path) {
        // Type 1 sets caps from the engine. Types 6, 7 and 8 start a TestTool run, 1001 switches
        // SIP using pauseTime as the argument, and 1002 restarts input. Any other type is ignored.
        switch (type) {
        case 1:
            mShiftbyAutoCap = false;
            setCapModeFromIM(pauseTime);
            break;
        case 6:
            peekTestToolInstance().startVendorQC_AutoComplete(pauseTime, path);
            break;
        case 7:
            peekTestToolInstance().startVendorQC_AutoCorrection(pauseTime, path);
            break;
        case 8:
            peekTestToolInstance().startVendorQC_Dictionary(path);
            break;
        case 1001:
            mHTCIMM.setSIPfromNotify(pauseTime, false);
            break;
        case 1002:
            startInput();
            break;
        default:
            break;
        }
    }

    public TestTool peekTestToolInstance() {
        if (mTestTool == null)
            mTestTool = new TestTool(this);

        return mTestTool;
    }

    /**
     * Replays a word list, one word per line, by calling view.onKeyDown and view.onKeyUp at key
     * centres. After each word it writes the engine's test data, or for the dictionary run the
     * unknown words, to EngineDataOutput.txt and broadcasts a finish intent.
     */
    class TestTool {
        final PortQwertySIPView view;

        private static final int START_VENDOR_QC_AUTO_COMPLETE = 1;
        private static final int START_VENDOR_QC_AUTO_CORRECTION = 2;
        private static final int START_VENDOR_QC_DICTIONARY = 3;
        /**
         * Parallel tables indexed by key index, built by initWordPos and cleared after each
         * auto-complete or auto-correction run.
         */
        int[] wordPosX = null;
        int[] wordPosY = null;
        char[] wordChars = null;
        /**
         * Index of the space key used by typeSpace. The 31 is replaced by initWordPos when it
         * finds a key with code ' '.
         */
        private int spaceBntIdx = 31;
        boolean keyInited = false;
        final String mEngineDataOutputPath = FileUtil.getStorageIMETestDir() + "EngineDataOutput.txt";
        private String mEngineDataInputPath = null;
        private BufferedWriter mEngineDataOutputBW = null;
        private BufferedReader mEngineDataInputBR = null;
        /**
         * True while a replay job runs inside the handler. notifyT polls it to know when to
         * broadcast.
         */
        boolean handlingMsg = false;
        private int mPauseTime = 0;
        Thread notifyT = null;

        TestTool(PortQwertySIPView v) {
            view = v;
        }

        final void startVendorQC_AutoComplete(int pauseTime, String path) {
            initWordPos();
            mPauseTime = pauseTime;
            mEngineDataInputPath = path;
            // The thread is only created here. The handler starts it after setting handlingMsg, so
            // the poller cannot see false before the job has begun.
            mEngineTestHandler.sendEmptyMessageDelayed(START_VENDOR_QC_AUTO_COMPLETE, 0L);
            notifyT = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Polls every 500 ms, then broadcasts the finish action with the output
                        // path in the "out" extra.
                        while (handlingMsg)
                            Thread.sleep(500);
                    } catch (Exception e) {
                        Log.w(TAG, "Exception occurred in notifyT.run():", e);
                    }
                    Intent intent = new Intent("FINISH_VENDOR_QC_AUTO_COMPLETE");
                    intent.putExtra("out", mEngineDataOutputPath);
                    view.mContext.sendBroadcast(intent);
                }
            });

        }

        final void startVendorQC_AutoCorrection(int pauseTime, String path) {
            initWordPos();
            mPauseTime = pauseTime;
            mEngineDataInputPath = path;
            mEngineTestHandler.sendEmptyMessageDelayed(START_VENDOR_QC_AUTO_CORRECTION, 0L);
            notifyT = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (handlingMsg)
                            Thread.sleep(500);
                    } catch (Exception e) {
                        Log.w(TAG, "Exception occurred in notifyT.run():", e);
                    }
                    Intent intent = new Intent("FINISH_VENDOR_QC_AUTO_CORRECTION");
                    intent.putExtra("out", mEngineDataOutputPath);
                    view.mContext.sendBroadcast(intent);
                }
            });
        }

        /**
         * The dictionary run builds no key table and starts no notifier. The handler broadcasts
         * its own finish intent, with no extra.
         */
        final void startVendorQC_Dictionary(String path) {
            mEngineDataInputPath = path;
            mEngineTestHandler.sendEmptyMessageDelayed(START_VENDOR_QC_DICTIONARY, 0L);
        }

        /**
         * Created without a Looper, so it uses the looper of the thread that builds TestTool. Each
         * whole replay, including every sleep and synthetic key event, runs inside one
         * handleMessage call on that thread.
         */
        private Handler mEngineTestHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case START_VENDOR_QC_AUTO_COMPLETE:
                    try {
                        handlingMsg = true;
                        if (notifyT != null)
                            notifyT.start();
                        if (openFile()) {
                            int j = 0;
                            while (true) {
                                // Every 1000 words, starting with the first, all text before the
                                // cursor is deleted and the job waits one second.
                                if (j % 1000 == 0) {
                                    view.mHTCIMM.getCurrentInputConnection().deleteSurroundingText(Integer.MAX_VALUE, 0);
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (Exception e) {
                                        Log.w(TAG, "[handleMessage] Exception occurred in START_VENDOR_QC_AUTO_COMPLETE case: " + e, e);
                                    }
                                }
                                String tempString = getNextWord();
                                // The loop stops at end of input (null). Both typeWord methods
                                // return true on every path, so only end of input or an exception
                                // ends it.
                                if (tempString == null || !typeWord_AutoComplete(tempString.trim())) {
                                    break;
                                }
                                j++;
                            }
                        }
                        closeFile();
                    } catch (Exception e) {
                        Log.w(TAG, "Exception occurred in START_VENDOR_QC_GOOGLE8000:", e);
                    } finally {
                        // Clearing keyInited makes the next run rebuild the key table from the
                        // keyboard current at that time.
                        wordPosX = null;
                        wordPosY = null;
                        wordChars = null;
                        keyInited = false;
                        handlingMsg = false;
                    }
                    break;
                case START_VENDOR_QC_AUTO_CORRECTION:
                    try {
                        handlingMsg = true;
                        if (notifyT != null)
                            notifyT.start();
                        // Unlike auto-complete, the result of openFile is not checked here.
                        openFile();
                        int j = 0;
                        while (true) {
                            if (j % 1000 == 0) {
                                view.mHTCIMM.getCurrentInputConnection().deleteSurroundingText(Integer.MAX_VALUE, 0);
                                try {
                                    Thread.sleep(1000L);
                                } catch (Exception e) {
                                    Log.w(TAG, "[handleMessage] Exception occurred in START_VENDOR_QC_AUTO_COMPLETE case: " + e, e);
                                }
                            }
                            String tempString = getNextWord();
                            if (tempString == null || !typeWord_AutoCorrection(tempString.trim())) {
                                break;
                            }
                            j++;
                        }
                        closeFile();
                    } catch (Exception e) {
                        Log.w(TAG, "Exception occurred in START_VENDOR_QC_AUTO_CORRECTION:", e);
                    } finally {
                        wordPosX = null;
                        wordPosY = null;
                        wordChars = null;
                        keyInited = false;
                        handlingMsg = false;
                    }
                    break;
                case START_VENDOR_QC_DICTIONARY:
                    openFile();
                    // Each line is checked against the provider, and only unknown words are
                    // written. There is no try block around this case.
                    while (true) {
                        String tempString = getNextWord();
                        if (tempString == null)
                            break;
                        vendorQC_Dictionary_IsKnownWord(tempString.trim());
                    }
                    closeFile();

                    Intent intent = new Intent("FINISH_VENDOR_QC_DICTIONARY");
                    view.mContext.sendBroadcast(intent);
                    break;
                }
            }
        };

        final boolean typeWord_AutoComplete(String tempString) {
            // only the first four letters are typed; shorter words are marked with "-"
            if (tempString.length() > 4) {
                tempString = tempString.substring(0, 4);
            } else {
                try {
                    mEngineDataOutputBW.write("-");
                    mEngineDataOutputBW.newLine();
                } catch (Exception e) {
                    Log.w(TAG, "Exception occurred in typeWord_AutoComplete(): " + e, e);
                }
                return true;
            }

            int strLen = tempString.length();
            for (int i = 0; i < strLen; i++) {
                int bntIdx = findBntIdx(tempString.charAt(i));
                // Typing stops at the first character with no matching key, but the engine output
                // is still written and a space is still typed.
                if (bntIdx == -1) {
                    break;
                }
                int x = wordPosX[bntIdx];
                int y = wordPosY[bntIdx];
                view.onKeyDown(bntIdx, x, y);
                view.onKeyUp(bntIdx, x, y);
            }
            try {
                mEngineDataOutputBW.write(((LatinIM) HTCIMMData.mCurrIM).getTestData(LatinIM.TestCase.AUTO_COMPLETE));
                mEngineDataOutputBW.newLine();
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred in typeWord_AutoComplete(): " + e, e);
            }

            typeSpace();
            return true;
        }

        final boolean typeWord_AutoCorrection(String tempString) {
            // The whole word is typed, with the same stop-at-unmatched rule as auto-complete.
            int strLen = tempString.length();
            for (int i = 0; i < strLen; i++) {
                int bntIdx = findBntIdx(tempString.charAt(i));
                if (bntIdx == -1)
                    break;
                int x = wordPosX[bntIdx];
                int y = wordPosY[bntIdx];
                view.onKeyDown(bntIdx, x, y);
                view.onKeyUp(bntIdx, x, y);
            }
            try {
                mEngineDataOutputBW.write(((LatinIM) HTCIMMData.mCurrIM).getTestData(LatinIM.TestCase.AUTO_CORRECTION));
                mEngineDataOutputBW.newLine();
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred in typeWord_AutoCorrection(): " + e, e);
            }

            typeSpace();
            return true;
        }

        private void typeSpace() {
            // The space key is pressed at (0,0). The sleep that follows sets the per-word pace
            // from mPauseTime.
            view.onKeyDown(spaceBntIdx, 0, 0);
            view.onKeyUp(spaceBntIdx, 0, 0);
            try {
                Thread.sleep(mPauseTime);
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred in typeSpace(): " + e, e);
            }
        }

        private void initWordPos() {
            // Runs once per run, and again only after the handler clears keyInited. Keys without a
            // label get ' ', which no letter can match.
            if (!keyInited) {
                keyInited = true;
                wordPosX = new int[view.mKeys.length];
                wordPosY = new int[view.mKeys.length];
                wordChars = new char[view.mKeys.length];
                for (int i = 0; i < view.mKeys.length; i++) {
                    Keyboard.Key key = view.mKeys[i];
                    wordPosX[i] = key.pos.centerX();
                    wordPosY[i] = key.pos.centerY();
                    int code = view.getKeyCodeByPage(key);
                    if (code == ' ') {
                        spaceBntIdx = i;
                    }
                    if (key.label != null && key.label.length() >= 1) {
                        wordChars[i] = key.label.charAt(0);
                    } else {
                        wordChars[i] = ' ';
                    }
                }
            }
        }

        private int findBntIdx(char chr) {
            // Only letters can match, compared case-insensitively, and the first matching key
            // wins. Example: 'Q' matches a key labelled 'q'. Digits and punctuation return -1.
            if (Character.isLetter(chr)) {
                for (int i = 0; i < wordChars.length; i++) {
                    char tmpChr = Character.toLowerCase(wordChars[i]);
                    if (tmpChr == Character.toLowerCase(chr)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        final String getNextWord() {
            String tempString = null;
            try {
                // Returns null at end of file and also when reading fails, since the exception is
                // caught here.
                tempString = mEngineDataInputBR.readLine();
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred in getNextWord(): " + e, e);
            }
            return tempString;
        }

        final boolean openFile() {
            boolean ret = false;
            try {
                if (mEngineDataOutputBW != null) {
                    mEngineDataOutputBW.close();
                }
                // FileWriter without append truncates the output file on every run.
                mEngineDataOutputBW = new BufferedWriter(new FileWriter(mEngineDataOutputPath));

                if (mEngineDataInputBR != null) {
                    mEngineDataInputBR.close();
                }
                // If opening the reader fails, the writer stays open and the method returns false.
                mEngineDataInputBR = new BufferedReader(new FileReader(mEngineDataInputPath));
                ret = true;
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred in openFile(): " + e, e);
                ret = false;
            }
            return ret;
        }

        final void closeFile() {
            try {
                // The fields are set to null only after both closes succeed.
                mEngineDataInputBR.close();
                mEngineDataOutputBW.close();
                mEngineDataInputBR = null;
                mEngineDataOutputBW = null;
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred in closeFile(): " + e, e);
            }

        }

        final void vendorQC_Dictionary_IsKnownWord(String word) {
            Cursor cursor = null;
            boolean isInproviderFG = false;
            String errMsg = null;
            // The word is passed as the only selection argument, with no selection string, to the
            // "sc_general" path.
            Uri uri = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI, "sc_general");

            // Query provider and get results
            cursor = view.mHTCIMM.getContentResolver().query(uri, null, null,
                    new String[]{word}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The word counts as known only when column 0 of the first row equals "Y".
                    isInproviderFG = (0 == cursor.getString(0).compareTo("Y")) ? true : false;
                } else {
                    isInproviderFG = false;
                    errMsg = " : Error occur while query provider for spell correction. (cursor is empty)";
                }
            } else {
                isInproviderFG = false;
                errMsg = " : Error occur while query provider for spell correction. (cursor is null)";
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Write result down
            if (!isInproviderFG) {
                try {
                    if (errMsg != null) {
                        mEngineDataOutputBW.write(word + errMsg);
                    } else {
                        mEngineDataOutputBW.write(word);
                    }
                    mEngineDataOutputBW.newLine();
                } catch (Exception e) {
                    Log.w(TAG, "[vendorQC_Dictionary_IsKnownWord] Exception occurred in write result: " + e, e);
                }
            }
        }
    }
}
