/*
 * Exposes a RelativeLayout as a binding root, and getRoot returns the public rootView field, which
 * stays null until a caller assigns it.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 这个class绑定面板上的开关视图
 */
public final class PanelSwitchLayoutBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
