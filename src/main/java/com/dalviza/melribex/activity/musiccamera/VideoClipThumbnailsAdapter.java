/*
 * Supplies a RecyclerView with one thumbnail item per clip plus an optional trailing footer item
 * that shows a blinking indicator. Clip items load their thumbnails with Glide, and taps publish
 * the item position on a subject that replays the latest click to new subscribers. The selected
 * and highlighted positions decide at bind time whether the highlight overlay fades in, fades out
 * or is set directly. Selection changes do not notify the adapter, so they show only when items
 * are rebound.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.view.animation.AnimUtils;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class VideoClipThumbnailsAdapter
        extends RecyclerView.Adapter<VideoClipThumbnailsAdapter.VideoClipViewHolder>
{
    private static final int VIDEO_CLIP_VIEW_TYPE = 0;
    private static final int PROGRESS_BAR_VIEW_TYPE = 1;

    /**
     * Integer.MIN_VALUE means none, since no adapter position can equal it; highlightedPosition
     * records the item whose highlight last faded in.
     */
    private int selectedPosition = Integer.MIN_VALUE;
    private int highlightedPosition = Integer.MIN_VALUE;

    private final List<LocalMusicVideoClip> clips;
    private final BehaviorSubject<Integer> clickSubject = BehaviorSubject.create();

    private boolean footerVisible = false;

    public VideoClipThumbnailsAdapter(List<LocalMusicVideoClip> clips) {
        this.clips = clips;
    }

    @Override
    public VideoClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout; the footer differs only in what onBindViewHolder
        // shows.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.video_clip_view_item, parent, false);
        return new VideoClipViewHolder(view);
    }

    /**
     * Holds the views of a single clip thumbnail item.
     */
    static class VideoClipViewHolder extends RecyclerView.ViewHolder
    {
        @Bind(R.id.thumbnail) ImageView thumbnailView;
        @Bind(R.id.highlight) View highlightView;
        @Bind(R.id.indicator) View indicatorView;
        @Bind(R.id.blinker) View blinkerView;

        public VideoClipViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            highlightView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final VideoClipViewHolder holder, final int position) {
        if (getItemViewType(position) == VIDEO_CLIP_VIEW_TYPE) {
            final LocalMusicVideoClip clip = clips.get(position);
            Glide.with(MelribexApplication.getContext()).load(clip.getThumbnailFile()).into(holder.thumbnailView);
            holder.itemView.setOnClickListener(v -> onThumbnailClicked(position, v));

            // Indicator and blink animation are reset because a recycled holder may last have been
            // the footer.
            holder.indicatorView.setVisibility(View.GONE);
            holder.blinkerView.clearAnimation();

            // The old highlighted item that is no longer selected fades out; the newly selected
            // item fades in and becomes the highlighted one; any other item shows the overlay only
            // if selected. With selection moving from 2 to 4, item 2 fades out if rebound first,
            // but once 4 has faded in, highlightedPosition is 4 and item 2 is simply hidden.
            if (highlightedPosition == position && selectedPosition != position) {
                AnimUtils.fadeOut(holder.highlightView, holder.highlightView.getContext(),
                        R.anim.fg_fade_out_fast);
            } else if (selectedPosition == position && highlightedPosition != position) {
                highlightedPosition = position;
                AnimUtils.fadeIn(holder.highlightView, holder.highlightView.getContext(),
                        R.anim.fg_fade_in_fast);
            } else {
                int visibility = selectedPosition == position ? View.VISIBLE : View.INVISIBLE;
                holder.highlightView.setVisibility(visibility);
            }
        } else {
            // Footer position: shows the indicator and restarts the blink animation on each bind.
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.blinkerView.startAnimation(
                    AnimationUtils.loadAnimation(holder.blinkerView.getContext(), R.anim.fg_fade_in_out));
        }
    }

    private void onThumbnailClicked(int position, View v) {
        clickSubject.onNext(position);
    }

    @Override
    public int getItemCount() {
        // The footer adds one item after the last clip.
        return clips.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < clips.size() ? VIDEO_CLIP_VIEW_TYPE : PROGRESS_BAR_VIEW_TYPE;
    }

    public void setFooterVisible(boolean visible) {
        // Acts only when the flag changes: showing the footer inserts one item, hiding removes it.
        if (this.footerVisible != visible) {
            this.footerVisible = visible;
            if (visible) {
                notifyItemInserted(clips.size());
            } else {
                notifyItemRemoved(clips.size());
            }
        }
    }

    public void setSelectedPosition(int position) {
        // Only stores the value; no item is notified here.
        this.selectedPosition = position;
    }

    public void clearSelection() {
        // Resetting both makes the next selected item fade in rather than appear directly.
        this.selectedPosition = Integer.MIN_VALUE;
        this.highlightedPosition = Integer.MIN_VALUE;
    }

    public Observable<Integer> observeClicks() {
        return clickSubject.asObservable();
    }
}
