/*
 * Binds the emoji image and the activity message text of a plain notification row by id, and
 * clears both on unbind.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class PlainTypeViewHolder$$ViewBinder<T extends PlainTypeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups: the layout must provide both ids, or bind fails instead of leaving a field
    // null.
    view = finder.findRequiredView(source, R.id.emoji_view, "field 'emojiView'");
    target.emojiView = finder.castView(view, R.id.emoji_view, "field 'emojiView'");
    view = finder.findRequiredView(source, R.id.activity_message, "field 'activityMessageView'");
    target.activityMessageView = finder.castView(view, R.id.activity_message, "field 'activityMessageView'");
  }

  @Override
  public void unbind(T target) {
    target.emojiView = null;
    target.activityMessageView = null;
  }
}
