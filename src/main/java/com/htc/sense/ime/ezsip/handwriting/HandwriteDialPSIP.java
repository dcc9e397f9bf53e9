/*
 * Configures the portrait dial-pad handwriting keyboard on top of the shared handwriting base. The
 * constructor sets its id, key base, English and symbol target ids and its layout, and the
 * overrides mostly delegate to the base or do nothing. Input always starts in continuous mode 1,
 * and finishing runs closing before the base teardown.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;

/**
 * HandwriteDial portrait SIP
 */

public class HandwriteDialPSIP extends HandwriteBaseSIP implements IHTCSIP {
   /********************************************************/
   /*************** constructor function ******************/
   /******************************************************/
    
    public HandwriteDialPSIP(Context context) {
        super(context);
        mMyData.sipName = "Handwriting SIP";
        // The same id, 21, is used for sipID and mEngSipID.
        mMyData.sipID = 21;
        mSipKeyBase = 16777216;
        mEngSipID = 21;
        mSymSipID = 18;
        m_nKeyboard = R.xml.handwriting_dial;
        // The handwriting panel is not embedded in this keyboard's layout.
        m_bIsPanelEmbeddedInSip = false;
    }
    
    /********************************************************/
    /*************** override function *********************/
    /******************************************************/
    @Override
    public void init(HTCIMEService inputService) {
        super.init(inputService);            
    }
    
    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }
    
    @Override
    public void startInput() {
        // Set before the base startInput runs. Unlike the other handwriting keyboards, no stored
        // preference is read, so the mode is always 1.
        mContinuousInputMode = 1;
        super.startInput();
    }   

    @Override
    public void restartInput() {
        // Restart leaves everything that startInput set up as it is.
        return;
    }
    
    @Override
    public void finishInput() {
        // closing runs before the base finishInput, not after it.
        closing();
        super.finishInput();
    }
    
    @Override
    public void setStatusIcon() {
    }

    @Override
    public void onCursorChanged() {
    }
    @Override
    public void notify(int event, int arg1, String payload) {

    }  
}
