package com.coloros.sharescreen.common;

public final class R$fraction {
    /**
     * Read with getFraction(id, base, pbase), which scales the stored fraction by base or pbase.
     */
    public static final int large_photo_letter_to_tile_ratio = 2131296256;
    public static final int letter_to_tile_ratio = 2131296257;

    private R$fraction() {
    }
}
