/*
 * Runs the login screen: sign-in with username and password, Facebook or Google sign-in, a jump to
 * registration, and a password-reset form, all tied to Google Smart Lock credential storage.
 * onCreate binds the views, builds a LoginHelper and subscribes on the main thread, until DESTROY,
 * to its authResponses, errorMessages and closed streams. A successful login may save a credential
 * and then finishes; a wrong-password error deletes the stored one. Button clicks are throttled
 * and forwarded to attemptLogin, the helper or the reset call. currentMode and formLayouts decide
 * which of the two form panels is visible and what Back does.
 */
package com.dalviza.melribex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.registration.RegistrationRealNameActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.credential_smart_lock.CredentialSmartLockHelper;
import com.dalviza.melribex.credential_smart_lock.SmartLockAbstractListener;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.widget.ViewUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends RxBaseActivity {

    @Bind(R.id.error_display)
    TextView errorDisplay;

    @Bind(R.id.login_layout)
    ViewGroup loginLayout;

    @Bind(R.id.user_name)
    EditText userNameEditText;

    @Bind(R.id.password)
    EditText passwordEditText;

    @Bind(R.id.login)
    Button logInButton;

    @Bind(R.id.forgot_password_layout)
    ViewGroup forgotPasswordLayout;

    @Bind(R.id.email)
    TextView emailText;

    @Bind(R.id.submit)
    Button submitButton;

    @Bind(R.id.fb_login_account)
    View facebookLoginButton;

    @Bind(R.id.google_login_account)
    View googlePlusSignInButton;

    @Bind(R.id.sign_up)
    View signUp;

    /**
     * Holds the two panels that switchMode toggles between; it is filled near the end of onCreate,
     * so switchMode cannot work before that.
     */
    private View[] formLayouts;

    /**
     * Starts at LoginMain; onBackPressed reads it to choose between returning to the login panel
     * and leaving the screen.
     */
    private Mode currentMode = Mode.LoginMain;

    private enum Mode {
        LoginMain, ForgotPassword
    }

    LoginHelper loginHelper;

    /**
     * Assigned near the end of onCreate and read by the auth and error subscribers whenever they
     * fire.
     */
    GoogleApiClient googleApiClient;

    /**
     * One listener object serves as both the connection callbacks and the auto-manage listener of
     * googleApiClient.
     */
    private SmartLockAbstractListener smartLockListener = new SmartLockAbstractListener();

    /**
     * REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
     * another on top.
     */
    public static void start(Context context) {
        Activities.startActivity(context, new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    public static void startWithLocation(Context context, @NonNull LoginLocationType loginLocationType) {
        Intent intent = new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // onCreate reads this extra back, and falls back to LANDING when it is absent.
        intent.putExtra(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, loginLocationType);

        Activities.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        ButterKnife.bind(this);

        // The location type comes from the launch extras or the saved state, with LANDING as the
        // default, and is passed into the LoginHelper.
        LoginLocationType loginLocationType = Bundles.getEnum(Bundles.getActivityExtras(this, savedInstanceState),
                ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE,
                LoginLocationType.LANDING);

        this.loginHelper = new LoginHelper(this, true, loginLocationType);
        loginHelper.bindFacebookButton(facebookLoginButton, null);

        loginHelper.authResponses.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(authResponse -> {
            Credential credential = null;

            // Username/password logins build the credential from the two text fields; every other
            // login name is turned into a credential by CredentialSmartLockHelper.
            switch(authResponse.loginName) {
                case "Email":
                    String username = userNameEditText.getText().toString();
                    String password = passwordEditText.getText().toString();
                    // If either field is empty, no credential is built and nothing is saved.
                    if(!username.isEmpty() && !password.isEmpty())
                        credential = new Credential.Builder(username).setPassword(password).build();
                    break;
                default:
                    credential = CredentialSmartLockHelper.buildCredential(authResponse.loginName, authResponse.user);
                    break;
            }

            if(credential != null)
                CredentialSmartLockHelper.saveCredential(this, googleApiClient, credential);

            // The screen finishes after any auth response, whether or not a credential was saved.
            finish();
        });
        // Catch auth failure for Smart Lock
        loginHelper.errorMessages.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(errorMessageResId -> {
            // Only the incorrect-credentials error removes the stored credential for the current
            // field values, so a saved pair that no longer works is not offered again; other
            // errors are ignored here.
            if(errorMessageResId == R.string.fg_string_username_or_password_incorrect) {
                String username = userNameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if(!username.isEmpty() && !password.isEmpty())
                    CredentialSmartLockHelper.deleteCredential(googleApiClient, username, password);
            }
        });

        // The helper's closed stream also ends the screen.
        loginHelper.closed.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(v -> {
            finish();
        });


        configureActionBar(false, true);

        setTitle(R.string.fg_string_login);

        // Log In button
        RxView.clicks(logInButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // throttleFirst lets one click through and drops any others for the next
                    // second: taps at 0 ms and 400 ms give one attemptLogin, and a tap at 1100 ms
                    // gives another.
                    attemptLogin();
                });

        // Google+ sign in button
        RxView.clicks(googlePlusSignInButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // Google sign-in starts only when the static playServicesAvailable flag is
                    // set; otherwise a short toast is shown.
                    if (GooglePlusHelper.playServicesAvailable) {
                        loginHelper.startGoogleLogin();
                    } else {
                        Toast.makeText(this, "google-play service not installed", Toast.LENGTH_SHORT).show();
                    }
                });

        // Sign Up Button
        RxView.clicks(signUp)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // Any shown error is cleared before leaving for registration.
                    onDismissError();
                    RegistrationRealNameActivity.start((Context) this);
                });

        // Submit button (forgot password)
        RxView.clicks(submitButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    KeyboardUtil.hideKeyboard(emailText);
                    String email = emailText.getText().toString();
                    // Trimming makes a whitespace-only email count as empty, but the untrimmed
                    // text is what gets sent.
                    if (email.trim().isEmpty()) {
                        showError(R.string.fg_string_please_enter_your_email);
                    } else {
                        // Called only for its effect; the return value is unused.
                        getLoadingDialog();
                        // The reset request runs on the io scheduler and is observed on the main
                        // thread, and its result and failure go to two subscribers bound to
                        // loginHelper.
                        loginHelper.userApi.userService.resetPassword(email)
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(LoginHelper$$Lambda$19.lambdaFactory$(loginHelper), LoginHelper$$Lambda$20.lambdaFactory$(loginHelper));
                    }
                });

        // Any editor action on the password field starts a login, and returning true marks the
        // action as consumed.
        passwordEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            attemptLogin();
            return true;
        });

        // The array order does not matter to switchMode, which names the panel to show directly.
        formLayouts = new View[]{loginLayout, forgotPasswordLayout};
        
        // Trying to load the user's username and password
        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes("https://accounts.google.com", "https://www.facebook.com").build();
        // enableAutoManage lets Play services connect and disconnect the client along with this
        // activity's lifecycle.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) smartLockListener)
                .enableAutoManage(this, smartLockListener)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // Saved credentials are requested right after the client is built: on success the helper
        // logs in with the returned credential; otherwise the failed status goes to
        // resolveCredentialRequest.
        Auth.CredentialsApi.request(googleApiClient, mCredentialRequest).setResultCallback(credentialRequestResult -> {
            if (credentialRequestResult.getStatus().isSuccess()) {
                CredentialSmartLockHelper.loginWithCredential(credentialRequestResult.getCredential(), loginHelper, this);
            } else {
                CredentialSmartLockHelper.resolveCredentialRequest(this, credentialRequestResult.getStatus());
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result if we want to login with a login + password credentials
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Request code 100 carries a Credential under the Play services extra key; login
                // starts with it, and the fields are filled so the username/password branch of the
                // auth subscriber can rebuild and save the same credential.
                Credential credential = (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                CredentialSmartLockHelper.loginWithCredential(credential, loginHelper, this);

                userNameEditText.setText(credential.getId());
                passwordEditText.setText(credential.getPassword());
            } else {
                // A cancelled or failed result is only logged; the form stays as it is.
                Log.e("Fg/LoginActivity", "Credential Read: NOT OK");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every Back press hides the keyboard and clears the error before deciding what to do.
        KeyboardUtil.hideKeyboard(userNameEditText);
        onDismissError();

        // In the forgot-password panel, Back returns to the login panel instead of closing the
        // screen.
        if (currentMode != Mode.LoginMain) {
            switchMode(Mode.LoginMain);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.forgot_password)
    public void onClickForgotPassword(View view) {
        switchMode(Mode.ForgotPassword);
        KeyboardUtil.hideKeyboard(passwordEditText);
    }

    @OnClick(R.id.error_display)
    protected void onDismissError() {
        // GONE removes the error view from layout, so it takes no space until showError makes it
        // visible again.
        errorDisplay.setVisibility(View.GONE);
    }

    /**
     * Clears any old error, then checks username before password, each trimmed: username "bob"
     * with password "  " shows the password prompt and sends nothing. Only when both pass are the
     * untrimmed values handed to loginHelper.
     */
    final void attemptLogin() {
        onDismissError();
        KeyboardUtil.hideKeyboard(passwordEditText);
        String username = userNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (username.trim().isEmpty()) {
            showError(R.string.fg_string_please_enter_your_username);
        } else if (password.trim().isEmpty()) {
            showError(R.string.fg_string_please_enter_your_password);
        } else {
            // The loading dialog is shown only while the activity can still host a dialog.
            if(Dialogs.isActivityUsable(this))
                getLoadingDialog();
            loginHelper.loginWithEmail(username, password, false);
        }
    }

    final void showError(int errorStringId) {
        // The message stays visible until onDismissError runs, which happens on tapping it, on
        // Back, on mode switches and on a new login attempt.
        errorDisplay.setText(getResources().getString(errorStringId));
        errorDisplay.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the error, sets the title for the mode and uses ViewUtil.showOnly to show one panel
     * of formLayouts.
     */
    private void switchMode(Mode mode) {
        onDismissError();

        switch (mode) {
            case LoginMain:
                setTitle(R.string.fg_string_log_in);
                ViewUtil.showOnly(loginLayout, formLayouts, this);
                break;
            case ForgotPassword:
                setTitle(R.string.fg_string_forgot_password);
                ViewUtil.showOnly(forgotPasswordLayout, formLayouts, this);
                break;
        }
        // The mode is recorded last, so onBackPressed sees the panel that is now shown.
        currentMode = mode;
    }
}
