package com.htc.sense.ime.ezsip.talvatix;

import android.content.Context;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.util.IMELog;
import com.talvatix.BaseInputMethod.TalvatixKeyboardManager;

/**
 * Landscape symbols keyboard; its sipID 14 is the value invokeSymKeyBoard passes for landscape.
 */
public class LandTalvatixSymbolView extends TalvatixKeyboardViewBase{

    //============================================
    // Private Memebrs
    //============================================
    private final String TAG = "LandTalvatixSymbolView";
    private HTCSIPData mMyData = new HTCSIPData();

    //============================================
    // Constructor
    //============================================
    public LandTalvatixSymbolView(Context context) {
        super(context);

        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(false, TAG, "PortTalvatixKeyboardView");
        }
        mMyData.sipName = "LandIndicSymbolView";
        mMyData.packageName = "com.htc.sense.ime.ezsip.talvatix";
        // Must stay 14 to match invokeSymKeyBoard in the base class.
        mMyData.sipID = 14;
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
        // Loads the symbols layout for the same keyboard id that the letters views use, so both
        // layouts belong to one script.
        setKeyboard(TalvatixKeyboardManager.getInstance(mContext).getSymbolsKeyboard().getKeyboard());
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
        setKeyboardByType(true);
        // Height is read again because setKeyboardByType may have replaced the layout.
        mMyData.sipHeight = mKeyboard.getHeight();
        init_lpd_data();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        // Each session starts with shift state 1, as in the letters views.
        mShiftState = 1;

        setStatusIcon();
        // Field options are applied to the newly set keyboard, so they must come after
        // setKeyboardByType.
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
