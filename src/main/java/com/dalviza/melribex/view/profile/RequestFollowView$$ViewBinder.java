/*
 * Butter Knife binder for RequestFollowView. bind looks up the agree and deny buttons by id in the
 * source and casts them into the target's fields, and unbind clears both fields.
 */
package com.dalviza.melribex.view.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class RequestFollowView$$ViewBinder<T extends RequestFollowView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent.
    view = finder.findRequiredView(source, R.id.agree_btn, "field 'agreeBtn'");
    target.agreeButton = finder.castView(view, R.id.agree_btn, "field 'agreeBtn'");
    view = finder.findRequiredView(source, R.id.deny_btn, "field 'denyBtn'");
    target.denyButton = finder.castView(view, R.id.deny_btn, "field 'denyBtn'");
  }

  @Override public void unbind(T target) {
    target.agreeButton = null;
    target.denyButton = null;
  }
}
