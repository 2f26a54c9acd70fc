/*
 * Exposes one image view as the root of a preview menu action; the public field stays null until a
 * caller assigns it.
 */
package com.coloros.sharescreen.sharing.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewMenuActionLayoutBinding implements ViewBinding {
  @NonNull
  public ImageView actionView;

  @Override
  @NonNull
  public ImageView getRoot() {
    return actionView;
  }
}
