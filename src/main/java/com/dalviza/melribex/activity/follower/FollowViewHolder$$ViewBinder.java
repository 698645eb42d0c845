/*
 * Fills FollowViewHolder's four view fields from the item layout and clears them again on unbind.
 * bind looks up each required view by id and then casts it to the field's type; the quoted strings
 * name the fields in failure messages.
 */
package com.dalviza.melribex.activity.follower;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FollowViewHolder$$ViewBinder<T extends FollowViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so all four ids must exist in the item layout.
    view = finder.findRequiredView(source, R.id.avatar_view, "field 'userAvatarView'");
    target.avatarView = finder.castView(view, R.id.avatar_view, "field 'userAvatarView'");
    view = finder.findRequiredView(source, R.id.activity_button_follow, "field 'buttonFollow'");
    target.followButton = finder.castView(view, R.id.activity_button_follow, "field 'buttonFollow'");
    view = finder.findRequiredView(source, R.id.activity_button_followingOrRequested, "field 'buttonFollowingOrRequested'");
    target.followingOrRequestedButton = finder.castView(view, R.id.activity_button_followingOrRequested, "field 'buttonFollowingOrRequested'");
    view = finder.findRequiredView(source, R.id.activity_message, "field 'activityMessageView'");
    target.activityMessageView = finder.castView(view, R.id.activity_message, "field 'activityMessageView'");
  }

  /**
   * After unbind the holder's view fields stay null until bind runs again.
   */
  @Override
  public void unbind(T target) {
    target.avatarView = null;
    target.followButton = null;
    target.followingOrRequestedButton = null;
    target.activityMessageView = null;
  }
}
