/*
 * Wires the two avatar views and the message text into a multi-request holder by id on bind, and
 * nulls all three on unbind so the holder keeps no reference to released views.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class PendingMultipleRequestTypeViewHolder$$ViewBinder<T extends PendingMultipleRequestTypeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so the row layout must contain both avatar ids and the message id
    // or bind fails.
    view = finder.findRequiredView(source, R.id.avatar_view1, "field 'userAvatarView1'");
    target.userAvatarView1 = finder.castView(view, R.id.avatar_view1, "field 'userAvatarView1'");
    view = finder.findRequiredView(source, R.id.avatar_view2, "field 'userAvatarView2'");
    target.userAvatarView2 = finder.castView(view, R.id.avatar_view2, "field 'userAvatarView2'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
  }

  @Override
  public void unbind(T target) {
    target.userAvatarView1 = null;
    target.userAvatarView2 = null;
    target.messageView = null;
  }
}
