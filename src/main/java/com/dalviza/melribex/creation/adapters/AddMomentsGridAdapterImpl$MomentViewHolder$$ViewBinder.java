/*
 * Wires the six views of a media grid cell into its holder: each required view is looked up by id
 * in source, with the description string naming the field if the lookup fails, and cast to the
 * field's type where that type is narrower than View. unbind clears every field again.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterImpl$MomentViewHolder$$ViewBinder<T extends AddMomentsGridAdapterImpl.MomentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_moments_item_image, "field 'image'");
    target.image = finder.castView(view, R.id.add_moments_item_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.add_moments_item_scissors, "field 'scissors'");
    target.scissors = finder.castView(view, R.id.add_moments_item_scissors, "field 'scissors'");
    view = finder.findRequiredView(source, R.id.add_moments_item_selected, "field 'selected'");
    target.selected = finder.castView(view, R.id.add_moments_item_selected, "field 'selected'");
    view = finder.findRequiredView(source, R.id.add_moments_item_video_info, "field 'videoInfo'");
    // videoInfo and blackOverlay are kept as plain View, so the found view is stored without a
    // cast.
    target.videoInfo = view;
    view = finder.findRequiredView(source, R.id.add_moments_item_black_overlay, "field 'blackOverlay'");
    target.blackOverlay = view;
    view = finder.findRequiredView(source, R.id.add_moments_item_video_duration, "field 'duration'");
    target.duration = finder.castView(view, R.id.add_moments_item_video_duration, "field 'duration'");
  }

  /**
   * Nulling each bound field lets the holder release the views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.scissors = null;
    target.selected = null;
    target.videoInfo = null;
    target.blackOverlay = null;
    target.duration = null;
  }
}
