package com.coloros.sharescreen.statemanager;

public final class R$layout {
    /**
     * Layout ID, worked: 0x7F0D00AD is package 0x7F, type 0x0D, entry 0xAD.
     */
    public static final int design_bottom_sheet_dialog = 2131558573;

    private R$layout() {
    }
}
