/*
 * Fills a MomentViewHolder with the six views of one grid cell. These are the thumbnail, the
 * scissors and selected icons, the video info panel, the dim overlay and the duration text. Every
 * lookup is required, so bind fails if the cell layout lacks any of the ids. unbind clears all six
 * fields, which releases the views held by a recycled holder.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterV2$MomentViewHolder$$ViewBinder<T extends AddMomentsGridAdapterV2.MomentViewHolder>
  implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.add_moments_item_image, "field 'image'");
        target.thumbnail = (ImageView) finder.castView(view, R.id.add_moments_item_image, "field 'image'");
        view = (View) finder.findRequiredView(source, R.id.add_moments_item_scissors, "field 'scissors'");
        target.scissorsIcon = (ImageView) finder.castView(view, R.id.add_moments_item_scissors, "field 'scissors'");
        view = (View) finder.findRequiredView(source, R.id.add_moments_item_selected, "field 'selected'");
        target.selectedIcon = (ImageView) finder.castView(view, R.id.add_moments_item_selected, "field 'selected'");
        // The video info panel and the overlay are kept as plain Views, because the adapter only
        // shows or hides them. The duration TextView gets its text separately.
        view = (View) finder.findRequiredView(source, R.id.add_moments_item_video_info, "field 'videoInfo'");
        target.videoInfoView = (View) view;
        view = (View) finder.findRequiredView(source, R.id.add_moments_item_black_overlay, "field 'blackOverlay'");
        target.blackOverlay = (View) view;
        view = (View) finder.findRequiredView(source, R.id.add_moments_item_video_duration, "field 'duration'");
        target.durationText = (TextView) finder.castView(view, R.id.add_moments_item_video_duration, "field 'duration'");
    }

    /**
     * Every field set in bind is cleared here, so a new bound view must be added to both methods.
     */
    @Override public void unbind(T target) {
        target.thumbnail = null;
        target.scissorsIcon = null;
        target.selectedIcon = null;
        target.videoInfoView = null;
        target.blackOverlay = null;
        target.durationText = null;
    }
}
