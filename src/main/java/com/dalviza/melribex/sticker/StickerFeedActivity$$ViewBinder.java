/*
 * Attaches the sticker feed screen's five views to the activity: bind looks up each view by id in
 * source and stores it in the matching activity field, and unbind clears all five fields.
 */
package com.dalviza.melribex.sticker;

import android.view.View;

import com.dalviza.melribex.R;

public class StickerFeedActivity$$ViewBinder<T extends StickerFeedActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given field description when the id is absent, so a
        // layout missing any of these views cannot bind.
        view = finder.findRequiredView(source, R.id.btn_create_video, "field 'createVideoBtn'");
        target.createVideoButton = finder.castView(view, R.id.btn_create_video, "field 'createVideoBtn'");
        view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
        target.feedRecyclerView = finder.castView(view, R.id.feed, "field 'feed'");
        view = finder.findRequiredView(source, R.id.errorLayout, "field 'errorLayout'");
        // errorView and refreshButton are declared as plain View, so the found view is stored
        // without a castView step.
        target.errorView = view;
        view = finder.findRequiredView(source, R.id.refreshBtn, "field 'refreshBtn'");
        target.refreshButton = view;
        view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    }

    @Override public void unbind(T target) {
        // Nulling every bound field after unbind keeps the activity from holding references to the
        // released view hierarchy.
        target.createVideoButton = null;
        target.feedRecyclerView = null;
        target.errorView = null;
        target.refreshButton = null;
        target.swipeRefreshLayout = null;
    }
}
