/*
 * Fills an album row holder's thumbnail, name, count and check mark fields from the row's view
 * tree by resource id, and clears them again on unbind.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AlbumsAdapter$AlbumViewHolder$$ViewBinder<T extends AlbumsAdapter.AlbumViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each field goes through findRequiredView, so a layout lacking one of these ids fails while
    // binding instead of leaving a null field; the quoted field name is used in that failure
    // message.
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.album_name, "field 'albumName'");
    target.albumName = finder.castView(view, R.id.album_name, "field 'albumName'");
    view = finder.findRequiredView(source, R.id.moments_count, "field 'momentsCount'");
    target.momentsCount = finder.castView(view, R.id.moments_count, "field 'momentsCount'");
    view = finder.findRequiredView(source, R.id.check_mark, "field 'checkMark'");
    target.checkMark = finder.castView(view, R.id.check_mark, "field 'checkMark'");
  }

  /**
   * Nulling all four fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.thumbnail = null;
    target.albumName = null;
    target.momentsCount = null;
    target.checkMark = null;
  }
}
