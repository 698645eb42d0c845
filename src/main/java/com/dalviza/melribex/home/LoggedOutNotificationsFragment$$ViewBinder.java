/*
 * Binds the two required views of LoggedOutNotificationsFragment, found by id in the given source,
 * onto its signUp and signIn fields; unbind sets both back to null so the fragment keeps no old
 * views.
 */
package com.dalviza.melribex.home;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class LoggedOutNotificationsFragment$$ViewBinder<T extends LoggedOutNotificationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.signUp = finder.findRequiredView(source, R.id.logged_out_notification_sign_up, "field 'signUp'");
    target.signIn = finder.findRequiredView(source, R.id.logged_out_notification_sign_in, "field 'signIn'");
  }

  @Override public void unbind(T target) {
    target.signUp = null;
    target.signIn = null;
  }
}
