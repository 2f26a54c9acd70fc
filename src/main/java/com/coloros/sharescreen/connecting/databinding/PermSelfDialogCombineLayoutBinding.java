/*
 * Exposes an assignable LinearLayout root; no constructor sets it, so getRoot returns null until a
 * caller assigns rootView.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PermSelfDialogCombineLayoutBinding implements ViewBinding {
    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
