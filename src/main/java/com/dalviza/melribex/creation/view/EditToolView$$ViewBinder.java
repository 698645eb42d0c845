/*
 * Butter Knife binder for EditToolView that binds the BaseToolView fields first, then the icon and
 * text views. unbind clears the fields in the same order.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

// Generated code from Butter Knife. Do not modify!
public class EditToolView$$ViewBinder<T extends com.dalviza.melribex.creation.view.EditToolView> extends BaseToolView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binder runs first, so fields inherited from BaseToolView are filled before
    // this subclass's own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    // Base fields are cleared before this class's own two references.
    super.unbind(target);

    target.icon = null;
    target.text = null;
  }
}
