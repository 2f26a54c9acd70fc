package com.coloros.sharescreen.statemanager;

public final class R$raw {
    /**
     * These are assigned in the static block, so they are not compile-time constants and callers
     * read the field at run time.
     */
    public static final int share_screen_ringtone;
    public static final int share_screen_shutdown;

    static {
        share_screen_ringtone = 2131755014;
        share_screen_shutdown = 2131755015;
    }

    private R$raw() {
    }
}
