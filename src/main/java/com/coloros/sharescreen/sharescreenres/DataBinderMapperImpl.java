/*
 * Maps layout tags and binding ids for the resource package and lists the three mappers it depends
 * on. getLayoutId reads a static tag-to-id map, and convertBrIdToString reads a static id-to-name
 * array. Each getDataBinder overload checks LAYOUT_ID_LOOKUP, insists on a view tag only for a
 * positive id, and then returns null.
 */
package com.coloros.sharescreen.sharescreenres;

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
   * Created empty; SparseIntArray.get gives 0 for a missing key, so the tag checks below run only
   * if entries are added later.
   */
  public static final SparseIntArray LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list on every call, sized for exactly the three mappers added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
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
    // Returned on every path, whether or not the tag check ran.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same as a tag that is not in the map.
    if (tag == null) {
      return 0;
    }
    // The map is initialised empty, so any tag returns 0 unless entries are put in elsewhere.
    Integer tmpVal = SharescreenResLayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        int localizedLayoutId = LAYOUT_ID_LOOKUP.get(layoutId);
    // A null or empty array skips the check entirely; otherwise only the first view's tag matters.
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
    // Returns null for ids absent from the table: 0 maps to "_all", and any other id gives null.
    return SharescreenResBrNames.names.get(localId);
  }

  public static class SharescreenResLayoutIds {
    public static final HashMap<String, Integer> layoutIds;

    static {
      layoutIds = new HashMap<String, Integer>(0);
    }
  }

  public static class SharescreenResBrNames {
    public static final SparseArray<String> names;

    static {
      names = new SparseArray<String>(1);
      names.put(0, "_all");
    }
  }
}
