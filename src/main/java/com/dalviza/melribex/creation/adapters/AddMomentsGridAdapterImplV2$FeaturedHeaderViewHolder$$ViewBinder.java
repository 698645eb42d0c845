/*
 * Fills a FeaturedHeaderViewHolder's two button fields by id from the featured header layout and
 * clears them on unbind. Both stay plain Views, so no cast is made, and a missing id makes
 * findRequiredView throw.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterImplV2$FeaturedHeaderViewHolder$$ViewBinder<T extends com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImplV2.FeaturedHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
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
