/*
 * Holds one template slot's scaled size and edge padding, filled in by KeyboardUtil's template
 * scaling.
 */
package com.htc.sense.ime.ezsip;

import android.graphics.Rect;

class KeyData {
    final KeyboardUtil keyboard;
	
    int width = 0;
    int height = 0;
    Rect padding = new Rect(0, 0, 0, 0);
	
    KeyData(KeyboardUtil keyboard) {
        this.keyboard = keyboard;
    }
}
