/*
 * Maps this module's two data-bound layouts to their generated binding classes. It checks each
 * root view's tag, converts between layout tags and layout ids, and names binding variable ids.
 * collectDependencies lists the mappers of other modules so the data binding runtime can consult
 * them for layouts not handled here.
 */
package com.coloros.sharescreen.connecting;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.coloros.sharescreen.connecting.databinding.ItemContactBindingImpl;
import com.coloros.sharescreen.connecting.databinding.ItemContactHistoryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps R.layout ids to local codes 1 and 2. SparseIntArray.get returns 0 for an absent key, so
     * a code of 0 means the layout is not handled here.
     */
    public static final SparseIntArray layoutCodes = new SparseIntArray(2);

    static {
        layoutCodes.put(R.layout.item_contact, 1);
        layoutCodes.put(R.layout.item_contact_history, 2);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> list = new ArrayList<>(9);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        list.add(new com.coloros.sharescreen.common.DataBinderMapperImpl());
        list.add(new com.coloros.sharescreen.sharescreenres.DataBinderMapperImpl());
        list.add(new com.coloros.sharescreen.statemanager.DataBinderMapperImpl());
        list.add(new com.oplus.sharescreen.data.DataBinderMapperImpl());
        list.add(new com.oplus.sharescreen.domain.DataBinderMapperImpl());
        list.add(new com.oplus.sharescreen.sdk.DataBinderMapperImpl());
        list.add(new com.support.autocomplete.DataBinderMapperImpl());
        list.add(new com.support.component.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: R.layout.item_contact gives code 1, and a view tagged "layout/item_contact_0"
        // yields ItemContactBindingImpl. An unknown layout falls through to null.
        int localizedLayoutId = layoutCodes.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A known layout whose root has no tag throws instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch (localizedLayoutId) {
                    case 1:
                        if ("layout/item_contact_0".equals(tag)) {
                            return new ItemContactBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for item_contact is invalid. Received: " + tag);
                    case 2:
                        if ("layout/item_contact_history_0".equals(tag)) {
                            return new ItemContactHistoryBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for item_contact_history is invalid. Received: " + tag);
                }
            }
        }

        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverse lookup from a layout tag to a layout id; a null or unknown tag gives 0.
        if (tag == null) {
            return 0;
        } else {
            Integer tmpVal = LayoutIdsByTag.ids.get(tag);
            return tmpVal != null ? tmpVal : 0;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Never builds a binding. For a known layout it only throws when the first view has no
        // tag, and it returns null in every other case, including a null or empty array.
        if (views != null && views.length != 0) {
            int localizedLayoutId = layoutCodes.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = views[0].getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
            }
        }

        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for ids other than 0 and 1.
        return BrIdNames.names.get(localId);
    }

    /**
     * Binding variable ids and their names; id 0 is the catch-all "_all" entry.
     */
    public static class BrIdNames {
        public static final SparseArray<String> names = new SparseArray<>(2);

        static {
            names.put(0, "_all");
            names.put(1, "contacts");
        }
    }

    /**
     * Inverse of layoutCodes keyed by the tag string, used by getLayoutId.
     */
    public static class LayoutIdsByTag {
        public static final HashMap<String, Integer> ids = new HashMap<>(2);

        static {
            ids.put("layout/item_contact_0", R.layout.item_contact);
            ids.put("layout/item_contact_history_0", R.layout.item_contact_history);
        }
    }
}
