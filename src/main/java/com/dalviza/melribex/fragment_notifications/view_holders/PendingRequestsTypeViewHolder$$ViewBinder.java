/*
 * Binds a single-request row's avatar, message text and its two follow-request buttons into the
 * holder by id, then nulls the same four fields on unbind.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class PendingRequestsTypeViewHolder$$ViewBinder<T extends PendingRequestsTypeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // All four lookups are required, so a layout missing any of these ids fails during bind
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.avatar_view, "field 'userAvatarViewSingle'");
    target.userAvatarViewSingle = finder.castView(view, R.id.avatar_view, "field 'userAvatarViewSingle'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.button_follow_accept, "field 'buttonAccept'");
    target.buttonAccept = finder.castView(view, R.id.button_follow_accept, "field 'buttonAccept'");
    view = finder.findRequiredView(source, R.id.button_follow_reject, "field 'buttonReject'");
    target.buttonReject = finder.castView(view, R.id.button_follow_reject, "field 'buttonReject'");
  }

  @Override
  public void unbind(T target) {
    // Unbind clears exactly the fields bind set, so the holder retains no references to the
    // released views.
    target.userAvatarViewSingle = null;
    target.messageView = null;
    target.buttonAccept = null;
    target.buttonReject = null;
  }
}
