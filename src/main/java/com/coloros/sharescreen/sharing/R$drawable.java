package com.coloros.sharescreen.sharing;

/**
 * Type byte 0x08. ic_device_connection = 2131231619 = 0x7F080383, entry 899.
 */
public final class R$drawable {
    public static final int ic_device_connection = 2131231619;
    public static final int ic_microphone = 2131231633;
    public static final int ic_pull_down = 2131231646;
    public static final int ic_quit = 2131231647;
    public static final int ic_switch_viewer = 2131231654;
    public static final int ic_touch_track = 2131231655;
    public static final int pull_down_shape = 2131231713;
    /**
     * 2131231623 falls between ic_device_connection (…619) and ic_microphone (…633) above. IDs
     * interleave across the two runs of fields.
     */
    public static final int ic_enter_fullscreen = 2131231623;
    public static final int ic_exit_fullscreen = 2131231624;
    /**
     * The muted and unmuted icons, and the selected and normal remote-control icons, are distinct
     * IDs. Switching between them means passing a different constant.
     */
    public static final int ic_microphone_mute = 2131231634;
    public static final int ic_navigation_bar_back = 2131231641;
    public static final int ic_navigation_bar_home = 2131231642;
    public static final int ic_navigation_bar_recent = 2131231643;
    public static final int ic_remote_control = 2131231648;
    public static final int ic_remote_control_selected = 2131231649;
    public static final int switch_mic_on_preview = 2131231736;

    /**
     * The private constructor blocks instantiation.
     */
    private R$drawable() {
    }
}
