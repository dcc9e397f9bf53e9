/*
 * Configures the portrait high handwriting keyboard and picks its symbol target when a key is
 * clicked. The constructor sets ids, the layout and an embedded panel, and init copies the layout
 * size into the SIP data after the base has loaded it. Clicks on codes -30 and -2 choose symbol id
 * 20 under a QWERTY setting and 19 otherwise. A long press on -30 switches straight to keyboard 5,
 * and -3 opens settings; every click then reaches the base handler. Each session reads the
 * continuous-input mode, reloads the layout and refreshes buttons and handwriting layout before
 * showing it.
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
 * HandwriteHigh portrait SIP
 */

public class HandwriteHighPSIP extends HandwriteBaseSIP implements IHTCSIP {
   /********************************************************/
   /*************** constructor function ******************/
   /******************************************************/
    
    public HandwriteHighPSIP(Context context) {
        super(context);
        mMyData.sipName = "Handwriting SIP";
        mMyData.sipID = 17;
        mSipKeyBase = 16777216;
        mEngSipID = 17;
        // Default symbol target, replaced by 19 or 20 when a -30 or -2 key is clicked.
        mSymSipID = 18;
        m_nKeyboard = R.xml.handwriting_high;
        m_bIsPanelEmbeddedInSip = true;

        mSIP_ID = 16777216;
        mSIP_LP_ID = 67108864;
    }
    
    /********************************************************/
    /*************** override function *********************/
    /******************************************************/
    @Override
    public void init(HTCIMEService inputService) {
        super.init(inputService);      
        mMyData.sipHeight = mKeyboard.getHeight();
        mMyData.sipWidth = mKeyboard.getMinWidth();
    }
    
    @Override
    public void onClick(int primaryCode, int x, int y) {
        // primaryCode indexes the key list, and the key's first code chooses the action.
        Keyboard.Key key = getKeyboard().getKeys().get(primaryCode);
        switch (key.codes[0]) {
            case -30:
                // A long press sends the internal key event and switches directly to keyboard 5,
                // leaving mSymSipID as it was.
                if (mLongPress) {
                    sendKeyEvent(118489088);
                    mHTCIMM.setSIP(5, false); 
                }
                else {
                    sendKeyEvent(118489088);
                    // The target is set before super.onClick, so it is already updated when the
                    // base handler runs.
                    if (mConfigData.isCurrentQWERTYSetting(mContext)) mSymSipID = 20;
                    else mSymSipID = 19;
                }
                break;
            case -2:
                if (mConfigData.isCurrentQWERTYSetting(mContext)) mSymSipID = 20;
                else mSymSipID = 19;
                break;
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
        // The stored value plus one, so a missing preference gives mode 1.
        mContinuousInputMode = prefs.getInt("continuous_input_key", 0) + 1;
        // The layout is reloaded on every session, unlike the landscape high keyboard, which
        // builds one only when none is set.
        setKeyboard(R.xml.handwriting_high, "handwriting_high");
        adjustButtons();
        updateHWRLayout();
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
