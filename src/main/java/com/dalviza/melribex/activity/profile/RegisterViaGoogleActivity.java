/*
 * Registers a new user from a Google sign-in and returns RESULT_OK or RESULT_CANCELED to the
 * caller. start launches it for a result. onCreate fills a Bundle with token, name and email,
 * connects the Google client and, on sign-in, runs LoadGoogleProfileTask, which writes the profile
 * into that Bundle and then calls registerUser. registerUser asks for an email through
 * EmailDialogFragment when none is stored, and otherwise sends RegisterNewUserCommand, whose
 * callbacks close the activity. The Bundle is the shared state and is saved and restored across
 * recreation.
 */
package com.dalviza.melribex.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dalviza.melribex.BaseActivity;
import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.registration.EmailDialogFragment;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.RegisterNewUserCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.metrics.events.registration.RegistrationFlowEvent;
import com.dalviza.melribex.tracking.BasicInfoCompleted;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tracking;
import com.google.i18n.phonenumbers.NumberParseException;

public class RegisterViaGoogleActivity extends BaseActivity implements EmailDialogFragment.EmailDialogListener {

    /**
     * These keys name both the intent extras and the entries of the extras Bundle, so the same
     * strings are read from the intent and written into the Bundle.
     */
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    private static final String EXTRA_GOOGLE_ACCESS_TOKEN = "EXTRA_GOOGLE_ACCESS_TOKEN";
    private static final String EXTRA_GOOGLE_BUNDLE = "EXTRA_GOOGLE_BUNDLE";

    /**
     * Package-private because LoadGoogleProfileTask reads its apiClient; it is null until onCreate
     * assigns it.
     */
    GooglePlusHelper googlePlusHelper;
    /**
     * Holds name, email and token for the whole flow; every getter and setter goes through it, so
     * it must be assigned before any of them run.
     */
    private Bundle extras;

    /**
     * The start event is sent before launching; a null token just leaves the extra out, and
     * onCreate then stores null.
     */
    public static void start(Activity activity, String googleAccessToken) {
        RegistrationFlowEvent event = new RegistrationFlowEvent("Registration Started");
        event.withMethodSelected("Google");
        event.send();
        Intent intent = new Intent(activity, RegisterViaGoogleActivity.class);
        if (googleAccessToken != null) {
            intent.putExtra(EXTRA_GOOGLE_ACCESS_TOKEN, googleAccessToken);
        }
        // request code under which the caller receives the registration result
        activity.startActivityForResult(intent, 1337);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // extras must exist before the setters below, because they write into it. Intent values
        // are applied only on a fresh start, so restored name, email and token are kept.
        if (savedInstanceState != null) {
            extras = savedInstanceState.getBundle(EXTRA_GOOGLE_BUNDLE);
        } else {
            extras = new Bundle();
        }
        if (savedInstanceState == null && getIntent() != null) {
            setGoogleAccessToken(getIntent().getStringExtra(EXTRA_GOOGLE_ACCESS_TOKEN));
            setName(getIntent().getStringExtra(EXTRA_NAME));
            setEmail(getIntent().getStringExtra(EXTRA_EMAIL));
        }

        BasicInfoCompleted.reset();
        AuthApi.onRegistrationStarted();
        super.onCreate(savedInstanceState);
        googlePlusHelper = GooglePlusHelper.create(this);
        // Once the Google sign-in succeeds, the profile is loaded with the signed-in account's
        // token, not the intent extra. LoadGoogleProfileTask then copies that token into extras.
        googlePlusHelper.signInListener = Optional.of(account ->
                new LoadGoogleProfileTask(RegisterViaGoogleActivity.this, account.getIdToken()).execute());
        // The listener is attached before connect, so it is already set when the client starts
        // working.
        googlePlusHelper.apiClient.connect();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // The helper reads the sign-in result from the intent.
        googlePlusHelper.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same Bundle instance is stored, and onCreate reads it back under
        // EXTRA_GOOGLE_BUNDLE.
        outState.putBundle(EXTRA_GOOGLE_BUNDLE, extras);
    }

    final String getName() {
        return extras.getString(EXTRA_NAME);
    }

    void setName(String name) {
        extras.putString(EXTRA_NAME, name);
    }

    private String getEmail() {
        return extras.getString(EXTRA_EMAIL);
    }

    final void setEmail(String mEmail) {
        extras.putString(EXTRA_EMAIL, mEmail);
    }

    final void setGoogleAccessToken(String googleAccessToken) {
        extras.putString(EXTRA_GOOGLE_ACCESS_TOKEN, googleAccessToken);
    }

    /**
     * Called by LoadGoogleProfileTask after a profile loads and again by onEmailEntered, so each
     * call rebuilds the command, repeats the phone lookup and resends the tracking events.
     */
    protected final void registerUser() {
        RegisterNewUserCommand command = new RegisterNewUserCommand();
        if (Dialogs.isActivityUsable((Context) this)) {
            getLoadingDialog().setMessage2(getString(R.string.fg_string_please_wait)).setCancelable(false);
        }
        try {
            // When the phone number cannot be parsed, the exception is only tracked and
            // command.phoneNumber stays unset; registration continues either way.
            command.phoneNumber = DeviceInformation.getPhoneNumber();
            Tracking.trackGaEvent("Registration", "RetrievedPhoneNumber", "Yes", new CustomDimension[0]);
        }
        catch (NumberParseException ex) {
            Tracking.trackGaEvent("Registration", "RetrievedPhoneNumber", "No", new CustomDimension[0]);
        }
        // With no email yet, the request is not sent here; the dialog's listener methods later
        // either retry through onEmailEntered or cancel.
        if (Strings.isEmpty(getEmail())) {
            new EmailDialogFragment().show(getSupportFragmentManager(), "EmailDialogFragment");
        } else {
            command.name = getName();
            command.email = getEmail();
            RegistrationFlowEvent event = new RegistrationFlowEvent("Registration Method Completed");
            event.withMethodSelected("Google");
            event.send();
            // The token is saved before the request is sent, so it is stored whether or not
            // registration succeeds.
            Prefs.setGpAccessToken(extras.getString(EXTRA_GOOGLE_ACCESS_TOKEN));
            command.callbacks = new RegisterNewUserCommand.Callbacks() {
                @Override
                public void onUserCreated(User user, String s) {
                    RegistrationFlowEvent event = new RegistrationFlowEvent("Basic Info Completed");
                    event.withMethodSelected("Google");
                    event.send();
                    // The loading dialog is not hidden here; onFinish does that.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onUserEmailAlreadyExists(String email) {
                    // A taken email or user name ends the flow: after the user confirms the
                    // dialog, the activity finishes with RESULT_CANCELED.
                    hideLoadingDialog();
                    String message = getString(R.string.fg_string_the_email_x_is_already_in_use, email);
                    Dialogs.createOkDialogWithListener(RegisterViaGoogleActivity.this, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                }

                @Override
                public void onUserNameAlreadyExists(String name) {
                    hideLoadingDialog();
                    String message = getString(R.string.fg_string_the_username_x_is_already_in_use, name);
                    Dialogs.createOkDialogWithListener(RegisterViaGoogleActivity.this, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                }

                @Override
                public final void handleError(Throwable t) {
                    // Unlike the duplicate cases, an error only shows a dialog and leaves the
                    // activity open without setting a result.
                    Dialogs.createErrorDialog(RegisterViaGoogleActivity.this, t);
                }

                @Override
                public void onFinish(boolean cancelled) {
                    super.onFinish(cancelled);
                    hideLoadingDialog();
                }
            };
            HttpClient.getInstance().execute(command);
        }
    }

    @Override
    public final void onEmailEntered(final String email) {
        setEmail(email);
        registerUser();
    }

    @Override
    public final void onEmailCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
