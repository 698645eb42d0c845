/*
 * Looks up the required icon and text child views by id, casts them and assigns them to a
 * BaseToolView's icon and label fields; unbind nulls both, and the AddMomentsToolView binder calls
 * both methods through super.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class BaseToolView$$ViewBinder<T extends BaseToolView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.label = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.label = null;
  }
}
