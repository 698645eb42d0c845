/*
 * Looks up each of the five views the activity binds by resource id and stores them in the
 * target's fields. findRequiredView fails with the quoted field name when a view is missing from
 * the layout. unbind sets the same five fields back to null.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class TrackFeedActivity$$ViewBinder<T extends TrackFeedActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_create_video, "field 'createVideoBtn'");
       target.createVideoBtn = finder.castView(view, R.id.btn_create_video, "field 'createVideoBtn'");
        view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
        target.feed = finder.castView(view, R.id.feed, "field 'feed'");
        view = finder.findRequiredView(source, R.id.errorLayout, "field 'errorLayout'");
        // errorLayout and refreshBtn are declared as plain View, so the view that was found is
        // stored without castView.
        target.errorLayout = view;
        view = finder.findRequiredView(source, R.id.refreshBtn, "field 'refreshBtn'");
        target.refreshBtn = view;
        view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
        target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    }

    @Override
    public void unbind(T target) {
        target.createVideoBtn = null;
        target.feed = null;
        target.errorLayout = null;
        target.refreshBtn = null;
        target.swipeContainer = null;
    }
}
