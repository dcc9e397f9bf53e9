/*
 * Hosts the portrait voice input keyboard: it loads port_voice_sip and reports its size through
 * getSIPData. On each start it matches the keyboard's width to the display and its height to the
 * portrait keyboard height from HTCIMMData. Taps and notifications are ignored. Finishing input
 * cancels the service's voice input, when one exists, before the base class finishes.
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

public class VoicePortSIPView extends KeyboardView implements IHTCSIP {
    private final String    TAG = "VoicePortSIPView";
    private HTCSIPData      mMyData;

    public VoicePortSIPView(Context context) {
        super(context);

        mMyData = new HTCSIPData();
        if (IMELog.isLoggable(2)) {
            IMELog.i(false, TAG, "VoiceLandSIPView");
        }
        mMyData.sipName = "Port Voice Sip";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID   = 24;
    }

    /* (non-Javadoc)
     * @see com.htc.sense.ime.Intf.IHTCSIP#init(com.htc.sense.ime.HTCIMEService)
     */
    public void init(HTCIMEService mHTCIMM) {
        this.mHTCIMM = mHTCIMM;
        setKeyboard(R.xml.port_voice_sip, "port_voice_sip");
        previewDismiss();
        mSIP_ID = 0;
        mSIP_LP_ID = 0xf000000;
        // Initial size comes from the IMM view width and the layout height; startInput may
        // overwrite both.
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
        // The layout is reloaded on each start, so setWidth and setHeight must follow it to
        // reapply the target size.
        setKeyboard(R.xml.port_voice_sip, "port_voice_sip");
        setWidth();
        setHeight();
        invalidateAll();
    }

    private void setWidth() {
        int width = HTCIMMData.mDisplayWidth;
        // Resizes only on a mismatch, and sipWidth is updated only together with the keyboard.
        if (width != mKeyboard.getWidth()) {
            mKeyboard.setTotalWidth(width);
            mMyData.sipWidth = width;
        }
    }

    private void setHeight() {
        // Target height comes from getPortKBVHeight for the current resources; keyboard and
        // sipHeight change only when it differs, replacing the layout height recorded in init.
        int height = HTCIMMData.getPortKBVHeight(getResources());
        if (height != mKeyboard.getHeight()) {
            mKeyboard.setTotalHeight(height);
            mMyData.sipHeight = height;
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
