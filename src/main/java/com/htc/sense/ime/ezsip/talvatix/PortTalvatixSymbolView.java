package com.htc.sense.ime.ezsip.talvatix;

import android.content.Context;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.util.IMELog;
import com.talvatix.BaseInputMethod.TalvatixKeyboardManager;

/**
 * Portrait symbols keyboard; its sipID 26 is what invokeSymKeyBoard uses outside landscape.
 */
public class PortTalvatixSymbolView extends TalvatixKeyboardViewBase implements IHTCSIP{
    //============================================
    // Private Memebrs
    //============================================
    private final String TAG = "PortTalvatixSymbolView";
    private HTCSIPData mMyData = new HTCSIPData();

    //============================================
    // Constructor
    //============================================
    public PortTalvatixSymbolView(Context context) {
        super(context);
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(false, TAG, "PortTalvatixSymbolView");
        }
        mMyData.sipName = "PortIndicSymbolView";
        mMyData.packageName = "com.htc.sense.ime.ezsip.talvatix";
        // Must stay 26 to match invokeSymKeyBoard.
        mMyData.sipID = 26;
    }

    /**
     * This function is called by HTCInputMethodManager once when SIP is
     * created. Please focus all the initialization in this function to provide
     * SIP run as fast as possible.
     * @param htcIMM
     */
    public void init(HTCIMEService htcIMM) {

        mHTCIMM = htcIMM;
        setKeyboardByType(false);
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        mSIP_ID = 184549376;
        mSIP_LP_ID = 184549376;
    }

    private void setKeyboardByType(boolean sendInfo) {
        int nType = TalvatixKeyboardManager.getCurrentKbdId();
        TalvatixKeyboardManager.getInstance(mContext).initializeActiveKeyboard(nType);
        // Here the keyboard id is sent before the layout is set, unlike in the other three views.
        if (sendInfo)
            this.sendKeyEvent(0x70f0000 | nType);
        setKeyboard(TalvatixKeyboardManager.getInstance(mContext).getSymbolsKeyboard()
                .getKeyboard());
    }

    /**
     * This function returns an HTCSIPData object. The object contains the SIP
     * info which is needed by HTCInputMethodManager. When HTC IME is about to
     * choose a SIP, it calls SIP.getSIPData() and shows its information to IME
     * user for selection.
     * @return HTCSIPData
     */
    public HTCSIPData getSIPData(){
        return mMyData;
    }

    /**
     * The Session of SIP is started. You should refresh UI according to the
     * text attribute of the target view.
     */
    public void startInput() {
        super.startInput();
        // Unlike the other views, this one does not change the preview setting at session start.
        setKeyboardByType(true);
        mMyData.sipHeight = mKeyboard.getHeight();
        init_lpd_data();
        // Each session starts with shift state 1.
        mShiftState = 1;

        setStatusIcon();
        // Must come after setKeyboardByType, which replaces mKeyboard.
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions,HTCIMMData.mInputFieldAttribute.inputType);
        invalidateAll();

    }

    public void restartInput() {
    }

    /**
     * closing runs before the superclass ends the session.
     */
    public void finishInput() {
        closing();
        super.finishInput();
    }

    public void setStatusIcon() {
    }

    public void onCursorChanged() {
    }

}
