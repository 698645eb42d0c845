/*
 * Wires an OrderMomentsActivity to its inflated views. bind looks up the toolbar, sort spinner and
 * grid by id and stores each in the matching target field, then routes clicks on the done view to
 * onDone through a debouncing listener. unbind clears the three view fields again.
 */
package com.dalviza.melribex.creation;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class OrderMomentsActivity$$ViewBinder<T extends OrderMomentsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.sort_options, "field 'sortOptions'");
    target.sortOptions = finder.castView(view, R.id.sort_options, "field 'sortOptions'");
    view = finder.findRequiredView(source, R.id.moments_grid, "field 'momentsGrid'");
    target.momentsGrid = finder.castView(view, R.id.moments_grid, "field 'momentsGrid'");
    // The done view is looked up only to attach its listener and no field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.done, "method 'onDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDone();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.sortOptions = null;
    target.momentsGrid = null;
  }
}
