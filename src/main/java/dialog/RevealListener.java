/*
 * One-shot listener that places the dialog panel once it has been laid out, then makes the window
 * visible.
 */
package dialog;

import android.view.View;

public class RevealListener implements View.OnLayoutChangeListener {
    public final PositionAction positionAction;
    public final View panel;

    public RevealListener(PositionAction positionAction, View panel) {
        this.positionAction = positionAction;
        this.panel = panel;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        DialogWindowUtils.positionAtAnchor(this.positionAction.window, this.positionAction.view, this.positionAction.point, this.positionAction.offset);
        // Removed on its first call, so later layouts don't move the panel again; visibility 0
        // (VISIBLE) is set only after the margins are applied.
        this.panel.removeOnLayoutChangeListener(this);
        this.positionAction.window.getDecorView().setVisibility(0);
    }
}
