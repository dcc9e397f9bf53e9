/*
 * Looks up which key-code strings a typed character maps to for one of several scripts, and
 * classifies characters as function, non-regional or regional keys. Static initializers build the
 * shared tables first: digits, punctuation and the space key. They then build one table per script
 * that holds its letters and merges the three shared tables in. getCharMap turns a language id
 * into a script type, and the constructor points the instance at that script's table. isValid,
 * isWordComponent and getKeyCodes lowercase the character before reading it, and getPageSize reads
 * one fixed entry. getKeyType reads only the shared tables, so its answer is the same for every
 * script.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.latinim.Constants.KdbKeyType;
import com.htc.sense.ime.latinim.Intf.ICharMap;

import java.util.HashMap;

public class QwertyCharMap implements ICharMap{
    public static final int INVALIDKEYCODE = -1;
    /**
     * Holds only the space key, mapped to itself; it marks function keys in getKeyType and makes
     * isWordComponent return false.
     */
    private static final HashMap<Character, String> sFunctionCharMAP;
    private static final HashMap<Character, String> sGreCharMAP;
    private static final HashMap<Character, String> sPunctuationCharMAP;
    /**
     * Initialized at its declaration, which Java runs before the static blocks that follow in
     * textual order, so it is already filled when the script tables merge it in.
     */
    private static final HashMap<Character, String> sNumberCharMAP = new HashMap<Character, String>();
    /**
     * Keyed by lowercase letter. In the shown tables each value starts with its own key followed
     * by any alternatives the key can produce, except the Thai page-size entry.
     */
    private static final HashMap<Character, String> sEngCharMAP;
    private static final HashMap<Character, String> sRusCharMAP;
    private static final HashMap<Character, String> sThaCharMAP;
    private static final HashMap<Character, String> sAraCharMAP;
   private static final HashMap<Character, String> sHebCharMAP;
   private static final HashMap<Character, String> sArmCharMAP;
    public static final int Invalid = -1;
    public static final int Latin = 0;
    public static final int Russian = 1;
    public static final int Greek = 2;
    public static final int Arabic = 3;
    public static final int Hebrew = 4;
    public static final int Armenian = 5;
    public static final int Thai = 6;    
    /**
     * Set only by the constructor, to one of Latin through Thai; it is read only to label the
     * error in getKeyCodes.
     */
    private int mCurrType = Invalid;
    /**
     * Overwritten by every isValid call and by isWordComponent for non-function characters,
     * holding the table value found or null when the lookup missed.
     */
    private String mTargetStr = null;    
    /**
     * Refers to one of the shared static tables rather than a copy, so every instance of the same
     * script reads the same map.
     */
    private HashMap<Character, String> mCharMAP;      

    static {
        // Thai digits sit beside the ASCII ones, so every script table accepts both digit sets and
        // getKeyType reports either as KT_NONREGIONAL.
        sNumberCharMAP.put('0', "0");
        sNumberCharMAP.put('1', "1");
        sNumberCharMAP.put('2', "2");
        sNumberCharMAP.put('3', "3");
        sNumberCharMAP.put('4', "4");
        sNumberCharMAP.put('5', "5");
        sNumberCharMAP.put('6', "6");
        sNumberCharMAP.put('7', "7");
        sNumberCharMAP.put('8', "8");
        sNumberCharMAP.put('9', "9");
        sNumberCharMAP.put('๑', "๑");
        sNumberCharMAP.put('๒', "๒");
        sNumberCharMAP.put('๓', "๓");
        sNumberCharMAP.put('๔', "๔");
        sNumberCharMAP.put('๕', "๕");
        sNumberCharMAP.put('๖', "๖");
        sNumberCharMAP.put('๗', "๗");
        sNumberCharMAP.put('๘', "๘");
        sNumberCharMAP.put('๙', "๙");
        sNumberCharMAP.put('๐', "๐");
    }

    static {
        // Must be built before the script blocks below, because HashMap.putAll throws
        // NullPointerException when given null.
        sPunctuationCharMAP = new HashMap<Character, String>();
        sPunctuationCharMAP.put('฿', "฿");        
    }

    static {
        // Keys here are matched without lowercasing in getKeyType and isWordComponent, which works
        // for space because it has no case.
        sFunctionCharMAP = new HashMap<Character, String>();
        sFunctionCharMAP.put(' ', String.valueOf(' '));                
    }

    static {
        sEngCharMAP = new HashMap<Character, String>();
        // An uppercase 'A' also reaches this entry through the lowercasing in isValid and
        // getKeyCodes, giving "aàáâãäåæāăą" with the plain letter first.
        sEngCharMAP.put('a', "aàáâãäåæāăą");
        sEngCharMAP.put('b', "b");
        sEngCharMAP.put('c', "cçćč");        
        sEngCharMAP.put('d', "dďđ");
        sEngCharMAP.put('e', "eèéêëēėęě");        
        sEngCharMAP.put('f', "f");
        sEngCharMAP.put('g', "gğģ");
        sEngCharMAP.put('h', "h");
        sEngCharMAP.put('i', "iìíîïīįı");
        sEngCharMAP.put('j', "j");
        sEngCharMAP.put('k', "kķ");        
        sEngCharMAP.put('l', "lĺļľł");        
        sEngCharMAP.put('m', "m");
        sEngCharMAP.put('n', "nñńņň");
        sEngCharMAP.put('o', "oòóôõöœøő");        
        sEngCharMAP.put('p', "p");
        sEngCharMAP.put('q', "q");
        sEngCharMAP.put('r', "rŕř");
        sEngCharMAP.put('s', "sśşšß");
        sEngCharMAP.put('t', "tţť");
        sEngCharMAP.put('u', "uùúûüūůűų");
        sEngCharMAP.put('v', "v");
        sEngCharMAP.put('w', "w");
        sEngCharMAP.put('x', "x");
        sEngCharMAP.put('y', "yýÿ");
        sEngCharMAP.put('z', "zźżž");
        // These accented letters also get their own keys mapping only to themselves, so typing one
        // directly is valid and yields just that character.
        sEngCharMAP.put('å', "å");
        sEngCharMAP.put('ä', "ä");        
        sEngCharMAP.put('æ', "æ");
        sEngCharMAP.put('ø', "ø");
        sEngCharMAP.put('ö', "ö");
        sEngCharMAP.put('ñ', "ñ");
        // putAll replaces any existing entry with the same key, so a shared digit, punctuation or
        // space entry wins over a script entry with that key.
        sEngCharMAP.putAll(sNumberCharMAP);
        sEngCharMAP.putAll(sPunctuationCharMAP);
        sEngCharMAP.putAll(sFunctionCharMAP);
    }

    static {
        sRusCharMAP = new HashMap<Character, String>();
        sRusCharMAP.put('й', "й");
        sRusCharMAP.put('ц', "ц");
        sRusCharMAP.put('у', "у");
        sRusCharMAP.put('к', "к");
        sRusCharMAP.put('е', "е");
        sRusCharMAP.put('н', "н");
        sRusCharMAP.put('г', "г");
        sRusCharMAP.put('ш', "ш");
        sRusCharMAP.put('щ', "щ");
        sRusCharMAP.put('з', "з");
        sRusCharMAP.put('ф', "ф");
        sRusCharMAP.put('ы', "ы");
        sRusCharMAP.put('в', "в");
        sRusCharMAP.put('а', "а");
        sRusCharMAP.put('п', "п");
        sRusCharMAP.put('р', "р");
        sRusCharMAP.put('о', "о");
        sRusCharMAP.put('л', "л");
        sRusCharMAP.put('д', "д");
        sRusCharMAP.put('ж', "ж");
        sRusCharMAP.put('я', "я");
        sRusCharMAP.put('ч', "ч");
        sRusCharMAP.put('с', "с");
        sRusCharMAP.put('м', "м");
        sRusCharMAP.put('и', "и");
        sRusCharMAP.put('т', "т");
        sRusCharMAP.put('ь', "ь");
        sRusCharMAP.put('б', "б");
        sRusCharMAP.put('ю', "ю");
        sRusCharMAP.put('ё', "ё");
        sRusCharMAP.put('э', "э");
        sRusCharMAP.put('х', "х");
        sRusCharMAP.put('ъ', "ъ");
        sRusCharMAP.put('ѝ', "ѝ");
        sRusCharMAP.put('і', "і");
        sRusCharMAP.put('ґ', "ґ");
        sRusCharMAP.put('є', "є");
        sRusCharMAP.put('ї', "ї");
        sRusCharMAP.put('ә', "ә");
        sRusCharMAP.put('ң', "ң");
        sRusCharMAP.put('ғ', "ғ");
        sRusCharMAP.put('ү', "ү");
        sRusCharMAP.put('ұ', "ұ");
        sRusCharMAP.put('қ', "қ");
        sRusCharMAP.put('ө', "ө");
        sRusCharMAP.put('һ', "һ"); 
        // The Russian table also takes the same shared digits, punctuation and space, so these
        // keys behave alike in every script.
        sRusCharMAP.putAll(sNumberCharMAP);
        sRusCharMAP.putAll(sPunctuationCharMAP);
        sRusCharMAP.putAll(sFunctionCharMAP);
    }

    static{
        sGreCharMAP = new HashMap<Character, String>(); 
        sGreCharMAP.put('ς', "ς");      
        // Greek vowels list their accented forms after the base letter, in the same way as the
        // Latin table.
        sGreCharMAP.put('ε', "εέ");        
        sGreCharMAP.put('ρ', "ρ");
        sGreCharMAP.put('τ', "τ");
        sGreCharMAP.put('υ', "υύϋΰ");        
        sGreCharMAP.put('θ', "θ");
        sGreCharMAP.put('ι', "ιίϊΐ");
        sGreCharMAP.put('ο', "οό");
        sGreCharMAP.put('π', "π");
        sGreCharMAP.put('α', "αά");
        sGreCharMAP.put('σ', "σ");
        sGreCharMAP.put('δ', "δ");
        sGreCharMAP.put('φ', "φ");
        sGreCharMAP.put('γ', "γ");
        sGreCharMAP.put('η', "ηή");        
        sGreCharMAP.put('ξ', "ξ");        
        sGreCharMAP.put('κ', "κ");
        sGreCharMAP.put('λ', "λ");
        sGreCharMAP.put('ζ', "ζ");
        sGreCharMAP.put('χ', "χ");
        sGreCharMAP.put('ψ', "ψ");
        sGreCharMAP.put('ω', "ωώ");
        sGreCharMAP.put('β', "β");
        sGreCharMAP.put('ν', "ν");
        sGreCharMAP.put('μ', "μ");
        sGreCharMAP.putAll(sNumberCharMAP);
        sGreCharMAP.putAll(sPunctuationCharMAP);
        sGreCharMAP.putAll(sFunctionCharMAP);
    }

    static {
        sAraCharMAP = new HashMap<Character, String>();
        sAraCharMAP.put('ض', "ض");        
        // Some Arabic keys also list other letters after the base one, for example 'ص' gives "صض",
        // so one key can offer a related letter.
        sAraCharMAP.put('ص', "صض");        
        sAraCharMAP.put('ق', "ق");        
        sAraCharMAP.put('ف', "ف");        
        sAraCharMAP.put('غ', "غ");
        sAraCharMAP.put('ع', "ع");
        sAraCharMAP.put('ه', "ه");
        sAraCharMAP.put('خ', "خ");
        sAraCharMAP.put('ح', "ح");
        sAraCharMAP.put('ج', "ج");
        sAraCharMAP.put('ش', "ش");
        sAraCharMAP.put('س', "س");
        sAraCharMAP.put('ي', "يىئ");
        sAraCharMAP.put('ب', "ب");
        sAraCharMAP.put('ل', "ل");
        sAraCharMAP.put('ا', "اإآأء");
        sAraCharMAP.put('ت', "تث");
        sAraCharMAP.put('ن', "ن");
        sAraCharMAP.put('م', "م");
        sAraCharMAP.put('ك', "ك");
        sAraCharMAP.put('ظ', "ظ");
        sAraCharMAP.put('ط', "طظ");
        sAraCharMAP.put('ذ', "ذ");
        sAraCharMAP.put('د', "د");
        sAraCharMAP.put('ز', "زژ");
        sAraCharMAP.put('ر', "ر");    
        sAraCharMAP.put('و', "وؤ");
        sAraCharMAP.put('ة', "ة");
        sAraCharMAP.put('ث', "ث");
        sAraCharMAP.put('ک', "ک");     
        sAraCharMAP.put('پ', "پ");
        sAraCharMAP.put('گ', "گ");
        sAraCharMAP.put('چ', "چ");
        // This key also offers 'ي' as an alternative, so both forms of the letter can be reached
        // from either key.
        sAraCharMAP.put('ی', "یيىئ");
        sAraCharMAP.putAll(sNumberCharMAP);
        sAraCharMAP.putAll(sPunctuationCharMAP);
        sAraCharMAP.putAll(sFunctionCharMAP);
    }    

    static {      
        sHebCharMAP = new HashMap<Character, String>();
        sHebCharMAP.put('ף', "ף");
        sHebCharMAP.put('ץ', "ץ");
        sHebCharMAP.put('ק', "ק");
        sHebCharMAP.put('ר', "ר");
        sHebCharMAP.put('א', "א");
        sHebCharMAP.put('ט', "ט");
        sHebCharMAP.put('ו', "ו");
        sHebCharMAP.put('ן', "ן");
        sHebCharMAP.put('ם', "ם");
        sHebCharMAP.put('פ', "פ");
        sHebCharMAP.put('ש', "ש");
        sHebCharMAP.put('ד', "ד");
        sHebCharMAP.put('ג', "ג");
        sHebCharMAP.put('כ', "כ");
        sHebCharMAP.put('ע', "ע");
        sHebCharMAP.put('י', "י");
        sHebCharMAP.put('ח', "ח");
        sHebCharMAP.put('ל', "ל");
        sHebCharMAP.put('ך', "ך");
        sHebCharMAP.put('ז', "ז");
        sHebCharMAP.put('ס', "ס");
        sHebCharMAP.put('ב', "ב");
        sHebCharMAP.put('ה', "ה");
        sHebCharMAP.put('נ', "נ");
        sHebCharMAP.put('מ', "מ");
        sHebCharMAP.put('צ', "צ");
        sHebCharMAP.put('ת', "ת");
        sHebCharMAP.putAll(sNumberCharMAP);
        sHebCharMAP.putAll(sPunctuationCharMAP);
        sHebCharMAP.putAll(sFunctionCharMAP);
    }

    static {
        sArmCharMAP = new HashMap<Character, String>();        
        sArmCharMAP.put('է', "է");        
        sArmCharMAP.put('թ', "թ");        
        sArmCharMAP.put('փ', "փ");
        sArmCharMAP.put('ձ', "ձ");
        sArmCharMAP.put('ջ', "ջ");
        sArmCharMAP.put('և', "և");
        sArmCharMAP.put('ր', "ր");
        sArmCharMAP.put('չ', "չ");
        sArmCharMAP.put('ճ', "ճ");        
        sArmCharMAP.put('ժ', "ժ");
        sArmCharMAP.put('շ', "շ");
        sArmCharMAP.put('ք', "ք");
        sArmCharMAP.put('ո', "ո");
        sArmCharMAP.put('ե', "ե");
        sArmCharMAP.put('ռ', "ռ");
        sArmCharMAP.put('տ', "տ");
        sArmCharMAP.put('ը', "ը");
        sArmCharMAP.put('ւ', "ւ");        
        sArmCharMAP.put('ի', "ի");
        sArmCharMAP.put('օ', "օ");
        sArmCharMAP.put('պ', "պ");
        sArmCharMAP.put('ա', "ա");
        sArmCharMAP.put('ս', "ս");
        sArmCharMAP.put('դ', "դ");        
        sArmCharMAP.put('ֆ', "ֆ");        
        sArmCharMAP.put('գ', "գ");
        sArmCharMAP.put('հ', "հ");
        sArmCharMAP.put('յ', "յ");
        sArmCharMAP.put('կ', "կ");
        sArmCharMAP.put('լ', "լ");
        sArmCharMAP.put('խ', "խ");
        sArmCharMAP.put('զ', "զ");
        sArmCharMAP.put('ղ', "ղ");
        sArmCharMAP.put('ց', "ց");
        sArmCharMAP.put('վ', "վ");
        sArmCharMAP.put('բ', "բ");
        sArmCharMAP.put('ն', "ն");
        sArmCharMAP.put('մ', "մ");
        sArmCharMAP.put('ծ', "ծ");
        
        sArmCharMAP.putAll(sNumberCharMAP);
        sArmCharMAP.putAll(sPunctuationCharMAP);
        sArmCharMAP.putAll(sFunctionCharMAP);
    }

    static{
        // Thai is the only script table with a page-size entry, so getPageSize returns 2 for a
        // Thai map and 1 for every other script.
        sThaCharMAP = new HashMap<Character, String>();    
        // the '頁' entry holds the page size as its first code point
        sThaCharMAP.put('頁', String.valueOf((char)2));
        // Unlike the other keys, the page-size key is a real entry, so isValid('頁') returns true
        // on a Thai map and getKeyCodes returns the one-character string holding code 2.
        sThaCharMAP.put('ๅ', "ๅ");
        sThaCharMAP.put('ๆ', "ๆ");
        sThaCharMAP.put('ภ', "ภ");
        sThaCharMAP.put('ถ', "ถ");
        sThaCharMAP.put('ุ', "ุ");
        sThaCharMAP.put('ึ', "ึ");
        sThaCharMAP.put('ค', "ค");
        sThaCharMAP.put('ต', "ต");
        sThaCharMAP.put('จ', "จ");
        sThaCharMAP.put('ข', "ข");
        sThaCharMAP.put('ช', "ช");
        sThaCharMAP.put('ไ', "ไ");
        sThaCharMAP.put('ำ', "ำ");
        sThaCharMAP.put('พ', "พ");
        sThaCharMAP.put('ะ', "ะ");
        sThaCharMAP.put('ั', "ั");
        sThaCharMAP.put('ี', "ี");
        sThaCharMAP.put('ร', "ร");
        sThaCharMAP.put('น', "น");
        sThaCharMAP.put('ย', "ย");
        sThaCharMAP.put('บ', "บ");
        sThaCharMAP.put('ล', "ล");
        sThaCharMAP.put('ฟ', "ฟ");
        sThaCharMAP.put('ห', "ห");
        sThaCharMAP.put('ก', "ก");
        sThaCharMAP.put('ด', "ด");
        sThaCharMAP.put('เ', "เ");
        sThaCharMAP.put('้', "้");
        sThaCharMAP.put('่', "่");
        sThaCharMAP.put('า', "า");
        sThaCharMAP.put('ส', "ส");
        sThaCharMAP.put('ว', "ว");
        sThaCharMAP.put('ง', "ง");        
        sThaCharMAP.put('ป', "ป");
        sThaCharMAP.put('แ', "แ");
        sThaCharMAP.put('อ', "อ");
        sThaCharMAP.put('ิ', "ิ");
        sThaCharMAP.put('ื', "ื");
        sThaCharMAP.put('ท', "ท");
        sThaCharMAP.put('ม', "ม");
        sThaCharMAP.put('ใ', "ใ");
        sThaCharMAP.put('ผ', "ผ");
        sThaCharMAP.put('ฝ', "ฝ");
        sThaCharMAP.put('ู', "ู");
        sThaCharMAP.put('ฤ', "ฤ");
        sThaCharMAP.put('ฎ', "ฎ");
        sThaCharMAP.put('ฑ', "ฑ");
        sThaCharMAP.put('ธ', "ธ");
        sThaCharMAP.put('ํ', "ํ");
        sThaCharMAP.put('๊', "๊");
        sThaCharMAP.put('ณ', "ณ");
        sThaCharMAP.put('ฯ', "ฯ");
        sThaCharMAP.put('ญ', "ญ");
        sThaCharMAP.put('ฐ', "ฐ");
        sThaCharMAP.put('ฬ', "ฬ");
        sThaCharMAP.put('ฉ', "ฉ");
        sThaCharMAP.put('ฆ', "ฆ");
        sThaCharMAP.put('ฏ', "ฏ");
        sThaCharMAP.put('โ', "โ");
        sThaCharMAP.put('ฌ', "ฌ");
        sThaCharMAP.put('็', "็");
        sThaCharMAP.put('๋', "๋");
        sThaCharMAP.put('ฺ', "ฺ");
        sThaCharMAP.put('ษ', "ษ");
        sThaCharMAP.put('ศ', "ศ");
        sThaCharMAP.put('ซ', "ซ");
        sThaCharMAP.put('ฒ', "ฒ");
        sThaCharMAP.put('ฮ', "ฮ");        
        sThaCharMAP.put('์', "์");
        sThaCharMAP.put('ฦ', "ฦ");
        // The Thai digits in sNumberCharMAP come in here, which is why this table has no Thai
        // digit entries of its own.
        sThaCharMAP.putAll(sNumberCharMAP);
        sThaCharMAP.putAll(sPunctuationCharMAP);
        sThaCharMAP.putAll(sFunctionCharMAP);
    }

    /**
     * It does no work of its own, but calling it makes Java initialize the class, which runs the
     * static blocks and builds every table before the first real lookup.
     */
    public static void preLoad(){
    }
    
    /**
     * Each call returns a new instance, but instances of the same script share one static table.
     * Ids 0 through 38 are all covered, grouped into the seven script types; for example 17 gives
     * Greek and 37 gives Thai.
     */
    public static QwertyCharMap getCharMap(int langId){
        QwertyCharMap qwertyCharMap;
        switch(langId){        
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 34:
            case 35:
            case 38:
                qwertyCharMap = new QwertyCharMap(Latin);
                break;
            case 6:
            case 24:
            case 30:
            case 31:
                qwertyCharMap = new QwertyCharMap(Russian);
                break;
            case 17:
                qwertyCharMap = new QwertyCharMap(Greek);
                break;
            case 14:
            case 36:
                qwertyCharMap = new QwertyCharMap(Arabic);
                break;
            case 32:
                qwertyCharMap = new QwertyCharMap(Hebrew);
                break;
            case 33:
                qwertyCharMap = new QwertyCharMap(Armenian);
                break;
            case 37:
                qwertyCharMap = new QwertyCharMap(Thai);
                break;
            // Any id outside 0..38, including negative ones, reaches this branch and fails with
            // IllegalArgumentException instead of returning null.
            default:
                throw new IllegalArgumentException(String.format("Not support this language! (language_id = %d)", langId));                
        }
        return qwertyCharMap;
    }
    /**
     * Takes a script constant, Latin through Thai, not a language id; getCharMap does that
     * mapping.
     */
    public  QwertyCharMap(int type){             
        switch(type){          
            case Latin:            
                mCharMAP = sEngCharMAP; 
                break;
            case Russian:
                mCharMAP = sRusCharMAP; 
                break;
            case Greek:
                mCharMAP = sGreCharMAP; 
                break;
            case Arabic:
                mCharMAP = sAraCharMAP; 
                break;
            case Hebrew:
                mCharMAP = sHebCharMAP; 
                break;
            case Armenian:
                mCharMAP = sArmCharMAP;
                break;
            case Thai:
                mCharMAP = sThaCharMAP;
                break;
            // Invalid and any value outside 0..6 fail here, so a built instance always has a
            // non-null table.
            default:
                throw new IllegalArgumentException(String.format("unlnow type(%d)!", type));                
        }
        mCurrType = type;        
    }    
    /**
     * Returns true when the lowercased character has a table entry; for example 'Σ' becomes 'σ',
     * which the Greek table holds.
     */
    @Override
    public boolean isValid(char ch) {
        char lowerCh = Character.toLowerCase(ch);
        mTargetStr = mCharMAP.get(lowerCh);
        return mTargetStr != null;
    }
    public boolean isWordComponent(char ch) {
        boolean res = false;        
        // Space is checked first and without lowercasing, so it is a valid key but not a word
        // component; every other character is then judged exactly as isValid would judge it.
        String str = sFunctionCharMAP.get(ch);
        if(str == null){
            char lowerCh = Character.toLowerCase(ch);
            mTargetStr = mCharMAP.get(lowerCh);
            res = mTargetStr != null;
        }
        return res;
    }
    /**
     * Returns the whole value string for the lowercased character, for example 'E' on a Latin map
     * gives "eèéêëēėęě". Callers are expected to check isValid first.
     */
    @Override
    public String getKeyCodes(char ch) {
        char lowerCh = Character.toLowerCase(ch);
        String injectKeys = mCharMAP.get(lowerCh);
        // A character outside the table is an error here rather than a null result; the message
        // shows the character in hex and the script type.
        if(injectKeys == null){
            throw new IllegalArgumentException(String.format("ch(0x%04x) is not defined in CharMap(%d).", (int)ch, mCurrType));
        }
        return injectKeys;
    }
    /**
     * Defaults to 1 when the table has no page-size entry; otherwise it uses the entry's first
     * code point, so the Thai entry holding char 2 gives 2.
     */
    @Override
    public int getPageSize() {
        int pageSize = 1;
        String str = mCharMAP.get('頁');
        if(str != null)
            pageSize = str.codePointAt(0);
        return pageSize;
    }

    @Override
    public String getKeyCodes(int layoutId, char ch) {
        return null;
    }

    @Override
    public boolean isValid(int layoutId, char ch) {
        return false;
    }
    /**
     * Checks the shared tables in order, function then digits then punctuation, without
     * lowercasing. Anything else is KT_REGIONAL, even a character missing from every table. For
     * example ' ' gives KT_FUNCTION, '5' or '฿' gives KT_NONREGIONAL and 'x' gives KT_REGIONAL.
     */
    @Override
    public KdbKeyType getKeyType(char ch) {
        KdbKeyType ret;
        
        if(sFunctionCharMAP.get(ch) != null ){
            ret = KdbKeyType.KT_FUNCTION;
        }else if(sNumberCharMAP.get(ch) != null ){
            ret = KdbKeyType.KT_NONREGIONAL;
        }else if(sPunctuationCharMAP.get(ch) != null ){
            ret = KdbKeyType.KT_NONREGIONAL;
        }else{ 
            ret = KdbKeyType.KT_REGIONAL;
        }
        return ret;
    }
}
