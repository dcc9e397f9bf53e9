/*
 * Input filter that drops whitespace from entered text, returning null to accept the source
 * unchanged when no character is removed.
 */
package com.htc.sense.ime.XT9IME.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class XT9AddWordFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source,
                                   int start, int end, Spanned dest, int dstart, int dend) {
            SpannableStringBuilder builder = null;
            int type = 0;
            // type is the write position in builder: kept chars advance it, removed ones do not.
            // For "a b", 'a' sets type to 1, the space creates the copy and deletes index 1, then
            // 'b' moves type to 2, giving "ab".
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowed(c)) {
                    type++;
                } else {
                    if (builder == null) {
                        builder = new SpannableStringBuilder(source, start, end);
                        type = i - start;
                    }

                    builder.delete(type, type + 1);
                }

            }
            return builder;
        }

    public boolean isAllowed(char c) {
        return !Character.isWhitespace(c);
    }
}
