/*
 * Copies each view the header needs out of its inflated layout into the target's package-visible
 * fields, and clears those fields again. bind looks up each id with findRequiredView, which fails
 * with the quoted field description if the id is absent. It then casts the view to the field's
 * declared type. unbind nulls the same eight fields so the target keeps no view references.
 */
package com.dalviza.melribex.channel;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class HashTagHeaderView$$ViewBinder<T extends HashTagHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.tab_popular, "field 'popularLayout'");
    target.popularLayout = finder.castView(view, R.id.tab_popular, "field 'popularLayout'");
    view = finder.findRequiredView(source, R.id.tab_recent, "field 'recentLayout'");
    target.recentLayout = finder.castView(view, R.id.tab_recent, "field 'recentLayout'");
    view = finder.findRequiredView(source, R.id.tab_popular_text, "field 'popularTextView'");
    target.popularTextView = finder.castView(view, R.id.tab_popular_text, "field 'popularTextView'");
    view = finder.findRequiredView(source, R.id.tab_recent_text, "field 'recentTextView'");
    target.recentTextView = finder.castView(view, R.id.tab_recent_text, "field 'recentTextView'");
    // creatorContainer is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.creator_container, "field 'creatorContainer'");
    target.creatorContainer = view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.creator_name, "field 'creatorName'");
    target.creatorName = finder.castView(view, R.id.creator_name, "field 'creatorName'");
  }

  /**
   * Resets exactly the eight fields bind assigned; after this the target's view fields are null
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.popularLayout = null;
    target.recentLayout = null;
    target.popularTextView = null;
    target.recentTextView = null;
    target.creatorContainer = null;
    target.avatar = null;
    target.creatorName = null;
  }
}
