/*
 * Wraps Google sign-in for one activity. buildClient must run first: it creates the auto-managed
 * GoogleApiClient that asks for email plus the given scopes, and both getSignInIntent and
 * checkPendingSignIn use that client. Each sign-in result, whether from the sign-in activity's
 * returned intent or from a silent sign-in, is stored in signInResult. It then goes through
 * handleSignInResult, which saves or clears the user name in Prefs before calling the optional
 * result callback. Callbacks are held in Optional fields, set directly or through setListener, and
 * the sign-out, revoke and token classes in this package read them.
 */
package com.dalviza.melribex.util;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import rx.functions.Action1;
import rx.functions.Action2;

public class GoogleLoginHelper {

  /**
   * Computed once, when the class loads, from the application context, so it reflects Play
   * Services availability at that moment only.
   */
  public static final boolean isPlayServicesAvailable =
      GoogleApiAvailability.getInstance()
          .isGooglePlayServicesAvailable(MelribexApplication.getAppContext()) == ConnectionResult.SUCCESS;
  public GoogleApiClient apiClient;
  /**
   * Null until a result is stored; TokenFetchTask reads the account email from it, so a token
   * fetch needs a stored result first.
   */
  public GoogleSignInResult signInResult = null;

  public Optional<Action1<ConnectionResult>> connectionFailedCallback = Optional.empty();
  public Optional<Action1<Status>> signOutCallback = Optional.empty();
  public Optional<Action1<Status>> revokeAccessCallback = Optional.empty();
  public Optional<Action2<String, String>> tokenCallback = Optional.empty();
  public Optional<Action2<String, GoogleAuthException>> tokenErrorCallback = Optional.empty();
  final FragmentActivity activity;
  private final Scope[] scopes;
  /**
   * Called with true when a silent sign-in has to wait, and with false once its result arrives.
   */
  Optional<Action1<Boolean>> progressCallback = Optional.empty();
  private Optional<Action1<GoogleSignInResult>> signInResultCallback = Optional.empty();

  public GoogleLoginHelper(FragmentActivity activity, Scope[] scopes) {
    this.activity = activity;
    this.scopes = scopes;
  }

  /**
   * One object told of every sign-in event, in place of the separate callbacks.
   */
  public interface Listener {
    void handleSignInResult(GoogleSignInResult result);

    void onConnectionFailed(ConnectionResult result);

    void onNoSavedAccount();

    void onTokenSuccess(String token);

    void onTokenFail(GoogleAuthException authEx);

    void onSignedOut();
  }

  /**
   * Points the sign-in result, connection failure, sign-out and token callbacks at the listener.
   */
  public final GoogleLoginHelper setListener(final Listener listener) {
    // revokeAccessCallback keeps its earlier value, and the token callbacks drop their scope
    // argument.
    setSignInResultCallback(listener::handleSignInResult);
    this.connectionFailedCallback = Optional.<Action1<ConnectionResult>>of(listener::onConnectionFailed);
    this.signOutCallback = Optional.<Action1<Status>>of(status -> listener.onSignedOut());
    this.tokenCallback = Optional.<Action2<String, String>>of((scope, token) -> listener.onTokenSuccess(token));
    this.tokenErrorCallback = Optional.<Action2<String, GoogleAuthException>>of((scope, e) -> listener.onTokenFail(e));
    return this;
  }

  /**
   * Replaces any earlier result callback, including one set through setListener; Optional.of
   * rejects a null callback.
   */
  public final GoogleLoginHelper setSignInResultCallback(Action1<GoogleSignInResult> callback) {
    this.signInResultCallback = Optional.of(callback);
    return this;
  }

  /**
   * Sets tokenCallback to a callback that takes only the token; the scope is not passed on.
   */
  public final GoogleLoginHelper setTokenListener(final Action1<String> listener) {
    this.tokenCallback = Optional.<Action2<String, String>>of((scope, token) -> listener.call(token));
    return this;
  }

  /**
   * apiClient stays null until this runs, so it must come before getSignInIntent or
   * checkPendingSignIn; each call builds a new client.
   */
  public final void buildClient() {
    GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder
        (GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
    // Each scope is added on top of the default sign-in and email request; an empty array asks for
    // those alone.
    for (Scope scope : this.scopes) {
      gsoBuilder.requestScopes(scope);
    }

    // enableAutoManage ties connecting and disconnecting to the activity's lifecycle; on a
    // connection failure the saved user name is cleared before the optional callback runs.
    this.apiClient = new GoogleApiClient.Builder(this.activity)
        .enableAutoManage(this.activity, new GoogleApiClient.OnConnectionFailedListener() {
          @Override
          public void onConnectionFailed(ConnectionResult connectionResult) {
            Prefs.clearGphUserName();
            connectionFailedCallback.ifPresent(callback -> callback.call(connectionResult));
          }
        })
        .addApi(Auth.GOOGLE_SIGN_IN_API, gsoBuilder.build())
        .build();
  }

  /**
   * Takes the data intent returned by the sign-in activity; a null result is ignored and leaves
   * any earlier signInResult in place.
   */
  public final void handleSignInIntent(Intent intent) {
    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
    if (result != null) {
      this.signInResult = result;
      handleSignInResult(this.signInResult);
    }
  }

  /**
   * silentSignIn either has a result at once or finishes later. Both paths store the result and
   * run handleSignInResult, and the later path also switches progressCallback on and off around
   * the wait.
   */
  public final void checkPendingSignIn() {
    OptionalPendingResult<GoogleSignInResult> pendingOptional =
        Auth.GoogleSignInApi.silentSignIn(this.apiClient);

    if (pendingOptional.isDone()) {
      signInResult = pendingOptional.get();
      handleSignInResult(signInResult);
    } else {
      progressCallback.ifPresent(callback -> callback.call(true));
      pendingOptional.setResultCallback(new ResultCallback<GoogleSignInResult>() {
        @Override
        public void onResult(GoogleSignInResult r) {
          progressCallback.ifPresent(callback -> callback.call(false));
          signInResult = r;
          handleSignInResult(signInResult);
        }

      });
    }

  }

  public final Intent getSignInIntent() {
    return Auth.GoogleSignInApi.getSignInIntent(this.apiClient);
  }

  /**
   * result must be non-null. On success the account email goes to Prefs, and any failure clears
   * it. The callback gets the field, which both callers set to result just before.
   */
  private void handleSignInResult(GoogleSignInResult result) {
    if (result.isSuccess()) {
      Prefs.setGphUserName(result.getSignInAccount().getEmail());
    } else {
      Prefs.clearGphUserName();
    }
    signInResultCallback.ifPresent(callback -> callback.call(this.signInResult));
  }


}
