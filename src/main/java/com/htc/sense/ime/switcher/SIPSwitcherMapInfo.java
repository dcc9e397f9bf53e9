/*
 * Loads three tables of LanguageMapInfo records from resources, indexed by MAP_Latin, MAP_ZH and
 * MAP_TALVATIX, and answers lookups between CID, locale, display strings and IMM ids. Either
 * constructor parses all three tables once, but only when given a non-null Context or Resources.
 * The static getters keep one shared instance, built by whichever call comes first. Lookups scan a
 * table in order and return the first match, and those that cross tables search them in MAP_*
 * order. getAllInfoByCID and getUniqueIMMID return ids offset per table by genUniqueIMMID, while
 * getIMMID, getDisplay and getCIDForIMMID work with the raw resource ids.
 */
package com.htc.sense.ime.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;

public class SIPSwitcherMapInfo {
    public static final String SEPARATOR = "-";
    // log level for the map info debug messages
    private static final int DEBUG = 2;
    private static final String TAG = "SIPSwitcherMapInfo";


    public static final int MAP_Latin = 0x00;
    public static final int MAP_ZH = 0x01;
    public static final int MAP_TALVATIX = 0x02;
    public static final int MAX_MAP_NUM = 0x03;
    /**
     * Once set, every later getSIPSwitcherMapInfo call returns this instance, whatever Context or
     * Resources it passes.
     */
    private static SIPSwitcherMapInfo mInstance = null;

    LanguageMapInfo []mLatinLanguageMapInfo;
    LanguageMapInfo []mZHInputMapInfo;
    LanguageMapInfo []mIndicLanguageMapInfo;
    /**
     * Slots follow the MAP_* indices, and each slot holds the same array object as the matching
     * named field above; all three slots stay null when parsing was skipped.
     */
    LanguageMapInfo [][]mALLLanguageMapInfo = new LanguageMapInfo[MAX_MAP_NUM][];

    private final Context mContext;
    private final Resources mRes;

    /**
     * Only one of mContext and mRes is set, and a null argument skips parsing entirely.
     */
    public SIPSwitcherMapInfo(Context context) {
        mContext = context;
        mRes = null;
        if (mContext != null)
            parsingResource(mContext);
    }

    public SIPSwitcherMapInfo(Resources res) {
        mContext = null;
        mRes = res;
        if (mRes != null)
            parsingResource(mRes);
    }

    public static SIPSwitcherMapInfo getSIPSwitcherMapInfo(Context context) {
        if (mInstance == null)
            mInstance = new SIPSwitcherMapInfo(context);

        return mInstance;
    }

    public static SIPSwitcherMapInfo getSIPSwitcherMapInfo(Resources res) {
        if (mInstance == null)
            mInstance = new SIPSwitcherMapInfo(res);

        return mInstance;
    }

    private void parsingResource(Context context) {
        Resources res = context.getResources();
        parsingResource(res);
    }

    /**
     * Each item of the typed array refers to a string array holding one record as cid, setting
     * display, IMM id, keyboard display, locale, package name. An item whose reference resolves to
     * 0 (the getResourceId default) leaves its slot null. A record with fewer than six strings
     * throws ArrayIndexOutOfBoundsException, and a non-decimal field 2 makes Integer.parseInt
     * throw NumberFormatException.
     */
    private LanguageMapInfo[] parsingLanguageMapInfo(Resources res, int id) {
        TypedArray mapinfo = res.obtainTypedArray(id);
        int count = mapinfo.length();
        int mappingDataId = 0;
        String [][]mappingData = new String[count][];

        LanguageMapInfo[] mapObj = new LanguageMapInfo[count];
        for(int i = 0; i < count; i++) {
            mappingDataId = mapinfo.getResourceId(i, 0);
            if(mappingDataId > 0) {
                mappingData[i] = res.getStringArray(mappingDataId);
                // The constructor's argument order differs from the record order: record index 3
                // goes to keyboard_display and index 4 to locale.
                mapObj[i] = new LanguageMapInfo( mappingData[i][0],
                    mappingData[i][1],
                    Integer.parseInt(mappingData[i][2]),
                    mappingData[i][3],
                    mappingData[i][4],
                    mappingData[i][5]);
            }
        }
        // The TypedArray must not be read after recycle, so every record is built inside the loop
        // first.
        mapinfo.recycle();

        return mapObj;
    }
    private void parsingResource(Resources res) {

        mALLLanguageMapInfo[MAP_Latin] = mLatinLanguageMapInfo = parsingLanguageMapInfo(res, R.array.lang_map_info);
        mALLLanguageMapInfo[MAP_ZH] = mZHInputMapInfo = parsingLanguageMapInfo(res, R.array.language_map_info_zh);
        mALLLanguageMapInfo[MAP_TALVATIX] = mIndicLanguageMapInfo = parsingLanguageMapInfo(res, R.array.language_map_info_talvatix);
    }

    /**
     * An index outside 0..2 returns null instead of throwing.
     */
    public LanguageMapInfo[] getLanguageMapInfo(int index) {

        LanguageMapInfo[] ret = null;
        switch(index) {
            case MAP_Latin:
                ret = mALLLanguageMapInfo[MAP_Latin];
                break;
            case MAP_ZH:
                ret = mALLLanguageMapInfo[MAP_ZH];
                break;
            case MAP_TALVATIX:
                ret = mALLLanguageMapInfo[MAP_TALVATIX];
                break;
            default:
                break;
        }
         return ret;
    }

    /**
     * A non-static inner class, so each record keeps a reference to its SIPSwitcherMapInfo; in
     * this class only parsingLanguageMapInfo creates records.
     */
    public class LanguageMapInfo {
        String cid;
        String locale;
        String setting_display;
        String package_name;
        int imm_id;
        String keyboard_display;

        LanguageMapInfo(String cid_value,
            String setting_display_name,
            int imm_id,
            String keyboard_layout_display,
            String language_locale_string,
            String pkg_name
            ) {
                cid = cid_value;
                setting_display = setting_display_name;
                this.imm_id = imm_id;
                keyboard_display = keyboard_layout_display;
                locale = language_locale_string;
                package_name = pkg_name;

              if (IMELog.isLoggable(DEBUG))
                    debug();
            }

        public String getCID() {
            return cid;
        }

        public String getLocale() {
            return locale;
        }

        public String getSettingDisplay() {
            return setting_display;
        }

        public String getPackageName() {
            return package_name;
        }

        public int getIMMID() {
            return imm_id;
        }

        public String getKeyboardDisplay() {
             return keyboard_display;
        }

        void debug() {
            IMELog.d(false, TAG, "cid: " + cid);
            IMELog.d(false, TAG, "setting display: " + setting_display);
            IMELog.d(false, TAG, "IMMData id: " + imm_id);
            IMELog.d(false, TAG, "keyboard display: " + keyboard_display);
            IMELog.d(false, TAG, "locale: " + locale);
            IMELog.d(false, TAG, "package name: " + package_name);
        }
    }

    /**
     * Builds "lang:country" with a ':' and compares it without case. Within each table it tries an
     * exact locale match before a language-only match, and only then moves to the next table. So a
     * language-only Latin record beats an exact ZH one; e.g. for ("zh", "TW") it tries "zh:TW" and
     * then "zh" in Latin before it looks at ZH. Returns a copy of the CID, or "" when nothing
     * matches.
     */
    public String getCIDForLocale(String lang, String country) {

        String localestr = lang + ":" + country;
        for (LanguageMapInfo[] mapinfolist : mALLLanguageMapInfo) {
            // Find the locale string
            for (LanguageMapInfo mapinfo : mapinfolist) {
               if (mapinfo.locale.equalsIgnoreCase(localestr))
                    return new String(mapinfo.getCID());
            }
            //If locale string not exist, compare lang substring
            for (LanguageMapInfo mapinfo : mapinfolist) {
               if (mapinfo.locale.equalsIgnoreCase(lang))
                    return new String(mapinfo.getCID());
            }
        }
        return "";
    }

    /**
     * Compares the raw IMM id, not the offset one; returns "" for an index outside 0..2 or when no
     * record matches.
     */
    public String getDisplay(int index, int id) {
        LanguageMapInfo[] mapinfolist = null;
        String display_String = "";

        if (index < MAX_MAP_NUM && index >= 0) {
            mapinfolist = mALLLanguageMapInfo[index];
            for(LanguageMapInfo mapinfo: mapinfolist) {
                if(mapinfo.getIMMID() == id) {
                    return mapinfo.getKeyboardDisplay();
                }
            }
        }
        return display_String;
    }

    /**
     * Same search as getDisplay but returns the setting display string.
     */
    public String getSettingsDisplay(int index, int id) {
        LanguageMapInfo[] mapinfolist = null;
        String display_String = "";

        if (index < MAX_MAP_NUM && index >= 0) {
            mapinfolist = mALLLanguageMapInfo[index];
            for(LanguageMapInfo mapinfo: mapinfolist) {
                if(mapinfo.getIMMID() == id) {
                    return mapinfo.getSettingDisplay();
                }
            }
        }
        return display_String;
    }

    /**
     * Searches the tables in MAP_* order and stops at the first CID match. It appends to the given
     * builders rather than replacing their content, and skips any builder passed as null. Returns
     * the offset id, e.g. Talvatix raw 3 gives 1003; with no match it returns -1 and leaves both
     * builders untouched.
     */
    public int getAllInfoByCID(String cid, StringBuilder pkgName, StringBuilder settingDisplay) {
        LanguageMapInfo[] mapinfolist = null;
        boolean getpkgName = (null != pkgName);
        boolean getsettingDisplay = (null != settingDisplay);
        int id = -1;

        for(int index = 0; index < MAX_MAP_NUM; index++)
        {
            mapinfolist = mALLLanguageMapInfo[index];
            for(LanguageMapInfo mapinfo: mapinfolist) {
                if (mapinfo.getCID().equals(cid)) {
                    if (getpkgName)
                        pkgName.append(mapinfo.getPackageName());
                    if (getsettingDisplay)
                        settingDisplay.append(mapinfo.getSettingDisplay());

                    id = genUniqueIMMID(index, mapinfo.getIMMID());
                    return id;
                }
            }
        }
        return -1;
    }

    /**
     * Searches only the given table; a "" cid returns -1 without scanning, and a null cid never
     * matches, so it also yields -1.
     */
    public int getUniqueIMMID(int index, String cid) {
        LanguageMapInfo[] mapinfolist = null;
        int id = -1;

        if (index < MAX_MAP_NUM && index >= 0 && !"".equals(cid)) {
            mapinfolist = mALLLanguageMapInfo[index];
            for(LanguageMapInfo mapinfo: mapinfolist) {
                if (mapinfo.getCID().equals(cid)) {
                    id = genUniqueIMMID(index, mapinfo.getIMMID());
                    return id;
                }
            }
        }
        return id;
    }

    // Latin ids are offset by 100, Talvatix ids by 1000
    private int genUniqueIMMID (int index, int imm_id) {
        // ZH ids pass through unchanged; e.g. raw 5 becomes 105 in Latin, 1005 in Talvatix and
        // stays 5 in ZH. The results stay distinct across tables only while ZH ids are below 100
        // and Latin ids below 900.
        int ret = imm_id;

        if (index == MAP_Latin) {
            ret = ret + 100;
        } else if (index == MAP_TALVATIX) {
            ret = ret + 1000;
        }
        return ret;
    }

    /**
     * Like getUniqueIMMID but returns the raw resource id with no table offset.
     */
    public int getIMMID(int index, String cid) {
        LanguageMapInfo[] mapinfolist = null;
        int id = -1;

        if (index < MAX_MAP_NUM && index >= 0 && !"".equals(cid)) {
            mapinfolist = mALLLanguageMapInfo[index];
            for(LanguageMapInfo mapinfo: mapinfolist) {
                if (mapinfo.getCID().equals(cid)) {
                    id = mapinfo.getIMMID();
                    return id;
                }
            }
        }
        return id;
    }

    /**
     * Matches the raw imm_id, so ids from genUniqueIMMID must be turned back into raw ids first;
     * returns null, not "", when nothing matches.
     */
    public String getCIDForIMMID(int index, int immid) {

        LanguageMapInfo[] mapinfolist = null;
        String cid = null;

        if (index < MAX_MAP_NUM && index >= 0) {
            mapinfolist = mALLLanguageMapInfo[index];
            for(LanguageMapInfo mapinfo: mapinfolist) {
                if (mapinfo.imm_id == immid) {
                    return mapinfo.getCID();
                }
            }
        }
        return cid;
    }
}
