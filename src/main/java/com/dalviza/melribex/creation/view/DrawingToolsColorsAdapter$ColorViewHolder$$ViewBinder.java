/*
 * Butter Knife binder that finds the required color cell view in a row and stores it in the
 * holder. unbind clears the reference.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

// Generated code from Butter Knife. Do not modify!
public class DrawingToolsColorsAdapter$ColorViewHolder$$ViewBinder<T extends com.dalviza.melribex.creation.view.DrawingToolsColorsAdapter.ColorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.color, "field 'color'");
    target.colorCell = finder.castView(view, R.id.color, "field 'color'");
  }

  @Override public void unbind(T target) {
    // Nulling the field lets the holder drop its reference to the cell view.
    target.colorCell = null;
  }
}
