/*
 * Binds the comment view's swipe container, delete button and report button fields to their views
 * by id, and sets those fields back to null on unbind.
 */
package com.dalviza.melribex.feed.v2;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.daimajia.swipe.SwipeLayout;

public class MelribexCommentViewV2$$ViewBinder<T extends MelribexCommentViewV2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent from the
    // source. castView then types the view as a SwipeLayout.
    view = finder.findRequiredView(source, R.id.user_comment_container, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.user_comment_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.user_comment_delete_comment, "field 'deleteButton'");
    target.deleteButton = view;
    view = finder.findRequiredView(source, R.id.user_comment_report_comment, "field 'reportButton'");
    target.reportButton = view;
  }

  @Override public void unbind(T target) {
    // After unbind the three fields are null, so code that uses them must run between bind and
    // unbind.
    target.swipeLayout = null;
    target.deleteButton = null;
    target.reportButton = null;
  }
}
