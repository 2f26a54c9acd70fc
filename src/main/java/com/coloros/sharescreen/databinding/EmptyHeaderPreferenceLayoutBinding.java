/*
 * Wraps a card-list selected-item layout as the ViewBinding root; since rootView is public and
 * non-final, getRoot returns whatever value was last assigned.
 */
package com.coloros.sharescreen.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public final class EmptyHeaderPreferenceLayoutBinding implements ViewBinding {

    @NonNull
    public COUICardListSelectedItemLayout rootView;

    @NonNull
    @Override
    public COUICardListSelectedItemLayout getRoot() {
        return rootView;
    }

}
