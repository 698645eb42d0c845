/*
 * Collects the user's full name as a registration step, using the shared registration layout with
 * the info view hidden. Each text change is validated 100 ms after typing pauses, which enables or
 * disables the next button. A next-button click or the keyboard's done action submits: it
 * validates again, sends a completion metric and passes the trimmed name to the username step.
 * Every subscription ends when the activity is destroyed.
 */
package com.dalviza.melribex.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.metrics.events.registration.FullNameCompletedEvent;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

/**
 * A registration step to get the user's full real name.
 */
public class RegistrationRealNameActivity extends RxBaseActivity {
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


    /**
     * Builds an explicit intent with no extras; this step needs no input from earlier steps.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, RegistrationRealNameActivity.class);
        Activities.startActivity(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);
        // Must follow setContentView, because binding looks the views up in the layout just set.
        ButterKnife.bind(this);
        configureActionBar(false, true);
        setTitle("");

        promptView.setText(R.string.fg_string_full_name);
        infoView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the status line's space in the layout.
        inputStatusView.setVisibility(View.INVISIBLE);

        /* Submit when the keyboard's done action (6) is pressed */
        RxTextView.editorActions(inputEntryView).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(id -> (id == 6))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(_void -> this.submit());

        // Debouncing means a quick burst like typing "Ann" causes one validation 100 ms after the
        // last keystroke, not three.
        RxTextView.textChangeEvents(inputEntryView).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .debounce(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(_void -> this.nextButton.setEnabled(this.validateInput()));

        // throttleFirst drops clicks within 250 ms of an accepted one, so a double tap does not
        // launch the username step twice.
        RxView.clicks(nextButton).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(250L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(_void -> this.submit());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The keyboard is hidden only when some view still has focus, since its window token is
        // needed to hide it.
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focus = this.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    final void submit() {
        // Validates again because the editor-action path is not debounced and can fire before the
        // button state has caught up.
        if (this.validateInput()) {
            /* Log user full name entered event */
            new FullNameCompletedEvent().send();

            // The name is trimmed first, so "  Ann Lee " is passed on as "Ann Lee".
            RegistrationUsernameActivity.launch(this, inputEntryView.getText().toString().trim());
        }
    }

    final boolean validateInput() {
        // Whitespace-only input counts as blank. Each call also rewrites the status text, so both
        // the text watcher and submit refresh it.
        final boolean valid = !inputEntryView.getText().toString().trim().isEmpty();

        if(valid) {
            inputStatusView.setText(R.string.fg_string_this_will_show_on_your_profile);
        } else {
            inputStatusView.setText(R.string.fg_string_name_is_blank);
        }

        return valid;
    }

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }
}
