/*
 * Fills and clears a sticker tile holder's icon, progress bar and name. icon and progress must
 * exist in the layout. name is looked up as optional, so a layout without it leaves name null
 * instead of failing.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class StickersAdapter$FaceStickerViewHolder$$ViewBinder<T extends StickersAdapter.FaceStickerViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progressBar = finder.castView(view, R.id.progress, "field 'progress'");
        view = finder.findOptionalView(source, R.id.name, null);
        target.name = finder.castView(view, R.id.name, "field 'name'");
    }

    @Override public void unbind(T target) {
        target.icon = null;
        target.progressBar = null;
        target.name = null;
    }
}
