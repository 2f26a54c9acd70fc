/*
 * Data binding for a contact row that shows the contact's phone number, and its name or a fallback
 * string when the name is empty. setContact marks the binding dirty and requests a rebind.
 * executeBindings then takes a snapshot of the dirty bits under the lock and writes both text
 * views when the contact bit or the invalidate-all bit is set.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import binding.BindingIds;
import stats.Contact;

import com.coloros.sharescreen.connecting.R;

public class ItemContactBindingImpl extends ItemContactBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 1 means contact changed and bit 2 means invalidate all; bits 4 and 8 only mark the
     * chosen name branch in executeBindings' local copy.
     */
    public long dirtyFlags = -1L;

    public ItemContactBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three views are collected from the root by their tags, because sViewsWithIds is null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public ItemContactBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[0], (TextView) bindings[1], (TextView) bindings[2]);
        // The tags used to find the views are cleared once they are mapped.
        rootLayout.setTag(null);
        numberText.setTag(null);
        nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 2 is set, which still matches mask 3 in executeBindings, so every view is
            // written on the first binding pass.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        // Returns false for any other variable id and leaves state unchanged.
        if (BindingIds.contact == variableId) {
            setContact((Contact) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setContact(@Nullable Contact contact) {
        this.contact = contact;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BindingIds.contact);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Reports no change because this binding observes no fields; its local field count is 0.
        return false;
    }

    @Override
    public void executeBindings() {
        long localDirtyFlags = 0L;
        String name;
        String num;
        boolean nameEmpty;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a change made during this pass sets
            // new bits and triggers another rebind.
            localDirtyFlags = dirtyFlags;
            dirtyFlags = 0L;
        }
        Contact contact = this.contact;
        name = null;
        num = null;
        nameEmpty = false;

        if ((localDirtyFlags & 3L) != 0L) {
            // A null contact leaves name and number null, so the number text is cleared and the
            // name shows the fallback.
            if (contact != null) {
                name = contact.getContactName();
                num = contact.getPhoneNumber();
            }
            // Example: a contact with name "" and a number gets the string resource strange_number
            // as its name, and the number text shows the number.
            nameEmpty = TextUtils.isEmpty(name);
            if ((localDirtyFlags & 3L) != 0L) {
                if (nameEmpty) {
                    localDirtyFlags |= 8L;
                } else {
                    localDirtyFlags |= 4L;
                }
            }
        }

        String nameText = null;

        if ((localDirtyFlags & 3L) != 0L) {
            if (nameEmpty) {
                // The fallback comes from the name view's resources, so it follows that view's
                // locale and configuration.
                nameText = this.nameText.getResources().getString(R.string.strange_number);
            } else {
                nameText = name;
            }
        }

        if ((localDirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.numberText, num);
            TextViewBindingAdapter.setText(this.nameText, nameText);
        }
    }
}
