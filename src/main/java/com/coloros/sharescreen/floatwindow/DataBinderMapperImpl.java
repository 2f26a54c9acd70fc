/*
 * Maps layout tags and binding ids for this package and lists the mappers it depends on.
 * getLayoutId reads a tag-to-id map and convertBrIdToString reads an id-to-name array; both tables
 * are static. Both getDataBinder overloads consult LAYOUT_ID_LOOKUP and demand a view tag only
 * when it yields a positive id. They return null on every path.
 */
package com.coloros.sharescreen.floatwindow;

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
   * Starts empty, and SparseIntArray.get yields 0 for absent keys, so a lookup finds a positive id
   * only if entries are put in later.
   */
  public static final SparseIntArray LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a fresh list on each call; the capacity of 7 matches the seven mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.common.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.statemanager.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.data.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.domain.DataBinderMapperImpl());
    result.add(new com.support.autocomplete.DataBinderMapperImpl());
    result.add(new com.support.component.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_ID_LOOKUP.get(layoutId);
    // With the empty lookup the id is 0, so the tag check is skipped.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Reached whether or not the tag check ran, so this overload never produces a binding object.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The map starts empty, so any tag yields 0 unless entries are added to it elsewhere.
    Integer tmpVal = FloatWindowLayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        int localizedLayoutId = LAYOUT_ID_LOOKUP.get(layoutId);
    // A null or empty array skips the check; otherwise only the first view's tag is examined.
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
    // SparseArray.get returns null for ids missing from the table: 0 gives "_all", while 1 gives
    // null.
    return FloatWindowBrNames.names.get(localId);
  }

  public static class FloatWindowLayoutIds {
    public static final HashMap<String, Integer> layoutIds;

    static {
      layoutIds = new HashMap<String, Integer>(0);
    }
  }

  public static class FloatWindowBrNames {
    public static final SparseArray<String> names;

    static {
      names = new SparseArray<String>(1);
      names.put(0, "_all");
    }
  }
}
