/*
 * Drives next-word prediction after a word is committed. onStart runs on a space-key or WCL
 * commit: it refreshes the context controller from the text before the cursor, asks the engine for
 * next-word results, and shows them, clearing suggestions when none result. onStop clears
 * suggestions while next-word candidates are shown; it runs on delete, on cursor taps, and on keys
 * that shoudStop rejects. isActived reads the shared prediction info, so this state lives in the
 * owning IME.
 */
package com.htc.sense.ime.latinim.TP;

import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.latinim.util.PredictionInfo;
import com.htc.sense.ime.util.IMELog;

class LatinTPIME$NextWordPD {
    final LatinTPIME tpIme;
    boolean isEnabled;

    LatinTPIME$NextWordPD(LatinTPIME tpIme) {
        this.tpIme = tpIme;
        this.isEnabled = false;
    }

    public void enable() {
        this.isEnabled = true;
    }

    public void disable() {
        this.isEnabled = false;
    }

    public boolean isActived() {
        return this.tpIme.mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.NEXTWORD);
    }

    public void onStart() {
        if (this.isEnabled) {
            if (IMELog.isLoggable(3)) {
                IMELog.i(false, LatinTPIME.TAG, "[NextWordPD.onStart]");
            }
            this.tpIme.mHTCIMM.clearInputConnectionWrapperCache();
            // The context must be set up before predictNextWord so the engine predicts from the
            // words just before the cursor.
            this.tpIme.mInfo.featureContextController.onStartOfWord(this.tpIme.mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100));
            this.tpIme.mEngine.predictNextWord();
            LatinTPEngine.PDState pdState = this.tpIme.updateSuggestion_NWPD(this.tpIme.mEngine.getNextWordPredictionResult());
            // Suggestions are cleared when the engine state is not OK, or when updating did not
            // leave next-word candidates active.
            if (pdState != LatinTPEngine.PDState.OK || !this.tpIme.mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.NEXTWORD)) {
                if (IMELog.isLoggable(3)) {
                    IMELog.i(false, LatinTPIME.TAG, "[NextWordPD.onStart] No next word suggestions. state=" + pdState);
                }
                this.tpIme.clearSuggestion();
            }
        }
    }

    public void onStop() {
        if (isActived()) {
            if (IMELog.isLoggable(3)) {
                IMELog.i(false, LatinTPIME.TAG, "[NextWordPD.onStop]");
            }
            this.tpIme.clearSuggestion();
        }
    }

    public void onSpaceKeyCommit() {
        onStart();
    }

    public void onWCLCommit() {
        onStart();
    }

    public void onDelKey() {
        onStop();
    }

    public void onCursorChangeByTap() {
        onStop();
    }

    public void onKeyEvent(int keyId) {
        if (shoudStop(keyId)) {
            onStop();
        }
    }

    // The upper byte of keyId selects the key group, the lower 24 bits hold the key code
    private boolean shoudStop(int keyId) {
        if (isActived()) {
            // Group 0x01000000 keeps predictions only for keys whose 12-key info id is 103. Groups
            // 0x03000000 and 0x08000000 keep them only for key code 8, group 0x07000000 keeps them
            // for every key, and any other group stops them.
            switch (-16777216 & keyId) {
                case 16777216:
                    switch (LatinIM.getKBInfoIdBy12KeyId(keyId & 16777215)) {
                        case 103:
                            return false;
                        default:
                            return true;
                    }
                case 50331648:
                case 134217728:
                    switch (keyId & 16777215) {
                        case 8:
                            return false;
                        default:
                            return true;
                    }
                case 117440512:
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    public boolean isNeedSpaceBeforeNextWord() {
        CharSequence textBefCursor = this.tpIme.mHTCIMM.getTextBeforeCursor(1, 0, 100);
        // Reads one character before the cursor; a missing or empty result counts as needing a
        // space, so only a directly preceding space returns false.
        if (textBefCursor == null || textBefCursor.length() <= 0 || textBefCursor.charAt(0) != ' ') {
            return true;
        }
        return false;
    }
}
