/*
 * Binds the four views of a clip thumbnail item into a VideoClipViewHolder and clears them again.
 * bind looks each one up by id as required, casting the thumbnail to its field type; unbind sets
 * all four fields to null so the holder keeps no reference to the views.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class VideoClipThumbnailsAdapter$VideoClipViewHolder$$ViewBinder<T extends VideoClipThumbnailsAdapter.VideoClipViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.thumbnailView = finder.castView((View) finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'"), R.id.thumbnail, "field 'thumbnail'");
    target.highlightView = (View) finder.findRequiredView(source, R.id.highlight, "field 'highlight'");
    target.indicatorView = (View) finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.blinkerView = (View) finder.findRequiredView(source, R.id.blinker, "field 'blinker'");
  }

  @Override
  public void unbind(T target) {
    target.thumbnailView = null;
    target.highlightView = null;
    target.indicatorView = null;
    target.blinkerView = null;
  }
}
