/*
 * Looks up the required container and list child views by id and assigns them to an
 * AutoCompleteOverlayView, casting the list to its field type; unbind nulls both fields.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AutoCompleteOverlayView$$ViewBinder<T extends AutoCompleteOverlayView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, naming the field in the message.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.recyclerView = null;
  }
}
