/*
 * Looks up a category row's title text, icon image and spacer views by resource id, casts the
 * first two to their holder field types and stores all three on the holder; unbind nulls the same
 * three fields so the holder no longer references the row's views.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicAdapter$CategoryViewHolder$$ViewBinder<T extends FindMusicAdapter.CategoryViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.category_title, "field 'categoryTitle'");
        target.titleText = finder.castView(view, R.id.category_title, "field 'categoryTitle'");
        view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
        target.iconView = finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
        // The spacer is kept as a plain View, so it is assigned without a cast.
        view = finder.findRequiredView(source, R.id.spacer, "field 'spacer'");
        target.spacer = view;
    }

    @Override public void unbind(T target) {
        target.titleText = null;
        target.iconView = null;
        target.spacer = null;
    }
}
