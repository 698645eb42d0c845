/*
 * Connects the profile fragment's feed list, create tooltip and swipe container fields to views in
 * its inflated layout, and clears them again; bind must run before the fragment touches those
 * fields.
 */
package com.dalviza.melribex.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.CreateTooltipView;

public class MyProfileFragmentV3$$ViewBinder<T extends MyProfileFragmentV3> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and cast to its field's type, so a missing id or a wrong
   * view type fails here rather than on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
    target.feedView = finder.castView(view, R.id.feed, "field 'feed'");
    view = finder.findRequiredView(source, R.id.create_tooltip, "field 'createTooltip'");
    target.createTooltipView = finder.castView(view, R.id.create_tooltip, "field 'createTooltip'");
    view = finder.findRequiredView(source, R.id.myProfileSwipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.myProfileSwipeContainer, "field 'swipeContainer'");
  }

  /**
   * Nulls the same three fields that bind set, so the fragment holds no views after teardown.
   */
  @Override public void unbind(T target) {
    target.feedView = null;
    target.createTooltipView = null;
    target.swipeContainer = null;
  }
}
