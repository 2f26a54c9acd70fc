package com.support.appcompat;

/** Resource identifiers. */
public final class R$integer {
    /**
     * These are IDs of integer resources, not the integers themselves, so read each value through
     * Resources.getInteger. For example, 2131427335 is 0x7F0B0007.
     */
    public static final int couiBlueIdentifier = 2131427335;
    public static final int couiGreenIdentifier = 2131427336;
    public static final int couiOrangeIdentifier = 2131427337;
    public static final int couiRedIdentifier = 2131427338;
    public static final int couiSkyBlueIdentifier = 2131427339;
    public static final int couiYellowIdentifier = 2131427340;
    public static final int coui_backgroundDimAmount = 2131427349;
    public static final int coui_shadow_color_float_btn = 2131427350;
    public static final int coui_shadow_color_lv1 = 2131427351;
    public static final int coui_shadow_color_lv2 = 2131427352;
    public static final int coui_shadow_color_lv3 = 2131427353;
    public static final int coui_shadow_color_lv4 = 2131427354;
    public static final int coui_shadow_color_lv5 = 2131427355;

    private R$integer() {
    }
}
