/*
 * Copies the four views of a notification row into a MelribexTypeViewHolder's package-private
 * fields, and clears them again. bind looks up each id through the Finder, which fails with the
 * quoted field name if the view is absent, and then casts it to the field's type.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.user.UserAvatarView;

// Generated code from Butter Knife. Do not modify!
public class MelribexTypeViewHolder$$ViewBinder<T extends MelribexTypeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_view, "field 'userAvatarView'");
    target.userAvatarView = finder.castView(view, R.id.avatar_view, "field 'userAvatarView'");
    view = finder.findRequiredView(source, R.id.emoji_view, "field 'emojiView'");
    target.emojiView = finder.castView(view, R.id.emoji_view, "field 'emojiView'");
    view = finder.findRequiredView(source, R.id.activity_melribex_icon, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.activity_melribex_icon, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.activity_message, "field 'activityMessageView'");
    target.activityMessageView = finder.castView(view, R.id.activity_message, "field 'activityMessageView'");
  }

  /**
   * After this the holder's view fields are null, so its bind methods can only be used again after
   * another bind.
   */
  @Override public void unbind(T target) {
    target.userAvatarView = null;
    target.emojiView = null;
    target.imageView = null;
    target.activityMessageView = null;
  }
}
