/*
 * Fills the challenge holder's title, title row container, items list and item count fields from
 * their view ids under source, and clears all four in unbind. Each lookup is required, so a layout
 * missing any of these ids fails at bind time, naming the quoted field.
 */
package com.dalviza.melribex.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ExploreAdapter$ExploreChallengeViewHolder$$ViewBinder<T extends ExploreAdapter.ExploreChallengeViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        // titleContainer is a plain View, so this lookup needs no castView type check.
        target.titleContainer = (View) finder.findRequiredView(source, R.id.challenge_title_row, "field 'titleContainer'");
        target.challengeItems = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.challenge_items, "field 'challengeItems'"), R.id.challenge_items, "field 'challengeItems'");
        target.itemsCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.explore_row_items_count, "field 'itemsCount'"), R.id.explore_row_items_count, "field 'itemsCount'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        target.title = null;
        target.titleContainer = null;
        target.challengeItems = null;
        target.itemsCount = null;
    }
}
