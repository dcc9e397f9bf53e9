/*
 * Implements a QWERTY-shaped ZhuYin soft keyboard view on CEZSipView, whose phonetic keys carry
 * codes 200-236 and tone keys 237-241. init and startInput load zy_pqwerty_sip and pick either
 * TouchPal or the keyboard/language DB path, registering mZYMappingCB on the latter to describe
 * phonetic, tone and space keys. Key handlers send phonetic keys directly, then send a fixed event
 * and call updateSIPOnIMEStatus, which switches the split key layout between 1 and 4 according to
 * mHasTone. notify sets mHasTone from engine messages or resets the layout, and QuadrantsCheck
 * maps a touch inside a key to its centre or one of four corners.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;

import java.util.Locale;

public class ZYPQwertySIP extends CEZSipView implements IHTCSIP {
    private final String LOG_TAG = "ZYPQwertySIP";
    private HTCSIPData mMyData = new HTCSIPData();
    private Keyboard.Key mKey;
    /**
     * mHasTone is set only by notify messages 3/103; mSIPLayout mirrors the value last passed to
     * setSplitKeyLayout so redundant switches can be skipped.
     */
    private boolean mHasTone = false;
    private int mSIPLayout = 1;

    public ZYPQwertySIP(Context context) {
        super(context);
        mMyData.sipName = "ZhuYin Qwerty";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 11;
    }
    
    /**
     * Tone keys produce flag 1 with a value derived from their code, other phonetic keys produce
     * flag 0 with the hex of their label's first character, and space produces flag 1 with 177;
     * every other key returns null and leaves the counter unchanged.
     */
    CEZSipView.KeyMappingCharsCallback mZYMappingCB = new CEZSipView.KeyMappingCharsCallback(){
        @Override
        public String onMappingChars(int keyIndex)
        {
            final Keyboard.Key key = mKeys[keyIndex];
            if(key.function) {
                return null;
            }
            String keyCode = "";
            if(isBPMFPhonetic(key))
            {
                if(isBPMFTone(key))
                {
                    // Tone codes 237-241 map to 177-181: code 239 gives 2 + 177 = 179, written as
                    // "0xb3".
                    int tone = (key.codes[0] - 237) + 177;
                    keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x%s",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1,Integer.toHexString(tone));
                }
                else
                {
                    char c = key.label.charAt(0);
                    keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,0,0x%s",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1,Integer.toHexString(c));
                }
            }
            else if(key.codes[0] == 32)
            {
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x%s",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1,Integer.toHexString(177));
            }
            if(keyCode.length() == 0) {
                return null;
            }
            mAddMapKeyCount++;
            return keyCode;
        }
    };

    @Override
    public void init(HTCIMEService imeservice) {
        mHTCIMM = imeservice;
        setKeyboard(R.xml.zy_pqwerty_sip, "zy_pqwerty_sip");
        // Only the height is published here; the width in mMyData is not set by this class.
        mMyData.sipHeight = mKeyboard.getHeight();

        previewDismiss();
        mSIP_ID = 50331648;
        mSIP_LP_ID = 251658240; // Long press id

        mbIsTouchPal = (HTCIMMData.mPortSIPPreferredIME[11] == 
            9) ? true : false;
        // In TouchPal mode each phonetic key's hit radius becomes a quarter of its shorter side
        // (80x120 gives 20), which QuadrantsCheck uses to inset the central area.
        if(mbIsTouchPal) { 
            for(int i = 0 ; i < mKeys.length ; i++) {
                if(isBPMFPhonetic(mKeys[i])) {
                    mKeys[i].hit_radius =  (mKeys[i].width > mKeys[i].height) ? mKeys[i].height/4:mKeys[i].width/4;
                }
            }
        }
    }

    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    @Override
    public void startInput() {
        super.startInput();
        // Unlike the twelve-key view, the layout is loaded before engine setup.
        setKeyboard(R.xml.zy_pqwerty_sip, "zy_pqwerty_sip");
        mMyData.sipHeight = mKeyboard.getHeight();
        adjustButtons();

        if (mbIsTouchPal) {
            //Load Touchpal resource
            initLanguageDB_TP(mMyData);
            HTCIMMData.mCurrIM.setKeyHandlerCB(null);
        } else {
            mAddMapKeyCount = 0;
            setKeyMappingCharsCB(mZYMappingCB);
            initKeyboardDB(mMyData);
            initLanguageDB(mMyData);
            initDefaultSetting(mMyData);
        }
        // Each session restarts on layout 1 with no tone, and mKeys is replaced by the split
        // layout's keys so later indices refer to that layout; the DAM loads those keys
        // afterwards.
        mSIPLayout = 1;
        mKeys = mKeyboard.setSplitKeyLayout(mSIPLayout);
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        setStatusIcon();
        mHasTone = false;
        invalidateAll();
        if (mHTCIMM.getDAM() != null)
            mHTCIMM.getDAM().loadKeyboard(HtcDAM.getDAMId(0, 2), mKeys);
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

    /**
     * Switches the split key layout when the tone state has changed.
     */
    public void updateSIPOnIMEStatus()
    {
        // Layout 4 is used while a tone is pending and layout 1 otherwise; when unchanged, nothing
        // is reloaded or redrawn.
        int newSIPLayout = (mHasTone) ? 4 : 1;

        if (newSIPLayout != mSIPLayout) {
            mSIPLayout = newSIPLayout;
            mKeys = mKeyboard.setSplitKeyLayout(mSIPLayout);
            invalidateAll();
        }
    }

    /**
     * The two ranges join into 200-241, so tone keys (237-241) also count as phonetic.
     */
    protected boolean isBPMFPhonetic(Keyboard.Key key) {
        int idx = key.codes[0];
        if (( idx >= 200 && idx <= 236)
            ||(idx >= 237 && idx <= 241)) {
            return true;
        }
        return false;
    }

    protected boolean isBPMFTone(Keyboard.Key key) {
        int idx = key.codes[0];
        if (idx >= 237 && idx <= 241) {
            return true;
        }
        return false;
    }

    @Override
    protected void onKeyDown(int keyIndex, int posX, int posY) {

        if (keyIndex < 0 || keyIndex >= mKeys.length) return;//outside the key range, e.g. on the gap of keys.

        mKey = mKeys[keyIndex];
        if (IMELog.isLoggable(4)) {
            IMELog.i(false, LOG_TAG,"[onKeyDown]: ButtonIndex="+keyIndex+
                " status="+(HTCIMMData.mCurrIM != null ? HTCIMMData.mCurrIM.getIMEStatus() : "(null)")+
                " codes[0]="+Integer.toHexString(mKey.codes[0]));
        }
        // Non-phonetic keys get base handling first; space (32) and backspace (8) then also send
        // the fixed event and re-check the layout on key down.
        if (!isBPMFPhonetic(mKey)) {//Not ZhuYin Function
            super.onKeyDown(keyIndex, posX, posY);
            //for Space and Backspace
            if (mKey.codes[0] == 32 || mKey.codes[0] == 8) {
                sendKeyEvent(122290176);
                updateSIPOnIMEStatus();
            }
        }
    }

    @Override
    public void onKeyUp(int keyIndex, int posX, int posY) {
        if (IMELog.isLoggable(4)) {
            IMELog.i(false, LOG_TAG, "[onKeyUp]: ButtonIndex="+keyIndex);
        }

        if (keyIndex < 0 || keyIndex >= mKeys.length) return;//outside the key range, e.g. on the gap of keys.
        mKey = mKeys[keyIndex];
        // A mXT9IdxMap of -999 means no override, so the raw key index is used.
        int xt9index = (mKey.mXT9IdxMap == -999) ? keyIndex : mKey.mXT9IdxMap;

        if (handleAccent(mKey, posX, posY)) { // Accent
            return;
        }

        // Runs for every key that gets past accent handling, phonetic or not.
        checkReturnMMR(mKey.codes[0]);

        if (isBPMFPhonetic(mKey)) {
            if (isBPMFTone(mKey)) {
                // A TouchPal tone key sends its code without a position, otherwise the XT9 index
                // is sent with the touch position; both paths then send the fixed event and
                // re-check the layout.
                if (mbIsTouchPal) {
                    sendKeyEvent(mSIP_ID | mKey.codes[0]);
                } else {
                    sendKeyEvent(mSIP_ID | xt9index, posX, posY);
                }
                sendKeyEvent(122290176);
                updateSIPOnIMEStatus();
            } else {
                sendKeyEvent(mSIP_ID | ((mbIsTouchPal) ? mKey.codes[0] : xt9index), posX, posY);
                sendKeyEvent(122290176);
                updateSIPOnIMEStatus();
            }
        } else {
            super.onKeyUp(keyIndex, posX, posY);
            updateSIPOnIMEStatus();
        }
    }

    @Override
    public void notify(int msg, int status, String extraMessage) {
        // Statuses 1 and 5 of message 1/101 reset to layout 1 and clear the tone; 3/103 only
        // records whether status is 1, so the layout switch waits for the next
        // updateSIPOnIMEStatus call from a key handler.
        switch (msg) {
        case 1:
        case 101:
            switch (status) {
            case 1:
                // mSIPLayout is synced after the direct reset so updateSIPOnIMEStatus compares
                // against the layout actually shown.
                mKeys = mKeyboard.setSplitKeyLayout(1);
                invalidateAll();
                mSIPLayout = 1;
                mHasTone = false;
                break;
            case 5:
                mKeys = mKeyboard.setSplitKeyLayout(1);
                invalidateAll();
                mSIPLayout = 1;
                mHasTone = false;
                break;
            }
            break;
        case 3:
        case 103:
            mHasTone = (1 == status) ? true : false;
            break;
        case 1001:
            mHTCIMM.setSIPfromNotify(status, false);
            break;
        case 1002:
            startInput();
            break;
        }
    }
    
    //QuadrantsCheck;0:central area, 1:N.W, 2:N.E, 3:S.W, 4:S.E
    @Override
    protected int QuadrantsCheck(Keyboard.Key mKey, int posX, int posY, boolean isFist) {
        // The central area is the key rectangle inset by hit_radius on every side: a key at 0,0
        // sized 80x120 with radius 20 has a centre area of x 20-60 and y 20-100, so a touch at
        // (30,50) returns 0.
        int chk_min_x = mKey.x + mKey.hit_radius;
        int chk_max_x = mKey.x + mKey.width - mKey.hit_radius;
        int chk_min_y = mKey.y + mKey.hit_radius;
        int chk_max_y = mKey.y + mKey.height - mKey.hit_radius;
        if(IMELog.isLoggable(4)) {
            IMELog.i("[OVTEST]", "(c_x,pos_x,hit_min_x,hit_max_x,width) =("+mKey.c_x+","+posX+","+chk_min_x+","+chk_max_x+","+mKey.width+")");
            IMELog.i("[OVTEST]", "(c_y,pos_y,hit_min_y,hit_max_y,height)=("+mKey.c_y+","+posY+","+chk_min_y+","+chk_max_y+","+mKey.height+")");
        }

        //If the touched coordinate is in the Central Area, then the function will directly return 0
        if (posX >= chk_min_x && posX <= chk_max_x &&
            posY >= chk_min_y && posY <= chk_max_y) {
            return 0;
        }
        
        //Firstly, we will check the Neighbor Row/Column based on the Mapping Keyboard Code.
            int diff_x = posX - mKey.c_x;
            int diff_y = posY - mKey.c_y;
            // Some codes fold one side into the centre: 200 for touches right of centre,
            // 208/211/218/235 for touches above it, 221 for touches left of it, and 214 for every
            // touch.
            switch(mKey.codes[0]) {
            case 200:
                if (diff_x > 0)
                    return 0;
                break;
            case 208:
            case 211:
            case 218:
            case 235:
                if (diff_y < 0)
                    return 0;
                break;
            case 214:
                return 0;
            case 221:
                if (diff_x < 0)
                    return 0;
                break;
            }

            //Start to check the mapping key area of the touched point. 1:N.W, 2:N.E, 3:S.W, 4:S.E
            if (diff_x < 0) {
                if (diff_y < 0)
                    return 1;
                else
                    return 3;
            } else {
                if(diff_y < 0)
                    return 2;
                else
                    return 4;
            }
    }
}
