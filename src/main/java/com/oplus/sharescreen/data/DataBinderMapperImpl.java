/*
 * Data-binding mapper for this module. It resolves no layouts or bindings of its own and answers
 * every lookup with null or 0. Through collectDependencies it hands the work to five mappers from
 * the modules it depends on, which supply the real bindings.
 */
package com.oplus.sharescreen.data;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper for the data module. It has no data-binding layouts, so it binds nothing itself.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Returns null for any layout id, because this module has no binding class to build for the
   * view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    return null;
  }

  /**
   * Gives the same null result when a layout's binding spans several root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  /**
   * Returns 0 for any tag, meaning the tag matches no layout known to this mapper.
   */
  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0, "_all", is known here.
    return id == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 5 matches the five mappers added below, so the list never has to grow.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.coloros.sharescreen.common.DataBinderMapperImpl());
    result.add(new com.oplus.sharescreen.domain.DataBinderMapperImpl());
    result.add(new com.support.autocomplete.DataBinderMapperImpl());
    result.add(new com.support.component.DataBinderMapperImpl());
    return result;
  }
}
