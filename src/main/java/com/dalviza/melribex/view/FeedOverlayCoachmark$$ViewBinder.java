/*
 * Binds FeedOverlayCoachmark's bottomSection field to the bottom_section view found in the given
 * source, failing with the field description if that view is absent, and clears the field on
 * unbind.
 */
package com.dalviza.melribex.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FeedOverlayCoachmark$$ViewBinder<T extends FeedOverlayCoachmark> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.bottomSection = finder.findRequiredView(source, R.id.bottom_section, "field 'bottomSection'");
  }

  @Override public void unbind(T target) {
    target.bottomSection = null;
  }
}
