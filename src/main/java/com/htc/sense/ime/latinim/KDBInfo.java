/*
 * Maps a locale number and a keyboard-type flag to an integer keyboard id; a locale of -1 gives
 * HTC_KDBID_NONE (0). getQwKdbId returns fixed or locale-derived ids for listed locales and
 * otherwise chooses by the physical keyboard type from EZSIPView. get12KdbID ORs 0xa00 with the
 * low byte of LDBInfo.GetSysLocale, and a few locales reuse another locale's value.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.ezsip.EZSIPView;

public class KDBInfo
{
    public static final int HTC_KDBID_PQW_ENG      = 0x00000D09;
    public static final int HTC_KDBID_NONE                 = 0x00000000;
    
    /**
     * In every pair, hwkbTypeId == 1 selects the first id. For example, locale 9 with hwkbTypeId 1
     * gives 3357, and any other value gives 3101.
     */
    public static int getQwKdbId(HTCIMEService mIme, int locale, int  hwkbTypeId)
    {
        int qwertyPhysicalKeyboardType = EZSIPView.getQWERTYKeyboardType(mIme);
        
        switch(locale)
        { 
            case -1:
                return HTC_KDBID_NONE;
            case 4:
            case 34: 
                return hwkbTypeId==1?3331:3075;
            case 6:
            case 8:
            case 10:
            case 14:
            case 17:
            case 24:
            case 30:
            case 31:
            case 32:
            case 33:
            case 36:
            case 37:
            {
                // 3328 is 0xD00 and 3072 is 0xC00, so the OR fills their zero low byte with the
                // low byte of the system locale.
                return (hwkbTypeId==1?3328:3072) | (LDBInfo.GetSysLocale(locale)&0xFF);
            }
            case 9:
            case 12:
                return hwkbTypeId==1?3357:3101;
        }

        // Other locales pick the layout from the physical keyboard type
        switch (qwertyPhysicalKeyboardType){
            case 1:
                return (hwkbTypeId==1)? 3340:3084;
            case 2:
                return (hwkbTypeId==1)? 3335:3079;
            default:
                // With hwkbTypeId 1 this returns HTC_KDBID_PQW_ENG, which is 0xD09 (3337).
                return (hwkbTypeId==1)? HTC_KDBID_PQW_ENG:3081;
        }
    }
    
    public static int get12KdbID(int locale)
    {
        switch (locale)
        {
            case -1:
                return HTC_KDBID_NONE;
            // These locales share the keypad of another locale
            case 19:
                // Locale 19 uses locale 7's low byte. Below it, 28 and 29 use locale 0 and 34 uses
                // locale 4.
                return  (LDBInfo.GetSysLocale(7) & 0xFF) | 0xa00;
            case 28:
            case 29:
                return  (LDBInfo.GetSysLocale(0) & 0xFF) | 0xa00;
            case 34:
                return  (LDBInfo.GetSysLocale(4) & 0xFF) | 0xa00;
            default:
                return  (LDBInfo.GetSysLocale(locale) & 0xFF) | 0xa00;
        }

    }

}
