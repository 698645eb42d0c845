/*
 * Connects a FaceStickerViewHolder's icon field to the view with id icon, cast to the field's
 * type, and nulls it again on unbind.
 */
package com.dalviza.melribex.creation.adapters;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FaceStickersAdapter$FaceStickerViewHolder$$ViewBinder<T extends FaceStickersAdapter.FaceStickerViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        target.icon = finder.castView(finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
    }

    /**
     * Releases the holder's reference to its icon view.
     */
    @Override public void unbind(final T target) {
        target.icon = null;
    }
}
