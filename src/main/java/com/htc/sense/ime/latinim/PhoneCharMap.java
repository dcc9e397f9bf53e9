package com.htc.sense.ime.latinim;

import com.htc.sense.ime.latinim.Constants.KdbKeyType;
import com.htc.sense.ime.latinim.Intf.ICharMap;

import java.util.HashMap;

/**
 * The 12-key counterpart of QwertyCharMap: maps a phone pad key, named by its digit char '1' to
 * '9' (see LatinIM.getKBInfoIdBy12KeyId), to the chars it types for one script family. Key '1'
 * holds the punctuation, the others the letters with their accented forms, then the digit. The
 * pad has two pages with the same keys: 0 for prediction, 1 for multi-tap (the page
 * Port12KeySIPView.setIMEInputMode sets).
 */
public class PhoneCharMap implements ICharMap {
    public static final int Latin = 0;
    public static final int Cyrillic = 1;
    public static final int Greek = 2;
    public static final int Arabic = 3;
    public static final int Hebrew = 4;

    private static final String PUNCTUATION = ".,?!'-:;/()1";

    private static final HashMap<Character, String> sLatinCharMAP = new HashMap<Character, String>();
    private static final HashMap<Character, String> sCyrillicCharMAP = new HashMap<Character, String>();
    private static final HashMap<Character, String> sGreekCharMAP = new HashMap<Character, String>();
    private static final HashMap<Character, String> sArabicCharMAP = new HashMap<Character, String>();
    private static final HashMap<Character, String> sHebrewCharMAP = new HashMap<Character, String>();

    static {
        put(sLatinCharMAP, "abcàáâãäåæāăąçćč", "defďđèéêëēėęě", "ghiğģìíîïīįı", "jklķĺļľł",
                "mnoñńņňòóôõöœøő", "pqrsŕřśşšß", "tuvţťùúûüūůűų", "wxyzýÿźżž");
        put(sCyrillicCharMAP, "абвгґәғ", "деёєжз", "ийкліїқ", "мнопңө", "рстуұү", "фхцчһ", "шщъы", "ьэюя");
        put(sGreekCharMAP, "αβγά", "δεζέ", "ηθιήίϊΐ", "κλμ", "νξοό", "πρσς", "τυφύϋΰ", "χψωώ");
        put(sArabicCharMAP, "بتثةپ", "اأإآءؤئى", "سشصض", "دذرزژ", "جحخچ", "نهويی", "فقكلمکگ", "طظعغ");
        put(sHebrewCharMAP, "דהו", "אבג", "מםנן", "יכךל", "זחט", "רשת", "צץק", "סעפף");
    }

    /** Fills keys '2' to '9' with the given letters and their digit, and key '1'. */
    private static void put(HashMap<Character, String> map, String... letters) {
        map.put('1', PUNCTUATION);
        for (int i = 0; i < letters.length; ++i) {
            char key = (char) ('2' + i);
            map.put(key, letters[i] + key);
        }
    }

    /**
     * Returns a new instance for an IM language id; ids without a phone pad layout throw
     * IllegalArgumentException.
     */
    public static PhoneCharMap getCharMap(int langId) {
        PhoneCharMap phoneCharMap;
        switch (langId) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 7: case 8: case 9: case 10:
            case 11: case 12: case 13: case 15: case 16: case 18: case 19: case 20: case 21:
            case 22: case 23: case 25: case 26: case 27: case 28: case 29: case 34: case 35:
            case 38:
                phoneCharMap = new PhoneCharMap(Latin);
                break;
            case 6:
            case 24:
            case 30:
            case 31:
                phoneCharMap = new PhoneCharMap(Cyrillic);
                break;
            case 17:
                phoneCharMap = new PhoneCharMap(Greek);
                break;
            case 14:
            case 36:
                phoneCharMap = new PhoneCharMap(Arabic);
                break;
            case 32:
                phoneCharMap = new PhoneCharMap(Hebrew);
                break;
            default:
                throw new IllegalArgumentException(String.format("Not support this language! (language_id = %d)", langId));
        }
        return phoneCharMap;
    }

    private final HashMap<Character, String> mCharMAP;

    public PhoneCharMap(int type) {
        switch (type) {
            case Latin:
                mCharMAP = sLatinCharMAP;
                break;
            case Cyrillic:
                mCharMAP = sCyrillicCharMAP;
                break;
            case Greek:
                mCharMAP = sGreekCharMAP;
                break;
            case Arabic:
                mCharMAP = sArabicCharMAP;
                break;
            case Hebrew:
                mCharMAP = sHebrewCharMAP;
                break;
            default:
                throw new IllegalArgumentException(String.format("unknown type(%d)!", type));
        }
    }

    @Override
    public boolean isValid(int page, char ch) {
        return (page == 0 || page == 1) && mCharMAP.containsKey(ch);
    }

    @Override
    public int getPageSize() {
        return 2;
    }

    @Override
    public boolean isValid(char ch) {
        return isValid(0, ch);
    }

    @Override
    public String getKeyCodes(int page, char ch) {
        return (page == 0 || page == 1) ? mCharMAP.get(ch) : null;
    }

    @Override
    public String getKeyCodes(char ch) {
        return getKeyCodes(0, ch);
    }

    /**
     * Key '1' is the smart punctuation key, '2' to '9' are letter keys, anything else is not a
     * region of the pad.
     */
    @Override
    public KdbKeyType getKeyType(char ch) {
        if (ch == '1') {
            return KdbKeyType.KT_SMARTPUNCT;
        }
        return (ch >= '2' && ch <= '9') ? KdbKeyType.KT_REGIONAL : KdbKeyType.KT_NONREGIONAL;
    }
}
