/*
 * Converts dp to pixels at the display's density, rounding to the nearest pixel, and switches a
 * group's clipping of children and of padding together.
 */
package util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // At density 2.0, 5 dp gives 10 px; at 1.5 it gives 7.5, which rounds to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Whether the group clips its children and its padding.
     */
    public static void setClipEnabled(ViewGroup group, boolean enabled) {
        group.setClipChildren(enabled);
        group.setClipToPadding(enabled);
    }
}
