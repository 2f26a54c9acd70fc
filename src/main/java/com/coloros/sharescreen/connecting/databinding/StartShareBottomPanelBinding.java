/*
 * Exposes an assignable NestedScrollView root; no constructor sets it, so getRoot returns null
 * until a caller assigns rootView.
 */
package com.coloros.sharescreen.connecting.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class StartShareBottomPanelBinding implements ViewBinding {
    @NonNull
    public NestedScrollView rootView;

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }
}
