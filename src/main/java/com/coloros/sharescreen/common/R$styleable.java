package com.coloros.sharescreen.common;

/**
 * The index constants are positions in CircleImageView, not attribute IDs. For example, index 0
 * reads 2130968815, which is R$attr.civ_border_color.
 */
public final class R$styleable {
    public static final int CircleImageView_civ_border_color = 0;
    public static final int CircleImageView_civ_border_overlay = 1;
    public static final int CircleImageView_civ_border_width = 2;
    public static final int CircleImageView_civ_circle_background_color = 3;
    public static final int CircleImageView_civ_fill_color = 4;
    /**
     * Pass this array to obtainStyledAttributes and recycle the TypedArray it returns. Reordering
     * the array's elements breaks every index constant above.
     */
    public static final int[] CircleImageView = {2130968815, 2130968816, 2130968817, 2130968818, 2130968819};

    private R$styleable() {
    }
}
