package com.support.appcompat;

/** Resource identifiers. */
public final class R$drawable {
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
    private R$drawable() {
    }
}
