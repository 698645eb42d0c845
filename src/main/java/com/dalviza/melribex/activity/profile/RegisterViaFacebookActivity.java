/*
 * An activity with no layout that registers a user through Facebook and returns RESULT_OK or
 * RESULT_CANCELED to its caller. onCreate either reuses a stored Facebook token or starts a
 * read-permission login. Each token reaches loginWithFacebookToken, which fetches the profile,
 * keeps the name and email in fbBundle, and then calls UserApi.register. Success sends metrics
 * events and finishes with RESULT_OK. Any failure goes through showErrorDialog, which finishes
 * with RESULT_CANCELED once the user confirms.
 */
package com.dalviza.melribex.activity.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserRegistrationRequest;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.registration.BasicInfoCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationFinishedEvent;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.google.i18n.phonenumbers.NumberParseException;
import com.trello.rxlifecycle.ActivityEvent;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class RegisterViaFacebookActivity extends RxBaseActivity {
    /**
     * Holds the Facebook name and email. It survives recreation through onSaveInstanceState under
     * "EXTRA_FB_BUNDLE".
     */
    Bundle fbBundle;

    private FacebookApi facebookApi;
    /**
     * Created once in onCreate. After a successful registration it is sent with the method and the
     * new user id.
     */
    BasicInfoCompletedEvent basicInfoEvent;

    public static void start(Activity from) {
        // The caller matches this activity's result by request code 1337.
        Activities.startActivityForResult(from, new Intent(from, RegisterViaFacebookActivity.class), 1337);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first launch the bundle starts empty. After recreation it is restored from the key
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            fbBundle = new Bundle();
        } else {
            fbBundle = savedInstanceState.getBundle("EXTRA_FB_BUNDLE");
        }

        basicInfoEvent = new BasicInfoCompletedEvent();

        facebookApi = new FacebookApi();

        // Every token emitted by the Facebook login observable goes to loginWithFacebookToken.
        // Binding to DESTROY stops delivery once the activity is destroyed.
        facebookApi.createLoginObservable()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loginWithFacebookToken);

        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
        // An existing access token skips the login prompt.
        if (FacebookApi.currentAccessToken().isPresent()) {
            loginWithFacebookToken(FacebookApi.currentAccessToken().get());
        } else {
            facebookApi.loginWithReadPermissions(this)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginEvent -> {
                        // A login that ends without signing in returns RESULT_CANCELED. A login
                        // error shows the error dialog instead.
                        if (!loginEvent.isLoggedIn()) {
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            loginWithFacebookToken(loginEvent.loginResult.getAccessToken());
                        }
                    }, this::showErrorDialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("EXTRA_FB_BUNDLE", fbBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards activity results to facebookApi so the login flow it started can receive its
        // response.
        facebookApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the throwable, then shows a dialog that can't be cancelled. Only its OK button closes
     * the activity, with RESULT_CANCELED.
     */
    private void showErrorDialog(Throwable e) {
        MetricsClient.logException(e);

        new AlertDialog.Builder(this)
                .setMessage(R.string.fg_string_error_unexpected)
                .setCancelable(false)
                .setPositiveButton(R.string.fg_string_ok, (dialog, which) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .show();
    }

    private void loginWithFacebookToken(AccessToken accessToken) {
        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
        FacebookApi.requestUserInfo(accessToken)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(GraphResponse::getJSONObject)
                .subscribe((JSONObject jsonObj) -> {
                    // The name is trimmed and cut to 29 characters once it reaches 30 or more, so
                    // a 35-character name keeps its first 29.
                    String s = Strings.trimToEmpty(jsonObj.optString("name", null));
                    if ( s.length() >= 30) {
                        s = s.substring(0, 29);
                    }
                    // An empty name is not written, so the request then uses any name already in
                    // the bundle, or null.
                    if (s.length() > 0) {
                        fbBundle.putString("EXTRA_NAME", s);
                    }
                    String email = jsonObj.optString("email", null);
                    // The email is stored even when it is null.
                    fbBundle.putString("EXTRA_EMAIL", email);

                    getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));

                    UserRegistrationRequest registrationRequest = new UserRegistrationRequest();
                    registrationRequest.setName(fbBundle.getString("EXTRA_NAME"));
                    registrationRequest.setEmail(fbBundle.getString("EXTRA_EMAIL"));
                    // The registration token comes from Prefs, not from the accessToken argument.
                    registrationRequest.setFbAccessToken(Prefs.getFbAccessToken());

                    // A phone number that fails to parse is left unset. The request is still sent.
                    try {
                        registrationRequest.setPhoneNumber(DeviceInformation.getPhoneNumber());
                    }
                    catch (NumberParseException e) {
                        // registration goes on without a phone number
                    }

                    new UserApi()
                            .register(registrationRequest)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((ApiResponse apiResponse) -> {

                                // The registered user is read from the "user" field of the
                                // response. Its id goes into the completion event.
                                User user = apiResponse.getData(User.class, "user");

                                RegistrationFinishedEvent registrationFinishedEvent = new RegistrationFinishedEvent();
                                registrationFinishedEvent.eventName = "Facebook Registration Finished";
                                registrationFinishedEvent.setRegistrationSuccess(true).send();

                                BasicInfoCompletedEvent basicInfoCompletedEvent = basicInfoEvent.setMethodCompleted("Facebook");
                                basicInfoCompletedEvent.userId = user.getId();
                                basicInfoCompletedEvent.send();

                                setResult(RESULT_OK);
                                finish();

                            }, err -> {
                                // A failed registration records a failure event with the error
                                // message before the error dialog closes the activity.
                                RegistrationFinishedEvent registrationFinishedEvent = new RegistrationFinishedEvent();
                                registrationFinishedEvent.eventName = "Facebook Registration Finished";
                                registrationFinishedEvent.setRegistrationSuccess(false).setRegistrationErrorMessage(err.getMessage()).send();

                                showErrorDialog(err);
                            });

                }, this::showErrorDialog);
    }
}
