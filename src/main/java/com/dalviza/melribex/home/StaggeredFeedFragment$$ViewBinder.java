/*
 * Fills the fragment's view fields from an inflated layout by id and routes clicks on the two
 * empty-feed buttons to the fragment's followYourFriends and createVideo methods. unbind releases
 * the same seven fields. Each lookup goes through the finder, so the binder works with whatever
 * source object the caller passes.
 */
package com.dalviza.melribex.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class StaggeredFeedFragment$$ViewBinder<T extends com.dalviza.melribex.home.StaggeredFeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup, because every field is read from it and assigned before
    // the next lookup replaces it.
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every view bound here must exist. castView then casts the view to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
    target.feed = finder.castView(view, R.id.feed, "field 'feed'");
    view = finder.findRequiredView(source, R.id.feedLayout, "field 'feedLayout'");
    // feedLayout and emptyFeed are declared as plain View, so they are assigned without a cast.
    target.feedLayout = view;
    view = finder.findRequiredView(source, R.id.emptyFeed, "field 'emptyFeed'");
    target.emptyFeed = view;
    view = finder.findRequiredView(source, R.id.followYourFriendsButton, "field 'followYourFriends' and method 'followYourFriends'");
    target.followYourFriends = finder.castView(view, R.id.followYourFriendsButton, "field 'followYourFriends'");
    // The debouncing listener drops a rapid repeat click, so a double tap runs followYourFriends
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.followYourFriends();
        }
      });
    view = finder.findRequiredView(source, R.id.makeAVideoButton, "field 'makeVideoButton' and method 'createVideo'");
    target.makeVideoButton = finder.castView(view, R.id.makeAVideoButton, "field 'makeVideoButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.createVideo();
        }
      });
    view = finder.findRequiredView(source, R.id.empty_feed_text, "field 'emptyFeedText'");
    target.emptyFeedText = finder.castView(view, R.id.empty_feed_text, "field 'emptyFeedText'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The click listeners stay attached to the views.
    target.swipeContainer = null;
    target.feed = null;
    target.feedLayout = null;
    target.emptyFeed = null;
    target.followYourFriends = null;
    target.makeVideoButton = null;
    target.emptyFeedText = null;
  }
}
