/*
 * Integer constants used by the TouchPal input code. They cover key codes for the engine's special
 * keys, one-bit masks for fuzzy pinyin pairs, action and status codes, and resource IDs of the
 * keyboard map XML files per layout and input method.
 */
package com.htc.sense.ime.TPIME;

import com.htc.sense.ime.R;

public class TouchPalIMEDef 
{
    //==============================================================================
    //                          TOUCHPAL SIP KEY CODE
    //==============================================================================
    public static final int TPKEY_SEPARATOR = 239;
    /**
     * Special keys run from 255 to 262 with no gaps. TPKEY_MAX equals the last one, the short
     * tone, so it is an inclusive upper bound.
     */
    public static final int TPKEY_DELETE = 255;
    public static final int TPKEY_ENTER = 256;
    public static final int TPKEY_SPACE = 257;
    /**
     * The five tone keys are consecutive, so a tone's index from zero is its code minus 258; for
     * example, the third tone is 260 - 258 = 2.
     */
    public static final int TPKEY_ZY_FIRST_TONE = 258;
    public static final int TPKEY_ZY_SECOND_TONE = 259;
    public static final int TPKEY_ZY_THIRD_TONE = 260;
    public static final int TPKEY_ZY_FOURTH_TONE = 261;
    public static final int TPKEY_ZY_SHORT_TONE = 262;
    public static final int TPKEY_MAX = 262;
    //==============================================================================
    //                      TOUCHPAL SIP KEY CODE - END
    //==============================================================================
    
    public static final int TPKEY_STROKE_WILDCHAR = 57;
    
    //==============================================================================
    //                          TOUCHPAL SIP MOHU MASK
    //==============================================================================
    public static final int TPCPMOHU_PAIR_C_CH_MASK = 1;
    /**
     * Each mask is a single bit, so pairs combine with OR and are tested with AND; for example,
     * C/CH plus Z/ZH is 1 | 4 = 5. Bit 64 is not used by any pair here.
     */
    public static final int TPCPMOHU_PAIR_S_SH_MASK = 2;
    public static final int TPCPMOHU_PAIR_Z_ZH_MASK = 4;
    public static final int TPCPMOHU_PAIR_F_H_MASK = 8;
    public static final int TPCPMOHU_PAIR_N_L_MASK = 16;
    public static final int TPCPMOHU_PAIR_R_L_MASK = 32;
    public static final int TPCPMOHU_PAIR_AN_ANG_MASK = 128;
    public static final int TPCPMOHU_PAIR_EN_ENG_MASK = 256;
    public static final int TPCPMOHU_PAIR_IN_ING_MASK = 512;
    public static final int TPCPMOHU_PAIR_IN_IAN_MASK = 1024;
    public static final int TPCPMOHU_PAIR_IN_UAN_MASK = 2048;
    //==============================================================================
    //                      TOUCHPAL SIP MOHU MASK - END
    //==============================================================================
    
    //==============================================================================
    //                          TOUCHPAL ACTION
    //==============================================================================
    public static final int ACTION_SIP_NONE = 100;
    public static final int ACTION_SIP_UPDATE_STATUS = 101;
    public static final int ACTION_SIP_UPDATE_SPELLING = 102;
    public static final int ACTION_SIP_UPDATE_ZY_TONE_STATUS = 103;
    public static final int ACTION_SIP_MULTIWORD_PHRASE = 104;
    /**
     * ACTION_SIP_ONLY_JIANPIN_SPELLING below has the same value, 105, so the two can't be told
     * apart by value.
     */
    public static final int ACTION_SIP_MAX = 105;
    //==============================================================================
    //                          TOUCHPAL ACTION - END
    //==============================================================================
    public static final int ACTION_SIP_ONLY_JIANPIN_SPELLING = 105;
    
    /**
     * Status codes run from 0, meaning no status, to 4 for an error.
     */
    public static final int TPSTATUS_NONE = 0;
    public static final int TPSTATUS_INVALID_INPUT = 1;
    public static final int TPSTATUS_NO_KEYS = 2;
    public static final int TPSTATUS_INVALID_RESULT = 3;
    public static final int TPSTATUS_ERROR = 4;
    
    //==============================================================================
    //                      TOUCHPAL KEYBOARD MAP
    //==============================================================================
    public static final int TPKB_MAP_PHONE_PY = 2131165295;
    /**
     * Only the qwerty pinyin map takes its ID from the generated R class. The others are literal
     * integers that select the intended XML only while they equal the IDs generated for it.
     */
    public static final int TPKB_MAP_QWERTY_PY = R.xml.tpkb_map_qwerty_py;
    public static final int TPKB_MAP_PHONE_ZY = 2131165362;
    public static final int TPKB_MAP_QWERTY_ZY = 2131165363;
    public static final int TPKB_MAP_PHONE_CJ = 2131165186;
    public static final int TPKB_MAP_QWERTY_RC_CJ = 2131165188;
    public static final int TPKB_MAP_QWERTY_CJ = 2131165187;
    public static final int TPKB_MAP_PHONE_ST = 2131165360;
    //==============================================================================
    //                      TOUCHPAL KEYBOARD MAP - END
    //==============================================================================
    

}
