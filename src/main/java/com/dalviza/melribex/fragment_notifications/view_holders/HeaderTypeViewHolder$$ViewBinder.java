/*
 * Binds the holder's header text view from its layout by id and clears that reference again on
 * unbind.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class HeaderTypeViewHolder$$ViewBinder<T extends HeaderTypeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout lacking this id fails here instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.text_view, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.text_view, "field 'headerView'");
  }

  @Override
  public void unbind(T target) {
    target.headerView = null;
  }
}
