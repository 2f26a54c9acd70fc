package com.coloros.sharescreen.floatwindow;

/**
 * Layout ids; each LayoutInflater.inflate call with one of these builds a new view tree.
 */
public final class R$layout {
    public static final int activity_float_window = 2131558434;
    public static final int design_bottom_sheet_dialog = 2131558573;
    public static final int float_lockscreen_layout = 2131558598;
    public static final int float_preview_layout = 2131558599;
    public static final int panel_bottom_layout = 2131558670;
    public static final int panel_entrance_layout = 2131558671;
    public static final int panel_switch_layout = 2131558672;
    public static final int small_view_layout = 2131558704;

    private R$layout() {
    }
}
