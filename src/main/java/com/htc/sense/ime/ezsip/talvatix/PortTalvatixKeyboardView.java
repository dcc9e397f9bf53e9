package com.htc.sense.ime.ezsip.talvatix;

import android.content.Context;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.util.IMELog;
import com.talvatix.BaseInputMethod.TalvatixKeyboardManager;

/**
 * Portrait letters keyboard; its sipID 25 is what invokeABCKeyBoard uses outside landscape.
 */
public class PortTalvatixKeyboardView extends TalvatixKeyboardViewBase{
    //============================================
    // Private Memebrs
    //============================================
    private final String TAG = "PortTalvatixKeyboardView";
    private HTCSIPData mMyData = new HTCSIPData();

    //============================================
    // Constructor
    //============================================
    public PortTalvatixKeyboardView(Context context) {
        super(context);
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(false, TAG, "PortTalvatixKeyboardView");
        }
        mMyData.sipName = "PortIndicKeyboardView";
        mMyData.packageName = "com.htc.sense.ime.ezsip.talvatix";
        // Must stay 25 to match invokeABCKeyBoard.
        mMyData.sipID = 25;
    }

    /**
     * This function is called by HTCInputMethodManager once when SIP is
     * created. Please focus all the initialization in this function to provide
     * SIP run as fast as possible.
     * @param htcIMM
     */
    public void init(HTCIMEService htcIMM) {

        mHTCIMM = htcIMM;
        // The keyboard id is not sent during init; it is sent only when a session starts.
        setKeyboardByType(false);
        // Height depends on the layout just set, so it must be read after setKeyboardByType.
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        mSIP_ID = 184549376;
        mSIP_LP_ID = 184549376;
    }

    private void setKeyboardByType(boolean sendInfo) {
        int nType = TalvatixKeyboardManager.getCurrentKbdId();
        TalvatixKeyboardManager.getInstance(mContext).initializeActiveKeyboard(nType);
        setKeyboard(TalvatixKeyboardManager.getInstance(mContext).getLettersKeyboard().getKeyboard());
        if (sendInfo)
            this.sendKeyEvent(0x70f0000 | nType);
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
        // Sends 0x70f0000 OR'd with the keyboard id so the input method tracks the active layout.
        setKeyboardByType(true);
        mMyData.sipHeight = mKeyboard.getHeight();
        init_lpd_data();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        // Each session starts with shift state 1.
        mShiftState = 1;

        setStatusIcon();
        // Must come after setKeyboardByType, which replaces mKeyboard.
        mKeyboard.setImeOptions(HTCIMMData.mInputFieldAttribute.imeOptions,HTCIMMData.mInputFieldAttribute.inputType);
        invalidateAll();

    }

    public void restartInput() {
    }

    public void finishInput() {
        closing();
        super.finishInput();
    }

    public void setStatusIcon() {
    }

    public void onCursorChanged() {
    }

}
