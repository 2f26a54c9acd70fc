/*
 * Maps layout tags and binding ids for the sharing package and lists the ten mappers it depends
 * on. getLayoutId reads a static tag-to-id map, and convertBrIdToString reads a static id-to-name
 * array holding two entries. Both getDataBinder overloads check LAYOUT_ID_LOOKUP, insist on a view
 * tag only when it gives a positive id, and return null on every path.
 */
package com.coloros.sharescreen.sharing;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Starts empty, and SparseIntArray.get yields 0 for absent keys, so localizedLayoutId is 0
   * unless entries are put in later.
   */
  public static final SparseIntArray LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A fresh list on each call, with capacity 10 matching the ten mappers added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(10);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.common.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.connecting.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.sharescreenres.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.statemanager.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.data.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.domain.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.sdk.DataBinderMapperImpl());
    result.add(new com.support.autocomplete.DataBinderMapperImpl());
    result.add(new com.support.component.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Reached after the optional tag check, so this overload never yields a binding.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same as an unknown one.
    if (tag == null) {
      return 0;
    }
    // The map is created empty, so any tag gives 0 unless entries are added to it elsewhere.
    Integer tmpVal = SharingLayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        int localizedLayoutId = LAYOUT_ID_LOOKUP.get(layoutId);
    // A null or empty array skips the check; otherwise only the first view's tag is inspected.
    if (views != null && views.length != 0) {
      if(localizedLayoutId > 0) {
        final Object tag = views[0].getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for missing ids: 0 gives "_all", 1 gives "contacts", and 2
    // gives null.
    return SharingBrNames.names.get(localId);
  }

  public static class SharingLayoutIds {
    public static final HashMap<String, Integer> layoutIds;

    static {
      layoutIds = new HashMap<String, Integer>(0);
    }
  }

  public static class SharingBrNames {
    public static final SparseArray<String> names;

    static {
      // The capacity of 2 matches the two ids put below, 0 and 1.
      names = new SparseArray<String>(2);
      names.put(0, "_all");
      names.put(1, "contacts");
    }
  }
}
