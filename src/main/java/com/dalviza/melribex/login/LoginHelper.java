/*
 * Drives Google, Facebook and email/password sign-in for an RxBaseActivity and reports the
 * outcomes through relays. The constructor routes each activity result to the Google or Facebook
 * flow, according to the pending flag set by startGoogleLogin or the Facebook click action. It
 * also installs Google callbacks that authenticate through UserApi and fall back to registration.
 * A successful login calls AuthApi.logIn, stores newUser and loginName on the response and pushes
 * it to authResponses, while returnToMain may rebuild the main task stack and then signals closed.
 * Every UserApi call is bound to the activity's DESTROY event and handled on the main thread.
 */
package com.dalviza.melribex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.activity.registration.RegistrationRealNameActivity;
import com.dalviza.melribex.api.ServiceException;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.facebook.FacebookApi$$Lambda$2;
import com.dalviza.melribex.api.facebook.FacebookApi$$Lambda$3;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserApi$$Lambda$1;
import com.dalviza.melribex.api.user.UserAuthenticationRequest;
import com.dalviza.melribex.api.user.UserRegistrationRequest;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.gp.ClearTokenAction;
import com.dalviza.melribex.gp.ErrorMessageConsumer;
import com.dalviza.melribex.gp.OptionalAltFunc;
import com.dalviza.melribex.gp.OptionalContentFunc;
import com.dalviza.melribex.gp.ReportUploadErrorAction;
import com.dalviza.melribex.metrics.events.registration.AuthenticationFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.AuthenticationStartedEvent;
import com.dalviza.melribex.metrics.events.registration.BasicInfoCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.GoogleAuthenticationDismissedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginStartedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationStartedEvent;
import com.dalviza.melribex.metrics.events.registration.TTFacebookSuccessEvent;
import com.dalviza.melribex.metrics.events.registration.TTGoogleSuccessEvent;
import com.dalviza.melribex.notifications.LocalNotificationManager;
import com.dalviza.melribex.notifications.NotificationBadgeManager;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxUtils;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Toasts;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.i18n.phonenumbers.NumberParseException;
import com.facebook.AccessToken;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.internal.operators.OperatorAsObservable;
import rx.schedulers.Schedulers;

/**
 * Provides reusable logic for showing the user a login interface.
 * <p>
 * This class handles the login mechanics, exposing publish relays for the user's
 * authentication responses.
 */
public class LoginHelper {
    private static final String TAG = "FG/LoginHelper";

    // Classes should subscribe to these in order to handle changes due to user events
    /** Emits values when a successful auth response is returned. */
    public PublishRelay<UserApi.AuthResponse> authResponses = PublishRelay.create();
    /** Emits values when a problem occurs, with the error message's resource. */
    PublishRelay<Integer> errorMessages = PublishRelay.create();
    /** Pushes value when closed */
    public PublishRelay<Void> closed = PublishRelay.create();

    /**
     * The host screen: its lifecycle and activity-result subjects drive the constructor's wiring,
     * and its loading dialog is shown and hidden by the sign-in flows.
     */
    RxBaseActivity activity;
    public GooglePlusHelper googlePlusHelper;
    public FacebookApi facebookApi;
    UserApi userApi;

    /**
     * Read only by returnToMain, where LANDING and MAIN rebuild the main task stack; the
     * constructor always overwrites this default.
     */
    private LoginLocationType location = LoginLocationType.LANDING;

    /**
     * One instance per helper, reused: each Google registration success sets its method and user
     * id and sends it again.
     */
    BasicInfoCompletedEvent basicInfoEvent;
    /**
     * startGoogleLogin and the Facebook click action each set their own flag and clear the other,
     * and the activity-result handler clears a set flag after routing the result.
     */
    public boolean googleLoginPending;
    public boolean facebookLoginPending;
    /**
     * Set on each activity result and cleared again for a non-OK result or a logged-in 1337
     * return; on every resume, a false value hides the loading dialog.
     */
    boolean resultReceived;
    /**
     * Selects whether button presses send login-started or registration-started analytics events.
     */
    boolean loginMode;

    /**
     * On every RESUME until DESTROY, a fresh subscription to activity results is made that lasts
     * until the next PAUSE, so results are handled only between resume and pause.
     */
    public LoginHelper(final RxBaseActivity activity, final boolean loginMode, final LoginLocationType location) {
        this.activity = activity;
        this.loginMode = loginMode;
        this.location = location;

        // Handle the user's interaction with the Google Plus and Facebook API's (in a standard
        // Android fashion, with requestCodes).
        activity
                .lifecycleSubject
                    .lift(OperatorAsObservable.instance())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .filter(e -> e.equals(ActivityEvent.RESUME))
                    .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    activity
                            .activityResultSubject
                                .lift(OperatorAsObservable.instance())
                                .compose(activity.bindUntilEvent(ActivityEvent.PAUSE))
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(pair -> {
                                    int requestCode = pair.requestCode;
                                    return requestCode != 100;
                                })
                            .subscribe(pair -> {
                                int requestCode = pair.requestCode;
                                int resultCode  = pair.resultCode;
                                Intent data     = pair.data;
                                resultReceived = true;

                                // A pending Google login consumes whatever result comes next and
                                // clears its flag, but only request code 9003 is decoded as a
                                // sign-in result.
                                if (googleLoginPending) {
                                    GooglePlusHelper helper = googlePlusHelper;
                                    if (requestCode == 9003) {
                                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                                        if (result != null && result.isSuccess()) {
                                            GoogleSignInAccount account = result.getSignInAccount();
                                            // The id token has to be saved before the listener
                                            // runs, because the sign-in listener set in this
                                            // constructor reads it back from Prefs to build its
                                            // authentication request.
                                            Prefs.setGpAccessToken(account.getIdToken());
                                            // The stored listener is passed through
                                            // OptionalContentFunc, OptionalAltFunc and
                                            // RxUtils.callWith(account) on the main thread.
                                            // ClearTokenAction then runs on the io scheduler, and
                                            // stream errors go to ReportUploadErrorAction.
                                            Observable.just(helper.signInListener)
                                                    .filter(OptionalContentFunc.getInstance())
                                                    .map(OptionalAltFunc.getInstance())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .doOnNext(RxUtils.callWith(account))
                                                    .observeOn(Schedulers.io())
                                                    .subscribe(ClearTokenAction.create(helper, account),
                                                            ReportUploadErrorAction.getInstance());
                                        } else if (result == null) {
                                            // A null sign-in result is reported as a Google error
                                            // through errorListener, if one is set.
                                            helper.errorListener.ifPresent(ErrorMessageConsumer.create(helper));
                                        } else {
                                            // A result that exists but is not successful is
                                            // treated as the user dismissing Google sign-in, and
                                            // the real-name registration screen opens instead.
                                            new GoogleAuthenticationDismissedEvent().send();
                                            RegistrationRealNameActivity.start((Context) helper.activity);
                                        }
                                    }
                                    googleLoginPending = false;
                                }
                                if (facebookLoginPending) {
                                    // While a Facebook login is pending, any result is forwarded
                                    // to facebookApi whatever its request code.
                                    facebookApi.onActivityResult(requestCode, resultCode, data);
                                    facebookLoginPending = false;
                                }
                                // Returning from request 1337 while already logged in goes
                                // straight to main; clearing resultReceived lets the next resume
                                // hide the loading dialog.
                                if (requestCode == 1337 && AuthApi.isLoggedIn()) {
                                    returnToMain();
                                    resultReceived = false;
                                }
                                // Any code other than RESULT_OK, such as a cancel, also clears it.
                                if (resultCode != Activity.RESULT_OK) {
                                    resultReceived = false;
                                }
                            });
                    // Checked right after the new subscription is made on resume: unless a result
                    // was recorded and kept, the loading dialog is hidden.
                    if (!resultReceived) {
                        activity.hideLoadingDialog();
                    }
                });

        googlePlusHelper = GooglePlusHelper.create(activity);

        // Runs once Google hands back an account. It authenticates with the token saved in Prefs
        // and the account email, and logs in and emits on success. On an HTTP error it registers a
        // new account from the same details.
        googlePlusHelper.signInListener = Optional.of(account -> {
            activity.getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_connecting));
            final String accessToken = Prefs.getGpAccessToken();
            final String email = account.getEmail();

            AuthenticationFinishedEvent authFinishedEvent = new AuthenticationFinishedEvent();
            authFinishedEvent.eventName = "Authenticate Google Finished";
            authFinishedEvent
                .setAuthenticateSuccess(true)
                .setAuthenticateEmailReturned(! email.isEmpty())
                .send();

            LoginStartedEvent loginStartedEvent = new LoginStartedEvent();
            loginStartedEvent.eventName = "Google Login Started";
            loginStartedEvent.send();
            UserAuthenticationRequest auth = new UserAuthenticationRequest();
            auth.setGpAccessToken(accessToken);
            auth.setLogin(email);

            // Success mirrors the Facebook and email paths: analytics, badge sync, AuthApi.logIn,
            // then emission on authResponses.
            userApi.authenticate(auth)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ar -> {
                        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
                        finishedEvent.eventName = "Google Login Finished";
                        finishedEvent
                            .setLoginSuccess(true)
                            .send();
                        LoginCompletedEvent completedEvent = new LoginCompletedEvent()
                                .setMethodCompleted("Google");
                        completedEvent.userId = ar.user.getId();
                        completedEvent.send();
                        syncBadgeCount();
                        new TTGoogleSuccessEvent().send();

                        ar.newUser = AuthApi.logIn(activity, ar.user, ar.accessToken, true);
                        ar.loginName = "Google";
                        authResponses.call(ar);
                    }, throwable -> {
                        Log.e(TAG, "Login failed: " + throwable.getMessage());
                        activity.hideLoadingDialog();

                        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
                        finishedEvent.eventName = "Google Login Finished";
                        finishedEvent
                            .setLoginSuccess(false)
                            .setLoginErrorMessage(throwable.getMessage())
                            .send();

                        // Every HTTP error, whatever its status, is read as an unknown account and
                        // starts registration; any other failure only shows the short
                        // network-error toast.
                        if (HttpException.class.isInstance(throwable)) {
                            final String displayName = account.getDisplayName();

                            RegistrationStartedEvent registrationStartedEvent = new RegistrationStartedEvent();
                            registrationStartedEvent.eventName = "Google Registration Started";
                            registrationStartedEvent.send();
                            // The loading dialog stays up and can no longer be cancelled while the
                            // registration request runs; this path hides it only when registration
                            // fails.
                            activity.getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_please_wait)).makeUncancelable();
                            UserRegistrationRequest req = new UserRegistrationRequest();
                            req.setName(displayName);
                            req.setEmail(email);
                            req.setGpAccessToken(Prefs.getGpAccessToken());
                            // The phone number is optional: if it cannot be parsed, the request is
                            // sent without it.
                            try {
                                req.setPhoneNumber(DeviceInformation.getPhoneNumber());
                            } catch (NumberParseException e) {
                                /* Ignored */
                            }

                            userApi.register(req)
                                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(response -> {
                                        User user = response.getData(User.class, "user");
                                        RegistrationFinishedEvent registrationFinishedEvent = new RegistrationFinishedEvent();
                                        registrationFinishedEvent.eventName = "Google Registration Finished";
                                        registrationFinishedEvent
                                            .setRegistrationSuccess(true)
                                            .send();
                                        // basicInfoEvent is changed in place, so its method and
                                        // user id carry over to any later send.
                                        BasicInfoCompletedEvent infoEvent = basicInfoEvent
                                            .setMethodCompleted("Google");
                                        infoEvent.userId = user.getId();
                                        infoEvent.send();

                                        // A registered user goes straight to main; this path does
                                        // not call AuthApi.logIn or emit on authResponses.
                                        returnToMain();
                                    }, error -> {
                                        activity.hideLoadingDialog();
                                        RegistrationFinishedEvent registrationFinishedEvent = new RegistrationFinishedEvent();
                                        registrationFinishedEvent.eventName = "Google Registration Finished";
                                        registrationFinishedEvent
                                            .setRegistrationSuccess(false)
                                            .setRegistrationErrorMessage(error.getMessage())
                                            .send();
                                        Dialogs.createErrorDialogWithTitle(activity, error);
                                    });
                        } else {
                            showToast(R.string.fg_string_error_network_short);
                        }
                    });
        });

        // Records the failed Google authentication with its message and hides the loading dialog.
        // Only if the activity can still show dialogs does it show the message, with an OK button
        // that opens LoginActivity.
        googlePlusHelper.errorListener = Optional.of(errorMessage -> {
            AuthenticationFinishedEvent finishedEvent = new AuthenticationFinishedEvent();
            finishedEvent.eventName = "Authenticate Google Finished";
            AuthenticationFinishedEvent failedEvent = finishedEvent.setAuthenticateSuccess(false);
            failedEvent.properties.put("Authenticate Error Message", errorMessage);
            failedEvent.send();
            activity.hideLoadingDialog();
            if (Dialogs.isActivityUsable(activity)) {
                new AlertDialog.Builder(activity)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.fg_string_ok, (dialog, which) -> LoginActivity.start((Context) activity))
                    .show();
            }
        });

        // Created after the Google callbacks are installed; those callbacks read userApi only when
        // they are invoked.
        userApi = new UserApi();

        facebookApi = new FacebookApi();
        basicInfoEvent = new BasicInfoCompletedEvent();
    }

    /**
     * LANDING and MAIN start MainActivity with its parent stack as a new task stack, and other
     * locations start nothing; closed fires with null in every case.
     */
    final void returnToMain() {
        switch (location) {
            case LANDING:
            case MAIN:
                TaskStackBuilder.create(activity)
                    .addNextIntentWithParentStack(new Intent(activity, MainActivity.class).setAction(Intent.ACTION_MAIN))
                    .startActivities();
            default:
                break;
        }

        closed.call(null);
    }

    /**
     * The click action marks Facebook as pending, sends a login or registration start event
     * according to loginMode, runs the optional loginIntent and updates the dialog message. Tokens
     * from the login observable pass the filter built on the shared connected flag and are
     * exchanged through onFacebookLoginSuccessful on the io scheduler. The outcome then goes to
     * onFacebookAuthResponse or onLoginError on the main thread.
     */
    public final void bindFacebookButton(@NonNull View fbLoginBtn, @Nullable Action0 loginIntent) {
        final Action0 intent = () -> {
            googleLoginPending = false;
            facebookLoginPending = true;
            if (loginMode) {
                new LoginStartedEvent().setMethodSelected("Facebook").send();
            }
            else {
                new RegistrationStartedEvent().setMethodSelected("Facebook").send();
            }
            if (loginIntent != null) {
                loginIntent.call();
            }
            activity.getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_connecting));
        };
        // Starts false; the same instance is handed to both the click listener and the login
        // filter below.
        final AtomicBoolean connected = new AtomicBoolean(false);
        fbLoginBtn.setOnClickListener(FacebookApi$$Lambda$2.create(facebookApi, intent, connected, fbLoginBtn));

        // Make API request with Facebook login credentials
        facebookApi.createLoginObservable()
            .filter((Func1<AccessToken, Boolean>) FacebookApi$$Lambda$3.create(connected))
            .observeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .flatMap(this::onFacebookLoginSuccessful)
            .compose(activity.<UserApi.AuthResponse>bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onFacebookAuthResponse, this::onLoginError);
    }

    /**
     * Signs in to Melribex with the Facebook token the user just granted (an unauthenticated
     * response when there is none).
     */
    @SuppressWarnings("unchecked")
    public final Observable<UserApi.AuthResponse> onFacebookLoginSuccessful(AccessToken token) {
        // A new function around userApi is built for each token, and its result is cast without a
        // type check so bindFacebookButton can flatMap it into AuthResponse values.
        return (Observable<UserApi.AuthResponse>) UserApi$$Lambda$1.create(userApi).call(token);
    }

    /**
     * A Facebook sign-in succeeded: the user is logged in and the response is emitted.
     */
    public final void onFacebookAuthResponse(UserApi.AuthResponse ar) {
        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
        finishedEvent.eventName = "Facebook Login Finished";
        finishedEvent
            .setLoginSuccess(true)
            .send();
        LoginCompletedEvent completedEvent = new LoginCompletedEvent()
            .setMethodCompleted("Facebook");
        completedEvent.userId = ar.user.getId();
        completedEvent.send();
        // Same order as the other login paths: analytics events and badge sync come before
        // AuthApi.logIn and the emission. The loading dialog is not hidden here.
        syncBadgeCount();
        new TTFacebookSuccessEvent().send();

        ar.newUser = AuthApi.logIn(activity, ar.user, ar.accessToken, true);
        ar.loginName = "Facebook";
        authResponses.call(ar);
    }

    /**
     * A Facebook sign-in failed: an account that doesn't exist yet goes to registration, anything
     * else is shown.
     */
    public final void onLoginError(Throwable error) {
        LoginFinishedEvent finishedEvent = new LoginFinishedEvent();
        finishedEvent.eventName = "Facebook Login Finished";
        finishedEvent
            .setLoginSuccess(false)
            .setLoginErrorMessage(error.getMessage())
            .send();
        // These two server error codes mean the Facebook account has no Melribex login
        // yet. Registration opens and the loading dialog is left up.
        if (ServiceException.class.isInstance(error)) {
            // Only these two codes return early; any other service code breaks out to the generic
            // error display below.
            switch (ServiceException.class.cast(error).response.getError().getCode()) {
                case "INVALID_FACEBOOK_ACCESS_TOKEN":
                case "AUTHENTICATION_FAILED":
                    RegistrationStartedEvent registrationStartedEvent = new RegistrationStartedEvent();
                    registrationStartedEvent.eventName = "Facebook Registration Started";
                    registrationStartedEvent.send();
                    RegisterViaFacebookActivity.start(activity);
                    return;
                default:
                    break;
            }
        } else if (HttpException.class.isInstance(error)) {
            final int statusCode = HttpException.class.cast(error).response().code();
            // Any 4xx status counts as an unknown account, so a 401 or 404 opens Facebook
            // registration and returns, while a 500 falls through to the error display.
            if (statusCode >= 400 && statusCode <= 499) {
                RegistrationStartedEvent registrationStartedEvent = new RegistrationStartedEvent();
                registrationStartedEvent.eventName = "Facebook Registration Started";
                registrationStartedEvent.send();
                RegisterViaFacebookActivity.start(activity);
                return;
            }
        }

        // Reached only when the error was not routed to registration; those paths leave the
        // loading dialog up.
        activity.hideLoadingDialog();
        RxErrors.showError(activity, error);
    }

    /**
     * Marks Google as the pending flow so the next activity result goes to the Google branch, then
     * resets the client, sends the start events and reconnects.
     */
    public final void startGoogleLogin() {
        googleLoginPending = true;
        facebookLoginPending = false;

        // A connected or connecting client is dropped first, so the connect below starts over.
        if (googlePlusHelper.apiClient.isConnected() || googlePlusHelper.apiClient.isConnecting()) {
            googlePlusHelper.apiClient.disconnect();
        }

        if (loginMode) {
            new LoginStartedEvent().setMethodSelected("Google").send();
        }
        else {
            new RegistrationStartedEvent().setMethodSelected("Google").send();
        }
        activity.getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_connecting));

        GooglePlusHelper helper = googlePlusHelper;
        if (helper.apiClient.isConnected()) {
            helper.apiClient.disconnect();
        }
        AuthenticationStartedEvent startedEvent = new AuthenticationStartedEvent();
        startedEvent.eventName = "Authenticate Google Started";
        startedEvent.send();
        // connect() comes last, after the flags, events and dialog message are in place.
        helper.apiClient.connect();
    }

    /**
     * smartlock only renames the method in analytics; the response's loginName is "Email" either
     * way.
     */
    public final void loginWithEmail(final String email, final String pass, final boolean smartlock) {
        new LoginStartedEvent().setMethodSelected(smartlock ? "Smart Lock" : "Email").send();

        UserAuthenticationRequest req = new UserAuthenticationRequest();
        req.setLogin(email);
        req.setPassword(pass);

        // Make API request with email & password login credentials
        userApi.authenticate(req)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    // Unlike the Google and Facebook paths, this one hides the loading dialog as
                    // soon as the response arrives.
                    activity.hideLoadingDialog();
                    LoginCompletedEvent completedEvent = new LoginCompletedEvent()
                        .setMethodCompleted(smartlock ? "Smart Lock" : "Email");
                    completedEvent.userId = ar.user.getId();
                    completedEvent.send();
                    syncBadgeCount();

                    ar.newUser = AuthApi.logIn(activity, ar.user, ar.accessToken, true);
                    ar.loginName = "Email";
                    authResponses.call(ar);
                }, error -> {
                    activity.hideLoadingDialog();
                    Log.e(TAG, "Login failed: " + error.getMessage());

                    // Any HTTP error, such as a 401 or a 500, is shown as a wrong username or
                    // password, and any other failure as the network message. The same resource id
                    // goes to both the toast and errorMessages.
                    int resId = R.string.fg_string_error_network_short;
                    if (HttpException.class.isInstance(error)) {
                        resId = R.string.fg_string_username_or_password_incorrect;
                    }

                    showToast(resId);
                    errorMessages.call(resId);
                });
    }

    /**
     * Returns the body text, or null when reading throws; a null here empties the Optional chain
     * that parses error bodies, so its fallback message is used.
     */
    static String readErrorBody(final ResponseBody responseBody) {
        String message = null;
        try {
            message = responseBody.string();
        } catch (IOException e) {
            /* Ignored */
        }
        return message;
    }

    /**
     * Builds a Toasts for the resource, switches it to Toast.LENGTH_LONG and shows it.
     */
    static void showToast(final int resId) {
        Toasts toasts = Toasts.forResource(resId);
        toasts.duration = Toast.LENGTH_LONG;
        toasts.show();
    }

    /**
     * Adds the badge manager's filter only when no interceptor is registered, so repeated logins
     * don't stack copies; if another interceptor is already present, nothing is added.
     */
    static void syncBadgeCount() {
        if (LocalNotificationManager.getInterceptorCount() == 0) {
            LocalNotificationManager
                    .addInterceptor(NotificationBadgeManager.getInstance().notificationFilter);
        }
    }
}
