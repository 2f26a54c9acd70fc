/*
 * Abstract data binding base for a contact history row. It holds a delete image view, a round icon
 * view, name and number text views, and a bindable contact field.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import stats.Contact;

import com.garberex.appcompat.imageview.COUIRoundImageView;

public abstract class ItemContactHistoryBinding extends ViewDataBinding {
    @Bindable
    public Contact contact;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final COUIRoundImageView iconView;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView numberText;

    /**
     * The argument order is delete, icon, name, number; the implementation passes bindings[4],
     * [1], [3] and [2].
     */
    public ItemContactHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView deleteButton, COUIRoundImageView iconView, TextView nameText, TextView numberText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteButton = deleteButton;
        this.iconView = iconView;
        this.nameText = nameText;
        this.numberText = numberText;
    }
}
