/*
 * Exposes a NestedScrollView as a binding root, and getRoot returns the public rootView field,
 * which stays null until a caller assigns it.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * 这个class绑定面板的下半部分视图
 */
public final class PanelBottomLayoutBinding implements ViewBinding {
    @NonNull
    public NestedScrollView rootView;

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }
}
