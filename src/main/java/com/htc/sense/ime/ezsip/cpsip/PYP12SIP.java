/*
 * Drives the PinYin 12-key soft keyboard. init loads the layout, assigns the SIP ids and reads the
 * TouchPal preference; each startInput then sets up either the TouchPal table or the key-mapping
 * callback and the keyboard and language databases. Key presses are split by type: PinYin keys
 * (codes 50..57) and space are held back on key down, and on key up PinYin keys are sent as events
 * tagged with mSIP_ID. notify lets the service refresh or hide the spell scroll view that
 * setSpellScrollView attaches and sizes from the separator key.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.IMELog;

public class PYP12SIP extends CEZSipView implements IHTCSIP {

    private final String LOG_TAG = "PYP12SIP";

    private HTCSIPData mMyData = new HTCSIPData();

    private Keyboard.Key mKey;

    private P12SpellScrollView mSpellScrollView;

    private View mSpellScrollContent;

    /**
     * Must run before startInput: it sets mHTCIMM, the SIP ids OR-ed into every sent key event,
     * and mbIsTouchPal, which selects the startInput branch and the key-up encoding.
     */
    @Override
    public void init(HTCIMEService htcIme) {
        mHTCIMM = htcIme;

        setKeyboard(R.xml.py_p12_sip, "py_p12_sip");
        mMyData.sipWidth = mKeyboard.getWidth();
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        // SIP ID
        mSIP_ID = 16777216;
        mSIP_LP_ID = 67108864;

        // check TouchPal on/off
        mbIsTouchPal = (9 == HTCIMMData.mPortSIPPreferredIME[12]);
    }

    /**
     * Only fills the descriptive fields; the layout and service link are set later by init.
     */
    public PYP12SIP(Context context) {
        super(context);

        mMyData.sipName = "PinYin 12Key";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 12;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }

    /**
     * Super runs first, then the engine branch, then the layout reload, so the reloaded keyboard
     * and sizes are what adjustButtons and the spell view use.
     */
    @Override
    public void startInput() {
        super.startInput();

        // TouchPal language table
        if (mbIsTouchPal) {
            initLanguageDB_TP(mMyData);
            HTCIMMData.mCurrIM.setKeyHandlerCB(null);
        } else {
            // Resetting the counter makes the registration lines from PYP12SIP$1 number from 0 on
            // every start.
            mAddMapKeyCount = 0;
            setKeyMappingCharsCB(mPYMappingCB);

            initKeyboardDB(mMyData);
            initLanguageDB(mMyData);
            initDefaultSetting(mMyData);
        }

        // Reloads the layout after the database setup and refreshes sipWidth, which
        // setSpellScrollView uses as a negative left margin.
        setKeyboard(R.xml.py_p12_sip, "py_p12_sip");
        mMyData.sipWidth = mKeyboard.getWidth();
        mMyData.sipHeight = mKeyboard.getHeight();
        adjustButtons();
        initDefaultSetting(mMyData);

        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);

        invalidateAll();
    }

    @Override
    public void restartInput() {

    }

    /**
     * Releases the default settings before closing and before the super call, the reverse of the
     * order startInput sets them up.
     */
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

    // PinYin letter keys use key codes 50..57
    protected boolean isPYSymb(Keyboard.Key key) {
        boolean isPress = false;
        int keyCode = key.codes[0];
        if (keyCode >= 50 && keyCode <= 57) {
            isPress = true;
        }
        return isPress;
    }

    /**
     * Out-of-range indexes are ignored, so mKey keeps the previous key.
     */
    protected void onKeyDown(int button, int x, int y) {
        if (button < 0 || button >= mKeys.length)
            return;

        mKey = mKeys[button];

        if (IMELog.isLoggable(3)) {
            IMELog.i(LOG_TAG, "[onKeyDown]: ButtonIndex=" + button
                    + " status=" + HTCIMMData.mCurrIM.getIMEStatus()
                    + " codes[0]=" + Integer.toHexString(mKey.codes[0]));
        }

        // PinYin keys and space (32) get no key-down handling; they act only on key up.
        if (isPYSymb(mKey) == false && (mKey.codes[0] != 32)) {
            super.onKeyDown(button, x, y);
        }
    }

    /**
     * Handles the release of a key.
     *
     * @param button
     *            key index number
     */
    public void onKeyUp(int button, int x, int y) {
        if (IMELog.isLoggable(3))
            IMELog.i(false, LOG_TAG, "[onClick]: ButtonIndex=" + button);

        // The range check comes after the log line, so a bad index is still logged but not
        // handled.
        if (button < 0 || button >= mKeys.length)
            return;
        mKey = mKeys[button];
        // -999 means the key has no XT9 index mapping
        int xt9Button = (mKey.mXT9IdxMap == -999) ? button
                : mKey.mXT9IdxMap;

        // When handleAccent returns true the key is taken as consumed and nothing more happens.
        if (!handleAccent(mKey, x, y)) {
            checkReturnMMR(mKey.codes[0]);

            if (isPYSymb(mKey)) {
                // TouchPal uses its own key index
                if (mbIsTouchPal) {
                    // TouchPal takes its own index, shifted by 2: code 50 becomes 2 and code 57
                    // becomes 9.
                    int tpButton = mKey.codes[0] - 50 + 2;
                    if (IMELog.isLoggable(4))
                        IMELog.i("[20110815]", "PY_P12 (kb_code, key_index)=(" + mKey.codes[0] + "," + tpButton + ")");
                    // The XT9 path sends mXT9IdxMap when the key has one, else the raw button
                    // index, in both cases OR-ed with mSIP_ID.
                    sendKeyEvent(tpButton | mSIP_ID);
                } else {
                    sendKeyEvent(xt9Button | mSIP_ID);
                }
            }
            else {
                // Code 239 is the PinYin separator; only other keys, space included, fall through
                // to the base handler.
                boolean isProcessed = false;
                if (mKey.codes[0] == 239) {
                    // PinYin separator
                    processKey_KEYCODE_PY_SEPARATOR(button, x, y);
                    isProcessed = true;
                }

                // handle here just for those keys which are not handled
                if (!isProcessed) {
                    super.onKeyUp(button, x, y);
                }
            }
        }
    }

    /**
     * Params 1 and 5 of commands 1 or 101 hide the spell view, and param 3 reloads its candidates.
     * Commands 2 and 102 always reload them, 5 and 105 hide the view, 1001 switches the SIP to
     * cmd_param, and 1002 restarts input. Unknown ids are ignored.
     */
    public void notify(int cmd_id, int cmd_param, String cmd_str) {
        switch (cmd_id) {
            case 1:
            case 101:
                switch (cmd_param) {
                    case 1:
                    case 5:
                        hideSpellScrollView();
                        break;

                    case 3:
                        // mSpellScrollView stays null until setSpellScrollView finds the scroll
                        // child, so updates before that are skipped.
                        if (mSpellScrollView != null) {
                            mSpellScrollView.setCandList();
                            mSpellScrollView.invalidate();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
            case 102:
                if (mSpellScrollView != null) {
                    mSpellScrollView.setCandList();
                    mSpellScrollView.invalidate();
                }
                break;

            // only jianpin spelling
            case 5:
            case 105:
                if (IMELog.isLoggable(3))
                    IMELog.i(false, LOG_TAG, "[PY_12]XT9IMEDef.ACTION_SIP_ONLY_JIANPIN_SPELLING");
                hideSpellScrollView();
                break;

            case 1001:
                mHTCIMM.setSIPfromNotify(cmd_param, false);
                break;
            case 1002:
                startInput();
                break;
        }
    }

    /**
     * Sizes the spell view to sit to the left of the separator key and run down to the bottom of
     * the key with code -2. If either key is missing, the view is stored but neither initialised
     * nor resized.
     */
    public void setSpellScrollView(View view) {
        mSpellScrollContent = view;
        P12SpellScrollView pscv = (P12SpellScrollView) mSpellScrollContent
                .findViewById(R.id.pym_cand_scroll);

        if (pscv != null) {
            mSpellScrollView = pscv;

            Keyboard.Key sepKey = mKeyboard.getKey(239);
            Keyboard.Key rowKey = mKeyboard.getKey(-2);

            if (sepKey != null && rowKey != null) {
                // Example: rowKey.y=300, height=100, padding.bottom=5 and sepKey.padding.top=8
                // give 300+100-5-8 = 387.
                int height = rowKey.y + rowKey.height - rowKey.padding.bottom
                        - sepKey.padding.top;
                mSpellScrollView.init(mHTCIMM);
                mSpellScrollView.setDisplayHeight(height);

                LinearLayout.LayoutParams llParams = ((LinearLayout.LayoutParams) mSpellScrollContent
                        .getLayoutParams());
                // The width reaches the separator's left edge plus its left padding; the margin of
                // minus sipWidth pulls the view left by one keyboard width. The params are changed
                // in place on the existing layout object.
                llParams.width = sepKey.x + sepKey.padding.left;
                llParams.height = height;
                llParams.topMargin = sepKey.padding.top;
                llParams.leftMargin = -mMyData.sipWidth;
            }
        }

    }

    /**
     * INVISIBLE keeps the view's layout space. Nothing happens if the content is unset or already
     * hidden.
     */
    public void hideSpellScrollView() {
        if (mSpellScrollContent != null
                && mSpellScrollContent.getVisibility() == View.VISIBLE) {
            mSpellScrollContent.setVisibility(View.INVISIBLE);
        }
    }

    // key mapping for the 8 PinYin keys
    String[] mapStr = { "0x61|0x62|0x63", "0x64|0x65|0x66",
            "0x67|0x68|0x69", "0x6a|0x6b|0x6c", "0x6d|0x6e|0x6f",
            "0x70|0x71|0x72|0x73", "0x74|0x75|0x76", "0x77|0x78|0x79|0x7a" };

    /**
     * Installed by startInput only when TouchPal is off; it reads mKeys, mapStr and
     * mAddMapKeyCount of this instance.
     */
    CEZSipView.KeyMappingCharsCallback mPYMappingCB = new PYP12SIP$1(this);

}
