/*
 * Extract-mode edit text whose constructor replaces the inherited padding with one dimension
 * resource applied equally to all four sides.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import com.htc.sense.ime.R;

public class HTCExtractEditText extends ExtractEditText {

    public HTCExtractEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();
        int defPadding = res.getDimensionPixelSize(R.dimen.htcime_extractview_edittext_padding);
        setPadding(defPadding, defPadding, defPadding, defPadding);
    }
}
