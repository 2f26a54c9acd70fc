/*
 * Data binding for a contact history row. It finds the row's views by id, clears the root's tag
 * and keeps the contact variable. Neither setContact nor executeBindings writes the contact into
 * the views, so their content is not set by this class.
 */
package com.coloros.sharescreen.connecting.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.coloros.sharescreen.connecting.R;
import com.garberex.appcompat.imageview.COUIRoundImageView;

import binding.BindingIds;
import stats.Contact;

public class ItemContactHistoryBindingImpl extends ItemContactHistoryBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots in the bindings array: icon 1, number 2, name 3, delete 4; slot 0
     * holds the root.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public long dirtyFlags = -1L;

    @NonNull
    public final LinearLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.history_item_icon, 1);
        sViewsWithIds.put(R.id.history_item_num, 2);
        sViewsWithIds.put(R.id.history_item_name, 3);
        sViewsWithIds.put(R.id.history_item_delete, 4);
    }

    public ItemContactHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots are collected: the root by its tag and the other four by the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public ItemContactHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[4], (COUIRoundImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
        rootLayout = (LinearLayout) bindings[0];
        // Only the root's tag is cleared, since it is the only view found by tag.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        if (BindingIds.contact == variableId) {
            // Returns false for any other variable id.
            setContact((Contact) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setContact(@Nullable Contact contact) {
        // Only stores the value; no dirty bit is set and no rebind is requested.
        this.contact = contact;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // The pending flags are cleared without writing to any view, so hasPendingBindings
            // turns false after one pass.
            dirtyFlags = 0L;
        }
    }
}
