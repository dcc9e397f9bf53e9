/*
 * Forwards cursor and word-start events to the single listener set by setOnDiagnoseListener.
 * onStartOfWord clears the context, parses the preceding text with WordParser, and hands the words
 * to onContextSetup. onLanguageChange only updates WordParser's locale. The listener must be set
 * before any event method runs, because every event method calls it directly.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.latinim.util.WordParser;

import java.util.ArrayList;

public class FeatureContextController {
    String mStartOfSentensePattern;
    FeatureContextController$OnContextControllerListener mOnContextControllerListener;

    public void onLanguageChange(int id) {
        WordParser.setLocate(LDBInfo.getLocale(id));
    }

    public void onCursorChangeByTap() {
        mOnContextControllerListener.onContextClear();
    }
    
    public void onCursorChangeByNonTap() {
        mOnContextControllerListener.onContextClear();
    }
    
    public void onStartOfWord(CharSequence preText) {
        mOnContextControllerListener.onContextClear();
        // Null becomes "" so that toString() is never called on null.
        preText = preText == null ? "" : preText;
        // Passes 4, the LatinIMInfo maximum word size and the stored start-of-sentence pattern to
        // the parser.
        ArrayList<String> word = WordParser.wordParserREV(preText.toString(), 4, LatinIMInfo.getMAXWORDSIZE(), mStartOfSentensePattern);
        mOnContextControllerListener.onContextSetup(word, null);
    }
    
    public void setOnDiagnoseListener(FeatureContextController$OnContextControllerListener listener, String startOfSentensePattern) {
        mOnContextControllerListener = listener;
        mStartOfSentensePattern = startOfSentensePattern;
    }
    
}
