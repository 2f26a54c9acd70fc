/*
 * View binding whose root is an IgnoreWindowInsetsFrameLayout; getRoot returns whatever the public
 * rootView field currently holds.
 */
package com.oplus.sharescreen.data.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;

public final class DesignBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  public IgnoreWindowInsetsFrameLayout rootView;

  @Override
  @NonNull
  public IgnoreWindowInsetsFrameLayout getRoot() {
    return rootView;
  }

}
