/*
 * Wires the sign-in screen's views into a LoginActivity: the login form, the forgot-password form
 * and the shared error label. bind calls the parent binder first. Then, for each id, it looks up
 * the view, casts it to its field type and stores it. Five of the views also get a debounced click
 * listener that forwards to the matching LoginActivity method. unbind runs the parent's unbind and
 * then nulls all ten fields.
 */
package com.dalviza.melribex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewBinder<T extends LoginActivity> extends BaseLoginActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup fails with its quoted description if the id is missing from source, so the login
    // and forgot-password layouts must both be present even though only one is shown at a time.
    view = finder.findRequiredView(source, R.id.login_layout, "field 'loginLayout'");
    target.loginLayout = finder.<ViewGroup>castView(view, R.id.login_layout, "field 'loginLayout'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userNameEditText'");
    target.userNameEditText = finder.<EditText>castView(view, R.id.user_name, "field 'userNameEditText'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordEditText'");
    target.passwordEditText = finder.<EditText>castView(view, R.id.password, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.login, "field 'logInButton' and method 'doEmailLogin'");
    target.logInButton = finder.<Button>castView(view, R.id.login, "field 'logInButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.doEmailLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up, "field 'signUpText' and method 'onClickCreateAccount'");
    target.signUpText = finder.<TextView>castView(view, R.id.sign_up, "field 'signUpText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickCreateAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password, "field 'forgotYourPasswordText' and method 'onClickForgotPassword'");
    target.forgotYourPasswordText = finder.<TextView>castView(view, R.id.forgot_password, "field 'forgotYourPasswordText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // Unlike the other handlers, onClickForgotPassword takes the clicked view, so v is passed
        // through.
        target.onClickForgotPassword(v);
      }
    });
    // Tapping the error label itself dismisses it, through onDismissError.
    view = finder.findRequiredView(source, R.id.error_display, "field 'errorDisplay' and method 'onDismissError'");
    target.errorDisplay = finder.<TextView>castView(view, R.id.error_display, "field 'errorDisplay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onDismissError();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password_layout, "field 'forgotPasswordLayout'");
    target.forgotPasswordLayout = finder.<ViewGroup>castView(view, R.id.forgot_password_layout, "field 'forgotPasswordLayout'");
    view = finder.findRequiredView(source, R.id.email, "field 'emailText'");
    target.emailText = finder.<TextView>castView(view, R.id.email, "field 'emailText'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submitButton' and method 'doForgotPassword'");
    target.submitButton = finder.<Button>castView(view, R.id.submit, "field 'submitButton'");
    // Debouncing adds to the button disabling done in doForgotPassword and guards against two
    // reset requests from a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.doForgotPassword();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the fields are cleared here; the click listeners set in bind stay on the views and
    // still hold the target.
    target.loginLayout = null;
    target.userNameEditText = null;
    target.passwordEditText = null;
    target.logInButton = null;
    target.signUpText = null;
    target.forgotYourPasswordText = null;
    target.errorDisplay = null;
    target.forgotPasswordLayout = null;
    target.emailText = null;
    target.submitButton = null;
  }
}
