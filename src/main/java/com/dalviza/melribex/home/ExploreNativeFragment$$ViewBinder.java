/*
 * Wires ExploreNativeFragment's recyclerView and refreshLayout fields to the R.id.list and
 * R.id.refresh views of a source, and clears them in unbind.
 */
package com.dalviza.melribex.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ExploreNativeFragment$$ViewBinder<T extends ExploreNativeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, and castView then casts it to the field's type.
    view = (View) finder.findRequiredView(source, R.id.list, "field 'list'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'list'");
    view = (View) finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
    target.refreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.refresh, "field 'refresh'");
  }

  /**
   * Nulling both fields releases the views after unbind.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
