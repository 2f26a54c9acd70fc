package com.coloros.sharescreen.common;

public final class R$bool {
    /**
     * This field is a resource ID, not the flag itself. Read the flag with Resources.getBoolean.
     */
    public static final int is_immersive_theme = 2131034124;

    private R$bool() {
    }
}
