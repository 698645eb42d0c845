/*
 * Connects a RegisterViaEmailActivity to its layout: bind looks up each required view by id
 * through the Finder, casts it to the field's type where the field is typed, and stores it on the
 * target. It also attaches debounced click listeners that call the target's handler methods. The
 * target's fields are usable only after bind runs, and unbind clears them again.
 */
package com.dalviza.melribex.activity.registration;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class RegisterViaEmailActivity$$ViewBinder<T extends RegisterViaEmailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error ButterKnife raises when no view with
    // this id exists in the source.
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'emailAddressEditText'");
    target.emailAddressEditText = finder.castView(view, R.id.emailAddress, "field 'emailAddressEditText'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.error_display, "field 'errorDisplay' and method 'onDismissError'");
    target.errorDisplay = finder.castView(view, R.id.error_display, "field 'errorDisplay'");
    // The same error_display view both fills errorDisplay and gets this listener, so tapping a
    // shown error hides it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDismissError();
      }
    });
    view = finder.findRequiredView(source, R.id.policies, "field 'policiesTextView'");
    target.policiesTextView = finder.castView(view, R.id.policies, "field 'policiesTextView'");
    // The social login buttons are stored as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.fb_login_account, "field 'facebookLoginButton'");
    target.facebookLoginButton = view;
    view = finder.findRequiredView(source, R.id.google_login_account, "field 'googlePlusSignInButton'");
    target.googlePlusSignInButton = view;
    // create_account and sign_in are bound only to methods, with no field, so unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.create_account, "method 'userSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.userSubmit();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in, "method 'showLoginScreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showLoginScreen();
      }
    });
  }

  /**
   * Only the fields are nulled here; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.emailAddressEditText = null;
    target.passwordEditText = null;
    target.errorDisplay = null;
    target.policiesTextView = null;
    target.facebookLoginButton = null;
    target.googlePlusSignInButton = null;
  }
}
