/*
 * Sign-in screen with two modes that share one activity: the email/password form and a
 * forgot-password form. setMode switches between them by showing one layout from modeViews,
 * changing the title and recording the mode. The back key and any options item return to the login
 * form before leaving. doEmailLogin and doForgotPassword validate the input, disable their button
 * and send a command through the shared HttpClient. The command callbacks report errors in the
 * errorDisplay label and re-enable the button. Fields are bound in onCreate, and modeViews is
 * built only after binding.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.PasswordResetCommand;
import com.dalviza.melribex.client.command.UserLoginCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.metrics.events.registration.RegistrationFlowEvent;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.widget.ViewUtil;

public class LoginActivity extends BaseLoginActivity {

    /**
     * LoginMain is the starting mode; ForgotPassword is entered only from the forgot-password
     * link.
     */
    private static enum Mode { LoginMain, ForgotPassword };

    @Bind(R.id.login_layout) ViewGroup loginLayout;
    @Bind(R.id.user_name)   EditText userNameEditText;
    @Bind(R.id.password)    EditText passwordEditText;
    @Bind(R.id.login) Button logInButton;
    @Bind(R.id.sign_up) TextView signUpText;
    @Bind(R.id.forgot_password) TextView forgotYourPasswordText;
    @Bind(R.id.error_display) TextView errorDisplay;

    @Bind(R.id.forgot_password_layout) ViewGroup forgotPasswordLayout;
    @Bind(R.id.email) TextView emailText;
    @Bind(R.id.submit) Button submitButton;

    /**
     * The two layouts setMode chooses between. This is built in onCreate after binding, since
     * before that both fields are null.
     */
    private View[] modeViews;

    /**
     * Read by the back and options handlers to decide whether to step back to the login form or
     * pass the event on.
     */
    private Mode mode = Mode.LoginMain;

    public static void start(final Context context) {
        final Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);
        ButterKnife.bind(this);

        configureActionBar(false, true);

        getSupportActionBar().setElevation(0);

        setTitle(R.string.fg_string_login);

        // Any editor action from the password field, whatever its actionId, submits the login, and
        // returning true consumes it.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                doEmailLogin();
                return true;
            }
        });

        modeViews = new View[] {
                loginLayout,
                forgotPasswordLayout
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupFacebookLogin();
    }

    @Override
    public void onBackPressed() {
        // The error label is hidden both before stepping back to the login form and before leaving
        // the screen.
        onDismissError();
        if (mode != Mode.LoginMain) setMode(Mode.LoginMain);
        else super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        final boolean handled;
        // While in ForgotPassword, any selected item, not just the home button, returns to the
        // login form and is reported as handled.
        if (mode != Mode.LoginMain) {
            setMode(Mode.LoginMain);
            handled = true;
        }
        else handled =super.onOptionsItemSelected(item);
        return handled;
    }

    @OnClick(R.id.forgot_password)
    public void onClickForgotPassword(final View v) {
        setMode(Mode.ForgotPassword);
        // hideKeyboard is given the password field, so the keyboard closes as the login form is
        // left.
        KeyboardUtil.hideKeyboard(passwordEditText);
    }

    @OnClick(R.id.sign_up)
    protected void onClickCreateAccount() {

        onDismissError();
        RegisterViaEmailActivity.start(LoginActivity.this);
    }

    @OnClick(R.id.submit)
    protected void doForgotPassword() {

        // The email is checked after trimming but sent untrimmed. For example, "   " is rejected,
        // while " bob " reaches the server with its spaces.
        final String login = emailText.getText().toString();

        if (login.trim().isEmpty()) {
            showErrorMessage(R.string.fg_string_please_enter_your_email);
        }
        else {

            // The button stays disabled until onFinish, which blocks a second reset request while
            // one is in flight.
            submitButton.setEnabled(false);

            final PasswordResetCommand command = new PasswordResetCommand();
            command.login = login;
            command.callbacks = new PasswordResetCommand.Callbacks() {
                @Override
                public void onFinish(final boolean source) {

                    submitButton.setEnabled(true);

                    // The confirmation dialog and tracking run only when onFinish reports true. A
                    // failure keeps the message handleError showed, as onFinish runs after it.
                    if (source) {
                        onDismissError();
                        Tracking.trackGaEvent("Login", "ForgotPassword");
                        Dialogs.createMessageDialogByResId(LoginActivity.this, R.string.fg_string_a_password_reset_instructions_emailed).show();
                    }
                }

                @Override
                public final void handleError(final Throwable error) {

                    Log.e("Fg/LoginActivity", "Password reset failed: " + error.getMessage());
                    // An HttpException is reported as an unknown email or username. Any other error is
                    // reported as a network problem.
                    if (HttpException.class.isInstance(error)) showErrorMessage(R.string.fg_string_email_or_username_incorrect);
                    else showErrorMessage(R.string.fg_string_error_network_short);
                }
            };
            HttpClient.getInstance().execute(command);
        }
    }

    @OnClick(R.id.error_display)
    protected void onDismissError() {
        errorDisplay.setVisibility(View.GONE);
    }

    /**
     * Handles logging in via email login.
     */
    @OnClick(R.id.login)
    protected void doEmailLogin() {

        onDismissError();
        KeyboardUtil.hideKeyboard(passwordEditText);

        // Both values are tested trimmed but sent as typed. The username is checked first, so when
        // both are blank only the username message appears.
        final String loginName = userNameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        if (loginName.trim().isEmpty()) {
            showErrorMessage(R.string.fg_string_please_enter_your_username);
        }
        else if (password.trim().isEmpty()) {
            showErrorMessage(R.string.fg_string_please_enter_your_password);
        }
        else {

            // The button is re-enabled only in onFinish; the success and error callbacks leave it
            // disabled.
            logInButton.setEnabled(false);
            
            // Progress is shown only when a dialog can be shown. The callbacks call
            // hideLoadingDialog either way.
            if (Dialogs.isActivityUsable(this)) getLoadingDialog();

            // The started event is sent before the request goes out, and the completed event is
            // sent only from onLoggedIn.
            final RegistrationFlowEvent startedEvent = new RegistrationFlowEvent("Login Started");
            startedEvent.withMethodSelected("Email");
            startedEvent.send();

            final UserLoginCommand command = new UserLoginCommand();
            command.login = loginName;
            command.password = password;
            command.callbacks = new UserLoginCommand.Callbacks() {
                @Override
                public void onLoggedIn(final User user, final String token) {
                    hideLoadingDialog();

                    final RegistrationFlowEvent completedEvent = new RegistrationFlowEvent("Login Completed");
                    completedEvent.withMethodSelected("Email");
                    completedEvent.send();

                    RegistrationFlowEvent.trackLoginSuccess(user.getId());

                    onUserAuthenticated(user, token);
                }

                @Override
                public final void handleError(final Throwable error) {

                    hideLoadingDialog();
                    Log.e("Fg/LoginActivity", "Login failed: " + error.getMessage());
                    // An HttpException is shown as wrong credentials, and any other error as a
                    // network problem.
                    if (HttpException.class.isInstance(error)) showErrorMessage(R.string.fg_string_username_or_password_incorrect);
                    else showErrorMessage(R.string.fg_string_error_network_short);

                }

                @Override
                public void onFinish(final boolean source) {

                    hideLoadingDialog();
                    logInButton.setEnabled(true);
                }
            };
            HttpClient.getInstance().execute(command);
        }
    }

    @Override
    protected final void showErrorMessage(final int messageId) {
        // Overrides the base error reporting to show the text in errorDisplay. The label stays
        // visible until onDismissError hides it, for example on a tap on the label, a new login
        // attempt, the back key or a mode change.
        final CharSequence text = getResources().getString(messageId);
        errorDisplay.setText(text);
        errorDisplay.setVisibility(View.VISIBLE);
    }

    // PRIVATE

    private void setMode(final Mode m) {

        // Clearing the error first keeps a message from one form from showing over the other.
        onDismissError();

        switch(m) {

            case LoginMain: {

                setTitle(R.string.fg_string_log_in);
                ViewUtil.showOnly(loginLayout, modeViews, this);
                break;
            }

            case ForgotPassword: {

                setTitle(R.string.fg_string_forgot_password);
                ViewUtil.showOnly(forgotPasswordLayout, modeViews, this);
                break;
            }
        }

        // The mode is recorded after the views switch, so the back and options handlers see the
        // new mode once the layout has changed.
        mode = m;
    }
}
