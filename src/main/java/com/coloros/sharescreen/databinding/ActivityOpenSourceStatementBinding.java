/*
 * Binds activity_open_source_statement to a holder of its CoordinatorLayout root, a ScrollView
 * container and one content TextView. bind looks up container, then content_text, and builds the
 * holder only when both are found; otherwise it throws naming whichever was absent first.
 */
package com.coloros.sharescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.heytap.msp.sdk.account.R;

public final class ActivityOpenSourceStatementBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final ScrollView container;

    @NonNull
    public final TextView contentText;

    public ActivityOpenSourceStatementBinding(@NonNull CoordinatorLayout rootView,
                                              @NonNull ScrollView container,
                                              @NonNull TextView contentText) {
        this.rootView = rootView;
        this.container = container;
        this.contentText = contentText;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOpenSourceStatementBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): nothing is attached, and layout attributes on
        // the XML root have no parent to be resolved against.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityOpenSourceStatementBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent,
                                                             boolean attachToParent) {
        // Passing false keeps the inflated root as the return value for bind. Attaching is done by
        // addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_open_source_statement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityOpenSourceStatementBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out of this block with id still set to the ID tried, so if
        // container exists but content_text does not, the message names content_text.
        missingId:
        {
            id = R.id.container;
            ScrollView container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.content_text;
            TextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            // The cast to CoordinatorLayout happens only after both lookups succeed; a root of
            // another type fails here with ClassCastException.
            return new ActivityOpenSourceStatementBinding((CoordinatorLayout) rootView, container,
                    contentText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
