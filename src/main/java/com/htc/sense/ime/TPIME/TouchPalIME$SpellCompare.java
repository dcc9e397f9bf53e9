package com.htc.sense.ime.TPIME;

import java.util.Comparator;

public class TouchPalIME$SpellCompare implements Comparator<Object> {
	final TouchPalIME touchPalIME;
	public TouchPalIME$SpellCompare(TouchPalIME touchPalIME) {
		this.touchPalIME = touchPalIME;
	}
    @Override
    public int compare(Object a1, Object b1) {
        String a = ((CharSequence) a1).toString();
        String b = ((CharSequence) b1).toString();
        int l1 = a.length();
        int l2 = b.length();
        if (l1 > l2) {
            return -1;
        } else if (l1 < l2) {
            return 1;
        }

        return a.compareTo(b);
    }
    
    @Override
    public boolean equals(Object a1) {
        // Compares the argument with this comparator's toString, not with its fields; a
        // non-CharSequence argument throws ClassCastException.
        String a = ((CharSequence) a1).toString();
        return 0 == this.toString().compareTo(a);
    }
}
