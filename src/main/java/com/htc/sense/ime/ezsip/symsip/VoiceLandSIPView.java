/*
 * Hosts the landscape voice input keyboard: it loads land_voice_sip, reports its size through
 * getSIPData, and keeps the keyboard as wide as the display. Taps and notifications are ignored.
 * Finishing input cancels the service's voice input, when one exists, before the base class
 * finishes.
 */
package com.htc.sense.ime.ezsip.symsip;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;

public class VoiceLandSIPView extends KeyboardView implements IHTCSIP {
    private final String    TAG = "VoiceLandSIPView";
    private HTCSIPData      mMyData;

    public VoiceLandSIPView(Context context) {
        super(context);

        mMyData = new HTCSIPData();
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "VoiceLandSIPView");
        }
        mMyData.sipName = "Land Voice Sip";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID   = 12;
    }

    /* (non-Javadoc)
     * @see com.htc.sense.ime.Intf.IHTCSIP#init(com.htc.sense.ime.HTCIMEService)
     */
    public void init(HTCIMEService mHTCIMM) {
        this.mHTCIMM = mHTCIMM;
        setKeyboard(R.xml.land_voice_sip, "land_voice_sip");
        previewDismiss();
        mSIP_ID = 0;
        mSIP_LP_ID = 0xf000000;
        // Width starts from the service's IMM view and height from the layout; startInput may
        // later change the width to the display width.
        mMyData.sipWidth    = mHTCIMM.mHTCIMMView.getWidth();
        mMyData.sipHeight   = mKeyboard.getHeight();
    }

    /* (non-Javadoc)
     * @see com.htc.sense.ime.Intf.IHTCSIP#getSIPData()
     */
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    public void startInput() {

        super.startInput();
        // The layout is reloaded on each start, so setWidth must run after it to reapply the
        // display width.
        setKeyboard(R.xml.land_voice_sip, "land_voice_sip");
        setWidth();
        invalidateAll();
    }

    private void setWidth() {
        int width = HTCIMMData.mDisplayWidth;
        // Resizes only on a mismatch; e.g. a keyboard 720 wide on a display 1280 wide is stretched
        // to 1280, and sipWidth follows.
        if (width != mKeyboard.getWidth()) {
            mKeyboard.setTotalWidth(width);
            mMyData.sipWidth = width;
        }
    }

    public void restartInput() {
    }

    public void finishInput() {
        closing();
        // Voice input is cancelled only if the service holds one, and before the base finishInput
        // runs.
        if (mHTCIMM.getVoiceInput() != null)
            mHTCIMM.getVoiceInput().cancel();
        super.finishInput();
    }

    public void setStatusIcon()
    {
    }

    public void onCursorChanged()
    {
    }

    public void onClick(int ButtonIndex, int pos_x, int pos_y)
    {
    }

    public void notify(int msgType, int wParam, String sParam) {
    }
}
