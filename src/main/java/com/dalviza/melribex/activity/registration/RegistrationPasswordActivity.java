/*
 * Collects a password on a registration screen and submits the registration. onCreate reads the
 * name, username and attempt count from the launching Intent, then subscribes to two streams. Text
 * edits hide the status line. Clicks on the next button validate the trimmed password and, when it
 * has at least six characters, send a UserRegistrationRequest through UserApi. Both subscriptions
 * end when the activity is destroyed. updateInputStatus drives the status line and the entry icon
 * from a static table keyed by status string. On success, analytics events are sent and
 * finishAffinity closes the activity stack.
 */
package com.dalviza.melribex.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserRegistrationRequest;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.registration.BasicInfoCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationFinishedEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.KeyboardUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Registration step that asks for a password, validates it and submits the registration.
 */
public class RegistrationPasswordActivity extends RxBaseActivity {
    /**
     * Key for the attempt-count extra, built through ActivityConstants.extraName. start writes it
     * and onCreate reads it, so both must use this same constant.
     */
    private static final String usernameAttemptsKey = ActivityConstants.extraName("USERNAME_ATTEMPTS");
    @Bind(R.id.registration_next)
    View nextButton;
    @Bind(R.id.registration_info)
    TextView infoView;
    @Bind(R.id.registration_prompt)
    TextView promptView;
    @Bind(R.id.registration_input_status)
    TextView inputStatusView;
    @Bind(R.id.registration_input_entry)
    EditText inputEntryView;
    /**
     * Copied from the Intent extras in onCreate. name and username go into the registration
     * request, while usernameAttempts only goes into the analytics event.
     */
    String name;
    String username;
    int usernameAttempts;

    /**
     * Launches this screen with the three values it needs. name and username are stored under the
     * shared ActivityConstants keys that onCreate reads back.
     */
    public static void start(Context context, String name, String username, int usernameAttempts) {
        Intent intent = new Intent(context, RegistrationPasswordActivity.class);
        intent.putExtra(ActivityConstants.EXTRA_REAL_NAME, name);
        intent.putExtra(ActivityConstants.EXTRA_USERNAME, username);
        intent.putExtra(usernameAttemptsKey, usernameAttempts);
        Activities.startActivity(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);
        // Must follow setContentView so the binder can find the views in the layout; every field
        // access below depends on it.
        ButterKnife.bind(this);
        configureActionBar(false, true);
        setTitle("");

        name = getIntent().getStringExtra(ActivityConstants.EXTRA_REAL_NAME);
        username = getIntent().getStringExtra(ActivityConstants.EXTRA_USERNAME);
        // If the caller did not pass an attempt count, it defaults to 1.
        usernameAttempts = getIntent().getIntExtra(usernameAttemptsKey, 1);

        promptView.setText(R.string.fg_string_password);
        infoView.setText(R.string.fg_string_terms_of_service);
        // Without LinkMovementMethod, links in the terms-of-service text would not respond to
        // taps.
        infoView.setMovementMethod(LinkMovementMethod.getInstance());
        inputStatusView.setVisibility(View.INVISIBLE);
        // The password variation masks the typed characters.
        inputEntryView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // After each edit has settled for 100 ms, the status line is hidden so an old error does
        // not stay while the user retypes. debounce emits off the main thread, which is why
        // observeOn(mainThread) must come before the views are touched.
        RxTextView.textChangeEvents(inputEntryView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        updateInputStatus("clear");
                    }
                });
        // The button is enabled regardless of the field's content, so an empty password reaches
        // the click handler and is reported there as "empty".
        nextButton.setEnabled(true);
        // throttleFirst passes only the first click in each 250 ms window, so a quick double tap
        // sends one registration instead of two.
        RxView.clicks(nextButton)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        boolean submitIt = false;

                        updateInputStatus("clear");
                        // Trimming means surrounding spaces do not count toward the length. For
                        // example, "  abc12  " becomes "abc12", length 5, which gives "too_short";
                        // "abc123" has length 6 and passes.
                        String password = inputEntryView.getText().toString().trim();
                        if (password.length() == 0) {
                            updateInputStatus("empty");
                        }
                        else if (password.length() < 6) {
                            updateInputStatus("too_short");
                        }
                        else {
                            submitIt = true;
                            updateInputStatus("valid");
                        }

                        if (submitIt) {
                            // The loading dialog stays up until one of the two register callbacks
                            // calls hideLoadingDialog.
                            getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
                            UserApi api = new UserApi();
                            UserRegistrationRequest regReq = new UserRegistrationRequest();
                            regReq.setName(name);
                            regReq.setPassword(inputEntryView.getText().toString().trim());
                            regReq.setUsername(username);
                            try {
                                // If the device number cannot be parsed, the exception is
                                // swallowed and the request goes out without a phone number.
                                regReq.setPhoneNumber(DeviceInformation.getPhoneNumber());
                            } catch (NumberParseException e) {
                                // registration continues without a phone number
                            }
                            // Callbacks are moved to the main thread because both of them touch
                            // dialogs and views.
                            api.register(regReq)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<ApiResponse>() {
                                        @Override
                                        public void call(ApiResponse apiResponse) {
                                            // The returned user is needed only for its id on the
                                            // basic-info analytics event.
                                            User user = apiResponse.getData(User.class, "user");

                                            hideLoadingDialog();

                                            RegistrationFinishedEvent finishedEvent = new RegistrationFinishedEvent();
                                            finishedEvent.eventName = "Email Registration Finished";
                                            finishedEvent.send();
                                            BasicInfoCompletedEvent basicInfoEvent = new BasicInfoCompletedEvent()
                                                    .setMethodCompleted("Email");
                                            // Carries the attempt count passed in through start
                                            // into the analytics properties.
                                            basicInfoEvent.properties.put("Username Attempts", usernameAttempts);
                                            basicInfoEvent.userId = user.getId();
                                            basicInfoEvent.send();

                                            // Dismiss the keyboard.
                                            KeyboardUtil.hideKeyboard(inputEntryView);

                                            // Finishes this activity and the activities below it
                                            // in the same task that share its affinity, ending the
                                            // registration flow.
                                            ActivityCompat.finishAffinity(RegistrationPasswordActivity.this);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // On failure, the user stays on this screen with the
                                            // entered password and sees an error dialog built from
                                            // the throwable.
                                            hideLoadingDialog();
                                            Dialogs.createErrorDialogWithTitle(RegistrationPasswordActivity.this, throwable);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Maps each status key to an icon, text and color resource id, where -1 means none. The map is
     * static, filled once by the block below, and shared by every instance.
     */
    private final static Map<String, InputStatusValues> inputStatusValues = new HashMap<>();
    static {
        // First the ones which are not an error (valid or clear); all of these have -1 for the text
        // to display.
        inputStatusValues.put("clear", new InputStatusValues(-1,                                -1,                                                -1));
        // "valid" has only an icon. Its color therefore stays 0, and 0 is what updateInputStatus
        // passes as the tint.
        inputStatusValues.put("valid", new InputStatusValues(R.drawable.fg_accept_icon,         -1,                                                -1));
        // Then the error states; all of these have a text color.
        inputStatusValues.put("too_short", new InputStatusValues(R.drawable.fg_icon_not_available, R.string.fg_string_err_your_password_must_be_at_least_6_chars,    R.color.fg_color_unavailable_red));
        inputStatusValues.put("empty", new InputStatusValues(R.drawable.fg_icon_not_available, R.string.fg_string_err_you_must_enter_a_password,                           R.color.fg_color_unavailable_red));
    }

    /**
     * Updates the input status part of the screen, based on a lookup in inputStatusValues which uses
     * inputStatus as a key.
     *
     * @param inputStatus The new status to display
     */
    private void updateInputStatus(String inputStatus) {
        // "clear" only hides the status line and changes nothing else.
        if (inputStatus.equals("clear")) {
            inputStatusView.setVisibility(View.INVISIBLE);
        }
        else {
            // "valid" leaves the visibility as it is. The click handler always sets "clear" just
            // before, so the line stays hidden and only the entry icon changes.
            if (!inputStatus.equals("valid")) {
                inputStatusView.setVisibility(View.VISIBLE);
            }

            // The lookup returns null for a key missing from the table; every call in this class
            // uses one of the four keys put in the static block.
            InputStatusValues params = inputStatusValues.get(inputStatus);
            int color = 0;
            // Each -1 entry falls back to a neutral value: color 0, empty text, or no icon. For
            // "too_short" all three are set, so the red color is used both for the text and as the
            // icon tint.
            if (params.colorRes != -1) {
                color = ContextCompat.getColor(this, params.colorRes);
            }
            String text = "";
            if (params.textRes != -1) {
                text = getString(params.textRes);
            }
            Drawable icon = null;
            if (params.iconRes != -1) {
                icon = Graphics.getTintedDrawable(params.iconRes, color);
            }
            inputStatusView.setText(text);
            inputStatusView.setTextColor(color);
            // The icon goes in the end slot of the entry field, the right side in left-to-right
            // layouts. A null icon removes any icon shown there.
            inputEntryView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
        }
    }

}
