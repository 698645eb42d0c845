/*
 * Connects a hashtag row's name TextView to the textName field of a HashtagListItemView. bind
 * looks the view up by id as a required view, and unbind clears the field.
 */
package com.dalviza.melribex.activity.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class HashtagListItemView$$ViewBinder<T extends HashtagListItemView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hashtag_search_text_name, "field 'textName'");
    target.textName = finder.castView(view, R.id.hashtag_search_text_name, "field 'textName'");
  }

  @Override
  public void unbind(T target) {
    // Once this runs, a later setPair call on the same target would throw, since setPair writes to
    // textName.
    target.textName = null;
  }
}
