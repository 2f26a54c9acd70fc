/*
 * Wraps a FrameLayout root for ViewBinding; getRoot returns whatever the public, non-final
 * rootView field holds.
 */
package com.coloros.sharescreen.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreferenceHeaderBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootView;

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

}
