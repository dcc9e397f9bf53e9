package com.htc.sense.ime;

/**
 * Each constant is a resource ID for one animation resource, passed to the platform's animation
 * loading calls. Java inlines static final int constants into the classes that read them, so these
 * values must not be edited by hand. If they change, every class that uses them must be
 * recompiled, or it will keep the old numbers.
 */
public final class R$anim {

    public static final int common_gallery_filmstrip_entry = 2131034112;
    public static final int fade_in = 2131034113;
    public static final int fade_out = 2131034114;
    public static final int grow_fade_in = 2131034115;
    public static final int htc_input_method_decelerate_interpolator = 2131034116;
    public static final int htc_input_method_enter = 2131034117;
    public static final int htc_input_method_exit = 2131034118;
    public static final int leftmost = 2131034119;
    public static final int mf_fade_in = 2131034120;
    public static final int mf_fade_out = 2131034121;
    public static final int mf_window_enter = 2131034122;
    public static final int mf_window_exit = 2131034123;
    public static final int mf_window_no = 2131034124;
    public static final int popup_fade_in = 2131034125;
    public static final int popup_fade_out = 2131034126;
    public static final int progress_indeterminate_material = 2131034127;
    public static final int progress_indeterminate_rotation_material = 2131034128;
    /**
     * The IDs follow the alphabetical order of the names, so adding an animation shifts the values
     * of the entries after it. Code should refer to the field name and never store the number
     * itself.
     */
    public static final int rightmost = 2131034129;
    public static final int scale_grow_fade_in = 2131034130;
    public static final int scale_grow_fade_in_center = 2131034131;
    public static final int scale_grow_fade_in_east = 2131034132;
    public static final int scale_grow_fade_in_from_bottom = 2131034133;
    public static final int scale_grow_fade_in_from_bottom_east = 2131034134;
    public static final int scale_grow_fade_in_from_bottom_west = 2131034135;
    public static final int scale_grow_fade_in_left = 2131034136;
    public static final int scale_grow_fade_in_right = 2131034137;
    public static final int scale_grow_fade_in_west = 2131034138;
    public static final int scale_shrink_fade_out = 2131034139;
    public static final int scale_shrink_fade_out_center = 2131034140;
    public static final int scale_shrink_fade_out_east = 2131034141;
    public static final int scale_shrink_fade_out_from_bottom = 2131034142;
    public static final int scale_shrink_fade_out_from_bottom_east = 2131034143;
    public static final int scale_shrink_fade_out_from_bottom_west = 2131034144;
    public static final int scale_shrink_fade_out_left = 2131034145;
    public static final int scale_shrink_fade_out_right = 2131034146;
    public static final int scale_shrink_fade_out_west = 2131034147;
    public static final int shrink_fade_out = 2131034148;
    public static final int slide_in_left = 2131034149;
    public static final int slide_in_right = 2131034150;
    public static final int slide_in_right2 = 2131034151;
    public static final int slide_in_up = 2131034152;
    public static final int slide_out_down = 2131034153;
    public static final int slide_out_down_from_expand = 2131034154;
    public static final int tabreorder_enter = 2131034155;
    public static final int tabreorder_exit = 2131034156;
}
