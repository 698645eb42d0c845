/*
 * Looks up seven views of a HashtagActivityV2 by resource id through a ButterKnife finder and
 * stores each in the matching field of the target. unbind later clears those same fields. bind
 * must run after the target's layout is in place, because every lookup is a required one.
 */
package com.dalviza.melribex.hashtag;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.channel.HashtagHeaderViewV2;

public class HashtagActivityV2$$ViewBinder<T extends HashtagActivityV2> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView gets the field description so that a missing id can be reported by
        // field name. castView then converts the found view to the field's declared type,
        // AppBarLayout here.
        view = finder.findRequiredView(source, R.id.appbar, "field 'appbar'");
        target.appBar = finder.castView(view, R.id.appbar, "field 'appbar'");
        view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
        target.fab = finder.castView(view, R.id.fab, "field 'fab'");
        view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
        target.feed = finder.castView(view, R.id.feed, "field 'feed'");
        view = finder.findRequiredView(source, R.id.challenge_background, "field 'challengeBackground'");
        target.challengeBackground = finder.castView(view, R.id.challenge_background, "field 'challengeBackground'");
        view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
        target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
        view = finder.findRequiredView(source, R.id.hashtag_header, "field 'hashtagHeaderView'");
        target.hashtagHeaderView = finder.castView(view, R.id.hashtag_header, "field 'hashtagHeaderView'");
    }

    @Override
    public void unbind(T target) {
        // Nulls the same seven fields that bind set, in the same order, so the target stops
        // holding its views. A field added to bind needs a matching line here.
        target.appBar = null;
        target.collapsingToolbar = null;
        target.fab = null;
        target.feed = null;
        target.challengeBackground = null;
        target.swipeContainer = null;
        target.hashtagHeaderView = null;
    }
}
