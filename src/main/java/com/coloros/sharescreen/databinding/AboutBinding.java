/*
 * Exposes a RelativeLayout root as a ViewBinding; getRoot returns whatever the public rootView
 * field currently holds.
 */
package com.coloros.sharescreen.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AboutBinding implements ViewBinding {

    @NonNull
    public RelativeLayout rootView;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

}
