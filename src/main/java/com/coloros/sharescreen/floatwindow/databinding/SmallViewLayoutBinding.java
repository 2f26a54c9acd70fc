/*
 * Exposes a FrameLayout as a binding root, and getRoot returns the public rootView field, which
 * stays null until a caller assigns it.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 这个class绑定小视图布局
 */
public final class SmallViewLayoutBinding implements ViewBinding {
    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
