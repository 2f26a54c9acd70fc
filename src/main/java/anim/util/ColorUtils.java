/*
 * Blends two ARGB colors for animation. Each channel is normalized to 0..1. Red, green and blue
 * are converted from sRGB to linear light, mixed by fraction, then converted back and repacked.
 * Alpha is mixed directly, without conversion.
 */
package anim.util;

import android.graphics.Color;

public class ColorUtils {


    public static int interpolateColor(float fraction, int startValue, int endValue) {
        // Equal endpoints return at once, so the result is exact for any fraction.
        if (startValue == endValue) {
            return startValue;
        }
        float startA = ((float) Color.alpha(startValue)) / 255.0f;
        float startR = ((float) Color.red(startValue)) / 255.0f;
        float startG = ((float) Color.green(startValue)) / 255.0f;
        float startB = ((float) Color.blue(startValue)) / 255.0f;
        float endA = ((float) Color.alpha(endValue)) / 255.0f;
        float endR = ((float) Color.red(endValue)) / 255.0f;
        float endG = ((float) Color.green(endValue)) / 255.0f;
        float endB = ((float) Color.blue(endValue)) / 255.0f;
        float startR2 = toLinear(startR);
        float startG2 = toLinear(startG);
        float startB2 = toLinear(startB);
        float endR2 = toLinear(endR);
        float endG2 = toLinear(endG);
        float endB2 = toLinear(endB);
        float endR3 = toSrgb(startR2 + ((endR2 - startR2) * fraction)) * 255.0f;
        float endG3 = toSrgb(startG2 + ((endG2 - startG2) * fraction)) * 255.0f;
        float endB3 = toSrgb(startB2 + ((endB2 - startB2) * fraction)) * 255.0f;
        // Expects fraction in 0..1 so each rounded channel stays within 0..255 before it is
        // shifted into its byte.
        return (Math.round((startA + ((endA - startA) * fraction)) * 255.0f) << 24)
                | (Math.round(endR3) << 16)
                | (Math.round(endG3) << 8)
                | Math.round(endB3);
    }

    public static float toLinear(float srgb) {
        // Piecewise sRGB transfer: inputs at or below 0.04045 use the linear segment (0.02 becomes
        // about 0.00155); toSrgb below is its inverse.
        if (srgb <= 0.04045f) {
            return srgb / 12.92f;
        }
        return (float) Math.pow((0.055f + srgb) / 1.055f, (double) 2.4f);
    }

    public static float toSrgb(float linear) {
        if (linear <= 0.0031308f) {
            return 12.92f * linear;
        }
        return (float) ((1.055f * Math.pow((double) linear, (double) (1.0f / 2.4f))) - 0.055f);
    }
}
