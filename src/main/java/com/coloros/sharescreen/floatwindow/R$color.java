package com.coloros.sharescreen.floatwindow;

/**
 * Color resource ids, not colors: Context.getColor resolves one to a color for the current theme.
 */
public final class R$color {
    public static final int control_ball_small_bg_color = 2131099846;
    /**
     * Night and idle variants have their own ids, so calling code picks which one applies.
     */
    public static final int control_ball_small_bg_color_night = 2131099847;
    public static final int control_ball_small_bg_color_night_idle = 2131099848;
    public static final int control_ball_small_bg_stoke_color = 2131099849;
    public static final int control_ball_small_icon_line_color = 2131099850;
    public static final int control_ball_small_icon_line_color_night = 2131099851;
    public static final int control_ball_small_icon_line_color_night_idle = 2131099852;
    public static final int panel_btn_end_share_color = 2131101580;
    public static final int panel_card_color = 2131101581;
    public static final int panel_entrance_text_color = 2131101582;
    public static final int panel_main_text_color = 2131101583;
    public static final int panel_summary_text_color = 2131101584;
    public static final int panel_switch_bg_ring_off_color = 2131101585;
    public static final int panel_switch_bg_ring_off_disable_color = 2131101586;
    public static final int panel_switch_text_color = 2131101587;
    public static final int panel_switch_text_color_disable = 2131101588;

    private R$color() {
    }
}
