/*
 * Wraps a RelativeLayout as a binding root, and getRoot hands back the public rootView field as it
 * currently stands.
 */
package com.coloros.sharescreen.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 这个class用于绑定TopTip布局
 */
public final class TopTipPreferenceLayoutBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Nothing in this class assigns rootView, so this returns null until a caller sets the
        // field.
        return rootView;
    }
}
