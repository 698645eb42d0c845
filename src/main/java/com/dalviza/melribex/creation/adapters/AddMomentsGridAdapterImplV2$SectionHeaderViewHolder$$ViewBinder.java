/*
 * Binds the section header's title and manage TextViews by id, casting each one, and nulls both on
 * unbind. A missing id or a view that is not a TextView fails during bind, before the adapter sets
 * text or visibility on them.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterImplV2$SectionHeaderViewHolder$$ViewBinder<T extends com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImplV2.SectionHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");

    view = finder.findRequiredView(source, R.id.manage, "field 'manage'");
    target.manage = (TextView) finder.castView(view, R.id.manage, "field 'manage'");

  }

  @Override public void unbind(T target) {
    target.title = null;
    target.manage = null;
  }
}
