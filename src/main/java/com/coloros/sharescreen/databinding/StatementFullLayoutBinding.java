/*
 * Exposes a LinearLayout as ViewBinding root; getRoot returns the public rootView field as
 * currently assigned by callers.
 */
package com.coloros.sharescreen.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class StatementFullLayoutBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

}
