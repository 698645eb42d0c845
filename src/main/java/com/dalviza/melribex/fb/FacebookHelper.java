/*
 * Wraps the Facebook SDK's login, access token and Graph API calls as RxJava observables.
 * initAccessTokenTracker initialises the SDK once and copies every access-token change into Prefs.
 * observeLogin and login both use this instance's CallbackManager and LoginManager. The hosting
 * activity must therefore forward onActivityResult to this helper for login results to arrive.
 * fetchUserInfo wraps a Graph request for the current user's id, name and email in an Observable.
 */
package com.dalviza.melribex.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.metrics.events.registration.AuthenticationFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.LoginStartedEvent;
import com.dalviza.melribex.util.Prefs;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

import rx.Observable;

public class FacebookHelper {
    /**
     * These are the read permissions requested by login here and by the click listener that starts
     * a Facebook login.
     */
    public static final List<String> readPermissions = Collections.unmodifiableList(Stream.of("user_photos", "user_friends", "email").collect(Collectors.toList()));
    /**
     * The field is static, so one tracker serves the whole process; only initAccessTokenTracker
     * creates it.
     */
    private static AccessTokenTracker accessTokenTracker;
    public LoginManager loginManager = LoginManager.getInstance();
    CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookHelper() {
    }

    /**
     * Because the method is synchronized and checks for null, repeated or concurrent calls
     * initialise the SDK and create the tracker only once. The SDK is initialised before the
     * tracker is built, which the tracker needs.
     */
    public static synchronized void initAccessTokenTracker() {
        if(accessTokenTracker == null) {
            FacebookSdk.sdkInitialize(MelribexApplication.getAppContext());
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected final void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    // A null current token means the user is logged out, so the stored token is
                    // removed.
                    if(currentAccessToken == null) {
                        Prefs.clearFacebookToken();
                    } else {
                        Prefs.setFbAccessToken(currentAccessToken.getToken());
                    }

                }
            };
            // Any token change this refresh produces reaches the tracker just created and so is
            // stored in Prefs.
            AccessToken.refreshCurrentAccessTokenAsync();
        }

    }

    public static Optional<Profile> currentProfile() {
        return Optional.ofNullable(Profile.getCurrentProfile());
    }

    public static Optional<AccessToken> currentAccessToken() {
        return Optional.ofNullable(AccessToken.getCurrentAccessToken());
    }

    public final Observable<AccessToken> observeLogin() {
        // A login event with isLoggedIn false records a failed Facebook authentication and is then
        // dropped by the filter. A logged-in event records a successful authentication and a
        // login-started event, and only its access token is emitted downstream. Nothing runs until
        // subscription.
        return Observable.create(new FacebookLoginManagerOnSubscribe(this.callbackManager, this.loginManager)).doOnNext((event) -> {
            if(!event.isLoggedIn()) {
                AuthenticationFinishedEvent finishedEvent = new AuthenticationFinishedEvent();
                finishedEvent.eventName = "Authenticate Facebook Finished";
                finishedEvent.setAuthenticateSuccess(Boolean.valueOf(false)).send();
            }

        }).filter((event) -> {
            return event.isLoggedIn();
        }).map((event) -> {
            return event.loginResult;
        }).doOnNext((loginResult) -> {
            AuthenticationFinishedEvent finishedEvent = new AuthenticationFinishedEvent();
            finishedEvent.eventName = "Authenticate Facebook Finished";
            finishedEvent.setAuthenticateSuccess(Boolean.valueOf(true)).setHasAccessToken(Boolean.valueOf(true)).send();
            LoginStartedEvent startedEvent = new LoginStartedEvent();
            startedEvent.eventName = "Facebook Login Started";
            startedEvent.send();
        }).map((loginResult) -> {
            return loginResult.getAccessToken();
        });
    }

    public final Observable<LoginEvent> login(Activity activity) {
        // The login runs through this helper's managers, so onActivityResult here delivers it.
        FacebookApi facebookApi = new FacebookApi();
        facebookApi.callbackManager = this.callbackManager;
        facebookApi.loginManager = this.loginManager;
        return Observable.create(new FacebookLoginManagerLoginWithReadPermissionsOnSubscribe(facebookApi, activity, readPermissions));
    }

    /**
     * A null token fails here with NullPointerException before any request is built. No request is
     * sent in this method; it is handed to GraphRequestCallbackOnSubscribe for the returned
     * Observable.
     */
    public static Observable<GraphResponse> fetchUserInfo(AccessToken accessToken) {
        Objects.requireNonNull(accessToken, "accessToken cannot be null");
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        GraphRequest request = new GraphRequest(accessToken, "me", parameters, HttpMethod.GET);
        return Observable.create(new GraphRequestCallbackOnSubscribe(request));
    }

    /**
     * The hosting activity must call this from its own onActivityResult; without it the callbacks
     * registered on callbackManager never receive the login result.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
