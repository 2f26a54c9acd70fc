/*
 * View binding for immersive_waiting_layout, whose root must be a ConstraintLayout and which holds
 * no child view references. inflate builds the view tree and hands it to bind, which wraps the
 * root in a new binding.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.coloros.sharescreen.connecting.R;

public final class ImmersiveWaitingLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    public ImmersiveWaitingLayoutBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImmersiveWaitingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImmersiveWaitingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand only when asked. A null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.immersive_waiting_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImmersiveWaitingLayoutBinding bind(@NonNull View rootView) {
        // Null is rejected explicitly. A root that is not a ConstraintLayout fails the cast with
        // ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            return new ImmersiveWaitingLayoutBinding((ConstraintLayout) rootView);
        }
    }
}
