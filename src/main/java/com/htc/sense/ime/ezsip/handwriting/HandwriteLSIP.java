/*
 * Configures the landscape handwriting keyboard, whose panel is not embedded in the layout. init
 * records only the layout height. A click on the settings key, code -3, sends an internal key
 * event and opens settings before the base handles it. Each session reads the continuous-input
 * mode, reloads the layout and refreshes buttons and handwriting layout. It then enables the voice
 * input key, code -23, only when voice input is on and not disabled.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.SIPUtils;

/**
 * Handwriting landscape SIP
 */

public class HandwriteLSIP extends HandwriteBaseSIP implements IHTCSIP {
   /********************************************************/
   /*************** constructor function ******************/
   /******************************************************/
    
    public HandwriteLSIP(Context context) {
        super(context);
        mMyData.sipName = "Handwriting SIP";
        mMyData.sipID = 3;
        mSipKeyBase = 134217728;
        mEngSipID = 0;
        mSymSipID = 8;
        m_nKeyboard = R.xml.land_handwriting;
        m_bIsPanelEmbeddedInSip = false;

        mSIP_ID = 134217728;
        mSIP_LP_ID = 150994944;
    }
    
    /********************************************************/
    /*************** override function *********************/
    /******************************************************/
    @Override
    public void init(HTCIMEService inputService) {
        super.init(inputService);      
        // Only the height is taken here, and the width is not set by this class.
        mMyData.sipHeight = mKeyboard.getHeight();
    }
    
    @Override
    public void onClick(int primaryCode, int x, int y) {
        // primaryCode indexes the key list, and the key's first code chooses the action.
        Keyboard.Key key = getKeyboard().getKeys().get(primaryCode);
        switch (key.codes[0]) {
            case -3:
                sendKeyEvent(118489088);
                launchSettings();
                break;
        }
        super.onClick(primaryCode, x, y);
    }
    
    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }
    
    @Override
    public void startInput() {
        super.startInput();      
        SharedPreferences prefs = SIPUtils.getDefaultSharedPreferences(mContext);
        // The stored preference plus one, so an absent value gives mode 1.
        mContinuousInputMode = prefs.getInt("continuous_input_key", 0) + 1;
        setKeyboard(R.xml.land_handwriting, "land_handwriting");
        adjustButtons();
        updateHWRLayout();
        // Looked up after the layout is reloaded, so it refers to the key in the current layout. A
        // layout without -23 leaves nothing to toggle.
        Keyboard.Key voiceInputKey = mKeyboard.getKey(-23);
        // The key is enabled only when voice input is on and not disabled, and every other
        // combination disables it.
        if(HTCIMMData.mIsVoiceInputEnable && !HTCIMMData.mIsDisableVoiceInput) {
            if (voiceInputKey != null) voiceInputKey.setEnable(true);
        }
        else if (voiceInputKey != null) voiceInputKey.setEnable(false);
    }
    
    @Override
    public void restartInput() {
        return;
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
}
