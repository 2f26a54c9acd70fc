package com.coloros.sharescreen.floatwindow;

/**
 * Attribute ids; each value also sits in an R$styleable array, so change both together.
 */
public final class R$attr {
    public static final int entranceType = 2130969559;
    public static final int switchType = 2130970243;

    private R$attr() {
    }
}
