/*
 * Exposes a ConstraintLayout as a binding root, and getRoot returns the public rootView field,
 * which stays null until a caller assigns it.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 这个class绑定面板上的入口区域视图
 */
public final class PanelEntranceLayoutBinding implements ViewBinding {
    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
