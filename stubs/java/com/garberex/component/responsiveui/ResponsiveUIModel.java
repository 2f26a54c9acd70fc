// Stand-in for the UI toolkit's responsive layout grid: from the window width it gives the column
// count (4 below 600dp, 8 below 840dp, else 12), the side margin and the gutter, in pixels.
package com.garberex.component.responsiveui;

import android.content.Context;
import android.content.res.Configuration;

import com.garberex.component.responsiveui.layoutgrid.MarginType;

public class ResponsiveUIModel {
    private final float density;
    private float widthDp;
    private MarginType marginType = MarginType.MARGIN_SMALL;

    public ResponsiveUIModel(Context context, int widthPx, int heightPx) {
        density = context.getResources().getDisplayMetrics().density;
        widthDp = widthPx / density;
    }

    /** Picks the side margin of the grid. */
    public ResponsiveUIModel chooseMargin(MarginType type) {
        marginType = type;
        return this;
    }

    /** Follows the new window width. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.screenWidthDp > 0) {
            widthDp = newConfig.screenWidthDp;
        }
    }

    public int columnCount() {
        if (widthDp < 600) {
            return 4;
        }
        return widthDp < 840 ? 8 : 12;
    }

    /** The side margin, in pixels. */
    public int margin() {
        return Math.round((marginType == MarginType.MARGIN_LARGE ? 24 : 16) * density);
    }

    /** The gap between two columns, in pixels. */
    public int gutter() {
        return Math.round((widthDp < 600 ? 16 : 24) * density);
    }
}
