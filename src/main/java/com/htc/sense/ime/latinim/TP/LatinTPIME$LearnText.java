/*
 * Feeds typed text to the engine's learnText from two triggers, and does nothing while disabled,
 * which is the initial state. After a WCL commit it learns the last sentence before the cursor,
 * unless the user picked the engine's advised candidate. When input finishes it learns up to 1024
 * characters before the cursor, at most once per 30-second window.
 */
package com.htc.sense.ime.latinim.TP;

import android.os.SystemClock;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.util.WordParser;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

class LatinTPIME$LearnText {
    /**
     * Minimum gap, in uptime milliseconds, between two learning passes started by onFinish.
     */
    static final long LEARN_ONFINISH_INTERVAL = 30000;
    public static final int MAX_SIZE_OF_ARTICAL_CHARACTERS = 1024;
    final LatinTPIME tpIme;
    boolean isEnabled;
    /**
     * Uptime of the last onFinish that passed the interval check. Starting at 0 lets the first
     * pass run once the device has been up for more than 30 seconds.
     */
    long mLastLearnOnFinishTime;

    LatinTPIME$LearnText(LatinTPIME tpIme) {
        this.tpIme = tpIme;
        this.isEnabled = false;
        this.mLastLearnOnFinishTime = 0;
    }

    public void enable() {
        this.isEnabled = true;
    }

    public void disable() {
        this.isEnabled = false;
    }

    public void onStart(String selectedString) {
        if (this.isEnabled) {
        }
    }

    public void onWCLCommit(int commitedIndex) {
        if (this.isEnabled) {
            if (IMELog.isLoggable(3)) {
                IMELog.i(false, LatinTPIME.TAG, "[LearnText.afterWCLCommit]");
            }
            // Picking the engine's advised candidate gives it nothing new to learn, so no text is
            // read.
            if (commitedIndex == this.tpIme.mInfo.mPDInfo.getIdxEngAdvised()) {
                if (IMELog.isLoggable(3)) {
                    IMELog.d(false, LatinTPIME.TAG, "[LearnText.afterWCLCommit] User select the engine's first candidate, skip acion. ");
                }
                return;
            }
            // Clearing the wrapper cache makes the following read return the text as it stands
            // after the commit.
            this.tpIme.mHTCIMM.clearInputConnectionWrapperCache();
            CharSequence textBefCursor = this.tpIme.mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100);
            if (textBefCursor == null) {
                IMELog.w(LatinTPIME.TAG, "[LearnText.afterWCLCommit] AP does not return data, skip action.");
                return;
            }
            String sentenceBefCursor = textBefCursor.toString();
            // The range holds start and end indices; the substring below takes start inclusive and
            // end exclusive, so only the final sentence is learned.
            ArrayList<Integer> sentenceRange = WordParser.lastSentenceRangeOf(sentenceBefCursor);
            if (sentenceRange == null) {
                IMELog.w(LatinTPIME.TAG, "[LearnText.afterWCLCommit] Sentence range abnormal, skip action.");
                return;
            }
            String LearnText = sentenceBefCursor.substring(sentenceRange.get(0).intValue(), sentenceRange.get(1).intValue());
            if (IMELog.isLoggable(3)) {
                IMELog.i(true, LatinTPIME.TAG, "[LearnText.afterWCLCommit] LearnText=<" + LearnText + ">");
            }
            this.tpIme.mEngine.learnText(LearnText);
            if (IMELog.isLoggable(3)) {
                IMELog.i(false, LatinTPIME.TAG, "[LearnText.afterWCLCommit] Done");
            }
        }
    }

    public void onFinish() {
        if (this.isEnabled) {
            // Example: with the last pass at 10000 ms and now at 35000 ms the gap is 25000, not
            // over 30000, so nothing is learned; at 45000 ms the pass runs.
            long longdifftime = SystemClock.uptimeMillis() - this.mLastLearnOnFinishTime;
            if (longdifftime > LEARN_ONFINISH_INTERVAL) {
                onFinishInner();
                // The timestamp is taken after onFinishInner returns, even when it returned early
                // with no connection or no text, so such a call still starts a new 30-second
                // window.
                this.mLastLearnOnFinishTime = SystemClock.uptimeMillis();
            }
        }
    }

    private void onFinishInner() {
        InputConnection ic = this.tpIme.mHTCIMM.getCurrentInputConnection();
        String strLearnText = null;
        if (ic == null) {
            IMELog.w(LatinTPIME.TAG, "[LearnText.onFinishInput] No input connection between AP and IME, skip action.");
            return;
        }
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, LatinTPIME.TAG, "[LearnText.onFinishInput]");
        }
        // Reads straight from the current input connection rather than through the wrapper that
        // onWCLCommit uses.
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(MAX_SIZE_OF_ARTICAL_CHARACTERS, 0);
        if (textBeforeCursor == null) {
            IMELog.w(LatinTPIME.TAG, "[LearnText.onFinishInput] No input connection between AP and IME, skip action.");
            return;
        }
        // A full buffer may start mid-sentence, so learn only from the end of the first sentence on
        if (textBeforeCursor.length() == MAX_SIZE_OF_ARTICAL_CHARACTERS) {
            String strTextBefCursor = textBeforeCursor.toString();
            strLearnText = strTextBefCursor.substring(WordParser.sentenceRangeOf(strTextBefCursor).get(1).intValue());
        } else {
            strLearnText = textBeforeCursor.toString();
        }
        if (IMELog.isLoggable(3)) {
            IMELog.i(true, LatinTPIME.TAG, "[LearnText.onFinishInput] LearnText=<" + strLearnText + ">");
        }
        this.tpIme.mEngine.learnText(strLearnText);
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, LatinTPIME.TAG, "[LearnText.onFinishInput] Done");
        }
    }
}
