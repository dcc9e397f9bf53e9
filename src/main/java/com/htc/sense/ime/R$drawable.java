package com.htc.sense.ime;

/**
 * Holds one int constant per drawable entry in the app's resource table. Every value shares the
 * high half 0x7f02. 0x7f is the app's own package, 0x02 is the type slot these drawables occupy,
 * and the low 16 bits are the entry index. So above_shadow = 0x7f020000 is entry 0, and
 * penmenu_prompt_bubble = 0x7f0201ed is entry 0x1ed (493), the highest of the 494 fields declared
 * here. Each value must equal the ID of that name in the resource table packaged with the app. If
 * a value is absent from the table, Resources lookups throw Resources.NotFoundException; if it
 * names another entry, the wrong drawable loads with no error. Each field is a static final int
 * set from a constant, so javac copies the number into every class that reads it. Code built
 * against an old value keeps that value until it is rebuilt, and any field here can serve as a
 * switch case label.
 */
public final class R$drawable
{
    /**
     * Declared first although it sorts last by name. Its value, 0x7f020120, sits between
     * vector_drawable_htcprogressbar_small (0x7f02011f) and listview_listbackground (0x7f020121),
     * and like every value here it is nonzero. Field order in this class says nothing about ID
     * order.
     */
    public static final int zero_dummy_asset = 0x7f020120;
    /**
     * From here to vector_drawable_htcprogressbar_small, the first run takes entries 0x000 to
     * 0x11f in name order, skipping the names that belong to the second run. Adding a name between
     * two of these fields does not give it the ID between theirs.
     */
    public static final int above_shadow = 0x7f020000;
    public static final int action_bar_progress_spinner = 0x7f020001;
    public static final int actionbar_item_background = 0x7f020002;
    /**
     * Each automotive_common_* name has a common_* counterpart without the prefix, at no fixed
     * distance. arrow_down is 0x004 against 0x039, and checkbox_on is 0x007 against 0x046. The
     * counterpart of this one, common_app_bkg_top_src, is in the second run at 0x125.
     */
    public static final int automotive_common_app_bkg_top_src = 0x7f020003;
    public static final int automotive_common_arrow_down = 0x7f020004;
    public static final int automotive_common_b_checkbox_rest = 0x7f020005;
    public static final int automotive_common_b_circle_outer = 0x7f020006;
    public static final int automotive_common_checkbox_on = 0x7f020007;
    public static final int automotive_common_checkbox_rest = 0x7f020008;
    public static final int automotive_common_circle_outer = 0x7f020009;
    public static final int automotive_common_circle_pressed = 0x7f02000a;
    public static final int automotive_common_collect_rest = 0x7f02000b;
    public static final int automotive_common_delete_on = 0x7f02000c;
    public static final int automotive_common_dialogbox_bottom_dark = 0x7f02000d;
    public static final int automotive_common_dialogbox_bottom_medium = 0x7f02000e;
    public static final int automotive_common_dialogbox_center_dark = 0x7f02000f;
    public static final int automotive_common_dialogbox_top_dark = 0x7f020010;
    public static final int automotive_common_radio_rest_dark = 0x7f020011;
    public static final int automotive_common_radio_rest_light = 0x7f020012;
    public static final int background = 0x7f020013;
    public static final int below_shadow = 0x7f020014;
    /**
     * Dark and light versions sit on adjacent IDs with dark first (0x015, 0x016), as
     * grid_selector_* (0x0a2, 0x0a3) and list_selector_* (0x0de, 0x0df) also do. That order comes
     * from the names alone and carries no meaning.
     */
    public static final int button_selector_dark = 0x7f020015;
    public static final int button_selector_light = 0x7f020016;
    public static final int cime_xt9_icon_spell_down_light = 0x7f020017;
    public static final int cime_xt9_icon_spell_up_light = 0x7f020018;
    /**
     * Strokes 1 to 5 hold consecutive IDs 0x019–0x01d, and zhuyin tones 2 to 5 follow at
     * 0x01e–0x021. The visual feedback versions repeat the same layout at 0x022–0x026 and
     * 0x027–0x02a. No tone 1 drawable is declared in this class, so a tone-indexed lookup has
     * nothing to return for tone 1.
     */
    public static final int cime_xt9_icon_stroke1_light = 0x7f020019;
    public static final int cime_xt9_icon_stroke2_light = 0x7f02001a;
    public static final int cime_xt9_icon_stroke3_light = 0x7f02001b;
    public static final int cime_xt9_icon_stroke4_light = 0x7f02001c;
    public static final int cime_xt9_icon_stroke5_light = 0x7f02001d;
    public static final int cime_xt9_icon_zhuyin_tone2_light = 0x7f02001e;
    public static final int cime_xt9_icon_zhuyin_tone3_light = 0x7f02001f;
    public static final int cime_xt9_icon_zhuyin_tone4_light = 0x7f020020;
    public static final int cime_xt9_icon_zhuyin_tone5_light = 0x7f020021;
    public static final int cime_xt9_visualfeedback_stroke1_light = 0x7f020022;
    public static final int cime_xt9_visualfeedback_stroke2_light = 0x7f020023;
    public static final int cime_xt9_visualfeedback_stroke3_light = 0x7f020024;
    public static final int cime_xt9_visualfeedback_stroke4_light = 0x7f020025;
    public static final int cime_xt9_visualfeedback_stroke5_light = 0x7f020026;
    public static final int cime_xt9_visualfeedback_zhuyin_tone2_light = 0x7f020027;
    public static final int cime_xt9_visualfeedback_zhuyin_tone3_light = 0x7f020028;
    public static final int cime_xt9_visualfeedback_zhuyin_tone4_light = 0x7f020029;
    public static final int cime_xt9_visualfeedback_zhuyin_tone5_light = 0x7f02002a;
    public static final int colorpicke_dialog_mosaics = 0x7f02002b;
    public static final int colorpicker_checked = 0x7f02002c;
    /**
     * First field of the second ID run, which climbs from 0x122 in name order up to
     * penmenu_prompt_bubble at 0x1ed. Its fields interleave by name with the first run. This one
     * is 0x122, yet the field above it, colorpicker_checked, is 0x02c, and
     * common_app_bkg_down_dark_src three fields below is 0x02d. So an ID cannot be guessed from
     * the fields around it.
     */
    public static final int common_app_bkg = 0x7f020122;
    public static final int common_app_bkg_dark = 0x7f020123;
    public static final int common_app_bkg_down_dark_src = 0x7f02002d;
    public static final int common_app_bkg_down_full = 0x7f02002e;
    public static final int common_app_bkg_down_full_land = 0x7f02002f;
    public static final int common_app_bkg_down_land_dark_src = 0x7f020030;
    public static final int common_app_bkg_down_land_light_src = 0x7f020031;
    public static final int common_app_bkg_down_land_purelight_src = 0x7f020032;
    public static final int common_app_bkg_down_land_src = 0x7f020033;
    public static final int common_app_bkg_down_light_src = 0x7f020034;
    public static final int common_app_bkg_down_purelight_src = 0x7f020035;
    public static final int common_app_bkg_down_src = 0x7f020036;
    public static final int common_app_bkg_down_src_dark = 0x7f020124;
    public static final int common_app_bkg_top_full = 0x7f020037;
    public static final int common_app_bkg_top_full_land = 0x7f020038;
    public static final int common_app_bkg_top_src = 0x7f020125;
    public static final int common_app_panel_bkg = 0x7f020126;
    public static final int common_arrow_down = 0x7f020039;
    public static final int common_b_button_rest = 0x7f02003a;
    public static final int common_b_checkbox_rest = 0x7f02003b;
    public static final int common_b_circle_outer = 0x7f02003c;
    public static final int common_b_collapse = 0x7f02003d;
    public static final int common_b_div = 0x7f02003e;
    public static final int common_b_div_footer = 0x7f02003f;
    public static final int common_b_div_land = 0x7f020040;
    public static final int common_b_div_land_overlay = 0x7f020041;
    public static final int common_b_expand = 0x7f020042;
    public static final int common_b_inputfield_pressed = 0x7f020043;
    public static final int common_b_inputfield_rest = 0x7f020044;
    public static final int common_btn = 0x7f020127;
    public static final int common_btn_l = 0x7f020128;
    public static final int common_button_rest = 0x7f020045;
    public static final int common_checkbox_on = 0x7f020046;
    public static final int common_checkbox_rest = 0x7f020047;
    public static final int common_circle_outer = 0x7f020048;
    public static final int common_circle_pressed = 0x7f020049;
    public static final int common_collapse = 0x7f02004a;
    public static final int common_collapse_small = 0x7f02004b;
    public static final int common_collect_rest = 0x7f02004c;
    public static final int common_delete_on = 0x7f02004d;
    public static final int common_dialogbox_bottom_bright = 0x7f02004e;
    public static final int common_dialogbox_bottom_dark = 0x7f02004f;
    public static final int common_dialogbox_bottom_medium = 0x7f020050;
    public static final int common_dialogbox_center_bright = 0x7f020051;
    public static final int common_dialogbox_center_dark = 0x7f020052;
    public static final int common_dialogbox_full_bright = 0x7f020053;
    public static final int common_dialogbox_full_dark = 0x7f020054;
    public static final int common_dialogbox_top_bright = 0x7f020055;
    public static final int common_dialogbox_top_dark = 0x7f020056;
    public static final int common_div = 0x7f020057;
    public static final int common_div_footer = 0x7f020058;
    public static final int common_dropdown_background = 0x7f020059;
    public static final int common_expand = 0x7f02005a;
    public static final int common_expand_small = 0x7f02005b;
    public static final int common_flag_on = 0x7f02005c;
    public static final int common_flag_rest = 0x7f02005d;
    public static final int common_focused = 0x7f02005e;
    public static final int common_footer = 0x7f02005f;
    public static final int common_footer_divider = 0x7f020060;
    public static final int common_footer_update = 0x7f020129;
    public static final int common_full_open_on_phone = 0x7f020061;
    public static final int common_gridview_delete = 0x7f020062;
    public static final int common_header = 0x7f020063;
    public static final int common_header_l = 0x7f02012a;
    public static final int common_ic_googleplayservices = 0x7f020064;
    public static final int common_inputfield_full_pressed = 0x7f020065;
    public static final int common_inputfield_full_rest = 0x7f020066;
    public static final int common_inputfield_pressed = 0x7f020067;
    public static final int common_inputfield_rest = 0x7f020068;
    public static final int common_list = 0x7f02012b;
    public static final int common_list_divider = 0x7f020069;
    public static final int common_list_divider_overlay = 0x7f02006a;
    public static final int common_list_item_background = 0x7f02006b;
    public static final int common_list_item_background_activated = 0x7f02006c;
    public static final int common_list_item_gradient = 0x7f02006d;
    public static final int common_list_item_vertical_divider = 0x7f02006e;
    public static final int common_panel = 0x7f02012c;
    public static final int common_panel_dark = 0x7f02012d;
    public static final int common_panel_small = 0x7f02012e;
    public static final int common_panel_small_dark = 0x7f02012f;
    public static final int common_panel_white = 0x7f020130;
    public static final int common_panel_white_radius = 0x7f020131;
    public static final int common_photo_bg = 0x7f020132;
    public static final int common_photo_frame = 0x7f02006f;
    public static final int common_photo_frame_quick_contact_mask = 0x7f020070;
    public static final int common_popupmenu = 0x7f020071;
    public static final int common_popupmenu_arrow = 0x7f020072;
    public static final int common_popupmenu_arrow_land = 0x7f020073;
    public static final int common_popupmenu_left_triangle = 0x7f020074;
    public static final int common_popupmenu_top = 0x7f020075;
    public static final int common_popupmenu_triangle = 0x7f020076;
    public static final int common_preset_frame_pressed = 0x7f020077;
    public static final int common_preset_frame_rest = 0x7f020078;
    public static final int common_radio_rest_dark = 0x7f020079;
    public static final int common_radio_rest_light = 0x7f02007a;
    public static final int common_rating_rest = 0x7f02007b;
    public static final int common_rearrange_frame = 0x7f02007c;
    public static final int common_rearrange_rest = 0x7f02007d;
    public static final int common_scroller = 0x7f02007e;
    public static final int common_scroller_grip = 0x7f02007f;
    public static final int common_settings_1x1 = 0x7f020133;
    /**
     * Sections 1 to 3 hold consecutive IDs 0x134, 0x135 and 0x136. Section n is
     * common_settings_3section_on_1 + n − 1 only while that stays true.
     */
    public static final int common_settings_3section_on_1 = 0x7f020134;
    public static final int common_settings_3section_on_2 = 0x7f020135;
    public static final int common_settings_3section_on_3 = 0x7f020136;
    public static final int common_settings_btn = 0x7f020137;
    public static final int common_settings_panel = 0x7f020138;
    public static final int common_settings_panel_on = 0x7f020139;
    /**
     * Twelve icon variants at 0x080–0x08b and twelve text variants at 0x08c–0x097. Each set covers
     * the states plain, disabled, disabled_focus, focus, normal and pressed, each in dark and
     * light. Name order keeps the dark and light entries of every state adjacent except the plain
     * pair: icon dark is 0x080 and icon light is 0x087.
     */
    public static final int common_signin_btn_icon_dark = 0x7f020080;
    public static final int common_signin_btn_icon_disabled_dark = 0x7f020081;
    public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020082;
    public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020083;
    public static final int common_signin_btn_icon_disabled_light = 0x7f020084;
    public static final int common_signin_btn_icon_focus_dark = 0x7f020085;
    public static final int common_signin_btn_icon_focus_light = 0x7f020086;
    public static final int common_signin_btn_icon_light = 0x7f020087;
    public static final int common_signin_btn_icon_normal_dark = 0x7f020088;
    public static final int common_signin_btn_icon_normal_light = 0x7f020089;
    public static final int common_signin_btn_icon_pressed_dark = 0x7f02008a;
    public static final int common_signin_btn_icon_pressed_light = 0x7f02008b;
    public static final int common_signin_btn_text_dark = 0x7f02008c;
    public static final int common_signin_btn_text_disabled_dark = 0x7f02008d;
    public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02008e;
    public static final int common_signin_btn_text_disabled_focus_light = 0x7f02008f;
    public static final int common_signin_btn_text_disabled_light = 0x7f020090;
    public static final int common_signin_btn_text_focus_dark = 0x7f020091;
    public static final int common_signin_btn_text_focus_light = 0x7f020092;
    public static final int common_signin_btn_text_light = 0x7f020093;
    public static final int common_signin_btn_text_normal_dark = 0x7f020094;
    public static final int common_signin_btn_text_normal_light = 0x7f020095;
    public static final int common_signin_btn_text_pressed_dark = 0x7f020096;
    public static final int common_signin_btn_text_pressed_light = 0x7f020097;
    public static final int common_stroke = 0x7f02013a;
    public static final int common_switch_outer = 0x7f020098;
    public static final int common_switch_outer_dark = 0x7f020099;
    public static final int common_switch_rest = 0x7f02009a;
    public static final int common_switch_rest_dark = 0x7f02009b;
    public static final int common_switch_thumb = 0x7f02009c;
    public static final int common_tab_div = 0x7f02009d;
    public static final int common_tab_two_left = 0x7f02013b;
    public static final int common_tab_two_right = 0x7f02013c;
    public static final int common_three_center = 0x7f02013d;
    public static final int common_three_left = 0x7f02013e;
    public static final int common_three_right = 0x7f02013f;
    public static final int common_timer_tumblers = 0x7f02009e;
    public static final int common_updates_dark = 0x7f02009f;
    public static final int common_updates_light = 0x7f0200a0;
    public static final int common_widget_inputfield_bar = 0x7f020140;
    public static final int common_widget_outline_dark = 0x7f020141;
    public static final int common_widget_outline_dark_lg = 0x7f020142;
    public static final int footerbkg = 0x7f0200a1;
    public static final int grid_selector_dark = 0x7f0200a2;
    public static final int grid_selector_light = 0x7f0200a3;
    public static final int homepersonalize_icon_btn_selected_dark = 0x7f0200a4;
    public static final int htc_common_app_bkg = 0x7f020143;
    public static final int htc_common_b_div = 0x7f020144;
    public static final int htc_common_b_div_land = 0x7f020145;
    public static final int htc_common_div = 0x7f020146;
    public static final int htc_common_list_divider = 0x7f020147;
    public static final int htc_common_preset_frame_pressed = 0x7f020148;
    public static final int htc_common_preset_frame_rest = 0x7f020149;
    public static final int htc_icon_btn_add_dark = 0x7f02014a;
    public static final int htcdatetimepicker_background = 0x7f0200a5;
    public static final int htcdrawer_arrow = 0x7f0200a6;
    public static final int htcedittext_inputfield_dark = 0x7f0200a7;
    public static final int htcedittext_inputfield_light = 0x7f0200a8;
    public static final int htclistitemseparator = 0x7f0200a9;
    public static final int htcpreference_seekbar_progress = 0x7f0200aa;
    public static final int htcprogress = 0x7f0200ab;
    public static final int htcprogress_actionbar = 0x7f0200ac;
    public static final int htcprogress_b = 0x7f0200ad;
    /**
     * Name order places the categories as four, one, three, two on rising IDs: 0x0ae, 0x0af,
     * 0x0b0, 0x0b1 here, then again at 0x0b2–0x0b5 and at 0x0b7–0x0ba. So base + n does not give
     * category n. Map each category to its own field.
     */
    public static final int htcprogress_b_category_four = 0x7f0200ae;
    public static final int htcprogress_b_category_one = 0x7f0200af;
    public static final int htcprogress_b_category_three = 0x7f0200b0;
    public static final int htcprogress_b_category_two = 0x7f0200b1;
    public static final int htcprogress_category_four = 0x7f0200b2;
    public static final int htcprogress_category_one = 0x7f0200b3;
    public static final int htcprogress_category_three = 0x7f0200b4;
    public static final int htcprogress_category_two = 0x7f0200b5;
    public static final int htcprogress_full = 0x7f0200b6;
    public static final int htcprogress_full_category_four = 0x7f0200b7;
    public static final int htcprogress_full_category_one = 0x7f0200b8;
    public static final int htcprogress_full_category_three = 0x7f0200b9;
    public static final int htcprogress_full_category_two = 0x7f0200ba;
    public static final int htcprogress_medium = 0x7f0200bb;
    public static final int htcprogress_small = 0x7f0200bc;
    public static final int htcspinner = 0x7f0200bd;
    public static final int htcthumb = 0x7f0200be;
    public static final int htcthumb_b = 0x7f0200bf;
    public static final int ic_plusone_medium_off_client = 0x7f0200c0;
    public static final int ic_plusone_small_off_client = 0x7f0200c1;
    public static final int ic_plusone_standard_off_client = 0x7f0200c2;
    public static final int ic_plusone_tall_off_client = 0x7f0200c3;
    public static final int icon_btn_add_dark = 0x7f0200c4;
    public static final int icon_btn_cancel_dark_s = 0x7f0200c5;
    public static final int icon_btn_contact_card_dark = 0x7f0200c6;
    public static final int icon_btn_done_dark = 0x7f0200c7;
    public static final int icon_btn_done_light = 0x7f0200c8;
    public static final int icon_btn_fit_screen_dark = 0x7f0200c9;
    public static final int icon_btn_full_screen_dark = 0x7f0200ca;
    public static final int icon_btn_menu_dark = 0x7f0200cb;
    public static final int icon_btn_people_light = 0x7f0200cc;
    public static final int icon_btn_previous_dark = 0x7f0200cd;
    public static final int icon_btn_up_dark_xl = 0x7f0200ce;
    public static final int icon_btn_update_dark = 0x7f0200cf;
    public static final int icon_indicator_loading = 0x7f0200d0;
    public static final int icon_indicator_loading_s = 0x7f0200d1;
    public static final int icon_indicator_scroll_up_dark_s = 0x7f0200d2;
    public static final int icon_launcher_keyboard = 0x7f0200d3;
    public static final int ime_hwr_penpower_icon_backspace_light = 0x7f0200d4;
    public static final int ime_hwr_penpower_icon_fit_screen_light = 0x7f0200d5;
    public static final int ime_hwr_penpower_icon_full_screen_light = 0x7f0200d6;
    public static final int ime_hwr_penpower_icon_mode_all_dark = 0x7f0200d7;
    public static final int ime_hwr_penpower_visualfeedback_pattern_light = 0x7f0200d8;
    public static final int ime_icon_arrow_down = 0x7f02014b;
    public static final int ime_icon_arrow_left = 0x7f02014c;
    public static final int ime_icon_arrow_right = 0x7f02014d;
    public static final int ime_icon_arrow_up = 0x7f02014e;
    public static final int ime_icon_backspace = 0x7f02014f;
    public static final int ime_icon_cancel = 0x7f020150;
    public static final int ime_icon_caplock = 0x7f020151;
    public static final int ime_icon_enter = 0x7f020152;
    public static final int ime_icon_expand = 0x7f020153;
    public static final int ime_icon_hwr_expand = 0x7f020154;
    public static final int ime_icon_hwr_manual_delete = 0x7f020155;
    public static final int ime_icon_hwr_manual_submit = 0x7f020156;
    public static final int ime_icon_hwr_pen = 0x7f020157;
    public static final int ime_icon_hwr_shrink = 0x7f020158;
    public static final int ime_icon_language_switch = 0x7f020159;
    public static final int ime_icon_page_dot = 0x7f02015a;
    public static final int ime_icon_page_down = 0x7f02015b;
    public static final int ime_icon_page_up = 0x7f02015c;
    public static final int ime_icon_qwerty_pad = 0x7f02015d;
    public static final int ime_icon_setting = 0x7f02015e;
    public static final int ime_icon_setting_l = 0x7f02015f;
    public static final int ime_icon_shift = 0x7f020160;
    public static final int ime_icon_smile = 0x7f020161;
    public static final int ime_icon_space = 0x7f020162;
    public static final int ime_icon_tab_emotion = 0x7f020163;
    public static final int ime_icon_tab_flight = 0x7f020164;
    public static final int ime_icon_tab_nature = 0x7f020165;
    public static final int ime_icon_tab_reminder = 0x7f020166;
    public static final int ime_icon_tab_smiley = 0x7f020167;
    public static final int ime_icon_tab_symbol = 0x7f020168;
    public static final int ime_icon_tab_timer = 0x7f020169;
    public static final int ime_icon_voice = 0x7f02016a;
    public static final int ime_icon_voice_l = 0x7f02016b;
    public static final int ime_key_bg = 0x7f02016c;
    /**
     * Strokes 1 to 5 are consecutive at 0x16d–0x171, and their visual feedback copies are at
     * 0x176–0x17a. The ime_zy_tone 2 to 5 entries are at 0x183–0x186, and their feedback copies
     * are at 0x17c–0x17f. These share no fixed distance with the cime_xt9_* set: stroke1 gives
     * 0x16d − 0x019 = 0x154, while tone2 gives 0x183 − 0x01e = 0x165. Neither set can be computed
     * from the other.
     */
    public static final int ime_stroke1 = 0x7f02016d;
    public static final int ime_stroke2 = 0x7f02016e;
    public static final int ime_stroke3 = 0x7f02016f;
    public static final int ime_stroke4 = 0x7f020170;
    public static final int ime_stroke5 = 0x7f020171;
    public static final int ime_visualfeedback_bg = 0x7f020172;
    public static final int ime_visualfeedback_setting = 0x7f020173;
    public static final int ime_visualfeedback_smile = 0x7f020174;
    public static final int ime_visualfeedback_space_0 = 0x7f020175;
    public static final int ime_visualfeedback_stroke1 = 0x7f020176;
    public static final int ime_visualfeedback_stroke2 = 0x7f020177;
    public static final int ime_visualfeedback_stroke3 = 0x7f020178;
    public static final int ime_visualfeedback_stroke4 = 0x7f020179;
    public static final int ime_visualfeedback_stroke5 = 0x7f02017a;
    public static final int ime_visualfeedback_voice = 0x7f02017b;
    public static final int ime_visualfeedback_zy_tone2 = 0x7f02017c;
    public static final int ime_visualfeedback_zy_tone3 = 0x7f02017d;
    public static final int ime_visualfeedback_zy_tone4 = 0x7f02017e;
    public static final int ime_visualfeedback_zy_tone5 = 0x7f02017f;
    public static final int ime_voice_button = 0x7f0200d9;
    public static final int ime_voice_icon_mic = 0x7f020180;
    public static final int ime_voice_progress = 0x7f020181;
    public static final int ime_voice_wave = 0x7f020182;
    public static final int ime_zy_tone2 = 0x7f020183;
    public static final int ime_zy_tone3 = 0x7f020184;
    public static final int ime_zy_tone4 = 0x7f020185;
    public static final int ime_zy_tone5 = 0x7f020186;
    public static final int inset_list_divider = 0x7f0200da;
    public static final int inset_list_divider_dark = 0x7f0200db;
    public static final int internet_picker_frame = 0x7f0200dc;
    public static final int key_icon_shift_toggle = 0x7f0200dd;
    public static final int list_selector_background_pressed = 0x7f020187;
    public static final int list_selector_dark = 0x7f0200de;
    public static final int list_selector_light = 0x7f0200df;
    public static final int listview_listbackground = 0x7f020121;
    public static final int lockscreen_panel = 0x7f0200e0;
    public static final int lockscreen_shadow = 0x7f0200e1;
    public static final int mask_bitmap_repeat = 0x7f0200e2;
    public static final int mask_bitmap_repeat_alpha = 0x7f0200e3;
    public static final int penmenu_fan_action_panel_bg = 0x7f020188;
    public static final int penmenu_fan_action_panel_pressed01 = 0x7f020189;
    public static final int penmenu_fan_base_panel_bg = 0x7f02018a;
    /**
     * Each fan action and menu icon comes as base, _disable and _pressed on three consecutive IDs;
     * clear, for example, is 0x18b, 0x18c and 0x18d. Name order puts _disable before _pressed, so
     * the pressed state is always base + 2 within this block as given.
     */
    public static final int penmenu_fan_ic_action_clear = 0x7f02018b;
    public static final int penmenu_fan_ic_action_clear_disable = 0x7f02018c;
    public static final int penmenu_fan_ic_action_clear_pressed = 0x7f02018d;
    public static final int penmenu_fan_ic_action_invisible = 0x7f02018e;
    public static final int penmenu_fan_ic_action_invisible_disable = 0x7f02018f;
    public static final int penmenu_fan_ic_action_invisible_pressed = 0x7f020190;
    public static final int penmenu_fan_ic_action_redo = 0x7f020191;
    public static final int penmenu_fan_ic_action_redo_disable = 0x7f020192;
    public static final int penmenu_fan_ic_action_redo_pressed = 0x7f020193;
    public static final int penmenu_fan_ic_action_undo = 0x7f020194;
    public static final int penmenu_fan_ic_action_undo_disable = 0x7f020195;
    public static final int penmenu_fan_ic_action_undo_pressed = 0x7f020196;
    public static final int penmenu_fan_ic_action_visible = 0x7f020197;
    public static final int penmenu_fan_ic_action_visible_disable = 0x7f020198;
    public static final int penmenu_fan_ic_action_visible_pressed = 0x7f020199;
    public static final int penmenu_fan_ic_menu_color = 0x7f02019a;
    public static final int penmenu_fan_ic_menu_color_disable = 0x7f02019b;
    public static final int penmenu_fan_ic_menu_color_pressed = 0x7f02019c;
    public static final int penmenu_fan_ic_menu_size = 0x7f02019d;
    public static final int penmenu_fan_ic_menu_size_disable = 0x7f02019e;
    public static final int penmenu_fan_ic_menu_size_pressed = 0x7f02019f;
    public static final int penmenu_fan_ic_menu_style = 0x7f0201a0;
    public static final int penmenu_fan_ic_menu_style_disable = 0x7f0201a1;
    public static final int penmenu_fan_ic_menu_style_pressed = 0x7f0201a2;
    /**
     * The 31 frames 00000 to 00030 hold consecutive IDs 0x1a3 to 0x1c1. With these values, frame n
     * equals penmenu_fan_ink_ripple_black_00000 + n for n from 0 to 30; for example, frame 30 =
     * 0x7f0201a3 + 30 = 0x7f0201c1. That sum holds only while the frames stay contiguous. An n of
     * -1 lands on penmenu_fan_ic_menu_style_pressed (0x1a2), and an n of 31 lands on
     * penmenu_fan_menu_panel_bg (0x1c2), not on another frame.
     */
    public static final int penmenu_fan_ink_ripple_black_00000 = 0x7f0201a3;
    public static final int penmenu_fan_ink_ripple_black_00001 = 0x7f0201a4;
    public static final int penmenu_fan_ink_ripple_black_00002 = 0x7f0201a5;
    public static final int penmenu_fan_ink_ripple_black_00003 = 0x7f0201a6;
    public static final int penmenu_fan_ink_ripple_black_00004 = 0x7f0201a7;
    public static final int penmenu_fan_ink_ripple_black_00005 = 0x7f0201a8;
    public static final int penmenu_fan_ink_ripple_black_00006 = 0x7f0201a9;
    public static final int penmenu_fan_ink_ripple_black_00007 = 0x7f0201aa;
    public static final int penmenu_fan_ink_ripple_black_00008 = 0x7f0201ab;
    public static final int penmenu_fan_ink_ripple_black_00009 = 0x7f0201ac;
    public static final int penmenu_fan_ink_ripple_black_00010 = 0x7f0201ad;
    public static final int penmenu_fan_ink_ripple_black_00011 = 0x7f0201ae;
    public static final int penmenu_fan_ink_ripple_black_00012 = 0x7f0201af;
    public static final int penmenu_fan_ink_ripple_black_00013 = 0x7f0201b0;
    public static final int penmenu_fan_ink_ripple_black_00014 = 0x7f0201b1;
    public static final int penmenu_fan_ink_ripple_black_00015 = 0x7f0201b2;
    public static final int penmenu_fan_ink_ripple_black_00016 = 0x7f0201b3;
    public static final int penmenu_fan_ink_ripple_black_00017 = 0x7f0201b4;
    public static final int penmenu_fan_ink_ripple_black_00018 = 0x7f0201b5;
    public static final int penmenu_fan_ink_ripple_black_00019 = 0x7f0201b6;
    public static final int penmenu_fan_ink_ripple_black_00020 = 0x7f0201b7;
    public static final int penmenu_fan_ink_ripple_black_00021 = 0x7f0201b8;
    public static final int penmenu_fan_ink_ripple_black_00022 = 0x7f0201b9;
    public static final int penmenu_fan_ink_ripple_black_00023 = 0x7f0201ba;
    public static final int penmenu_fan_ink_ripple_black_00024 = 0x7f0201bb;
    public static final int penmenu_fan_ink_ripple_black_00025 = 0x7f0201bc;
    public static final int penmenu_fan_ink_ripple_black_00026 = 0x7f0201bd;
    public static final int penmenu_fan_ink_ripple_black_00027 = 0x7f0201be;
    public static final int penmenu_fan_ink_ripple_black_00028 = 0x7f0201bf;
    public static final int penmenu_fan_ink_ripple_black_00029 = 0x7f0201c0;
    public static final int penmenu_fan_ink_ripple_black_00030 = 0x7f0201c1;
    public static final int penmenu_fan_menu_panel_bg = 0x7f0201c2;
    public static final int penmenu_fan_menu_panel_pressed01 = 0x7f0201c3;
    public static final int penmenu_fan_option_panel_bg = 0x7f0201c4;
    public static final int penmenu_palette_action_delete = 0x7f0201c5;
    public static final int penmenu_palette_action_eraser = 0x7f0201c6;
    public static final int penmenu_palette_action_highlight = 0x7f0201c7;
    public static final int penmenu_palette_action_invisible = 0x7f0201c8;
    public static final int penmenu_palette_action_menu_bkg = 0x7f0201c9;
    public static final int penmenu_palette_action_redo = 0x7f0201ca;
    public static final int penmenu_palette_action_undo = 0x7f0201cb;
    public static final int penmenu_palette_action_unhighlight = 0x7f0201cc;
    public static final int penmenu_palette_action_visible = 0x7f0201cd;
    public static final int penmenu_palette_color_shadow = 0x7f0201ce;
    public static final int penmenu_palette_current_pen_view_ring_bkg = 0x7f0201cf;
    public static final int penmenu_palette_current_pen_view_ring_outer = 0x7f0201d0;
    public static final int penmenu_palette_current_pen_view_ring_pressed = 0x7f0201d1;
    public static final int penmenu_palette_current_pen_view_ring_rest = 0x7f0201d2;
    public static final int penmenu_palette_divider = 0x7f0201d3;
    public static final int penmenu_palette_highlight_color = 0x7f0201d4;
    public static final int penmenu_palette_highlight_color_pressed = 0x7f0201d5;
    public static final int penmenu_palette_highlight_color_rest = 0x7f0201d6;
    public static final int penmenu_palette_highlight_text = 0x7f0201d7;
    public static final int penmenu_palette_indicator_lock = 0x7f0201d8;
    public static final int penmenu_palette_indicator_scrolling_button = 0x7f0201d9;
    public static final int penmenu_palette_indicator_unlock = 0x7f0201da;
    public static final int penmenu_palette_lock_indicator = 0x7f0201db;
    public static final int penmenu_palette_menu_btn_base_outer = 0x7f0201dc;
    public static final int penmenu_palette_menu_btn_base_pressed = 0x7f0201dd;
    public static final int penmenu_palette_menu_btn_base_rest = 0x7f0201de;
    public static final int penmenu_palette_menu_color = 0x7f0201df;
    public static final int penmenu_palette_menu_color_pressed = 0x7f0201e0;
    public static final int penmenu_palette_menu_color_rest = 0x7f0201e1;
    public static final int penmenu_palette_menu_size = 0x7f0201e2;
    public static final int penmenu_palette_menu_size_pressed = 0x7f0201e3;
    public static final int penmenu_palette_menu_size_rest = 0x7f0201e4;
    public static final int penmenu_palette_menu_style = 0x7f0201e5;
    public static final int penmenu_palette_menu_style_pressed = 0x7f0201e6;
    public static final int penmenu_palette_menu_style_rest = 0x7f0201e7;
    public static final int penmenu_palette_option_decrease = 0x7f0201e8;
    public static final int penmenu_palette_option_increase = 0x7f0201e9;
    public static final int penmenu_palette_option_menu_bkg = 0x7f0201ea;
    public static final int penmenu_palette_option_size_bkg = 0x7f0201eb;
    public static final int penmenu_palette_option_tools_bkg = 0x7f0201ec;
    public static final int penmenu_prompt_bubble = 0x7f0201ed;
    public static final int people_detail_photo = 0x7f0200e4;
    public static final int phone_photo_mask = 0x7f0200e5;
    public static final int popupbg_inset = 0x7f0200e6;
    public static final int popupwindow_bubbledrawable = 0x7f0200e7;
    public static final int popupwindow_drawable = 0x7f0200e8;
    public static final int pressed_frame = 0x7f0200e9;
    public static final int section_b_divider = 0x7f0200ea;
    public static final int section_b_divider_top = 0x7f0200eb;
    public static final int section_divider_top = 0x7f0200ec;
    public static final int seekbar_trim = 0x7f0200ed;
    public static final int sense_input_button_base = 0x7f0200ee;
    public static final int sense_input_icon_arrow_down_light = 0x7f0200ef;
    public static final int sense_input_icon_arrow_left_light = 0x7f0200f0;
    public static final int sense_input_icon_arrow_right_light = 0x7f0200f1;
    public static final int sense_input_icon_arrow_up_light = 0x7f0200f2;
    public static final int sense_input_icon_backspace_dark = 0x7f0200f3;
    public static final int sense_input_icon_backspace_light = 0x7f0200f4;
    public static final int sense_input_icon_btn_voice_light = 0x7f0200f5;
    public static final int sense_input_icon_cancel_light = 0x7f0200f6;
    public static final int sense_input_icon_candidate_down_light = 0x7f0200f7;
    public static final int sense_input_icon_candidate_up_light = 0x7f0200f8;
    public static final int sense_input_icon_caplock_light = 0x7f0200f9;
    public static final int sense_input_icon_dot_light = 0x7f0200fa;
    public static final int sense_input_icon_emotion_light = 0x7f0200fb;
    public static final int sense_input_icon_enter_light = 0x7f0200fc;
    public static final int sense_input_icon_flightmode_light = 0x7f0200fd;
    public static final int sense_input_icon_global_2nd_light = 0x7f0200fe;
    public static final int sense_input_icon_keyboard_light = 0x7f0200ff;
    public static final int sense_input_icon_nature_light = 0x7f020100;
    public static final int sense_input_icon_pen_2nd_light = 0x7f020101;
    public static final int sense_input_icon_reminder_light = 0x7f020102;
    public static final int sense_input_icon_settings_2nd_light = 0x7f020103;
    public static final int sense_input_icon_settings_light = 0x7f020104;
    public static final int sense_input_icon_shift_light = 0x7f020105;
    public static final int sense_input_icon_smiley_2nd_light = 0x7f020106;
    public static final int sense_input_icon_smiley_light = 0x7f020107;
    public static final int sense_input_icon_space_light = 0x7f020108;
    public static final int sense_input_icon_symbol_light = 0x7f020109;
    public static final int sense_input_icon_timer_light = 0x7f02010a;
    public static final int sense_input_icon_voice_2nd_light = 0x7f02010b;
    public static final int sense_input_icon_voice_light = 0x7f02010c;
    public static final int sense_input_icon_wcl_down_light = 0x7f02010d;
    public static final int sense_input_visual_feedback_base = 0x7f02010e;
    public static final int sense_input_visualfeedback_setting_light = 0x7f02010f;
    public static final int sense_input_visualfeedback_smiley_light = 0x7f020110;
    public static final int sense_input_visualfeedback_space_0_light = 0x7f020111;
    public static final int sense_input_visualfeedback_voice_light = 0x7f020112;
    public static final int sense_input_voice_progress = 0x7f020113;
    public static final int sense_input_voice_track = 0x7f020114;
    public static final int spinner = 0x7f020115;
    public static final int stat_sys_language_alphabet = 0x7f020116;
    public static final int stat_sys_language_cangjie = 0x7f020117;
    public static final int stat_sys_language_pinyin = 0x7f020118;
    public static final int stat_sys_language_zhuyin = 0x7f020119;
    public static final int stat_sys_upload_complete = 0x7f02011a;
    public static final int tips_arrow_shadow = 0x7f02011b;
    public static final int tips_panel_shadow = 0x7f02011c;
    public static final int vector_drawable_htcprogressbar_actionbar = 0x7f02011d;
    public static final int vector_drawable_htcprogressbar_medium = 0x7f02011e;
    public static final int vector_drawable_htcprogressbar_small = 0x7f02011f;

    /**
     * The class has no instance fields, so an instance carries nothing beyond Object. Callers read
     * the static constants directly.
     */
    public R$drawable()
    {
    }
}
