package com.coloros.sharescreen.sharing;

/**
 * These are IDs, not ARGB values. black_70_alpha is 2131099806 = 0x7F06009E. Passed straight to
 * setBackgroundColor, it would paint alpha 0x7F instead of the color it names, so resolve it first
 * with getColor.
 */
public final class R$color {
    public static final int black_70_alpha = 2131099806;
    public static final int gesture_tip_dialog_title_text_color = 2131101068;
    public static final int ic_remote_control_off_color = 2131101075;
    public static final int ic_remote_control_on_color = 2131101076;
    public static final int preview_activity_background_color = 2131101590;
    public static final int preview_bottom_icon_text_color = 2131101592;
    public static final int preview_bottom_icon_text_color_disable = 2131101593;
    public static final int preview_bottom_icon_text_color_normal = 2131101594;
    public static final int preview_bottom_icon_text_color_pressed = 2131101595;
    public static final int preview_bottom_icon_text_color_selected = 2131101596;
    public static final int texture_view_background_color = 2131101685;
    /**
     * This ID (2131101591) is lower than the one on the line above (2131101685). Declaration order
     * is not ID order, so nothing may rely on these fields being sorted.
     */
    public static final int preview_bottom_bar_background_color = 2131101591;
    public static final int preview_nav_bar_background = 2131101597;
    public static final int preview_title_background_color = 2131101598;
    public static final int preview_title_text_color = 2131101599;

    /**
     * The private constructor blocks instantiation; the class holds only constants.
     */
    private R$color() {
    }
}
