/*
 * Binds CropActivity's views from a source through the ButterKnife finder. bind looks up the
 * toolbar, image and crop overlay by id, casts each into its field on the target, and gives the
 * done view a debounced click listener that calls onComplete. unbind clears the three fields
 * again.
 */
package com.dalviza.melribex.creation;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.CropOverlayView;

public class CropActivity$$ViewBinder<T extends CropActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fg_tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.fg_tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.grid_lines, "field 'gridLines'");
    target.gridLines = finder.castView(view, R.id.grid_lines, "field 'gridLines'");
    // The done view is only looked up to attach the listener and is not kept in a field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.done, "method 'onComplete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onComplete();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.image = null;
    target.gridLines = null;
  }
}
