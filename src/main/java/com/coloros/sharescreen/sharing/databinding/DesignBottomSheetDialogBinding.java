/*
 * Wraps a single root layout for getRoot; nothing here assigns the public, non-final field, so
 * getRoot returns null until a caller sets it.
 */
package com.coloros.sharescreen.sharing.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;

public final class DesignBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  public IgnoreWindowInsetsFrameLayout rootLayout;

  @Override
  @NonNull
  public IgnoreWindowInsetsFrameLayout getRoot() {
    return rootLayout;
  }
}
