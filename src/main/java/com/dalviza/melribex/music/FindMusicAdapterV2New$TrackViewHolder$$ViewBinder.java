/*
 * Binds the nine views of a TrackViewHolder row: the artist, title and length text, the thumbnail,
 * the pause and resume controls, the use-track button, the info view and the download progress
 * view. Each is looked up by a required id, so a layout lacking any of them fails at bind time.
 * Fields with a specific type are cast through castView, while trackInfo and downloadProgress are
 * plain View fields and are assigned as found. unbind nulls every field.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicAdapterV2New$TrackViewHolder$$ViewBinder<T extends FindMusicAdapterV2New.TrackViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track_artist, "field 'artist'");
    target.artist = finder.castView(view, R.id.track_artist, "field 'artist'");
    view = finder.findRequiredView(source, R.id.track_title, "field 'title'");
    target.title = finder.castView(view, R.id.track_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.track_length, "field 'length'");
    target.length = finder.castView(view, R.id.track_length, "field 'length'");
    view = finder.findRequiredView(source, R.id.track_thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.track_thumbnail, "field 'thumbnail'");
    // pause is cast to the holder's CircularProgressBar type; the adapter later writes a
    // percentage value into it.
    view = finder.findRequiredView(source, R.id.track_pause, "field 'pause'");
    target.pause = finder.castView(view, R.id.track_pause, "field 'pause'");
    view = finder.findRequiredView(source, R.id.track_resume, "field 'resume'");
    target.resume = finder.castView(view, R.id.track_resume, "field 'resume'");
    view = finder.findRequiredView(source, R.id.use_track_button, "field 'useTrack'");
    target.useTrack = finder.castView(view, R.id.use_track_button, "field 'useTrack'");
    view = finder.findRequiredView(source, R.id.track_info, "field 'trackInfo'");
    target.trackInfo = view;
    view = finder.findRequiredView(source, R.id.track_download_progress, "field 'downloadProgress'");
    target.downloadProgress = view;
  }

  @Override
  public void unbind(T target) {
    target.artist = null;
    target.title = null;
    target.length = null;
    target.thumbnail = null;
    target.pause = null;
    target.resume = null;
    target.useTrack = null;
    target.trackInfo = null;
    target.downloadProgress = null;
  }
}
