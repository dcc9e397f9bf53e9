/*
 * Decides, as the prediction switch's diagnose listener, whether prediction stays on for the text
 * around the cursor. judge hands off to judge_Old when the recomposing feature switch is off.
 * Otherwise it keeps prediction on while predicting or when the cursor is at either end of the
 * text, and turns it off only inside a word. noiseFilter only logs the text.
 */
package com.htc.sense.ime.latinim.TP;

import android.text.SpannableStringBuilder;

import com.htc.sense.ime.latinim.FeatureAutoSpace;
import com.htc.sense.ime.latinim.FeaturePDSwitch;
import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class LatinTPIME$Normal4PDSwitch implements FeaturePDSwitch.OnDiagnoseListener {
    static final String CLASS_NAME = "Normal4PDSwitch";
    final LatinTPIME tpIme;

    public LatinTPIME$Normal4PDSwitch(LatinTPIME tpIme) {
        this.tpIme = tpIme;
    }

    @Override
    public void noiseFilter(SpannableStringBuilder befCursorText, SpannableStringBuilder aftCursorText) {
        if (IMELog.isLoggable(2)) {
            IMELog.i(CLASS_NAME, "[Normal4PDSwitch.noiseFilter] befCursorText=" + befCursorText);
        }
        if (IMELog.isLoggable(2)) {
            IMELog.d(CLASS_NAME, "[Normal4PDSwitch.noiseFilter] Filtered Text : [" + befCursorText + "]");
        }
    }

    @Override
    public FeaturePDSwitch.State judge(SpannableStringBuilder befCursorText, SpannableStringBuilder aftCursorText, int touchState) {
        if (!LatinIMInfo.isReCompsingFeaturesSwitchON()) {
            return judge_Old(befCursorText, aftCursorText, touchState);
        }
        // Example: "hello |" has empty text after the cursor and gives ON, while "hel|lo" goes on
        // to the letter test below.
        if (this.tpIme.mInfo.mPDInfo.isPredicting() || befCursorText.length() <= 0 || aftCursorText.length() <= 0) {
            return FeaturePDSwitch.State.ON;
        }
        // Cursor inside a non-CJK word: turn prediction off
        char befLetter = befCursorText.charAt(befCursorText.length() - 1);
        char aftLetter = aftCursorText.charAt(0);
        // Both neighbours must be letters or digits and neither may be CJK, so "ab|12" gives OFF,
        // while a space, punctuation or a CJK character on either side keeps prediction ON.
        if (Character.isLetterOrDigit(befLetter) && Character.isLetterOrDigit(aftLetter) && !SIPUtils.isCJKCharacter(befLetter) && !SIPUtils.isCJKCharacter(aftLetter)) {
            return FeaturePDSwitch.State.OFF;
        }
        return FeaturePDSwitch.State.ON;
    }

    /**
     * Looks only at the text before the cursor. Prediction turns off when the last character is a
     * letter or digit by FeatureTextReselection's test, unless already predicting, the text is
     * empty or the last action was WCL_COMMIT; "abc|" typed by keys gives OFF.
     */
    public FeaturePDSwitch.State judge_Old(SpannableStringBuilder befCursorText, SpannableStringBuilder aftCursorText, int touchState) {
        if (this.tpIme.mInfo.mPDInfo.isPredicting()) {
            return FeaturePDSwitch.State.ON;
        }
        if (befCursorText.length() == 0) {
            return FeaturePDSwitch.State.ON;
        }
        if (this.tpIme.mInfo.featureAutoSpace.checkLastActionState(this.tpIme.mHTCIMM) == FeatureAutoSpace.ActionState.WCL_COMMIT) {
            return FeaturePDSwitch.State.ON;
        }
        if (!FeatureTextReselection.isLetterOrDigit(befCursorText.charAt(befCursorText.length() - 1))) {
            return FeaturePDSwitch.State.ON;
        }
        return FeaturePDSwitch.State.OFF;
    }
}
