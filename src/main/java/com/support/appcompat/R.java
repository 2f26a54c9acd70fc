package com.support.appcompat;

public final class R {
    private R() {
    }

    /** Resource identifiers. */
    public static final class dimen {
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
        private dimen() {
        }
    }

    /** Resource identifiers. */
    public static final class drawable {
        /**
         * These are drawable resource IDs, packed the same way as the dimension IDs. For example,
         * 2131231362 is 0x7F080282: package 0x7F, type 0x08, entry 0x282 (642). Every constant here
         * shares the 0x7F08 prefix, so a drawable ID never equals an ID from R$dimen, even when the
         * entry index matches.
         */
        public static final int coui_activity_title_bar = 2131231362;
        public static final int coui_back_arrow = 2131231379;
        public static final int coui_back_arrow_disabled = 2131231380;
        public static final int coui_back_arrow_normal = 2131231381;
        public static final int coui_back_arrow_pressed = 2131231382;
        public static final int coui_btn_check = 2131231386;
        public static final int coui_btn_check_off_disabled = 2131231388;
        public static final int coui_btn_check_off_normal = 2131231389;
        public static final int coui_btn_check_on_disabled = 2131231390;
        public static final int coui_btn_check_on_normal = 2131231391;
        public static final int coui_btn_next = 2131231402;
        public static final int coui_btn_next_disabled = 2131231403;
        public static final int coui_btn_next_normal = 2131231404;
        public static final int coui_btn_next_pressed = 2131231405;
        public static final int coui_btn_part_check_on_disabled = 2131231406;
        public static final int coui_btn_part_check_on_normal = 2131231407;
        public static final int coui_btn_radio = 2131231408;
        public static final int coui_btn_radio_off = 2131231409;
        public static final int coui_btn_radio_off_disabled = 2131231410;
        /**
         * Transition entries such as off_to_on and on_to_off have IDs separate from the static on and
         * off states. Passing one where the other is expected loads a different resource.
         */
        public static final int coui_btn_radio_off_to_on_animation = 2131231411;
        public static final int coui_btn_radio_on = 2131231412;
        public static final int coui_btn_radio_on_disabled = 2131231413;
        public static final int coui_btn_radio_on_to_off_animation = 2131231414;
        public static final int coui_checkbox_part_to_selected = 2131231420;
        public static final int coui_checkbox_part_to_selected_for_disabled = 2131231421;
        public static final int coui_checkbox_part_to_unselected = 2131231422;
        public static final int coui_checkbox_selected_to_part = 2131231423;
        public static final int coui_checkbox_selected_to_part_for_disabled = 2131231424;
        public static final int coui_checkbox_selected_to_unselected = 2131231425;
        public static final int coui_checkbox_state = 2131231426;
        public static final int coui_checkbox_unselected_to_part = 2131231427;
        public static final int coui_checkbox_unselected_to_selected = 2131231428;
        public static final int coui_divider_horizontal_default = 2131231435;
        public static final int coui_divider_horizontal_without_padding = 2131231436;
        public static final int coui_edittext_default_background = 2131231440;
        public static final int coui_edittext_default_background_focus = 2131231441;
        public static final int coui_edittext_default_background_focus_tint = 2131231442;
        public static final int coui_edittext_default_background_normal = 2131231443;
        public static final int coui_icon_btn_check = 2131231457;
        /**
         * Field names match the resource names exactly as they stand. Renaming a field here does not
         * rename the resource it identifies.
         */
        public static final int coui_icon_btn_check_off_disablel = 2131231458;
        public static final int coui_icon_btn_check_off_normal = 2131231459;
        public static final int coui_icon_btn_check_on_disablel = 2131231460;
        public static final int coui_icon_btn_check_on_normal = 2131231461;
        public static final int coui_icon_btn_selected_to_unselected = 2131231462;
        public static final int coui_icon_btn_unselected_to_selected = 2131231463;
        public static final int coui_list_selector_background = 2131231477;
        public static final int coui_list_selector_background_disabled = 2131231478;
        public static final int coui_list_selector_background_transition = 2131231479;
        public static final int coui_menu_background = 2131231482;
        public static final int coui_round_image_view_shadow = 2131231517;
        public static final int coui_shape_btn_check = 2131231534;
        public static final int coui_shape_btn_check_off_disabled = 2131231535;
        public static final int coui_shape_btn_check_off_normal = 2131231536;
        public static final int coui_shape_btn_check_on_disabled = 2131231537;
        public static final int coui_shape_btn_check_on_normal = 2131231538;
        public static final int coui_shape_checkbox_part_to_unselected = 2131231539;
        public static final int coui_shape_checkbox_selected_to_unselected = 2131231540;
        public static final int coui_shape_checkbox_state = 2131231541;
        public static final int coui_shape_checkbox_unselected_to_part = 2131231542;
        public static final int coui_shape_checkbox_unselected_to_selected = 2131231543;
        public static final int coui_spinner_dropdown_background = 2131231544;
        public static final int coui_spinner_dropdown_background_down = 2131231545;
        public static final int coui_spinner_dropdown_background_up = 2131231546;
        public static final int coui_statusbar_bg = 2131231547;
        public static final int coui_text_cursor_default = 2131231552;
        public static final int coui_text_select_left_default = 2131231553;
        public static final int coui_text_select_left_tint = 2131231554;
        public static final int coui_text_select_middle_default = 2131231555;
        public static final int coui_text_select_middle_tint = 2131231556;
        public static final int coui_text_select_right_default = 2131231557;
        public static final int coui_text_select_right_tint = 2131231558;
        public static final int coui_toolbar_menu_icon_more = 2131231567;
        public static final int coui_toolbar_menu_icon_more_disable = 2131231568;
        public static final int coui_toolbar_menu_icon_more_normal = 2131231569;
        public static final int coui_toolbar_menu_icon_more_pressed = 2131231570;
        public static final int coui_window_background_selector = 2131231574;
        public static final int coui_window_bg_with_card = 2131231576;
        public static final int ic_edit_text_delete = 2131231620;
        /**
         * Every constant is a plain int, so nothing at compile time stops a drawable ID being passed
         * where another resource type is expected. Such a mistake only shows up when the resource is
         * looked up at run time.
         */
        public static final int switch_custom_track_off = 2131231726;
        public static final int switch_custom_track_off_disable = 2131231727;
        public static final int switch_custom_track_on = 2131231728;
        public static final int switch_custom_track_on_disable = 2131231729;
        public static final int switch_loading = 2131231730;
        public static final int switch_themed_checked_drawable = 2131231739;
        public static final int switch_themed_loading_checked_background = 2131231740;
        public static final int switch_themed_loading_unchecked_background = 2131231741;
        public static final int switch_themed_unchecked_drawable = 2131231742;
        public static final int switch_track_background = 2131231743;
        public static final int text_ripple_bg = 2131231747;

        /**
         * No instance is ever created; the fields are only read statically.
         */
        private drawable() {
        }
    }

    /** Resource identifiers. */
    public static final class id {
        /**
         * These are view IDs, all with the 0x7F0A prefix; for example, 2131361878 is 0x7F0A0056. A
         * name may appear in many layouts but always maps to this one number.
         */
        public static final int allSelected = 2131361878;
        public static final int circle = 2131361959;
        public static final int common = 2131361972;
        public static final int coui_global_theme = 2131361995;
        public static final int design_bottom_sheet = 2131362042;
        public static final int large = 2131362208;
        public static final int line = 2131362219;
        public static final int medium = 2131362265;
        public static final int noLine = 2131362326;
        public static final int none = 2131362330;
        public static final int parentPanel = 2131362362;
        public static final int partSelected = 2131362365;
        public static final int part_normal = 2131362366;
        public static final int part_normal_disabled = 2131362367;
        public static final int radio_off = 2131362409;
        public static final int radio_on = 2131362410;
        public static final int rectangle = 2131362414;
        public static final int round = 2131362434;
        public static final int selected = 2131362478;
        public static final int selected_normal = 2131362479;
        public static final int selected_normal_disabled = 2131362480;
        public static final int shadow = 2131362484;
        public static final int small = 2131362496;
        public static final int smooth = 2131362506;
        /**
         * unSelected and unselected differ only in case, and they are distinct IDs (0x7F0A0363 and
         * 0x7F0A0368).
         */
        public static final int unSelected = 2131362659;
        public static final int unselected = 2131362664;
        public static final int unselected_normal = 2131362665;

        private id() {
        }
    }

    /** Resource identifiers. */
    public static final class integer {
        /**
         * These are IDs of integer resources, not the integers themselves, so read each value through
         * Resources.getInteger. For example, 2131427335 is 0x7F0B0007.
         */
        public static final int couiBlueIdentifier = 2131427335;
        public static final int couiGreenIdentifier = 2131427336;
        public static final int couiOrangeIdentifier = 2131427337;
        public static final int couiRedIdentifier = 2131427338;
        public static final int couiSkyBlueIdentifier = 2131427339;
        public static final int couiYellowIdentifier = 2131427340;
        public static final int coui_backgroundDimAmount = 2131427349;
        public static final int coui_shadow_color_float_btn = 2131427350;
        public static final int coui_shadow_color_lv1 = 2131427351;
        public static final int coui_shadow_color_lv2 = 2131427352;
        public static final int coui_shadow_color_lv3 = 2131427353;
        public static final int coui_shadow_color_lv4 = 2131427354;
        public static final int coui_shadow_color_lv5 = 2131427355;

        private integer() {
        }
    }

    /** Resource identifiers. */
    public static final class attr {
        public static final int couiColorContainerTheme = 2130971648;
        public static final int couiColorPrimaryTextOnPopup = 2130971649;

        private attr() {
        }
    }

    /** Resource identifiers. */
    public static final class color {
        public static final int coui_color_background = 2131102720;
        public static final int coui_color_background_elevatedWithCard = 2131102721;

        private color() {
        }
    }

    /** Resource identifiers. */
    public static final class style {
        public static final int Theme_COUI = 2131889152;
        public static final int Theme_COUI_Main = 2131889153;
        public static final int Theme_COUI_Main_Dark = 2131889154;

        private style() {
        }
    }
}
