/*
 * Binds the trending holder's title field to the view with id explore_trending_title and clears it
 * in unbind. The lookup is required and type-checked, so a missing or non-TextView view fails at
 * bind time.
 */
package com.dalviza.melribex.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ExploreAdapter$ExploreTrendingViewHolder$$ViewBinder<T extends ExploreAdapter.ExploreTrendingViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.explore_trending_title, "field 'title'"), R.id.explore_trending_title, "field 'title'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        target.title = null;
    }
}
