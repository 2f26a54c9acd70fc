package util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Places a panel next to an anchor (a view, or a point in it), in screen coordinates. The anchor
 * set last is the one used; it also records the visible frame of the anchor's window and where
 * that window lies on the screen.
 */
public final class PositionUtils {
    private static final Rect ANCHOR = new Rect();
    private static final Rect WINDOW_BOUNDS = new Rect();
    private static final int[] WINDOW_OFFSET = new int[2];

    private PositionUtils() {
    }

    public static void setAnchorView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ANCHOR.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        recordWindow(view);
    }

    /**
     * The anchor is the point (x, y) inside the view.
     */
    public static void setAnchorPoint(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ANCHOR.set(location[0] + x, location[1] + y, location[0] + x, location[1] + y);
        recordWindow(view);
    }

    private static void recordWindow(View view) {
        view.getWindowVisibleDisplayFrame(WINDOW_BOUNDS);
        view.getRootView().getLocationOnScreen(WINDOW_OFFSET);
    }

    public static Rect getWindowBounds() {
        return WINDOW_BOUNDS;
    }

    /**
     * Where the anchor's window starts on the screen: {x, y}.
     */
    public static int[] getWindowOffset() {
        return WINDOW_OFFSET;
    }

    /**
     * The anchor's window does not start at the screen's corner (a floating or split window).
     */
    public static boolean hasWindowOffset(Context context) {
        return WINDOW_OFFSET[0] != 0 || WINDOW_OFFSET[1] != 0;
    }

    /**
     * The highest a panel may start: the top of the visible frame, below the status bar.
     */
    public static int getMinTop() {
        return WINDOW_BOUNDS.top;
    }

    /**
     * The top-left corner for a panel of the given size: below the anchor where it fits, else
     * above it (above first when preferAbove), starting at the anchor's left edge and kept inside
     * the visible frame.
     */
    public static Point calculatePosition(Context context, int width, int height, boolean preferAbove) {
        boolean fitsBelow = ANCHOR.bottom + height <= WINDOW_BOUNDS.bottom;
        boolean fitsAbove = ANCHOR.top - height >= WINDOW_BOUNDS.top;
        int y = (preferAbove ? !fitsAbove && fitsBelow : fitsBelow) ? ANCHOR.bottom : ANCHOR.top - height;
        int x = Math.max(WINDOW_BOUNDS.left, Math.min(ANCHOR.left, WINDOW_BOUNDS.right - width));
        return new Point(x, y);
    }
}
