/*
 * Character constants for Tamil text, taken from the Unicode Tamil block (U+0B80 to U+0BFF) and
 * from the Private Use Area. Grouping strings let callers test membership with indexOf and map
 * between sets by position.
 */
package com.talvatix.BaseInputMethod;

public class MNEncodingTamil {
    /**
     * The standard Unicode zero-width non-joiner and zero-width joiner.
     */
    public static final char ZWNJ = '\u200C';
	public static final char ZWJ  = '\u200D';

	public static final char tgv_a  = '\u0B85';
	public static final char tgv_aa = '\u0B86';
	public static final char tgv_i  = '\u0B87';
	public static final char tgv_ii = '\u0B88';
	public static final char tgv_u  = '\u0B89';
	public static final char tgv_uu = '\u0B8A';
	public static final char tgv_e  = '\u0B8E';
	public static final char tgv_ee = '\u0B8F';
	public static final char tgv_ai = '\u0B90';
	public static final char tgv_o  = '\u0B92';
	public static final char tgv_oo = '\u0B93';
	public static final char tgv_au = '\u0B94';
	public static final char tgv_q  = '\u0B83';

	/**
	 * tShortVowels and tLongVowels line up by index: charAt(k) of one pairs with charAt(k) of the
	 * other, for example a with aa and i with ii.
	 */
	public static final String tShortVowels = tgv_a + "" + tgv_i + "" + tgv_u + "" + tgv_e + "" + tgv_o;
	public static final String tLongVowels  = tgv_aa + "" + tgv_ii + "" + tgv_uu + "" + tgv_ee + "" + tgv_oo;
	/**
	 * tVowels leaves out tgv_a, so tVowels.indexOf(tgv_a) is -1.
	 */
	public static final String tVowels      = tgv_aa + "" + tgv_i + "" + tgv_ii + "" + tgv_u + "" + tgv_uu + "" +
	                                          tgv_e + "" + tgv_ee + "" + tgv_ai + "" + tgv_o + "" + tgv_oo + "" + tgv_au;

	public static final char tgc_ka  = '\u0B95';
	public static final char tgc_ca  = '\u0B9A';
	public static final char tgc_tta = '\u0B9F';
	public static final char tgc_ta  = '\u0BA4';
	public static final char tgc_pa  = '\u0BAA';
	public static final char tgc_rra = '\u0BB1';
	public static final char tgc_nga = '\u0B99';
	public static final char tgc_nya = '\u0B9E';
	public static final char tgc_nna = '\u0BA3';
	public static final char tgc_na  = '\u0BA8';
	public static final char tgc_ma  = '\u0BAE';
	public static final char tgc_ya  = '\u0BAF';
	public static final char tgc_ra  = '\u0BB0';
	public static final char tgc_la  = '\u0BB2';
	public static final char tgc_va  = '\u0BB5';
	public static final char tgc_lla = '\u0BB3';
	public static final char tgc_llla = '\u0BB4';
	public static final char tgc_nnna = '\u0BA9';

	/**
	 * tgg_xa and tgg_sri lie in the Private Use Area, so how they display depends on the font.
	 */
	public static final char tgg_ja  = '\u0B9C';
	public static final char tgg_sha = '\u0BB6';
	public static final char tgg_ssa = '\u0BB7';
	public static final char tgg_sa  = '\u0BB8';
	public static final char tgg_ha  = '\u0BB9';
	public static final char tgg_xa  = '\uEF2B';
	public static final char tgg_sri = '\uEF31';

        public static final char tgs_asabove   = '\u0BF8';
        public static final char tgs_credit    = '\u0BF7';
        public static final char tgs_day       = '\u0BF3';
        public static final char tgs_debit     = '\u0BF6';
        public static final char tgs_month     = '\u0BF4';
        public static final char tgs_number    = '\u0BFA';
        public static final char tgs_om        = '\u0BD0';
        public static final char tgs_rupee     = '\u0BF9';
        public static final char tgs_year      = '\u0BF5';

        /**
         * Listed last in tConsos, so membership tests treat it as a consonant.
         */
        public static final char tgm_kaAlt     = '\u0B80';

	/**
	 * tgm_aumark and tgm_pulli are not in tMatras, so indexOf checks against tMatras do not match
	 * them.
	 */
	public static final char tgm_aa     = '\u0BBE';
	public static final char tgm_i      = '\u0BBF';
	public static final char tgm_ii     = '\u0BC0';
	public static final char tgm_u      = '\u0BC1';
	public static final char tgm_uu     = '\u0BC2';
	public static final char tgm_e      = '\u0BC6';
	public static final char tgm_ee     = '\u0BC7';
	public static final char tgm_ai     = '\u0BC8';
	public static final char tgm_o      = '\u0BCA';
	public static final char tgm_oo     = '\u0BCB';
	public static final char tgm_au     = '\u0BCC';
	public static final char tgm_aumark = '\u0BD7';
	public static final char tgm_pulli  = '\u0BCD';

	/**
	 * Private Use Area values with one entry per listed sign; none of them appears in any grouping
	 * string.
	 */
	public static final char tgm_aa_25CC     = '\uE07B';	
	public static final char tgm_i_25CC      = '\uE07C';	
	public static final char tgm_ii_25CC     = '\uE07D';	
	public static final char tgm_u_25CC      = '\uE07E';	
	public static final char tgm_uu_25CC     = '\uE07F';	
	public static final char tgm_e_25CC      = '\uE080';	
	public static final char tgm_ee_25CC     = '\uE081';	
	public static final char tgm_ai_25CC     = '\uE082';	
	public static final char tgm_aumark_25CC = '\uE083';	
	public static final char tgm_pulli_25CC  = '\uE084';

    /**
     * Includes the grantha letters sa, ssa, sha, ja and ha, but not tgg_xa or tgg_sri.
     */
    public static final String tConsos     = tgc_ka + "" + tgc_ca + "" + tgc_tta + "" + tgc_ta + "" + tgc_pa + "" + tgc_rra + "" +
	                                         tgc_nga + "" + tgc_nya + "" + tgc_nna + "" + tgc_na + "" + tgc_ma + "" + tgc_nnna + "" +
						 tgc_ya + "" + tgc_ra + "" + tgc_la + "" + tgc_va + "" + tgc_llla + "" + tgc_lla + "" + tgg_sa + "" +
						 tgg_ssa + "" + tgg_sha + "" + tgg_ja + "" + tgg_ha + "" + tgm_kaAlt;

    /**
     * Lines up with tVowels by index: tVowels.indexOf(tgv_u) is 3, and tMatras.charAt(3) is tgm_u.
     * Both strings hold 11 characters.
     */
    public static final String tMatras     = tgm_aa + "" + tgm_i    + "" + tgm_ii   + "" + tgm_u + "" + tgm_uu + "" +
	                                         tgm_e  + "" + tgm_ee   + "" + tgm_ai   + "" + tgm_o + "" + tgm_oo + "" + tgm_au;
    /**
     * Has four entries and no counterpart for tgv_a, so it lines up with tShortVowels only from
     * index 1.
     */
    public static final String tShortMatras = tgm_i  + "" + tgm_u + "" + tgm_e  + "" + tgm_o;

}
