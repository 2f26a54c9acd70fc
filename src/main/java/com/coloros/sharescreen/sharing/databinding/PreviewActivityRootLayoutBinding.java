/*
 * Binds the preview screen's root layout into typed fields. inflate builds the view tree from the
 * layout resource and passes it to bind, which looks up each required child by ID in a fixed order
 * and fails on the first one absent. The content area is bound through
 * PreviewContentLayoutBinding, so this binding owns a nested binding whose lookups run inside this
 * one. The root view is stored twice, as rootView and previewView, and both hold the same object.
 */
package com.coloros.sharescreen.sharing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.coloros.sharescreen.sharing.R;
import com.coloros.sharescreen.sharing.widget.PreviewRootView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUIDividerAppBarLayout;

public final class PreviewActivityRootLayoutBinding implements ViewBinding {
  @NonNull
  public final PreviewRootView rootView;

  @NonNull
  public final COUIDividerAppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView remoteControl;

  @NonNull
  public final TextView switchViewer;

  @NonNull
  public final TextView microphone;

  /**
   * Bound from the preview_content child, so its views live beneath that subtree rather than
   * directly under the root.
   */
  @NonNull
  public final PreviewContentLayoutBinding contentBinding;

  @NonNull
  public final View pullDownBackground;

  @NonNull
  public final ImageView pullDownIcon;

  /**
   * Same object as rootView; bind casts the root for both.
   */
  @NonNull
  public final PreviewRootView previewView;

  @NonNull
  public final COUIToolbar toolbar;

  @NonNull
  public final TextView touchTrack;

  public PreviewActivityRootLayoutBinding(@NonNull PreviewRootView rootView,
      @NonNull COUIDividerAppBarLayout appBarLayout, @NonNull FrameLayout bottomBar,
      @NonNull View emptyView, @NonNull TextView remoteControl, @NonNull TextView switchViewer,
      @NonNull TextView microphone, @NonNull PreviewContentLayoutBinding contentBinding,
      @NonNull View pullDownBackground, @NonNull ImageView pullDownIcon,
      @NonNull PreviewRootView previewView, @NonNull COUIToolbar toolbar,
      @NonNull TextView touchTrack) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomBar = bottomBar;
    this.emptyView = emptyView;
    this.remoteControl = remoteControl;
    this.switchViewer = switchViewer;
    this.microphone = microphone;
    this.contentBinding = contentBinding;
    this.pullDownBackground = pullDownBackground;
    this.pullDownIcon = pullDownIcon;
    this.previewView = previewView;
    this.toolbar = toolbar;
    this.touchTrack = touchTrack;
  }

  @Override
  @NonNull
  public PreviewRootView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent layout params and is left unattached.
   */
  @NonNull
  public static PreviewActivityRootLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewActivityRootLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params while returning the
    // new root itself rather than the parent; the view is then added by hand. parent must be
    // non-null when attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.preview_activity_root_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order matters for error reporting: with both bottom_bar and toolbar missing, id is
   * R.id.bottom_bar when the block is left, so only that name appears in the exception.
   */
  @NonNull
  public static PreviewActivityRootLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBarLayout;
      COUIDividerAppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.id_remote_control;
      TextView remoteControl = ViewBindings.findChildViewById(rootView, id);
      if (remoteControl == null) {
        break missingId;
      }

      id = R.id.id_switch_viewer;
      TextView switchViewer = ViewBindings.findChildViewById(rootView, id);
      if (switchViewer == null) {
        break missingId;
      }

      id = R.id.microphone;
      TextView microphone = ViewBindings.findChildViewById(rootView, id);
      if (microphone == null) {
        break missingId;
      }

      id = R.id.preview_content;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // Runs the nested bind right after its container is found; a missing child inside the
      // content layout throws from there, naming the nested ID, before any later lookup here.
      PreviewContentLayoutBinding contentBinding = PreviewContentLayoutBinding.bind(contentView);

      id = R.id.pull_down_background;
      View pullDownBackground = ViewBindings.findChildViewById(rootView, id);
      if (pullDownBackground == null) {
        break missingId;
      }

      id = R.id.pull_down_icon;
      ImageView pullDownIcon = ViewBindings.findChildViewById(rootView, id);
      if (pullDownIcon == null) {
        break missingId;
      }

      // Cast before the remaining lookups, so a root of the wrong type throws ClassCastException
      // even if toolbar or touch_track would be found.
      PreviewRootView previewView = (PreviewRootView) rootView;

      id = R.id.toolbar;
      COUIToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.touch_track;
      TextView touchTrack = ViewBindings.findChildViewById(rootView, id);
      if (touchTrack == null) {
        break missingId;
      }

      return new PreviewActivityRootLayoutBinding((PreviewRootView) rootView, appBarLayout,
          bottomBar, emptyView, remoteControl, switchViewer, microphone, contentBinding,
          pullDownBackground, pullDownIcon, previewView, toolbar, touchTrack);
    }
    // getResourceName turns the stored int ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
