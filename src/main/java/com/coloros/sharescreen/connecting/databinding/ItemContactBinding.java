/*
 * Abstract data binding base for a contact row. It holds the root LinearLayout, a name text view,
 * a number text view and the bindable contact that the implementation class renders into them.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import stats.Contact;

public abstract class ItemContactBinding extends ViewDataBinding {
    @Bindable
    public Contact contact;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView numberText;

    @NonNull
    public final LinearLayout rootLayout;

    /**
     * The argument order is root, number, name; the implementation passes bindings[0], [1] and [2]
     * in that order.
     */
    public ItemContactBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout rootLayout, TextView numberText, TextView nameText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.numberText = numberText;
        this.nameText = nameText;
    }
}
