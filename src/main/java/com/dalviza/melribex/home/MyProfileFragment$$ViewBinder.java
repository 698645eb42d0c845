/*
 * Binds the three view fields of MyProfileFragment from a source. bind finds each required view by
 * id through the Finder and casts it into its target field, passing a field label for the Finder's
 * messages; unbind sets the same three fields back to null.
 */
package com.dalviza.melribex.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.CreateTooltipView;

public class MyProfileFragment$$ViewBinder<T extends MyProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
    target.feedRecyclerView = finder.castView(view, R.id.feed, "field 'feed'");
    view = finder.findRequiredView(source, R.id.create_tooltip, "field 'createTooltip'");
    target.createTooltip = finder.castView(view, R.id.create_tooltip, "field 'createTooltip'");
    view = finder.findRequiredView(source, R.id.myProfileSwipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.myProfileSwipeContainer, "field 'swipeContainer'");
  }

  @Override public void unbind(T target) {
    target.feedRecyclerView = null;
    target.createTooltip = null;
    target.swipeContainer = null;
  }
}
