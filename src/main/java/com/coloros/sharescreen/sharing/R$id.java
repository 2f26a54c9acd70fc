package com.coloros.sharescreen.sharing;

/**
 * View IDs, type byte 0x0A. container = 2131361979 = 0x7F0A00BB, entry 187. One ID may appear in
 * several layouts, and findViewById returns the first match in the tree it searches. The ID alone
 * does not say which layout's view is found.
 */
public final class R$id {
    public static final int container = 2131361979;
    public static final int coordinator = 2131361987;
    public static final int design_bottom_sheet = 2131362042;
    public static final int panel_outside = 2131362358;
    public static final int root_view = 2131362433;
    public static final int touch_outside = 2131362614;
    /**
     * 2131361860 is lower than container above. From here on the IDs restart lower, so the class
     * is not sorted by value.
     */
    public static final int action_fullscreen = 2131361860;
    public static final int appBarLayout = 2131361889;
    public static final int bottom_bar = 2131361911;
    public static final int empty_view = 2131362082;
    /**
     * exit, fullscreen and microphone also exist in R$string with other values. A view ID passed
     * to getString, or the reverse, resolves to the wrong kind of resource.
     */
    public static final int exit = 2131362097;
    public static final int fullscreen = 2131362126;
    public static final int id_remote_control = 2131362158;
    public static final int id_switch_viewer = 2131362159;
    public static final int lock_text = 2131362239;
    public static final int lock_view = 2131362240;
    public static final int microphone = 2131362272;
    public static final int nav_bar = 2131362312;
    public static final int nav_bar_back = 2131362313;
    public static final int nav_bar_home = 2131362314;
    public static final int nav_bar_recent = 2131362315;
    public static final int preview_content = 2131362397;
    public static final int preview_lock_view = 2131362398;
    public static final int preview_texture_layout = 2131362399;
    public static final int pull_down_background = 2131362404;
    public static final int pull_down_icon = 2131362405;
    public static final int texture_tip_text = 2131362594;
    public static final int toolbar = 2131362603;
    public static final int touch_track = 2131362615;

    /**
     * The private constructor blocks instantiation.
     */
    private R$id() {
    }
}
