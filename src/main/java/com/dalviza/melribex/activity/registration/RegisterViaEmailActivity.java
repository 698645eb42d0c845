/*
 * Screen that creates an account from an email and password. It checks both inputs locally, then
 * asks the server through ValidateEmailCommand whether the email is free. If it is, it passes both
 * values on to WhatsYourNameActivity. It also offers Facebook and Google sign-in through
 * LoginHelper, and closes when that helper reports a response or closes. Any existing session is
 * logged out on create, and the screen finishes on resume whenever a user is logged in. The
 * submitInProgress flag keeps a second submission from starting while a check is still pending.
 */
package com.dalviza.melribex.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.client.command.ValidateEmailCommand;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.login.LoginActivity;
import com.dalviza.melribex.login.LoginHelper;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.registration.EmailPasswordCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationStartedEvent;
import com.dalviza.melribex.metrics.events.registration.TTSignUpSuccessEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.MelribexPatterns;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.view.Menus;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import rx.android.schedulers.AndroidSchedulers;

public class RegisterViaEmailActivity extends RxBaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; they are null before that call.
     */
    @Bind(R.id.emailAddress       ) EditText emailAddressEditText;
    @Bind(R.id.password           ) EditText passwordEditText;
    @Bind(R.id.error_display      ) TextView errorDisplay;
    @Bind(R.id.policies           ) TextView policiesTextView;
    @Bind(R.id.fb_login_account   ) View     facebookLoginButton;
    @Bind(R.id.google_login_account) View     googlePlusSignInButton;

    /**
     * No extras are passed, so onCreate falls back to an empty email field and the LANDING login
     * location.
     */
    public static void start(Context context) {
        Activities.startActivity(context, new Intent(context, RegisterViaEmailActivity.class));
    }

    /**
     * source names the button or prompt the registration starts from; it travels as the
     * "SOURCE" extra.
     */
    public static void start(Context context, String source) {
        Activities.startActivity(context, new Intent(context, RegisterViaEmailActivity.class).putExtra("SOURCE", source));
    }

    /**
     * Opens the screen so that its result comes back to the activity under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Activities.startActivityForResult(activity, new Intent(activity, RegisterViaEmailActivity.class), requestCode);
    }

    /**
     * Set just before the async check is sent and cleared in both of its callbacks; while it is
     * true, userSubmit returns early.
     */
    private boolean submitInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        Bundle bundle = Bundles.getActivityExtras(this, savedInstanceState);
        // The EMAIL extra defaults to "", and only a non-empty value is written into the field.
        final String email = Bundles.getString(bundle, "EMAIL", "");
        if (email.length() != 0) {
            emailAddressEditText.setText(email);
        }
        // Falls back to LANDING when the extra is absent.
        LoginLocationType loginLocationType = Bundles.getEnum(bundle, ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, LoginLocationType.LANDING);

        //bind login buttons
        LoginHelper loginHelper = new LoginHelper(this, true, loginLocationType);
        loginHelper.bindFacebookButton(facebookLoginButton, null);
        // A login response or the helper closing both end this screen. bindUntilEvent drops the
        // subscription on destroy, and observeOn makes finish run on the main thread.
        loginHelper.authResponses
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> finish());
        loginHelper.closed
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> finish());


        emailAddressEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // throttleFirst passes the first click and drops the others for 250 ms. For example, taps
        // at 0 ms and 100 ms start one login, and a tap at 300 ms starts another.
        RxView.clicks(googlePlusSignInButton)
                .throttleFirst(250,TimeUnit.MILLISECONDS)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Play services availability is read at click time, not when the screen is
                    // created.
                    if (GooglePlusHelper.playServicesAvailable) {
                        loginHelper.startGoogleLogin();
                    } else {
                        Toast.makeText(this, "google-play service not installed", Toast
                                .LENGTH_SHORT).show();
                    }
        });

        configureActionBar(false, true);
        setTitle(R.string.fg_string_create_account_with_email);

        // Registration starts from a signed-out state, so the check in onResume reacts only to a
        // login made after this point.
        if (AuthApi.isLoggedIn()) {
            AuthApi.logout();
        }

        // LinkMovementMethod makes the links inside the policies text respond to taps.
        policiesTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The keyboard's Done action on the password field submits the form. Other actions return
        // false, so the default handling still applies.
        passwordEditText.setOnEditorActionListener((view, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                userSubmit();
                handled = true;
            }
            return handled;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For example, a social login that completes while this screen is in the background closes
        // it on return.
        if (AuthApi.isLoggedIn()) {
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Shows the Next menu item; tapping it reaches handleNext, which submits like the create
        // button.
        Menus.setVisible(menu, R.id.menu_item_next, true);
        return true;
    }

    @Override
    public final boolean handleNext() {
        userSubmit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The keyboard and any error are hidden before the confirmation dialog appears. Choosing
        // No only dismisses the dialog and leaves the screen open.
        KeyboardUtil.hideKeyboard(emailAddressEditText);
        onDismissError();

        new AlertDialog.Builder(this)
                       .setMessage(R.string.fg_string_exit_registration_confirmation_message)
                       .setPositiveButton(R.string.fg_string_yes, (DialogInterface dialogInterface, int i) -> {
                            setResult(RESULT_CANCELED);
                            // Calls the inherited back behavior rather than this override, so the
                            // dialog is not shown again and the screen closes with
                            // RESULT_CANCELED.
                            RegisterViaEmailActivity.super.onBackPressed();
                       })
                       .setNegativeButton(R.string.fg_string_no, null)
               .show();

    }

    @OnClick(R.id.error_display)
    protected void onDismissError() {
        errorDisplay.setVisibility(View.GONE);
    }

    /**
     * Resolves the string resource and shows it; it stays visible until onDismissError hides it or
     * the user taps it.
     */
    protected final void showError(int errorTextResId) {
        final String errorTxt = getResources().getString(errorTextResId);

        errorDisplay.setText(errorTxt);
        errorDisplay.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.create_account)
    protected void userSubmit() {
        // clear any existing errors first
        onDismissError();
        // Any old error is already cleared, but a tap during a pending check does nothing else.
        if (submitInProgress) {
            return;
        }

        final String emailText = emailAddressEditText.getText().toString();
        // The raw, untrimmed text must match the whole pattern, while the value sent later is
        // trimmed.
        Matcher matcher = MelribexPatterns.EMAIL_ADDRESS.matcher(emailText);
        if (!matcher.matches()) {
            showError(R.string.fg_string_err_you_must_enter_a_valid_email_address);
            return;
        }

        // Length is checked after trimming. For example, "  abc12  " trims to 5 characters and
        // gets the too-short error, while 6 characters pass.
        final String passwordText = passwordEditText.getText().toString().trim();
        if (passwordText.length() == 0) {
            showError(R.string.fg_string_err_you_must_enter_a_password);
            return;
        } else if (passwordText.length() < 6) {
            showError(R.string.fg_string_err_your_password_must_be_at_least_6_chars);
            return;
        }

        // clear any errors related to invalid inputs since everything seems to pass already
        onDismissError();

        new RegistrationStartedEvent().setMethodSelected("Email").send();
        // Both values are trimmed before sending, matching the trimmed password that passed the
        // length check.
        final String email = emailAddressEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();
        ValidateEmailCommand command = new ValidateEmailCommand();
        command.email = email;
        command.callbacks = new ValidateEmailCommand.Callbacks() {
            @Override
            public void onResult(Boolean emailAvailable) {
                // Both callbacks reset the flag so the form can be submitted again.
                submitInProgress = false;
                // true records the completion events and moves on to the name step, carrying the
                // email and password. false shows the in-use error and keeps the user here.
                if (emailAvailable) {
                    onDismissError();
                    new EmailPasswordCompletedEvent().send();
                    new TTSignUpSuccessEvent().send();

                    WhatsYourNameActivity.launch(RegisterViaEmailActivity.this, email, password);
                } else {
                    showError(R.string.fg_string_err_this_email_address_is_already_in_use);
                }
            }

            @Override
            public final void handleError(Throwable throwable) {
                submitInProgress = false;
            }
        };
        // The flag is raised before the async call so that a second tap while the request is sent
        // is ignored.
        submitInProgress = true;
        HttpClient.getInstance().executeAsync(command);
    }

    @OnClick(R.id.sign_in)
    protected void showLoginScreen() {
        onDismissError();
        LoginActivity.start((Context) this);
        // Finishing removes this screen, so going back from login does not return to registration.
        finish();
    }
}
