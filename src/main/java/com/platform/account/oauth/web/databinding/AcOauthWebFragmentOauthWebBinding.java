/*
 * Exposes a LinearLayout as the root view of a view binding; getRoot returns whatever the public
 * rootView field holds.
 */
package com.platform.account.oauth.web.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AcOauthWebFragmentOauthWebBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
