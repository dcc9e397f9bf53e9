/*
 * Turns a left or right fling into a keyboard change. A left fling on a symbol keyboard goes back
 * to the primary keyboard of the current orientation. On any other keyboard it moves to the next
 * one through the SIP switcher, unless the input method type is 11 or 18. A right fling turns the
 * page of a symbol keyboard, or otherwise opens the symbol keyboard paired with the current
 * primary one. The symbol flag and the last position are static, so all instances share them;
 * clearState resets the position.
 */
package com.htc.sense.ime.ezsip.gesture;

import android.content.Context;
import android.content.res.Configuration;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.ezsip.talvatix.TalvatixKeyboardViewBase;
import com.htc.sense.ime.switcher.SIPSwitcher;
import com.htc.sense.ime.util.IMELog;

public class GestureSIPSwitcher {
    private static final String TAG = "GestureSIPSwitcher";
    private static final int DEBUG = 2;
    /**
     * Recomputed at the start of each doFling from the keys of the keyboard showing at that
     * moment.
     */
    private static boolean mInSymbol = false;
    /**
     * Position of the keyboard that was showing before a right fling opened symbols, or -1 when
     * none is recorded.
     */
    private static int mLastPos = -1;
    private HTCIMEService mHTCIMEService = null;
    
    public GestureSIPSwitcher(Context context) {
        // Takes the running service instance at construction, and doFling relies on it being
        // present.
        mHTCIMEService = HTCIMEService.peekInstance();
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "mInSymbol - "+mInSymbol);
        }
    }
    
    SIPSwitcher mSIPSwitcher = null;

    public void doFling(GestureHandler.GESTURE_DEFINE flingDirection){
        // Looked up on the first fling and cached after that.
        if (mSIPSwitcher == null) mSIPSwitcher = mHTCIMEService.getSIPSwitcher();
        ((KeyboardView) HTCIMMData.mCurrSIP).isHandledKeyUp = true;
        // Symbol mode is read before any switch below, so it describes the keyboard the fling
        // started on.
        mInSymbol = isInSymbol();
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "doFling, direction=" + flingDirection + ", SIP pos=" + mSIPSwitcher.getSIPPos() + ", mInSymbol=" + mInSymbol + ", mLastPos=" + mLastPos);
        }
        switch (flingDirection) {
            case FLING_LEFT:
                // A left fling forgets any saved position in every branch.
                mLastPos = -1;
                if (mInSymbol) {
                    if (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT)
                        mHTCIMEService.setSIP(HTCIMMData.mPortPrimarySIP, false);
                    else
                        mHTCIMEService.setSIP(HTCIMMData.mLandPrimarySIP, false);
                } else if (!isSwitchSymbolOnly()){
                    // The same internal key event is sent before cycling here and before the
                    // right-fling switch below.
                    mHTCIMEService.sendInternalKeyEvent(119275520);
                    mSIPSwitcher.doNextSIP();
                }
                break;
            case FLING_RIGHT:
                mHTCIMEService.sendInternalKeyEvent(119275520);
                // Inside symbols a right fling turns the symbol page; the page key is -12, with -1
                // as fallback only on Talvatix keyboards.
                if (mInSymbol) {
                    Keyboard kb = ((KeyboardView) HTCIMMData.mCurrSIP).getKeyboard();
                    Keyboard.Key SymBack = kb.getKey(-12);
                    if (SymBack == null && HTCIMMData.mCurrSIP instanceof TalvatixKeyboardViewBase) {
                        SymBack = kb.getKey(-1);
                    }
                    if (SymBack != null)  {
                        ((KeyboardView) HTCIMMData.mCurrSIP).switchPage(SymBack);
                    }
                } else {
                    // Remembers where the user was before opening symbols.
                    mLastPos = mSIPSwitcher.getSIPPos();
                    HTCIMMData.mForceUpdateSIP = true;
                    // getSymbolSIP returns -1 for primary keyboards with no pairing. In that case
                    // nothing is switched, although the force-update flag is already set.
                    int symType = getSymbolSIP();
                    if (symType > 0)
                        mHTCIMEService.setSIP(symType, false);
                }
                break;
            default:
                break;
        }
    }
    
    public void clearState() {
        mLastPos = -1;
    }

    /**
     * Maps the primary keyboard id of the current orientation to its symbol keyboard id, and
     * returns -1 for any id not listed. Portrait and landscape use separate tables, so 7, for
     * example, maps to 20 in portrait but to 8 in landscape.
     */
    private int getSymbolSIP() {
        int symbolSIP = -1;
        
        if(HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "getSymbolSIP() mPortPrimarySIP - "+HTCIMMData.mPortPrimarySIP);
            }
            switch (HTCIMMData.mPortPrimarySIP) {
            case 1:
                symbolSIP = 27;
                break;
            case 2:
                symbolSIP = 3;
                break;
            case 7:
            case 17:
                symbolSIP = 20;
                break;
            case 8:
            case 10:
            case 12:
                symbolSIP = 19;
                break;
            case 9:
            case 11:
            case 13:
            case 15:
                symbolSIP = 20;
                break;
            case 25:
                symbolSIP = 26;
                break;
            default:
                break;
            }
        } else {
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "getSymbolSIP() mLandPrimarySIP - "+HTCIMMData.mLandPrimarySIP);
            }
            switch (HTCIMMData.mLandPrimarySIP) {
            case 0:
                symbolSIP = 1;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                symbolSIP = 8;
                break;
            case 13:
                symbolSIP = 14;
                break;
            default:
                break;
            }
        }

        return symbolSIP;
    }
    
    /**
     * A keyboard counts as a symbol keyboard when it holds a key with code -11.
     */
    private boolean isInSymbol() {
        Keyboard kb = ((KeyboardView) HTCIMMData.mCurrSIP).getKeyboard();
        if(kb.getKey(-11) != null) return true;
        else return false;
      }
    
    /**
     * True for input method types 11 and 18, and for those a left fling outside symbols does
     * nothing.
     */
    private boolean isSwitchSymbolOnly(){
        boolean isHCR = HTCIMMData.mInputMethodType == 11
                     || HTCIMMData.mInputMethodType == 18;
        return isHCR;
    }
}
