/*
 * Feeds music search results into a RecyclerView. Each row is inflated from a layout and keeps its
 * views in a MusicItemViewHolder. It shows the track's thumbnail through Glide with rounded
 * corners, plus the title and artist. A click opens the track feed for that track. The activity
 * passed in serves three roles: Glide context, lifecycle source for the click subscription, and
 * screen the feed is launched from.
 */
package com.dalviza.melribex.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.music.TrackFeedActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class MusicAdapter extends RecyclerView.Adapter {
    List<MusicTrack> tracks = new ArrayList<>();
    String query;

    RxBaseActivity activity;

    public MusicAdapter(RxBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // without adding it there; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_music_search_item, parent, false);
        return new MusicItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicItemViewHolder musicViewHolder = (MusicItemViewHolder) holder;
        MusicTrack track = tracks.get(position);

        // Separate images are named for loading, error and fallback. Both error and fallback use
        // the no-album-art icon, so a failed load and a missing thumbnail look the same.
        GlideApp.with(activity)
                .load(track.getThumbnailUrl())
                .withPlaceholderId(R.color.fg_color_placeholder)
                .withErrorId(R.drawable.fg_icon_no_album_art)
                .withFallbackId(R.drawable.fg_icon_no_album_art)
                .withTransformation(new RoundedCornerTransformation(activity))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(musicViewHolder.thumbnail);

        musicViewHolder.title.setText(track.getTrackName());
        musicViewHolder.artist.setText(track.getArtistName());

        // throttleFirst passes the first click and drops any others for one second, so a double
        // tap launches the feed once. The subscription ends when the activity is destroyed. The
        // track is the one at this position when the row was bound.
        RxView.clicks(musicViewHolder.itemView)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext(v -> activity.getLoadingDialog())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .withLatestFrom(Observable.just(track), (view, t) -> t)
                .subscribe(OnlyNextObserver.create(trackToLaunch -> {
                    TrackFeedActivity.launch(activity, trackToLaunch);
                }));
    }

    @Override
    public final int getItemCount() {
        return tracks.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. Binding in the
     * constructor fills the three fields once per inflated row, and onBindViewHolder reuses them.
     */
    class MusicItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.music_search_item_thumbnail) ImageView thumbnail;
        @Bind(R.id.music_search_item_title) TextView title;
        @Bind(R.id.music_search_item_artist) TextView artist;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
