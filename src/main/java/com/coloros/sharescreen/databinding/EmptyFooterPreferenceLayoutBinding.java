/*
 * Uses a single TextView as the whole ViewBinding root; getRoot returns whatever the public
 * rootView field holds.
 */
package com.coloros.sharescreen.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class EmptyFooterPreferenceLayoutBinding implements ViewBinding {

    @NonNull
    public TextView rootView;

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }

}
