/*
 * Looks up the web view of a FindMusicFragment's layout by id and assigns it to the fragment,
 * failing when the id is absent. Unbind sets the field back to null so the fragment keeps no view
 * from a discarded layout.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicFragment$$ViewBinder<T extends FindMusicFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
