/*
 * Attaches a draft row holder to its views: bind finds each required view by id in source and
 * casts the cover image to its field type, while unbind sets both fields back to null.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterImpl$DraftViewHolder$$ViewBinder<T extends AddMomentsGridAdapterImpl.DraftViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.draft_cover_image, "field 'image'");
    target.coverImage = finder.castView(view, R.id.draft_cover_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.shade, "field 'shade'");
    target.shade = view;
  }

  @Override public void unbind(T target) {
    target.coverImage = null;
    target.shade = null;
  }
}
