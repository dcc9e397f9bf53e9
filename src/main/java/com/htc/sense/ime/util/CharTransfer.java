package com.htc.sense.ime.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.HashMap;

/**
 * Transfer the char by condition.
 */
public class CharTransfer {
    private static final String TAG = "CharTransfer";

    /**
     * The mapping table for transferring the accented Greek characters 
     * to the unaccented ones.
     */
    private static final HashMap<Character, Character> sGreCharMAP;
    static {
        sGreCharMAP = new HashMap<Character, Character>();
        // (upper case)
        sGreCharMAP.put('\u0388', '\u0395');
        sGreCharMAP.put('\u0389', '\u0397');
        sGreCharMAP.put('\u038a', '\u0399');
        sGreCharMAP.put('\u03aa', '\u0399');
        sGreCharMAP.put('\u038c', '\u039f');
        sGreCharMAP.put('\u038e', '\u03a5');
        sGreCharMAP.put('\u03ab', '\u03a5');
        sGreCharMAP.put('\u038f', '\u03a9');
        sGreCharMAP.put('\u0386', '\u0391');

        // (lower case)
        sGreCharMAP.put('\u03ac', '\u03b1');
        sGreCharMAP.put('\u03ad', '\u03b5');
        sGreCharMAP.put('\u03ae', '\u03b7');
        sGreCharMAP.put('\u03af', '\u03b9');
        sGreCharMAP.put('\u03ca', '\u03b9');
        sGreCharMAP.put('\u0390', '\u03b9');
        sGreCharMAP.put('\u03cc', '\u03bf');
        sGreCharMAP.put('\u03cb', '\u03c5');
        sGreCharMAP.put('\u03cd', '\u03c5');
        sGreCharMAP.put('\u03b0', '\u03c5');        
        sGreCharMAP.put('\u03ce', '\u03c9');
    }
    private static HashMap<Character, Character> sCharMAP = sGreCharMAP;
    /**
     * Off by default, so every transfer method returns its input unchanged until enabled.
     */
    private static boolean sTransferable = false;
    
    /**
     * Set transfering mode
     * @param enable
     */
    public static void setTransferable(boolean enable) {
        sTransferable = enable;
    }
    
    /**
     * Transfer given string to target string, and the source string not modified.
     * @param c, the source string, which not modified.
     * @return the target string.
     */
    public static CharSequence transfer(CharSequence c) {
        // A new builder is returned, so the caller's sequence is never changed; a null input comes
        // back as null.
        if(sTransferable && c != null) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0 ; i < c.length(); i ++) {
                char ch = c.charAt(i);
                Character tch = sCharMAP.get(ch);
                if(tch != null) {
                    sb.append(tch);
                } else {
                    sb.append(ch);
                }
            }
            c = sb;
        }
        return c; 
    }

    /**
     * Transfer given string to target string, and the source string not modified.
     * @param sc, the source string, which not modified.
     * @return the target string.
     */
    public static Spanned transfer(Spanned sc) {
        if(sTransferable && sc != null) {
            // Copying into a SpannableStringBuilder keeps the source spans; each replacement is
            // one char for one char, so indices into sc stay valid for ssb.
            SpannableStringBuilder ssb = new SpannableStringBuilder(sc);
            boolean transfered = false;
            for(int i = 0; i < sc.length(); i++) {
                char ch = sc.charAt(i);
                Character tch = sCharMAP.get(ch);
                if(tch != null) {
                    // Replacing the same length keeps spans on the same positions.
                    ssb.replace(i, i+1, String.valueOf(tch));
                    transfered = true;
                }
            }
            // The result is only logged when at least one character changed.
            if(IMELog.isLoggable(1) && transfered) {
                IMELog.e(TAG, sc + " => " + ssb);
            }
            sc = ssb;
        }
        return sc; 
    }
    
    /**
     * Transfer given source string to target string, and the source string not modified.
     * @param s, the source string, which not modified
     * @return the target string.
     */
    public static String transfer(String s) {
        if(sTransferable && s != null) {
            // The cast picks the CharSequence overload; without it this call would recurse into
            // itself.
            CharSequence c = transfer((CharSequence)s);
            if(c != null) {
                s = c.toString();
            }
        }
        return s;
    }

}
