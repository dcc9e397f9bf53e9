/*
 * Updates the non-word flags after a WCL entry is fixed. A pos of -1 clears both flags. Otherwise
 * the active-word flag follows the engine's known-word check on fixedText and is written only when
 * its value changes. The exact-word flag ends false on every path.
 */
package com.htc.sense.ime.latinim.TP;

import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.latinim.LatinIMInfo;

public class LatinTPIME$OnNonWordHintListener_PKD implements LatinIM.OnNonWordHintListener {
    static final String CLASS_NAME = "OnNonWordHintListener_PKD";
    final LatinTPIME tpIme;

    public LatinTPIME$OnNonWordHintListener_PKD(LatinTPIME tpIme) {
        this.tpIme = tpIme;
    }

    @Override
    public void process(String fixedText, int pos) {
        if (pos == -1) {
            this.tpIme.mInfo.setWCLActivedWordANonWord(false);
            this.tpIme.mIMData.isExactWordANonWord = false;
            return;
        }
        if (this.tpIme.mEngine.isKnownWord(fixedText)) {
            if (this.tpIme.mInfo.isWCLActivedWordANonWord()) {
                this.tpIme.mInfo.setWCLActivedWordANonWord(false);
            }
        } else if (!this.tpIme.mInfo.isWCLActivedWordANonWord()) {
            this.tpIme.mInfo.setWCLActivedWordANonWord(true);
        }
        if (this.tpIme.mInfo.getPredictMode() == LatinIMInfo.PredictMode.MULTITAP) {
            this.tpIme.mIMData.isExactWordANonWord = false;
        } else {
            this.tpIme.mIMData.isExactWordANonWord = false;
        }
    }
}
