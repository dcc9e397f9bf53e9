/*
 * Provides a portrait QWERTY touch view that loads the land_qwerty or qwerty layout, depending on
 * orientation, whenever input starts. Key presses do nothing; all handling happens on release.
 * onKeyUp first offers the key to handleAccent while an accent window is open, and otherwise
 * passes it to handleKey, which turns key codes into characters, simulated key events or actions.
 * Cap-mode changes go only through setCapModeFromIM. adjustButtons shows grouped keys and rebuilds
 * mKeys, which handleKey indexes by button.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;

import java.util.List;

public class FakePortQwertySIPView extends PortQwertySIPView {
    private final String TAG = "FakePortQwertySIPView";
    private final int DEBUG = 2;
    public FakePortQwertySIPView(Context ctx) {
        super(ctx);
    }
    
    @Override
    public void startInput() {
        super.startInput();
        int kbID;
        // buf is used only for the log line below.
        StringBuffer buf = new StringBuffer();
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        	kbID = R.xml.land_qwerty;
        	buf.append("land_qwerty");
        } else {
            kbID = R.xml.qwerty;
            buf.append("qwerty");
        }
        
        if(IMELog.isLoggable(DEBUG))
            IMELog.i(TAG, "FakePortQwertySIPView startInput, buf=" + buf );
        
        // If the same layout XML is already loaded, only its keys are refreshed; otherwise a new
        // Keyboard is built.
        if(mKeyboard != null && kbID == mKeyboard.mXmlID){
            updateKeys();
        }else{
            setKeyboard(new Keyboard(mContext,kbID));
        }
        // Runs after the keyboard is set, because it rebuilds mKeys from mKeyboard.
        adjustButtons();
    	previewDismiss();
        clearWCL();
        invalidateAll();
    }
    
    @Override
	protected void setIMECapMode(int capMode, boolean layout) {
        // The layout argument is ignored; only the cap state is updated.
        setCapModeFromIM(capMode);
    }
    
    @Override
    protected void onKeyDown(int buttonIndex, int x, int y) {
    }
    
    private void handleKey(int buttonIndex, boolean longpress) {
        // This bounds check also protects the repeat-mode path, which calls straight into this
        // method.
        if (mKeys == null || buttonIndex < 0 || buttonIndex >= mKeys.length) {
            return;
        }
        final Keyboard.Key key = mKeys[buttonIndex];
        int keyKode = mKeys[buttonIndex].codes[0];
        if(IMELog.isLoggable(DEBUG))
            IMELog.i(TAG, "handleKey, ButtonIndex=" + buttonIndex + ",isDown=" + longpress
                + ",keyKode=" + keyKode);
        // Both callers pass false, so this return is not reached from them.
        if(longpress) return ;
        if (keyKode >= 'a' && keyKode <= 'z') {
            // Letters are uppercased in shift states 2 and 3. State 2 resets cap mode to 1 after
            // one letter: for example, 'q' in state 2 sends 'Q' and then returns to mode 1.
            if (mShiftState == 2 || mShiftState == 3) {
                keyKode = Character.toUpperCase(keyKode);
                if (mShiftState == 2) {
                    setIMECapMode(1, false);
                }
            }
            sendKeyEvent(keyKode|0xf000000);
        } else {
            switch (keyKode) {
                // Both smiley-group codes force a SIP refresh and switch to SIP 3.
                case -30:
                case -2:
                    HTCIMMData.mForceUpdateSIP = true;
                    mHTCIMM.setSIP(3, false);
                    break;
                case -16:
                    mHTCIMM.doLanguageOptionDelayed(100);
                    break;
                case -23:
                    invokeVoiceInput();
                    break;
                case -21:
                case -20:
                case -19:
                case -18:
                    defaultHandleKey(buttonIndex);
                    break;
                case -1:
                    // shift key
                    if(MT_SHIFT_STATUS != 2 && 
                            (MT_SHIFT_STATUS != 1 || mPointerCount != 2)) {
                        setIMECapMode(setShiftCycle(mShiftState),false);
                        MT_SHIFT_STATUS = 0;
                    }
                break;
                case 44 :
                    // For ',' (44) and '.' (46), a long press runs an action only if the key's
                    // last code is -28 or -31. Otherwise the character is sent.
                    if(mLongPress && key.codes[key.codes.length-1] == -28){
                        launchSettings();
                    }else{
                        sendKeyEvent(keyKode|0xf000000);
                    }
                    break;
                case 46 :
                    if(mLongPress && key.codes[key.codes.length-1] == -31){
                        invokeVoiceInput();
                    }else{
                        sendKeyEvent(keyKode|0xf000000);
                    }
                    break;
                // Space, newline and backspace are sent as simulated key events rather than as
                // characters.
                case ' ' :
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_SPACE);
                    break;
                case '\n' :
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
                    break;
                case '\b' :
                    mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                    break;
                default:
                    sendKeyEvent(keyKode|0xf000000);
                    break;
            }
        }
    }
    /**
     * Acts only in accent mode, and runs shiftStateCheck at most once per event state. A
     * language-key accent is tried first; otherwise every character of the accent string is sent.
     * Either way, accent mode ends and true is returned, so onKeyUp skips handleKey.
     */
    private boolean handleAccent(Keyboard.Key key, int x, int y) {
        boolean bHandled = false;
        if (getAccentMode()) {
            if(!mLastEventState.mShiftCehck){
                mLastEventState.mShiftCehck = true;
                shiftStateCheck();
            }
            mAccentWordIndex = mAccentWindow.getWordIndex();
            if(handleLangKeyAccent(key) ){ 
                setAccentMode(false);
                bHandled = true;
            }else{
                CharSequence accentStr = mAccentWindow.getAccentString();
                if(accentStr != null &&accentStr.length() > 0){
                    for(int i = 0;i < accentStr.length(); i++){
                        sendKeyEvent(accentStr.charAt(i) | 0xf000000);
                    }
                }
                setAccentMode(false);
                bHandled = true;
            }
        }
        return bHandled;
    }

    @Override
    protected void onKeyUp(int buttonIndex, int x, int y) {
        if(buttonIndex >= 0 && buttonIndex < mKeys.length){
            if(handleAccent(mKeys[buttonIndex], x, y))return;
        }
        handleKey(buttonIndex,false);
    }
    
    @Override
    protected void onKeyUp_RepeatMode(int index, int x, int y) {
        // Repeat mode skips accent handling.
        handleKey(index,false);
    }
    
    @Override
    protected void adjustButtons(){
        // set when any grouped key was shown, so the key list must be refreshed
        boolean keyShown = false;
        
        //Period 
        keyShown = mKeyboard.showGroupedKey(3,'.',1)?true:keyShown;
        keyShown = mKeyboard.showGroupedKey(3,'\u3002',1)?true:keyShown;
        
        //ActionKey 
        keyShown = mKeyboard.showGroupedKey(2,-3,0)?true:keyShown;
        
        //Smiley
        keyShown = mKeyboard.showGroupedKey(4
                ,HTCIMMData.mShowSmileyKey?-30:-2
                ,0)?true:keyShown;
        
        //UpdateData
        if(keyShown){
            // mKeys is rebuilt only when a grouped key was shown.
            List<Keyboard.Key> keys = mKeyboard.getKeys();
            mKeys = keys.toArray(new Keyboard.Key[keys.size()]);
        }
    }

}
