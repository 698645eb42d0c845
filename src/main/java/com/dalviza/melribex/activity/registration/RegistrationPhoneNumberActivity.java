/*
 * Submits a registration, adding a phone number if one is entered. Name, username and password
 * come from the launching Intent. The user either types a number and taps next, or picks the skip
 * menu item, which submits with no number. onCreate enables the next button only while the field
 * has text, and routes clicks to submit. submit builds the request, sets the phone number only
 * when given one, and on success sends the finished event and closes the activity stack; on
 * failure it shows an error dialog.
 */
package com.dalviza.melribex.activity.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserRegistrationRequest;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.registration.RegistrationFinishedEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.view.Menus;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RegistrationPhoneNumberActivity extends RxBaseActivity {
    @Bind(R.id.registration_next)
    View nextButton;
    @Bind(R.id.registration_info)
    View infoView;
    @Bind(R.id.registration_prompt)
    TextView promptView;
    @Bind(R.id.registration_input_status)
    TextView inputStatusView;
    @Bind(R.id.registration_input_entry)
    EditText inputEntryView;

    private String name;
    private String username;
    private String password;

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        configureActionBar(false, true);
        setTitle("");

        name = getIntent().getStringExtra(ActivityConstants.EXTRA_REAL_NAME);
        username = getIntent().getStringExtra(ActivityConstants.EXTRA_USERNAME);
        // The password arrives as an Intent extra; it is not typed on this screen.
        password = getIntent().getStringExtra(ActivityConstants.EXTRA_PASSWORD);

        inputStatusView.setVisibility(View.INVISIBLE);

        promptView.setText(R.string.fg_string_phone_number);
        infoView.setVisibility(View.GONE);

        RxTextView.textChangeEvents(inputEntryView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        // Runs 100 ms after edits settle and enables next only while the field
                        // holds at least one character. Until the first event arrives, the button
                        // keeps whatever state the layout gives it.
                        nextButton.setEnabled(inputEntryView.getText().length() > 0);
                    }
                });
        // throttleFirst keeps one click per 250 ms window, which prevents duplicate registration
        // requests from a double tap.
        RxView.clicks(nextButton)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        // The number is sent as trimmed text, with no format check here.
                        String input = inputEntryView.getText().toString().trim();
                        submit(input);
                    }
                });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Makes the skip item visible, and it is what leads to handleSkip.
        Menus.setItemVisible(menu, R.id.menu_item_skip, true);

        return true;
    }

    @Override
    public final boolean handleSkip() {
        // Skipping submits the registration with a null phone number.
        submit(null);

        return true;
    }

    /**
     * Shared by the next-button click and by skip. A null phoneNumber means the request carries no
     * number.
     */
    private void submit(@Nullable String phoneNumber) {
        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));

        UserApi api = new UserApi();
        final UserRegistrationRequest regReq = new UserRegistrationRequest();
        regReq.setName(name);
        regReq.setPassword(password);
        regReq.setUsername(username);
        // The phone number is set only when it is non-null, so skip leaves that request field
        // unset.
        Optional.ofNullable(phoneNumber).ifPresent(new Consumer<String>() {
            @Override
            public void accept(String phoneNumber) {
                regReq.setPhoneNumber(phoneNumber);
            }
        });
        // Callbacks run on the main thread because they dismiss the dialog and finish activities.
        api.register(regReq)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ApiResponse>() {
                    @Override
                    public void call(ApiResponse apiResponse) {
                        // The user object is read from the response but not used.
                        apiResponse.getData(User.class, "user");
                        hideLoadingDialog();
                        RegistrationFinishedEvent finishedEvent = new RegistrationFinishedEvent();
                        finishedEvent.eventName = "Email Registration Finished";
                        finishedEvent.send();

                        // Finishes this activity and those below it that share its affinity,
                        // ending the registration flow.
                        ActivityCompat.finishAffinity(RegistrationPhoneNumberActivity.this);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure, the screen stays open with the entered number and shows an
                        // error dialog, so the user can try again.
                        hideLoadingDialog();
                        Dialogs.createErrorDialogWithTitle(RegistrationPhoneNumberActivity.this, throwable);
                    }
                });
    }
}
