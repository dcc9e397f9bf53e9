/*
 * Answers status queries and setting changes about the on-screen keyboard as Android MatrixCursor
 * tables rather than objects. Each live-state query first checks that the service instance, the
 * current input method and the current keyboard exist, and most also check that the input view is
 * visible. When a check fails, the query returns a one-row cursor whose single Error column holds
 * a message. Keyboard ids become input-method and layout type names through fixed per-orientation
 * tables, and key names and codes are converted through a pair of lazily filled maps. The
 * international keyboard methods read and write shared preferences that hold enable flags as bit
 * masks: an int of keyboard kinds and long masks of Latin and Talvatix locales, whose bit indexes
 * come from the settings locale tables.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.ui.CandidateViewWindow;
import com.htc.sense.ime.ui.FullWCL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members, and each query builds a new cursor on every call, so a result is a
 * snapshot of the state at call time.
 */
public class SmartRecoderUtil {

    /**
     * Input-method type names returned by getIMTypeBySIPId and reported in the SIP_IM column of
     * queryImeStatus; IM_PP through IM_ST also name the keyboard rows in the international
     * keyboard queries and in zh_type.
     */
    public static final String IM_CP_SYMBOL = "CP_SYMBOL";
    public static final String IM_SYMBOL = "SYMBOL";
    public static final String IM_PY = "PINYIN";
    public static final String IM_ZY = "ZHUYIN";
    public static final String IM_CJ = "CHANGJIE";
    public static final String IM_ALPHABET = "ALPHABET";
    public static final String IM_PP = "HANDWRITING";
    public static final String IM_ST = "STROKE";
    public static final String IM_TALVATIX = "TALVATIX";
    public static final String IM_TALVATIX_SYMBOL = "TALVATIX_SYMBOL";

    /**
     * Layout type names returned by getSIPTypeBySIPId and reported in the SIP_STATUS column of
     * queryImeStatus.
     */
    public static final String SIP_QWERTY = "QWERTY";
    public static final String SIP_12KEY = "12KEY";
    public static final String SIP_PP_DAIL = "PP_DAIL";
    public static final String SIP_PP_DAIL_HIGH = "PP_DAIL_HIGH";
    public static final String SIP_PP_NORMAL = "PP_NORMAL";
    public static final String SIP_PP_HIGH = "PP_HIGH";

    /**
     * Directions accepted by setWCLScroll, which receives them as the strings "1" and "2".
     */
    public static final int SCROLL_NEXT = 1;
    public static final int SCROLL_PREVIOUS = 2;

    /**
     * Maps a keyboard id to its input-method type, with a separate table for each orientation, so
     * one id can mean different things: id 7 gives STROKE in landscape but HANDWRITING in
     * portrait. Unlisted ids give an empty string, for example landscape id 12 or portrait id 0.
     * Any orientation other than landscape or portrait also gives an empty string.
     */
    public static String getIMTypeBySIPId(int orientation, int sipID) {
        String IMType = "";

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (sipID) {

            case 0:
                IMType = IM_ALPHABET;
                break;

            case 1:
            case 2:
            case 10:
            case 11:
            case 15:
            case 16:
                IMType = IM_SYMBOL;
                break;

            case 3:
            case 9:
                IMType = IM_PP;
                break;

            case 7:
                IMType = IM_ST;
                break;

            case 4:
                IMType = IM_ZY;
                break;

            case 6:
                IMType = IM_PY;
                break;

            case 5:
                IMType = IM_CJ;
                break;

            case 8:
                IMType = IM_CP_SYMBOL;
                break;

            case 13:
                IMType = IM_TALVATIX;
                break;
            case 14:
                IMType = IM_TALVATIX_SYMBOL;
                break;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (sipID) {

            case 7:
            case 17:
            case 21:
                IMType = IM_PP;
                break;

            case 10:
            case 11:
                IMType = IM_ZY;
                break;

            case 8:
            case 9:
                IMType = IM_CJ;
                break;

            case 1:
            case 2:
                IMType = IM_ALPHABET;
                break;

            case 12:
            case 13:
                IMType = IM_PY;
                break;

            case 15:
                IMType = IM_ST;
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 23:
            case 27:
                IMType = IM_SYMBOL;
                break;

            case 18:
            case 19:
            case 20:
                IMType = IM_CP_SYMBOL;
                break;

            case 25:
                IMType = IM_TALVATIX;
                break;
            case 26:
                IMType = IM_TALVATIX_SYMBOL;
                break;

            }
        }

        return IMType;
    }

    /**
     * Maps a keyboard id to its layout type, split by orientation in the same way as
     * getIMTypeBySIPId. The two tables do not cover the same ids: portrait id 5 and landscape id
     * 15 have the IM type SYMBOL but yield an empty layout type here.
     */
    public static String getSIPTypeBySIPId(int orientation, int sipID) {
        String SIPType = "";

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (sipID) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 14:
            case 16:
                SIPType = SIP_QWERTY;
                break;

            case 9:
                SIPType = SIP_PP_HIGH;
                break;

            case 11:
                SIPType = SIP_12KEY;
                break;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (sipID) {

            case 7:
                SIPType = SIP_PP_NORMAL;
                break;

            case 17:
                SIPType = SIP_PP_HIGH;
                break;

            case 21:
                SIPType = SIP_PP_DAIL;
                break;

            case 1:
            case 4:
            case 8:
            case 10:
            case 12:
            case 19:
            case 23:
            case 27:
                SIPType = SIP_12KEY;
                break;

            case 2:
            case 3:
            case 6:
            case 9:
            case 11:
            case 13:
            case 15:
            case 18:
            case 20:
            case 25:
            case 26:
                SIPType = SIP_QWERTY;
                break;
            }
        }

        return SIPType;
    }

    /**
     * Name-to-code map and its inverse; both start empty and are filled together by initKeycodeMap
     * on the first lookup.
     */
    private static final HashMap<String, Integer> IME_KEYCODE_MAP = new HashMap<String, Integer>();
    private static final HashMap<Integer, String> REVERSE_KEYCODE_MAP = new HashMap<Integer, String>();
    /**
     * Locale-name to bit-index maps for Latin and Talvatix locales; each stays null until
     * initKeyboardBitMap builds it from the shared settings tables.
     */
    public static HashMap<String, Integer> IME_LATING_KEYBOARD_BIT_MAP = null;
    public static HashMap<String, Integer> IME_TALVATIX_KEYBOARD_BIT_MAP = null;

    /**
     * Refills both maps when either one is empty, then derives the reverse map from the forward
     * one. Every code in the table is distinct, so the reverse map has exactly one name per code,
     * and getKeyNameByCode and getKeyCodeByName round-trip for every listed key.
     */
    private static void initKeycodeMap() {
        if (IME_KEYCODE_MAP.isEmpty() || REVERSE_KEYCODE_MAP.isEmpty()) {
            IME_KEYCODE_MAP.put("KEYCODE_SHIFT", -1);
            IME_KEYCODE_MAP.put("KEYCODE_SYM_SIP", -2);
            IME_KEYCODE_MAP.put("KEYCODE_SETTINGS", -3);
            IME_KEYCODE_MAP.put("KEYCODE_CLOSE_SIP", -4);
            IME_KEYCODE_MAP.put("KEYCODE_DOTCOM", -7);
            IME_KEYCODE_MAP.put("KEYCODE_T9", -8);
            IME_KEYCODE_MAP.put("KEYCODE_PHONE_PAUSE", -9);
            IME_KEYCODE_MAP.put("KEYCODE_PHONE_WAIT", -10);
            IME_KEYCODE_MAP.put("KEYCODE_ABC_SIP", -11);
            IME_KEYCODE_MAP.put("KEYCODE_PAGE", -12);
            IME_KEYCODE_MAP.put("KEYCODE_ACCENT", -14);
            IME_KEYCODE_MAP.put("KEYCODE_GLOBAL_LANG_SWITCH", -16);
            IME_KEYCODE_MAP.put("KEYCODE_ARROW_UP", -18);
            IME_KEYCODE_MAP.put("KEYCODE_ARROW_DOWN", -19);
            IME_KEYCODE_MAP.put("KEYCODE_ARROW_LEFT", -20);
            IME_KEYCODE_MAP.put("KEYCODE_ARROW_RIGHT", -21);
            IME_KEYCODE_MAP.put("KEYCODE_CAPS", -22);
            IME_KEYCODE_MAP.put("KEYCODE_VOICEINPUT", -23);
            IME_KEYCODE_MAP.put("KEYCODE_LANG_N_VOICE", -24);
            IME_KEYCODE_MAP.put("KEYCODE_KEYBOARD_TAB", -26);
            IME_KEYCODE_MAP.put("KEYCODE_HWKB_SYM_SIP", -27);
            IME_KEYCODE_MAP.put("KEYCODE_NOT_A_KEY", -98);
            IME_KEYCODE_MAP.put("KEYCODE_STROKE1", 49);
            IME_KEYCODE_MAP.put("KEYCODE_STROKE2", 50);
            IME_KEYCODE_MAP.put("KEYCODE_STROKE3", 51);
            IME_KEYCODE_MAP.put("KEYCODE_STROKE4", 52);
            IME_KEYCODE_MAP.put("KEYCODE_STROKE5", 53);
            IME_KEYCODE_MAP.put("KEYCODE_PY_SEPARATOR", 239);
            IME_KEYCODE_MAP.put("KEYCODE_SYMB_MATH", -52);
            IME_KEYCODE_MAP.put("KEYCODE_SYMB_OTHER", -54);
            IME_KEYCODE_MAP.put("KEYCODE_SYMB_WIDTH", -55);
            IME_KEYCODE_MAP.put("KEYCODE_CANGJIE_MODE", -56);
            IME_KEYCODE_MAP.put("KEYCODE_STROKE_WILDCHAR", -57);
            IME_KEYCODE_MAP.put("KEYCODE_HWR_SCREEN_SWITCH", -58);
            IME_KEYCODE_MAP.put("KEYCODE_HWR_CONTINUOUS_EN_NUM", -59);
            IME_KEYCODE_MAP.put("KEYCODE_SYMB_PUNCTUATION", -61);
            IME_KEYCODE_MAP.put("KEYCODE_DELETE", 8);
            IME_KEYCODE_MAP.put("KEYCODE_ENTER", 10);
            IME_KEYCODE_MAP.put("KEYCODE_SPACE", 32);
            IME_KEYCODE_MAP.put("KEYCODE_FH_QUESTION", 65311);
            IME_KEYCODE_MAP.put("KEYCODE_FH_PERIOD", 12290);
            IME_KEYCODE_MAP.put("KEYCODE_FH_COMMA", 65292);
            IME_KEYCODE_MAP.put("KEYCODE_FH_ELLIPSIS", 8230);
            IME_KEYCODE_MAP.put("KEYCODE_FH_EXCLAMATION", 65281);
            IME_KEYCODE_MAP.put("KEYCODE_2ND_LAYER_SETTINGS", -28);
            IME_KEYCODE_MAP.put("KEYCODE_SMILEY_N_SYM", -30);
            IME_KEYCODE_MAP.put("KEYCODE_VOICE_N_PERIOD", -31);
            IME_KEYCODE_MAP.put("KEYCODE_SMILEY", -33);

            for (Map.Entry<String, Integer> set : IME_KEYCODE_MAP.entrySet()) {
                String key = set.getKey();
                Integer keycode = set.getValue();
                REVERSE_KEYCODE_MAP.put(keycode, key);
            }
        }
    }

    /**
     * Returns the name for a key code, or an empty string when the code is not in the table.
     */
    public static String getKeyNameByCode(int keycode) {
        initKeycodeMap();

        if (REVERSE_KEYCODE_MAP.containsKey(keycode)) {
             return REVERSE_KEYCODE_MAP.get(keycode);
        } else {
            return "";
        }
    }

    /**
     * An unknown name yields the same code as the KEYCODE_NOT_A_KEY entry, so a caller cannot tell
     * an unknown name from that key.
     */
    public static int getKeyCodeByName(String keyName) {
        initKeycodeMap();

        if (IME_KEYCODE_MAP.containsKey(keyName)) {
            return IME_KEYCODE_MAP.get(keyName);
        } else {
            // KEYCODE_NOT_A_KEY
            return -98;
        }
    }

    /**
     * Builds each locale map once, while it is still null, from the name column [i][0] and the bit
     * column [i][1] of the matching settings table. The bit column goes through Integer.parseInt,
     * so a non-numeric entry throws NumberFormatException here. A repeated name overwrites the
     * earlier entry.
     */
    private static void initKeyboardBitMap() {
        if (IME_LATING_KEYBOARD_BIT_MAP == null) {
            IME_LATING_KEYBOARD_BIT_MAP = new HashMap<String, Integer>();
            for (int i = 0; i < HTCIMMData.mSettingsLocaleNumber; ++i) {
                IME_LATING_KEYBOARD_BIT_MAP.put(HTCIMMData.mSettingsLocaleData[i][0],
                        Integer.parseInt(HTCIMMData.mSettingsLocaleData[i][1]));
            }
        }

        if (IME_TALVATIX_KEYBOARD_BIT_MAP == null) {
            IME_TALVATIX_KEYBOARD_BIT_MAP = new HashMap<String, Integer>();
            for (int i = 0; i < HTCIMMData.mSettingsIndicLocaleNumber; ++i) {
                IME_TALVATIX_KEYBOARD_BIT_MAP.put(HTCIMMData.mSettingsIndicLocaleData[i][0],
                        Integer.parseInt(HTCIMMData.mSettingsIndicLocaleData[i][1]));
            }
        }
    }

    /**
     * Messages placed in the single Error cell by getErrorCursor; callers tell failures apart only
     * by this text.
     */
    static final String ERROR_IME_NOT_RUNNING = "no HTCIME instance or shared data.";
    static final String ERROR_IME_NOT_VISIBLE = "SIP is not active.";
    static final String ERROR_SIP_NOT_READY = "SIP is not ready.";
    static final String ERROR_KEY_NOT_FOUND = "the specified key is not found.";

    static final String ERROR_ILLEGAL_ARGUMENT = "illegal argument(s).";

    /**
     * Runs its checks in this order: service running, view visible, current keyboard is a
     * KeyboardView, that view shown. It returns the error for the first check that fails, and only
     * delegates the lookup to the keyboard view when all of them pass. A null or empty result from
     * the view becomes the key-not-found error, so the caller always receives at least one row.
     */
    public static MatrixCursor queryKeyAndAccentedPosByText(String keyName) {
        initKeycodeMap();
        MatrixCursor result;
        if (!isHTCIMERunning()) {
            result = getErrorCursor(ERROR_IME_NOT_RUNNING);
        } else if (!isHTCIMEVisable()) {
            result = getErrorCursor(ERROR_IME_NOT_VISIBLE);
        } else {
            IHTCSIP HTCSip = HTCIMMData.mCurrSIP;

            // Only a KeyboardView can answer key position lookups, so any other current keyboard
            // is reported with the not-running error.
            if (HTCSip == null || !(HTCSip instanceof KeyboardView)) {
                result = getErrorCursor(ERROR_IME_NOT_RUNNING);
            } else {
                if (!((KeyboardView)HTCSip).isShown()) {
                    result = getErrorCursor(ERROR_SIP_NOT_READY);
                } else {
                    result = ((KeyboardView)HTCSip).queryKeyAndAccentedPosByText(keyName);

                    if (result == null || result.getCount() == 0) {
                        result = getErrorCursor(ERROR_KEY_NOT_FOUND);
                    }

                }
            }
        }

        return result;
    }
    /**
     * Each row carries a keyboard name and a checked flag of 1 or 0; the _id cell is left null.
     */
    private static final String[] INTERNATIONAL_KEYBOARD_COLUMNS = { "KEYBOARD_NAME", "CHECKED", "_id" };

    /**
     * Lists every supported keyboard kind together with whether it is enabled. The supported kinds
     * come from CustomizeUtil.mZHSIP after getIMESettingsData refreshes it, with the Latin and
     * Talvatix bits always added. The enabled state comes from the saved kind mask and the two
     * saved locale masks.
     */
    public static MatrixCursor queryInternationalKeyboards(Context context) {
        CustomizeUtil.getIMESettingsData(context);
        // bit 0 is Latin, bit 6 (64) is Talvatix
        int mSupportLanguage = CustomizeUtil.mZHSIP + 1 + 64;
        // Indexed by bit number minus one, so bits 1 to 5 of the kind masks map to these names in
        // this order, the same order as zh_type from index 1.
        String[] mSupportIMMStr = new String[] {
                IM_PP, IM_ZY, IM_CJ, IM_PY, IM_ST
        };
        MatrixCursor result = new MatrixCursor(INTERNATIONAL_KEYBOARD_COLUMNS);
        SharedPreferences sharedPreferences = SIPUtils.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        // The kind mask is read as an Integer and the locale masks as Longs; a stored value of
        // another type makes these casts throw ClassCastException.
        int status = (Integer) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_sips, "Latin");
        long enableLanguage = (Long) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_eime_langs, "English");
        long enableTalvatix = (Long) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_talvatix_langs, "");
        // Walks bits 0 to 6 of mSupportLanguage, where j is always 1. Bit 0 adds one row per Latin
        // locale and bit 6 adds one row per Talvatix locale. Bits 1 to 5 each add a single row named
        // by mSupportIMMStr[i - 1]. For example, if mZHSIP is 2, mSupportLanguage is 2 + 1 + 64 =
        // 67, so bits 0, 1 and 6 are set and the Latin locales, HANDWRITING and the Talvatix locales
        // are listed.
        for (int i = 0, j = 1; i < 7; i++) {
            if ((j << i & mSupportLanguage) != 0) {
                if (i == 0) {
                    for (int n = 0; n < HTCIMMData.mSettingsLocaleNumber; n++) {
                        Object[] row = new Object[INTERNATIONAL_KEYBOARD_COLUMNS.length];
                        row[0] = HTCIMMData.mSettingsLocaleData[n][0];
                        // A Latin locale is checked only when the Latin kind bit is set in status
                        // and the locale's own bit is set in enableLanguage. For example, a locale
                        // with bit index 3 tests mask 8: with enableLanguage 10 (binary 1010) it
                        // is checked, and with 5 (binary 101) it is not.
                        if ((j << i & status) != 0) {
                            // The 1L literal keeps the shift in long arithmetic, so bit indexes up
                            // to 63 reach the long mask; an int shift would wrap at 32.
                            if (((1L << Integer.parseInt(HTCIMMData.mSettingsLocaleData[n][1])) & enableLanguage) != 0) {
                                row[1] = 1;
                            } else {
                                row[1] = 0;
                            }

                        } else {
                            row[1] = 0;
                        }
                        result.addRow(row);
                    }
                }else if (6 == i){
                    for (int n = 0; n < HTCIMMData.mSettingsIndicLocaleNumber; n++) {
                        Object[] row = new Object[INTERNATIONAL_KEYBOARD_COLUMNS.length];
                        row[0] = HTCIMMData.mSettingsIndicLocaleData[n][0];
                        if ((j << i & status) != 0) {
                            // Uses the same rule as the Latin branch, but the Indic locale table
                            // and the Talvatix mask are used, and bit 6 of status is the gate.
                            if (((1L << Integer.parseInt(HTCIMMData.mSettingsIndicLocaleData[n][1])) & enableTalvatix) != 0) {
                                row[1] = 1;
                            } else {
                                row[1] = 0;
                            }
                        } else {
                            row[1] = 0;
                        }
                        result.addRow(row);
                    }
                }else {
                    // Each input-method kind gets exactly one row, checked straight from its own
                    // bit in status, with no locale mask involved.
                    Object[] row = new Object[INTERNATIONAL_KEYBOARD_COLUMNS.length];
                    row[0] = mSupportIMMStr[i - 1];

                    if ((j << i & status) != 0) {
                        row[1] = 1;
                    } else {
                        row[1] = 0;
                    }
                    result.addRow(row);
                }
            }
        }
        return result;
    }

    /**
     * Single-row result; the _id cell is left null, as in the international list.
     */
    private static final String[] CURRENT_KEYBOARD_COLUMN = {
        "KEYBOARD_NAME", "_id"
    };

    /**
     * Kind names indexed by bit number in the saved kind mask: bit 0 is Latin and bits 1 to 5 are
     * the input methods. The array names the current kind here and, matched case-insensitively,
     * maps names back to bits in setInternationalKeyboards.
     */
    public static final String[] zh_type = { "Latin", IM_PP, IM_ZY, IM_CJ,
        IM_PY, IM_ST };

    /**
     * Reports the default keyboard, read from the _def preference keys. A name is produced only on
     * an exact single-bit match: status must equal 1, 64 or a single zh_type bit, and the chosen
     * locale mask must equal one locale's bit. Otherwise the name cell stays null, but the row is
     * still added.
     */
    public static MatrixCursor queryCurrentInternationalKeyboard(Context context) {
        CustomizeUtil.getIMESettingsData(context);
        SIPSwitcherMapInfo mSIPSwitcherMapInfo = SIPSwitcherMapInfo
                .getSIPSwitcherMapInfo(context);
        LanguageMapInfo[]  mArrayLanguageMapInfo = null;
        SharedPreferences sharedPreferences = SIPUtils.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        int status = (Integer) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_sips_def, "");
        long latin = (Long) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_eime_langs_def, "");
        long talvatix = (Long) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_talvatix_langs_def, "");

        MatrixCursor result = new MatrixCursor(CURRENT_KEYBOARD_COLUMN);
        // One row array is filled by whichever branch matches, and it is added exactly once after
        // the branches.
        Object[] row = new Object[CURRENT_KEYBOARD_COLUMN.length];
        // 1 is the Latin bit, 64 the Talvatix bit
        if (status == 1) {
            // Keeps the display name of the entry whose bit equals the whole mask. For example, an
            // entry with IMMID 5 matches only when latin is exactly 32; a mask with two bits set
            // matches no entry.
            mArrayLanguageMapInfo = mSIPSwitcherMapInfo.getLanguageMapInfo(0);
            for (LanguageMapInfo languageMapInfo : mArrayLanguageMapInfo) {
                if ((1L << languageMapInfo.getIMMID()) == latin) {
                    row[0] = languageMapInfo.getSettingDisplay();
                }
            }

        } else if (status == 64) {
            mArrayLanguageMapInfo = mSIPSwitcherMapInfo.getLanguageMapInfo(2);
            for (LanguageMapInfo languageMapInfo : mArrayLanguageMapInfo) {
                if ((1L << languageMapInfo.getIMMID()) == talvatix) {
                    row[0] = languageMapInfo.getSettingDisplay();
                }
            }

        } else {
            // Compares status with each single bit. For example, status 8 equals 1 << 3 and gives
            // zh_type[3], CHANGJIE, while a status with two bits set matches nothing.
            for (int i = 0; i < zh_type.length; i++) {
                if (1 << i == status) {
                    row[0] = zh_type[i];
                }
            }
        }

        result.addRow(row);
        return result;
    }

    private static final String[] ERROR_COLUMN = { "Error" };

    /**
     * Wraps a message in a one-row, one-column cursor, so errors and results come back through the
     * same return type.
     */
    public static final MatrixCursor getErrorCursor(String errorMessage) {
        MatrixCursor result = new MatrixCursor(ERROR_COLUMN);
        Object[] row = new Object[ERROR_COLUMN.length];

        row[0] = errorMessage;
        result.addRow(row);
        return result;
    }

    /**
     * True only when the service instance, the current input method and the current keyboard all
     * exist. Every live query checks this first, and isHTCIMEVisable depends on it because it
     * reads the instance's view field without a null check.
     */
    private static boolean isHTCIMERunning() {
        return (HTCIMEService.peekInstance() != null) && (HTCIMMData.mCurrIM != null) && (HTCIMMData.mCurrSIP != null);
    }

    /**
     * Requires the input view to exist and the static visibility flag to be set; it must only be
     * called after isHTCIMERunning has confirmed a service instance.
     */
    private static boolean isHTCIMEVisable() {
        HTCIMEService ime = HTCIMEService.peekInstance();

        return (ime.mHTCIMMView != null) && HTCIMMView.getIMMViewVisible();
    }

    /**
     * Columns of the single row that describes the active keyboard: visibility, layout type,
     * language display, input-method type and keyboard name.
     */
    private static final String[] IME_STATUS_COLUMNS = {
            "SIP_SHOW_HIDE", "SIP_STATUS", "SIP_LANG", "SIP_IM", "SIP_NAME"
    };

    /**
     * Unlike the other live queries, this one does not require visibility: a hidden keyboard is
     * reported as HIDE rather than as an error.
     */
    public static MatrixCursor queryImeStatus() {
        MatrixCursor result;
        if (!isHTCIMERunning()) {
            result = getErrorCursor(ERROR_IME_NOT_RUNNING);
        } else {
            HTCIMEService ime = HTCIMEService.peekInstance();
            IHTCSIP sip = HTCIMMData.mCurrSIP;

            if (sip == null) {
                result = getErrorCursor(ERROR_IME_NOT_RUNNING);
            } else {
                boolean visible = (ime.mHTCIMMView == null) ? false : HTCIMMView.getIMMViewVisible();
                int orientation = HTCIMMData.mOrientation;
                // All three names come from the same orientation and id, so they describe one
                // keyboard; an id missing from one of the tables yields an empty cell, not an
                // error.
                int sipId = sip.getSIPData().sipID;

                String SIPName = HTCIMMData.getSIPNameBySIPId(orientation, sipId);
                String SIPType = SmartRecoderUtil.getSIPTypeBySIPId(orientation, sipId);
                String IMType = SmartRecoderUtil.getIMTypeBySIPId(orientation, sipId);
                String lang = ime.getSIPSwitcher().getCurSIPDisplay();

                // a single-character language display is reported as CHS or CHT
                boolean isSpecZhuyinSIP = IMType.equals(IM_TALVATIX) || IMType.equals(IM_TALVATIX_SYMBOL);
                // A language display that is a single character is reported as CHS when the
                // default locale's country is CN, and as CHT otherwise. Talvatix layouts keep their
                // display unchanged.
                if (lang.length() == 1 && !isSpecZhuyinSIP) {
                    boolean isCN = Locale.getDefault().getCountry().equalsIgnoreCase("CN");
                    if (isCN) {
                        lang = "CHS";
                    } else {
                        lang = "CHT";
                    }
                }

                result = new MatrixCursor(IME_STATUS_COLUMNS);
                // The values follow the order of IME_STATUS_COLUMNS, so the two arrays must be
                // changed together.
                result.addRow(
                        new Object[] {
                                visible ? "SHOW" : "HIDE",
                                        SIPType,
                                        lang,
                                        IMType,
                                        SIPName
                        });
            }

        }
        return result;

    }

    /**
     * Values of the Status column returned by queryWCLStatus.
     */
    public interface WCL_STATUS {
        int HIDE = 1;
        int EMPTY = 2;
        int SHOW = 3;
        int FULL = 4;
    }

    private static final String[] COUNT_COLUMN = {
            "Count"
    };

    /**
     * Returns the candidate count when at least one candidate surface is shown: the candidates
     * view, the default candidate window or the full list. It calls expandFullWCL on the current
     * input method before counting. The count is then clamped to one less than MAX_WCL_COUNT; with
     * a limit of 100 and 150 candidates, for example, 99 is reported.
     */
    public static MatrixCursor queryWCLCount() {
        MatrixCursor result = null;
        if (!isHTCIMERunning()) {
            result = getErrorCursor(ERROR_IME_NOT_RUNNING);
        } else if (!isHTCIMEVisable()) {
            result = getErrorCursor(ERROR_IME_NOT_VISIBLE);
        } else {
            HTCIMEService ime = HTCIMEService.peekInstance();

            CandidateViewWindow mCandidateViewWindow = ime.mHTCIMMView
                    .getDefaultCandidateViewWindow();

            if (!ime.isCandidatesViewShown()
                    && !mCandidateViewWindow.isShowingAndVisible()
                    && !ime.mHTCIMMView.getFullWCLVisible()) {
                result = getErrorCursor(ERROR_NO_WCL);
            } else {
                result = new MatrixCursor(COUNT_COLUMN);
                Object[] row = new Object[COUNT_COLUMN.length];

                HTCIMMData.mCurrIM.expandFullWCL();
                row[0] = Math.min(HTCIMMData.mCurrIM.getWCLCount(0, false),
                        HTCIMMData.MAX_WCL_COUNT - 1);
                result.addRow(row);
            }
        }

        return result;
    }

    private static final String[] WCL_STATUS_COLUMN = {
            "Status"
    };

    /**
     * Errors for the case where no candidate surface is shown: queryWCLCount uses the first, and
     * the text-position, button and scroll methods use the second.
     */
    static final String ERROR_NO_WCL = "no WCL.";
    static final String ERROR_NO_CANDIDATE = "no candidate.";

    /**
     * Classifies the candidate list in precedence order: HIDE when no surface is shown, then EMPTY
     * when the count is zero, then FULL when the full list is visible, and SHOW otherwise. A
     * hidden list is therefore reported as HIDE even when candidates exist.
     */
    public static MatrixCursor queryWCLStatus() {
        MatrixCursor result = null;
        if (!isHTCIMERunning()) {
            result = getErrorCursor(ERROR_IME_NOT_RUNNING);
        } else if (!isHTCIMEVisable()) {
            result = getErrorCursor(ERROR_IME_NOT_VISIBLE);
        } else {
            result = new MatrixCursor(WCL_STATUS_COLUMN);
            HTCIMEService ime = HTCIMEService.peekInstance();
            Object[] row = new Object[WCL_STATUS_COLUMN.length];

            CandidateViewWindow mCandidateViewWindow = ime.mHTCIMMView
                    .getDefaultCandidateViewWindow();
            // The count is read before the visibility checks but is only used once a surface is
            // known to be shown.
            int wclCount = HTCIMMData.mCurrIM.getWCLCount(0, false);

            if (!ime.isCandidatesViewShown()
                    && !mCandidateViewWindow.isShowingAndVisible()
                    && !ime.mHTCIMMView.getFullWCLVisible()) {
                row[0] = WCL_STATUS.HIDE;

            } else if (wclCount == 0) {
                row[0] = WCL_STATUS.EMPTY;

            } else {
                row[0] = (ime.mHTCIMMView.getFullWCLVisible()) ? WCL_STATUS.FULL
                        : WCL_STATUS.SHOW;

            }
            result.addRow(row);

        }

        return result;
    }

    /**
     * Index is 1-based, and the positions are screen coordinates of each candidate's centre,
     * stored as floats.
     */
    private static final String[] WCL_POS_ENTRY_COLUMN = {
            "Index", "Text", "Pos_X", "Pos_Y"
    };

    /**
     * Lists the candidates on screen together with their centre positions. When the full list is
     * visible, only its lines in view are covered; otherwise the default candidate window is
     * walked from index 0. In both cases the walk stops at the first empty text, so fewer rows
     * than candidates can be returned.
     */
    public static MatrixCursor queryWCLTextPos() {
        MatrixCursor result = null;
        if (!isHTCIMERunning()) {
            result = getErrorCursor(ERROR_IME_NOT_RUNNING);
        } else if (!isHTCIMEVisable()) {
            result = getErrorCursor(ERROR_IME_NOT_VISIBLE);
        } else {
            HTCIMEService ime = HTCIMEService.peekInstance();
            int wclCount = HTCIMMData.mCurrIM.getWCLCount(0, false);
            CandidateViewWindow mCandidateViewWindow = ime.mHTCIMMView
                    .getDefaultCandidateViewWindow();

            if (!ime.isCandidatesViewShown()
                    && !mCandidateViewWindow.isShowingAndVisible()
                    && !ime.mHTCIMMView.getFullWCLVisible()) {
                result = getErrorCursor(ERROR_NO_CANDIDATE);
            } else {
                result = new MatrixCursor(WCL_POS_ENTRY_COLUMN);
                if (ime.mHTCIMMView.getFullWCLVisible()) {
                    FullWCL fullWCL = ime.mHTCIMMView.getFullWCL();
                    int visibleLineNum = fullWCL.getVisibleLineNum();
                    int totalLineCount = fullWCL.getTotalLineCount();
                    int startLine = fullWCL.getCurrentLine();
                    int endLine = (startLine + visibleLineNum) > totalLineCount ? totalLineCount
                            : (startLine + visibleLineNum);
                    int startIndex = fullWCL.getLineStartIdx(startLine);
                    int endIndex = (endLine == totalLineCount) ? wclCount - 1
                            : fullWCL.getLineStartIdx(endLine) - 1;

                    for (int i = startIndex; i <= endIndex; i++) {
                        String text = fullWCL.getCandidateTextByIdx(i);
                        if (text.equals("")) {
                            break;
                        }
                        Point pt = fullWCL.getCandCenterOfScreenByIdx(i);
                        Object[] row = new Object[WCL_POS_ENTRY_COLUMN.length];
                        row[0] = (i + 1);
                        // Angle brackets are removed from full-list text only; text from the
                        // candidate window is reported unchanged.
                        row[1] = text.replace("<", "").replace(">", "");
                        row[2] = (float) pt.x;
                        row[3] = (float) pt.y;
                        result.addRow(row);
                    }
                } else {
                    // Iterates up to the full count and relies on the empty-text break to stop the
                    // walk earlier.
                    for (int i = 0; i < wclCount; i++) {
                        String text = mCandidateViewWindow
                                .getCandidateTextByIdx(i);
                        if (text.equals("")) {
                            break;
                        }
                        Point pt = mCandidateViewWindow
                                .getCandCenterOfScreenByIdx(i);
                        Object[] row = new Object[WCL_POS_ENTRY_COLUMN.length];
                        row[0] = (i + 1);
                        row[1] = text;
                        row[2] = (float) pt.x;
                        row[3] = (float) pt.y;
                        result.addRow(row);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Describes one candidate-list button: its type, whether it is enabled and its position, which
     * stays at (-1, -1) until the constructor sets it.
     */
    public static class WCLButtonStatus {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_DROPDOWN = 1;
        public static final int TYPE_CLOSE = 2;
        public static final int TYPE_MAX = 3;
        /**
         * Indexed by type: TYPE_UNKNOWN gives "unknown", TYPE_DROPDOWN gives "expand" and
         * TYPE_CLOSE gives "close".
         */
        static final String Name[] = {
                "unknown", "expand", "close"
        };

        int mType = TYPE_UNKNOWN;
        boolean mEnable = false;
        Point mPosition = new Point(-1, -1);

        /**
         * Copies x and y into the object's own Point rather than keeping a Point from the caller.
         */
        public WCLButtonStatus(int t, boolean e, int x, int y) {
            mType = t;
            mEnable = e;
            mPosition.x = x;
            mPosition.y = y;
        }

        /**
         * Types at or above TYPE_MAX fall back to the "unknown" name.
         */
        public String getName() {
            if (mType >= TYPE_MAX) {
                return Name[TYPE_UNKNOWN];
            }
            return Name[mType];
        }

        /**
         * Returns the held Point itself, so a caller that changes it also changes this status.
         */
        public Point getPosition() {
            return mPosition;
        }
    }

    private static final String[] WCL_BUTTON_ENTRY_COLUMN = {
            "Name", "Enable", "Pos_X", "Pos_Y"
    };

    /**
     * Reports the buttons of whichever list is shown, preferring the full list when it is visible.
     * Unlike queryWCLStatus, an empty count is treated as an error here rather than as a state.
     * Positions are written as ints, unlike the float positions from queryWCLTextPos.
     */
    public static MatrixCursor queryWCLButtonStatus() {
        MatrixCursor result = null;
        if (!isHTCIMERunning()) {
            result = getErrorCursor(ERROR_IME_NOT_RUNNING);
        } else if (!isHTCIMEVisable()) {
            result = getErrorCursor(ERROR_IME_NOT_VISIBLE);
        } else {
            HTCIMEService ime = HTCIMEService.peekInstance();
            int wclCount = HTCIMMData.mCurrIM.getWCLCount(0, false);
            CandidateViewWindow mCandidateViewWindow = ime.mHTCIMMView
                    .getDefaultCandidateViewWindow();
            if (wclCount == 0 || (!ime.isCandidatesViewShown()
                    && !mCandidateViewWindow.isShowingAndVisible()
                    && !ime.mHTCIMMView.getFullWCLVisible())) {
                result = getErrorCursor(ERROR_NO_CANDIDATE);
            } else {
                ArrayList<WCLButtonStatus> mArray = (ime.mHTCIMMView
                        .getFullWCLVisible()) ? ime.mHTCIMMView.getFullWCL()
                        .getWCLButtonStatus() : mCandidateViewWindow
                        .getWCLButtonStatus();

                result = new MatrixCursor(WCL_BUTTON_ENTRY_COLUMN);
                for (WCLButtonStatus status : mArray) {
                    Object[] row = new Object[WCL_BUTTON_ENTRY_COLUMN.length];
                    row[0] = status.getName();
                    row[1] = status.mEnable;
                    row[2] = status.mPosition.x;
                    row[3] = status.mPosition.y;
                    result.addRow(row);
                }
            }
        }

        return result;
    }

    /**
     * Returned when the requested direction has no further page.
     */
    static final String ERROR_CAN_NOT_SCROLL = "can not scroll up/down.";

    /**
     * Requests a page turn on the full candidate list. args must hold exactly one string, "1" for
     * next or "2" for previous; anything else, including null, gives the illegal-argument error.
     * The page change is posted to run later, and null is returned on success, so a null result
     * means the request was queued.
     */
    public static MatrixCursor setWCLScroll(String[] args) {
        MatrixCursor result = null;
        if (!isHTCIMERunning()) {
            result = getErrorCursor(ERROR_IME_NOT_RUNNING);
        } else if (!isHTCIMEVisable()) {
            result = getErrorCursor(ERROR_IME_NOT_VISIBLE);
        } else {
            HTCIMEService ime = HTCIMEService.peekInstance();
            int wclCount = HTCIMMData.mCurrIM.getWCLCount(0, false);
            CandidateViewWindow mCandidateViewWindow = ime.mHTCIMMView
                    .getDefaultCandidateViewWindow();
            if (wclCount == 0 || (!ime.isCandidatesViewShown()
                    && !mCandidateViewWindow.isShowingAndVisible()
                    && !ime.mHTCIMMView.getFullWCLVisible())) {
                result = getErrorCursor(ERROR_NO_CANDIDATE);
            } else {
                if (args == null || args.length != 1
                        || !(args[0].equals("1") || args[0].equals("2"))) {
                    result = getErrorCursor(ERROR_ILLEGAL_ARGUMENT);
                } else {
                    // The full list is used for scrolling even when only the candidate window is
                    // shown; hasNextPrevPage decides whether the request is accepted.
                    final FullWCL fullWCL = ime.mHTCIMMView.getFullWCL();
                    // This parse cannot throw, because the argument was already checked to be "1"
                    // or "2".
                    int direction = Integer.parseInt(args[0]);

                    if (direction == SCROLL_NEXT
                            && fullWCL.hasNextPrevPage(true)) {
                        fullWCL.post(new Runnable() {

                            @Override
                            public void run() {
                                fullWCL.nextPage();
                            }

                        });
                    } else if (direction == SCROLL_PREVIOUS
                            && fullWCL.hasNextPrevPage(false)) {
                        fullWCL.post(new Runnable() {

                            @Override
                            public void run() {
                                fullWCL.prePage();
                            }

                        });
                    } else {
                        result = getErrorCursor(ERROR_CAN_NOT_SCROLL);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks up a Latin locale's bit index, building the maps on first use; -1 means the name is
     * not a Latin locale.
     */
    private static int getLatingMapingBit(String langName) {
        initKeyboardBitMap();
        if (IME_LATING_KEYBOARD_BIT_MAP.containsKey(langName)) {
            return IME_LATING_KEYBOARD_BIT_MAP.get(langName);
        } else {
            return -1;
        }
    }

    /**
     * Returns the Talvatix bit index for a locale name, or -1 if the name is unknown.
     */
    private static int getTalvatixMapingBit(String langName) {
        initKeyboardBitMap();
        if (IME_TALVATIX_KEYBOARD_BIT_MAP.containsKey(langName)) {
            return IME_TALVATIX_KEYBOARD_BIT_MAP.get(langName);
        } else {
            return -1;
        }
    }

    /**
     * Looks up a kind name in zh_type, ignoring case, so "pinyin" gives 4; -1 means nothing
     * matched.
     */
    private static int getZhMapingBit(String langName) {
        int position = -1;

        for (int i = 0; i < zh_type.length; i++) {
            if (langName.equalsIgnoreCase(zh_type[i])) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Applies "name,value" entries to the saved masks: a non-zero value enables the named locale
     * or kind, and 0 disables it. The three masks are read, changed in memory and written back
     * once at the end. A MODIFIED flag is then set to 1 if it was below 1. Entries that do not
     * split into exactly two parts are skipped.
     */
    public static void setInternationalKeyboards(Context context, String[] values) {
        CustomizeUtil.getIMESettingsData(context);
        SharedPreferences sharedPreferences = SIPUtils.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        int status = (Integer) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_sips, "Latin");
        long enableLantinLangs = (Long) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_eime_langs, "English");
        long enableTalvatix = (Long) SPUtils.spGet(sharedPreferences, resources, R.string.keyboard_sipswitch_settings_talvatix_langs, "");

        for (int i = 0; i < values.length; i++) {
            String keyValue = values[i];

            String[] elements = keyValue.split(",");
            if (elements.length != 2) {
                continue;
            }
            String langName = elements[0];

            // A value that fails to parse stays -1, and every branch below requires value >= 0, so
            // such an entry is logged and otherwise ignored.
            int value = -1;
            try {
                value = Integer.parseInt(elements[1]);
            } catch (NumberFormatException e) {
                Log.w("SmartRecoderUtil", "NumberFormatException occurred in setInternationalKeyboards(): ", e);
            }
            int latinMapingBit = getLatingMapingBit(langName);
            int talvatixMapingBit = getTalvatixMapingBit(langName);
            // A Latin locale name takes precedence over a Talvatix name, and Chinese input-method
            // names are only tried when neither matches.
            if (value >= 0 && latinMapingBit >= 0) {
                if (value != 0) {
                    // For example, a locale with bit index 4 and value 1 sets 16 in the mask, and
                    // value 0 clears that bit with ~16.
                    enableLantinLangs |= 1L << latinMapingBit;
                } else {
                    enableLantinLangs &= ~(1L << latinMapingBit);
                }
            } else if (value >= 0 && talvatixMapingBit >= 0) {
                if (value != 0) {
                    enableTalvatix |= 1L << talvatixMapingBit;
                } else {
                    enableTalvatix &= ~(1L << talvatixMapingBit);
                }
            }else {
                int zhMapingBit = getZhMapingBit(langName);
                // A "Latin" entry that reaches this branch sets or clears bit 0 of status, but the
                // recompute after the loop overrides bit 0 from the Latin locale mask.
                if (value >= 0 && zhMapingBit >= 0) {
                    if (value != 0) {
                        status |= 1 << zhMapingBit;
                    } else {
                        status &= ~(1 << zhMapingBit);
                    }
                }
            }
        }

        // Latin bit (1) follows whether any Latin language is enabled
        if (enableLantinLangs > 0L){
            status |= 1;
        }else {
            status &= ~1;
        }

        // Talvatix bit (0x40) follows whether any Talvatix language is enabled
        if (enableTalvatix > 0L) {
            status |= 0x40;
        } else {
            status &= ~0x40;
        }
        // The kind mask is saved as an int and the locale masks as longs, matching the casts used
        // when they are read back.
        SPUtils.spPut(sharedPreferences, resources,
                R.string.keyboard_sipswitch_settings_sips, status);
        SPUtils.spPut(sharedPreferences, resources,
                R.string.keyboard_sipswitch_settings_eime_langs, enableLantinLangs);
        SPUtils.spPut(sharedPreferences, resources,
                R.string.keyboard_sipswitch_settings_talvatix_langs, enableTalvatix);
        // The MODIFIED flag is written through its own editor with apply, which saves to disk
        // asynchronously.
        int migrated = sharedPreferences.getInt("MODIFIED", 0);
        if (migrated < 1) {
            sharedPreferences.edit().putInt("MODIFIED", 1)
                    .apply();
        }
    }
}
