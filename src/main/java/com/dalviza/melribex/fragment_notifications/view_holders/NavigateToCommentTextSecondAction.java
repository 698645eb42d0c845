/*
 * An action that opens the melribex at the given comment through the holder's
 * navigateToMelribexComment, tracked as "Text" and using the holder's context as it is at call
 * time. The comment's id is read only when the action runs, so the comment must be non-null by
 * then.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.activity.Comment;
import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action0;

public final class NavigateToCommentTextSecondAction implements Action0 {

  private final MelribexTypeViewHolder holder;

  private final Melribex melribex;

  private final Comment comment;

  private NavigateToCommentTextSecondAction(MelribexTypeViewHolder holder, Melribex melribex,
      Comment comment) {
    this.holder = holder;
    this.melribex = melribex;
    this.comment = comment;
  }

  public static Action0 create(MelribexTypeViewHolder holder, Melribex melribex,
      Comment comment) {
    return new NavigateToCommentTextSecondAction(holder, melribex, comment);
  }

  @Override
  public void call() {
    holder.navigateToMelribexComment(holder.context, "Text", melribex, comment.getId());
  }
}
