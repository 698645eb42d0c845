/*
 * Copies the poster and more views out of an inflated item layout into the view holder's fields,
 * and clears those fields again on unbind so the holder stops referencing those views.
 */
package com.dalviza.melribex.home;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.PosterAssetView;

public class ExploreChallengeItemsAdapter$ExploreChallengeItemViewHolder$$ViewBinder<T extends ExploreChallengeItemsAdapter.ExploreChallengeItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.poster, "field 'poster'");
        // The poster is cast to its concrete view type, while the more field keeps the plain View.
        target.poster = (PosterAssetView) finder.castView(view, R.id.poster, "field 'poster'");
        view = (View) finder.findRequiredView(source, R.id.more, "field 'more'");
        target.more = view;
    }

    @Override
    public void unbind(T target) {
        target.poster = null;
        target.more = null;
    }
}
