/*
 * Supplies input-expansion results for typed keys on top of Dictionary. A static block builds a
 * table once per class load. The table maps each lowercase letter to the characters of its left
 * and right neighbours on the QWERTY letter rows, taken from QwertyCharMap. Each override gets a
 * position index, reads the key code at that position from the key queue of the LatinIMInfo given
 * to the constructor, and returns one of three things: the key itself (precise), nothing (symbol)
 * or the neighbour characters (correction). The constructor must receive a non-null LatinIMInfo
 * before any of these overrides runs.
 */
package com.htc.sense.ime.latinim.TP;

import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.IImageDescriptor;
import com.htc.sense.ime.latinim.Intf.ICharMap;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.QwertyCharMap;
import com.htc.sense.ime.latinim.util.IntegerUtil;
import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;
import java.util.Map;

/**
 * Overrides only the three expand callbacks; all other dictionary behaviour comes from Dictionary
 * through the super constructor.
 */
public class DictionaryPVSpellChecker extends Dictionary {
    
    private static final String TAG = DictionaryPVSpellChecker.class.getSimpleName();

    /**
     * Keyed by the letter's code boxed as an Integer, so lookups must pass the raw int key code.
     * Only the 26 lowercase letters have entries, so uppercase letters, digits and punctuation
     * find nothing. Written only in the static block and shared by every instance.
     */
    private static final HashMap<Integer, char[]> sKeyRegUcodeMap = new HashMap<Integer, char[]>();
    /**
     * Source of the key queue read by every expand override; assigned once in the constructor.
     */
    private LatinIMInfo mLatinIMInfo = null;
    
    // maping nearby key for auto correction
    static {
        // Whatever getKeyCodes returns for a neighbour letter is appended in full, so the length
        // of each stored array depends on this char map.
        ICharMap charMap = new QwertyCharMap(0);
        StringBuilder strBuf = new StringBuilder(64);
        char[] regionalChars = null;
        
        // Each block clears the shared buffer, appends the left then the right neighbour, and
        // copies the buffer into a fresh array. Without the delete, the previous key's neighbours
        // would carry over into this entry. The key's own letter is not appended here.
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('w'));
        regionalChars = strBuf.toString().toCharArray();
        // 'q' starts the top row, so its entry holds only what getKeyCodes gives for 'w'.
        sKeyRegUcodeMap.put(Integer.valueOf('q'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('q'));
        strBuf.append(charMap.getKeyCodes('e'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('w'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('w'));
        strBuf.append(charMap.getKeyCodes('r'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('e'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('e'));
        strBuf.append(charMap.getKeyCodes('t'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('r'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('r'));
        strBuf.append(charMap.getKeyCodes('y'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('t'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('t'));
        strBuf.append(charMap.getKeyCodes('u'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('y'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('y'));
        strBuf.append(charMap.getKeyCodes('i'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('u'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('u'));
        strBuf.append(charMap.getKeyCodes('o'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('i'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('i'));
        strBuf.append(charMap.getKeyCodes('p'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('o'),
                regionalChars);

        // 'p' ends the top row, so only 'o' is added; 'a', 'l', 'z' and 'm' below are the other
        // row ends with a single neighbour.
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('o'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('p'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('s'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('a'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('a'));
        strBuf.append(charMap.getKeyCodes('d'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('s'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('s'));
        strBuf.append(charMap.getKeyCodes('f'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('d'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('d'));
        strBuf.append(charMap.getKeyCodes('g'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('f'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('f'));
        strBuf.append(charMap.getKeyCodes('h'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('g'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('g'));
        strBuf.append(charMap.getKeyCodes('j'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('h'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('h'));
        strBuf.append(charMap.getKeyCodes('k'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('j'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('j'));
        strBuf.append(charMap.getKeyCodes('l'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('k'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('k'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('l'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('x'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('z'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('z'));
        strBuf.append(charMap.getKeyCodes('c'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('x'),
                regionalChars);
        
        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('x'));
        strBuf.append(charMap.getKeyCodes('v'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('c'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('c'));
        strBuf.append(charMap.getKeyCodes('b'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('v'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('v'));
        strBuf.append(charMap.getKeyCodes('n'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('b'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('b'));
        strBuf.append(charMap.getKeyCodes('m'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('n'),
                regionalChars);

        strBuf.delete(0, strBuf.length());
        strBuf.append(charMap.getKeyCodes('n'));
        regionalChars = strBuf.toString().toCharArray();
        sKeyRegUcodeMap.put(Integer.valueOf('m'),
                regionalChars);

        // This runs during class initialization, so the first use of the class at verbose level
        // logs all 26 entries.
        if (IMELog.isLoggable(Log.VERBOSE)) {
            DictionaryPVSpellChecker.dump();
        }
    }

    /**
     * dicCount and the descriptor arrays go straight to Dictionary; latinIMInfo is assigned only
     * after super returns.
     */
    public DictionaryPVSpellChecker(LatinIMInfo latinIMInfo, int dicCount, IImageDescriptor[]... imageDescriptor) {
        super(dicCount, imageDescriptor);

        if (IMELog.isLoggable(Log.INFO)) {
            IMELog.i(true, TAG, "[" + TAG + "] init dictionary");
        }

        mLatinIMInfo = latinIMInfo;
    }
    
    /**
     * Returns a one-element array holding the queued key code cast to char, so codes above 0xFFFF
     * are truncated; for example, a queued 'k' (0x6B) yields {'k'}.
     */
    @Override
    protected char[] onPreciseExpandInputCode(final int index) {
        final int keyCode = mLatinIMInfo.keyQ.get(index).getkeyCode();
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(true, TAG, "[onPreciseExpandInputCode] keyCode=0x"
                    + Integer.toHexString(keyCode) + " : " + String.valueOf((char)keyCode));
        }
        return new char[] {(char)keyCode};
    }

    /**
     * Reads the key code only for the verbose log and returns null for every index.
     */
    @Override
    protected char[] onSymbolExpandInputCode(final int index) {
        final int keyCode = mLatinIMInfo.keyQ.get(index).getkeyCode();
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(true, TAG, "[onSymbolExpandInputCode] keyCode=0x"
                    + Integer.toHexString(keyCode) + " : " + String.valueOf((char)keyCode));
        }
        return null;
    }

    /**
     * Looks up the neighbour table by the queued key code; for example, 'w' returns
     * getKeyCodes('q') followed by getKeyCodes('e'). Returns null for any code without an entry,
     * such as uppercase letters or digits. The array returned is the shared table entry itself, so
     * a caller that writes into it changes every later lookup for that key.
     */
    @Override
    protected char[] onCorrectionExpandInputCode(final int index) {
        final int keyCode = mLatinIMInfo.keyQ.get(index).getkeyCode();
        char[] regionalChars = null;
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(true, TAG, "[onCorrectionExpandInputCode] keyCode=0x"
                    + Integer.toHexString(keyCode) + " : " + String.valueOf((char)keyCode));
        }
        regionalChars = sKeyRegUcodeMap.get(Integer.valueOf(keyCode));
        if (null == regionalChars) {
            if (IMELog.isLoggable(Log.VERBOSE)) {
                IMELog.d(true, TAG, "[onCorrectionExpandInputCode] Invalid keyCode=0x"
                        + Integer.toHexString(keyCode));
            }
            return null;
        }
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(true, TAG, "[onCorrectionExpandInputCode] key's regional chars ["
                    + String.valueOf(regionalChars) + "]");
        }
        return regionalChars;
    }

    /**
     * Logs one line per table entry with a running counter, the key as a char and its hex code,
     * plus the neighbour characters. It only reads the table. Iteration follows HashMap order, so
     * the counter does not follow the alphabet.
     */
    public static void dump() {
        final StringBuilder strBuilder = new StringBuilder(1024);
        int cnt = 0;
        for (Map.Entry<Integer, char[]> entry : sKeyRegUcodeMap.entrySet()) {
            // The builder is reused, so it is cleared per entry to keep each log line to one key.
            strBuilder.delete(0, strBuilder.length());
            final Integer key = entry.getKey();
            final char[] chars = entry.getValue();
            strBuilder.append("\n<key#").append(IntegerUtil.toDecStr(cnt, 2))
                    .append("> keyUnicode=").append((char)key.longValue())
                    .append(" (0x").append(IntegerUtil.toHexStr(key.intValue(), 4)).append(")")
                    .append(", mRegKeys={").append(chars).append("}");
            IMELog.d(TAG, strBuilder.toString());
            cnt++;
        }
    }
}
