package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.switcher.SIPSwitcher;

import java.util.List;

/**
 * Base of the Latin soft keyboards (portrait and landscape QWERTY, portrait 12-key) and of the
 * hardware keyboard view: holds the prediction mode, auto-cap, shift cycle, page shift, space key
 * layout and multi-tap state that the subclasses share, and sends the matching internal events.
 */
public class EZSIPView extends KeyboardView {

    /** Sub-type of the QWERTY layout: 0 qwerty, 1 azerty, 2 qwertz. */
    protected static int mQWERTYKeyboardType = 0;

    /** One of Keyboard.SPACE_NORMAL, SPACE_URL and SPACE_EMAIL, set by startInput per field. */
    protected int spaceType = Keyboard.SPACE_NORMAL;
    /** Auto-cap mode of the field: 0 none, 1 sentences, 2 words, 3 characters. */
    protected int mAutoCapMode = 0;
    /** True while the current shift state was set by auto-cap rather than by the user. */
    protected boolean mShiftbyAutoCap = false;

    private boolean mPredictionMode = HTCIMMData.mPredictionMode_Usr;

    protected MultiTapHandler mMultiTapHandler = new MultiTapHandler();

    public EZSIPView(Context context) {
        super(context);
    }

    /**
     * Reads the QWERTY sub-type chosen for the current language from the SIP switcher.
     */
    public static void loadQWERTYKeyboardType(HTCIMEService ime) {
        SIPSwitcher switcher = ime.getSIPSwitcher();
        if (switcher != null) {
            mQWERTYKeyboardType = switcher.getSubType();
        }
    }

    public static int getQWERTYKeyboardType(HTCIMEService ime) {
        loadQWERTYKeyboardType(ime);
        return mQWERTYKeyboardType;
    }

    /**
     * Each input starts from the user's prediction mode; the subclasses then narrow it by field.
     */
    @Override
    public void startInput() {
        super.startInput();
        mPredictionMode = HTCIMMData.mPredictionMode_Usr;
    }

    public boolean getPredictionMode() {
        return mPredictionMode;
    }

    /**
     * Sets the prediction mode and tells the engine through setIMEInputMode(). With save, the mode
     * becomes the user's setting and is stored.
     */
    protected void setPredictionMode(boolean mode, boolean save) {
        mPredictionMode = mode;
        if (save) {
            HTCIMMData.mPredictionMode_Usr = mode;
            mSharePref.edit().putBoolean(mContext.getString(R.string.user_predict_mode_name), mode).apply();
        }
        setIMEInputMode();
    }

    /**
     * Sends the prediction mode to the engine; subclasses send the events their engine needs.
     */
    protected void setIMEInputMode() {
        sendKeyEvent(0x7130000 | (mPredictionMode ? LatinIMInfo.PredictMode.NORMAL.ordinal()
                : LatinIMInfo.PredictMode.OFF.ordinal()));
    }

    /**
     * Returns 2 (shift on) when the field asks for a capital at the cursor, else the given state;
     * a shift that auto-cap turned on drops to 1 once the cursor no longer needs it. Caps lock (3)
     * is kept.
     */
    protected int doAutoCapCheck(int shiftState) {
        if (shiftState == 3 || mAutoCapMode == 0 || mHTCIMM == null) {
            return shiftState;
        }
        InputConnection ic = mHTCIMM.getCurrentInputConnection();
        EditorInfo attribute = HTCIMMData.mInputFieldAttribute;
        if (ic == null || attribute == null) {
            return shiftState;
        }
        if (ic.getCursorCapsMode(attribute.inputType) != 0) {
            mShiftbyAutoCap = true;
            return 2;
        }
        if (mShiftbyAutoCap && shiftState == 2) {
            mShiftbyAutoCap = false;
            return 1;
        }
        return shiftState;
    }

    /**
     * Next shift state for a tap on shift: 1 to 2 to 3 and back to 1; a shift set by auto-cap goes
     * straight back to 1.
     */
    protected int setShiftCycle(int shiftState) {
        boolean byAutoCap = mShiftbyAutoCap;
        mShiftbyAutoCap = false;
        switch (shiftState) {
        case 1:
            return 2;
        case 2:
            return byAutoCap ? 1 : 3;
        default:
            return 1;
        }
    }

    /**
     * Shows the variant of the key beside space that suits the field: '/' for URLs, '@' for email
     * addresses and ',' otherwise.
     */
    protected void setSpaceKeyLayout() {
        final int[] codes = {Keyboard.KEYCODE_COMMA, Keyboard.KEYCODE_SLASH, Keyboard.KEYCODE_AT};
        int code = codes[spaceType == Keyboard.SPACE_URL ? 1 : spaceType == Keyboard.SPACE_EMAIL ? 2 : 0];
        for (int shown : codes) {
            Key key = mKeyboard.getKey(shown);
            // Only a key grouped with its variants can change; the keyboard keeps it otherwise.
            if (key != null && key.mGrouped > 0) {
                if (mKeyboard.showGroupedKey(key.mGrouped, code, 0)) {
                    List<Key> keys = mKeyboard.getKeys();
                    mKeys = keys.toArray(new Key[keys.size()]);
                }
                break;
            }
        }
    }

    /**
     * Turns on the HTC features the current field allows; trace typing takes over the swipe, so
     * the fling gesture is only used while trace is off.
     */
    protected void InitHTCFeature() {
        mEnableTrace = HTCIMMData.mTrace != null && HTCIMMData.mTrace.isTraceEnabled();
    }

    /** Empties the word candidate list. */
    protected void clearWCL() {
        mHTCIMM.setWCLText("", 0, HTCIMMView.DEFAULT_WCL);
    }

    protected boolean isGoogleChromeURLField() {
        return HTCIMMData.mInputFieldAttribute != null
                && HTCIMMData.mInputFieldAttribute.packageName != null
                && HTCIMMData.mInputFieldAttribute.packageName.equalsIgnoreCase("com.android.chrome")
                && (HTCIMMData.mInputFieldAttribute.inputType & EditorInfo.TYPE_MASK_VARIATION) == EditorInfo.TYPE_TEXT_VARIATION_FILTER;
    }

    /**
     * Page shift of keyboards with a second letter page: state 1 shows page 1, state 2 (one
     * character) and 3 (locked) show page 2.
     */
    protected void setPageShift(int pageShiftState) {
        mPageShiftState = pageShiftState;
        if (mKeyboard.mTotalPage < 2) {
            return;
        }
        Key key = mKeyboard.getKey(Keyboard.KEYCODE_PAGE_SHIFT);
        if (key != null) {
            key.setStatus(pageShiftState);
        }
        mKeyboard.setPage(pageShiftState == 1 ? 1 : 2);
        adjustButtons();
        invalidateAll();
    }

    /**
     * A tap on the page shift key toggles page 2 for one character; a long press locks it.
     */
    protected void handlePageShift(int pageShiftState) {
        if (mLongPress) {
            setPageShift(3);
        } else {
            setPageShift(pageShiftState == 1 ? 2 : 1);
        }
    }

    /** Hook: sets which keys are usable in the current field; subclasses set their own keys. */
    protected void setKeyStatus() {
    }

    protected void setKeyStatus(int keyCode, boolean enable) {
        Key key = mKeyboard.getKey(keyCode);
        if (key != null) {
            key.setEnable(enable);
        }
    }

    /**
     * Ends a multi-tap character when no further tap comes within the timeout. The 12-key SIP keys
     * it by key index (65535 none, 65534 a long-press character), the hardware keyboard by key code
     * and position in the key's character list.
     */
    protected class MultiTapHandler extends Handler {
        private static final int MSG_MULTITAP_EXPIRE = 10001;
        private static final int MULTITAP_EXPIRE_TIMEOUT = 1000;

        protected int mLastMultitapKeyIndex = 65535;
        protected int mLastMultitapKeyCode = -1;
        protected int mMultitapKeyListCurIdx = -1;
        protected int mMultitapKeyListSize = 0;
        protected int mLastShiftState = 1;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MULTITAP_EXPIRE) {
                MultitapDone();
            }
        }

        /** A tap on the pending key: steps its character list and restarts the timeout. */
        public void KeyDown() {
            if (mMultitapKeyListSize > 0) {
                mMultitapKeyListCurIdx = (mMultitapKeyListCurIdx + 1) % mMultitapKeyListSize;
            }
            mLastShiftState = mShiftState;
            removeMessages(MSG_MULTITAP_EXPIRE);
            sendEmptyMessageDelayed(MSG_MULTITAP_EXPIRE, MULTITAP_EXPIRE_TIMEOUT);
        }

        /** Commits the pending character and forgets the key. */
        public void MultitapDone() {
            sendKeyEvent(0x7180000);
            reset();
        }

        public void MultitapDoneIfHasMsg() {
            if (hasMessages(MSG_MULTITAP_EXPIRE)) {
                removeMessages(MSG_MULTITAP_EXPIRE);
                MultitapDone();
            }
        }

        /** Ends a pending multi-tap at once, if there is one. */
        public void Done() {
            removeMessages(MSG_MULTITAP_EXPIRE);
            if (mLastMultitapKeyIndex != 65535 || mLastMultitapKeyCode != -1) {
                MultitapDone();
            }
        }

        /** Drops the pending multi-tap without committing it. */
        public void Cancel() {
            removeMessages(MSG_MULTITAP_EXPIRE);
            reset();
        }

        /** Shift applies to the next character, so a pending one is committed first. */
        public void PressShift() {
            MultitapDoneIfHasMsg();
        }

        private void reset() {
            mLastMultitapKeyIndex = 65535;
            mLastMultitapKeyCode = -1;
            mMultitapKeyListCurIdx = -1;
            mMultitapKeyListSize = 0;
        }
    }
}
