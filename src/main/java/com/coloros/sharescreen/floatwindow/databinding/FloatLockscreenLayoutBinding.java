/*
 * Presents a FloatLockView as a binding root, and getRoot returns the mutable public rootView
 * field, which stays null until a caller assigns it.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.coloros.sharescreen.floatwindow.widget.FloatLockView;

/**
 * 这个class绑定FloatLockView视图
 */
public final class FloatLockscreenLayoutBinding implements ViewBinding {
    @NonNull
    public FloatLockView rootView;

    @Override
    @NonNull
    public FloatLockView getRoot() {
        return rootView;
    }
}
