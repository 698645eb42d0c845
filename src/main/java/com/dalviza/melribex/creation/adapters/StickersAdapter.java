/*
 * Lists stickers as tiles, each showing its cover image, an optional name and a download progress
 * bar fed by the shared StickersCache progress stream. onBindViewHolder gives each holder two
 * subscriptions, one for progress and one for taps. It drops the ones left from the holder's
 * previous binding before making new ones. A tap first moves selectedPosition, notifying the old
 * and new positions, and then emits the sticker on stickerClicks. Both streams end when the
 * activity is destroyed.
 */
package com.dalviza.melribex.creation.adapters;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.Sticker;
import com.dalviza.melribex.creation.camera.StickersCache;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorOnBackpressureLatest;

public class StickersAdapter extends RecyclerView.Adapter {
    /**
     * Indexed by adapter position; callers that change it must notify the adapter themselves.
     */
    public List<Sticker> stickers = new ArrayList<>();
    public final PublishRelay<Sticker> stickerClicks = PublishRelay.create();

    /**
     * Starts at 0 and changes through setSelectedPosition, which each tap calls with the tapped
     * tile's bound position.
     */
    private int selectedPosition = 0;

    private final RxBaseActivity activity;

    static class FaceStickerViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.icon)
        ImageView icon;

        @Bind(R.id.progress)
        CircularProgressBar progressBar;

        /**
         * Null when the inflated layout has no name view, since the binder looks it up as
         * optional.
         */
        @Nullable
        @Bind(R.id.name)
        TextView name;

        /**
         * Kept so the next binding can unsubscribe the previous sticker's progress stream.
         */
        Subscription downloadSubscription;

        /**
         * Kept so the next binding of this holder can unsubscribe the previous click stream.
         */
        Subscription clickSubscription;

        public FaceStickerViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public StickersAdapter(RxBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FaceStickerViewHolder(inflater.inflate(R.layout.list_item_face_sticker, parent, false));
    }

    /**
     * Does nothing when the position is unchanged; otherwise calls notifyItemChanged for the old
     * position, then for the new one.
     */
    public final void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            int lastPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;

            notifyItemChanged(lastPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FaceStickerViewHolder viewHolder = (FaceStickerViewHolder) holder;

        final Sticker sticker = stickers.get(position);

        // EMPTY shows a bundled drawable instead of a cover URL.
        if (sticker.equals(Sticker.EMPTY)) {
            GlideApp.with(activity).load(R.drawable.fg_icon_stickers_none_vector).into(viewHolder.icon);
        } else {
            GlideApp.with(activity).load(sticker.getCoverUrl()).into(viewHolder.icon);
        }

        // Resets the bar before subscribing, so a recycled tile does not show the previous
        // sticker's progress until new progress arrives.
        viewHolder.progressBar.setProgress(0f);
        viewHolder.progressBar.setBackgroundColor(Color.TRANSPARENT);

        // Skipped when name is null; EMPTY gets a blank label.
        Optional.ofNullable(viewHolder.name).ifPresent(new Consumer() {
            @Override
            public void accept(Object textView) {
                ((TextView) textView).setText(sticker.equals(Sticker.EMPTY) ? "" : sticker.getName());
            }
        });

        // Drop the progress subscription left over from a previous binding of this holder.
        if (viewHolder.downloadSubscription != null && !viewHolder.downloadSubscription.isUnsubscribed()) {
            viewHolder.downloadSubscription.unsubscribe();
        }
        // Keeps only the newest progress when the main thread lags. Progress for any other
        // sticker, matched by name, is turned into StickerDownloadProgress.empty, so this bar
        // reacts only to its own sticker's download. Delivery is moved to the main thread because
        // the progress bar is a view.
        viewHolder.downloadSubscription = StickersCache.getInstance().observeProgress()
                .lift(OperatorOnBackpressureLatest.<StickersCache.StickerDownloadProgress>instance())
                .map(new Func1<StickersCache.StickerDownloadProgress, StickersCache.StickerDownloadProgress>() {
                    @Override
                    public StickersCache.StickerDownloadProgress call(StickersCache.StickerDownloadProgress progress) {
                        return !progress.sticker.getName().equals(sticker.getName()) ? StickersCache.StickerDownloadProgress.empty : progress;
                    }
                })
                .compose(activity.<StickersCache.StickerDownloadProgress>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create(new Action1<StickersCache.StickerDownloadProgress>() {
                    @Override
                    public void call(StickersCache.StickerDownloadProgress processProgress) {
                        viewHolder.progressBar.setProgress(processProgress.percent);
                    }
                }));

        // RxView.clicks installs the view's single click listener and removes it on unsubscribe,
        // so the old subscription is dropped before the new one is made; the other order would
        // clear the new listener.
        if (viewHolder.clickSubscription != null && !viewHolder.clickSubscription.isUnsubscribed()) {
            viewHolder.clickSubscription.unsubscribe();
        }
        viewHolder.clickSubscription = RxView.clicks(viewHolder.itemView)
                .compose(activity.<Void>bindUntilEvent(ActivityEvent.DESTROY))
                .map(new Func1<Void, Sticker>() {
                    @Override
                    public Sticker call(Void aVoid) {
                        // Maps each tap to the sticker captured at bind time.
                        return sticker;
                    }
                })
                .doOnNext(new Action1<Sticker>() {
                    @Override
                    public void call(Sticker sticker) {
                        // Uses the position captured at bind time. doOnNext runs before
                        // stickerClicks receives the sticker, so subscribers see the selection
                        // already updated.
                        setSelectedPosition(position);
                    }
                })
                .subscribe(stickerClicks);
    }

    @Override
    public final int getItemCount() {
        return stickers.size();
    }
}
