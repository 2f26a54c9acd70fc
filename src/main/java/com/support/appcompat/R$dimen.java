package com.support.appcompat;

/** Resource identifiers. */
public final class R$dimen {
    /**
     * Every value here is an Android resource ID packed as 0xPPTTEEEE: a package byte, a type
     * byte, then a 16-bit entry index. For example, 2131165309 is 0x7F07007D, which gives package
     * 0x7F, type 0x07 and entry 0x7D (125). All constants in this class share the 0x7F07 prefix,
     * and only the entry index differs.
     */
    public static final int bar_height = 2131165309;
    /**
     * These fields are compile-time constants, so javac copies the numbers into every class that
     * reads them instead of loading the field at run time. A caller keeps the values it was
     * compiled against until it is recompiled, so this class only stays in step with the resource
     * table when its callers are rebuilt with it.
     */
    public static final int bar_radius = 2131165310;
    public static final int bar_width = 2131165311;
    /**
     * Entry indices are not consecutive here (125, 126 and 127, then 137). Never derive one ID
     * from another by adding an offset; refer to each entry by its name.
     */
    public static final int button_fill_alpha = 2131165321;
    public static final int checkbox_ripple_bg_radius = 2131165331;
    public static final int circle_padding = 2131165332;
    public static final int click_gesture_guidance_height = 2131165333;
    public static final int click_gesture_guidance_width = 2131165334;
    public static final int core_toolbar_min_height = 2131165364;
    public static final int core_toolbar_normal_menu_padding_left = 2131165365;
    public static final int core_toolbar_normal_menu_padding_right = 2131165366;
    public static final int coui_autocomplete_shadow_size = 2131165475;
    public static final int coui_autocomplete_shadow_size_small = 2131165476;
    public static final int coui_autocomplete_text_size = 2131165477;
    public static final int coui_bordless_btn_stroke_width = 2131165478;
    public static final int coui_btn_checkbox_padding_left = 2131165514;
    public static final int coui_btn_desc_height_min = 2131165515;
    public static final int coui_btn_desc_padding_horizontal = 2131165516;
    public static final int coui_btn_desc_padding_vertical = 2131165517;
    public static final int coui_btn_desc_sub_text_size = 2131165518;
    public static final int coui_btn_desc_text_size = 2131165519;
    public static final int coui_btn_desc_top_margin = 2131165520;
    public static final int coui_btn_drawable_expand_offset = 2131165521;
    public static final int coui_btn_drawable_radius_large = 2131165522;
    public static final int coui_btn_drawable_radius_large_tiny = 2131165523;
    public static final int coui_btn_drawable_radius_small = 2131165524;
    public static final int coui_btn_large_height_min = 2131165528;
    public static final int coui_btn_large_width_min = 2131165529;
    public static final int coui_btn_small_height_min = 2131165531;
    public static final int coui_btn_small_text_size = 2131165532;
    public static final int coui_btn_small_text_size_tiny = 2131165533;
    public static final int coui_btn_small_width_min = 2131165534;
    public static final int coui_btn_text_size = 2131165535;
    public static final int coui_btn_text_size_tiny = 2131165536;
    public static final int coui_button_press_black_alpha = 2131165538;
    public static final int coui_button_radius_offset = 2131165539;
    public static final int coui_checkbox_margin_between_text_drawable = 2131165556;
    public static final int coui_dialog_button_height = 2131165687;
    public static final int coui_dialog_button_summary_text_size = 2131165688;
    public static final int coui_dialog_button_text_size = 2131165689;
    public static final int coui_edit_text_height_min = 2131165717;
    public static final int coui_edit_text_hint_start_padding = 2131165718;
    public static final int coui_edit_text_shake_amplitude = 2131165719;
    public static final int coui_edittext_text_size = 2131165720;
    public static final int coui_float_btn_shadow_blur_r = 2131165757;
    public static final int coui_float_btn_shadow_elevation = 2131165758;
    public static final int coui_float_btn_shadow_light_r = 2131165759;
    public static final int coui_float_btn_shadow_light_y = 2131165760;
    public static final int coui_float_btn_shadow_light_z = 2131165761;
    public static final int coui_input_edit_text_no_title_padding_bottom = 2131165846;
    public static final int coui_input_edit_text_no_title_padding_top = 2131165848;
    public static final int coui_list_dialog_background_blur_radius = 2131165899;
    public static final int coui_list_divider_height = 2131165903;
    public static final int coui_list_item_preferred_height = 2131165909;
    public static final int coui_listview_divider_inset_left = 2131165916;
    public static final int coui_max_end_value_height = 2131165957;
    public static final int coui_max_end_value_width = 2131165958;
    public static final int coui_min_end_value_size = 2131165964;
    public static final int coui_plain_text_content_margin_top = 2131165995;
    public static final int coui_plain_text_padding_side = 2131165996;
    public static final int coui_plain_text_padding_top = 2131165997;
    public static final int coui_plain_text_title_margin_top = 2131165998;
    /**
     * Each corner size has a base name plus _radius and _weight variants, and every one of these
     * is a separate entry with its own ID. Looking up the base name does not return the radius or
     * the weight.
     */
    public static final int coui_round_corner_full = 2131166093;
    public static final int coui_round_corner_l = 2131166094;
    public static final int coui_round_corner_l_radius = 2131166095;
    public static final int coui_round_corner_l_weight = 2131166096;
    public static final int coui_round_corner_m = 2131166097;
    public static final int coui_round_corner_m_radius = 2131166098;
    public static final int coui_round_corner_m_weight = 2131166099;
    public static final int coui_round_corner_s = 2131166100;
    public static final int coui_round_corner_s_radius = 2131166101;
    public static final int coui_round_corner_s_weight = 2131166102;
    public static final int coui_round_corner_xl = 2131166103;
    public static final int coui_round_corner_xl_radius = 2131166104;
    public static final int coui_round_corner_xl_weight = 2131166105;
    public static final int coui_round_corner_xs = 2131166106;
    public static final int coui_round_corner_xs_radius = 2131166107;
    public static final int coui_round_corner_xs_weight = 2131166108;
    public static final int coui_round_corner_xxl = 2131166109;
    public static final int coui_round_corner_xxl_radius = 2131166110;
    public static final int coui_round_corner_xxl_weight = 2131166111;
    public static final int coui_roundimageView_src_width = 2131166112;
    public static final int coui_roundimageview_default_radius = 2131166113;
    /**
     * The shadow IDs ascend with the level inside each group, for example level1 is 0x7F0703F0 and
     * level5 is 0x7F0703F4. The number still carries no link to the level itself, so look up each
     * level by name rather than computing it from level1.
     */
    public static final int coui_shadow_blur_r_level1 = 2131166192;
    public static final int coui_shadow_blur_r_level2 = 2131166193;
    public static final int coui_shadow_blur_r_level3 = 2131166194;
    public static final int coui_shadow_blur_r_level4 = 2131166195;
    public static final int coui_shadow_blur_r_level5 = 2131166196;
    public static final int coui_shadow_elevation_default = 2131166197;
    public static final int coui_shadow_elevation_five = 2131166198;
    public static final int coui_shadow_elevation_four = 2131166199;
    public static final int coui_shadow_light_r_level1 = 2131166200;
    public static final int coui_shadow_light_r_level2 = 2131166201;
    public static final int coui_shadow_light_r_level3 = 2131166202;
    public static final int coui_shadow_light_r_level4 = 2131166203;
    public static final int coui_shadow_light_r_level5 = 2131166204;
    public static final int coui_shadow_light_y_level1 = 2131166205;
    public static final int coui_shadow_light_y_level2 = 2131166206;
    public static final int coui_shadow_light_y_level3 = 2131166207;
    public static final int coui_shadow_light_y_level4 = 2131166208;
    public static final int coui_shadow_light_y_level5 = 2131166209;
    public static final int coui_shadow_light_z_level1 = 2131166210;
    public static final int coui_shadow_light_z_level2 = 2131166211;
    public static final int coui_shadow_light_z_level3 = 2131166212;
    public static final int coui_shadow_light_z_level4 = 2131166213;
    public static final int coui_shadow_light_z_level5 = 2131166214;
    public static final int coui_single_larger_btn_width = 2131166222;
    /**
     * The spacing multipliers are dimension resources like the rest of this class. The number a
     * caller gets back depends on the Resources getter: getDimension returns a scaled float, while
     * getDimensionPixelSize rounds to whole pixels.
     */
    public static final int coui_spacing_multiplier_body_l = 2131166230;
    public static final int coui_spacing_multiplier_body_m = 2131166231;
    public static final int coui_spacing_multiplier_body_s = 2131166232;
    public static final int coui_spacing_multiplier_body_xs = 2131166233;
    public static final int coui_spacing_multiplier_button_l = 2131166234;
    public static final int coui_spacing_multiplier_button_m = 2131166235;
    public static final int coui_spacing_multiplier_button_s = 2131166236;
    public static final int coui_spacing_multiplier_cap = 2131166237;
    public static final int coui_spacing_multiplier_description = 2131166238;
    public static final int coui_spacing_multiplier_display_l = 2131166239;
    public static final int coui_spacing_multiplier_display_m = 2131166240;
    public static final int coui_spacing_multiplier_display_s = 2131166241;
    public static final int coui_spacing_multiplier_display_xs = 2131166242;
    public static final int coui_spacing_multiplier_headline_l = 2131166243;
    public static final int coui_spacing_multiplier_headline_m = 2131166244;
    public static final int coui_spacing_multiplier_headline_s = 2131166245;
    public static final int coui_spacing_multiplier_headline_xs = 2131166246;
    public static final int coui_spacing_multiplier_tag = 2131166247;
    public static final int coui_switch_padding = 2131166262;
    public static final int coui_text_cursor_width = 2131166290;
    public static final int coui_textinput_corner_radius = 2131166291;
    public static final int coui_textinput_focus_stroke_width = 2131166292;
    public static final int coui_textinput_hint_text_size = 2131166293;
    public static final int coui_textinput_label_cutout_padding = 2131166294;
    public static final int coui_textinput_line_padding = 2131166295;
    public static final int coui_textinput_line_padding_middle = 2131166296;
    public static final int coui_textinput_line_padding_top = 2131166297;
    public static final int coui_textinput_stroke_width = 2131166299;
    public static final int coui_textview_content_text_size = 2131166300;
    public static final int coui_textview_text_size = 2131166301;
    public static final int coui_title_bar_height = 2131166314;
    public static final int coui_title_text_size = 2131166315;
    public static final int default_focus_stroke_radius = 2131166386;
    public static final int icon_ripple_bg_radius = 2131166513;
    public static final int inner_circle_width = 2131166516;
    public static final int outer_circle_stroke_width = 2131166982;
    public static final int outer_circle_width = 2131166983;
    public static final int press_gesture_guidance_height = 2131167047;
    public static final int press_gesture_guidance_width = 2131167048;
    public static final int slide_gesture_guidance_height = 2131167108;
    public static final int slide_gesture_guidance_width = 2131167109;
    /**
     * A name with a support_ prefix is a separate entry from any similarly named one without it,
     * and each resolves on its own ID.
     */
    public static final int support_abc_edit_text_inset_bottom_material = 2131167119;
    public static final int support_abc_edit_text_inset_horizontal_material = 2131167120;
    public static final int support_abc_edit_text_inset_top_material = 2131167121;
    public static final int support_abc_text_size_body_1_material = 2131167122;
    public static final int support_abc_text_size_button_material = 2131167123;
    public static final int support_abc_text_size_headline_material = 2131167124;
    public static final int support_abc_text_size_large_material = 2131167125;
    public static final int support_abc_text_size_medium_material = 2131167126;
    public static final int support_abc_text_size_small_material = 2131167127;
    public static final int support_abc_text_size_subhead_material = 2131167128;
    public static final int support_shadow_size_level_five = 2131167201;
    public static final int support_shadow_size_level_for_lowerP = 2131167202;
    public static final int support_shadow_size_level_for_shadow_card = 2131167203;
    public static final int support_shadow_size_level_for_touch_search_lowerP = 2131167204;
    public static final int support_shadow_size_level_four = 2131167205;
    public static final int support_shadow_size_level_one = 2131167206;
    public static final int support_shadow_size_level_three = 2131167207;
    public static final int support_shadow_size_level_two = 2131167208;
    public static final int text_ripple_bg_padding_horizontal = 2131167241;
    public static final int text_ripple_bg_padding_vertical = 2131167243;
    public static final int text_ripple_bg_radius = 2131167245;

    /**
     * The private constructor keeps this a holder of static constants only, and no instance is
     * ever created.
     */
    private R$dimen() {
    }
}
