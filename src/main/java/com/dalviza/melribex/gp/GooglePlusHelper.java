/*
 * Wraps a Google API client set up for Google Sign-In that requests an ID token and the user's
 * email. Once a caller connects apiClient, onConnected opens the sign-in screen under request
 * 9003, and the hosting activity has to forward its results to onActivityResult, which hands the
 * account to signInListener or the status message to errorListener. Connection failures use
 * request 187 when Play services offers a resolution; otherwise they go to errorListener and a
 * dialog that returns the user to LoginActivity.
 */
package com.dalviza.melribex.gp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.login.LoginActivity;
import com.dalviza.melribex.util.Prefs;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collection;

import rx.functions.Action1;

public class GooglePlusHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Evaluated once, when the class loads, against the application context; it is true only for
     * SUCCESS, so missing or outdated Play services count as unavailable.
     */
    public static final boolean playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MelribexApplication.getAppContext()) == ConnectionResult.SUCCESS;

    public        GoogleApiClient                   apiClient      ;
    public        Activity                          activity       ;
    /**
     * Both listeners start empty and are public so callers can set them after create; while empty,
     * results and errors are dropped.
     */
    public        Optional<Action1<GoogleSignInAccount>> signInListener = Optional.empty();
    public        Optional<Action1<String>>         errorListener = Optional.empty();

    private GooglePlusHelper(Activity activity, Collection<? extends Api<? extends Api.ApiOptions.NotRequiredOptions>> apis, Scope ... scopes) {
        this.activity = activity;

        new StringBuilder()
                .append("Created api: ").append(apis)
                .append(" with scopes: ").append(scopes);

        // This value is passed to requestIdToken as the server client ID that the returned ID
        // token is issued for.
        String serverApiKey = Prefs.getServerApiKey();

        // Build GoogleSignInOptions
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverApiKey)
                .requestEmail()
                .build();

        // Build GoogleApiClient
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        // Every API gets the same sign-in options; create passes only the sign-in API, so this
        // loop runs once.
        for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : apis) {
            builder = builder.addApi((Api) api, options);
        }
        // The client is only built here, not connected, so no callback below fires until a caller
        // connects it.
        apiClient = builder.build();
    }

    public static GooglePlusHelper create(Activity activity) {
        return new GooglePlusHelper(activity, Arrays.asList(Auth.GOOGLE_SIGN_IN_API));
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Start sign in intent.
        Log.d("Fg/GP", "onConnected");
        // Every successful connection, reconnects included, opens the sign-in screen again; its
        // result returns under 9003, the code onActivityResult checks.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        Activities.startActivityForResult(activity, signInIntent, 9003);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("Fg/GP", "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

        if (result.hasResolution()) {
            // Attempt to resolve the ConnectionResult.

            try {
                // onActivityResult ignores 187, so any handling of this resolution's result
                // happens outside this class.
                result.startResolutionForResult(activity, 187);
            } catch (IntentSender.SendIntentException e) {
                Log.d("Fg/GP", "Sign in intent could not be sent: " + e.getLocalizedMessage());
                // If the resolution cannot be started, connecting is simply retried, which can
                // lead back into this method.
                apiClient.connect();
            }
        } else {
            // Pass the error message to the listener, if any.
            this.errorListener.ifPresent(action -> action.call(result.getErrorMessage()));

            // Sign-in failed, show error dialog.
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // User-resolvable errors get the standard Play services dialog; cancelling it starts
            // LoginActivity.
            if (googleApiAvailability.isUserResolvableError(result.getErrorCode())) {
                Dialog dialog = googleApiAvailability.getErrorDialog(activity, result.getErrorCode(), 187,
                        dialogInterface -> {
                            Log.e("Fg/GP", "Google Play services resolution cancelled");
                            LoginActivity.start((Context) activity);
                        });
                dialog.show();
            } else if (Dialogs.isActivityUsable(activity)) {
                // Otherwise a non-cancelable alert appears only if the activity can still show
                // dialogs, and its OK button leads to LoginActivity; if the activity is not
                // usable, nothing is shown.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.fg_string_error)
                        .setPositiveButton(R.string.fg_string_ok, (dialog, which) -> {
                            Log.e("Fg/GP", "Google Play services error could not be resolved: " + result.getErrorCode());
                            LoginActivity.start((Context) activity);
                        }).setCancelable(false).create().show();
            }
        }
    }

    /**
     * Hands a sign-in result (request 9003) to the listeners: the account on success, otherwise
     * the error listener. Other results are ignored.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 9003) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            signInListener.ifPresent(listener -> listener.call(account));
        } else {
            // A null result leaves the message null, so the error listener has to accept null.
            String message = result != null ? result.getStatus().getStatusMessage() : null;
            errorListener.ifPresent(listener -> listener.call(message));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged; neither listener is told.
        Log.w("Fg/GP", "Google Play Services Connection Suspended : " + cause);
    }

}
