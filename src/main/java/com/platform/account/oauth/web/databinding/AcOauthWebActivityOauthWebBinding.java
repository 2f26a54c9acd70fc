/*
 * Exposes a FrameLayout as the root view of a view binding; getRoot returns whatever the public
 * rootView field holds.
 */
package com.platform.account.oauth.web.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AcOauthWebActivityOauthWebBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
