/*
 * Maps layout tags and binding-resource IDs for data binding in this module, and hands other
 * lookups to the six dependency mappers that collectDependencies lists. Its own tables are empty
 * apart from one name, so layout lookups return 0 and both getDataBinder overloads return null
 * after a tag check.
 */
package com.coloros.sharescreen.statemanager;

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
   * Layouts whose views must carry a tag. It is empty as built, so get returns its default 0 for
   * every ID and the checks below pass.
   */
  public static final SparseIntArray tagRequiredIds;

  public static class LayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds;

    static {
      layoutIds = new HashMap<String, Integer>(0);
    }
  }

  static {
    final SparseIntArray localTagRequiredIds = new SparseIntArray(0);
    tagRequiredIds = localTagRequiredIds;
  }

  public DataBinderMapperImpl() {
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list is built on each call, sized for the six mappers added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.common.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.data.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.domain.DataBinderMapperImpl());
    result.add(new com.support.autocomplete.DataBinderMapperImpl());
    result.add(new com.support.component.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // views of layouts that require a tag must carry one
    if (tagRequiredIds.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // views of layouts that require a tag must carry one
    if (views != null && views.length != 0) {
      // Only the first view's tag is checked; a null or empty array skips the check entirely.
      if (tagRequiredIds.get(layoutId) > 0) {
        if (views[0].getTag() == null) {
          throw new RuntimeException("view must have a tag");
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag absent from layoutIds both map to 0, so getLayoutId("x") returns 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for unknown IDs, so only 0 maps to a name, "_all".
    String tmpVal = BrIdLookup.brNames.get(localId);
    return tmpVal;
  }

  public static class BrIdLookup {
    public static final SparseArray<String> brNames;

    static {
      final SparseArray<String> localBrNames = new SparseArray<>(1);
      localBrNames.put(0, "_all");
      brNames = localBrNames;
    }
  }
}
