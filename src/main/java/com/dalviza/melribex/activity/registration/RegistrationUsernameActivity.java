/*
 * Runs the username step of registration. A character filter shapes the name as it is typed, and a
 * debounced check asks the server whether it is available and shows the answer beside the field.
 * Next or the keyboard's Done key runs the check once more through validateUsername; on success it
 * opens the password step with the email and the name. Both checks share the validating flag, so
 * Next does nothing while any check is in flight. Every subscription ends when the activity is
 * destroyed.
 */
package com.dalviza.melribex.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.client.command.ValidateUserNameCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.metrics.events.registration.BasicInfoCompletedEvent;
import com.dalviza.melribex.metrics.events.registration.UsernameCompletedEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Graphics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class RegistrationUsernameActivity extends RxBaseActivity {

    @Bind(R.id.registration_next)
    View nextButton;

    @Bind(R.id.registration_info)
    View infoView;

    @Bind(R.id.registration_prompt)
    TextView promptView;

    @Bind(R.id.registration_input_status)
    TextView inputStatusView;

    @Bind(R.id.registration_input_entry)
    EditText inputEntry;

    @Bind(R.id.registration_progress_bar)
    ProgressBar progressBar;

    /**
     * True while any availability request is in flight, whether it came from the typing check or
     * from validateUsername. validateUsername returns early while this is set. The request that set
     * it must clear it in every callback path; a request started while it was set leaves it alone.
     */
    boolean validating;
    /**
     * The input filter sets this on every edit it handles, including deletions and text set in
     * code, and nothing resets it. Its value is sent as the prepopulated flag of
     * UsernameCompletedEvent.
     */
    boolean inputChanged;
        private String email;
        /**
         * Created in onCreate. Each taken result from either check calls recordMethod on it with
         * "Username Attempts".
         */
        BasicInfoCompletedEvent basicInfoEvent;

    /**
     * The email goes under EXTRA_REAL_NAME, the same key onCreate reads it from, so the two must
     * change together.
     */
    public static void launch(Context context, String email) {
        Intent intent = new Intent(context, RegistrationUsernameActivity.class);
        intent.putExtra(ActivityConstants.EXTRA_REAL_NAME, email);
        Activities.startActivity(context, intent);
    }
    private int source = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        ButterKnife.bind(this);

        configureActionBar(false, true);
        setTitle("");
        
        email = getIntent().getStringExtra(ActivityConstants.EXTRA_REAL_NAME);
        promptView.setText(R.string.fg_string_username);
        infoView.setVisibility(View.GONE);

        basicInfoEvent = new BasicInfoCompletedEvent();
        
        // Pressing Done on the keyboard takes the same path as the Next button.
        RxTextView.editorActions(inputEntry)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .filter(integer -> integer == EditorInfo.IME_ACTION_DONE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( event -> validateUsername() );

        // A short 100 ms debounce keeps Next and the status line in step with whether the field is
        // empty, ahead of the slower availability check.
        RxTextView.textChangeEvents(inputEntry)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .debounce(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( event -> {
                boolean isEnabled = inputEntry.getText().length() > 0;

                inputStatusView.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
                nextButton.setEnabled(isEnabled);

            });

        // Checks availability 750 ms after the last edit, so a burst of typing sends one request.
        // Example: typing "ab" and pausing sends one check for "ab", while an emptied field shows
        // the empty status instead.
        RxTextView.textChangeEvents(inputEntry)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .debounce(750, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( event -> {
                if (inputEntry.getText().length() > 0) {
                    String username = inputEntry.getText().toString();

                    ValidateUserNameCommand command = new ValidateUserNameCommand();

                    command.username = username;

                    // A request takes ownership of the flag only if it finds the flag clear.
                    // Example: if Next already started a request, validating is true, so this
                    // check gets ownsFlag false. Its callbacks then leave the flag to Next's
                    // request, which clears it itself.
                    final boolean ownsFlag = !validating;

                    command.callbacks = new ValidateUserNameCommand.Callbacks() {
                        @Override public void onResult(boolean result) {
                            if (ownsFlag) validating = false;
                            progressBar.setVisibility(View.INVISIBLE);

                            // A false result means the name is taken, so the status shows the
                            // taken message and the attempt is counted.
                            if (! result) {
                                showInputStatus("unavailable");

                                basicInfoEvent.recordMethod("Username Attempts");
                            } else {
                                // An available name only reports the completed event here; moving
                                // on still needs Next or Done.
                                new UsernameCompletedEvent()
                                    .setUsernamePrepopulated(inputChanged)
                                    .send();

                                showInputStatus("available");
                            }
                        }

                        @Override public void onInvalidUsername(String username) {
                            if (ownsFlag) validating = false;
                            progressBar.setVisibility(View.INVISIBLE);

                            showInputStatus("invalid");
                        }

                        @Override public final void handleError(Throwable e) {
                            if (ownsFlag) validating = false;
                            progressBar.setVisibility(View.INVISIBLE);

                            showInputStatus("error");
                        }
                    };

                    // Setting the flag holds off validateUsername until this request answers. When
                    // ownsFlag is false the flag was already true, so this write changes nothing.
                    validating = true;
                    progressBar.setVisibility(View.VISIBLE);
                    showInputStatus("checking");

                    HttpClient.getInstance().executeAsync(command);
                } else {
                    showInputStatus("empty");
                }
            });

        // throttleFirst keeps the first tap and drops further taps for 250 ms, so a double tap
        // sends one request.
        RxView.clicks(nextButton)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Void) -> validateUsername());

        inputEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // LengthFilter runs before the character filter, so the character filter only sees what
        // fits within 30 characters.
        inputEntry.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(30),
            // The first character must be a letter or digit; after that '-', '.' and '_' are allowed too,
            // and whitespace is turned into '_'.
            (CharSequence source, int start, int end, Spanned dst, int dstart, int dend) -> {
                inputChanged = true;
                StringBuffer buffer = new StringBuffer(source.length());
                for (int i = 0; i < source.length(); i++) {
                    char c = source.charAt(i);
                    // Characters placed at the very start are dropped until a letter or digit is
                    // kept; whitespace there is dropped, not turned into '_'.
                    // Example: typing " a b" into an empty field yields "a_b".
                    if (dstart == 0 && buffer.length() == 0) {
                        if (Character.isLetter(c) || Character.isDigit(c))
                            buffer.append(c);
                    }
                    else {
                        // Example: pasting "x y!" after existing text inserts "x_y", because the
                        // space becomes '_' and '!' is dropped.
                        if (Character.isLetter(c) || Character.isDigit(c) ||
                            c == '-' || c == '.' || c == '_') {
                            buffer.append(c);
                        }
                        else if (Character.isWhitespace(c))
                            buffer.append('_');
                    }
                }

                CharSequence filtered;
                // When the source carries spans, the cleaned text is rebuilt as a SpannableString
                // and the source's spans are copied onto it.
                if (source instanceof Spanned) {
                    SpannableString ss = new SpannableString(buffer.toString());
                    TextUtils.copySpansFrom((Spanned) source, start, buffer.length(), null, ss, 0);
                    filtered = ss;
                }
                else {
                    filtered = buffer.toString();
                }
                // A value is returned even when nothing changed, so the field always takes the
                // filtered text in place of the raw input.
                return filtered;
            }});

        showInputStatus("empty");
    }

    /**
     * Looks up the status by key and applies its text and color to the status line. It also puts a
     * matching tinted icon at the end of the input field, and a -1 resource means no text or no
     * icon. The key must be one of the six entries in inputStatuses, because the config is used
     * without a null check.
     */
    private void showInputStatus(String key) {
        InputStatusValues config = inputStatuses.get(key);

        int color = ContextCompat.getColor(this, config.colorRes);
        String text = (config.textRes != -1 ? getString(config.textRes) : "");

        inputStatusView.setText(text);
        inputStatusView.setTextColor(color);
        Drawable icon = (config.iconRes != -1 ? Graphics.getTintedDrawable(config.iconRes, color) : null);
        inputEntry.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * Maps each status key used by showInputStatus to its icon, text and color resources, in that
     * argument order. "checking" has no icon, and "empty" has neither icon nor text.
     */
    private static final Map<String, InputStatusValues> inputStatuses = new HashMap<>();
    static {
        inputStatuses.put("checking", new InputStatusValues(
            -1,
            R.string.fg_string_checking_availability,
            R.color.fg_color_light_grey_97_text));
        inputStatuses.put("available", new InputStatusValues(
            R.drawable.fg_accept_icon,
            R.string.fg_string_available,
            R.color.fg_color_green_checkmark));
        inputStatuses.put("invalid", new InputStatusValues(
            R.drawable.fg_icon_not_available,
            R.string.fg_string_invalid_user_name,
            R.color.fg_color_yellow));
        inputStatuses.put("unavailable", new InputStatusValues(
            R.drawable.fg_icon_not_available,
            R.string.fg_string_username_has_been_taken,
            R.color.fg_color_unavailable_red));
        inputStatuses.put("error", new InputStatusValues(
            R.drawable.fg_icon_not_available,
            R.string.fg_string_error_unexpected,
            R.color.fg_color_unavailable_red));
        inputStatuses.put("empty", new InputStatusValues(
            -1,
            -1,
            R.color.fg_color_light_grey_97_text));
    }

    @Override public final boolean shouldTrackEvent () { return false; }

    /**
     * Unlike the typing check, this writes its messages straight to the status text, leaving the
     * color and field icon from the last status. It does nothing while any request is in flight,
     * so a tap in that window is dropped, not queued.
     */
    final void validateUsername() {
        if (validating) {
            return;
        }

        // Trimming makes a whitespace-only entry count as blank, which shows the blank message and
        // sends no request.
        int length = inputEntry.getText().toString().trim().length();

        if (length == 0) {
            inputStatusView.setText(R.string.fg_string_username_is_blank);
        }

        if (length > 0) {
            String username = inputEntry.getText().toString().trim();

            ValidateUserNameCommand command = new ValidateUserNameCommand();

            command.username = username;

            command.callbacks = new ValidateUserNameCommand.Callbacks() {
                @Override public void onResult(boolean result) {
                    validating = false;
                    progressBar.setVisibility(View.INVISIBLE);

                    if (! result) {
                        inputStatusView.setText(R.string.fg_string_username_is_taken);

                        basicInfoEvent.recordMethod("Username Attempts");
                    } else {
                        new UsernameCompletedEvent()
                            .setUsernamePrepopulated(inputChanged)
                            .send();

                        inputStatusView.setText("");

                        // Passes on the trimmed name together with the email read in onCreate and
                        // source, which nothing in this class assigns.
                        RegistrationPasswordActivity.start(RegistrationUsernameActivity.this, email, username,source);
                    }
                }

                @Override public void onInvalidUsername(String username) {
                    validating = false;
                    progressBar.setVisibility(View.INVISIBLE);

                    inputStatusView.setText(R.string.fg_string_invalid_user_name);
                }

                @Override public final void handleError(Throwable e) {
                    validating = false;
                    progressBar.setVisibility(View.INVISIBLE);

                    inputStatusView.setText(R.string.fg_string_error_unexpected);
                }
            };

            // This request always owns the flag, because it starts only when the flag is clear.
            validating = true;
            progressBar.setVisibility(View.VISIBLE);

            HttpClient.getInstance().executeAsync(command);
        }
    }
}
