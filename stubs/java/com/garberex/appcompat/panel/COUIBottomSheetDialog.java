// Stand-in for the UI toolkit's bottom panel dialog: Material's BottomSheetDialog. Its sheet is a
// COUIPanelPercentFrameLayout driven by a COUIBottomSheetBehavior (stubs/res layout
// design_bottom_sheet_dialog), and subclasses hear of configuration changes while it is shown.
package com.garberex.appcompat.panel;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.support.panel.R;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private final ComponentCallbacks configurationCallbacks = new ConfigurationCallbacks(this);

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Sets whether the panel opens at its full height rather than collapsed. */
    public void v2(boolean fullHeight) {
        getBehavior().setSkipCollapsed(fullHeight);
        if (fullHeight) {
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Returns the panel sheet, or null before the content is set. */
    public COUIPanelPercentFrameLayout X0() {
        return findViewById(R.id.design_bottom_sheet);
    }

    /** Dismisses the panel if it is showing; the stand-in always closes without animation. */
    public void I0(boolean withAnimation) {
        if (isShowing()) {
            dismiss();
        }
    }

    /** Called when the configuration changes while the panel is attached to its window. */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerComponentCallbacks(configurationCallbacks);
    }

    @Override
    public void onDetachedFromWindow() {
        getContext().unregisterComponentCallbacks(configurationCallbacks);
        super.onDetachedFromWindow();
    }

    /** Passes configuration changes on to the dialog. */
    private static final class ConfigurationCallbacks implements ComponentCallbacks {
        private final COUIBottomSheetDialog dialog;

        ConfigurationCallbacks(COUIBottomSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            dialog.onConfigurationChanged(newConfig);
        }

        @Override
        public void onLowMemory() {
        }
    }
}
