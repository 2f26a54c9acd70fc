/*
 * Binds the views of base_toolbar_fragment_activity_layout. inflate creates the layout and passes
 * its root to bind, which looks up the required container frame and wraps both in a binding whose
 * getRoot returns the CoordinatorLayout.
 */
package com.coloros.sharescreen.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.coloros.sharescreen.common.R;

/**
 * Binding for base_toolbar_fragment_activity_layout: a CoordinatorLayout root holding the fragment
 * container and the included app bar.
 */
public final class BaseToolbarFragmentActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout container;

  private BaseToolbarFragmentActivityLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseToolbarFragmentActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseToolbarFragmentActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params; the view is added by
    // hand below when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.base_toolbar_fragment_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseToolbarFragmentActivityLayoutBinding bind(@NonNull View rootView) {
    FrameLayout container = rootView.findViewById(R.id.container);
    // A missing container throws with the ID's resource name rather than leaving a null in the
    // NonNull field.
    if (container == null) {
      throw new NullPointerException("Missing required view with ID: "
          + rootView.getResources().getResourceName(R.id.container));
    }
    // The cast requires the given root to be a CoordinatorLayout; any other view type throws
    // ClassCastException.
    return new BaseToolbarFragmentActivityLayoutBinding((CoordinatorLayout) rootView, container);
  }
}
