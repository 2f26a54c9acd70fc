/*
 * Binds the activity_float_window layout, whose root must be a ConstraintLayout. Both inflate
 * variants inflate the resource and pass its root to bind, which wraps it in a new binding.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.coloros.sharescreen.floatwindow.R;

/**
 * 这个class用于绑定activity_float_window布局
 */
public final class ActivityFloatWindowBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    public ActivityFloatWindowBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFloatWindowBinding bind(@NonNull View rootView) {
        // Guards against null explicitly despite the annotation, and fails with a
        // NullPointerException that names the argument.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the view passed in is not a ConstraintLayout.
        return new ActivityFloatWindowBinding((ConstraintLayout) rootView);
    }

    @NonNull
    public static ActivityFloatWindowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching the result.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFloatWindowBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached, so the parent only supplies layout parameters and any
        // attaching happens below through addView. With attachToParent true and a null parent,
        // addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_float_window, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
