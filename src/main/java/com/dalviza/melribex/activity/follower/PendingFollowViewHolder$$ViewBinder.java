/*
 * Looks up the pending row's avatar, message text and accept and reject buttons by id in the row
 * view, casts them into the holder's fields, and nulls all four on unbind. A missing id or a wrong
 * view type throws. The quoted descriptions such as 'buttonAccept' appear only in that error text,
 * so they need not match the field names.
 */
package com.dalviza.melribex.activity.follower;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.user.UserAvatarView;

public class PendingFollowViewHolder$$ViewBinder<T extends PendingFollowViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_view, "field 'userAvatarViewSingle'");
    target.avatarView = finder.<UserAvatarView>castView(view, R.id.avatar_view, "field 'userAvatarViewSingle'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.<TextView>castView(view, R.id.message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.button_follow_accept, "field 'buttonAccept'");
    target.acceptButton = finder.<Button>castView(view, R.id.button_follow_accept, "field 'buttonAccept'");
    view = finder.findRequiredView(source, R.id.button_follow_reject, "field 'buttonReject'");
    target.rejectButton = finder.<Button>castView(view, R.id.button_follow_reject, "field 'buttonReject'");
  }

  @Override public void unbind(T target) {
    target.avatarView = null;
    target.messageView = null;
    target.acceptButton = null;
    target.rejectButton = null;
  }
}
