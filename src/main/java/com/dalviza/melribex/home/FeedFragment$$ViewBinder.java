/*
 * Binds FeedFragment's views: bind looks up each of its eight annotated views in the inflated
 * layout, stores them in the fragment's fields and wires two buttons to fragment methods, and
 * unbind clears those same fields. It only works once the layout exists, which is why
 * FeedFragment.onCreateView calls ButterKnife.bind right after inflating.
 */
package com.dalviza.melribex.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class FeedFragment$$ViewBinder<T extends com.dalviza.melribex.home.FeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // missing any of these views breaks binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
    target.feed = finder.castView(view, R.id.feed, "field 'feed'");
    view = finder.findRequiredView(source, R.id.feedLayout, "field 'feedLayout'");
    // feedLayout and emptyFeed are declared as plain View, so the found view is stored without a
    // cast.
    target.feedLayout = view;
    view = finder.findRequiredView(source, R.id.emptyFeed, "field 'emptyFeed'");
    target.emptyFeed = view;
    // The spinner is found by the framework id android.R.id.progress, not an app id.
    view = finder.findRequiredView(source, android.R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, android.R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.followYourFriendsButton, "field 'followYourFriends' and method 'followYourFriends'");
    target.followYourFriends = finder.castView(view, R.id.followYourFriendsButton, "field 'followYourFriends'");
    // The debouncing listener ignores repeated clicks in quick succession, so a double tap does
    // not start the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.followYourFriends();
      }
    });
    view = finder.findRequiredView(source, R.id.makeAVideoButton, "field 'makeVideoButton' and method 'createVideo'");
    target.makeVideoButton = finder.castView(view, R.id.makeAVideoButton, "field 'makeVideoButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.empty_feed_text, "field 'emptyFeedText'");
    target.emptyFeedText = finder.castView(view, R.id.empty_feed_text, "field 'emptyFeedText'");
  }

  @Override public void unbind(T target) {
    // Only the field references are cleared, so the fragment stops holding views from a destroyed
    // layout.
    target.swipeContainer = null;
    target.feed = null;
    target.feedLayout = null;
    target.emptyFeed = null;
    target.progressBar = null;
    target.followYourFriends = null;
    target.makeVideoButton = null;
    target.emptyFeedText = null;
  }
}
