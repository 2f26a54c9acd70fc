/*
 * Binds the preview content panel. bind finds the navigation bar with its back, home and recent
 * buttons, the lock-screen overlay and the texture area under the given root, then wraps them with
 * the root as the binding. The lock-screen overlay gets its own LockscreenLayoutBinding built
 * inside this bind, so this binding is both produced by the preview root binding and holds a
 * nested one.
 */
package com.coloros.sharescreen.sharing.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.coloros.sharescreen.sharing.R;
import com.coloros.sharescreen.sharing.widget.PreviewContentView;

public final class PreviewContentLayoutBinding implements ViewBinding {
  @NonNull
  public final PreviewContentView contentView;

  @NonNull
  public final LinearLayout navBar;

  @NonNull
  public final ImageButton navBarBack;

  @NonNull
  public final ImageView navBarHome;

  @NonNull
  public final ImageView navBarRecent;

  /**
   * Built from the preview_lock_view child; its lock_text and lock_view are looked up under that
   * child, not under this root.
   */
  @NonNull
  public final LockscreenLayoutBinding lockscreenBinding;

  @NonNull
  public final FrameLayout textureLayout;

  @NonNull
  public final TextView textureTipText;

  public PreviewContentLayoutBinding(@NonNull PreviewContentView contentView,
      @NonNull LinearLayout navBar, @NonNull ImageButton navBarBack, @NonNull ImageView navBarHome,
      @NonNull ImageView navBarRecent, @NonNull LockscreenLayoutBinding lockscreenBinding,
      @NonNull FrameLayout textureLayout, @NonNull TextView textureTipText) {
    this.contentView = contentView;
    this.navBar = navBar;
    this.navBarBack = navBarBack;
    this.navBarHome = navBarHome;
    this.navBarRecent = navBarRecent;
    this.lockscreenBinding = lockscreenBinding;
    this.textureLayout = textureLayout;
    this.textureTipText = textureTipText;
  }

  @Override
  @NonNull
  public PreviewContentView getRoot() {
    return contentView;
  }

  @NonNull
  public static PreviewContentLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so on a break it still names the missing child for the
    // message below.
    missingId: {
      id = R.id.nav_bar;
      LinearLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.nav_bar_back;
      ImageButton navBarBack = ViewBindings.findChildViewById(rootView, id);
      if (navBarBack == null) {
        break missingId;
      }

      id = R.id.nav_bar_home;
      ImageView navBarHome = ViewBindings.findChildViewById(rootView, id);
      if (navBarHome == null) {
        break missingId;
      }

      id = R.id.nav_bar_recent;
      ImageView navBarRecent = ViewBindings.findChildViewById(rootView, id);
      if (navBarRecent == null) {
        break missingId;
      }

      id = R.id.preview_lock_view;
      View lockscreenView = ViewBindings.findChildViewById(rootView, id);
      if (lockscreenView == null) {
        break missingId;
      }
      // Throws from the nested bind if preview_lock_view lacks lock_text or lock_view, so those
      // IDs surface before preview_texture_layout is even checked.
      LockscreenLayoutBinding lockscreenBinding = LockscreenLayoutBinding.bind(lockscreenView);

      id = R.id.preview_texture_layout;
      FrameLayout textureLayout = ViewBindings.findChildViewById(rootView, id);
      if (textureLayout == null) {
        break missingId;
      }

      id = R.id.texture_tip_text;
      TextView textureTipText = ViewBindings.findChildViewById(rootView, id);
      if (textureTipText == null) {
        break missingId;
      }

      // The root is cast to PreviewContentView only here, after all lookups succeed, so a missing
      // child is reported before a wrong root type.
      return new PreviewContentLayoutBinding((PreviewContentView) rootView, navBar, navBarBack,
          navBarHome, navBarRecent, lockscreenBinding, textureLayout, textureTipText);
    }
    // Reached only through a break; a missing nav_bar, for example, gives a message ending in that
    // resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
