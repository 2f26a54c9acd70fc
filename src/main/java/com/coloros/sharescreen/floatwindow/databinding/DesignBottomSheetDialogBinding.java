/*
 * Exposes an IgnoreWindowInsetsFrameLayout as a binding root.
 */
package com.coloros.sharescreen.floatwindow.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;

public final class DesignBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  public IgnoreWindowInsetsFrameLayout rootView;

  @Override
  @NonNull
  public IgnoreWindowInsetsFrameLayout getRoot() {
    // Returns the public rootView field, which nothing in this class assigns, so it is null until
    // a caller sets it.
    return rootView;
  }
}
