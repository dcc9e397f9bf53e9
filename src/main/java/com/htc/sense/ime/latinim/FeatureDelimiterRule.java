package com.htc.sense.ime.latinim;

import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.util.IMELog;

/**
 * Builds the text to commit for a typed char, adding or removing spaces around delimiters.
 */
public class FeatureDelimiterRule {
    private static final String TAG = FeatureDelimiterRule.class.getSimpleName();

    //Debug
    public static final int DEBUG_DUMP = 2;

    public static final int DELIMITERS_RULE_DISABLE = 0xFFFF;

    protected final int[] DELIMITERS_NRML = {'.', ',', '!', '?'};

    protected final int[] DELIMITERS_NONE = new int[0];

    /**
     * Starts as . , ! ? until changeMode runs. Mode 1 sets it to . , ! ? again; every other mode,
     * known or unknown, empties it, after which isDelimiter always returns false.
     */
    protected int[] delimiters = DELIMITERS_NRML;

    public void changeMode(int newMode) {
        if (IMELog.isLoggable(Log.VERBOSE)) IMELog.i(false, TAG ,"[DelimiterRule.changeMode] receive new mode="+newMode);

        switch (newMode) {
            case 1:
                delimiters = DELIMITERS_NRML;
                break;
            case 2:
            case 3:
            case DELIMITERS_RULE_DISABLE:
                delimiters = DELIMITERS_NONE;
                break;

            default:
                Log.w(TAG, "[DelimiterRule.changeMode] unknown type("+newMode+")! Apply none mode.");
                delimiters = DELIMITERS_NONE;
                break;
        }
    }

    public boolean isDelimiter(char codePoint) {
        boolean flagDelimiter = false;
        for (int j=0; j < delimiters.length; j++) {
            if (codePoint == delimiters[j]) {
                flagDelimiter = true;
                break;
            }
        }
        return flagDelimiter;
    }

    /**
     * With smart space on, every char gets delimiter spacing. With it off, only listed delimiters
     * do, and other chars are appended as is. The caller must use the returned builder, because it
     * may be a new one.
     */
    public StringBuilder apply(HTCIMEService latinIME, StringBuilder sb, char codePoint, boolean flagEnableSmartSpace) {
        if (!flagEnableSmartSpace) {
            //not in mSmartSpaceMode
            boolean flagDelimiter = false;

            for (int j=0; j < delimiters.length; j++) {
                if (codePoint == delimiters[j]) {
                    flagDelimiter = true;
                    break;
                }
            }

            if (flagDelimiter) {
                // Text is already pending in sb: append the char, then a space, unless a space
                // already follows the cursor.
                if (sb.length() != 0) {
                    sb.append(codePoint);

                    //Add a space unless one already follows the delimiter.
                    CharSequence afterWord = latinIME.getTextAfterCursor(1, 0, 100);
                    if ((afterWord != null) && (afterWord.length()>0)) {
                        char charAfter = afterWord.charAt(0);
                        if (charAfter != ' ')
                        {
                            sb.append(' ');
                        }
                    } else {//Always add a space if nothing follows.
                        sb.append(' ');
                    }

                } else {
                    // Nothing is pending, so a fresh builder replaces sb, and apply4Commit may
                    // delete the text before the cursor.
                    sb = apply4Commit(latinIME, codePoint);
                }
            } else {
                sb.append(codePoint);
            }
            return sb;
        } else {// mSmartSpaceMode==true
            if (sb.length() != 0) {
                sb.append(codePoint);

                //Add a space unless one already follows the delimiter.
                CharSequence afterWord = latinIME.getTextAfterCursor(1, 0, 100);
                if ((afterWord != null) && (afterWord.length()>0)) {
                    char charAfter = afterWord.charAt(0);
                    if (charAfter != ' ')
                    {
                        sb.append(' ');
                    }
                } else {//Always add a space if nothing follows.
                    sb.append(' ');
                }

            } else {
                sb = apply4Commit(latinIME, codePoint);
            }
            return sb;
        }
    }

    /**
     * Example: "word " then ',' deletes the space and returns ", ". ". " then '.' deletes the
     * space and returns ".".
     */
    private StringBuilder apply4Commit(HTCIMEService latinIME, char codePoint) {
        StringBuilder sb = null;

        sb = new StringBuilder(2);
        sb.append(codePoint);

        CharSequence twoWord = latinIME.getTextBeforeCursor(2, 0, 100);
        char charBefore;
        char charPrevBefore;
        // With fewer than two chars before the cursor, the text is left untouched and the char is
        // returned alone.
        if ((twoWord != null) && (twoWord.length()>=2)) {//check both space and 2 chars.
            charBefore = twoWord.charAt(1);
            charPrevBefore = twoWord.charAt(0);

            if (charBefore == ' ') {//check if charBefore is space.

                //Check if charPrevBefore=='.' & codePoint=='.' - word separator.
                if ((charPrevBefore =='.')&& (codePoint =='.'))
                {
                    latinIME.deleteSurroundingText(1, 0);//remove the space before the cursor.
                } else {
                    if (LatinIM.isWordComponent(charPrevBefore)) {//check the char before the space belongs to a word.
                        latinIME.deleteSurroundingText(1, 0);//remove the space before the cursor.
                        sb.append(" ");
                    }
                }
            }
        }
        return sb;
    }

}
