/*
 * Reads the text around the cursor of an HTCIMEService and asks a registered OnDiagnoseListener to
 * classify it as a State of ON, OFF or ERR. diagnose collects up to mMaxDiagDataSize characters
 * before the cursor and one after, lets the listener strip noise from both, then asks it to judge;
 * the result is kept in mState and returned. A listener must be set before diagnose, otherwise the
 * result is ERR.
 */
package com.htc.sense.ime.XT9IME.util;

import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;

public class PDSwitch {
    /** Class Name */
    protected final String CLASS_NAME = "PDSwitch";
    final boolean DEBUG = true; /// Turn debug flag on/off

    /** Private datas */
    private int mMaxDiagDataSize = 128;
    OnDiagnoseListener mOnDiagnoseListener;
    /**
     * Last result of diagnose; OFF until the first call.
     */
    private State mState = State.OFF;

    
    
    /** Interface and public class*/
    public interface OnDiagnoseListener{
        /**
         * Receives the texts after noiseFilter has edited them.
         */
        public State judge(SpannableStringBuilder beforeCursor, SpannableStringBuilder afterCursor, int inputMode);
        // If the client thinks the sequence string should be filter, just remove the string.
        public void noiseFilter(SpannableStringBuilder before, SpannableStringBuilder after);
    }
    
    public enum State{
        ON,
        OFF,
        ERR,
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Public functions ///////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    public PDSwitch() {
    }
    
    /**
     * Uses fresh builders, so the caller never sees the collected text.
     */
    public State diagnose(HTCIMEService ime, int inputMode) {
        return diagnose(ime, inputMode, new SpannableStringBuilder(), new SpannableStringBuilder());
    }
    /**
     * beforeSSB and afterSSB are appended to, not replaced, and hold the text the listener saw
     * once this returns; if either read returns null, nothing is appended and the state becomes
     * ERR.
     */
    public State diagnose(HTCIMEService ime, final int inputMode, SpannableStringBuilder beforeSSB, SpannableStringBuilder afterSSB) {
        /////////////////////////// Obtain text before/after the cursor /////////////////////////////////
        /// GetTextBeforeCursor
        CharSequence beforeCursorCS = ime.getTextBeforeCursor(mMaxDiagDataSize, 
                InputConnection.GET_TEXT_WITH_STYLES, 100);
            
        /// GetTextAfterCursor
        CharSequence afterCursorCS = ime.getTextAfterCursor(1, 
                InputConnection.GET_TEXT_WITH_STYLES, 100);
        
        /// Input must be exist
        if(beforeCursorCS!=null && afterCursorCS!=null) {
            beforeSSB.append(beforeCursorCS);
            afterSSB.append(afterCursorCS);
        }else {
            Log.w(CLASS_NAME, String.format("[diagnose] %s() return null.", beforeCursorCS==null?"getTextBeforeCursor":"getTextAfterCursor"));
            mState = State.ERR;
            return mState;
        }
        
        ////////////////////////// Handle input text to judge program state ///////////////////////////////
        if(mOnDiagnoseListener!=null) {
            mOnDiagnoseListener.noiseFilter(beforeSSB, afterSSB);
            mState = mOnDiagnoseListener.judge(beforeSSB, afterSSB, inputMode);
        }else {
            mState = State.ERR;
            Log.e(CLASS_NAME, "mOnDiagnoseListener is null.");
        }
        return mState;
    }
    
    public void setOnDiagnoseListener(OnDiagnoseListener listener){
        mOnDiagnoseListener = listener;
    }
    
    /**
     * Takes effect on the next diagnose call and bounds only the text before the cursor.
     */
    public void setMaxDiagDataSize(final int size){
        mMaxDiagDataSize = size;
    }

}
