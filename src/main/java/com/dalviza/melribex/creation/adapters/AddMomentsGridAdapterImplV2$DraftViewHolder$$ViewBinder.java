/*
 * Wires a DraftViewHolder to its layout with ButterKnife. bind finds the cover image and the shade
 * by id, casting the image to ImageView, and unbind clears both. findRequiredView throws if either
 * id is missing, and the quoted text names the field in the message.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterImplV2$DraftViewHolder$$ViewBinder<T extends com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImplV2.DraftViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.draft_cover_image, "field 'image'");
    target.coverImage = (ImageView) finder.castView(view, R.id.draft_cover_image, "field 'image'");

    view = finder.findRequiredView(source, R.id.shade, "field 'shade'");
    target.shade = view;

  }

  @Override public void unbind(T target) {
    target.coverImage  = null;
    target.shade = null;
  }
}
