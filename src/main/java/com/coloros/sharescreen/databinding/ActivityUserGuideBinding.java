/*
 * Binds activity_user_guide to a holder of its CoordinatorLayout root and four descendants: a
 * ScrollView container, a percent-width linear layout, an ImageView and a TextView. inflate hands
 * the new tree to bind, which finds container, content_layout, imageView and text_view in that
 * order. It returns a holder only when all four exist; otherwise it throws with the first missing
 * ID.
 */
package com.coloros.sharescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.grid.COUIPercentWidthLinearLayout;
import com.heytap.msp.sdk.account.R;

public final class ActivityUserGuideBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final ScrollView container;

    @NonNull
    public final COUIPercentWidthLinearLayout contentLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textView;

    public ActivityUserGuideBinding(@NonNull CoordinatorLayout rootView,
                                    @NonNull ScrollView container,
                                    @NonNull COUIPercentWidthLinearLayout contentLayout,
                                    @NonNull ImageView imageView,
                                    @NonNull TextView textView) {
        this.rootView = rootView;
        this.container = container;
        this.contentLayout = contentLayout;
        this.imageView = imageView;
        this.textView = textView;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserGuideBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the caller gets a detached root.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityUserGuideBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // attach is false so the inflater returns the new root, not parent. addView then attaches
        // it, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_user_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserGuideBinding bind(@NonNull View rootView) {
        int id;
        // Each null result breaks to the throw below with id left at the failed lookup. For
        // example, if container and content_layout exist but imageView does not, the message names
        // imageView and text_view is not searched.
        missingId:
        {
            id = R.id.container;
            ScrollView container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.content_layout;
            COUIPercentWidthLinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.text_view;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root cast runs last, so a root of another type with all four children fails with
            // ClassCastException instead of the missing-view message.
            return new ActivityUserGuideBinding((CoordinatorLayout) rootView, container,
                    contentLayout, imageView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
