/*
 * Default line source for the keyboard config file: a non-function key yields its bounds and first
 * code, while a function key yields null and is skipped.
 */
package com.htc.sense.ime.ezsip.cpsip;

import com.htc.sense.ime.ezsip.Keyboard;

import java.util.Locale;

class CEZSipView$1 implements CEZSipView.KeyMappingCharsCallback {

    final CEZSipView mView;

    CEZSipView$1(final CEZSipView view) {
        super();
        this.mView = view;
    }
    
    @Override
    public String onMappingChars(final int index) {
        Keyboard.Key key = this.mView.mKeys[index];
        String format;
        if (key.function) {
            format = null;
        }
        else {
            // Gives key,1,left,top,right,bottom,1,code. For example, x=10, y=20, size 30x40 and
            // code 97 give key,1,10,20,40,60,1,97.
            final Object[] array = { 1, key.x, key.y, key.x + key.width, key.y + key.height, 1, key.codes[0] };
            format = String.format(Locale.ENGLISH, "key,%d,%d,%d,%d,%d,%d,%d", array);
        }
        return format;
    }
}
