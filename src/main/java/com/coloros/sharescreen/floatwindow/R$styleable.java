package com.coloros.sharescreen.floatwindow;

public final class R$styleable {
    /**
     * Holds R$attr.entranceType; the index constant below must match its position.
     */
    public static final int[] PanelEntranceView = new int[]{2130969559};
    public static final int PanelEntranceView_entranceType = 0;
    /**
     * Holds R$attr.switchType, read back through index 0.
     */
    public static final int[] PanelSwitchView = new int[]{2130970243};
    public static final int PanelSwitchView_switchType = 0;

    private R$styleable() {
    }
}
