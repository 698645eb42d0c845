/*
 * Binds the sign-up and sign-in views of LoggedOutFollowingFragment from its layout by resource
 * id, and sets both fields back to null on unbind. Both lookups are required, so a missing view
 * fails the bind with a message naming the field.
 */
package com.dalviza.melribex.home;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class LoggedOutFollowingFragment$$ViewBinder<T extends LoggedOutFollowingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logged_out_following_sign_up, "field 'signUp'");
    target.signUp = view;
    view = finder.findRequiredView(source, R.id.logged_out_following_sign_in, "field 'signIn'");
    target.signIn = view;
  }

  @Override
  public void unbind(T target) {
    target.signUp = null;
    target.signIn = null;
  }
}
