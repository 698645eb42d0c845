/*
 * Fills the featured header holder's two button fields from required views found by id in source;
 * both fields stay plain View, so no cast is made, and unbind nulls them so the holder lets go of
 * its views.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterImpl$FeaturedHeaderViewHolder$$ViewBinder<T extends AddMomentsGridAdapterImpl.FeaturedHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.featured_no_thanks, "field 'noThanksBtn'");
    target.noThanksButton = view;
    view = finder.findRequiredView(source, R.id.featured_yes, "field 'yesBtn'");
    target.yesButton = view;
  }

  @Override public void unbind(T target) {
    target.noThanksButton = null;
    target.yesButton = null;
  }
}
