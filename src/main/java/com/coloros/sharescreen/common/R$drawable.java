package com.coloros.sharescreen.common;

/**
 * Drawable IDs of type 0x08, starting at 0x7F08027F. Resolve them with ContextCompat.getDrawable
 * or setImageResource, because the int itself is not a Drawable.
 */
public final class R$drawable {
    public static final int connecting_btn_accept_bg = 2131231359;
    public static final int connecting_btn_cancel_bg = 2131231360;
    public static final int default_avatar = 2131231578;
    public static final int default_gauss_bg = 2131231579;
    public static final int entrance_switch_role = 2131231587;
    /**
     * The _night entries are separate drawables with their own IDs. Code that chooses between a
     * name and its _night twin is choosing the image itself.
     */
    public static final int entrance_switch_role_night = 2131231588;
    public static final int ic_launcher_share_screen = 2131231626;
    public static final int ic_lock_screen = 2131231628;
    public static final int ic_share_wx = 2131231653;
    public static final int pb_ic_center_large_photo = 2131231707;
    public static final int pb_ic_center_medium_photo = 2131231708;
    public static final int pb_ic_center_small_photo = 2131231709;
    public static final int pb_ic_default_photo = 2131231710;
    public static final int statusbar_bg = 2131231723;
    public static final int switch_allow_control_off = 2131231724;
    public static final int switch_allow_control_off_night_or_on = 2131231725;
    public static final int switch_mic_off = 2131231731;
    public static final int switch_mic_off_disable = 2131231732;
    public static final int switch_mic_off_disable_night = 2131231733;
    public static final int switch_mic_off_night = 2131231734;
    public static final int switch_mic_on = 2131231735;
    public static final int switch_operate_trace_off = 2131231737;
    public static final int switch_operate_trace_off_night_or_on = 2131231738;
    public static final int text_button_ripple_bg = 2131231746;
    public static final int text_ripple_bg = 2131231747;
    public static final int text_ripple_large_bg = 2131231748;
    public static final int toolbar_bg = 2131231749;

    private R$drawable() {
    }
}
