/*
 * Adapts the Talvatix Indic and Vietnamese input engines to the HTC IME interface. onKeyDown
 * splits each key code into a high byte that picks the route and a low 24-bit value. Indic keys go
 * to the active engine's onKey, function keys go to handleFNKeyDown, and direct characters are
 * committed as text. A function key with id 0x070F0000 must come first, because it picks and
 * starts the engine that later key, suggestion and selection calls use. Candidate counts and lists
 * are read back from that engine, and most other interface methods return fixed defaults.
 */
package com.htc.sense.ime.TalvatixIME;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.BaseIME;
import com.htc.sense.ime.Intf.CandContent;
import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.KeyInputBufHandler;
import com.talvatix.BaseInputMethod.BaseInputMethod;
import com.talvatix.IndicInputMethods.IndicInputMethods;
import com.talvatix.VietInputMethods.VietInputMethods;

@SuppressWarnings("deprecation")
public class TalvatixIME extends BaseIME implements IHTCIM {
    private final static String TAG = "IndicIME";
    private final static String DBG_CLASS = "MNIndicIME ";
    private final static int DUMP_LOG = Log.VERBOSE;
    /**
     * Shared key-code list handed to the engine for ordinary Indic keys. Only slot 0 is ever
     * written, so the other eleven slots stay -1.
     */
    private static int[] mDummykeyCodes = new int[] { -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 };
    private HTCIMEService mHTCIMM = null;
    /**
     * The engine that currently receives keys. It is one of the two cached engines below, or null
     * before any engine is selected.
     */
    private BaseInputMethod mTalvatixIME = null;
    private boolean mInit = false;
    /**
     * One engine of each kind is created lazily and kept; mTalvatixIME points at whichever is
     * active.
     */
    BaseInputMethod mTalvatixIndicIME = null;
    BaseInputMethod mTalvatixVietIME = null;

    public HTCIMData getInputMethodData() {
        return mIMData;
    }

    public TalvatixIME() {

    }

    public void init(HTCIMEService hEnv) {
        // Only the first call takes effect, so a later call with another service object is
        // ignored.
        if( !mInit) {
            mHTCIMM = hEnv;
            mIMData.imID = 10;
            mInit = true;
        }
    }

    @Override
    public void startInput() {
        if( !mInit ) {
        }

    }
    @Override
    public void preProcess() {

    }

    @Override
    public void finishInput() {
        // mTalvatixIME is null until a 0x070F0000 function key selects an engine; calls that use it
        // before then are skipped.
        if (mTalvatixIME != null) {
            mTalvatixIME.finishInput();
        }
    }

    @Override
    public void onInterrupt() {

    }
    @Override
    public void onDestroy( ) {

    }

    /**
     * Commits through the service's current input connection, not through the inputCtx argument.
     */
    private void handleUnicodeChar(InputConnection inputCtx, char keyVal, KeyEvent event) {
        mHTCIMM.getCurrentInputConnection().commitText(
                            String.valueOf(keyVal), 1);
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        boolean bRet = false;

        int keyCode = event.getKeyCode();
        // For example, key code 0x0B000041 splits into hi 0x0B000000 and lo 0x41 (65), which
        // routes it to handleIndicKey with 65.
        int hiKeyCode = 0xFF000000 & keyCode;
        int loKeyCode = 0x00FFFFFF & keyCode;

        if(IMELog.isLoggable(Log.DEBUG)) IMELog.i(TAG, DBG_CLASS + "onKeyDown() -> HiKeyCode = 0x" + Integer.toHexString(hiKeyCode) + ", LoKeyCode = " + loKeyCode );

        switch(hiKeyCode) {
        case 0x0B000000:
            bRet = handleIndicKey(HTCIMMData.mInputConnection, loKeyCode,  event);
            break;
        case 0x07000000:
            bRet = handleFNKeyDown(HTCIMMData.mInputConnection, loKeyCode, event);
            break;
        case 0x0F000000:
            // the low bits carry a character to commit directly
            handleUnicodeChar(HTCIMMData.mInputConnection, (char) loKeyCode, event);
            bRet = true;
            break;
        default:
            break;
        }
        return bRet;
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Key-up events are never consumed.
        return false;
    }
    @Override
    public boolean onKeyDown(KeyEvent event, int type, int fingerprint) {
        // The type and fingerprint arguments are dropped and the event is handled as a plain key
        // down.
        return onKeyDown(event);
    }

    @Override
    public boolean onKeyUp(KeyEvent event, int type, int fingerprint) {
        return false;
    }

    @Override
    public int keyRegionCorrect(int type, int fingerprint, int finger_id) {
        return 0;
    }

    @Override
    public void buildWCL_AutoCompleteText(CompletionInfo[] compInfo) {
        // Expects an engine to have been selected by a 0x070F0000 function key first.
        mTalvatixIME.onDisplayCompletions(compInfo);
    }
    @Override
    public int getWCLCount(int type, boolean fFront) {
        return mTalvatixIME.getSuggestionsCount();
    }
    @Override
    public int getIMEStatus() {
        return 0;
    }
    @Override
    public int expandFullWCL() {
        return 0;
    }

    @Override
    public int getSpellCount() {
        // Nothing to return for now.
        return 0;
    }

    @Override
    public int getSpellType(int index) {
        // Nothing to return for now.
        return 0;
    }
    @Override
    public String getSpellString(int index) {
        // Nothing to return for now.
        return null;
    }
    @Override
    public String getHintSpell() {
        // Nothing to return for now.
        return "";
    }
    @Override
    public int onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd, int newCursor) {
        if (mTalvatixIME != null) {
            // The engine takes the candidate span first and then the old and new selection, so the
            // arguments are reordered here. The result is -1 whether or not an engine is set.
            mTalvatixIME.onUpdateSelection(candidatesStart, candidatesEnd, oldSelStart, oldSelEnd, newSelStart, newSelEnd);
        }
        return -1;
    }
    @Override
    public void setKeyHandlerCB(KeyInputBufHandler.KeyInitListener l) {
        // Nothing to do for now.
    }
    @Override
    public boolean isInited() {
        return mInit;
    }

    @Override
    public void refreshWCLCand(int type, boolean bRebuild) {
             // Sizes the array from the engine's suggestion count, then wraps the string form of
             // each suggestion at the same index.
             mIMData.refFullWclCand = new CandContent[mTalvatixIME.getSuggestionsCount()];
             for(int i = 0; i < mIMData.refFullWclCand.length; ++i) {
                 mIMData.refFullWclCand[i] = new CandContent(mTalvatixIME.getSuggestions().get(i).toString());
             }
    }
    @Override
    public void setKDB(int nUDBUseType, int nUDBSet) {

    }
    @Override
    public boolean isPredictionMode() {
        return false;
    }
    @Override
    public boolean DHA_isFeatureSupport() {
        return false;
    }
    @Override
    public boolean DHA_isSuggestionGoodToBeSubmited() {
        return false;
    }
    @Override
    public String DHA_getExactWord() {
        return null;
    }
    @Override
    public boolean DHA_isAC_Start_With_CVB() {
        return false;
    }
    @Override
    public String DHA_getCVB_Match_Str() {
        return null;
    }
    @Override
    public boolean DHA_isAC_Start_With_A() {
        return false;
    }
    @Override
    public String DHA_getA_Match_Str() {
        return null;
    }
    @Override
    public boolean[] DHA_getAC_Start_With_CVB_detail() {
        return null;
    }
    @Override
    public String[] DHA_getAC_CVB_words() {
        return null;
    }

    @Override
    public String getAutoCompleteWordTestData() {
        return null;
    }

    /**
     * Forwards an Indic key code with its key code list to the active engine.
     */
    public void onKeyCodeEvent(int keyCode, int[] keyCodes) {
        int hiKeyCode = 0xFF000000 & keyCode;
        int loKeyCode = 0x00FFFFFF & keyCode;

        if(IMELog.isLoggable(Log.DEBUG)) IMELog.i(TAG, DBG_CLASS + "onKeyCodeEvent() -> HiKeyCode = 0x" + Integer.toHexString(hiKeyCode) + ", LoKeyCode = " + loKeyCode );

        // Only keys with high byte 0x0B000000 reach the engine, and all others are ignored.
        switch(hiKeyCode) {
        case 0x0B000000:
            mTalvatixIME.onKey(loKeyCode, keyCodes);
            break;
        }
    }

    /**
     * Handles function keys; the upper 16 bits of the event key code select
     * the function, the lower 16 bits of keyCode carry its value.
     */
    public boolean handleFNKeyDown(InputConnection inputContext, int keyCode, KeyEvent event) {
        int fn_id = event.getKeyCode();
        int fn_val = keyCode;
        // keyCode arrives already cut to 24 bits, so only its low 16 bits carry the value. For
        // example, event key code 0x070F000B gives fn_id 0x070F0000 and fn_val 11, which selects
        // the Vietnamese engine.
        fn_id &= 0xFFFF0000;
        fn_val &= 0x0000FFFF;

        if(IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, TAG, DBG_CLASS + "handleFNKeyDown() -> fn_id = 0x" + Integer.toHexString(fn_id) + ", fn_val = " + fn_val );

        switch(fn_id) {
        case 0x070F0000:
            // switch to the engine for the given keyboard id
            mTalvatixIME = getTalvatixIME(fn_val);
            // init and startInput run on every switch, including when a cached engine is reused.
            mTalvatixIME.init();
            mTalvatixIME.startInput();
            break;
        case 0x07100000:
        // Both function ids commit the engine's typed text.
        case 0x071C0000:
            mTalvatixIME.commitTyped();
            break;
        case 0x07120000:
            mTalvatixIME.setSelectedSuggestion(fn_val);
            break;
        case 0x070B0000:
            mTalvatixIME.pickSuggestionManually(fn_val);
            break;
        case 0x07710000:
            mTalvatixIME.onKey(-1, null);

            break;
        }

        // The key is reported as handled even when fn_id matches no case.
        return true;
    }

    private boolean handleIndicKey(InputConnection inputContext, int keyCode, KeyEvent event) {
        boolean bRet = false;

        if(IMELog.isLoggable(DUMP_LOG)) IMELog.i(DBG_CLASS, DBG_CLASS + "handleFnKeyDown(), inputContext = " + inputContext + ", keyCode = " + keyCode );

        // Backspace, newline and space reach the engine with a null key list, and they return
        // false so onKeyDown reports them as not consumed.
        switch(keyCode) {
        case 8: // backspace
            mTalvatixIME.onKey(8, null);
            break;
        case 10: // newline
            mTalvatixIME.onKey(10, null);
            break;
        case 32: // space
            mTalvatixIME.onKey(32, null);
            break;
        default:
            // Puts the key into slot 0 of the shared list, and the method reports the key as
            // consumed.
            mDummykeyCodes[0] = keyCode;
            mTalvatixIME.onKey(keyCode, mDummykeyCodes);
            bRet = true;
            break;
        }

        return bRet;
    }

    /**
     * Sets mTalvatixIME as well as returning it. Each engine is created once and reused, so it
     * keeps its state across switches. Any id other than 11 or 12 gets the Indic engine.
     */
    private BaseInputMethod getTalvatixIME(int cid) {
        // keyboard ids 11 and 12 use the Vietnamese engine
        if( (cid == 11) ||
            (cid == 12)  ){
            if(mTalvatixVietIME == null) {
                mTalvatixVietIME = new VietInputMethods(this.mHTCIMM, this);
            }
            mTalvatixIME = mTalvatixVietIME;
        }else{
            if(mTalvatixIndicIME == null) {
                mTalvatixIndicIME = new IndicInputMethods(this.mHTCIMM, this);
            }
            mTalvatixIME = mTalvatixIndicIME;
        }

        return mTalvatixIME;
    }

    @Override
    public boolean isNextWord() {
        return false;
    }

    @Override
    public int getUDBWordCount() {
        // -1 is returned as the user-dictionary word count, since no count is read from the
        // engine.
        return -1;
    }

    @Override
    public boolean showSpellingPopup() {
        return false;
    }

    @Override
    public void updateTextSelectionColor() {
        // Nothing to do for now.
    }

    @Override
    public void fullWCLClosed() {

    }

}
