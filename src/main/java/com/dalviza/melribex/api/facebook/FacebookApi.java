/*
 * Wraps the Facebook SDK for login, profile and user lookups, link sharing and deferred app links,
 * and gives results back as RxJava Observables. initialize sets up the SDK once per process and
 * keeps Prefs in step with the current access token. startLogin clears stored credentials, starts
 * the read-permission login and returns createLoginObservable, which turns login events into
 * access tokens and sends analytics events. The caller's AtomicBoolean lets only the first token
 * through for each login. onActivityResult hands activity results to the same CallbackManager that
 * createLoginObservable's source is built with.
 */
package com.dalviza.melribex.api.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.fb.FacebookLoginManagerLoginWithReadPermissionsOnSubscribe;
import com.dalviza.melribex.fb.FacebookLoginManagerOnSubscribe;
import com.dalviza.melribex.fb.GraphRequestCallbackOnSubscribe;
import com.dalviza.melribex.fb.LoginEvent;
import com.dalviza.melribex.metrics.events.registration.AuthenticationFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.AuthenticationStartedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginStartedEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Prefs;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.schedulers.Schedulers;

public class FacebookApi {
    /**
     * Permissions requested by every login path here; the list is unmodifiable, so callers cannot
     * change it.
     */
    public static final List<String>  READ_PERMISSIONS = Collections.unmodifiableList(Stream.of("user_photos", "user_videos", "user_friends", "user_likes", "email")
                                                                               .collect(Collectors.toList()));
    /**
     * Static and created only once; its being non-null is what marks the SDK as already
     * initialized.
     */
    private static      AccessTokenTracker accessTokenTracker;
    public    CallbackManager callbackManager;
    public    LoginManager    loginManager;

    /**
     * Each instance gets its own CallbackManager but shares the LoginManager singleton.
     */
    public FacebookApi() {
        this.callbackManager = CallbackManager.Factory.create();
        this.loginManager = LoginManager.getInstance();
    }

    /**
     * Being synchronized, together with the null check, means repeated or concurrent calls set up
     * the SDK, the tracker and the app-link fetch at most once.
     */
    public static synchronized void initialize() {
        if (accessTokenTracker == null) {
            FacebookSdk.sdkInitialize(MelribexApplication.getInstance());

            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected final void onCurrentAccessTokenChanged(final AccessToken oldAccessToken, final AccessToken newAccessToken) {
                    // With no new token, the stored Facebook credentials are removed; otherwise
                    // the token string is saved.
                    if (newAccessToken == null) {
                        Prefs.clearFacebookCredentials();
                    } else {
                        Prefs.setFbAccessToken(newAccessToken.getToken());
                    }
                }

            };

            AccessToken.refreshCurrentAccessTokenAsync();

            // The callback may receive null, so only a non-null target URI is reported, on the io
            // scheduler; both the result and any error are ignored.
            AppLinkData.fetchDeferredAppLinkData(MelribexApplication.getAppContext(), appLinkData -> {
                MelribexApi api = new MelribexApi(MelribexApplication.getAppContext());
                Optional.ofNullable(appLinkData)
                           .map(AppLinkData::getTargetUri)
                           .filter(Lambdas::isNotNull)
                           .ifPresent(targetUri -> api.melribexService.reportFacebookDeeplink(targetUri.toString())
                                                               .subscribeOn(Schedulers.io())
                                                               .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                                               .subscribe(s -> {}, throwable -> {}));
            });
        }
    }

    public static Optional<Profile> currentProfile() {
        return Optional.ofNullable(Profile.getCurrentProfile());
    }

    /**
     * The profile of the token's user, emitted once it has loaded: at once when it already has,
     * otherwise after it is fetched.
     */
    public final Observable<Profile> waitUntilProfileLoaded(final AccessToken accessToken) {
        return Observable.create(subscriber -> {
            // When a profile is already loaded, it is emitted and the stream completes without a
            // fetch.
            final Profile loaded = Profile.getCurrentProfile();
            if (loaded != null) {
                subscriber.onNext(loaded);
                subscriber.onCompleted();
                return;
            }
            final com.facebook.ProfileTracker tracker = new com.facebook.ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Null profiles are skipped; the first non-null one stops the tracker and
                    // completes the stream.
                    if (currentProfile != null) {
                        stopTracking();
                        subscriber.onNext(currentProfile);
                        subscriber.onCompleted();
                    }
                }
            };
            // If the subscriber unsubscribes before a profile arrives, the tracker is stopped, so
            // it does not keep listening.
            subscriber.add(rx.subscriptions.Subscriptions.create(tracker::stopTracking));
            Profile.fetchProfileForCurrentAccessToken();
        });
    }

    /**
     * The profile loaded now, which is null when there is none.
     */
    public static Observable<Profile> getCurrentProfile() {
        return Observable.just(Profile.getCurrentProfile());
    }

    public static Optional<AccessToken> currentAccessToken() {
        return Optional.ofNullable(AccessToken.getCurrentAccessToken());
    }

    /**
     * Starts the login directly, without the flag, the analytics or the credential clearing that
     * startLogin does.
     */
    public final void logIn(final Activity activity) {
        final List<String> permissions = READ_PERMISSIONS;
        this.loginManager.logInWithReadPermissions(activity, permissions);
    }

    public final Observable<AccessToken> startLogin(final AtomicBoolean isLoginInProgress, final Context context) {
        // Stored credentials are cleared and the SDK session is logged out first, so a new login
        // starts rather than an old token being reused.
        final String fbAccessToken = Prefs.getFbAccessToken();
        if (fbAccessToken != null) {
            Prefs.clearFacebookCredentials();
        }
        LoginManager.getInstance().logOut();
        final AuthenticationStartedEvent startedEvent = new AuthenticationStartedEvent();
        startedEvent.eventName = "Authenticate Facebook Started";
        startedEvent.send();

        // The flag is set before the login begins; the filter below resets it on the first token,
        // so later emissions are dropped until the next startLogin.
        isLoginInProgress.set(true);

        // Only an Activity can host the login screen; a context from which none is found fails
        // here with IllegalArgumentException.
        final Activity activity = Activities.findActivity(context).orElseThrow(() -> new IllegalArgumentException("Context must implement Activity"));

        loginManager.logInWithReadPermissions(activity, READ_PERMISSIONS);
        // Example: with the flag true, tokens A and then B arrive; A passes and turns the flag
        // false, and B is filtered out.
        return createLoginObservable().filter(accessToken -> isLoginInProgress.compareAndSet(true, false));
    }

    public final Observable<AccessToken> createLoginObservable() {
        return Observable.create(new FacebookLoginManagerOnSubscribe(this.callbackManager, this.loginManager))
                         .doOnNext(loginEvent -> {
                             // An event that is not logged in sends a finished event with success
                             // false and is then dropped by the filter below, so only logged-in
                             // events go on.
                             if (!loginEvent.isLoggedIn()) {
                                 AuthenticationFinishedEvent finishedEvent = new AuthenticationFinishedEvent();
                                 finishedEvent.eventName = "Authenticate Facebook Finished";
                                 finishedEvent.setAuthenticateSuccess(false).send();
                             }
                         })
                         .filter(LoginEvent::isLoggedIn)
                         .map(loginEvent -> loginEvent.loginResult)
                         .doOnNext(loginResult -> {
                             // On success, it records that authentication finished with success
                             // and with an email returned, then sends a login-started event.
                             AuthenticationFinishedEvent finishedEvent = new AuthenticationFinishedEvent();
                             finishedEvent.eventName = "Authenticate Facebook Finished";
                             finishedEvent.setAuthenticateSuccess(true).setAuthenticateEmailReturned(true).send();
                             LoginStartedEvent loginStartedEvent = new LoginStartedEvent();
                             loginStartedEvent.eventName = "Facebook Login Started";
                             loginStartedEvent.send();
                         })
                         .map(LoginResult::getAccessToken);
    }

    public static void shareLink(final Activity from, final String link) {
        // The link string is parsed as a URI, and the dialog is shown over the given Activity with
        // no people tagged.
        ShareDialog.show(from, new ShareLinkContent.Builder().setContentUrl(Uri.parse(link))
                                                           .setPeopleIds((List<String>) null)
                                                           .build());
    }

    public final Observable<LoginEvent> loginWithReadPermissions(final Activity activity) {
        return Observable.create(new FacebookLoginManagerLoginWithReadPermissionsOnSubscribe(this, activity, READ_PERMISSIONS));
    }

    public static Observable<GraphResponse> requestUserInfo(final AccessToken accessToken) {
        // A null token fails at once with NullPointerException, before any Observable is created.
        Objects.requireNonNull(accessToken, "accessToken cannot be null");

        Bundle params = new Bundle();
        // Asks the Graph API, using GET, for only the id, name and email of the token's own user
        // ("me").
        params.putString("fields", "id,name,email");

        return Observable.create(new GraphRequestCallbackOnSubscribe(new GraphRequest(accessToken, "me", params, HttpMethod.GET)));
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host Activity's onActivityResult so that the SDK's login result
        // reaches callbackManager and the callbacks registered on it.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
