package com.dalviza.melribex;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the Google sign-in button shared by the login screens, when the layout has one: it becomes
 * loginView, and a tap starts the Google sign-in. The subclass binders run this first.
 */
public class BaseLoginActivity$$ViewBinder<T extends BaseLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.google_login_account, null);
    target.loginView = finder.<TextView>castView(view, R.id.google_login_account, "field 'loginView'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.startGoogleLogin();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    target.loginView = null;
  }
}
