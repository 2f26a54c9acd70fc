/*
 * Binds activity_collect_info_list_layout to a holder of its CoordinatorLayout root, a scroll
 * container and three TextViews. inflate produces the tree and calls bind. bind resolves
 * container, first_text, second_text and third_text in that order and constructs the holder only
 * when all four exist; otherwise it throws with the first absent ID.
 */
package com.coloros.sharescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.scrollview.COUIScrollView;
import com.heytap.msp.sdk.account.R;

public final class ActivityCollectInfoListLayoutBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final COUIScrollView container;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    public ActivityCollectInfoListLayoutBinding(@NonNull CoordinatorLayout rootView,
                                                @NonNull COUIScrollView container,
                                                @NonNull TextView firstText,
                                                @NonNull TextView secondText,
                                                @NonNull TextView thirdText) {
        this.rootView = rootView;
        this.container = container;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCollectInfoListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the inflated root is returned detached and the caller
        // must add it to a hierarchy itself.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityCollectInfoListLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent,
                                                               boolean attachToParent) {
        // Inflating with attach false keeps the return value as the new root, which bind needs.
        // addView afterwards requires parent to be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_collect_info_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCollectInfoListLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id left at the ID just tried.
        // For example, if container and first_text are found but second_text is not, id is
        // R.id.second_text and third_text is never searched.
        missingId:
        {
            id = R.id.container;
            COUIScrollView container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.first_text;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.second_text;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.third_text;
            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            // The root is cast only here, after all four lookups, so a non-CoordinatorLayout root
            // that has every child still ends in ClassCastException rather than the missing-view
            // error.
            return new ActivityCollectInfoListLayoutBinding((CoordinatorLayout) rootView, container,
                    firstText, secondText, thirdText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
