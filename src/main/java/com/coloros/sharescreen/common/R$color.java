package com.coloros.sharescreen.common;

/**
 * Color IDs of type 0x06, starting at 0x7F06009F. Each value is an ID, never an ARGB color, so
 * pass it to getColor before painting with it. Given straight to setBackgroundColor, 2131099807
 * would be drawn as an arbitrary color.
 */
public final class R$color {
    public static final int black_background_color = 2131099807;
    public static final int btn_accept_bg_color = 2131099819;
    public static final int btn_cancel_bg_color = 2131099820;
    /**
     * The alpha in the name belongs to the resource. This field holds only its ID, 2131099837.
     */
    public static final int color_black_alpha_80 = 2131099837;
    public static final int color_black_alpha_85 = 2131099838;
    public static final int connecting_btn_accept_normal_color = 2131099840;
    public static final int connecting_btn_accept_press_color = 2131099841;
    public static final int connecting_btn_cancel_normal_color = 2131099842;
    public static final int connecting_btn_cancel_press_color = 2131099843;
    public static final int connecting_btn_white_press_color = 2131099844;
    public static final int history_item_num_color = 2131101074;
    public static final int letter_tile_default_color = 2131101093;
    public static final int letter_tile_font_color = 2131101094;
    public static final int lock_screen_background_color = 2131101102;
    public static final int open_source_color = 2131101579;
    public static final int privacy_policy_content_link_text_color = 2131101608;
    public static final int privacy_policy_content_text_color = 2131101609;
    public static final int privacy_policy_tip_text_color = 2131101610;
    public static final int switch_off_color = 2131101643;
    public static final int switch_off_disable_color = 2131101644;
    /**
     * Night-named entries are separate resources with their own IDs. The caller decides which of a
     * pair to use.
     */
    public static final int switch_off_disable_night_color = 2131101645;
    public static final int switch_off_night_color = 2131101646;
    public static final int switch_off_night_color_idle = 2131101647;
    public static final int switch_on_color = 2131101648;
    public static final int text_black_alpha_15 = 2131101672;
    public static final int text_black_alpha_55 = 2131101673;
    public static final int text_black_alpha_85 = 2131101674;
    public static final int text_button_ripple_bg_color = 2131101675;
    public static final int text_color_already_newest = 2131101677;
    public static final int text_color_black = 2131101678;
    public static final int text_color_gray = 2131101679;
    public static final int text_color_history_name = 2131101680;
    public static final int text_color_ripple_night = 2131101681;
    public static final int text_color_white_15 = 2131101682;
    public static final int text_white_alpha_85 = 2131101684;
    public static final int texture_view_background_color_new = 2131101686;
    public static final int waiting_invite_link_text_color = 2131101706;
    public static final int window_background_color = 2131101713;

    private R$color() {
    }
}
