/*
 * Exposes an IgnoreWindowInsetsFrameLayout as the root of this binding.
 */
package com.coloros.sharescreen.sharescreenres.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;

/**
 * 这个class用于绑定底部面板对话框的布局
 */
public final class DesignBottomSheetDialogBinding implements ViewBinding {
    @NonNull
    public IgnoreWindowInsetsFrameLayout rootView;

    /**
     * Returns the public rootView field as it stands; this class never assigns it, so it is null
     * until a caller sets it.
     */
    @Override
    @NonNull
    public IgnoreWindowInsetsFrameLayout getRoot() {
        return rootView;
    }
}
