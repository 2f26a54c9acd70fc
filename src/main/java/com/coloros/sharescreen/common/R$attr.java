package com.coloros.sharescreen.common;

/**
 * Attribute IDs of type 0x04. R$styleable.CircleImageView lists these same five values in this
 * same order.
 */
public final class R$attr {
    public static final int civ_border_color = 2130968815;
    public static final int civ_border_overlay = 2130968816;
    public static final int civ_border_width = 2130968817;
    public static final int civ_circle_background_color = 2130968818;
    public static final int civ_fill_color = 2130968819;

    private R$attr() {
    }
}
