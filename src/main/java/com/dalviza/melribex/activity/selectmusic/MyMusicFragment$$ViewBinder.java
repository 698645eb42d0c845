/*
 * Looks up the media list and search filter views of a MyMusicFragment's layout by id and assigns
 * them to the fragment, failing when either is absent. Unbind sets both back to null so the
 * fragment holds no views from a destroyed layout.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MyMusicFragment$$ViewBinder<T extends MyMusicFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_list, "field 'list'");
    target.mediaList = finder.castView(view, R.id.media_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.my_music_search_filter, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.my_music_search_filter, "field 'searchView'");
  }

  @Override public void unbind(T target) {
    target.mediaList = null;
    target.searchView = null;
  }
}
