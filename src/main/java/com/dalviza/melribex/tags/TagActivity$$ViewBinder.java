/*
 * Binds the activity's swipe container and grid feed from the layout into its fields, looking each
 * view up by id and casting it to the field's type, and on unbind clears both fields so the
 * activity stops holding the views.
 */
package com.dalviza.melribex.tags;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class TagActivity$$ViewBinder<T extends TagActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe, "field 'swipeContainer'");
    target.swipeContainer = (SwipeRefreshLayout) finder.castView(view, R.id.swipe, "field 'swipeContainer'");
    view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
    target.feed = (RecyclerView) finder.castView(view, R.id.feed, "field 'feed'");
  }

  /**
   * After unbind, any code that reads either field gets null, so it must run only once the views
   * are no longer used.
   */
  @Override public void unbind(final T target) {
    target.swipeContainer = null;
    target.feed = null;
  }
}
