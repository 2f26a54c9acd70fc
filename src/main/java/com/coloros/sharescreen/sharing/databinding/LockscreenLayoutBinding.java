/*
 * Binds a lock-screen overlay layout. bind looks up the text and image children under a given
 * root, and the constructor stores them with the root so callers reach each view through a final
 * field.
 */
package com.coloros.sharescreen.sharing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.coloros.sharescreen.sharing.R;

public final class LockscreenLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView lockText;

  @NonNull
  public final ImageView lockView;

  public LockscreenLayoutBinding(@NonNull RelativeLayout rootLayout, @NonNull TextView lockText,
      @NonNull ImageView lockView) {
    this.rootLayout = rootLayout;
    this.lockText = lockText;
    this.lockView = lockView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LockscreenLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this labelled block
    // leaves id naming the first child that was missing.
    missingId: {
      id = R.id.lock_text;
      TextView lockText = ViewBindings.findChildViewById(rootView, id);
      if (lockText == null) {
        break missingId;
      }

      id = R.id.lock_view;
      ImageView lockView = ViewBindings.findChildViewById(rootView, id);
      if (lockView == null) {
        break missingId;
      }

      // The root is cast unchecked, so a root that is not a RelativeLayout fails here with
      // ClassCastException instead of the missing-view error.
      return new LockscreenLayoutBinding((RelativeLayout) rootView, lockText, lockView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
