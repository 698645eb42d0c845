/*
 * ButterKnife binder that, in bind, finds each required view in the source by resource id, casts
 * it to the field's type, and stores it on the fragment. It also wires two buttons to fragment
 * methods. unbind sets the same ten fields back to null. bind must run before any of these fields
 * are read, and after unbind every one of them is null again.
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

public class StaggeredFeedFragmentV3$$ViewBinder<T extends StaggeredFeedFragmentV3> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error that includes the quoted description when the id is
        // absent, and castView fails in the same way when the found view has the wrong type.
        target.swipeContainer = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'"), R.id.swipeContainer, "field 'swipeContainer'");
        target.feed = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.feed, "field 'feed'"), R.id.feed, "field 'feed'");
        target.feedLayout = (View) finder.findRequiredView(source, R.id.feedLayout, "field 'feedLayout'");
        target.emptyFeed = (View) finder.findRequiredView(source, R.id.emptyFeed, "field 'emptyFeed'");
        // This view is kept uncast in a local so that it can both fill the Button field and
        // receive the click listener.
        View view = (View) finder.findRequiredView(source, R.id.followYourFriendsButton, "field 'followYourFriends' and method 'followYourFriends'");
        target.followYourFriends = (Button) finder.castView(view, R.id.followYourFriendsButton, "field 'followYourFriends'");
        // DebouncingOnClickListener ignores a click that comes too soon after the previous one, so
        // a quick double tap calls followYourFriends once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.followYourFriends();
            }
        });
        // The makeAVideoButton id fills the field named makeVideoButton and routes clicks to
        // createVideo, so the field name, the id and the method name each differ.
        View view2 = (View) finder.findRequiredView(source, R.id.makeAVideoButton, "field 'makeVideoButton' and method 'createVideo'");
        target.makeVideoButton = (Button) finder.castView(view2, R.id.makeAVideoButton, "field 'makeVideoButton'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.createVideo();
            }
        });
        // Views bound without castView, such as feedLayout and loadingProgress, are stored as
        // plain View with no type check.
        target.emptyFeedText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_feed_text, "field 'emptyFeedText'"), R.id.empty_feed_text, "field 'emptyFeedText'");
        target.loadingProgress = (View) finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
        target.errorLayout = (View) finder.findRequiredView(source, R.id.errorLayout, "field 'errorLayout'");
        target.refreshBtn = (View) finder.findRequiredView(source, R.id.refreshBtn, "field 'refreshBtn'");
    }

    /**
     * Each of the ten fields assigned in bind is cleared here.
     */
    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        target.swipeContainer = null;
        target.feed = null;
        target.feedLayout = null;
        target.emptyFeed = null;
        target.followYourFriends = null;
        target.makeVideoButton = null;
        target.emptyFeedText = null;
        target.loadingProgress = null;
        target.errorLayout = null;
        target.refreshBtn = null;
    }
}
