/*
 * Static character tests with no state. isPDTerminator is true for anything but letters, digits
 * and the apostrophe: '-' is true, while 'a' and '\'' are false. isDigitIncluded stops at the
 * first digit it finds, and isSuggestionRejecter is true only for '@' and '#'.
 */
package com.htc.sense.ime.latinim;

public class FeatureLongPressControl {

    public static boolean isPDTerminator(int c) {
        return !Character.isLetterOrDigit(c) && c != '\'';
    }

    /**
     * An empty string returns false; a null str throws NullPointerException at str.length().
     */
    public static boolean isDigitIncluded(String str) {
        boolean containNum = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                containNum = true;
                break;
            }
        }
        return containNum;
    }

    public static boolean isSuggestionRejecter(int code) {
        boolean out;
        switch (code) {
            case '@':
            case '#':
                out = true;
                break;
            default:
                out = false;
                break;
        }
        return out;
    }

}
