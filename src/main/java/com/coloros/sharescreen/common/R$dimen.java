package com.coloros.sharescreen.common;

/**
 * Dimension IDs of type 0x07, for example category_top_padding = 0x7F07008D. Read them through
 * getDimension, getDimensionPixelSize or getDimensionPixelOffset so the stored value is scaled for
 * the device density.
 */
public final class R$dimen {
    public static final int category_top_padding = 2131165325;
    public static final int color_detail_photo_size = 2131165336;
    public static final int columns_between_distance = 2131165337;
    public static final int columns_between_distance_portrait = 2131165338;
    public static final int columns_side_margin = 2131165339;
    public static final int columns_side_margin_portrait = 2131165340;
    public static final int common_margin = 2131165341;
    public static final int contact_browser_list_item_photo_size = 2131165354;
    public static final int control_ball_edge_gap = 2131165359;
    public static final int control_ball_layout_width = 2131165360;
    public static final int control_ball_small_ball_size = 2131165361;
    public static final int control_ball_small_ball_stroke = 2131165362;
    public static final int control_ball_top_bottom_gap = 2131165363;
    public static final int detail_floating_layer_icon_offset = 2131166439;
    public static final int dimen_history_list_width = 2131166446;
    public static final int dimen_menu_margin = 2131166447;
    public static final int dimen_text_margin_bottom = 2131166448;
    public static final int dimen_top_item_toolbar_margin = 2131166449;
    public static final int divider_background_height = 2131166452;
    public static final int divider_height = 2131166453;
    public static final int divider_width_change_offset = 2131166454;
    public static final int divider_width_start_count_offset = 2131166455;
    /**
     * The number in a name like dp_11 is not the field's value. dp_11 is the ID 2131166456, and
     * using it directly as a pixel size gives an enormous layout dimension.
     */
    public static final int dp_11 = 2131166456;
    public static final int dp_12 = 2131166457;
    public static final int dp_30 = 2131166458;
    public static final int dp_36 = 2131166459;
    public static final int dp_4 = 2131166460;
    public static final int dp_5 = 2131166461;
    public static final int edit_text_margin_end_margin = 2131166462;
    public static final int full_page_statement_icon_margin_top = 2131166475;
    public static final int full_page_statement_icon_size = 2131166476;
    public static final int full_page_statement_name = 2131166477;
    public static final int full_page_statement_name_big = 2131166478;
    public static final int full_page_statement_name_margin_top = 2131166479;
    public static final int history_delete_item_margin_end = 2131166506;
    public static final int history_delete_item_size = 2131166507;
    public static final int history_icon_item_margin_start = 2131166508;
    public static final int history_icon_item_size = 2131166509;
    public static final int history_list_item_top_bottom_padding = 2131166510;
    public static final int large_btn_width = 2131166545;
    public static final int line_alpha_range_change_offset = 2131166557;
    public static final int line_width_range_count_height = 2131166558;
    public static final int list_to_ex_top_padding = 2131166568;
    public static final int main_page_bottom_margin = 2131166729;
    public static final int medium_photo_size = 2131166770;
    public static final int panel_animation_view_bg = 2131166991;
    public static final int panel_animation_view_padding = 2131166992;
    public static final int panel_entrance_icon_height = 2131167012;
    public static final int panel_ordinary_first_level_content_margin_start = 2131167022;
    public static final int panel_simple_input_edit_text_margin_bottom = 2131167024;
    public static final int panel_simple_input_edit_text_margin_top_new = 2131167025;
    public static final int scroll_view_edge_margin_total = 2131167097;
    public static final int security_page_lock_text_width = 2131167101;
    public static final int share_app_only_app_icon_size = 2131167106;
    /**
     * If these entries are stored in sp units, reading them as pixels also applies the user's font
     * scale on top of density.
     */
    public static final int sp_12 = 2131167111;
    public static final int sp_14 = 2131167112;
    /**
     * getDimensionPixelSize rounds to whole pixels and turns any nonzero size into at least 1
     * pixel. getDimension keeps the fraction, which matters for small radii.
     */
    public static final int text_ripple_bg_circle_24_radius = 2131167239;
    public static final int text_ripple_bg_circle_54_radius = 2131167240;
    public static final int text_ripple_bg_padding_horizontal_local = 2131167242;
    public static final int text_ripple_bg_padding_vertical_local = 2131167244;
    public static final int text_ripple_bg_radius_local = 2131167246;
    public static final int text_size_large = 2131167254;
    public static final int text_size_medium = 2131167255;
    public static final int text_size_medium_new = 2131167256;
    public static final int text_size_small = 2131167257;
    public static final int toolbar_margin_top = 2131167279;
    public static final int top_tip_top_bottom_margin = 2131167314;

    private R$dimen() {
    }
}
