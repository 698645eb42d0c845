/*
 * Binds a section header holder: the title and manage views are found by id in source, must both
 * exist, and are cast to the holder's TextView fields; unbind clears the two references again.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterImpl$SectionHeaderViewHolder$$ViewBinder<T extends AddMomentsGridAdapterImpl.SectionHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.manage, "field 'manage'");
    target.manageButton = finder.castView(view, R.id.manage, "field 'manage'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.manageButton = null;
  }
}
