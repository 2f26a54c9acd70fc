package com.coloros.sharescreen.floatwindow;

/**
 * Drawable resource ids; load them through Context or Resources, one drawable per id.
 */
public final class R$drawable {
    public static final int circle_dot = 2131231358;
    public static final int panel_bg_rect_round_corner = 2131231703;
    public static final int panel_switch_bg_off = 2131231704;
    public static final int panel_switch_bg_off_disable = 2131231705;
    public static final int panel_switch_bg_on = 2131231706;
    public static final int small_view_bg_waiting = 2131231720;
    /**
     * Separate resource from small_view_bg_waiting; neither id aliases the other.
     */
    public static final int small_view_bg_waiting1 = 2131231721;
    public static final int small_view_ic_connected = 2131231722;
    public static final int switch_operate_trace_off = 2131231737;

    private R$drawable() {
    }
}
