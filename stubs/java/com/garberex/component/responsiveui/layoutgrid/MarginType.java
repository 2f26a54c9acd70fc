// Stand-in for the UI toolkit's layout-grid margin choice: the side margin of the responsive grid.
package com.garberex.component.responsiveui.layoutgrid;

public enum MarginType {
    MARGIN_SMALL,
    MARGIN_LARGE
}
