/*
 * Collects the user's full name and requires it to be non-blank after trimming. It then sends a
 * FullNameCompletedEvent and opens PickAUsernameActivity with the email, password and name. The
 * Done key and the Next menu item both go through submitName. Alongside, a Google API client for
 * the Credentials API connects; its connection callback feeds a relay whose subscriber saves the
 * email and password as a Smart Lock credential.
 */
package com.dalviza.melribex.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.credential_smart_lock.CredentialSmartLockHelper;
import com.dalviza.melribex.credential_smart_lock.SmartLockAbstractListener;
import com.dalviza.melribex.metrics.events.registration.FullNameCompletedEvent;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.StatusMessageView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;

public class WhatsYourNameActivity extends RxBaseActivity {

    private EditText nameEntry;
    private StatusMessageView statusView;

    /**
     * Turns the client's connection callback into an emission on connectedRelay, so the save runs
     * in an Rx chain that ends when the activity is destroyed.
     */
    private class SmartLockConnectionListener extends SmartLockAbstractListener {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            connectedRelay.call(null);
        }
    }

    String email;
    String password;
    GoogleApiClient googleApiClient = null;

    /**
     * A PublishRelay replays nothing, so the subscription made in onCreate must exist before the
     * client connects. With enableAutoManage, that connection starts later, at onStart.
     */
    private PublishRelay<Void> connectedRelay = PublishRelay.create();

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static void launch(Context context, String email, String password) {
        Intent intent = new Intent(context, WhatsYourNameActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        Activities.startActivity(context, intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.whats_your_name_activity);

        configureActionBar(false, true);
        setTitle("");

        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");

        nameEntry = (EditText) findViewById(R.id.name);
        statusView = (StatusMessageView) findViewById(R.id.status_message);

        // Only Done is consumed; other editor actions return false and keep their default
        // handling.
        nameEntry.setOnEditorActionListener((view, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                submitName();

                return true;
            }

            return false;
        });

        statusView.setNeutralStatus(R.string.fg_string_this_will_show_on_your_profile);

        SmartLockConnectionListener listener = new SmartLockConnectionListener();
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle, and the
        // same listener serves as both connection callback and failure listener.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) listener)
                .enableAutoManage(this, listener)
                .addApi(Auth.CREDENTIALS_API).build();

        // Once connected, offer to save the new account's credentials with Smart Lock
        connectedRelay.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The email is the credential's id, and the password comes from the intent.
                    Credential credential = new Credential.Builder(email)
                            .setPassword(password)
                            .build();
                    CredentialSmartLockHelper.saveCredential(this, googleApiClient, credential);
                });
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Returning true keeps the menu shown, with the Next item made visible.
        Menus.setVisible(menu, R.id.menu_item_next, true);

        return true;
    }

    @Override public final boolean handleNext() {
        submitName();

        return true;
    }

    /**
     * A blank name only shows the error status; otherwise the trimmed name moves on.
     */
    final void submitName() {
        if (!validateName()) {
            validateName();
        } else {
            new FullNameCompletedEvent().send();

            String name = nameEntry.getText().toString().trim();

            PickAUsernameActivity.start(this, email, password, name);
        }
    }

    private boolean validateName() {
        // A whitespace-only name counts as blank, and a valid name also puts the neutral hint back
        // over an earlier error.
        boolean nameIsValid = ! nameEntry.getText().toString().trim().isEmpty();

        if (nameIsValid) {
            statusView.setNeutralStatus(R.string.fg_string_this_will_show_on_your_profile);
        } else {
            statusView.setErrorStatus(R.string.fg_string_name_is_blank);
        }

        return nameIsValid;
    }

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }
}
