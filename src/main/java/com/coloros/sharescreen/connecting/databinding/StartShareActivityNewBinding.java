/*
 * View binding for start_share_activity_new, whose root must be a ConstraintLayout and which holds
 * no child view references. inflate creates the tree and passes it to bind, which wraps the root
 * in a new binding.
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

public final class StartShareActivityNewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    public StartShareActivityNewBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StartShareActivityNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StartShareActivityNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand only when asked. A null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.start_share_activity_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartShareActivityNewBinding bind(@NonNull View rootView) {
        // Null is rejected explicitly. A root that is not a ConstraintLayout fails the cast with
        // ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            return new StartShareActivityNewBinding((ConstraintLayout) rootView);
        }
    }
}
