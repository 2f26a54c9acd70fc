/*
 * Same shape for the preview menu's exit image: getRoot returns exitView, which nothing here
 * assigns.
 */
package com.coloros.sharescreen.sharing.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewMenuExitLayoutBinding implements ViewBinding {
  @NonNull
  public ImageView exitView;

  @Override
  @NonNull
  public ImageView getRoot() {
    return exitView;
  }
}
