/*
 * Runs after the window's layout to record the anchor in PositionUtils and wrap the panel for its
 * shadow, then leaves final placement to a RevealListener on the panel's next layout change.
 */
package dialog;

import android.graphics.Point;
import android.view.View;
import android.view.Window;

import com.support.dialog.R;

import util.PositionUtils;

public class PositionAction implements DialogWindowUtils.LayoutCallback {
    public final Point offset;
    public final Point point;
    public final Window window;
    public final View view;

    public PositionAction(Window window, Point point, View view, Point offset) {
        this.window = window;
        this.point = point;
        this.view = view;
        this.offset = offset;
    }

    @Override
    public void onReady() {
        View panelView = this.window.findViewById(R.id.parentPanel);
        if (panelView == null) {
            return;
        }
        // The anchor is stored first because positionAtAnchor later passes calculatePosition only
        // a context and panel sizes; with a point, the point is stored together with the view.
        if (this.point == null) {
            PositionUtils.setAnchorView(this.view);
        } else {
            PositionUtils.setAnchorPoint(this.view, this.point.x, this.point.y);
        }
        DialogWindowUtils.applyShadowLayout(this.window, true);
        panelView.addOnLayoutChangeListener(new RevealListener(this, panelView));
    }
}
