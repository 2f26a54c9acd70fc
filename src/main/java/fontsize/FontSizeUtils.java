package fontsize;

/**
 * Caps how far the user's font scale enlarges text, per size level: level 1 does not follow the
 * font scale at all, each higher level follows it further.
 */
public class FontSizeUtils {
    private static final float[] MAX_SCALES = {1.0f, 1.15f, 1.3f, 1.45f, 1.6f};

    private FontSizeUtils() {
    }

    /**
     * @param size      a text size already scaled by fontScale (an sp dimension in pixels)
     * @param fontScale the configuration's font scale
     * @param level     1 to 5
     * @return the size with the font scale capped for the level
     */
    public static float getScaledSize(float size, float fontScale, int level) {
        if (fontScale <= 0f) {
            return size;
        }
        int index = Math.max(0, Math.min(level, MAX_SCALES.length) - 1);
        return size / fontScale * Math.min(fontScale, MAX_SCALES[index]);
    }
}
