package util;

import android.view.View;

public final class ShadowUtils {
    private ShadowUtils() {
    }

    /**
     * Casts a shadow of the given size and colour around the view. The level only ranks shadows
     * of different views: a higher level lies above a lower one.
     */
    public static void applyShadow(View view, int level, int shadowSize, int color) {
        view.setElevation(shadowSize);
        view.setTranslationZ(level);
        view.setOutlineSpotShadowColor(color);
        view.setOutlineAmbientShadowColor(color);
    }
}
