/*
 * Handles key events from an external hardware keyboard for the input view, deciding per key
 * whether to consume it or return it to the system. setEZSIP must run first: it checks the current
 * SIP's class and sets mIsSupportedLanguage. passKeyDownToSystem reads that flag and records its
 * decision in mIsPassKeyDownToSystem, which onKeyUp reads so the matching key up is also returned
 * unhandled. onKeyDown sends the remaining keys to a language handler chosen by orientation and
 * sipID. isShortCutDown records Ctrl+Space or Ctrl+Shift chords in flags that isShortCutUp acts on
 * at release and then clears.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.cpsip.CJLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.CJPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.PYLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.PYPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.StrokeLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.StrokePQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.ZYLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.ZYPQwertySIP;
import com.htc.sense.ime.switcher.SIPSwitcher;
import com.htc.sense.ime.util.IMELog;

public class ExternalHWKBView extends QwertyHWKBView{
	private static final String TAG = "ExternalHWKBView";
	/**
	 * Stays false until setEZSIP finds one of the eight listed SIP classes; while false,
	 * passKeyDownToSystem returns true for every key, so onKeyDown handles none of them itself.
	 */
	private boolean mIsSupportedLanguage = false;
	public ExternalHWKBView(Context context) {
		super(context);
	}
	
    @Override
    protected boolean passKeyDownToSystem(int keyCode) {
        // The initial value is always overwritten by the switch below.
        boolean isPassKeyToSys = true;
        boolean result;
        // input method types whose keys always go to the system
        switch (HTCIMMData.mInputMethodType) {
            case 10:
            case 23:
            case 28: 
                isPassKeyToSys = true;
                break;
            default :
                isPassKeyToSys = false;
                break;
        }
        // These keys override the input-method decision: for example, CTRL_LEFT under input method
        // type 5 still yields true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:   
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_ESCAPE:   
            case KeyEvent.KEYCODE_CTRL_LEFT:  
            case KeyEvent.KEYCODE_CTRL_RIGHT:  
            case KeyEvent.KEYCODE_CAPS_LOCK:
                isPassKeyToSys = true;
                break;
            default:
                break;
        }
        // For an unsupported SIP, every key goes to the system, whatever the two switches decided.
        if(mIsSupportedLanguage){
            result = isPassKeyToSys;
        } else{
            result = true;
        }
        // Remembered so onKeyUp can return the matching key up unhandled as well.
        mIsPassKeyDownToSystem = result;
        return result;
    }
    
	@Override
	public void setEZSIP(int sipIndex) {
		// The superclass call comes first so that getEZSIP returns the newly selected SIP.
		super.setEZSIP(sipIndex);
        boolean isSupportedLanguage = false;
        IHTCSIP curSIP = getEZSIP();
        
        if(IMELog.isLoggable(3))
            IMELog.i(false, TAG, "setEZSIP(), curSIP=" + curSIP );
        
        // Any other SIP, including null (instanceof is false for null), disables the
        // language-specific handling.
        if ((curSIP instanceof ZYLQwertySIP) || (curSIP instanceof ZYPQwertySIP) ||
                (curSIP instanceof PYLQwertySIP) || (curSIP instanceof PYPQwertySIP) ||
                (curSIP instanceof CJLQwertySIP) || (curSIP instanceof CJPQwertySIP) ||
                (curSIP instanceof StrokeLQwertySIP) | (curSIP instanceof StrokePQwertySIP)) {
            isSupportedLanguage = true;
        }
        else
            isSupportedLanguage = false;
        
        mIsSupportedLanguage = isSupportedLanguage;
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent nativeEvent) {
        boolean result = false;
        // Returning false leaves the key to the system.
        if (passKeyDownToSystem(keyCode)) return false;
        // Only the first press of Shift changes the cap mode: caps lock on gives mode 1, off gives
        // mode 3, and onKeyUp sets the opposite value. Repeats of a held Shift skip this block and
        // continue to the dispatch below.
        if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
                && nativeEvent.getRepeatCount() == 0) {
            if(nativeEvent.isCapsLockOn()) setIMECapMode(1, false);
            else setIMECapMode(3, false);
            return result;
        }
        // Keys pressed with Ctrl held are returned unhandled.
        if (nativeEvent.isCtrlPressed()) return false;  
        this.mCurrentKeyCode = keyCode;
        if(keyCode == KeyEvent.KEYCODE_TAB){
            if(keyCode == KeyEvent.KEYCODE_TAB){
                // tab character sent as a key code
                sendKeyEvent(0xf000009);
            }
            return true;
        }
        // The sipIDs differ by orientation: 13 goes to onKeyDownCHT in portrait but is ignored in
        // landscape. Unknown ids are logged and return false.
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {    
	        switch(mSIPdata.sipID){
	            case 4:
	                result = onKeyDownZY(keyCode, nativeEvent);
	                break;
	            case 0:
	            	result = OnKeyDownLATINExternalHWKB(keyCode, nativeEvent);
	                break;
	            case 5:
	            case 6:
	            case 7:
	                result = onKeyDownCHT(keyCode, nativeEvent);
	              	break;
	         	case 13:
	         	    break;
	         	default:
	         	    Log.e("ExternalHWKBView", "onKeyDown, unknown sipID = " + mSIPdata.sipID + "orientation = " +
	         	             HTCIMMData.mOrientation);
	         		break;
	         	}
        } else {    
            switch(mSIPdata.sipID){
                case 11:
                    result = onKeyDownZY(keyCode, nativeEvent);
                    break;
                case 2:
                	result = OnKeyDownLATINExternalHWKB(keyCode, nativeEvent);
                    break;
                case 9:
                case 13:
                case 15:
                    result = onKeyDownCHT(keyCode, nativeEvent);
                  	break;
                case 25:
                    break;
                default:
                    Log.e("ExternalHWKBView", "onKeyDown, unknown sipID = " + mSIPdata.sipID + "orientation = " +
                             HTCIMMData.mOrientation);
                    break;
                }
        }
         return result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Reverses the key-down mapping: with caps lock off, Shift down sets mode 3 and Shift up
        // sets mode 1.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if(event.isCapsLockOn()) setIMECapMode(3, false);
            else setIMECapMode(1, false);
            return result;
        }
        // The keys listed first return false without further handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_ESCAPE:
            case 9016:
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            	// DPAD_CENTER is forwarded to the current input method's onKeyUp.
            	result = HTCIMMData.mCurrIM.onKeyUp(event);
            	break;
            // This case has no break, so after the cap mode is set it continues into the default
            // branch. Holding Shift inverts the mapping used without it.
            case KeyEvent.KEYCODE_CAPS_LOCK:
                mShiftbyAutoCap = false;
                if(event.isShiftPressed()) {
                    if(event.isCapsLockOn()) setIMECapMode(1, false);
                    else setIMECapMode(3, false);
                }
                else {
                    if(event.isCapsLockOn()) setIMECapMode(3, false);
                    else setIMECapMode(1, false);
                }
            default:{
            	if (event.isCtrlPressed()) return false; 
            	// When the key down went to the system, its key up returns false too. The flag is
            	// cleared so that only this one key up is affected.
            	if(mIsPassKeyDownToSystem){
            	    mIsPassKeyDownToSystem = false;
            	    return result;    	                   
            	}
            	result = true;
            }
        }
         return result;
    }
    /**
     * Letters A–Z are sent as their lowercase character ORed with 0x8000000. Other keys are looked
     * up with mapping2arrays: a result of -1 or higher means the key is handled here, and anything
     * lower returns the key to the system.
     */
    private boolean OnKeyDownLATINExternalHWKB(int keyCode, final KeyEvent nativeEvent) {
        boolean result = true;
        if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z)) {
            int ch = Character.toLowerCase(nativeEvent.getUnicodeChar());
            sendKeyEvent(ch|0x8000000);
        } else {
            int idx = mapping2arrays(keyCode, mappingKeyCode, mappingXT9idx);
            if (idx >= -1) {
                int newkeycode = Character.toLowerCase(nativeEvent.getUnicodeChar());
                // backspace character sent as an ASCII code
                if(keyCode == KeyEvent.KEYCODE_DEL) sendKeyEvent(0x8000000 | 0x08);
                else if((newkeycode == 0x08) 
                    || (newkeycode == 0x0A) 
                    || (newkeycode == 0x20)) {  
                    sendKeyEvent(newkeycode|0x8000000);
                }
                else if(newkeycode > 0) sendKeyEvent(newkeycode|0xf000000);
                else result = HTCIMMData.mCurrIM.onKeyDown(nativeEvent);
            } else {
                // Flagged so onKeyUp also returns the matching key up unhandled.
                mIsPassKeyDownToSystem = true;
                result = false;
            }
        }
        return result;
    }
    @Override
    public boolean isShortCutDown(int keyCode, KeyEvent event) {
        boolean isShortCutKey = false;
        if (HTCIMMData.mbUseExternalHWKB) {
            if (event.getRepeatCount() == 0) {
                boolean ctrlOn = event.isCtrlPressed();
                boolean shiftOn = event.isShiftPressed();
                boolean hasCtrlKey = (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT);
                boolean hasShiftKey = (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT);
                if (ctrlOn && (keyCode == KeyEvent.KEYCODE_SPACE)){
                    isDoChangeToEngIM = true;
                    isShortCutKey = true;
                } else if ((ctrlOn && hasShiftKey) || (shiftOn && hasCtrlKey)) {
                    isDoChangeToNextIM = true;
                    isShortCutKey = true;
                } else {
                    isDoChangeToNextIM = false;
                    isDoChangeToEngIM = false;
                    isShortCutKey = false;
                }
            } else {
                isShortCutKey = false;
            }
        }
        return isShortCutKey;
    }
    
    @Override
    public boolean isShortCutUp(int keyCode, KeyEvent event) {
        boolean isShortCutKey = false;
        if (HTCIMMData.mbUseExternalHWKB) {
            boolean hasSpace = (keyCode == KeyEvent.KEYCODE_SPACE);
            boolean hasCtrlKey = (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT);
            boolean hasShiftKey = (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT);
            SIPSwitcher switcher = mHTCIMM.getSIPSwitcher();
            // The English swap fires when Space or Ctrl is released, and the next-SIP switch when
            // Ctrl or Shift is released, but only if the matching flag was armed on key down.
            if (isDoChangeToEngIM && (hasSpace || hasCtrlKey)) {
                if (null != switcher) switcher.doSwapCurIMEng();
                isShortCutKey = true;
               
            } else if (isDoChangeToNextIM && (hasCtrlKey || hasShiftKey)) {
                if (null != switcher) switcher.doNextSIP();
                isShortCutKey = true;
              
            } else {
                isShortCutKey = false;
            }
            if(isShortCutKey){
                // The hardware-keyboard flag is false only when the new current IM is mIM[2]. The
                // CS_OFF copy follows it, and CS_ON is always set true.
                if(HTCIMMData.mCurrIM == HTCIMMData.mIM[2]) HTCIMMData.mbUseHWkeyboard = false;
                else HTCIMMData.mbUseHWkeyboard = true;
                HTCIMMData.mbUseHWkeyboard_CS_OFF = HTCIMMData.mbUseHWkeyboard; 
                HTCIMMData.mbUseHWkeyboard_CS_ON = true;
                if (null != switcher) {
                    String switcherString = switcher.getLanguageString();
                    if(switcherString != null) {
                         Toast.makeText(mHTCIMM,switcherString,Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs the input-view start again for the current field, so the newly chosen input
                // method is applied.
                mHTCIMM.onStartInputView(HTCIMMData.mInputFieldAttribute, true);
            }
            // Cleared on every key up while the external keyboard is in use, so each chord
            // switches only once.
            isDoChangeToNextIM = false;
            isDoChangeToEngIM = false;   
        }
        return isShortCutKey;
    }
    
}
