/*
 * Extends the base tool-view binder. bind first lets the superclass bind its own fields and then
 * finds and casts the required icon and text views into the target; unbind clears them after the
 * superclass has cleared its fields.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class CreationToolView$$ViewBinder<T extends CreationToolView> extends BaseToolView$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.icon = null;
    target.text = null;
  }
}
