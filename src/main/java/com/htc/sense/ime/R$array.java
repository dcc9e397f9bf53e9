package com.htc.sense.ime;

/**
 * Each constant is the resource ID of one array resource, such as a string, integer or typed
 * array. Callers read the array through Resources by this ID. Like every static final int, the
 * value is copied into the calling classes when they compile, so changing it needs a full rebuild.
 */
public final class R$array {

    public static final int HtcDeviceDefault = 2131492872;
    public static final int alias_locale_codes = 2131492873;
    public static final int alias_locale_names = 2131492874;
    public static final int arabic = 2131492875;
    public static final int armenian = 2131492876;
    public static final int autocompletetextview_backgrounds = 2131492877;
    public static final int bangla = 2131492878;
    public static final int bulgarian = 2131492879;
    public static final int cangjie = 2131492880;
    public static final int catalan = 2131492881;
    public static final int categoryFourProgressBarArray = 2131492882;
    public static final int categoryFour_color_table = 2131492883;
    public static final int categoryOneProgressBarArray = 2131492884;
    public static final int categoryOne_color_table = 2131492885;
    public static final int categoryThreeProgressBarArray = 2131492886;
    public static final int categoryThree_color_table = 2131492887;
    public static final int categoryTwoProgressBarArray = 2131492888;
    public static final int categoryTwo_color_table = 2131492889;
    public static final int click_vibration = 2131492890;
    public static final int color_table = 2131492891;
    public static final int croatian = 2131492892;
    public static final int czech = 2131492893;
    public static final int dam_layout_array = 2131492894;
    public static final int dam_orientation_array = 2131492895;
    public static final int danish = 2131492896;
    public static final int device_type = 2131492897;
    public static final int dutch = 2131492898;
    public static final int emoji_list_8_flight = 2131492899;
    public static final int emoji_list_8_nature = 2131492900;
    public static final int emoji_list_8_reminder = 2131492901;
    public static final int emoji_list_8_smiley = 2131492902;
    public static final int emoji_list_8_symbol = 2131492903;
    public static final int emoji_list_emotion = 2131492904;
    public static final int emoji_list_flight = 2131492905;
    public static final int emoji_list_nature = 2131492906;
    public static final int emoji_list_reminder = 2131492907;
    public static final int emoji_list_smiley = 2131492908;
    public static final int emoji_list_symbol = 2131492909;
    public static final int english = 2131492910;
    public static final int english_uk = 2131492911;
    public static final int estonian = 2131492912;
    public static final int farsi = 2131492913;
    public static final int file_processer_functions = 2131492914;
    public static final int finnish = 2131492915;
    public static final int french = 2131492916;
    public static final int german = 2131492917;
    public static final int greek = 2131492918;
    public static final int gujarati = 2131492919;
    public static final int handwriting = 2131492920;
    public static final int hebrew = 2131492921;
    public static final int hindi = 2131492922;
    public static final int htc_user_word = 2131492923;
    public static final int htcbutton_drawables = 2131492924;
    public static final int hungarian = 2131492925;
    public static final int hwkb_accent_mapping_az_generic = 2131492926;
    public static final int hwkb_accent_mapping_others_generic = 2131492927;
    public static final int hwkb_cid_def_lang_mapping = 2131492928;
    public static final int hwkb_cid_lang_list_mapping = 2131492929;
    public static final int hwkb_cid_list = 2131492930;
    public static final int hwkb_keycode = 2131492931;
    public static final int hwkb_keycode2cj_idx = 2131492932;
    public static final int hwkb_keycode2nordic_idx = 2131492933;
    public static final int hwkb_keycode2py_idx = 2131492934;
    public static final int hwkb_keycode2rus_idx = 2131492935;
    public static final int hwkb_keycode2stroke_idx = 2131492936;
    public static final int hwkb_keycode2wwe_idx = 2131492937;
    public static final int hwkb_keycode2xt9_cj_idx = 2131492938;
    public static final int hwkb_keycode2xt9_fra_idx = 2131492939;
    public static final int hwkb_keycode2xt9_ger_idx = 2131492940;
    public static final int hwkb_keycode2xt9_nordic_idx = 2131492941;
    public static final int hwkb_keycode2xt9_py_idx = 2131492942;
    public static final int hwkb_keycode2xt9_rus_idx = 2131492943;
    public static final int hwkb_keycode2xt9_stroke_idx = 2131492944;
    public static final int hwkb_keycode2xt9_wwe_idx = 2131492945;
    public static final int hwkb_keycode2xt9_zy_idx = 2131492946;
    public static final int hwkb_keycode2zy_idx = 2131492947;
    public static final int hwkb_keycode_multitapKey_rus = 2131492948;
    public static final int hwkb_keycode_multitapKeylist_rus = 2131492949;
    public static final int hwkb_layout_bopomo = 2131492950;
    public static final int hwkb_layout_ell = 2131492951;
    public static final int hwkb_layout_nor = 2131492952;
    public static final int hwkb_layout_rus = 2131492953;
    public static final int hwkb_layout_wwe = 2131492954;
    public static final int hwkb_zh_cid_list = 2131492955;
    public static final int ime_voice_soundwave_radius = 2131492956;
    public static final int indonesian = 2131492957;
    public static final int input_type_name = 2131492958;
    public static final int input_type_value = 2131492959;
    public static final int italian = 2131492960;
    public static final int kannada = 2131492961;
    public static final int kazakh = 2131492962;
    /**
     * This ID and the other entries marked out of sequence are lower than their alphabetical
     * neighbours. The IDs are not ordered by name, so code must not work out one array's ID from
     * another's by adding or subtracting.
     */
    public static final int kb_zh_cangjie_type_entries = 2131492870;
    public static final int kb_zh_cangjie_type_value = 2131492963;
    public static final int kb_zh_input_type_entries = 2131492871;
    public static final int kb_zh_input_type_entries_cid = 2131492964;
    public static final int kb_zh_input_type_values_cid = 2131492965;
    /**
     * The entries and values arrays are separate resources with unrelated IDs. Code that pairs
     * them by position expects both arrays to have the same length and order. Any item added to
     * one must be added at the same place in the other.
     */
    public static final int keyboard_chinese_language_entries = 2131492864;
    public static final int keyboard_chinese_language_values = 2131492966;
    public static final int keyboard_handwriting_color_entries = 2131492865;
    public static final int keyboard_handwriting_color_values = 2131492967;
    public static final int keyboard_handwriting_mode_entries = 2131492866;
    public static final int keyboard_handwriting_mode_values = 2131492968;
    public static final int keyboard_handwriting_settings_submission_entry = 2131492969;
    public static final int keyboard_handwriting_settings_submission_value = 2131492970;
    public static final int keyboard_types_entry = 2131492971;
    public static final int keyboard_types_entry_half = 2131492972;
    public static final int keyboard_types_values = 2131492973;
    public static final int keyboard_types_values_half = 2131492974;
    public static final int keyboard_zhuyin_inputmode_entries = 2131492867;
    public static final int keyboard_zhuyin_inputmode_values = 2131492975;
    /**
     * The layout template arrays come in pairs: a plain one and one with the _padding suffix.
     * Renaming one without the other breaks any lookup that builds the padded name from the plain
     * one.
     */
    public static final int l_height_template_3_rows = 2131492976;
    public static final int l_height_template_3_rows_padding = 2131492977;
    public static final int l_height_template_4_rows = 2131492978;
    public static final int l_height_template_5_rows = 2131492979;
    public static final int l_height_template_5_rows_padding = 2131492980;
    public static final int l_row_template_10_key_rus_row5 = 2131492981;
    public static final int l_row_template_10_key_rus_row5_padding = 2131492982;
    public static final int l_row_template_10_keys = 2131492983;
    public static final int l_row_template_10_keys_func_l_r = 2131492984;
    public static final int l_row_template_10_keys_func_l_r_padding = 2131492985;
    public static final int l_row_template_10_keys_padding = 2131492986;
    public static final int l_row_template_11_keys = 2131492987;
    public static final int l_row_template_11_keys_func_l_r = 2131492988;
    public static final int l_row_template_11_keys_padding = 2131492989;
    public static final int l_row_template_4_keys = 2131492990;
    public static final int l_row_template_4_keys_padding = 2131492991;
    public static final int l_row_template_6_keys = 2131492992;
    public static final int l_row_template_9_keys = 2131492993;
    public static final int l_row_template_9_keys_narrow = 2131492994;
    public static final int l_row_template_9_keys_narrow_padding = 2131492995;
    public static final int l_row_template_9_keys_padding = 2131492996;
    public static final int l_row_template_landscape_handwriting = 2131492997;
    public static final int l_row_template_landscape_handwriting_padding = 2131492998;
    public static final int latin_language_list = 2131492999;
    public static final int latvian = 2131493000;
    public static final int lithuanian = 2131493001;
    public static final int malay = 2131493002;
    public static final int malayalam = 2131493003;
    public static final int marathi = 2131493004;
    public static final int multipleColorThemes = 2131493005;
    public static final int talvatix_language_list = 2131493006;
    public static final int norwegian = 2131493007;
    public static final int od_download_description_package_map = 2131493008;
    public static final int oriya = 2131493009;
    public static final int p_height_template_2_rows = 2131493010;
    public static final int p_height_template_2_rows_padding = 2131493011;
    public static final int p_height_template_4_rows = 2131493012;
    public static final int p_height_template_4_rows_padding = 2131493013;
    public static final int p_height_template_5_rows = 2131493014;
    public static final int p_height_template_5_rows_narrow = 2131493015;
    public static final int p_height_template_5_rows_narrow_padding = 2131493016;
    public static final int p_height_template_5_rows_padding = 2131493017;
    public static final int p_row_template_10_key_rus_row5 = 2131493018;
    public static final int p_row_template_10_key_rus_row5_padding = 2131493019;
    public static final int p_row_template_10_keys = 2131493020;
    public static final int p_row_template_10_keys_func_l_r = 2131493021;
    public static final int p_row_template_10_keys_func_l_r_padding = 2131493022;
    public static final int p_row_template_10_keys_padding = 2131493023;
    public static final int p_row_template_10_keys_zy = 2131493024;
    public static final int p_row_template_10_keys_zy_padding = 2131493025;
    public static final int p_row_template_11_keys = 2131493026;
    public static final int p_row_template_11_keys_padding = 2131493027;
    public static final int p_row_template_3_keys = 2131493028;
    public static final int p_row_template_3_keys_padding = 2131493029;
    public static final int p_row_template_4_keys_12key = 2131493030;
    public static final int p_row_template_4_keys_12key_padding = 2131493031;
    public static final int p_row_template_5_keys = 2131493032;
    public static final int p_row_template_5_keys_padding = 2131493033;
    public static final int p_row_template_6_keys = 2131493034;
    public static final int p_row_template_6_keys_12key4 = 2131493035;
    public static final int p_row_template_6_keys_emoji = 2131493036;
    public static final int p_row_template_6_keys_equal = 2131493037;
    public static final int p_row_template_6_keys_equal_padding = 2131493038;
    public static final int p_row_template_6_keys_func_l_r = 2131493039;
    public static final int p_row_template_6_keys_func_l_r_padding = 2131493040;
    public static final int p_row_template_6_keys_padding = 2131493041;
    public static final int p_row_template_6_keys_stroke4 = 2131493042;
    public static final int p_row_template_6_keys_stroke4_padding = 2131493043;
    public static final int p_row_template_8_keys_12key4 = 2131493044;
    public static final int p_row_template_8_keys_12key4_latin = 2131493045;
    public static final int p_row_template_8_keys_padding = 2131493046;
    public static final int p_row_template_9_keys = 2131493047;
    public static final int p_row_template_9_keys_equal_padding = 2131493048;
    public static final int p_row_template_9_keys_func_l_r = 2131493049;
    public static final int p_row_template_9_keys_func_r = 2131493050;
    public static final int p_row_template_9_keys_func_r_padding = 2131493051;
    public static final int p_row_template_9_keys_padding = 2131493052;
    public static final int pinyin = 2131493053;
    public static final int pixelspermm = 2131493054;
    public static final int polish = 2131493055;
    public static final int portugal = 2131493056;
    public static final int punjabi = 2131493057;
    public static final int romanian = 2131493058;
    public static final int russian = 2131493059;
    public static final int serbian = 2131493060;
    public static final int skinProgressBarArray = 2131493061;
    public static final int slovak = 2131493062;
    public static final int slovenian = 2131493063;
    public static final int sound_effect_entry = 2131493064;
    public static final int sound_effect_value = 2131493065;
    public static final int spanish = 2131493066;
    public static final int st_font_size_levels = 2131492868;
    public static final int stpr_mail_address = 2131493067;
    public static final int stroke = 2131493068;
    public static final int swedish = 2131493069;
    public static final int tabbar_colors = 2131493070;
    public static final int tabbar_drawables = 2131493071;
    public static final int tamil99 = 2131493072;
    public static final int tamilanjal = 2131493073;
    public static final int telugu = 2131493074;
    public static final int thai = 2131493075;
    public static final int turkish = 2131493076;
    public static final int ukrainian = 2131493077;
    public static final int vietnamese = 2131493078;
    public static final int viettel = 2131493079;
    public static final int vietvni = 2131493080;
    public static final int weeklayout_secondary_text = 2131492869;
    public static final int zh_language_list = 2131493081;
    public static final int zhuyin = 2131493082;
    public static final int zy_qwerty_en_char_mapping_array = 2131493083;
    public static final int zy_qwerty_index_symbol_mapping_array = 2131493084;
}
