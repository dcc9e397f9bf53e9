/*
 * Strips whitespace from text entering an editable field, as an Android InputFilter. filter scans
 * the incoming range with isAllowed and returns null when nothing is rejected, so the original
 * text is kept. On the first rejected character it copies the range into a SpannableStringBuilder
 * and deletes each rejected character from that copy, for example "a b" becomes "ab".
 */
package com.htc.sense.ime.latinim.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class AddWordFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        int idx;
        // position of the current char inside the filtered copy
        int keptIdx = 0;
        char inputChar;
        SpannableStringBuilder filteredStringBuilder = null;
        for (idx = 0, inputChar = 0; idx < (end - start); idx++) {
            inputChar = source.charAt(start + idx);
            if (isAllowed(inputChar)) {
                keptIdx++;
            } else {
                if (null == filteredStringBuilder) {
                    filteredStringBuilder = new SpannableStringBuilder(source, start, end);
                    // Every character before the first rejected one was kept, so the index in the
                    // copy equals idx at this point.
                    keptIdx = idx;
                }
                filteredStringBuilder.delete(keptIdx, keptIdx + 1);
            }
        }
        if (null != filteredStringBuilder) {
            return filteredStringBuilder;
        } else {
            return null;
        }

    }

    public boolean isAllowed(char s) {
        return !Character.isWhitespace(s);
    }
}
