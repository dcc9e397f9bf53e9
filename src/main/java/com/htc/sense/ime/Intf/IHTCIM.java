/*
 * Contract an input-method engine exposes to HTCIMEService. It covers setup through init,
 * startInput and finishInput, key handling, selection updates, spelling and candidate-list
 * queries, auto-complete helpers and teardown. Key events come in two overloads, one of which also
 * carries x and y coordinates. getInputMethodData exposes the HTCIMData holder. clearWclRef has
 * the same signature as the public method in BaseIME, so a BaseIME subclass that implements this
 * interface satisfies it by inheritance.
 */
package com.htc.sense.ime.Intf;

import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.util.KeyInputBufHandler;

public interface IHTCIM {
    String[] DHA_getAC_CVB_words();

    boolean[] DHA_getAC_Start_With_CVB_detail();

    String DHA_getA_Match_Str();

    String DHA_getCVB_Match_Str();

    String DHA_getExactWord();

    boolean DHA_isAC_Start_With_A();

    boolean DHA_isAC_Start_With_CVB();

    boolean DHA_isFeatureSupport();

    boolean DHA_isSuggestionGoodToBeSubmited();

    void buildWCL_AutoCompleteText(CompletionInfo[] completions);

    void clearWclRef();

    int expandFullWCL();

    void finishInput();

    void fullWCLClosed();

    String getAutoCompleteWordTestData();

    String getHintSpell();

    int getIMEStatus();

    HTCIMData getInputMethodData();

    int getSpellCount();

    String getSpellString(int index);

    int getSpellType(int index);

    int getUDBWordCount();

    int getWCLCount(int index, boolean expanded);

    void init(HTCIMEService service);

    boolean isInited();

    boolean isNextWord();

    boolean isPredictionMode();

    int keyRegionCorrect(int keyCode, int x, int y);

    void onDestroy();

    void onInterrupt();

    boolean onKeyDown(KeyEvent keyEvent);

    boolean onKeyDown(KeyEvent keyEvent, int x, int y);

    boolean onKeyUp(KeyEvent keyEvent);

    boolean onKeyUp(KeyEvent keyEvent, int x, int y);

    /**
     * Unlike Android InputMethodService.onUpdateSelection, which returns void and takes six ints,
     * this version returns an int and takes an extra state argument.
     */
    int onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd, int state);

    void preProcess();

    void refreshWCLCand(int index, boolean refresh);

    void setKDB(int kdb, int page);

    void setKeyHandlerCB(KeyInputBufHandler.KeyInitListener keyInitListener);

    boolean showSpellingPopup();

    void startInput();

    void updateTextSelectionColor();
}
