/*
 * Binds the hashtag screen's seven view fields to views in the inflated layout and clears them
 * again. bind finds each required view by its resource id, casts it to the field's declared type
 * and assigns it to the target activity. unbind sets the same seven fields back to null.
 */
package com.dalviza.melribex.hashtag;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class HashtagActivity$$ViewBinder<T extends HashtagActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, which in ButterKnife throws when the id is
     * absent. The quoted text only names the field in that error message, so the hashtag_header
     * text differs from the field name without affecting the binding.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.appbar, "field 'appbar'");
        target.appBar = finder.castView(view, R.id.appbar, "field 'appbar'");
        view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
        target.fab = finder.castView(view, R.id.fab, "field 'fab'");
        view = finder.findRequiredView(source, R.id.feed, "field 'feed'");
        target.feedView = finder.castView(view, R.id.feed, "field 'feed'");
        view = finder.findRequiredView(source, R.id.challenge_background, "field 'challengeBackground'");
        target.challengeBackground = finder.castView(view, R.id.challenge_background, "field 'challengeBackground'");
        view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
        target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
        view = finder.findRequiredView(source, R.id.hashtag_header, "field 'hashtagHeaderView'");
        target.hashtagHeader = finder.castView(view, R.id.hashtag_header, "field 'hashtagHeaderView'");
    }

    /**
     * Clears exactly the fields that bind set, so the activity holds no view references after
     * unbinding.
     */
    @Override public void unbind(final T target) {
        target.appBar = null;
        target.collapsingToolbar = null;
        target.fab = null;
        target.feedView = null;
        target.challengeBackground = null;
        target.swipeContainer = null;
        target.hashtagHeader = null;
    }
}
