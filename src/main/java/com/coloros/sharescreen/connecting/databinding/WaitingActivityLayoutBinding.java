/*
 * Binds waiting_activity_layout to a holder of final fields: the ConstraintLayout root plus
 * sixteen descendant views, several of whose IDs end in _url. inflate builds the view tree and
 * hands it to bind, which looks up each ID in a fixed order and constructs the holder only once
 * all sixteen are found. The first lookup that returns null stops the search, and bind throws a
 * NullPointerException naming that ID, so a binding never exists with a null field. Because the
 * fields are final, one binding stays tied to the tree it was built from.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.coloros.sharescreen.common.widget.CircleImageView;
import com.coloros.sharescreen.connecting.R;
import com.garberex.appcompat.button.COUIButton;

public final class WaitingActivityLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind casts the incoming view once and passes it for both parameters.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final LinearLayout bottomBarUrlShare;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final COUIButton btnSendUrlShare;

  @NonNull
  public final TextView inviteStateInfo;

  @NonNull
  public final CircleImageView inviteeAvatar;

  @NonNull
  public final TextView inviteeName;

  @NonNull
  public final TextView inviteeNumber;

  @NonNull
  public final TextView inviteeNumberUrl;

  @NonNull
  public final TextView inviteeStatusUrl;

  @NonNull
  public final Guideline topGuideLineUrl;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvLinkInvitation;

  @NonNull
  public final ConstraintLayout waitingContent;

  @NonNull
  public final ConstraintLayout waitingContentUrl;

  public WaitingActivityLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView backIv,
      @NonNull LinearLayout bottomBar, @NonNull LinearLayout bottomBarUrlShare,
      @NonNull TextView btnCancel, @NonNull COUIButton btnSendUrlShare,
      @NonNull TextView inviteStateInfo, @NonNull CircleImageView inviteeAvatar,
      @NonNull TextView inviteeName, @NonNull TextView inviteeNumber,
      @NonNull TextView inviteeNumberUrl, @NonNull TextView inviteeStatusUrl,
      @NonNull Guideline topGuideLineUrl, @NonNull TextView tvCancel,
      @NonNull TextView tvLinkInvitation, @NonNull ConstraintLayout waitingContent,
      @NonNull ConstraintLayout waitingContentUrl) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.backIv = backIv;
    this.bottomBar = bottomBar;
    this.bottomBarUrlShare = bottomBarUrlShare;
    this.btnCancel = btnCancel;
    this.btnSendUrlShare = btnSendUrlShare;
    this.inviteStateInfo = inviteStateInfo;
    this.inviteeAvatar = inviteeAvatar;
    this.inviteeName = inviteeName;
    this.inviteeNumber = inviteeNumber;
    this.inviteeNumberUrl = inviteeNumberUrl;
    this.inviteeStatusUrl = inviteeStatusUrl;
    this.topGuideLineUrl = topGuideLineUrl;
    this.tvCancel = tvCancel;
    this.tvLinkInvitation = tvLinkInvitation;
    this.waitingContent = waitingContent;
    this.waitingContentUrl = waitingContentUrl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitingActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params from the XML root's layout
    // attributes, and the returned view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitingActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the new root rather than
    // parent and bind receives the right view. The manual addView then does the attaching, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.waiting_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitingActivityLayoutBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException rather than the missing-ID error.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;

    // Holds the ID being sought; after a break it names the view that was not found, for the
    // message below.
    int id;
    // Each lookup below follows the same pattern: set id, search, and break out of the labelled
    // block on null, which skips the constructor call. For example, if back_iv and bottom_bar
    // exist but bottom_bar_url_share does not, id ends as R.id.bottom_bar_url_share and the
    // remaining thirteen lookups never run.
    missingId: {
      id = R.id.back_iv;
      // findChildViewById searches below rootView, skipping rootView itself, and returns null when
      // the ID is absent. Its generic return is cast to the variable's type, so a view of another
      // class carrying this ID fails with ClassCastException.
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottom_bar_url_share;
      LinearLayout bottomBarUrlShare = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarUrlShare == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_send_url_share;
      COUIButton btnSendUrlShare = ViewBindings.findChildViewById(rootView, id);
      if (btnSendUrlShare == null) {
        break missingId;
      }

      id = R.id.invite_state_info;
      TextView inviteStateInfo = ViewBindings.findChildViewById(rootView, id);
      if (inviteStateInfo == null) {
        break missingId;
      }

      id = R.id.invitee_avatar;
      CircleImageView inviteeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (inviteeAvatar == null) {
        break missingId;
      }

      id = R.id.invitee_name;
      TextView inviteeName = ViewBindings.findChildViewById(rootView, id);
      if (inviteeName == null) {
        break missingId;
      }

      id = R.id.invitee_number;
      TextView inviteeNumber = ViewBindings.findChildViewById(rootView, id);
      if (inviteeNumber == null) {
        break missingId;
      }

      id = R.id.invitee_number_url;
      TextView inviteeNumberUrl = ViewBindings.findChildViewById(rootView, id);
      if (inviteeNumberUrl == null) {
        break missingId;
      }

      id = R.id.invitee_status_url;
      TextView inviteeStatusUrl = ViewBindings.findChildViewById(rootView, id);
      if (inviteeStatusUrl == null) {
        break missingId;
      }

      id = R.id.top_guide_line_url;
      Guideline topGuideLineUrl = ViewBindings.findChildViewById(rootView, id);
      if (topGuideLineUrl == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_link_invitation;
      TextView tvLinkInvitation = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkInvitation == null) {
        break missingId;
      }

      id = R.id.waiting_content;
      ConstraintLayout waitingContent = ViewBindings.findChildViewById(rootView, id);
      if (waitingContent == null) {
        break missingId;
      }

      id = R.id.waiting_content_url;
      ConstraintLayout waitingContentUrl = ViewBindings.findChildViewById(rootView, id);
      if (waitingContentUrl == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The second cast of rootView repeats the
      // earlier one and so cannot fail at this point.
      return new WaitingActivityLayoutBinding((ConstraintLayout) rootView, rootLayout, backIv,
          bottomBar, bottomBarUrlShare, btnCancel, btnSendUrlShare, inviteStateInfo, inviteeAvatar,
          inviteeName, inviteeNumber, inviteeNumberUrl, inviteeStatusUrl, topGuideLineUrl, tvCancel,
          tvLinkInvitation, waitingContent, waitingContentUrl);
    }
    // getResourceName returns the full name in package:type/entry form, so an absent bottom_bar
    // yields a message ending in id/bottom_bar. It throws Resources.NotFoundException if id is not
    // a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
