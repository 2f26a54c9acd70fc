package com.coloros.sharescreen.common;

/**
 * View IDs of type 0x0A. findViewById returns null when the inflated layout has no view with that
 * ID.
 */
public final class R$id {
    public static final int appBarLayout = 2131361889;
    public static final int container = 2131361979;
    public static final int coordinator = 2131361987;
    public static final int design_bottom_sheet = 2131362042;
    public static final int panel_outside = 2131362358;
    public static final int preference_highlighted = 2131362396;
    public static final int toolbar = 2131362603;
    public static final int touch_outside = 2131362614;

    private R$id() {
    }
}
