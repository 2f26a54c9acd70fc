/*
 * Exposes a NestedScrollView root through ViewBinding; getRoot returns whatever the public,
 * non-final rootView field holds when called.
 */
package com.coloros.sharescreen.connecting.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class VerifyCodeBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  public NestedScrollView rootView;

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

}
