package com.coloros.sharescreen.statemanager;

public final class R$id {
    /**
     * View IDs for findViewById, which returns null when no view in the hierarchy has the ID.
     */
    public static final int container = 2131361979;
    public static final int coordinator = 2131361987;
    public static final int design_bottom_sheet = 2131362042;
    public static final int panel_outside = 2131362358;
    public static final int touch_outside = 2131362614;

    private R$id() {
    }
}
