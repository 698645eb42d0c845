package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.activity.Comment;
import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action0;

/**
 * Opens the melribex at the comment, tracked as "Text". The comment's id is read only when the
 * action runs, and the comment must be non-null by then.
 */
public final class NavigateToCommentTextAction implements Action0 {

  private final MelribexTypeViewHolder holder;

  private final Melribex melribex;

  private final Comment comment;

  private NavigateToCommentTextAction(MelribexTypeViewHolder holder, Melribex melribex,
      Comment comment) {
    this.holder = holder;
    this.melribex = melribex;
    this.comment = comment;
  }

  public static Action0 create(MelribexTypeViewHolder holder, Melribex melribex,
      Comment comment) {
    return new NavigateToCommentTextAction(holder, melribex, comment);
  }

  @Override
  public void call() {
    holder.navigateToMelribexComment(holder.context, "Text", melribex, comment.getId());
  }
}
