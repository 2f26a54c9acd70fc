/*
 * Exposes an assignable RelativeLayout root; no constructor sets it, so getRoot returns null until
 * a caller assigns rootView.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ShareLinkItemLayoutBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
