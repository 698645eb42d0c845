/*
 * Attaches the comment view's annotated fields to views found under a source and detaches them
 * again. Each lookup uses findRequiredView, so a missing id fails binding with the quoted field
 * description, not a null field. The SwipeLayout and TextView fields go through castView for their
 * declared types, while the plain View fields take the found view directly. unbind clears the same
 * six fields bind sets.
 */
package com.dalviza.melribex.feed;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.daimajia.swipe.SwipeLayout;

public class MelribexCommentView$$ViewBinder<T extends MelribexCommentView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_comment_container, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.user_comment_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.user_comment_delete_comment, "field 'deleteButton'");
    target.deleteButton = view;
    view = finder.findRequiredView(source, R.id.user_comment_report_comment, "field 'reportButton'");
    target.reportButton = view;
    view = finder.findRequiredView(source, R.id.likeheartIcon, "field 'likeIcon'");
    target.likeIcon = view;
    view = finder.findRequiredView(source, R.id.likeheartTouch, "field 'likeButton'");
    target.likeButton = view;
    view = finder.findRequiredView(source, R.id.dot, "field 'dot'");
    target.dot = finder.castView(view, R.id.dot, "field 'dot'");
  }

  @Override
  public void unbind(final T target) {
    // Clearing every bound field drops the view references so a stale target does not keep them
    // alive.
    target.swipeLayout = null;
    target.deleteButton = null;
    target.reportButton = null;
    target.likeIcon = null;
    target.likeButton = null;
    target.dot = null;
  }
}
