package com.coloros.sharescreen.floatwindow;

/**
 * View ids shared by all layouts; findViewById returns null when the inflated tree has no view
 * with that id, so check before use.
 */
public final class R$id {
    /**
     * allow_control and btn_allow_control are distinct ids; looking up one where the layout uses
     * the other finds nothing.
     */
    public static final int allow_control = 2131361879;
    public static final int animation_view = 2131361888;
    public static final int btn_allow_control = 2131361916;
    public static final int btn_microphone = 2131361922;
    public static final int btn_operate_trace = 2131361925;
    public static final int container = 2131361979;
    public static final int control_all_layout = 2131361986;
    public static final int coordinator = 2131361987;
    public static final int design_bottom_sheet = 2131362042;
    public static final int entrance_change_role = 2131362087;
    public static final int entrance_icon = 2131362088;
    public static final int entrance_name = 2131362089;
    public static final int entrance_share_in_app = 2131362090;
    public static final int entrance_summary = 2131362091;
    public static final int float_lock_view = 2131362119;
    public static final int float_texture_layout = 2131362120;
    public static final int iv_app_icon = 2131362194;
    public static final int iv_small_view = 2131362202;
    public static final int line_entrance = 2131362222;
    public static final int line_switch = 2131362223;
    public static final int lock_text = 2131362239;
    public static final int lock_view = 2131362240;
    public static final int mic = 2131362271;
    public static final int operate_trace = 2131362345;
    public static final int panel_bottom_root_layout = 2131362352;
    public static final int panel_outside = 2131362358;
    public static final int panel_root = 2131362359;
    public static final int share_in_app = 2131362485;
    public static final int switch_icon = 2131362545;
    public static final int switch_name = 2131362547;
    public static final int switch_role = 2131362548;
    public static final int touch_outside = 2131362614;
    public static final int tv_panel_summary = 2131362638;
    public static final int tv_stop_share = 2131362643;

    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private R$id() {
    }
}
