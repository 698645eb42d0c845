/*
 * Looks up every view that a MyMusicAdapter row holder needs by id, failing when any of them is
 * absent from the row layout. Unbind nulls each of those fields so the holder keeps no views.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MyMusicAdapter$ViewHolder$$ViewBinder<T extends MyMusicAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.artist_name, "field 'artistName'");
    target.artistName = finder.castView(view, R.id.artist_name, "field 'artistName'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.use_song, "field 'useSong'");
    // The use-song view is stored without a cast because the holder's field is a plain View.
    target.useSongButton = view;
    view = finder.findRequiredView(source, R.id.speaker_icon, "field 'speaker'");
    target.speakerIcon = finder.castView(view, R.id.speaker_icon, "field 'speaker'");
  }

  @Override public void unbind(T target) {
    target.thumbnail = null;
    target.artistName = null;
    target.title = null;
    target.useSongButton = null;
    target.speakerIcon = null;
  }
}
