/*
 * Static helpers around the Google Play Services Credentials API (Smart Lock): they save and
 * delete credentials, disable auto sign-in, attempt resolution of failed credential requests, and
 * turn a stored credential into a login through LoginHelper. The save, delete and disable calls
 * first check that the GoogleApiClient is connected and silently do nothing otherwise. A
 * resolution opens a system dialog whose outcome comes back to the given activity's
 * onActivityResult with request code 101 for a save or 100 for a credential request.
 * buildCredential creates the Google or Facebook credentials that loginWithCredential later routes
 * by their account type.
 */
package com.dalviza.melribex.credential_smart_lock;

import android.app.Activity;
import android.content.IntentSender;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.login.LoginHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;

public class CredentialSmartLockHelper {
    final static String logTag = CredentialSmartLockHelper.class.getName();

    /**
     * Saves asynchronously; the callback runs only after the API answers, so the activity passed
     * in must still be able to start a resolution by then.
     */
    public static void saveCredential(final Activity activity, final GoogleApiClient googleApiClient, Credential credential) {
        if (googleApiClient.isConnected()) {
            Auth.CredentialsApi.save(googleApiClient, credential)
                    .setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            Status status = (Status) result;
                            Status status1 = status.getStatus();
                            if (status1.isSuccess()) {
                                Log.e(logTag, "Credentials were saved in SmartLock");
                            } else {
                                // A failed save that carries a resolution opens a confirmation
                                // dialog; its result returns to the activity under request code
                                // 101, which the caller must handle in onActivityResult.
                                if (status1.hasResolution()) {
                                    try {
                                        status1.startResolutionForResult(activity, 101);
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.e(logTag,
                                                "We were not able to save your credentials with Google Smart Lock Password " + e);
                                    }
                                } else {
                                    Log.e(logTag,
                                            "We were not able to save your credentials with Google Smart Lock Password");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Picks the login path from the account type; a credential whose account type is neither null
     * nor one of the two URLs below triggers no login at all.
     */
    public static void loginWithCredential(Credential credential, final LoginHelper loginHelper, final FragmentActivity fragmentActivity) {
        String accountType = credential.getAccountType();
        // A null account type marks a password credential, so the stored id and password go
        // straight to the email login.
        if (accountType == null) {
            loginHelper.loginWithEmail(credential.getId(), credential.getPassword(), true);
        } else if ("https://accounts.google.com".equals(accountType)) {
            loginHelper.startGoogleLogin();
        } else if ("https://www.facebook.com".equals(accountType)) {
            // The pending flags are switched before the Facebook flow starts so that LoginHelper
            // treats the coming responses as Facebook ones.
            loginHelper.googleLoginPending  = false;
            loginHelper.facebookLoginPending  = true;
            // The Facebook result is moved to the main thread, exchanged through
            // onFacebookLoginSuccessful for a second observable, and its response or any error
            // goes back to LoginHelper.
            loginHelper.facebookApi.startLogin(new AtomicBoolean(false), fragmentActivity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(loginHelper::onFacebookLoginSuccessful)
                    .subscribe(loginHelper::onFacebookAuthResponse, loginHelper::onLoginError);
        }
    }

    public static void resolveCredentialRequest(Activity activity, Status status) {
        // Only status code 6 gets a resolution attempt, which returns under request code 100;
        // every other code is just logged.
        if (status.getStatusCode() == 6) {
            try {
                status.startResolutionForResult(activity, 100);
            } catch (IntentSender.SendIntentException e) {
                Log.e(logTag, "STATUS: Failed to send resolution.", e);
            }
        } else {
            Log.e(logTag, "STATUS: Unsuccessful credential request. The user must create an account or sign in manually.");
        }
    }

    public static void deleteCredential(GoogleApiClient googleApiClient, String emailAddress, String password) {
        if (googleApiClient.isConnected()) {
            // Builds a credential from the email and password so the delete call can identify the
            // stored entry.
            Credential credential = new Credential.Builder(emailAddress)
                    .setPassword(password)
                    .build();

            Auth.CredentialsApi.delete(googleApiClient, credential)
                    .setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            Status status = (Status) result;
                            status.isSuccess();
                        }
                    });
        }
    }

    public static void disableAutoSignIn(GoogleApiClient googleApiClient) {
        if (googleApiClient.isConnected()) {
            Auth.CredentialsApi.disableAutoSignIn(googleApiClient);
        }
    }

    /**
     * Returns null when the user or their email is missing, or when loginType is anything other
     * than exactly "Google" or "Facebook", so callers must check for null before saving.
     */
    public static @Nullable Credential buildCredential(String loginType, User user) {
        String accountType = null;

        if (user == null || user.getEmail() == null) {
            return null;
        }

        switch (loginType) {
            case "Google":
                accountType = "https://accounts.google.com";
                break;
            case "Facebook":
                accountType = "https://www.facebook.com";
                break;
            default:
                return null;
        }

        // No password is set here: these credentials only record which provider to use, which
        // matches the account-type routing in loginWithCredential.
        return new Credential.Builder(user.getEmail())
                .setAccountType(accountType)
                .setName(user.getName())
                .build();
    }

}
