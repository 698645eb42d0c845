package com.dalviza.melribex.activity.caption;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.AddMomentsActivity;
import com.dalviza.melribex.creation.FinalizeMelribexActivity;
import com.dalviza.melribex.creation.PeopleTaggingActivity;
import com.dalviza.melribex.creation.finalize.FinalizationTracker;
import com.dalviza.melribex.creation.finalize.RenderService;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.CreationMelribexUnavailableEvent;
import com.dalviza.melribex.user.UserListAdapter;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.RichEditText;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Screen for entering a caption and tagging people; leaving it saves the caption and runs
 * finalization before the activity closes.
 */
public class CaptionActivity extends FinalizeMelribexActivity {
    private RichEditText captionEditText;
    private Switch sharingSwitch;
    private View tagPeopleButton;
    private TextView tagPeopleText;
    private View nextButton;
    private CreationMelribex melribex;
    private Optional<FinalizationTracker> finalizationTracker = Optional.empty();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_caption);
        configureToolbar(false, true);
        setTitle(R.string.fg_string_enter_caption);

        captionEditText = (RichEditText) findView(R.id.caption_edit_text);
        tagPeopleButton = findView(R.id.tagPeopleButton);
        tagPeopleText = (TextView) findView(R.id.tagPeopleText);
        nextButton = findView(R.id.next_button);

        UserListAdapter.attachTo(this, captionEditText);

        // Move cursor to end of text when the caption field gains focus
        RxView.b(captionEditText)
              .a(bindUntilEvent(ActivityEvent.DESTROY))
              .a(AndroidSchedulers.mainThread())
              .d(hasFocus -> hasFocus)
              .c(enabled -> {
                  captionEditText.setSelection(captionEditText.getText().length());
              });

        RxView.a(tagPeopleButton)
              .a(bindUntilEvent(ActivityEvent.DESTROY))
              .j()
              .a(AndroidSchedulers.mainThread())
              .f(v -> getCreationMelribex())
              .d(Optional::isPresent)
              .f(Optional::get)
              .c(melribex -> {
                  // Request code 420 must match the case in onActivityResult, or the chosen tags
                  // are dropped.
                  PeopleTaggingActivity.startForResult(this, 420, melribex.getUserTags(), melribex.getContactTags());
              });

        RxView.a(nextButton)
              .a(bindUntilEvent(ActivityEvent.DESTROY))
              .a(AndroidSchedulers.mainThread())
              .c(i -> {
                  Optional<CreationMelribex> melribexOpt = getCreationMelribex();
                  if (!melribexOpt.isPresent()) {
                      // With no melribex loaded there is nothing to save, so the failure is
                      // reported and an error is shown.
                      CreationMelribexUnavailableEvent.create().send();
                      Dialogs.showError(this, R.string.fg_string_an_unexpected_error);
                      return;
                  }

                  validateAndSave(melribexOpt.get());
              });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without storage read permission this screen cannot continue, so it closes and returns to
        // AddMomentsActivity, clearing the activities above it.
        if (!PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
            Activities.startWithTransition(this, new Intent(getApplicationContext(), AddMomentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), R.anim.fg_slide_in_from_bottom, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTracker();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
        nextButton.setVisibility(canProceed() ? View.VISIBLE : View.INVISIBLE);

        applyStyle(Styles.getToolbarStyle(this));

        return true;
    }

    @Override
    public void onBackPressed() {
        getCreationMelribex().ifPresent(this::saveCaption);
        KeyboardUtil.hideKeyboard(captionEditText);
        startFinalization();
    }

    private void saveCaption(CreationMelribex melribex) {
        melribex.setCaption(new RichText(captionEditText.getText().toString()));
        getMelribexStore().save(melribex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 420:
                    // Tags from the picker replace the existing lists rather than being merged
                    // with them.
                    final Contact[] contacts = Bundles.getArray(data.getExtras(), Contact.class, PeopleTaggingActivity.EXTRA_CONTACTS);
                    final User[] users = Bundles.getArray(data.getExtras(), User.class, PeopleTaggingActivity.EXTRA_USERS);
                    getMelribexStore().observe().c(1).c(melribex -> saveTags(contacts, users, melribex));
                    break;
            }
        }
    }

    final void saveTags(Contact[] contacts, User[] users, CreationMelribex melribex) {
        melribex.setContactTags(Arrays.asList(contacts));
        melribex.setUserTags(Arrays.asList(users));
        getMelribexStore().save(melribex);
    }

    @Override
    protected void updateViews(@NonNull Optional<CreationMelribex> oldMelribex, @NonNull CreationMelribex melribex) {
        // The text is filled only on the first load, so later store updates do not overwrite what
        // the user is typing.
        if (!oldMelribex.isPresent()) {
            // A missing caption shows as an empty field.
            captionEditText.setText(Optional.b(melribex.getCaption()).a(RichText::getText).orElse(""));
            captionEditText.setSelection(captionEditText.getText().length());
        }

        this.melribex = melribex;
        // Tagged users and contacts are counted together; 2 users and 1 contact show 3.
        int taggedCount = melribex.getUserTags().size() + melribex.getContactTags().size();
        tagPeopleText.setText(getString(R.string.fg_string_x_friends_in_this_flip, taggedCount));

        // Triggers onPrepareOptionsMenu so the next button's visibility follows canProceed.
        invalidateOptionsMenu();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-out animation replaces the default exit transition.
        overridePendingTransition(R.anim.fg_slide_out_to_right, 0);
    }

    @Override
    protected boolean isSharingEnabled() {
        return sharingSwitch.isChecked();
    }

    @Override
    public boolean isCaptionRequired() {
        return false;
    }

    private void releaseTracker() {
        // Resetting to empty makes a second call a no-op, since cancel, completion and onDestroy
        // can all reach here.
        finalizationTracker.ifPresent(FinalizationTracker::release);
        finalizationTracker = Optional.empty();
    }

    private void startFinalization() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.fg_string_processing_melribex));
        // Cancelling the dialog releases the tracker so its completion no longer closes the
        // screen.
        dialog.setOnCancelListener(this::onProgressCancelled);
        dialog.show();

        final FinalizationTracker tracker = new FinalizationTracker(this, "FG/CaptionActivity");
        finalizationTracker = Optional.a(tracker);
        // This subscription ends on pause, so a completion arriving while paused does not close
        // the activity.
        tracker.events().a()
                .a(bindUntilEvent(ActivityEvent.PAUSE))
                .j()
                .a(AndroidSchedulers.mainThread())
                .d(t -> t.isComplete())
                .c(finalizationEvent -> onFinalizationComplete(dialog, finalizationEvent));

        RenderService.start(this);
    }

    private void onProgressCancelled(DialogInterface dialog) {
        releaseTracker();
    }

    private void onFinalizationComplete(ProgressDialog dialog, FinalizationTracker.FinalizationEvent finalizationEvent) {
        releaseTracker();
        dialog.dismiss();
        // Uses the melribex last passed to updateViews, not the one from the click handler.
        CreationFlipagrams.markFinalized(melribex);
        finish();
    }

    private void validateAndSave(@NonNull CreationMelribex melribex) {
        String caption = captionEditText.getText().toString();
        // Limit is 2000 UTF-16 chars and inclusive: 2000 is accepted, 2050 shows the message with
        // 2050 and 2000 and keeps the user here.
        if (caption.length() > 2000) {
            Dialogs.showMessage(this, getString(R.string.fg_string_your_caption_is_too_long, caption.length(), 2000));
        } else {
            melribex.setCaption(new RichText(captionEditText.getText().toString()));
            getMelribexStore().save(melribex);
            KeyboardUtil.hideKeyboard(captionEditText);
            continueFinalization();
        }
    }
}
