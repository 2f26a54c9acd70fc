/*
 * Exposes an IgnoreWindowInsetsFrameLayout root through ViewBinding; getRoot returns the current
 * value of the public, non-final rootView field.
 */
package com.coloros.sharescreen.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;

public final class DesignBottomSheetDialogBinding implements ViewBinding {

    @NonNull
    public IgnoreWindowInsetsFrameLayout rootView;

    @NonNull
    @Override
    public IgnoreWindowInsetsFrameLayout getRoot() {
        return rootView;
    }

}
