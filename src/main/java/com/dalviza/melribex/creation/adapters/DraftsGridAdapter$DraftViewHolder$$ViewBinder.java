/*
 * Connects a DraftViewHolder's four view fields to the views with matching ids inside its item
 * view, and clears them again. bind looks each id up under source through ButterKnife's finder,
 * which fails when an id is missing. It casts the view where the field is narrower than View, and
 * unbind nulls the same four fields.
 */
package com.dalviza.melribex.creation.adapters;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class DraftsGridAdapter$DraftViewHolder$$ViewBinder<T extends DraftsGridAdapter.DraftViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        target.blackOverlay = finder.findRequiredView(source, R.id.draft_black_overlay, "field 'blackOverlay'");
        target.shade = finder.findRequiredView(source, R.id.shade, "field 'shade'");
        target.coverImage = finder.castView(finder.findRequiredView(source, R.id.draft_cover_image, "field 'image'"), R.id.draft_cover_image, "field 'image'");
        target.selectedBadge = finder.castView(finder.findRequiredView(source, R.id.draft_selected, "field 'selected'"), R.id.draft_selected, "field 'selected'");
    }

    /**
     * Clearing the fields lets the holder release its views. It is set up by the bind above with
     * the same four fields.
     */
    @Override public void unbind(final T target) {
        target.blackOverlay = null;
        target.shade = null;
        target.coverImage = null;
        target.selectedBadge = null;
    }
}
