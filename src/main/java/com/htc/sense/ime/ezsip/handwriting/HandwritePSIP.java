/*
 * Sets up the handwriting input panel and handles its special keys. The constructor fills in the
 * IDs, the layout resource and the key base values on the shared base-class fields. startInput
 * then reads the continuous-input preference and builds the keyboard and layout. onClick runs its
 * own handling for a few key codes before always handing off to the base class.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.SIPUtils;

public class HandwritePSIP extends HandwriteBaseSIP implements IHTCSIP {
    
    public HandwritePSIP(Context baseContext) {
        super(baseContext);
        
        mMyData.sipName = "Handwriting SIP";
        mMyData.sipID   = 7;
        mSipKeyBase     = 0x1000000;
        mEngSipID       = 7;
        mSymSipID       = 18;
        m_nKeyboard     = R.xml.handwriting;
        m_bIsPanelEmbeddedInSip = false;
        mSIP_ID = 0x1000000;
        mSIP_LP_ID = 0x4000000;
    }
    
    @Override
    public void startInput() {
        super.startInput();
        
        // Read Continuous Input config setting.
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mContext);
        // The stored preference is zero-based, so adding 1 turns a missing or 0 value into mode 1.
        mContinuousInputMode = sp.getInt("continuous_input_key", 0) + 1;

        // The keyboard must be set before the buttons are adjusted and the layout updated, because
        // those two calls run after it.
        setKeyboard(R.xml.handwriting, "handwriting");        
        adjustButtons();
        updateHWRLayout();
    }

    @Override
    public void restartInput() {
    }

    @Override
    public void finishInput() {
        // Runs closing() before the base finishInput, so this class's teardown happens first.
        closing();
        super.finishInput();
    }
    
    @Override
    public void onCursorChanged() {
    }
    
    @Override
    public void setStatusIcon() {
    }
    
    @Override
    public void onClick(int primaryCode, int x, int y) {
        // primaryCode is used as an index into the keyboard's key list, and the switch uses the
        // first code of that key.
        switch (getKeyboard().getKeys().get(primaryCode).codes[0]) {
            case -2:
                sendKeyEvent(118489088);
                // switch symbols
                if (mConfigData.isCurrentQWERTYSetting(mContext))
                    mSymSipID = 20;
                else 
                    mSymSipID = 19;
                break;
            case -30:
                sendKeyEvent(118489088);
                // On a long press the panel switches through setSIP(5, false) and leaves the
                // switch early, so the symbol ID is not changed.
                if (mLongPress) {
                    mHTCIMM.setSIP(5, false);
                    break;
                }
                if (mConfigData.isCurrentQWERTYSetting(mContext))
                    mSymSipID = 20;
                else 
                    mSymSipID = 19;                    
                break;
            case -3:
                sendKeyEvent(118489088);
                launchSettings();
                break;
            default:
                break;
        }
        // Runs for every key, including the special ones handled above.
        super.onClick(primaryCode, x, y);
    }
    
    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }
    
    @Override
    public void init(HTCIMEService appContext) {
        super.init(appContext);
        // The height is read from mKeyboard only after the base init has run.
        mMyData.sipHeight = mKeyboard.getHeight();
    }
}
