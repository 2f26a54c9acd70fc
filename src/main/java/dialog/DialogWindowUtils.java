/*
 * Static helpers that add a shadow to an alert dialog's panel and place it beside an anchor view.
 * showPopup prepares the window and, through runAfterLayout, runs a PositionAction after the next
 * global layout. That action reparents the panel with applyShadowLayout, and on the panel's
 * following layout change RevealListener calls positionAtAnchor to set the panel's margins.
 * Placement relies on state held in PositionUtils, such as the anchor, the window bounds and the
 * window offset.
 */
package dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.garberex.appcompat.dialog.widget.COUIAlertDialogMaxLinearLayout;
import com.support.dialog.R;

import util.PositionUtils;
import util.ShadowUtils;
import util.ViewUtils;

public class DialogWindowUtils {
    /**
     * Acts only when parentPanel is a COUIAlertDialogMaxLinearLayout. With val true the panel is
     * moved into a new unclipped wrapper so its shadow can draw past its bounds, and each such
     * call adds one more wrapper. With val false only a maximum width is set.
     */
    public static void applyShadowLayout(@NonNull Window window, boolean val) {
        View parentPanelView = window.findViewById(R.id.parentPanel);
        if (parentPanelView instanceof COUIAlertDialogMaxLinearLayout) {
            if (val) {
                int shadowSize = getDimensionOrDefault(window, com.support.appcompat.R.dimen.support_shadow_size_level_four, 0);
                // Wrap the panel in a full-size layout so its shadow is not clipped
                LinearLayout wrapper = new LinearLayout(window.getContext());
                wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.dpToPx(window.getContext(), window.getContext().getResources().getConfiguration().screenWidthDp), PositionUtils.getWindowBounds().height()));
                // The window is pinned to the PositionUtils offset only when that offset's x is
                // positive; the attributes are copied so that gravity, x and y replace those
                // values on a full set.
                if (PositionUtils.hasWindowOffset(window.getContext()) && PositionUtils.getWindowOffset()[0] > 0) {
                    WindowManager.LayoutParams newParams = new WindowManager.LayoutParams();
                    newParams.copyFrom(window.getAttributes());
                    // Gravity.TOP | Gravity.START
                    newParams.gravity = 8388659;
                    newParams.x = PositionUtils.getWindowOffset()[0];
                    newParams.y = PositionUtils.getWindowOffset()[1];
                    window.setAttributes(newParams);
                }
                ViewUtils.setClipEnabled(wrapper, false);
                wrapper.setClipToOutline(false);
                wrapper.setClipChildren(false);
                parentPanelView.setClipToOutline(false);
                ((COUIAlertDialogMaxLinearLayout) parentPanelView).setClipChildren(false);
                // The panel must leave its parent before it is added to the wrapper, because
                // Android refuses to add a view that still has a parent; the wrapper is appended
                // to the old parent.
                ViewGroup parentLayout = (ViewGroup) parentPanelView.getParent();
                parentLayout.removeView(parentPanelView);
                parentLayout.addView(wrapper);
                wrapper.addView(parentPanelView);
                ShadowUtils.applyShadow(parentPanelView, 3, shadowSize, ContextCompat.getColor(window.getContext(), R.color.coui_dialog_follow_hand_spot_shadow_color));
            } else {
                ((COUIAlertDialogMaxLinearLayout) parentPanelView).setMaxWidth(getDimensionOrDefault(window, com.support.dialog.R.dimen.coui_dialog_max_width, 0));
            }
            parentPanelView.setBackground(getDrawableOrNull(window, R.drawable.coui_alert_dialog_builder_background));
            parentPanelView.requestLayout();
        }
    }

    /**
     * Needs the panel already measured, which is why it is called from a layout change. With no
     * anchor but an offsetPoint, it moves the window itself there. Otherwise it sets the panel's
     * top and start margins from the position PositionUtils computes, shifted by point when point
     * is given.
     */
    public static void positionAtAnchor(@NonNull Window window, @NonNull View anchor, Point offsetPoint, Point point) {
        Point point2;
        if (anchor == null && offsetPoint != null) {
            setPosition(window, offsetPoint.x, offsetPoint.y);
            return;
        }
        // bGap is the anchor padding; it is added to the height passed in and later to the top
        // margin, so the panel keeps that gap from the anchor.
        int bGap = 0 + getDimensionOrDefault(window, com.support.dialog.R.dimen.coui_alert_dialog_layout_anchor_view_padding_top, 0);
        View panelView = window.findViewById(R.id.parentPanel);
        if (offsetPoint == null) {
            point2 = PositionUtils.calculatePosition(anchor.getContext(), panelView.getMeasuredWidth(), bGap + panelView.getMeasuredHeight(), false);
            // Applies only without an offsetPoint: a y above the PositionUtils minimum top is
            // pushed down by 8 dp, for example 22 px at density 2.75.
            if (point2.y < PositionUtils.getMinTop()) {
                int MIN_MARGIN_TOP = dpToPx(anchor.getContext(), 8.0f);
                point2.y = MIN_MARGIN_TOP + point2.y;
            }
        } else {
            point2 = PositionUtils.calculatePosition(anchor.getContext(), panelView.getMeasuredWidth(), bGap + panelView.getMeasuredHeight(), false);
        }
        point2.y -= PositionUtils.getWindowBounds().top;
        if (point != null) {
            point2.x += point.x;
            point2.y += point.y;
        }
        if (panelView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) panelView;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            params.topMargin = point2.y + bGap;
            // rect stays zero unless the window has no x offset; in that case the left edge of the
            // visible display frame is taken out of the margin.
            Rect rect = new Rect();
            if (PositionUtils.getWindowOffset()[0] == 0) {
                anchor.getWindowVisibleDisplayFrame(rect);
            }
            // Direction 1 is right-to-left, where the start margin counts from the right edge. A
            // bounds width of 1080, x of 200 and panel width of 600 give 1080 - 200 - 600 = 280,
            // against 200 for left-to-right, each adjusted by rect.left.
            if (ViewCompat.getLayoutDirection(anchor) == 1) {
                params.setMarginStart((PositionUtils.getWindowBounds().width() - point2.x) - panelView.getMeasuredWidth() + rect.left);
            } else {
                params.setMarginStart(point2.x - rect.left);
            }
            panelView.setLayoutParams(params);
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(1, dpValue, context.getResources().getDisplayMetrics()));
    }

    /**
     * Sets a wrap-content width, clears the dim-behind flag (2) and defers positioning until the
     * next layout gives the panel a size; point becomes the PositionAction's point and point2
     * becomes its offset.
     */
    public static void showPopup(@NonNull Window window, @NonNull View anchor, Point point, Point point2) {
        setWidth(window, -2);
        window.clearFlags(2);
        // Gravity.TOP | Gravity.LEFT
        window.setGravity(51);
        window.setWindowAnimations(R.style.Animation_COUI_DialogListWindow);
        runAfterLayout(window, new PositionAction(window, point, anchor, point2));
    }

    /**
     * getDimensionPixelOffset truncates to an int; a null Resources or an id of 0 gives
     * defaultSize.
     */
    public static int getDimensionOrDefault(@NonNull Window window, int id, int defaultSize) {
        Resources resources = window.getDecorView().getResources();
        return (resources == null || id == 0) ? defaultSize : resources.getDimensionPixelOffset(id);
    }

    public static Drawable getDrawableOrNull(@NonNull Window window, int id) {
        Context context = window.getDecorView().getContext();
        if (context == null || id == 0) {
            return null;
        }
        return context.getDrawable(id);
    }

    public static void setPosition(@NonNull Window window, int x, int y) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
    }

    /**
     * The listener removes itself before calling back, so the callback runs only once even if it
     * triggers further layouts; a null callback is ignored.
     */
    public static void runAfterLayout(@NonNull final Window window, final LayoutCallback callback) {
        if (callback == null) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onReady();
            }
        };
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void setWidth(@NonNull Window window, int width) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);
    }

    public interface LayoutCallback {
        void onReady();
    }
}
