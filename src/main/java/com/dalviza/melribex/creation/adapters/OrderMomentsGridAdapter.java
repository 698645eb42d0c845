/*
 * Shows a creation's moments as a grid whose first cell is an empty tile, followed by one tile per
 * moment, all sized to the creation's aspect ratio. setMelribex copies the moment list and
 * dimension, and onCreateViewHolder and onBindViewHolder read both to build and fill tiles. Taps
 * leave through public relays: edit and poster taps report the moment's index in moments, and
 * delete taps report the holder's adapter position. The empty tile runs the action passed to the
 * constructor. Each moment holder also plays a scale animation when its selection relay emits a
 * new value.
 */
package com.dalviza.melribex.creation.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.DisplayHelper;
import com.dalviza.melribex.view.AssetView;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;

public class OrderMomentsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Emits the tapped moment's index in moments, looked up when the tap happens.
     */
    public final PublishRelay<Integer> momentClicks = PublishRelay.create();
    /**
     * Emits the adapter position of the tile whose delete button was tapped; with the empty tile
     * at 0, this is the moment's list index plus one, e.g. 3 for moments.get(2).
     */
    public final PublishRelay<Integer> deleteClicks = PublishRelay.create();
    public final PublishRelay<Void> emptyItemClicks = PublishRelay.create();
    /**
     * Starts as an immutable empty list; setMelribex replaces it with its own ArrayList copy, so
     * edits here leave the melribex's list as it was.
     */
    public List<CreationMoment> moments = Collections.emptyList();

    private final RxBaseActivity activity;
    private final Action1<Integer> emptyItemAction;
    /**
     * Read when tiles are created, for the aspect ratio, and when they are bound, for the poster.
     */
    private Dimension dimension;

    public OrderMomentsGridAdapter(CreationMelribex melribex, RxBaseActivity activity, Action1<Integer> emptyItemAction) {
        this.activity = activity;
        this.emptyItemAction = emptyItemAction;
        // Runs last so that dimension is set before RecyclerView can ask for any view holder.
        setMelribex(melribex);
    }

    /**
     * Both the moment list and the dimension are read whenever tiles are created and bound, so
     * they are replaced together before notifyDataSetChanged() is called.
     */
    public final void setMelribex(CreationMelribex melribex) {
        this.moments = new ArrayList<>(melribex.getMoments());
        this.dimension = melribex.getDimension();
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 1 is a moment tile; every other type, which getItemViewType makes only for position
        // 0, gets the empty tile.
        if (viewType == 1) {
            final AssetView v = (AssetView) inflater.inflate(R.layout.creation_order_moments_item, parent, false);
            // Uses the reciprocal of the melribex's aspect ratio, e.g. 0.5 becomes 2.0.
            v.setAspectRatio(1.0f, 1.0f / this.dimension.aspectRatio);
            holder = new MomentViewHolder(activity, v);
        } else {
            final AssetView v = (AssetView) inflater.inflate(R.layout.creation_order_moments_empty_item, parent, false);
            v.setAspectRatio(1.0f, 1.0f / this.dimension.aspectRatio);
            // The empty tile's clicks go straight to emptyItemAction rather than through a relay.
            holder = new BasicViewHolder<AssetView>(v).setClickAction(emptyItemAction);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Subtracts one because position 0 holds the empty tile, so position 1 shows
            // moments.get(0).
            final CreationMoment moment = moments.get(position - 1);
            final MomentViewHolder viewHolder = (MomentViewHolder) holder;

            // The moment object is captured rather than its index and is looked up again at tap
            // time, so the reported index follows later changes to moments; a moment no longer in
            // the list gives -1.
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    momentClicks.call(moments.indexOf(moment));
                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time rather than the bound position, so moves made
                    // after binding are reflected.
                    deleteClicks.call(holder.getAdapterPosition());
                }
            });
            viewHolder.poster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    momentClicks.call(moments.indexOf(moment));
                }
            });
            viewHolder.poster.setPosterFromCreationMoment(moment, this.dimension);
            // Size the container to the poster once the poster has been measured.
            viewHolder.poster.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (viewHolder.poster.getHeight() > 0 && viewHolder.poster.getWidth() > 0) {
                        viewHolder.poster.getViewTreeObserver().removeOnPreDrawListener(this);
                        viewHolder.imageContainer.getLayoutParams().height = viewHolder.poster.getHeight();
                        viewHolder.imageContainer.getLayoutParams().width = viewHolder.poster.getWidth();
                        viewHolder.imageContainer.requestLayout();
                    }
                    return true;
                }
            });

            if (moment != null && moment.getMediaItem() != null && moment.getMediaItem().isVideo()) {
                viewHolder.videoInfo.setVisibility(View.VISIBLE);

                // Divides the estimated milliseconds by 1000, and the int cast then truncates:
                // 2500 ms becomes 2.5 and is passed on as 2.
                final float duration = CreationMoments.estimateDurationMillis(moment) / 1000f;

                viewHolder.duration.setText(DisplayHelper.formatDuration((int) duration));
            } else {
                // Hidden with GONE for still moments and for a null moment or media item, so a
                // recycled tile does not keep a previous video's info.
                viewHolder.videoInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list still yields one item, the empty tile.
        return moments != null ? moments.size() + 1 : 1;
    }

    // Position 0 is the empty item; moments start at position 1.
    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Holds one moment tile's views, filled by the generated ViewBinder, plus a relay that
     * animates the tile when its selection changes.
     */
    public static class MomentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Pushing true plays the selected animation on the whole tile, and false plays the
         * deselected one.
         */
        public final PublishRelay<Boolean> selectionRelay = PublishRelay.create();

        @Bind(R.id.image) PosterAssetView poster;
        @Bind(R.id.image_container) View imageContainer;
        @Bind(R.id.edit) View editButton;
        @Bind(R.id.delete) View deleteButton;
        @Bind(R.id.video_info) View videoInfo;
        @Bind(R.id.video_icon) View videoIcon;
        @Bind(R.id.video_duration) TextView duration;

        final Animation selectedAnimation;
        final Animation deselectedAnimation;

        public MomentViewHolder(RxBaseActivity activity, final View view) {
            super(view);

            ButterKnife.bind(this, view);

            selectedAnimation = AnimationUtils.loadAnimation(activity, R.anim.fg_scale_item_selected);
            deselectedAnimation = AnimationUtils.loadAnimation(activity, R.anim.fg_scale_item_deselected);

            // distinctUntilChanged drops repeats, so sending the same state twice does not restart
            // the animation; the lifecycle binding ends the subscription with the activity.
            selectionRelay.lift(OperatorAsObservable.instance())
                    .lift(OperatorDistinctUntilChanged.instance())
                    .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object isSelectedObj) {
                            view.startAnimation((Boolean) isSelectedObj ? selectedAnimation : deselectedAnimation);
                        }
                    });
        }
    }
}
