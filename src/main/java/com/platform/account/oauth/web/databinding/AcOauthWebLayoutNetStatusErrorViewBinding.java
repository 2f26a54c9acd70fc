/*
 * Exposes a RelativeLayout as the root view of a view binding; getRoot returns whatever the public
 * rootView field currently holds.
 */
package com.platform.account.oauth.web.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AcOauthWebLayoutNetStatusErrorViewBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
