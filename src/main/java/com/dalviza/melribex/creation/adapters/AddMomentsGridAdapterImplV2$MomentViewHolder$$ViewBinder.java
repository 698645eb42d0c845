/*
 * Binds the seven views of a media cell into a MomentViewHolder. bind looks up each id in the
 * inflated layout and casts the ones the adapter needs as AssetView, ImageView or TextView. unbind
 * nulls them all again. Any missing id makes findRequiredView throw with the quoted field text,
 * and a view of the wrong class fails in castView.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.AssetView;

public class AddMomentsGridAdapterImplV2$MomentViewHolder$$ViewBinder<T extends com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImplV2.MomentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_moments_item_asset, "field 'asset'");
    target.asset = (AssetView) finder.castView(view, R.id.add_moments_item_asset, "field 'asset'");

    view = finder.findRequiredView(source, R.id.add_moments_item_image, "field 'image'");
    target.image = (ImageView) finder.castView(view, R.id.add_moments_item_image, "field 'image'");

    view = finder.findRequiredView(source, R.id.add_moments_item_scissors, "field 'scissors'");
    target.scissors = (ImageView) finder.castView(view, R.id.add_moments_item_scissors, "field 'scissors'");

    view = finder.findRequiredView(source, R.id.add_moments_item_selected, "field 'selected'");
    target.selected = (ImageView) finder.castView(view, R.id.add_moments_item_selected, "field 'selected'");

    // The video info container and the black overlay stay plain Views, because the adapter only
    // changes their visibility.
    view = finder.findRequiredView(source, R.id.add_moments_item_video_info, "field 'videoInfo'");
    target.videoInfo = view;

    view = finder.findRequiredView(source, R.id.add_moments_item_black_overlay, "field 'blackOverlay'");
    target.blackOverlay = view;

    view = finder.findRequiredView(source, R.id.add_moments_item_video_duration, "field 'duration'");
    target.duration = (TextView) finder.castView(view, R.id.add_moments_item_video_duration, "field 'duration'");

  }

  /**
   * After unbind every field is null, so the holder must be bound again before the adapter touches
   * its views.
   */
  @Override public void unbind(T target) {
    target.asset = null;
    target.image = null;
    target.scissors = null;
    target.selected = null;
    target.videoInfo = null;
    target.blackOverlay = null;
    target.duration = null;
  }
}
