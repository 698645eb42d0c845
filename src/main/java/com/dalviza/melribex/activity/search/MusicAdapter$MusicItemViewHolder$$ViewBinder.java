/*
 * Looks up the thumbnail, title and artist views of a music search row by id and stores them in
 * the matching fields of a MusicItemViewHolder. unbind sets all three fields back to null.
 */
package com.dalviza.melribex.activity.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MusicAdapter$MusicItemViewHolder$$ViewBinder<T extends MusicAdapter.MusicItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of the three ids fails inside bind instead
    // of leaving a field null.
    view = finder.findRequiredView(source, R.id.music_search_item_thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.music_search_item_thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.music_search_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.music_search_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.music_search_item_artist, "field 'artist'");
    target.artist = finder.castView(view, R.id.music_search_item_artist, "field 'artist'");
  }

  @Override
  public void unbind(T target) {
    target.thumbnail = null;
    target.title = null;
    target.artist = null;
  }
}
