/*
 * View binding for in_calling_activity_layout. It holds the root ConstraintLayout and nine child
 * views: the accept and refuse text views, the bottom bar, the content container, the avatar,
 * three text views for the inviter and a warning text. inflate creates the tree and passes it to
 * bind. bind looks up each required child by id and either builds the binding or throws a
 * NullPointerException naming the first child it could not find.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.coloros.sharescreen.common.widget.CircleImageView;
import com.coloros.sharescreen.connecting.R;

public final class InCallingActivityLayoutBinding implements ViewBinding {
    @NonNull
    public final TextView acceptButton;
    @NonNull
    public final LinearLayout bottomBar;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final ConstraintLayout inCallContent;
    @NonNull
    public final CircleImageView inviterAvatar;
    @NonNull
    public final TextView inviterName;
    @NonNull
    public final TextView inviterNumber;
    @NonNull
    public final TextView inviterTitle;
    @NonNull
    public final TextView refuseButton;
    @NonNull
    public final TextView warningText;
    /**
     * Returned by getRoot; rootView and contentLayout refer to one view.
     */
    @NonNull
    public final ConstraintLayout rootView;

    public InCallingActivityLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView acceptButton, @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout bottomBar, @NonNull ConstraintLayout inCallContent, @NonNull CircleImageView inviterAvatar, @NonNull TextView inviterName, @NonNull TextView inviterNumber, @NonNull TextView inviterTitle, @NonNull TextView refuseButton, @NonNull TextView warningText) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.contentLayout = contentLayout;
        this.bottomBar = bottomBar;
        this.inCallContent = inCallContent;
        this.inviterAvatar = inviterAvatar;
        this.inviterName = inviterName;
        this.inviterNumber = inviterNumber;
        this.inviterTitle = inviterTitle;
        this.refuseButton = refuseButton;
        this.warningText = warningText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InCallingActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InCallingActivityLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand only when asked; a null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.in_calling_activity_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InCallingActivityLayoutBinding bind(@NonNull View rootView) {
        // Each lookup stores its id here before searching, so after any break this holds the id of
        // the first missing view.
        int id;
        // Each null check breaks out of this labeled block, so every failure reaches the shared
        // exception code below it.
        missingId:
        {
            id = R.id.accept;
            // findChildViewById searches only below rootView. The order is accept, bottom_bar,
            // inCall_content, inviter_avatar, inviter_name, inviter_number, inviter_title, refuse
            // and warning_text, and this order decides which id is reported.
            TextView acceptButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (acceptButton != null) {
                // The root itself is the content layout; this cast throws ClassCastException if
                // the root is not a ConstraintLayout.
                ConstraintLayout contentLayout = (ConstraintLayout) rootView;
                id = R.id.bottom_bar;
                LinearLayout bottomBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (bottomBar != null) {
                    id = R.id.inCall_content;
                    ConstraintLayout inCallContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (inCallContent != null) {
                        id = R.id.inviter_avatar;
                        CircleImageView inviterAvatar = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
                        if (inviterAvatar != null) {
                            id = R.id.inviter_name;
                            TextView inviterName = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (inviterName != null) {
                                id = R.id.inviter_number;
                                TextView inviterNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (inviterNumber != null) {
                                    id = R.id.inviter_title;
                                    TextView inviterTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (inviterTitle != null) {
                                        id = R.id.refuse;
                                        TextView refuseButton = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (refuseButton != null) {
                                            id = R.id.warning_text;
                                            TextView warningText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (warningText != null) {
                                                // Reached only when all nine children are found; the
                                                // root is passed both as rootView and as
                                                // contentLayout.
                                                return new InCallingActivityLayoutBinding(contentLayout, acceptButton, contentLayout, bottomBar, inCallContent, inviterAvatar, inviterName, inviterNumber, inviterTitle, refuseButton, warningText);
                                            }
                                            break missingId;
                                        }
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }

        // getResourceName returns the full "package:id/name" form. For example, if inviter_name is
        // absent, the message ends in ":id/inviter_name".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
