package com.oplus.sauaar;

public final class R {
    private R() {
    }

    /**
     * Holds animation resource IDs in the 0xPPTTEEEE layout: package 0x7f, type 0x01 for every entry
     * here, then the entry index. For 0x7f01000a the index is 0x000a, which is 10. Each field is a
     * compile-time constant, so javac copies the value into every class that reads it. A changed ID
     * only reaches such a class after that class is recompiled.
     */
    public static final class anim {
      public static final int abc_fade_in = 0x7f010000;

      public static final int abc_fade_out = 0x7f010001;

      public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

      public static final int abc_popup_enter = 0x7f010003;

      public static final int abc_popup_exit = 0x7f010004;

      public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

      public static final int abc_slide_in_bottom = 0x7f010006;

      public static final int abc_slide_in_top = 0x7f010007;

      public static final int abc_slide_out_bottom = 0x7f010008;

      public static final int abc_slide_out_top = 0x7f010009;

      public static final int abc_tooltip_enter = 0x7f01000a;

      public static final int abc_tooltip_exit = 0x7f01000b;

      /**
       * Entry indices are not consecutive: 0x0b is followed by 0x0e. An ID therefore cannot be worked
       * out by adding an offset to a neighbouring field; always refer to it by name.
       */
      public static final int android_alert_dialog_enter = 0x7f01000e;

      public static final int android_alert_dialog_exit = 0x7f01000f;

      public static final int android_decelerate_quint = 0x7f010010;

      public static final int android_grow_fade_in = 0x7f010011;

      public static final int android_shrink_fade_out = 0x7f010012;

      public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010013;

      public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010014;

      public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010015;

      public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010016;

      public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010017;

      public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010018;

      public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010019;

      public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001a;

      public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001b;

      public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001c;

      public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001d;

      public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001e;

      public static final int coui_bottom_dialog_enter = 0x7f01001f;

      public static final int coui_bottom_dialog_enter_auto_show_keyboard = 0x7f010020;

      public static final int coui_bottom_dialog_enter_auto_show_keyboard_interpolator = 0x7f010021;

      public static final int coui_bottom_dialog_exit = 0x7f010022;

      public static final int coui_bottom_dialog_exit_auto_show_keyboard = 0x7f010023;

      public static final int coui_bottom_dialog_exit_auto_show_keyboard_interpolator = 0x7f010024;

      public static final int coui_center_dialog_enter = 0x7f010025;

      public static final int coui_center_dialog_exit = 0x7f010026;

      public static final int coui_close_slide_enter = 0x7f010027;

      public static final int coui_close_slide_enter_alpha_interpolator = 0x7f010028;

      /**
       * Another jump, from 0x28 to 0x2a, so the order of the names does not match a dense run of
       * indices.
       */
      public static final int coui_close_slide_enter_translate_interpolator = 0x7f01002a;

      public static final int coui_close_slide_exit = 0x7f01002b;

      public static final int coui_close_slide_exit_alpha_interpolator = 0x7f01002c;

      public static final int coui_close_slide_exit_translate_interpolator = 0x7f01002d;

      public static final int coui_curve_opacity_inout = 0x7f01002e;

      public static final int coui_decelerate_cubic = 0x7f01002f;

      public static final int coui_ease = 0x7f010032;

      public static final int coui_ease_in = 0x7f010033;

      public static final int coui_ease_move = 0x7f010034;

      public static final int coui_ease_out = 0x7f010035;

      public static final int coui_fade_out_fast = 0x7f010036;

      public static final int coui_grow_fade_in_from_bottom = 0x7f010037;

      public static final int coui_linear = 0x7f010038;

      public static final int coui_open_slide_alpha_interpolator = 0x7f010039;

      public static final int coui_open_slide_enter = 0x7f01003a;

      public static final int coui_open_slide_enter_translate_interpolator = 0x7f01003b;

      public static final int coui_open_slide_exit = 0x7f01003c;

      public static final int coui_open_slide_exit_translate_interpolator = 0x7f01003e;

      public static final int coui_open_slide_translate_interpolator = 0x7f01003f;

      public static final int coui_popup_list_enter = 0x7f010040;

      public static final int coui_popup_list_exit = 0x7f010041;

      public static final int coui_push_down_exit = 0x7f010042;

      public static final int coui_push_down_exit_activitydialog = 0x7f010043;

      public static final int coui_push_down_interpolator = 0x7f010044;

      public static final int coui_push_up_enter_activitydialog = 0x7f010045;

      public static final int coui_push_up_interpolator = 0x7f010046;

      public static final int coui_shrink_fade_out_from_bottom = 0x7f010047;

      public static final int coui_slide_interpolator = 0x7f010048;

      public static final int coui_task_close_slide_enter = 0x7f010049;

      public static final int coui_task_close_slide_exit = 0x7f01004a;

      public static final int coui_task_open_slide_enter = 0x7f01004b;

      public static final int coui_task_open_slide_exit = 0x7f01004c;

      public static final int coui_task_scale_down = 0x7f01004d;

      public static final int coui_task_scale_up = 0x7f01004e;

      public static final int coui_task_slide = 0x7f01004f;

      public static final int coui_zoom_fade_enter = 0x7f010050;

      public static final int design_bottom_sheet_slide_in = 0x7f010051;

      public static final int design_bottom_sheet_slide_out = 0x7f010052;

      public static final int design_snackbar_in = 0x7f010053;

      public static final int design_snackbar_out = 0x7f010054;

      public static final int fragment_fast_out_extra_slow_in = 0x7f010055;

      public static final int interpolator_panel = 0x7f010057;

      public static final int mtrl_bottom_sheet_slide_in = 0x7f010059;

      public static final int mtrl_bottom_sheet_slide_out = 0x7f01005a;

      public static final int mtrl_card_lowers_interpolator = 0x7f01005b;

      /**
       * The constructor is private so the class is never instantiated; it serves only as a namespace
       * for the constants.
       */
      private anim() {}
    }

    /**
     * Holds array resource IDs with type byte 0x03. For 0x7f030004 the entry index is 4. The values
     * are inlined into callers at compile time.
     */
    public static final class array {
      public static final int coui_theme_arrays_default_patch = 0x7f030001;

      public static final int coui_theme_arrays_default_patch_r = 0x7f030002;

      public static final int coui_theme_arrays_fifth = 0x7f030003;

      public static final int coui_theme_arrays_first = 0x7f030004;

      public static final int coui_theme_arrays_fourth = 0x7f030005;

      public static final int coui_theme_arrays_ids = 0x7f030006;

      public static final int coui_theme_arrays_second = 0x7f030007;

      public static final int coui_theme_arrays_single = 0x7f030008;

      public static final int coui_theme_arrays_third = 0x7f030009;

      private array() {}
    }

    /**
     * Holds boolean resource IDs with type byte 0x05. Each field is only the ID; the boolean value
     * itself is looked up through the resources at runtime.
     */
    public static final class bool {
      public static final int abc_action_bar_embed_tabs = 0x7f050000;

      public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;

      public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;

      public static final int coui_button_anim_enable = 0x7f050004;

      public static final int coui_config_actionMenuItemAllCaps = 0x7f050005;

      public static final int coui_support_elegant_text_height = 0x7f050006;

      public static final int coui_switch_theme_enable = 0x7f050007;

      public static final int is_coui_bottom_sheet_dialog_in_big_screen = 0x7f050008;

      public static final int is_coui_bottom_sheet_ime_adjust_in_constraint_layout = 0x7f050009;

      public static final int is_dialog_preference_immersive = 0x7f05000a;

      public static final int is_ignore_nav_height_in_panel_ime_adjust = 0x7f05000b;

      /**
       * Indices jump from 0x0b to 0x0f, so these IDs are not consecutive either.
       */
      public static final int list_status_white_enabled = 0x7f05000f;

      public static final int mtrl_btn_textappearance_all_caps = 0x7f050010;

      private bool() {}
    }

    /** 资源映射类: drawable 资源 ID */
    public static final class drawable {
      /**
       * The class holds only constants. The private constructor means no code outside it can create an
       * instance.
       */
      private drawable() {}

      /**
       * Each field is a static final int with a constant value, so Java copies the number into every
       * class that reads it. Changing a value here has no effect on those readers until they are
       * rebuilt against this class.
       */
      public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080219;

      /**
       * Values are unique and rise in declaration order, which here is also name order. Treat them as
       * opaque keys for lookup and comparison, never as array indices or counts.
       */
      public static final int abc_action_bar_item_background_material = 0x7f08021a;

      public static final int abc_btn_borderless_material = 0x7f08021b;

      public static final int abc_btn_check_material = 0x7f08021c;

      public static final int abc_btn_check_material_anim = 0x7f08021d;

      public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08021e;

      public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08021f;

      public static final int abc_btn_colored_material = 0x7f080220;

      public static final int abc_btn_default_mtrl_shape = 0x7f080221;

      public static final int abc_btn_radio_material = 0x7f080222;

      public static final int abc_btn_radio_material_anim = 0x7f080223;

      public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080224;

      public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080225;

      public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080226;

      public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080227;

      public static final int abc_cab_background_internal_bg = 0x7f080228;

      public static final int abc_cab_background_top_material = 0x7f080229;

      public static final int abc_cab_background_top_mtrl_alpha = 0x7f08022a;

      public static final int abc_control_background_material = 0x7f08022b;

      public static final int abc_dialog_material_background = 0x7f08022c;

      public static final int abc_edit_text_material = 0x7f08022d;

      public static final int abc_ic_ab_back_material = 0x7f08022e;

      public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08022f;

      public static final int abc_ic_clear_material = 0x7f080230;

      public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080231;

      public static final int abc_ic_go_search_api_material = 0x7f080232;

      public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080233;

      public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080234;

      public static final int abc_ic_menu_overflow_material = 0x7f080235;

      public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080236;

      public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080237;

      public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080238;

      public static final int abc_ic_search_api_material = 0x7f080239;

      public static final int abc_ic_voice_search_api_material = 0x7f08023a;

      public static final int abc_item_background_holo_dark = 0x7f08023b;

      public static final int abc_item_background_holo_light = 0x7f08023c;

      public static final int abc_list_divider_material = 0x7f08023d;

      public static final int abc_list_divider_mtrl_alpha = 0x7f08023e;

      public static final int abc_list_focused_holo = 0x7f08023f;

      public static final int abc_list_longpressed_holo = 0x7f080240;

      public static final int abc_list_pressed_holo_dark = 0x7f080241;

      public static final int abc_list_pressed_holo_light = 0x7f080242;

      public static final int abc_list_selector_background_transition_holo_dark = 0x7f080243;

      public static final int abc_list_selector_background_transition_holo_light = 0x7f080244;

      public static final int abc_list_selector_disabled_holo_dark = 0x7f080245;

      public static final int abc_list_selector_disabled_holo_light = 0x7f080246;

      public static final int abc_list_selector_holo_dark = 0x7f080247;

      public static final int abc_list_selector_holo_light = 0x7f080248;

      public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080249;

      public static final int abc_popup_background_mtrl_mult = 0x7f08024a;

      public static final int abc_ratingbar_indicator_material = 0x7f08024b;

      public static final int abc_ratingbar_material = 0x7f08024c;

      public static final int abc_ratingbar_small_material = 0x7f08024d;

      public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08024e;

      public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08024f;

      public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080250;

      public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080251;

      public static final int abc_scrubber_track_mtrl_alpha = 0x7f080252;

      public static final int abc_seekbar_thumb_material = 0x7f080253;

      public static final int abc_seekbar_tick_mark_material = 0x7f080254;

      public static final int abc_seekbar_track_material = 0x7f080255;

      public static final int abc_spinner_mtrl_am_alpha = 0x7f080256;

      public static final int abc_spinner_textfield_background_material = 0x7f080257;

      public static final int abc_star_black_48dp = 0x7f080258;

      public static final int abc_star_half_black_48dp = 0x7f080259;

      public static final int abc_switch_thumb_material = 0x7f08025a;

      public static final int abc_switch_track_mtrl_alpha = 0x7f08025b;

      public static final int abc_tab_indicator_material = 0x7f08025c;

      public static final int abc_tab_indicator_mtrl_alpha = 0x7f08025d;

      public static final int abc_text_cursor_material = 0x7f08025e;

      public static final int abc_text_select_handle_left_mtrl = 0x7f08025f;

      public static final int abc_text_select_handle_middle_mtrl = 0x7f080260;

      public static final int abc_text_select_handle_right_mtrl = 0x7f080261;

      public static final int abc_textfield_activated_mtrl_alpha = 0x7f080262;

      public static final int abc_textfield_default_mtrl_alpha = 0x7f080263;

      public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080264;

      public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080265;

      public static final int abc_textfield_search_material = 0x7f080266;

      public static final int abc_vector_test = 0x7f080267;

      /**
       * The entry index jumps from 0x0267 to 0x0272 at this field, so the IDs are not contiguous. No
       * ID can be found by adding an offset to a neighbouring one.
       */
      public static final int avd_hide_password = 0x7f080272;

      public static final int avd_show_password = 0x7f080273;

      public static final int btn_checkbox_checked_mtrl = 0x7f080276;

      public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080277;

      public static final int btn_checkbox_unchecked_mtrl = 0x7f080278;

      public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080279;

      public static final int btn_radio_off_mtrl = 0x7f08027a;

      public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08027b;

      public static final int btn_radio_on_mtrl = 0x7f08027c;

      public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08027d;

      /**
       * Another jump, from 0x027d to 0x0282. Each field keeps its own number, and a new entry must not
       * be slotted in by guessing the next free value.
       */
      public static final int coui_activity_title_bar = 0x7f080282;

      public static final int coui_alert_bottom_dialog_corner_button_background = 0x7f080284;

      public static final int coui_alert_dialog_background = 0x7f080285;

      public static final int coui_alert_dialog_builder_background = 0x7f080287;

      public static final int coui_alert_dialog_item_background = 0x7f08028a;

      public static final int coui_alertdialog_button_background = 0x7f08028d;

      public static final int coui_alertdialog_content_background = 0x7f08028e;

      public static final int coui_alertdialog_content_full_background = 0x7f08028f;

      public static final int coui_alertdialog_list_area = 0x7f080290;

      public static final int coui_alertdialog_title_bar = 0x7f080291;

      public static final int coui_back_arrow = 0x7f080293;

      public static final int coui_back_arrow_disabled = 0x7f080294;

      public static final int coui_back_arrow_normal = 0x7f080295;

      public static final int coui_back_arrow_pressed = 0x7f080296;

      public static final int coui_bottom_alert_dialog_bg = 0x7f080299;

      public static final int coui_btn_check = 0x7f08029a;

      public static final int coui_btn_check_mark = 0x7f08029b;

      public static final int coui_btn_check_off_disabled = 0x7f08029c;

      public static final int coui_btn_check_off_normal = 0x7f08029d;

      public static final int coui_btn_check_on_disabled = 0x7f08029e;

      public static final int coui_btn_check_on_normal = 0x7f08029f;

      public static final int coui_btn_eye_off = 0x7f0802a0;

      public static final int coui_btn_eye_off_anim = 0x7f0802a1;

      /**
       * Gaps occur even inside one name group: the eye_off_anim entry is 0x02a1 and this one is
       * 0x02a5. Stepping through a group from its first ID would land on values that none of these
       * fields hold.
       */
      public static final int coui_btn_eye_on = 0x7f0802a5;

      public static final int coui_btn_eye_on_anim = 0x7f0802a6;

      public static final int coui_btn_next = 0x7f0802aa;

      public static final int coui_btn_next_disabled = 0x7f0802ab;

      public static final int coui_btn_next_normal = 0x7f0802ac;

      public static final int coui_btn_next_pressed = 0x7f0802ad;

      public static final int coui_btn_part_check_on_disabled = 0x7f0802ae;

      public static final int coui_btn_part_check_on_normal = 0x7f0802af;

      public static final int coui_btn_radio = 0x7f0802b0;

      public static final int coui_btn_radio_off = 0x7f0802b1;

      public static final int coui_btn_radio_off_disabled = 0x7f0802b2;

      public static final int coui_btn_radio_off_to_on_animation = 0x7f0802b3;

      public static final int coui_btn_radio_on = 0x7f0802b4;

      public static final int coui_btn_radio_on_disabled = 0x7f0802b5;

      public static final int coui_btn_radio_on_to_off_animation = 0x7f0802b6;

      public static final int coui_btn_select = 0x7f0802b7;

      public static final int coui_btn_select_disable = 0x7f0802b8;

      public static final int coui_btn_select_normal = 0x7f0802b9;

      public static final int coui_btn_select_pressed = 0x7f0802ba;

      public static final int coui_center_alert_dialog_bg = 0x7f0802bb;

      /**
       * The checkbox transition entries skip 0x02bd and 0x02c0 between them. Code that walks the
       * selected, unselected and part transitions must name each field rather than count from the
       * first.
       */
      public static final int coui_checkbox_part_to_selected = 0x7f0802bc;

      public static final int coui_checkbox_part_to_unselected = 0x7f0802be;

      public static final int coui_checkbox_selected_to_part = 0x7f0802bf;

      public static final int coui_checkbox_selected_to_unselected = 0x7f0802c1;

      public static final int coui_checkbox_state = 0x7f0802c2;

      public static final int coui_checkbox_unselected_to_part = 0x7f0802c3;

      public static final int coui_checkbox_unselected_to_selected = 0x7f0802c4;

      public static final int coui_detail_floating_arrow_down = 0x7f0802c7;

      public static final int coui_detail_floating_arrow_up = 0x7f0802c8;

      public static final int coui_detail_floating_background = 0x7f0802c9;

      public static final int coui_divider_horizontal_default = 0x7f0802cb;

      public static final int coui_divider_horizontal_without_padding = 0x7f0802cc;

      public static final int coui_divider_preference_default = 0x7f0802ce;

      public static final int coui_edittext_default_background = 0x7f0802d0;

      public static final int coui_edittext_default_background_focus = 0x7f0802d1;

      public static final int coui_edittext_default_background_focus_tint = 0x7f0802d2;

      public static final int coui_edittext_default_background_normal = 0x7f0802d3;

      public static final int coui_edittext_password_icon = 0x7f0802d4;

      public static final int coui_edittext_warning_background = 0x7f0802d6;

      public static final int coui_edittext_warning_background_normal = 0x7f0802d7;

      public static final int coui_fast_scroller_message_background = 0x7f0802d8;

      public static final int coui_fast_scroller_slide_bar_background = 0x7f0802d9;

      public static final int coui_fast_scroller_union = 0x7f0802da;

      public static final int coui_free_bottom_alert_dialog_background = 0x7f0802db;

      public static final int coui_grid_selector_background = 0x7f0802dd;

      public static final int coui_grid_selector_background_focus = 0x7f0802de;

      public static final int coui_grid_selector_background_pressed = 0x7f0802df;

      public static final int coui_icon_btn_check = 0x7f0802e1;

      public static final int coui_icon_btn_check_off_normal = 0x7f0802e3;

      public static final int coui_icon_btn_check_on_normal = 0x7f0802e5;

      public static final int coui_icon_btn_selected_to_unselected = 0x7f0802e6;

      public static final int coui_icon_btn_unselected_to_selected = 0x7f0802e7;

      public static final int coui_install_load_progress_circle_load = 0x7f0802f0;

      public static final int coui_install_load_progress_circle_pause = 0x7f0802f1;

      public static final int coui_install_load_progress_circle_reload = 0x7f0802f2;

      public static final int coui_list_preference_bg = 0x7f0802f4;

      public static final int coui_list_selector_background = 0x7f0802f5;

      public static final int coui_list_selector_background_disabled = 0x7f0802f6;

      public static final int coui_list_selector_background_transition = 0x7f0802f7;

      public static final int coui_list_statusbar_bg = 0x7f0802f8;

      public static final int coui_list_toolbar_bg = 0x7f0802f9;

      public static final int coui_menu_background = 0x7f0802fa;

      public static final int coui_menu_dropdown_panel = 0x7f0802fb;

      public static final int coui_menu_ic_checkbox = 0x7f0802fc;

      public static final int coui_menu_ic_checkbox_selected = 0x7f0802fd;

      public static final int coui_panel_bg_with_shadow = 0x7f080300;

      public static final int coui_panel_bg_without_shadow = 0x7f080301;

      public static final int coui_panel_drag_view = 0x7f080302;

      public static final int coui_panel_nine_patch_bg_with_shadow = 0x7f080305;

      public static final int coui_popup_list_selector = 0x7f08030b;

      public static final int coui_popup_window_bg = 0x7f08030d;

      public static final int coui_preference_bg_selector = 0x7f08030e;

      public static final int coui_progress_indeterminate_horizontal = 0x7f080310;

      public static final int coui_progressbar_indeterminate1 = 0x7f080311;

      public static final int coui_progressbar_indeterminate2 = 0x7f080312;

      public static final int coui_progressbar_indeterminate3 = 0x7f080313;

      public static final int coui_rate_star_big_half = 0x7f080314;

      public static final int coui_rate_star_big_off = 0x7f080315;

      public static final int coui_rate_star_big_on = 0x7f080316;

      public static final int coui_rate_star_small_half = 0x7f080317;

      public static final int coui_rate_star_small_off = 0x7f080318;

      public static final int coui_rate_star_small_on = 0x7f080319;

      public static final int coui_ratingbar_drawable_big = 0x7f08031a;

      public static final int coui_ratingbar_drawable_small = 0x7f08031b;

      public static final int coui_recommended_last_bg = 0x7f08031c;

      public static final int coui_round_image_view_shadow = 0x7f08031d;

      public static final int coui_scrollbar_handle_vertical = 0x7f08031e;

      public static final int coui_scrollbar_handle_vertical_dark = 0x7f08031f;

      public static final int coui_scrollbar_thumb = 0x7f080320;

      public static final int coui_search_clear_selector = 0x7f080321;

      public static final int coui_search_view_close_button_selector = 0x7f080322;

      public static final int coui_search_view_cursor = 0x7f080323;

      public static final int coui_search_view_icon = 0x7f080324;

      public static final int coui_searchview_cancel_button_bg = 0x7f080326;

      public static final int coui_searchview_corner_rect_bg = 0x7f080327;

      public static final int coui_searchview_edit_background = 0x7f080328;

      public static final int coui_searchview_textfield_default = 0x7f080329;

      public static final int coui_searchview_textfield_disable = 0x7f08032a;

      public static final int coui_searchview_voice = 0x7f08032b;

      public static final int coui_searchview_voice_normal = 0x7f08032c;

      public static final int coui_searchview_voice_pressed = 0x7f08032d;

      public static final int coui_shape_btn_check = 0x7f08032e;

      public static final int coui_shape_btn_check_off_disabled = 0x7f08032f;

      public static final int coui_shape_btn_check_off_normal = 0x7f080330;

      public static final int coui_shape_checkbox_part_to_unselected = 0x7f080333;

      public static final int coui_shape_checkbox_selected_to_unselected = 0x7f080334;

      public static final int coui_shape_checkbox_state = 0x7f080335;

      public static final int coui_shape_checkbox_unselected_to_part = 0x7f080336;

      public static final int coui_shape_checkbox_unselected_to_selected = 0x7f080337;

      public static final int coui_spinner_dropdown_background = 0x7f080338;

      public static final int coui_spinner_dropdown_background_down = 0x7f080339;

      public static final int coui_spinner_dropdown_background_up = 0x7f08033a;

      public static final int coui_tablayout_bg = 0x7f08033e;

      public static final int coui_tablayout_bg_dark = 0x7f08033f;

      public static final int coui_text_cursor_default = 0x7f080340;

      public static final int coui_text_select_left_default = 0x7f080341;

      public static final int coui_text_select_left_tint = 0x7f080342;

      public static final int coui_text_select_middle_default = 0x7f080343;

      public static final int coui_text_select_middle_tint = 0x7f080344;

      public static final int coui_text_select_right_default = 0x7f080345;

      public static final int coui_text_select_right_tint = 0x7f080346;

      public static final int coui_tool_tips_arrow_down = 0x7f080347;

      public static final int coui_tool_tips_arrow_left = 0x7f080348;

      public static final int coui_tool_tips_arrow_right = 0x7f080349;

      public static final int coui_tool_tips_arrow_up = 0x7f08034a;

      public static final int coui_tool_tips_background = 0x7f08034b;

      public static final int coui_tool_tips_delete_icon = 0x7f08034c;

      public static final int coui_toolbar_menu_bg = 0x7f08034e;

      public static final int coui_toolbar_menu_icon_more = 0x7f08034f;

      public static final int coui_toolbar_menu_icon_more_disable = 0x7f080350;

      public static final int coui_toolbar_menu_icon_more_normal = 0x7f080351;

      public static final int coui_toolbar_menu_icon_more_pressed = 0x7f080352;

      public static final int coui_toolbar_text_menu_bg = 0x7f080353;

      public static final int coui_window_background_selector = 0x7f080356;

      public static final int coui_window_background_with_card_selector = 0x7f080357;

      public static final int coui_window_bg_with_card = 0x7f080358;

      public static final int coui_with_card_toolbar_bg = 0x7f080359;

      public static final int design_fab_background = 0x7f08035c;

      public static final int design_ic_visibility = 0x7f08035d;

      public static final int design_ic_visibility_off = 0x7f08035e;

      public static final int design_password_eye = 0x7f08035f;

      public static final int design_snackbar_background = 0x7f080360;

      public static final int ic_arrow_down_24dp = 0x7f080378;

      public static final int ic_clock_black_24dp = 0x7f080380;

      public static final int ic_coui_btn_next = 0x7f080381;

      public static final int ic_edit_text_delete = 0x7f080384;

      public static final int ic_edit_text_delete_search_view = 0x7f080386;

      public static final int ic_keyboard_black_24dp = 0x7f080389;

      public static final int ic_mtrl_checked_circle = 0x7f080395;

      public static final int ic_mtrl_chip_checked_black = 0x7f080396;

      public static final int ic_mtrl_chip_checked_circle = 0x7f080397;

      public static final int ic_mtrl_chip_close_circle = 0x7f080398;

      public static final int ic_search_clear_normal = 0x7f0803a2;

      public static final int ic_search_clear_pressed = 0x7f0803a3;

      public static final int material_cursor_drawable = 0x7f0803b5;

      public static final int material_ic_calendar_black_24dp = 0x7f0803b6;

      public static final int material_ic_clear_black_24dp = 0x7f0803b7;

      public static final int material_ic_edit_black_24dp = 0x7f0803b8;

      public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0803b9;

      public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0803ba;

      public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0803bb;

      public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0803bc;

      public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0803bd;

      public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0803be;

      public static final int mtrl_dialog_background = 0x7f0803bf;

      public static final int mtrl_dropdown_arrow = 0x7f0803c0;

      public static final int mtrl_ic_arrow_drop_down = 0x7f0803c1;

      public static final int mtrl_ic_arrow_drop_up = 0x7f0803c2;

      public static final int mtrl_ic_cancel = 0x7f0803c3;

      public static final int mtrl_ic_error = 0x7f0803c4;

      public static final int mtrl_navigation_bar_item_background = 0x7f0803c5;

      public static final int mtrl_popupmenu_background = 0x7f0803c6;

      public static final int mtrl_tabs_default_indicator = 0x7f0803c8;

      public static final int navigation_empty_icon = 0x7f0803c9;

      public static final int notification_action_background = 0x7f0803ca;

      public static final int notification_bg = 0x7f0803cb;

      public static final int notification_bg_low = 0x7f0803cc;

      public static final int notification_bg_low_normal = 0x7f0803cd;

      public static final int notification_bg_low_pressed = 0x7f0803ce;

      public static final int notification_bg_normal = 0x7f0803cf;

      public static final int notification_bg_normal_pressed = 0x7f0803d0;

      public static final int notification_icon_background = 0x7f0803d1;

      public static final int notification_template_icon_bg = 0x7f0803d3;

      public static final int notification_template_icon_low_bg = 0x7f0803d4;

      public static final int notification_tile_bg = 0x7f0803d5;

      public static final int notify_panel_notification_icon_bg = 0x7f0803d6;

      public static final int preference_list_divider_material = 0x7f0803df;

      public static final int recommended_text_ripple_bg = 0x7f0803e2;

      public static final int red_dot_stroke_circle = 0x7f0803e3;

      public static final int search_linear_divider = 0x7f0803e6;

      public static final int switch_custom_track_off = 0x7f0803ee;

      public static final int switch_custom_track_off_disable = 0x7f0803ef;

      public static final int switch_custom_track_on = 0x7f0803f0;

      public static final int switch_custom_track_on_disable = 0x7f0803f1;

      public static final int switch_loading = 0x7f0803f2;

      public static final int switch_themed_checked_drawable = 0x7f0803fb;

      public static final int switch_themed_loading_checked_background = 0x7f0803fc;

      public static final int switch_themed_loading_unchecked_background = 0x7f0803fd;

      public static final int switch_themed_unchecked_drawable = 0x7f0803fe;

      public static final int switch_track_background = 0x7f0803ff;

      public static final int test_custom_background = 0x7f080400;

      public static final int test_level_drawable = 0x7f080401;

      public static final int text_ripple_bg = 0x7f080403;

      public static final int tooltip_frame_dark = 0x7f080406;

      /**
       * This is the last and largest entry. Every value in the class lies between 0x7f080219 and
       * 0x7f080407 and shares the upper half 0x7f08. That shared upper half alone does not prove an
       * int is one of these fields, because the entry indices skip values throughout the range.
       */
      public static final int tooltip_frame_light = 0x7f080407;
    }
}
