/*
 * Holds the constants and lookup tables used to pick a keyboard and its language. The tables use
 * two kinds of value. The first is packed int codes, split into a type part by SIP_TYPE_MASK and a
 * switch part by SIP_SWITCH_MASK. The second is "shift;language" strings, where the shift is a
 * SIP_SHIFT_* value and the second field indexes the SHIFT_EIME_LANG_* or SHIFT_TALVATIX_LANG_*
 * list, or is -1 for entries such as Handwriting and PinYin that carry no language index.
 * LocaleMap resolves a "language;country" key and SIP_MAPPING resolves a layout name, both to that
 * same pair format. Every table is filled by a static initializer when the class loads, and the
 * last public static fields hold mutable switching state shared by the whole process.
 */
package com.htc.sense.ime.switcher;

import com.htc.sense.ime.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SIPSwitcherData {
    public static final String LATIN_SIP_ID = "Latin";
    public static final String TALVATIX_SIP_ID = "Indic";

    // SIP type
    public static final int SIP_TYPE_SHIFT = 16;
    /**
     * 2 << SIP_TYPE_SHIFT gives 0x20000, which is the part SIP_TYPE_MASK keeps from
     * IME_INPUTMETHOD_MAP keys such as 0x20001.
     */
    public static final int SIP_TYPE_12KEY = 0x01; // 1
    public static final int SIP_TYPE_QWERTY = 0x02; // 2

    // SIP sub type
    public static final int SIP_SUB_TYPE_QWERTY = 0x00; // 0
    public static final int SIP_SUB_TYPE_AZERTY = 0x01; // 1
    public static final int SIP_SUB_TYPE_QWERTZ = 0x02; // 2

    // for Latin InputMethod data
    public static final long LATINSET_IN_LATIN_MASK = -222281482305L;

    // MASK for keyboard type (12-key , qwerty ,...)
    public static final int SIP_TYPE_MASK = 0xF0000;

    // MASK for sub keyboard type(Latin setc)
    public static final int SIP_SWITCH_MASK = 0x0000FFFF;

    /**
     * These values are the first field of the "a;b" strings in LocaleMap and SIP_MAPPING, e.g.
     * "6;3" selects SIP_SHIFT_TALVATIX with language 3.
     */
    public static final int SIP_SHIFT_LATIN = 0x00;
    public static final int SIP_SHIFT_HANDWRITING = 0x01;
    public static final int SIP_SHIFT_ZHUYIN = 0x02;
    public static final int SIP_SHIFT_CANGJIE = 0x03;
    public static final int SIP_SHIFT_PINYIN = 0x04;
    public static final int SIP_SHIFT_STROKE = 0x05;
    public static final int SIP_SHIFT_TALVATIX = 0x06;
    /**
     * One past the last shift, so valid shifts run 0..6; Latin uses shift 0 and Talvatix uses
     * shift 6.
     */
    public static final int SIP_SHIFT_MAX = 0x07;


    /**
     * 12-key and QWERTY keep the values of SIP_TYPE_12KEY and SIP_TYPE_QWERTY, and 0, which no
     * SIP_TYPE_* constant uses, names the 20-key layout.
     */
    public static final int SIP_TYPE_SHIFT_20KEY = 0x00;
    public static final int SIP_TYPE_SHIFT_12KEY = 0x01;
    public static final int SIP_TYPE_SHIFT_QWERTY = 0x02;


    // for CangJie special mode
    public static final int SHIFT_CANGJIE_NORMAL = 0x00;
    public static final int SHIFT_CANGJIE_SIMPLIFIED = 0x01;
    /**
     * Count of CangJie modes: normal 0 and simplified 1.
     */
    public static final int SHIFT_CANGJIE_MAX = 0x02;

    //for TalvatixSIP input language id ( for 20 key)
    // for TalvatixA Data of different language
    public static final int SHIFT_TALVATIX_LANG_HINDI = 0x00;
    public static final int SHIFT_TALVATIX_LANG_TAMIL99 = 0x01;
    public static final int SHIFT_TALVATIX_LANG_ANJAL = 0x02;
    public static final int SHIFT_TALVATIX_LANG_MARATHI = 0x03;
    public static final int SHIFT_TALVATIX_LANG_BANGLA = 0x04;
    public static final int SHIFT_TALVATIX_LANG_TELUGU = 0x05;
    public static final int SHIFT_TALVATIX_LANG_KANNADA = 0x06;
    public static final int SHIFT_TALVATIX_LANG_PUNJABI = 0x07;
    public static final int SHIFT_TALVATIX_LANG_MALAYALAM = 0x08;
    public static final int SHIFT_TALVATIX_LANG_GUJARATI = 0x09;
    public static final int SHIFT_TALVATIX_LANG_ORIYA = 0x0A;
    /**
     * Both Vietnamese layouts sit in this Talvatix range; "VietTel" and "Vietnamese" in SIP_MAPPING
     * both resolve to 11.
     */
    public static final int SHIFT_TALVATIX_LANG_VIETTEL = 0x0B;  // 11
    public static final int SHIFT_TALVATIX_LANG_VIETVNI = 0x0C;  // 12
    /**
     * Equals 13, one past VIETVNI, so Talvatix language indices run 0..12 with no gaps.
     */
    public static final int SHIFT_TALVATIX_LANG_MAX = 0x0D;

    // for Qwerty Data of different language
    public static final int SHIFT_EIME_LANG_ENGLISH = 0x00;
    public static final int SHIFT_EIME_LANG_FRENCH = 0x01;
    public static final int SHIFT_EIME_LANG_GERMAN = 0x02;
    public static final int SHIFT_EIME_LANG_ITALIAN = 0x03;
    public static final int SHIFT_EIME_LANG_SPANISH = 0x04;
    public static final int SHIFT_EIME_LANG_PORTUGAL = 0x05;
    public static final int SHIFT_EIME_LANG_RUSSIAN = 0x06;
    public static final int SHIFT_EIME_LANG_CZECH = 0x07;
    public static final int SHIFT_EIME_LANG_DANISH = 0x08;
    public static final int SHIFT_EIME_LANG_SWEDISH = 0x09;
    public static final int SHIFT_EIME_LANG_NORWEGIAN = 0x0A;
    public static final int SHIFT_EIME_LANG_DUTCH = 0x0B;
    public static final int SHIFT_EIME_LANG_FINNISH = 0x0C;
    public static final int SHIFT_EIME_LANG_POLISH = 0x0D;
    public static final int SHIFT_EIME_LANG_ARABIC = 0x0E; // 14
    public static final int SHIFT_EIME_LANG_TURKISH = 0x0F; // 15
    public static final int SHIFT_EIME_LANG_ROMANIAN = 0x10; // 16
    public static final int SHIFT_EIME_LANG_GREEK = 0x11; // 17
    public static final int SHIFT_EIME_LANG_HUNGARIAN = 0x12; // 18
    public static final int SHIFT_EIME_LANG_SLOVAK = 0x13; // 19
    public static final int SHIFT_EIME_LANG_FRENCH_CANADA = 0x14; // 20
    public static final int SHIFT_EIME_LANG_SLOVENIAN = 0x15; // 21
    public static final int SHIFT_EIME_LANG_SERBIAN = 0x16; // 22
    public static final int SHIFT_EIME_LANG_CROATIAN = 0x17; // 23
    public static final int SHIFT_EIME_LANG_BULGARIAN = 0x18;  // 24
    public static final int SHIFT_EIME_LANG_ESTONIAN = 0x19;  // 25
    public static final int SHIFT_EIME_LANG_LATVIAN = 0x1A;  // 26
    public static final int SHIFT_EIME_LANG_LITHUANIAN = 0x1B; // 27
    public static final int SHIFT_EIME_LANG_INDONESIAN = 0x1C; //28
    public static final int SHIFT_EIME_LANG_MALAY = 0x1D;      //29
    public static final int SHIFT_EIME_LANG_KAZAKH = 0x1E; // 30
    public static final int SHIFT_EIME_LANG_UKRAINIAN = 0x1F; // 31
    public static final int SHIFT_EIME_LANG_HEBREW = 0x20;   //32
    public static final int SHIFT_EIME_LANG_ARMENIAN = 0x21;   //33
    public static final int SHIFT_EIME_LANG_CATALAN = 0x22;   //34
    public static final int SHIFT_EIME_LANG_ENGLISH_UK = 0x23;   //35
    public static final int SHIFT_EIME_LANG_FARSI = 0x24;   //36
    public static final int SHIFT_EIME_LANG_THAI = 0x25;   //37
    public static final int SHIFT_EIME_LANG_VIETNAMESE = 0x26;   //38
    /**
     * 0x27 is 39, one past VIETNAMESE (38), so the EIME indices run 0..38 with no gaps.
     */
    public static final int SHIFT_EIME_LANG_MAX = 0x27;

    public static final String KEYBOARD_TYPE_12KEY = "phone";
    public static final String KEYBOARD_TYPE_QWERTY = "qwerty";
    public static final String KEYBOARD_TYPE_QWERTZ = "qwertz";
    public static final String KEYBOARD_TYPE_AZERTY = "azerty";

    /**
     * Maps a packed code to a SHIFT_EIME_LANG_* index. Each key pairs a type part (0x2 or 0x4) in
     * the SIP_TYPE_MASK bits with a single flag bit in the SIP_SWITCH_MASK bits; e.g. 0x40010 &
     * SIP_TYPE_MASK is 0x40000 and 0x40010 & SIP_SWITCH_MASK is 0x10, giving Polish. The same flag
     * bit can give different languages under the two type parts (0x40004 Dutch, 0x20004
     * Norwegian), and a code with no entry makes get return null.
     */
    public static final HashMap<Integer, Integer> IME_INPUTMETHOD_MAP = new HashMap<Integer, Integer>();
    static {
        IME_INPUTMETHOD_MAP.put(0x40001, SHIFT_EIME_LANG_GERMAN); //German
        IME_INPUTMETHOD_MAP.put(0x20001, SHIFT_EIME_LANG_FRENCH); //french
        IME_INPUTMETHOD_MAP.put(0x40002, SHIFT_EIME_LANG_GREEK); //Greek
        IME_INPUTMETHOD_MAP.put(0x20002, SHIFT_EIME_LANG_GREEK); //Greek
        IME_INPUTMETHOD_MAP.put(0x40004, SHIFT_EIME_LANG_DUTCH); //Dutch
        IME_INPUTMETHOD_MAP.put(0x20004, SHIFT_EIME_LANG_NORWEGIAN); //Norwegian
        IME_INPUTMETHOD_MAP.put(0x40010, SHIFT_EIME_LANG_POLISH); //Polish
        IME_INPUTMETHOD_MAP.put(0x20010, SHIFT_EIME_LANG_FINNISH); //Finnish
        IME_INPUTMETHOD_MAP.put(0x40008, SHIFT_EIME_LANG_SWEDISH); //Swedish
        IME_INPUTMETHOD_MAP.put(0x20008, SHIFT_EIME_LANG_DANISH); //Danish
        IME_INPUTMETHOD_MAP.put(0x40020, SHIFT_EIME_LANG_TURKISH); //Turkish
        IME_INPUTMETHOD_MAP.put(0x20020, SHIFT_EIME_LANG_TURKISH); //Turkish
        IME_INPUTMETHOD_MAP.put(0x40040, SHIFT_EIME_LANG_ESTONIAN); // Estonian
        IME_INPUTMETHOD_MAP.put(0x20040, SHIFT_EIME_LANG_ESTONIAN); // Indic 12-key: the same portrait keyboard (SIP 25)
    }

    /**
     * Keys are bare flag bits with no type part, and the values are SHIFT_EIME_LANG_* indices
     * written as numbers: 0x09 is SHIFT_EIME_LANG_SWEDISH and 0x0d is SHIFT_EIME_LANG_POLISH. A
     * bit can mean a different language here than in IME_INPUTMETHOD_MAP; e.g. 0x02 is Swedish
     * here, while 0x40002 there is Greek.
     */
    public static final HashMap<Integer, Integer> IME_INPUTMETHOD_MAP_LAND = new HashMap<Integer, Integer>();
    static {
        IME_INPUTMETHOD_MAP_LAND.put(0x01, 0x00); //English
        IME_INPUTMETHOD_MAP_LAND.put(0x02, 0x09); //Swedish
        IME_INPUTMETHOD_MAP_LAND.put(0x04, 0x04); //Spanish
        IME_INPUTMETHOD_MAP_LAND.put(0x10, 0x06); //Russian
        IME_INPUTMETHOD_MAP_LAND.put(0x08, 0x05); //Portugal
        IME_INPUTMETHOD_MAP_LAND.put(0x20, 0x07); //Czech
        IME_INPUTMETHOD_MAP_LAND.put(0x40, 0x0d); //Polish
    }

    /**
     * Error marker in string form; unlike the "a;b" values it has no ';' separator.
     */
    public final static String SWITCH_GET_ERROR_STRING = "-1";
    /**
     * Public mutable static, so every class in the process reads and writes this one flag; it
     * starts false.
     */
    public static boolean Language_Change = false;
    /**
     * Keys are "language;country" using the codes Android locales report, with "*" for any
     * country; "iw" reaches index 32, the same as SIP_MAPPING's "Hebrew". A country-specific key
     * such as "en;GB" → "0;35" sits beside the "en;*" fallback → "0;0", and this class does not
     * itself choose between them.
     */
    public static HashMap<String,String> LocaleMap = new HashMap<String,String>();
    /**
     * Keyed by a bare language code; each value lists every LocaleMap value that the language's
     * keys produce, e.g. "en" lists "0;0" from "en;*" and "0;35" from "en;GB".
     */
    public static HashMap<String, List<String>> LocaleConflictLangMap = new HashMap<String, List<String>>();
    static {
        LocaleMap.put("en;*", "0;0");
        LocaleMap.put("fr;CA", "0;1");
        LocaleMap.put("fr;*", "0;1");
        LocaleMap.put("de;*", "0;2");
        LocaleMap.put("it;*", "0;3");
        LocaleMap.put("es;*", "0;4");
        LocaleMap.put("pt;*", "0;5");
        LocaleMap.put("ru;*", "0;6");
        LocaleMap.put("cs;*", "0;7");
        LocaleMap.put("da;*", "0;8");
        LocaleMap.put("sv;*", "0;9");
        LocaleMap.put("nb;*", "0;10");
        LocaleMap.put("nl;*", "0;11");
        LocaleMap.put("fi;*", "0;12");
        LocaleMap.put("pl;*", "0;13");
        LocaleMap.put("ar;*", "0;14"); // Arabic
        LocaleMap.put("tr;*", "0;15"); // Turkish
        LocaleMap.put("ro;*", "0;16"); // Romanian
        LocaleMap.put("el;*", "0;17"); // Greek
        LocaleMap.put("hu;*", "0;18"); // Hungarian
        LocaleMap.put("sk;*", "0;19"); // Slovak
        // The "zh" values carry only a shift. "1;-1" is SIP_SHIFT_HANDWRITING and "4;-1" is
        // SIP_SHIFT_PINYIN. TW and the "*" fallback both give handwriting; only CN differs.
        LocaleMap.put("zh;TW", "1;-1");
        LocaleMap.put("zh;CN", "4;-1");
        LocaleMap.put("zh;*" , "1;-1");
        // Put order has no effect, because HashMap keeps no order and every key here is distinct.
        LocaleMap.put("hr;*", "0;23"); // Croatian
        LocaleMap.put("sl;*", "0;21");
        LocaleMap.put("sr;*", "0;22");
        LocaleMap.put("bg;*", "0;24"); // Bulgarian
        LocaleMap.put("et;*", "0;25"); // Estonian
        LocaleMap.put("lv;*", "0;26"); // Latvian
        LocaleMap.put("lt;*", "0;27"); // Lithuanian
        LocaleMap.put("in;*", "0;28"); // Indonesian
        LocaleMap.put("ms;*", "0;29"); // Malay
        LocaleMap.put("kk;*", "0;30"); // Kazakh
        LocaleMap.put("uk;*", "0;31"); // Ukrainian
        LocaleMap.put("iw;*", "0;32"); 
        LocaleMap.put("hy;*", "0;33"); 
        LocaleMap.put("ca;*", "0;34");
        // Index 35 is SHIFT_EIME_LANG_ENGLISH_UK.
        LocaleMap.put("en;GB", "0;35");
        LocaleMap.put("fa;*", "0;36");
        LocaleMap.put("th;*", "0;37");

        // Indic entries use shift 6 (SIP_SHIFT_TALVATIX); index 2, Tamil Anjal, has no locale key
        // and can only be reached through SIP_MAPPING.
        LocaleMap.put("hi;*", "6;0"); //Hindi
        LocaleMap.put("ta;*", "6;1"); //Tamil99
        LocaleMap.put("mr;*", "6;3"); //Marathi
        LocaleMap.put("bn;*", "6;4"); //Bangla
        LocaleMap.put("te;*", "6;5"); //Telugu
        LocaleMap.put("kn;*", "6;6"); //Kannada
        LocaleMap.put("pa;*", "6;7"); //Punjabi
        LocaleMap.put("ml;*", "6;8"); //Malayalam
        LocaleMap.put("gu;*", "6;9"); //Gujarati
        LocaleMap.put("or;*", "6;10"); //Oriya
        // Vietnamese resolves to Talvatix index 11 (SHIFT_TALVATIX_LANG_VIETTEL), the same pair as
        // SIP_MAPPING's "Vietnamese".
        LocaleMap.put("vi;*", "6;11"); // Vietnamese
        
        //add for more than one locale may match to one key
        LocaleConflictLangMap.put("en", Arrays.asList("0;0","0;35"));
        
    }
    /**
     * These values use "-" (SIPSwitcherMapInfo.SEPARATOR) between fields, not the ";" used by
     * LocaleMap and SIP_MAPPING.
     */
    public static final HashMap<String, String> CID_LANG_MAPPING = new HashMap<String, String>();
    public static final HashMap<String, String> CID_DEF_LANG_MAPPING = new HashMap<String, String>();
    static {
        CID_LANG_MAPPING.put("00000000", "0-0");
        CID_DEF_LANG_MAPPING.put("00000000", "0-0");
    }

    /**
     * Maps a layout name to the same "shift;language" pair format as LocaleMap, so a name and a
     * locale for one language land on the same pair; e.g. "German" and "de;*" both give "0;2".
     */
    public static final HashMap<String, String> SIP_MAPPING = new HashMap<String, String>();
    static {
        SIP_MAPPING.put("Arabic", "0;14"); //Arabic
        SIP_MAPPING.put("Armenian", "0;33");
        SIP_MAPPING.put("Bulgarian", "0;24"); //Bulgarian
        SIP_MAPPING.put("Catalan", "0;34");
        SIP_MAPPING.put("Croatian", "0;23");
        SIP_MAPPING.put("Czech", "0;7"); //Czech
        SIP_MAPPING.put("Danish", "0;8"); //Danish
        SIP_MAPPING.put("Dutch", "0;11"); //Dutch
        SIP_MAPPING.put("English", "0;0"); //English
        SIP_MAPPING.put("English_UK", "0;35");
        SIP_MAPPING.put("Estonian", "0;25"); //Estonian
        SIP_MAPPING.put("Farsi", "0;36");
        SIP_MAPPING.put("Finnish", "0;12"); // Finnish
        SIP_MAPPING.put("France", "0;1"); //French
        SIP_MAPPING.put("German", "0;2"); //German
        SIP_MAPPING.put("Greek", "0;17"); //Greek
        SIP_MAPPING.put("Hebrew", "0;32");
        SIP_MAPPING.put("Hungarian", "0;18"); //Hungarian
        SIP_MAPPING.put("Indonesian", "0;28"); //Indonesian
        SIP_MAPPING.put("Italian", "0;3"); //Italian
        SIP_MAPPING.put("Kazakh", "0;30");
        SIP_MAPPING.put("Latvian", "0;26");
        SIP_MAPPING.put("Lithuanian", "0;27"); //Lithuanian
        SIP_MAPPING.put("Malay", "0;29");
        SIP_MAPPING.put("Norwegian", "0;10"); //Norwegian
        SIP_MAPPING.put("Polish", "0;13"); //Polish
        SIP_MAPPING.put("Portugal", "0;5"); //Portuguese
        SIP_MAPPING.put("Romanian", "0;16"); //Romanian
        SIP_MAPPING.put("Russian", "0;6"); //Russian
        SIP_MAPPING.put("Serbian", "0;22");
        SIP_MAPPING.put("Slovak", "0;19"); //Slovak
        SIP_MAPPING.put("Slovenian", "0;21");
        SIP_MAPPING.put("Spanish", "0;4"); //Spanish
        SIP_MAPPING.put("Swedish", "0;9"); //Swedish
        SIP_MAPPING.put("Thai", "0;37");
        SIP_MAPPING.put("Turkish", "0;15"); //Turkish
        SIP_MAPPING.put("Ukrainian", "0;31"); //Ukrainian
        // Each Chinese method has its own shift with language -1; e.g. "ZuhYin" gives 2, which is
        // SIP_SHIFT_ZHUYIN.
        SIP_MAPPING.put("Handwriting", "1;-1"); //Handwriting
        SIP_MAPPING.put("PinYin", "4;-1");
        SIP_MAPPING.put("ZuhYin", "2;-1");
        SIP_MAPPING.put("CangJie", "3;-1");
        SIP_MAPPING.put("Stroke", "5;-1");
        SIP_MAPPING.put("Hindi", "6;0"); //Hindi
        SIP_MAPPING.put("Tamil99", "6;1"); //Tamil99
        SIP_MAPPING.put("TamilAnjal", "6;2"); //TamilAnjal
        SIP_MAPPING.put("Marathi", "6;3"); //Marathi
        SIP_MAPPING.put("Bangla", "6;4"); //Bangla
        SIP_MAPPING.put("Telugu", "6;5"); //Telugu
        SIP_MAPPING.put("Kannada", "6;6"); //Kannada
        SIP_MAPPING.put("Punjabi", "6;7"); //Punjabi
        SIP_MAPPING.put("Malayalam", "6;8"); //Malayalam
        SIP_MAPPING.put("Gujarati", "6;9"); //Gujarati
        SIP_MAPPING.put("Oriya", "6;10"); //Oriya
        SIP_MAPPING.put("Vietnamese","6;11");//Vietnamese
        SIP_MAPPING.put("VietTel", "6;11");//Vietnamese
        SIP_MAPPING.put("VietVni", "6;12");//Vietnamese
    }
    
    /**
     * Maps small int codes to drawable resource ids for the status icon; a code with no entry
     * makes get return null.
     */
    public final static HashMap<Integer, Integer> STATUS_ICON_MAP_ZH = new HashMap<Integer, Integer>();
    static {
        STATUS_ICON_MAP_ZH.put(0x02, R.drawable.ic_stat_sip_h); //Handwriting
        STATUS_ICON_MAP_ZH.put(0x03, R.drawable.ic_stat_sip_cc);
        STATUS_ICON_MAP_ZH.put(0x04, R.drawable.ic_stat_sip_py);
    }
    
    /**
     * Process-wide mutable state like Language_Change, starting at false and 0.
     */
    public static boolean unSwitchKeyboardType = false;
    public static int mOldSipType = 0;
}
