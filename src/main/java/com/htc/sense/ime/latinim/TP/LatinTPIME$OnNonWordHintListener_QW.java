/*
 * Sets the non-word flags for a WCL entry. A pos of -1 clears both flags. Otherwise the
 * active-word flag is true only when pos is 0 and the engine does not know fixedText. The
 * exact-word flag copies that result when pos is the exact word's WCL position, and otherwise
 * comes from a known-word check on the exact text.
 */
package com.htc.sense.ime.latinim.TP;

import com.htc.sense.ime.latinim.LatinIM;

public class LatinTPIME$OnNonWordHintListener_QW implements LatinIM.OnNonWordHintListener {
    static final String CLASS_NAME = "OnNonWordHintListener_QW";
    final LatinTPIME tpIme;

    public LatinTPIME$OnNonWordHintListener_QW(LatinTPIME tpIme) {
        this.tpIme = tpIme;
    }

    @Override
    public void process(String fixedText, int pos) {
        if (pos == -1) {
            this.tpIme.mInfo.setWCLActivedWordANonWord(false);
            this.tpIme.mIMData.isExactWordANonWord = false;
            return;
        }
        if (pos == 0 && !this.tpIme.mEngine.isKnownWord(fixedText)) {
            if (!this.tpIme.mInfo.isWCLActivedWordANonWord()) {
                this.tpIme.mInfo.setWCLActivedWordANonWord(true);
            }
        } else if (this.tpIme.mInfo.isWCLActivedWordANonWord()) {
            this.tpIme.mInfo.setWCLActivedWordANonWord(false);
        }
        // Example: with the exact word at position 1 and pos 0 holding unknown "teh", the active
        // flag is true, but the exact flag depends only on whether the exact text is known.
        if (pos == this.tpIme.mInfo.getExactWordPosInWCL()) {
            this.tpIme.mIMData.isExactWordANonWord = this.tpIme.mInfo.isWCLActivedWordANonWord();
        } else {
            fixedText = this.tpIme.mInfo.getExactText();
            this.tpIme.mIMData.isExactWordANonWord = !this.tpIme.mEngine.isKnownWord(fixedText);
        }
    }
}
