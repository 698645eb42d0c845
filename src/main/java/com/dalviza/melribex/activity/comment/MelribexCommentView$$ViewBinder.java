/*
 * Binds a comment row's views to its fields and wires its profile taps. bind looks up each
 * required view by id, casts the swipe container, stores the delete and report views, and makes
 * avatar and name clicks call profileClicked. unbind clears the three fields.
 */
package com.dalviza.melribex.activity.comment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.daimajia.swipe.SwipeLayout;

public class MelribexCommentView$$ViewBinder<T extends com.dalviza.melribex.activity.comment.MelribexCommentView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted description if the layout lacks
    // this id.
    view = finder.findRequiredView(source, R.id.user_comment_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeLayout) finder.castView(view, R.id.user_comment_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.user_comment_delete_comment, "field 'deleteButton'");
    target.deleteButton = view;
    view = finder.findRequiredView(source, R.id.user_comment_report_comment, "field 'reportButton'");
    target.reportButton = view;
    // Avatar and name share one action, and the debouncing listener drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.imgAvatar, "method 'profileClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.profileClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.txtName, "method 'profileClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.profileClicked();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.swipeLayout = null;
    target.deleteButton = null;
    target.reportButton = null;
  }
}
