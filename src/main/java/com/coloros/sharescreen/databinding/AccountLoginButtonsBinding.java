/*
 * Presents a ConstraintLayout as a ViewBinding root; rootView is public and non-final, and getRoot
 * simply returns its current value.
 */
package com.coloros.sharescreen.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class AccountLoginButtonsBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
