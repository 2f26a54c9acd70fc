package com.coloros.sharescreen.sharing;

/**
 * preview_activity_menu = 2131623937 = 0x7F0E0001: type 0x0E, entry 1.
 */
public final class R$menu {
    public static final int preview_activity_menu = 2131623937;

    /**
     * The private constructor blocks instantiation.
     */
    private R$menu() {
    }
}
