package com.coloros.sharescreen.floatwindow;

/**
 * Dimension resource ids, not sizes: getDimensionPixelSize turns an id into pixels for the screen
 * density, so never use the int as a measurement.
 */
public final class R$dimen {
    public static final int float_view_edge_margin = 2131166466;
    public static final int float_view_lock_icon_size = 2131166467;
    public static final int float_view_text_size = 2131166468;
    public static final int float_view_text_width = 2131166469;
    public static final int panel_bg_rect_corner_radius = 2131166993;
    public static final int panel_btn_end_share_min_width = 2131166994;
    public static final int panel_btn_end_share_padding_start = 2131166995;
    public static final int panel_btn_end_share_text_size = 2131166996;
    public static final int panel_btn_entrance_summary_text_size = 2131166997;
    public static final int panel_btn_entrance_text_size = 2131166998;
    public static final int panel_btn_margin_bottom = 2131166999;
    /**
     * Separate id from panel_btn_margin_bottom, so calling code decides when the fold-screen
     * margin is used.
     */
    public static final int panel_btn_margin_bottom_fold_screen = 2131167000;
    public static final int panel_btn_margin_top = 2131167001;
    public static final int panel_btn_switch_text_size = 2131167002;
    public static final int panel_btn_width = 2131167003;
    /**
     * Values jump from 2131167003 to 2131167008 here; ids are not contiguous, so never compute one
     * from another.
     */
    public static final int panel_entrance_content_min_margin = 2131167008;
    public static final int panel_entrance_gap = 2131167009;
    public static final int panel_entrance_height = 2131167010;
    public static final int panel_entrance_icon_gone_margin_start = 2131167011;
    public static final int panel_entrance_icon_padding = 2131167013;
    public static final int panel_entrance_margin_top = 2131167014;
    public static final int panel_line_height = 2131167019;
    public static final int panel_margin_edge = 2131167021;
    public static final int panel_summary_text_size = 2131167026;
    public static final int panel_switch_bg_ring_inner_radius = 2131167027;
    public static final int panel_switch_bg_ring_thickness = 2131167028;
    public static final int panel_switch_bg_ring_width = 2131167029;
    public static final int panel_title_text_size = 2131167030;

    private R$dimen() {
    }
}
