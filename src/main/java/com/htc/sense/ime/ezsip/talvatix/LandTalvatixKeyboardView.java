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
 * Landscape letters keyboard; its sipID 13 is the value the base class passes to setSIPDelayed
 * when switching back to letters in landscape.
 */
public class LandTalvatixKeyboardView extends TalvatixKeyboardViewBase implements IHTCSIP{

    //============================================
    // Private Memebrs
    //============================================
    private final String TAG = "LandTalvatixKeyboardView";
    private HTCSIPData mMyData = new HTCSIPData();

    //============================================
    // Constructor
    //============================================
    public LandTalvatixKeyboardView(Context context) {
        super(context);
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(false, TAG, "LandTalvatixKeyboardView");
        }
        mMyData.sipName = "LandIndicKeyboardView";
        mMyData.packageName = "com.htc.sense.ime.ezsip.talvatix";
        // Must stay 13: invokeABCKeyBoard in the base class selects this view by that number.
        mMyData.sipID = 13;
    }

    /**
     * This function is called by HTCInputMethodManager once when SIP is
     * created. Please focus all the initialization in this function to provide
     * SIP run as fast as possible.
     * @param htcIMM
     */
    public void init(HTCIMEService htcIMM) {

        mHTCIMM = htcIMM;
        // Loads the letters layout without sending the keyboard id, because no input session has
        // started yet.
        setKeyboardByType(false);
        // Height is read only after setKeyboard, so it reflects the layout just loaded.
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
        // Passing true also sends 0x70f0000 OR'd with the current keyboard id, so the input method
        // learns which Talvatix layout is active.
        setKeyboardByType(true);
        mMyData.sipHeight = mKeyboard.getHeight();
        init_lpd_data();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        previewDismiss();
        // Each session starts with shift state 1.
        mShiftState = 1;

        setStatusIcon();
        // Applies the target field's imeOptions and inputType after the layout is set, since
        // setKeyboardByType replaces mKeyboard.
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
