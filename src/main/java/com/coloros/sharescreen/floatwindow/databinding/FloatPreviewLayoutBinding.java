/*
 * Presents a FloatPreviewView as a binding root, and getRoot returns the public rootView field,
 * which stays null until something outside this class assigns it.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.coloros.sharescreen.floatwindow.floatwindow.FloatPreviewView;

/**
 * 这个class绑定了FloatPreviewView预览界面
 */
public final class FloatPreviewLayoutBinding implements ViewBinding {
    @NonNull
    public FloatPreviewView rootView;

    @Override
    @NonNull
    public FloatPreviewView getRoot() {
        return rootView;
    }
}
