package com.coloros.sharescreen.common;

public final class R$layout {
    /**
     * Layout IDs of type 0x0D. Pass them to setContentView or to a LayoutInflater.
     */
    public static final int appbar_with_divider_layout = 2131558438;
    public static final int base_toolbar_fragment_activity_layout = 2131558439;
    public static final int design_bottom_sheet_dialog = 2131558573;

    private R$layout() {
    }
}
