/*
 * Wraps the root of the transparent_activity_layout resource, whose only bound view is a
 * ConstraintLayout root, in a ViewBinding. Both inflate overloads end in bind, so every instance
 * holds a view that passed bind's null check and ConstraintLayout cast.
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

public final class TransparentActivityLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public TransparentActivityLayoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransparentActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransparentActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater only uses parent for layout params and returns the
    // new view itself. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.transparent_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransparentActivityLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TransparentActivityLayoutBinding((ConstraintLayout) rootView);
  }
}
