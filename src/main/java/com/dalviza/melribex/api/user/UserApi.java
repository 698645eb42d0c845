/*
 * Turns user and relationship service calls into RxJava Observables. Each request method
 * subscribes on the io scheduler, passes the ApiResponse through the inherited checkResponse
 * transformer, then pulls typed data out by key, such as "user" or "users". Registration and
 * follow changes add side effects in doOnNext: metric events, and for registration a login through
 * AuthApi. loginWithFacebook links a button click to a Facebook login and feeds each resulting
 * token into authenticate through UserApi$$Lambda$1.
 */
package com.dalviza.melribex.api.user;

import android.support.annotation.NonNull;
import android.view.View;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.AbstractApi$$Lambda$7;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.facebook.FacebookApi$$Lambda$2;
import com.dalviza.melribex.api.facebook.FacebookApi$$Lambda$3;
import com.dalviza.melribex.metrics.events.user.UserFollowEvent;
import com.dalviza.melribex.metrics.events.user.UserIdentityEvent;
import com.dalviza.melribex.metrics.events.user.UserRegistrationsEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class UserApi extends AbstractApi {
    /**
     * Service proxies are fetched from ApiServices once per UserApi instance, when it is
     * constructed.
     */
    public UserRelationshipService relationshipService = ApiServices.getService(UserRelationshipService.class);
    public UserService userService                     = ApiServices.getService(UserService.class);


    /**
     * The no-argument constructor marks an unauthenticated result with a null user and token, and
     * the two-argument one always sets authenticated to true. loginName and newUser stay mutable
     * and are not set by either constructor.
     */
    public static class AuthResponse {
        public final boolean authenticated;
        public final User user;
        public final String accessToken;
        public String loginName;
        public boolean newUser = false;

        public AuthResponse() {
            this.authenticated = false;
            this.user = null;
            this.accessToken = null;
        }

        public AuthResponse(User user, String token) {
            this.authenticated = true;
            this.user = user;
            this.accessToken = token;
        }
    }

    /**
     * Wraps the "user" and "accessToken" entries of the checked response in an authenticated
     * AuthResponse.
     */
    public final @NonNull Observable<AuthResponse> authenticate(UserAuthenticationRequest req) {
        return userService.authenticate(req)
                          .subscribeOn(Schedulers.io())
                          .compose(checkResponse())
                          .map(response -> {
                              User u = response.getData(User.class, "user");
                              String token = response.getData(String.class, "accessToken");
                              return new AuthResponse(u, token);
                          });
    }

    /**
     * doOnNext leaves the emitted ApiResponse unchanged. For each response its side effects run in
     * order: an identity event carrying the new user's id, a registration event, then
     * AuthApi.logIn with the new user and token.
     */
    public final @NonNull Observable<ApiResponse> register(UserRegistrationRequest req) {
        return userService.registerUser(req)
                          .subscribeOn(Schedulers.io())
                          .compose(checkResponse())
                          .doOnNext(response -> {
                              final String token = response.getData(String.class, "accessToken");
                              final User newUser = response.getData(User.class, "user");
                              UserIdentityEvent identityEvent = new UserIdentityEvent();
                              identityEvent.userId = newUser.getId();
                              identityEvent.send();
                              new UserRegistrationsEvent().send();
                              AuthApi.logIn(MelribexApplication.getAppContext(), newUser, token, false);
                          });
    }

    /**
     * After extracting the followed user, sends a follow event flagged true with that user's
     * status as the privacy state, which is STATUS_UNKNOWN when the server gave none.
     */
    public final @NonNull Observable<User> followUser(String userId) {
        return relationshipService.followUser(userId)
                                  .subscribeOn(Schedulers.io())
                                  .compose(checkResponse())
                                  .map(extract(User.class, "user"))
                                  .doOnNext(user -> {
                                      UserFollowEvent followEvent = new UserFollowEvent()
                                              .setFollowTarget(user.getId(), true);
                                      followEvent.privacyState = user.getStatus();
                                      followEvent.send();
                                  });
    }

    /**
     * Mirrors followUser but flags the event false.
     */
    public final @NonNull Observable<User> unfollowUser(String userId) {
        return relationshipService.unfollowUser(userId)
                                  .subscribeOn(Schedulers.io())
                                  .compose(checkResponse())
                                  .map(extract(User.class, "user"))
                                  .doOnNext(user -> {
                                      UserFollowEvent followEvent = new UserFollowEvent()
                                              .setFollowTarget(user.getId(), false);
                                      followEvent.privacyState = user.getStatus();
                                      followEvent.send();
                                  });
    }

    /**
     * Block, approve and reject share the plain request, check and extract chain, and send no
     * metric events.
     */
    public final @NonNull Observable<User> blockUser(String userId) {
        return relationshipService.blockUser(userId)
                                  .subscribeOn(Schedulers.io())
                                  .compose(checkResponse())
                                  .map(extract(User.class, "user"));
    }

    public final @NonNull Observable<User> approveFollowRequest(String userId) {
        return relationshipService.approveFollowRequest(userId)
                                  .subscribeOn(Schedulers.io())
                                  .compose(checkResponse())
                                  .map(extract(User.class, "user"));
    }

    public final @NonNull Observable<User> rejectFollowRequest(String userId) {
        return relationshipService.rejectFollowRequest(userId)
                                  .subscribeOn(Schedulers.io())
                                  .compose(checkResponse())
                                  .map(extract(User.class, "user"));
    }

    /**
     * The list extractor comes from AbstractApi$$Lambda$7, built with User.class and the "users"
     * key. The cast gives map the ApiResponse to List<User> type it needs.
     */
    public final @NonNull Observable<List<User>> searchUsers(String query, Boolean userTxt, Boolean username, Boolean name, Integer count) {
        return userService.searchBlended(query, userTxt, username, name, count)
                          .subscribeOn(Schedulers.io())
                          .compose(checkResponse())
                          .map((rx.functions.Func1<ApiResponse, List<User>>) AbstractApi$$Lambda$7.create(User.class, "users"));
    }

    public final @NonNull Observable<User> getUser(String userId) {
        return userService.getUser(userId)
                          .subscribeOn(Schedulers.io())
                          .compose(checkResponse())
                          .map(extract(User.class, "user"));
    }

    /**
     * Wires the button to start a Facebook login (running onStart first) and emits the result of
     * authenticating with each token that login yields.
     */
    @SuppressWarnings("unchecked")
    public final @NonNull Observable<AuthResponse> loginWithFacebook(FacebookApi facebookApi, View button, Action0 onStart) {
        // One flag is shared by the click listener and the login filter, so both see the same
        // state for this call. Each call makes a fresh flag, and setOnClickListener replaces any
        // listener the button had.
        final AtomicBoolean connected = new AtomicBoolean(false);
        button.setOnClickListener(FacebookApi$$Lambda$2.create(facebookApi, onStart, connected, button));
        // Tokens that pass the filter go to UserApi$$Lambda$1, which authenticates a present token
        // and emits an unauthenticated AuthResponse for a null one.
        return facebookApi.createLoginObservable()
                          .filter(FacebookApi$$Lambda$3.create(connected))
                          .flatMap(UserApi$$Lambda$1.create(this));
    }
}
