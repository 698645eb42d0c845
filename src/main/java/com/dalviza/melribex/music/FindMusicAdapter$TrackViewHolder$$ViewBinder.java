/*
 * Resolves the five views of a track row by resource id: artist and title text, thumbnail, pause
 * progress control and use-track button. Each is cast to its holder field type, and
 * findRequiredView fails if any of them is missing from the row. unbind sets all five fields back
 * to null so the holder keeps no reference to the row's views.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicAdapter$TrackViewHolder$$ViewBinder<T extends FindMusicAdapter.TrackViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.track_artist, "field 'artist'");
        target.artistText = finder.castView(view, R.id.track_artist, "field 'artist'");
        view = finder.findRequiredView(source, R.id.track_title, "field 'title'");
        target.titleText = finder.castView(view, R.id.track_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.track_thumbnail, "field 'thumbnail'");
        target.thumbnail = finder.castView(view, R.id.track_thumbnail, "field 'thumbnail'");
        view = finder.findRequiredView(source, R.id.track_pause, "field 'pause'");
        target.pauseProgress = finder.castView(view, R.id.track_pause, "field 'pause'");
        view = finder.findRequiredView(source, R.id.use_track_button, "field 'useTrack'");
        target.useTrackButton = finder.castView(view, R.id.use_track_button, "field 'useTrack'");
    }

    /**
     * Must clear every field that bind assigns, so that no view reference survives unbinding.
     */
    @Override public void unbind(T target) {
        target.artistText = null;
        target.titleText = null;
        target.thumbnail = null;
        target.pauseProgress = null;
        target.useTrackButton = null;
    }
}
