package com.coloros.sharescreen.sharing;

/**
 * Type byte 0x07. in_calling_action_button_margin_bottom = 2131166514 = 0x7F070532, entry 1330.
 * Each is a dimension ID, not a size. Read it with getDimensionPixelSize for whole pixels or
 * getDimension for a float.
 */
public final class R$dimen {
    public static final int in_calling_action_button_margin_bottom = 2131166514;
    public static final int preview_activity_title_margin_bottom = 2131167050;
    public static final int preview_bottom_item_min_width = 2131167051;
    public static final int preview_left_right_padding = 2131167059;
    public static final int swipe_down_min_size = 2131167209;
    /**
     * This value is lower than swipe_down_min_size above. It also sits one below
     * preview_activity_title_margin_bottom (2131167049 vs 2131167050), so the fields are not in ID
     * order.
     */
    public static final int preview_activity_bottom_bar_height = 2131167049;
    public static final int preview_content_corner_radius = 2131167052;
    /**
     * The fold-screen, normal and tablet margins are separate IDs. Picking one of them is done by
     * whoever reads them.
     */
    public static final int preview_content_view_bottom_margin_fold_screen = 2131167053;
    public static final int preview_content_view_bottom_margin_normal = 2131167054;
    public static final int preview_content_view_bottom_margin_tablet = 2131167055;
    public static final int preview_content_view_top_margin_fold_screen = 2131167056;
    public static final int preview_content_view_top_margin_normal = 2131167057;
    public static final int preview_content_view_top_margin_tablet = 2131167058;
    public static final int preview_pull_down_background_height = 2131167060;
    public static final int pull_down_icon_offset = 2131167061;
    public static final int virtual_navigation_bar_height = 2131167325;

    /**
     * The private constructor blocks instantiation.
     */
    private R$dimen() {
    }
}
