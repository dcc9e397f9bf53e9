/*
 * A landscape soft keyboard view that picks a layout XML from the system language and a QWERTY,
 * AZERTY or QWERTZ type setting, then turns touches on its keys into integer events passed to
 * sendKeyEvent. init stores the service and builds the first keyboard, so it must run before
 * startInput, which reads mHTCIMM and mKeyboard. startInput rebuilds shift, page-shift, prediction
 * and dictionary state from the shared HTCIMMData fields each time input begins. onKeyDown records
 * per-press state in mLastEventState, and onKeyUp, shiftStateCheck and quickPressCheck read it on
 * the same or a later press. The Greek layout and an accessibility multi-touch shift state add
 * special cases across these methods.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.os.SystemClock;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.accessibility.AccessibilityUtils;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.latinim.FeatureLongPressControl;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.CharTransfer;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;

import java.util.Locale;

public class LandQwertySIPView extends EZSIPView implements IHTCSIP
{
    private static final String TAG = "LandQwertySIPView";

    /**
     * Descriptor returned by getSIPData. init replaces its name with the keyboard label when one
     * exists, and init and startInput copy the keyboard's total height into it.
     */
    private HTCSIPData mMyData = new HTCSIPData();

    /**
     * Set only by setKeyboardbyLang_n_type when language 17 is chosen. It makes the final-sigma
     * code 962, the ';' key and the shift key take their Greek paths in the key handlers,
     * adjustValueForInputtype and finishInput.
     */
    private boolean mGreekKB = false;
    /**
     * True when onKeyDown let quickPressCheck consume the press. The matching onKeyUp then returns
     * at once so the released key is not sent a second time.
     */
    private boolean mSkipByQuickPress = false;

    public LandQwertySIPView(Context context)
    {
        super(context);
        if (IMELog.isLoggable(2))
        {
            IMELog.i(false, TAG, "LandQwertySIPView");
        }

        // Defaults only: init overwrites the name with the keyboard label when that label is not
        // null.
        mMyData.sipName = "Landscape Qwerty";
        mMyData.sipID = 0;
    }

    /**
     * Must run before startInput and before getSIPData's height means anything, because it builds
     * mKeyboard for the current language and stores the service that later calls use.
     */
    public void init(HTCIMEService imeService)
    {
        mHTCIMM = imeService;

        setKeyboardbyLang_n_type(HTCIMMData.mLanguage);
        if(mKeyboard.mLabel != null)
            mMyData.sipName = mKeyboard.mLabel.toString();
        mMyData.sipHeight = mKeyboard.mTotalHeight;

        previewDismiss();

        /* Set SKB id and LP SKB id. */
        mSIP_ID = 134217728;
        // mSIP_ID is ORed with plain key codes before sending, so a key with code 97 is sent as
        // mSIP_ID | 97.
        mSIP_LP_ID = 251658240;
    }

    public HTCSIPData getSIPData()
    {
        return mMyData;
    }

    /**
     * Maps the language number to a layout XML, then reuses a keyboard when it can. Example:
     * language 9 always gives the sv layout, whatever the keyboard type, while an unlisted
     * language with type 2 gives qwertz_land. Greek (17) uses the SMS variant when the input
     * method type is 26.
     */
    private void setKeyboardbyLang_n_type(int sysLanguage)
    {
        // Kept for languages 16, 22, 23, 26 and 27 when mQWERTYKeyboardType is neither 1 nor 2.
        // The flag is cleared on the next line so an earlier Greek layout does not leave it set.
        int kbXmlId = R.xml.qwerty_ee_land;
        mGreekKB = false;
        switch (sysLanguage) {
            case 4:
            case 34:
                kbXmlId = R.xml.qwerty_es_land;
                break;
            case 6:
                kbXmlId = R.xml.qwerty_ru_land;
                break;
            case 8:
                kbXmlId = R.xml.qwerty_da_land;
                break;
            case 9:
            case 12:
                kbXmlId = R.xml.qwerty_sv_land;
                break;
            case 10:
                kbXmlId = R.xml.qwerty_nb_land;
                break;
            case 14:
                kbXmlId = R.xml.qwerty_ar_land;
                break;
            case 16:
            case 22:
            case 23:
            case 26:
            case 27:
                switch (mQWERTYKeyboardType)
                {
                    case 1:
                        kbXmlId = R.xml.azerty_ee_land;
                        break;
                    case 2:
                        kbXmlId = R.xml.qwertz_ee_land;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                if (HTCIMMData.mInputMethodType == 26)
                {
                    kbXmlId = R.xml.qwerty_el_sms_land;
                }
                else
                {
                    kbXmlId = R.xml.qwerty_el_land;
                }
                mGreekKB = true;
                break;
            case 24:
                kbXmlId = R.xml.qwerty_bg_land;
                break;
            case 30:
                kbXmlId = R.xml.qwerty_kk_land;
                break;
            case 31:
                kbXmlId = R.xml.qwerty_uk_land;
                break;
            case 32:
                kbXmlId = R.xml.qwerty_he_land;
                break;
            case 33:
                kbXmlId = R.xml.qwerty_hy_land;
                break;
            case 36:
                kbXmlId = R.xml.qwerty_fa_land;
                break;
            case 37:
                kbXmlId = R.xml.qwerty_th_land;
                break;
            default:
                switch (mQWERTYKeyboardType)
                {
                    case 0:
                        kbXmlId = R.xml.qwerty_land;
                        break;
                    case 1:
                        kbXmlId = R.xml.azerty_land;
                        break;
                    case 2:
                        kbXmlId = R.xml.qwertz_land;
                        break;
                    default:
                        kbXmlId = R.xml.qwerty_land;
                        break;
                }
                break;
        }

        // Create keyboard if there is no cache 
        if(mKeyboard != null && kbXmlId == mKeyboard.mXmlID && mKeyboard.getWidth() == HTCIMMData.mDisplayWidth)
        {
            // Same layout and same width as the display: the current keyboard is kept and only its
            // keys are refreshed. A changed display width forces a rebuild.
            updateKeys();
        }
        else
        {
            // Cache slot 1 is used only when both its XML id and its width match. Otherwise a new
            // Keyboard is parsed from the XML resource.
            Keyboard kbCache = HTCIMMData.mCacheKeyboard[1];
            if (kbXmlId == HTCIMMData.mCacheKeyboardID[1] 
            		&& kbCache.getWidth() == HTCIMMData.mDisplayWidth)
            {
                setKeyboard(kbCache);
            }
            else
            {
                setKeyboard(new Keyboard(mContext, kbXmlId));
            }
        }
    }

    /**
     * The order matters here. The keyboard type is loaded before the layout is chosen, and
     * adjustValueForInputtype runs after the keyboard exists because its Greek branch uses
     * mKeyboard.mShiftKey and mGreekKB. That branch can also set mShiftState to 3, overriding the
     * reset to 1 made a few steps earlier.
     */
    public void startInput()
    {
        super.startInput();

        // With no current key, shiftStateCheck returns at once, so the first cursor change after
        // starting does not alter shift.
        mCurrentKey = -1;

        int sysLanguage = HTCIMMData.mLanguage;

        // Setup spaceType
        spaceType = 1;
        mAutoCapMode = HTCIMMData.mAutoCapMode;

        // Must come before setKeyboardbyLang_n_type, which reads mQWERTYKeyboardType to choose
        // between the qwerty, azerty and qwertz layouts.
        loadQWERTYKeyboardType(mHTCIMM);
        setKeyboardbyLang_n_type(sysLanguage);

        // enable/disable preview
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        // Read again because the keyboard may have just been replaced.
        mMyData.sipHeight = mKeyboard.mTotalHeight;

        // reset mShiftState
        if (!HTCIMMData.mLastSipIsSymbol || !HTCIMMView.getIMMViewVisible())
        {
            // Shift goes back to 1 unless the previous SIP was the symbol one and the IMM view is
            // still visible. Coming back from symbols therefore keeps the old shift state.
            mShiftState = 1;
        }

        // disable/enable Picker by Accessibility
        boolean inputTypePrediction = adjustValueForInputtype();
        // With touch exploration on, the picker is off whatever the input type allows.
        boolean pickerEnabled = AccessibilityUtils.isTouchExplorationEnabled(mHTCIMM) ? false
                : inputTypePrediction;
        
        // screen layout adjustment
        setSpaceKeyLayout();
        adjustButtons();

        // set IME restart data
        HTCIMMData.mCurrIM.setKDB(sysLanguage, 2);
        setPredictionMode(pickerEnabled, false);

        // check the language change
        sendKeyEvent(0x70f0000 | LDBInfo.GetSysLocale(sysLanguage));
        // Follows the event built from 0x70f0000 ORed with the locale value that
        // LDBInfo.GetSysLocale returns for the language.
        sendKeyEvent(118947840);

        // initialize HTC feature
        InitHTCFeature();

        // Auto-cap is checked starting from the state kept or locked above, and the result is
        // applied with the second argument true.
        int trueShift = doAutoCapCheck(mShiftState);
        setIMECapMode(trueShift, true);

        /* Clear the word composition */
        clearWCL();

        // send request to HtcDAM for load specific part of dictionary
        if (mHTCIMM.getDAM() != null)
        {
            // Dictionary group: languages 6 and 24 give 6, languages 8, 9, 10 and 12 give 7, and
            // every other language gives 1. For example, language 10 loads group 7 for the current
            // mKeys.
            int language = 1;
            switch (HTCIMMData.mLanguage)
            {      
                case 6:
                case 24:
                    language = 6;
                    break;
                case 8:
                case 9:
                case 10:
                case 12:
                    language = 7;
                    break;
                default:
                    language = 1;
            }
            mHTCIMM.getDAM().loadKeyboard(HtcDAM.getDAMId(1, 
                    language), mKeys);
        }

        setStatusIcon();

        // apply the input field's IME options and input type
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions, HTCIMMData.mInputFieldAttribute.inputType);

        if (!HTCIMMData.mLastSipIsSymbol)
        {
            // Page shift goes back to 1 unless coming from the symbol SIP. It is applied on the
            // next line even when unchanged so the keys are redrawn.
            mPageShiftState = 1;
        }

        setPageShift(mPageShiftState);
        invalidateAll();
    }

    /**
     * Only re-lays out the space key and redraws. The keyboard, shift and prediction state set by
     * startInput are kept.
     */
    public void restartInput()
    {
        setSpaceKeyLayout();
        invalidateAll();
    }

    /**
     * On the Greek keyboard this re-enables the shift key that adjustValueForInputtype disabled
     * for input type 26 and sets cap mode back to 1, so the next field does not inherit a forced
     * state 3.
     */
    public void finishInput()
    {
        if (mGreekKB)
        {
            if (mKeyboard.mShiftKey != null)
                mKeyboard.mShiftKey.setEnable(true);
            setIMECapMode(1, false);
        }
        closing();
        super.finishInput();
    }

    public void setStatusIcon() 
    {
    }  
    
    /**
     * Does nothing while MT_SHIFT_STATUS is 2, the state onKeyUp enters when a word key is typed
     * while shift is held down. A forced check runs auto-cap from state 1; otherwise
     * shiftStateCheck judges from the last key. Page shift state 2 always drops back to 1.
     */
    public void onCursorChanged()
    {
        if (MT_SHIFT_STATUS != 2)
        {
            if (HTCIMMData.mForceAutoCapCheck)
                setIMECapMode(doAutoCapCheck(1), false);
            else
                shiftStateCheck();

            if (mPageShiftState == 2)
            {
                mPageShiftState = 1;
                setPageShift(mPageShiftState);
            }
        }
    }    

    // adjust some values based on input type
    public boolean adjustValueForInputtype()
    {
        // mAddWordFlag is cleared on every call, so only input type 18 leaves it set. spaceType
        // becomes 2 for types 2, 17 and 21 and 3 for type 5; for any other type it keeps the
        // caller's value, which startInput sets to 1.
        boolean pickerEnabled = false;
        mAddWordFlag = false;
        switch (HTCIMMData.mInputMethodType)
        {
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                pickerEnabled = true;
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
                // Greek with input type 26: character transfer is switched on, the shift key is
                // disabled and shift is forced to state 3, the value finishInput later undoes.
                if (mGreekKB)
                {
                    CharTransfer.setTransferable(true);
                    if (mKeyboard.mShiftKey != null)
                        mKeyboard.mShiftKey.setEnable(false);
                    mShiftState = 3;
                    pickerEnabled = true;
                }
                else
                {
                    pickerEnabled = true;
                }
                break;
            default:
                break;
        }

        // 0x20000 is InputType.TYPE_TEXT_FLAG_MULTI_LINE, so multi-line fields get the picker even
        // when their type above left it off.
        if (((HTCIMMData.mInputFieldAttribute.inputType & 0x20000) != 0)
                || isGoogleChromeURLField())
            pickerEnabled = true;

        // Stored globally as well as returned, so other code can read the result without calling
        // this method.
        HTCIMMData.mContentTypePredictionMode = pickerEnabled;

        return pickerEnabled;
    }

    /**
     * Runs only when a key is current and mShiftCehck is true; callers set that flag just before
     * calling. State 2 is treated as 1, so one typed letter ends it. Example: mShiftState 2 and
     * the key 'a' (97) give 1, which differs, so cap mode becomes 1. Codes 8, 10 and 32 instead
     * take their result from the auto-cap check. State 3 stays 3 for ordinary keys.
     */
    protected void shiftStateCheck()
    {
        if(mCurrentKey==-1 || !mLastEventState.mShiftCehck || MT_SHIFT_STATUS == 2)
            return;
        
        int code = getKeyCodeByPage(mKeys[mCurrentKey]);
        
        if (IMELog.isLoggable(2))
            IMELog.i(TAG, "shiftStateCheck, KeyCode="+code);
        
        int saveShiftState = mShiftState;
        if (mShiftState == 2)
            saveShiftState = 1;

        switch(code)
        {
            case 8:
            case 10:
            case 32:
                saveShiftState = doAutoCapCheck(saveShiftState);
                break;
            default:
        }
        
        if (mShiftState == saveShiftState)
            return;
        
        setIMECapMode(saveShiftState, false);
    }

    /**
     * Returns true only in accent mode, and onKeyUp then stops. A language-key accent is handled
     * first. Otherwise the first character of the accent popup's string is sent, or for key -7 the
     * index of the matching spec term is sent, so a match at index 2 gives 0x7110002. When no term
     * matches, nothing is sent.
     */
    private boolean handleAccent(Key key, int x, int y)
    {
        boolean ret=false;
        /* For Accent relative key, we only need to send code directly */
        if(getAccentMode())
        {
            int kc = getKeyCodeByPage(key);
            mAccentWordIndex = mAccentWindow.getWordIndex();

            if(handleLangKeyAccent(key))
            {
                setAccentMode(false);
                return true;
            }

            CharSequence accent = mAccentWindow.getAccentString();
            
            if(accent.length() > 0)
            {
                switch(kc)
                {
                    case -7: 
                        // For PD spec
                        for(int i=0 ; i<HTCIMMData.sSpecTerms.length ; i++)
                        {
                            if(accent.equals(HTCIMMData.sSpecTerms[i]))
                            {
                                sendKeyEvent(i | 0x7110000);
                                break;
                            }
                        }
                        break;
                        
                    case -2:
                        // Word index 8 of the popup switches to SIP 1 instead of sending a
                        // character.
                        if(mAccentWordIndex == 8){
                            sendKeyEvent(119275520);
                            mHTCIMM.setSIP(1, false);
                        }
                        else if(FeatureLongPressControl.isPDTerminator(accent.charAt(0)))
                        {
                            sendKeyEvent(accent.charAt(0) | 0xf000000);
                        }
                        else
                        {
                            sendKeyEvent(0x23000000 | accent.charAt(0),x,y);
                        }

                        break;
                    default:
                        char text = accent.charAt(0);
                        // In right-to-left languages the parentheses are swapped so the sent
                        // character matches the mirrored glyph.
                        if (HTCIMMData.isRTLLanguage())
                        {
                            if (text == '(') {
                                text =')';
                            }
                            else if (text == ')') {
                                text ='(';
                            }
                        }
                        if(FeatureLongPressControl.isPDTerminator(text))
                        {
                            sendKeyEvent(text | 0xf000000);
                        }
                        else
                        {
                            sendKeyEvent(text | 0x23000000, x, y);
                        }
                }
            }

            // The shift check runs only once per press, the same guard that onKeyUp uses.
            if(!mLastEventState.mShiftCehck)
            {
                mLastEventState.mShiftCehck = true;
                shiftStateCheck();
            }

            setAccentMode(false);

            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Fires only for languages 0 and 35 and only on codes 8 and -16. A word must be being
     * composed, the previous press must have been a word component, and this press must fall
     * within time ms of the time that press stored. Clearing mLastQPTime stops a third quick press
     * from chaining onto the same time.
     */
    private boolean quickPressCheck(Key key, int x, int y, int time)
    {
        // quick press mode is only used for these languages
        if (HTCIMMData.mLanguage != 0 && HTCIMMData.mLanguage != 35)
            return false;
            
        int code = getKeyCodeByPage(key);
        
        if( code != 8 && code != -16 )
            return false;
        
        if((HTCIMMData.mCurrIM.getInputMethodData().imEditWordLen <= 0) || (mLastEventState.mLastDownBtnIndex == 255) 
            || !isWordComponent(mKeys[mLastEventState.mLastDownBtnIndex]) 
            || (SystemClock.uptimeMillis() - mLastEventState.mLastQPTime >= time))
            return false;

        mLastEventState.mLastQPTime = 0;
        switch(code)
        {
            case -16:
                // Sends 'z' only when the press lies in the upper half of the key. With key.y 100
                // and height 60, y must be at most 130.
                if((mKeyboard.getKey('z') == null) || (key==null) || (y > key.y + (0.5*key.height)))
                    return false;
                sendKeyEvent(0x3000000 | 'z');
                return true;
            case 8:
                Key mKeyOfKeyboard = mKeyboard.getKey('m');
                Key lKeyOfKeyboard = mKeyboard.getKey('l');
                if((mKeyOfKeyboard != null) && (lKeyOfKeyboard != null))
                {
                    // send the nearer of the two keys
                    int targetC = ((mKeyOfKeyboard.distFrom(x,y) > lKeyOfKeyboard.distFrom(x,y))?(int)'l':(int)'m');
                    sendKeyEvent(0x3000000 | targetC);
                    return true;
                }
        }
            
        return false;
    }

    /**
     * Steps run in this order: bounds check, quick-press skip, accent popup, checkReturnMMR, then
     * either the word-component path or the function-key switch. Codes 8 and 32 are absent from
     * the switch because onKeyDown already sent them.
     */
    protected void onKeyUp(int index, int x, int y)
    {
        if (IMELog.isLoggable(3))
            IMELog.d(true, TAG,"[" + "onKeyUp" + "]"
                    + " idx=" + index + ", shiftCheck=" + mLastEventState.mShiftCehck, ", pos_x=" + x + ", pos_y="+y, null);

        if (index < 0 || index >= mKeys.length) return;
        if (mSkipByQuickPress)
            return;

        Key key = mKeys[index];
        int code = getKeyCodeByPage(key);
        
        if (handleAccent(key, x, y))
            return;

        checkReturnMMR(code);

        /* send code */ 
        if (isWordComponent(key))
        {               
            // Greek final sigma while shift is not 1 sends a fixed value instead of the letter,
            // matching onKeyDown, which ignores this key on the way down.
            if (mGreekKB && (code == 962) && (1 != mShiftState))
            {
                sendKeyEvent(251659141);
            }
            else
            {
                // Accessibility
                if (MT_SHIFT_STATUS == 1)
                {
                    // Shift is still held, set to 1 in onKeyDown, so it acts as a modifier. The
                    // old state is saved, and 3 toggles to 1 while anything else becomes 2 for
                    // this letter.
                    MT_SHIFT_STATUS = 2;
                    
                    mShiftStateSaved = mShiftState;
                    if (mShiftState == 3)
                    {
                        setIMECapMode(1, false);
                    }
                    else
                    {
                        setIMECapMode(2, false);
                    }
                }

                // send code
                sendKeyEvent(mSIP_ID | code, x, y);

                // auto change shift state
                if (!mLastEventState.mShiftCehck)
                {
                    mLastEventState.mShiftCehck = true;
                    shiftStateCheck();
                }
            }
        }
        else
        {
            switch (code) {
                case -30:
                    // Input method 7 gets a different event value before the SIP switch. A long
                    // press opens SIP 15; a short press forces an update and opens SIP 1.
                    if (HTCIMMData.mCurrIM.getInputMethodData().imID == 7)
                        sendKeyEvent(119209984);
                    else
                        sendKeyEvent(119275520);
                    if(mLongPress)
                            mHTCIMM.setSIP(15, false);
                    else
                    {
                            HTCIMMData.mForceUpdateSIP = true;
                            mHTCIMM.setSIP(1, false);
                    }
                    break;

                case -26:
                case -21:
                case -20:
                case -19:
                case -18:
                    // These codes go to the base class's default handling.
                    defaultHandleKey(index);
                    break;

                case -23:
                    if (HTCIMMData.mIsVoiceInputEnable)
                    {
                        sendKeyEvent(119275520);
                        invokeVoiceInput();
                    }
                    break;

                case -22:
                    // Caps-lock toggle between states 3 and 1, not caused by auto-cap.
                    mShiftbyAutoCap = false;
                    if (mShiftState == 3)
                        setIMECapMode(1, false);
                    else
                        setIMECapMode(3, false);
                    break;

                case -16:
                    sendKeyEvent(119275520);

                    // Setup delay timer for the language options
                    mHTCIMM.doLanguageOptionDelayed(100);
                    break;

                case -13:
                    handlePageShift(mPageShiftState);
                    break;

                case -7:
                    sendKeyEvent(118554625);
                    break;

                case -4:
                    // Greek layout: the shift key is re-enabled and cap mode reset before the view
                    // hides, as finishInput does.
                    if (mGreekKB)
                    {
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
                    if (HTCIMMData.mCurrIM.getInputMethodData().imID == 7)
                        sendKeyEvent(119209984);
                    else
                        sendKeyEvent(119275520);
                    HTCIMMData.mForceUpdateSIP = true;
                    mHTCIMM.setSIP(1, false);
                    break;

                case -1:
                    // Ignored when shift served as a modifier (status 2) or is still down while a
                    // second pointer touches. A long press locks state 3; otherwise setShiftCycle
                    // gives the next state. The status is cleared either way.
                    if (MT_SHIFT_STATUS != 2 && !(MT_SHIFT_STATUS == 1 && mPointerCount == 2))
                    {
                        if (mLongPress)
                        {
                            // enter SIP_SHIFT_ALL state 
                            mShiftbyAutoCap = false;
                            setIMECapMode(3, false);
                        }
                        else
                        {
                            int trueShift = setShiftCycle(mShiftState);
                            setIMECapMode(trueShift, false);
                        }
                        MT_SHIFT_STATUS = 0;
                    }
                    break;

                case 10:
                    // Enter is sent with mSIP_ID but without touch coordinates.
                    sendKeyEvent(mSIP_ID | code);
                    break;

                case 33:
                case 44:
                case 45:
                case 47:
                case 63:
                case 64:
                case 95:
                case 1548:
                    // long press opens settings, otherwise fall through
                    if (mLongPress && key.codes[key.codes.length - 1] == -28)
                    {
                        sendKeyEvent(119275520);
                        launchSettings();
                        break;
                    }
                case 46:
                    // long press starts voice input, otherwise fall through
                    if (mLongPress && HTCIMMData.mIsVoiceInputEnable && key.codes[key.codes.length - 1] == -31)
                    {
                        sendKeyEvent(119275520);
                        invokeVoiceInput();
                        break;
                    }
                case 58:
                    // long press starts voice input, otherwise fall through
                    if (mLongPress && HTCIMMData.mIsVoiceInputEnable && key.codes[key.codes.length - 1] == -32)
                    {
                        sendKeyEvent(119275520);
                        invokeVoiceInput();
                        break;
                    }
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 61:
                case 1567:
                case 1617:
                    sendKeyEvent(0xf000000 | code);
                    break;
                default:
                    // Any other unhandled code sends nothing, except ';' on the Greek layout.
                    if(mGreekKB && (code==';') )
                    {
                        sendKeyEvent(251658299);
                    }
                    break;
            }

            // Runs only for function keys. Backspace (8) and Enter (10) then trigger the
            // cursor-change logic.
            manualCursorChangeCheck(code);
        }
    }

    /**
     * Per-press state is reset first. A consumed quick press records the index, clears mDoFuncKey,
     * drops pending handler message 4 and sets the skip flag for the matching key-up.
     */
    protected void onKeyDown(int index, int x, int y)
    {
        mLastEventState.resetState();

        if (index < 0 || index >= mKeys.length) return;

        Key key = mKeys[index];
        int code = getKeyCodeByPage(key);
        
        if(quickPressCheck(key, x, y, 350))
        {
            mLastEventState.mLastDownBtnIndex = index;
            mLastEventState.mDoFuncKey = false;
            mHandler.removeMessages(4);
            mSkipByQuickPress = true;
            return;
        }
        else
            mSkipByQuickPress = false;
        
        if (mGreekKB && (1 != mShiftState) && (code == 962))
            return;
        
        if (isWordComponent(key))
        {
            mLastEventState.mShiftCehck = false;
            // Clearing the flag makes onKeyUp run shiftStateCheck once. The down time becomes the
            // reference for the next quickPressCheck.
            mLastEventState.mLastQPTime = mDownTime; //for quickpress check
        }
        else
            switch (code)
            {
            case 8:
            case 32:
                // Backspace and space are sent on key-down, not on key-up.
                sendKeyEvent(mSIP_ID | code);
                break;

            case -1:            
                // Marks shift as held, so letters typed before release use the multi-touch path in
                // onKeyUp.
                MT_SHIFT_STATUS = 1;
                break; 
            }


        // Read by the next press's quickPressCheck to test whether this key was a word component.
        mLastEventState.mLastDownBtnIndex = index;
    }

    /**
     * In repeat mode only an internal key-up for mSIP_ID | code is sent, followed by the same
     * cursor check as normal key-up.
     */
    protected void onKeyUp_RepeatMode(int index, int x, int y)
    {
        if (index < 0 || index >= mKeys.length) return;

        int code = getKeyCodeByPage(mKeys[index]);
        mHTCIMM.sendInternalKeyUpEvent(mSIP_ID | code);
        manualCursorChangeCheck(code);
    }
    
    private void manualCursorChangeCheck(int code)
    {
        switch(code)
        {
            case 8:
            case 10:
                    onCursorChanged();
                    break;
        }
    }

    protected void setIMEInputMode()
    {
        // The ordinal of NORMAL or OFF is ORed into 0x7130000 depending on the current prediction
        // mode.
        sendKeyEvent((getPredictionMode()?LatinIMInfo.PredictMode.NORMAL.ordinal():LatinIMInfo.PredictMode.OFF.ordinal()) | 0x7130000);
    }

    /**
     * Changes a label only when the keyboard is shifted and its first character is lowercase. A
     * lone final sigma is shown as U+0385, and a lone U+0587 is left as it is.
     */
    protected CharSequence adjustCase(CharSequence label)
    {
        if (mKeyboard.isShifted() && label != null && Character.isLowerCase(label.charAt(0)))
        {
            if (label.length() == 1 && label.charAt(0) == '\u03C2')
            {
                label = "\u0385";
            }
            else if (label.length() == 1 && label.charAt(0) == '\u0587')
            {
                // keep as is
            }
            else
            {
                if (java.util.Locale.getDefault().getLanguage().compareTo("tr") == 0) // Turkish
                {
                    // With a Turkish default locale, uppercasing under English turns 'i' into 'I'
                    // and not the dotted capital.
                    label = label.toString().toUpperCase(new Locale("en"));
                } 
                else
                    label = label.toString().toUpperCase();
            }
        }

        return label;
    }


    public void notify(int type, int arg1, String arg2) 
    {
        // Type 1 sets cap mode from the input method and marks it as not from auto-cap, 1001
        // switches the SIP and 1002 reruns startInput. Other types are ignored.
        switch (type) {
            case 1:
                mShiftbyAutoCap = false;
                setCapModeFromIM(arg1);
                break;
            case 1001:
                mHTCIMM.setSIPfromNotify(arg1, false);
                break;
            case 1002:
                startInput();
                break;
        }
    }
}
