/*
 * Base screen for login and registration that signs users in through Facebook or Google and sends
 * a metrics event at each step. Subclasses call setupFacebookLogin or startGoogleLogin, and those
 * methods set the googleFlow and facebookFlow flags that decide which SDK gets onActivityResult.
 * On the Google path, GooglePlusHelper calls back into authenticateWithGoogle, which asks the
 * server to authenticate. An HttpException there falls through to registerWithGoogle, whose
 * success opens the home screen stack. A Facebook login error sends the user to
 * RegisterViaFacebookActivity, and any successful login ends in onUserAuthenticated, which
 * finishes the screen. The awaitingResult flag is shared between onActivityResult and onResume so
 * that the loading dialog stays up while a returned result is still being handled.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.ServiceException;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserAuthenticationRequest;
import com.dalviza.melribex.api.user.UserRegistrationRequest;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.login.LoginActivity;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.registration.AuthenticationFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.BasicInfoCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginStartedEvent;
import com.dalviza.melribex.metrics.events.registration.PhoneNumberRetrievedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationStartedEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.util.Prefs;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.i18n.phonenumbers.NumberParseException;
import com.trello.rxlifecycle.ActivityEvent;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;

public abstract class BaseLoginActivity extends RxBaseActivity
{
    /**
     * Disabled while Google authentication runs and re-enabled on login success, on a non-HTTP
     * login error and when registration starts; subclasses must assign it before a Google sign-in
     * completes, since authenticateWithGoogle dereferences it.
     */
    protected TextView loginView;

    protected GooglePlusHelper googlePlusHelper;
    protected UserApi userApi;
    protected FacebookApi facebookApi;
    protected boolean authenticating;
    /**
     * Created once in onCreate and reused by onGoogleRegistrationSuccess to report the completed
     * registration.
     */
    private BasicInfoCompletedEvent basicInfoEvent;

    /**
     * Set to true on every activity result, then cleared when the result is not RESULT_OK or when
     * the home screen opens; onResume hides the loading dialog only while this is false.
     */
    private boolean awaitingResult;
    /**
     * These two flags are set as a pair by startFacebookLogin and startGoogleLogin, so at most one
     * of them is true after either start method has run.
     */
    private boolean googleFlow;
    private boolean facebookFlow;

    /**
     * Chooses between LoginStartedEvent and RegistrationStartedEvent when a Facebook or Google
     * flow starts.
     */
    protected boolean isLoginMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        googlePlusHelper = GooglePlusHelper.create(this);
        // The listeners are wired here so that GooglePlusHelper's sign-in success and failure come
        // back to this screen; both are needed before startGoogleLogin connects.
        googlePlusHelper.signInListener = Optional.of(this::authenticateWithGoogle);
        googlePlusHelper.errorListener = Optional.of(this::onGoogleAuthenticationError);
        userApi = new UserApi();
        facebookApi = new FacebookApi();
        basicInfoEvent = new BasicInfoCompletedEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before any handler runs, so that onResume, which follows a returned result, keeps
        // the loading dialog while the SDK callback is still working.
        awaitingResult = true;

        if (googleFlow)
            googlePlusHelper.onActivityResult(requestCode, resultCode, data);

        if (facebookFlow)
            facebookApi.onActivityResult(requestCode, resultCode, data);

        // 1337 is the request code that onRequestPermissionsResult passes to
        // RegisterViaEmailActivity; for example, the user denies the permission, registers by
        // email, returns logged in, and is sent to the home stack.
        if (requestCode == 1337 && AuthApi.isLoggedIn()) {
            openHomeScreen();
            awaitingResult = false;
        }

        // A cancelled or failed result clears the flag so that onResume hides the loading dialog;
        // for the 1337 path the flag may already have been cleared above.
        if (resultCode != RESULT_OK)
            awaitingResult = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // finish does not return early, so the dialog check below still runs for a screen that is
        // closing.
        if (AuthApi.isLoggedIn())
            finish();
        if (!awaitingResult) {
            hideLoadingDialog();
        }
    }

    protected void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    // Called after a successful login
    protected void onUserAuthenticated(User user, String token)
    {
        // MainActivity is started here only when AuthApi.logIn returns false. The screen finishes
        // in both cases.
        if (!AuthApi.logIn(this, user, token, true)) {
            new MainActivity.Starter(this).start();
        }
        finish();
    }

    private void openHomeScreen()
    {
        // Stack the follow friends (or suggested users) screen on top of the main activity.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create((Context) this);
        // addNextIntentWithParentStack puts MainActivity at the bottom, so Back from the next
        // screen leads there rather than out of the app.
        taskStackBuilder.addNextIntentWithParentStack(new Intent(this, MainActivity.class)
                .setAction(Intent.ACTION_MAIN));

        // A Prefs flag chooses which screen new users see first.
        if (Prefs.isFollowFriendsEnabled()) {
            taskStackBuilder.addNextIntent(FollowFriendsActivity.newIntent(this, LoginLocationType.NOT_LOGIN, "Registration - Login"));
        } else {
            taskStackBuilder.addNextIntent(SuggestedUsersActivity.createIntent(this, LoginLocationType.NOT_LOGIN));
        }
        taskStackBuilder.startActivities();

        // Closes the login screen so it is not left under the new task stack.
        finish();
    }


    /* Facebook support */

    protected void setupFacebookLogin()
    {
        View fbLoginButton = findViewById(R.id.fb_login_account);
        // Layouts without the Facebook button skip the setup, and no Facebook subscription exists
        // for them.
        if (fbLoginButton != null) {
            // startFacebookLogin is handed over as a callback; binding until DESTROY stops
            // delivery after the activity is gone, and observeOn moves the handlers to the main
            // thread because they touch views and dialogs.
            userApi.loginWithFacebook(facebookApi, fbLoginButton, this::startFacebookLogin)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFacebookLoginSuccess, this::onFacebookLoginError);
        }
    }

    private void startFacebookLogin()
    {
        // Routes later onActivityResult calls to facebookApi only.
        facebookFlow = true;
        googleFlow = false;
        if (isLoginMode) {
            new LoginStartedEvent().setMethodSelected("Facebook").send();
        } else {
            new RegistrationStartedEvent().setMethodSelected("Facebook").send();
        }
        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
    }

    private void onFacebookLoginSuccess(UserApi.AuthResponse response)
    {
        // The finished and completed events are sent before onUserAuthenticated, which finishes
        // the activity.
        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
        finishedEvent.eventName = "Facebook Login Finished";
        finishedEvent.setLoginSuccess(true)
                .send();

        LoginCompletedEvent completedEvent = new LoginCompletedEvent().setMethodCompleted("Facebook");
        completedEvent.userId = response.user.getId();
        completedEvent.send();

        onUserAuthenticated(response.user, response.accessToken);
    }

    private void onFacebookLoginError(Throwable throwable)
    {
        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
        finishedEvent.eventName = "Facebook Login Finished";
        finishedEvent.setLoginSuccess(false)
                .setLoginErrorMessage(throwable.getMessage())
                .send();

        // Some failures mean no account exists for this Facebook user and send them to
        // registration, leaving the loading dialog as it is. For example, a ServiceException with
        // code AUTHENTICATION_FAILED or an HTTP 404 goes to RegisterViaFacebookActivity, while an
        // HTTP 500 or another ServiceException code reaches the generic error below.
        if (ServiceException.class.isInstance(throwable))
        {
            ServiceException cast = ServiceException.class.cast(throwable);
            String errorCode = cast.response.getError().getCode();
            switch (errorCode) {
                case "INVALID_FACEBOOK_ACCESS_TOKEN":
                case "AUTHENTICATION_FAILED":
                    RegistrationStartedEvent registrationStartedEvent = new RegistrationStartedEvent();
                    registrationStartedEvent.eventName = "Facebook Registration Started";
                    registrationStartedEvent.send();

                    RegisterViaFacebookActivity.start(this);
                    return;
                default:
                    break;
            }
        } else if (HttpException.class.isInstance(throwable)) {
            HttpException cast = HttpException.class.cast(throwable);
            int statusCode = cast.response().code();
            if (statusCode >= 400 && statusCode <= 499) {
                RegistrationStartedEvent registrationStartedEvent = new RegistrationStartedEvent();
                registrationStartedEvent.eventName = "Facebook Registration Started";
                registrationStartedEvent.send();
                RegisterViaFacebookActivity.start(this);
                return;
            }
        }

        // Only errors not routed to registration reach this point, where the dialog is hidden and
        // the error is shown.
        hideLoadingDialog();
        RxErrors.showError(this, throwable);
    }

    /* Google support */

    protected void startGoogleLogin()
    {
        googleFlow = true;
        facebookFlow = false;

        // Dropping an existing or pending connection makes the connect() call below start a new
        // sign-in attempt.
        if (googlePlusHelper.apiClient.isConnected() || googlePlusHelper.apiClient.isConnecting()) {
            googlePlusHelper.apiClient.disconnect();
        }

        if (isLoginMode) {
            new LoginStartedEvent().setMethodSelected("Google").send();
        } else {
            new RegistrationStartedEvent().setMethodSelected("Google").send();
        }

        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
        // Connecting starts the sign-in screen (GooglePlusHelper.onConnected).
        googlePlusHelper.apiClient.connect();
    }

    protected abstract void showErrorMessage(int textResource);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; an empty array, as from an interrupted request,
        // counts as a denial and opens email registration with request code 1337, which
        // onActivityResult checks.
        if ((grantResults.length > 0) &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            startGoogleLogin();
        } else {
            RegisterViaEmailActivity.startForResult(this, 1337);
        }
    }

    private void authenticateWithGoogle(GoogleSignInAccount account)
    {
        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
        // The Google access token is read from Prefs, not from the account object, and is sent
        // along with the account email.
        String token = Prefs.getGpAccessToken();
        loginView.setEnabled(false);
        String login = account.getEmail();

        AuthenticationFinishedEvent authFinishedEvent = new AuthenticationFinishedEvent();
        authFinishedEvent.eventName = "Authenticate Google Finished";
        // authenticateEmailReturned records whether Google returned a non-empty email.
        authFinishedEvent.setAuthenticateSuccess(true)
                .setAuthenticateEmailReturned(!login.isEmpty())
                .send();

        LoginStartedEvent loginStartedEvent = new LoginStartedEvent();
        loginStartedEvent.eventName = "Google Login Started";
        loginStartedEvent.send();

        UserAuthenticationRequest authenticationRequest = new UserAuthenticationRequest();
        authenticationRequest.setGpAccessToken(token);
        authenticationRequest.setLogin(login);

        // login and account are captured in the lambdas so that the error handler can start
        // registration with them.
        userApi.authenticate(authenticationRequest)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onGoogleLoginSuccess(response),
                        throwable -> onGoogleLoginError(login, account, throwable));
    }

    private void onGoogleLoginSuccess(UserApi.AuthResponse response) {
        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
        finishedEvent.eventName = "Google Login Finished";
        finishedEvent.setLoginSuccess(true)
                .send();

        LoginCompletedEvent completedEvent = new LoginCompletedEvent().setMethodCompleted("Google");
        completedEvent.userId = response.user.getId();
        completedEvent.send();

        loginView.setEnabled(true);

        onUserAuthenticated(response.user, response.accessToken);
    }

    private void onGoogleLoginError(String login, GoogleSignInAccount account, Throwable t) {
        Log.e("Fg/BaseActivity", "Login failed: " + t.getMessage());

        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
        finishedEvent.eventName = "Google Login Finished";
        finishedEvent.setLoginSuccess(false)
                .setLoginErrorMessage(t.getMessage())
                .send();

        // Should go to Registration flow.
        if (HttpException.class.isInstance(t)) {
            registerWithGoogle(login, account.getDisplayName());
        }
        else {
            // Other errors, such as a failed connection, re-enable the button and show the short
            // network error message without leaving the screen.
            this.loginView.setEnabled(true);
            showErrorMessage(R.string.fg_string_error_network_short);
        }
    }

    private void onGoogleAuthenticationError(String message)
    {
        AuthenticationFinishedEvent finishedEvent = new AuthenticationFinishedEvent();
        finishedEvent.eventName = "Authenticate Google Finished";
        AuthenticationFinishedEvent failedEvent = finishedEvent.setAuthenticateSuccess(false);
        // The message from GooglePlusHelper is stored as an extra event property because the
        // setter chain has no field for it.
        failedEvent.properties.put("Authenticate Error Message", message);
        failedEvent.send();
        hideLoadingDialog();
        // The dialog is shown only when the activity can show one. Pressing OK opens
        // LoginActivity.
        if (Dialogs.isActivityUsable(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.fg_string_ok),
                            this::onErrorDialogOk)
                    .show();
        }
    }

    private void onErrorDialogOk(DialogInterface dialogInterface, int i) {
        LoginActivity.start((Context) this);
    }

    protected void registerWithGoogle(String email, String name)
    {
        RegistrationStartedEvent registrationStartedEvent = new RegistrationStartedEvent();
        registrationStartedEvent.eventName = "Google Registration Started";
        registrationStartedEvent.send();
        // The dialog cannot be cancelled while the registration request is in flight.
        getLoadingDialog().setMessage2(getString(R.string.fg_string_please_wait)).setCancelable(false);
        loginView.setEnabled(true);

        UserRegistrationRequest request = new UserRegistrationRequest();
        request.setName(name);
        request.setEmail(email);
        request.setGpAccessToken(Prefs.getGpAccessToken());

        // A phone number is optional: on NumberParseException the event records "No" and the
        // request is sent without a number.
        try {
            request.setPhoneNumber(DeviceInformation.getPhoneNumber());
            PhoneNumberRetrievedEvent retrievedEvent = new PhoneNumberRetrievedEvent();
            retrievedEvent.phoneNumber = "Yes";
            retrievedEvent.send();
        } catch (NumberParseException e) {
            PhoneNumberRetrievedEvent retrievedEvent = new PhoneNumberRetrievedEvent();
            retrievedEvent.phoneNumber = "No";
            retrievedEvent.send();
        }

        // Registration uses the same lifecycle binding and main-thread delivery as the login
        // calls.
        userApi.register(request)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onGoogleRegistrationSuccess(response),
                        throwable -> onGoogleRegistrationError(throwable));
    }

    private void onGoogleRegistrationSuccess(ApiResponse response) {
        // The new user is read from the "user" key of the response data; only its id is used, for
        // the metrics event.
        User user = response.getData(User.class, "user");

        RegistrationFinishedEvent finishedEvent = new RegistrationFinishedEvent();
        finishedEvent.eventName = "Google Registration Finished";
        finishedEvent.setRegistrationSuccess(true)
                .send();

        // The method is marked as Google on the event created in onCreate.
        BasicInfoCompletedEvent infoEvent = basicInfoEvent.setMethodCompleted("Google");
        infoEvent.userId = user.getId();
        infoEvent.send();

        // Unlike login, this path does not call onUserAuthenticated; it opens the follow friends
        // or suggested users stack directly.
        openHomeScreen();
    }

    private void onGoogleRegistrationError(Throwable t) {
        RegistrationFinishedEvent finishedEvent = new RegistrationFinishedEvent();
        finishedEvent.eventName = "Google Registration Finished";
        finishedEvent.setRegistrationSuccess(false)
                .setRegistrationErrorMessage(t.getMessage())
                .send();

        // No navigation happens on failure; the user stays on this screen with the error dialog.
        Dialogs.createErrorDialogWithTitle(this, t);
    }
}
