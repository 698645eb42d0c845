/*
 * Binds the four view fields of a SearchActivity target to views found by resource id in the given
 * source, casting each to its field's type, and sets the same fields back to null on unbind.
 * findRequiredView throws if a view is missing, and the quoted field description appears in that
 * error.
 */
package com.dalviza.melribex.activity.search;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

// Generated code from Butter Knife. Do not modify!
public class SearchActivity$$ViewBinder<T extends com.dalviza.melribex.activity.search.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.search_text, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
    view = finder.findRequiredView(source, R.id.search_view_pager, "field 'searchViewPager'");
    target.searchViewPager = finder.castView(view, R.id.search_view_pager, "field 'searchViewPager'");
  }

  @Override
  public void unbind(T target) {
    // Clearing all four fields stops the target from holding views after it is unbound.
    target.tabLayout = null;
    target.searchText = null;
    target.loadingIndicator = null;
    target.searchViewPager = null;
  }
}
