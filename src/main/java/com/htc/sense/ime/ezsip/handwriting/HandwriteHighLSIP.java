/*
 * Configures the landscape high handwriting keyboard, whose panel is embedded in the layout. After
 * the base init, it copies the layout's height and minimum width into the SIP data. Each session
 * reads the continuous-input preference and creates the keyboard if none is set. When the layout
 * has a continuous-input key, it rebuilds the split key layout for that mode before showing the
 * keyboard. The settings key, code -3, sends an internal key event and opens settings before the
 * base handles the click.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.SIPUtils;

/**
 * HandwriteHigh landscape SIP
 */

public class HandwriteHighLSIP extends HandwriteBaseSIP implements IHTCSIP {
   /********************************************************/
   /*************** constructor function ******************/
   /******************************************************/
    
    public HandwriteHighLSIP(Context context) {
        super(context);
        mMyData.sipName = "Handwriting SIP";
        mMyData.sipID = 9;
        mSipKeyBase = 134217728;
        mEngSipID = 0;
        mSymSipID = 8;
        m_nKeyboard = R.xml.land_handwriting_high;
        m_bIsPanelEmbeddedInSip = true;

        // Uses the same pair of values as the plain landscape handwriting keyboard.
        mSIP_ID = 134217728;
        mSIP_LP_ID = 150994944;
    }
    
    /********************************************************/
    /*************** override function *********************/
    /******************************************************/
    @Override
    public void init(HTCIMEService inputService) {
        super.init(inputService);      
        // The sizes come from mKeyboard, so the base init must have loaded it first.
        mMyData.sipHeight = mKeyboard.getHeight();
        mMyData.sipWidth = mKeyboard.getMinWidth();   
    }
    
    @Override
    public void onClick(int primaryCode, int x, int y) {
        // primaryCode is used as an index into the key list, not as a key code, and the key's
        // first code chooses the action.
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
        // The stored value plus one, so a missing preference gives mode 1 and a stored 1 gives
        // mode 2.
        mContinuousInputMode = prefs.getInt("continuous_input_key", 0) + 1;
        // Builds a keyboard from the same layout only when none is set. An existing one is kept.
        if (mKeyboard == null) setKeyboard(new Keyboard(mContext, R.xml.land_handwriting_high));
        adjustButtons();
        if (mKeyboard.mContinuousInputKey != null) {
            // The split layout replaces mKeys, so the whole keyboard is redrawn.
            mKeys = mKeyboard.setSplitKeyLayout(mContinuousInputMode);
            invalidateAll();
        }
        setSIPVisibility(View.VISIBLE);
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
