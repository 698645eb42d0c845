/*
 * Final registration step: the user picks a username, which is filtered as it is typed, checked
 * with the server, and then sent to create the account together with the email, password and name
 * from the starting intent. start packs those three values into extras that onCreate reads back.
 * submitUsername runs the availability check, guarded by the checking flag, and a free name leads
 * to registerUser. registerUser builds the request and, on success, sends the completion events
 * and finishes the registration activities. onActivityResult also calls registerUser after request
 * code 3 returns RESULT_OK, adding the returned avatar URI.
 */
package com.dalviza.melribex.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserRegistrationRequest;
import com.dalviza.melribex.client.command.ValidateUserNameCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.metrics.events.registration.BasicInfoCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationFinishedEvent;
import com.dalviza.melribex.metrics.events.registration.UsernameCompletedEvent;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.StatusMessageView;
import com.google.i18n.phonenumbers.NumberParseException;

import rx.android.schedulers.AndroidSchedulers;

public class PickAUsernameActivity extends BaseActivity {
    private String email;
    private String password;
    private String name;
    private String avatarUri;
    private EditText usernameInput;
    private StatusMessageView statusMessage;
    private ProgressBar progressBar;
    /**
     * True while a username check is pending; submitUsername does nothing while it is set.
     */
    private boolean checking;
    private boolean hasAvatar;
    /**
     * Set by the input filter whenever it processes a change, and passed to UsernameCompletedEvent
     * as its prepopulated value.
     */
    boolean userEdited;
    /**
     * Collects failed username attempts through recordMethod and is completed with the new user's
     * id after registration.
     */
    BasicInfoCompletedEvent basicInfoEvent;

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static void start(Context context, String email, String password, String name){
        Intent intent = new Intent(context, PickAUsernameActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("name", name);
        Activities.startActivity(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_a_username_activity);
        configureActionBar(false, true);
        setTitle("");

        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
        name = getIntent().getStringExtra("name");
        usernameInput = (EditText)findViewById(R.id.name);
        statusMessage = (StatusMessageView)findViewById(R.id.status_message);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        basicInfoEvent = new BasicInfoCompletedEvent();

        usernameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitUsername();
                return true;
            }
            return false;
        });

        usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Allow only letters, digits, '-', '.' and '_' (whitespace becomes '_');
        // the first character must be a letter or a digit
        InputFilter filter = ((InputFilter) (source, start, end, dest, dstart, dend) -> {
            // Any change that passes through the filter, whether typed or pasted, marks the field
            // as edited.
            userEdited = true;
            StringBuffer buffer = new StringBuffer(source.length());
            for (int i = 0; i < source.length(); i++) {
                char c = source.charAt(i);
                // Characters placed at the very start are dropped until a letter or digit is kept.
                // For example, pasting " john doe" into an empty field gives "john_doe": the
                // leading space is dropped and the inner space becomes '_'.
                if (dstart == 0 && buffer.length() == 0) {
                    if (Character.isLetter(c) || Character.isDigit(c)) {
                        buffer.append(c);
                    } else {
                        continue;
                    }
                } else if (Character.isLetter(c) || Character.isDigit(c) || c == '-' || c == '.' ||
                        c == '_') {
                    buffer.append(c);
                } else if (Character.isWhitespace(c)) {
                    buffer.append('_');
                }
            }

            // Spans on the source are copied onto the filtered text; a plain source gets the
            // filtered string back. Either way the returned text replaces the inserted range.
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(buffer.toString());
                TextUtils.copySpansFrom((Spanned) source, start, buffer.length(), null, sp, 0);
                return sp;
            } else {
                return buffer.toString();
            }
        });
        // Limit usernames to 30 characters
        usernameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30), filter});

        statusMessage.setNeutralStatus(R.string.fg_string_you_can_change_it_anytime);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Menus.setItemVisible(menu, R.id.menu_item_next, true);
        return true;
    }

    @Override
    public final boolean handleNext() {
        submitUsername();
        return true;
    }

    @Override
    public final boolean shouldTrackEvent(){
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 returning RESULT_OK leads to registration, using the returned data
        // URI as the avatar when there is one; any other result, including a cancel, shows the
        // prompt holder again.
        if (requestCode == 3 &&
                resultCode == Activity.RESULT_OK) {
            configureActionBar(false, false);
            closeOptionsMenu();
            if(data != null && data.getData() != null) {
                avatarUri = data.getData().toString();
            }
            hasAvatar = true;
            registerUser();
        }
        else{
            findViewById(R.id.promptHolder).setVisibility(View.VISIBLE);
        }
    }

    final void submitUsername(){
        if(!checking) {
            int usernameLength = getUsername().length();
            // getUsername trims, so the length is measured on the trimmed name.
            if (usernameLength == 0) {
                statusMessage.setErrorStatus(R.string.fg_string_username_is_blank);
            }
            if (usernameLength > 0) {
                // The same trimmed value that getUsername returns.
                String tempUsername = usernameInput.getText().toString().trim();
                ValidateUserNameCommand command = new ValidateUserNameCommand();
                command.username = tempUsername;
                command.callbacks = new ValidateUserNameCommand.Callbacks() {

                    @Override
                    public final void handleError(final Throwable e) {
                        checking = false;
                        // On an error the spinner is hidden and no message is shown; the user can
                        // submit again.
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onResult(final boolean userNameIsAvailable) {
                        checking = false;
                        progressBar.setVisibility(View.INVISIBLE);
                        // A taken name shows an error and records an attempt on basicInfoEvent; a
                        // free name clears the status and goes straight to registration.
                        if (!userNameIsAvailable) {
                            statusMessage.setErrorStatus(R.string.fg_string_username_is_taken);
                            basicInfoEvent.recordMethod("Username Attempts");
                        } else {
                            new UsernameCompletedEvent().
                                    setUsernamePrepopulated(userEdited).send();
                            statusMessage.setNeutralStatus("");
                            registerUser();
                        }
                    }

                    @Override
                    public void onInvalidUsername(String errorMessage) {
                        // The server's error message is not shown; a fixed invalid-name string is
                        // used instead.
                        checking = false;
                        progressBar.setVisibility(View.INVISIBLE);
                        statusMessage.setErrorStatus(R.string.fg_string_invalid_user_name);
                    }
                };

                // Set before the request starts, so repeated taps are ignored until a callback
                // clears it.
                checking = true;
                progressBar.setVisibility(View.VISIBLE);
                HttpClient.getInstance().executeAsync(command);
            }
        }
    }

    private void registerUser() {
        // The loading dialog stays up until the response arrives, and both the success and the
        // error path hide it.
        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
        UserApi userApi = new UserApi();
        UserRegistrationRequest registrationRequest = new UserRegistrationRequest();
        registrationRequest.setName(name);
        registrationRequest.setPassword(password);
        registrationRequest.setEmail(email);
        registrationRequest.setUsername(getUsername());
        // Stays null unless onActivityResult recorded a URI.
        registrationRequest.setAvatarUri(avatarUri);
        try {
            registrationRequest.setPhoneNumber(DeviceInformation.getPhoneNumber());
        } catch (NumberParseException e) {
            // Register without a phone number
        }
        // Results are delivered on the main thread, so the callbacks can close dialogs and finish
        // activities directly.
        userApi.register(registrationRequest)
                .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                apiResponse -> {
                                    // The new user is read from the "user" key of the response
                                    // data.
                                    com.dalviza.melribex.api.user.User user = apiResponse.getData(com.dalviza.melribex.api.user.User.class, "user");
                                    hideLoadingDialog();
                                    RegistrationFinishedEvent event = new RegistrationFinishedEvent();
                                    event.eventName = "Email Registration Finished";
                                    event.send();
                                    // The event returned by setMethodCompleted on the
                                    // attempt-tracking event is the one that gets the user id and
                                    // is sent.
                                    BasicInfoCompletedEvent completedEvent = basicInfoEvent.setMethodCompleted("Email");
                                    // The completed event carries the new user's id taken from
                                    // the response.
                                    completedEvent.userId = user.getId();
                                    completedEvent.send();
                                    // Finishes this activity and those beneath it in the task that
                                    // share its affinity, ending the registration flow.
                                    ActivityCompat.finishAffinity(this);
                                },
                                error -> {
                                    hideLoadingDialog();
                                    // On failure the loading dialog closes and an error dialog is
                                    // shown; the user stays on this screen and can submit again.
                                    Dialogs.createErrorDialogWithTitle(this, error);
                                }
                        );
    }

    private String getUsername() {
        return usernameInput.getText().toString().trim();
    }
}
