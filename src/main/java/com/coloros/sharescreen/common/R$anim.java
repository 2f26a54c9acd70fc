package com.coloros.sharescreen.common;

/**
 * Animation IDs for screen transitions. 2130771980 is 0x7F01000C, which splits into package 0x7F,
 * type 0x01 and entry 0x0C.
 */
public final class R$anim {
    public static final int activity_enter_alpha = 2130771980;
    public static final int activity_exit_alpha = 2130771981;
    public static final int coui_fade_out_fast = 2130772022;
    public static final int interpolator_alpha = 2130772054;
    public static final int interpolator_translate = 2130772056;
    public static final int no_anim = 2130772060;
    public static final int slide_in_from_bottom = 2130772061;
    public static final int slide_out_from_top = 2130772062;

    /**
     * This constructor is private, so the class only holds constants and is never instantiated.
     */
    private R$anim() {
    }
}
