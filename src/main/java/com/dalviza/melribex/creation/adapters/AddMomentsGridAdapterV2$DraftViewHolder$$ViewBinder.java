/*
 * Connects the draft tile's views to a DraftViewHolder by id and releases them again. bind fails
 * when either view is missing from the layout, and unbind clears both fields so the holder keeps
 * no views.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterV2$DraftViewHolder$$ViewBinder<T extends AddMomentsGridAdapterV2.DraftViewHolder>
  implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.draft_cover_image, "field 'image'");
        target.coverImage = (ImageView) finder.castView(view, R.id.draft_cover_image, "field 'image'");
        // The shade is stored as a plain View with no cast, because the adapter only changes its
        // visibility.
        view = (View) finder.findRequiredView(source, R.id.shade, "field 'shade'");
        target.shade = (View) view;
    }

    @Override public void unbind(T target) {
        target.coverImage = null;
        target.shade = null;
    }
}
