/*
 * Puts the login screen's views into a LoginActivity's fields and routes two of its views' clicks
 * to the activity's handler methods. bind looks up every view by resource id in the given source,
 * so the layout must already be inflated. Each lookup is required, and the description string
 * names the field or method that failed. unbind later clears the view fields.
 */
package com.dalviza.melribex.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field is found and then cast to its declared type, with the same description passed to
    // both steps so either failure names the field involved.
    target.loginLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.login_layout, "field 'loginLayout'"), R.id.login_layout, "field 'loginLayout'");
    target.userNameEditText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'userNameEditText'"), R.id.user_name, "field 'userNameEditText'");
    target.passwordEditText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'passwordEditText'"), R.id.password, "field 'passwordEditText'");
    target.logInButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.login, "field 'logInButton'"), R.id.login, "field 'logInButton'");
    // The error display is looked up once and serves as both the errorDisplay field and the source
    // of clicks for onDismissError, so its description names both.
    view = (View) finder.findRequiredView(source, R.id.error_display, "field 'errorDisplay' and method 'onDismissError'");
    target.errorDisplay = (TextView) finder.castView(view, R.id.error_display, "field 'errorDisplay'");
    // The debouncing wrapper stops rapid repeated taps from each reaching the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDismissError();
      }
    });
    target.forgotPasswordLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.forgot_password_layout, "field 'forgotPasswordLayout'"), R.id.forgot_password_layout, "field 'forgotPasswordLayout'");
    target.emailText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.email, "field 'emailText'"), R.id.email, "field 'emailText'");
    target.submitButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.submit, "field 'submitButton'"), R.id.submit, "field 'submitButton'");
    // These three are kept as plain View with no cast, so any widget type at those ids binds.
    target.facebookLoginButton = (View) finder.findRequiredView(source, R.id.fb_login_account, "field 'facebookLoginButton'");
    target.googlePlusSignInButton = (View) finder.findRequiredView(source, R.id.google_login_account, "field 'googlePlusSignInButton'");
    target.signUp = (View) finder.findRequiredView(source, R.id.sign_up, "field 'signUp'");
    // The forgot-password view is found only to attach its click listener and is held in no field,
    // so unbind has nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.forgot_password, "method 'onClickForgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickForgotPassword(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled; the click listeners set in bind stay on their views.
    target.loginLayout = null;
    target.userNameEditText = null;
    target.passwordEditText = null;
    target.logInButton = null;
    target.errorDisplay = null;
    target.forgotPasswordLayout = null;
    target.emailText = null;
    target.submitButton = null;
    target.facebookLoginButton = null;
    target.googlePlusSignInButton = null;
    target.signUp = null;
  }
}
