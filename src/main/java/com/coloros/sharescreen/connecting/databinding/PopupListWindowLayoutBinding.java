/*
 * Exposes an assignable RoundFrameLayout root; no constructor sets it, so getRoot returns null
 * until a caller assigns rootView.
 */
package com.coloros.sharescreen.connecting.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.poplist.RoundFrameLayout;

public final class PopupListWindowLayoutBinding implements ViewBinding {
    @NonNull
    public RoundFrameLayout rootView;

    @Override
    @NonNull
    public RoundFrameLayout getRoot() {
        return rootView;
    }
}
