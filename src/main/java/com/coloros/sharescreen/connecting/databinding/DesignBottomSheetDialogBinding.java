/*
 * Exposes an assignable rootView field as its ViewBinding root. No constructor or inflate method
 * sets it, so getRoot returns null until a caller assigns it.
 */
package com.coloros.sharescreen.connecting.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;

public final class DesignBottomSheetDialogBinding implements ViewBinding {
    @NonNull
    public IgnoreWindowInsetsFrameLayout rootView;

    @Override
    @NonNull
    public IgnoreWindowInsetsFrameLayout getRoot() {
        return rootView;
    }
}
