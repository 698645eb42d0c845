/*
 * Collects the caption, people tags and sharing choice for a draft melribex and then finalizes it,
 * or, when opened through start, edits the caption of an already uploaded post on the server. In
 * the creation flow the draft arrives through onMelribexSet, is mirrored in the form, and is saved
 * back through creationApi whenever the caption or tags change. Next or Back hands the draft to
 * FinalizationService, and a FinalizationTracker waits for its finished event before the draft is
 * removed and the screen closes. The edit flow, chosen by editedMelribexId being non-null, skips
 * the draft, tagging, sharing and finalization entirely.
 */
package com.dalviza.melribex.activity.caption;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.AddMomentsActivity;
import com.dalviza.melribex.creation.FinalizeMelribexActivity;
import com.dalviza.melribex.creation.PeopleTaggingActivity;
import com.dalviza.melribex.creation.finalize.FinalizationTracker;
import com.dalviza.melribex.creation.finalize.FinalizationService;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.CreationMelribexUnavailableEvent;
import com.dalviza.melribex.user.UserListAdapter;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.RichEditText;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;

public class CaptionActivity extends FinalizeMelribexActivity {
    private RichEditText captionEditText;
    private Switch sharingSwitch;
    private View tagPeopleButton;
    private TextView tagPeopleText;
    private View nextButton;
    /**
     * The draft last passed to onMelribexSet, and null until then; onFinalizationComplete removes
     * the draft with this id.
     */
    private CreationMelribex melribex;
    /**
     * Present only while a finalization is awaited; releaseTracker unregisters it and resets it to
     * empty.
     */
    private Optional<FinalizationTracker> finalizationTracker = Optional.empty();

    private static final String EXTRA_EDIT_MELRIBEX_ID = ActivityConstants.extraName("EDIT_MELRIBEX_ID");
    private static final String EXTRA_EDIT_CAPTION = ActivityConstants.extraName("EDIT_CAPTION");
    /** The cloud id of an uploaded post whose caption is edited here, or null in the creation flow. */
    private String editedMelribexId;

    /**
     * Opens the screen on the caption of an uploaded post; Next saves the new caption on the
     * server and closes the screen.
     */
    public static void start(Context context, com.dalviza.melribex.model.Melribex melribex) {
        // A post without a caption opens with an empty field rather than a null extra.
        RichText caption = melribex.getCaption();
        Intent intent = new Intent(context, CaptionActivity.class)
                .putExtra(EXTRA_EDIT_MELRIBEX_ID, melribex.getCloudId())
                .putExtra(EXTRA_EDIT_CAPTION, caption != null ? caption.getText() : "");
        Activities.startActivity(context, intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_caption);
        configureActionBar(false, true);
        setTitle(R.string.fg_string_enter_caption);

        captionEditText = (RichEditText) findTypedView(R.id.caption_edit_text);
        tagPeopleButton = findTypedView(R.id.tagPeopleButton);
        tagPeopleText = (TextView) findTypedView(R.id.tagPeopleText);
        nextButton = findTypedView(R.id.next_button);
        sharingSwitch = (Switch) findTypedView(R.id.sharing_switch);

        // An intent that did not come from start carries no such extra, so this is null and the
        // creation flow is used.
        editedMelribexId = getIntent().getStringExtra(EXTRA_EDIT_MELRIBEX_ID);
        if (editedMelribexId != null) {
            // An uploaded post: its caption is edited, and there is nobody to tag or share with.
            captionEditText.setText(getIntent().getStringExtra(EXTRA_EDIT_CAPTION));
            tagPeopleButton.setVisibility(View.GONE);
            sharingSwitch.setVisibility(View.GONE);
        }

        UserListAdapter.createPopup(this, captionEditText);

        // Move cursor to end of text when the caption field gains focus
        RxView.focusChanges(captionEditText)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .filter(hasFocus -> hasFocus)
              .subscribe(enabled -> {
                  // Without this the cursor would land wherever the tap placed it, not after the
                  // existing caption.
                  captionEditText.setSelection(captionEditText.getText().length());
              });

        // The click only opens tagging once a draft is loaded; onBackpressureLatest keeps just the
        // newest click when clicks arrive faster than they are handled.
        RxView.clicks(tagPeopleButton)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .onBackpressureLatest()
              .observeOn(AndroidSchedulers.mainThread())
              .map(v -> currentMelribex)
              .filter(Optional::isPresent)
              .map(Optional::get)
              .subscribe(melribex -> {
                  // Request code 420 is the one onActivityResult matches to read back the chosen
                  // tags.
                  PeopleTaggingActivity.startForResult(this, 420, melribex.getUserTags(), melribex.getContactTags());
              });

        RxView.clicks(nextButton)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(i -> {
                  // The edit flow never looks at the draft, so it works even though no draft is
                  // ever loaded.
                  if (editedMelribexId != null) {
                      saveEditedCaption();
                      return;
                  }
                  Optional<CreationMelribex> melribexOpt = currentMelribex;
                  if (!melribexOpt.isPresent()) {
                      // With no melribex loaded there is nothing to save, so the failure is
                      // reported and an error is shown.
                      new CreationMelribexUnavailableEvent().send();
                      Dialogs.createMessageDialogByResId(this, R.string.fg_string_an_unexpected_error);
                      return;
                  }

                  validateAndSave(melribexOpt.get());
              });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the creation flow needs storage access; without it the screen closes and the moment
        // picker is brought to the front, clearing the activities above it.
        if (editedMelribexId == null && !PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
            Activities.startActivityWithTransition(this, new Intent(getApplicationContext(), AddMomentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), R.anim.fg_slide_in_from_bottom, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps a pending tracker from outliving the activity.
        releaseTracker();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // INVISIBLE rather than GONE keeps the layout stable while Next waits for the first draft
        // to load.
        nextButton.setVisibility(editedMelribexId != null || currentMelribex.isPresent() ? View.VISIBLE : View.INVISIBLE);

        tintMenuItems(menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        if (editedMelribexId != null) {
            // Leaving the edit of an uploaded post keeps its caption as it was.
            KeyboardUtil.hideKeyboard(captionEditText);
            finish();
            return;
        }
        // Back in the creation flow keeps the typed caption on the draft and then finalizes, just
        // as Next does.
        currentMelribex.ifPresent(this::saveCaption);
        KeyboardUtil.hideKeyboard(captionEditText);
        startFinalization();
    }

    private void saveCaption(CreationMelribex melribex) {
        melribex.setCaption(new RichText(captionEditText.getText().toString()));
        creationApi.saveMelribex(melribex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 420:
                    // A missing extra becomes an empty array, so the draft's tags of that kind are
                    // cleared rather than left as before.
                    final Contact[] contacts = Bundles.getArray(data.getExtras(), Contact.class, PeopleTaggingActivity.EXTRA_CONTACTS, new Contact[0]);
                    final User[] users = Bundles.getArray(data.getExtras(), User.class, PeopleTaggingActivity.EXTRA_USERS, new User[0]);
                    // take(1) applies the tags to the relay's current draft once and then ends the
                    // subscription.
                    melribexRelay.take(1).subscribe(melribex -> saveTags(contacts, users, melribex));
                    break;
            }
        }
    }

    /**
     * Both tag lists are replaced whole, not merged; for example, returning one user and no
     * contacts leaves exactly that user tagged.
     */
    final void saveTags(Contact[] contacts, User[] users, CreationMelribex melribex) {
        melribex.setContactTags(Arrays.asList(contacts));
        melribex.setUserTags(Arrays.asList(users));
        creationApi.saveMelribex(melribex);
    }

    @Override
    protected void onMelribexSet(@NonNull Optional<CreationMelribex> oldMelribex, @NonNull CreationMelribex melribex) {
        // The text is filled only on the first load, so later store updates do not overwrite what
        // the user is typing. An uploaded post being edited keeps its own caption.
        if (!oldMelribex.isPresent() && editedMelribexId == null) {
            captionEditText.setText(Optional.ofNullable(melribex.getCaption()).map(RichText::getText).orElse(""));
            captionEditText.setSelection(captionEditText.getText().length());
        }

        this.melribex = melribex;
        // For example, 2 tagged users and 1 tagged contact show a count of 3.
        int taggedCount = melribex.getUserTags().size() + melribex.getContactTags().size();
        tagPeopleText.setText(getString(R.string.fg_string_x_friends_in_this_flip, taggedCount));

        // This reruns onPrepareOptionsMenu, which reveals Next now that a draft is present.
        invalidateOptionsMenu();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the permission and finalization paths, slides out to the right.
        overridePendingTransition(0, R.anim.fg_slide_out_to_right);
    }

    protected boolean isSharingEnabled() {
        return sharingSwitch.isChecked();
    }

    /**
     * The finished post is published when sharing is switched on.
     */
    @Override
    protected boolean shouldPublish() {
        return isSharingEnabled();
    }

    public boolean isCaptionRequired() {
        // An empty caption is accepted.
        return false;
    }

    private void releaseTracker() {
        finalizationTracker.ifPresent(FinalizationTracker::unregister);
        finalizationTracker = Optional.empty();
    }

    /**
     * Without a draft there is nothing to finalize, so the screen just closes.
     */
    private void startFinalization() {
        if (!currentMelribex.isPresent()) {
            finish();
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.fg_string_processing_melribex));
        // Cancelling the dialog only stops waiting for the result; it does not stop the service
        // started below.
        dialog.setOnCancelListener(this::onProgressCancelled);
        dialog.show();

        // The tracker is registered before the service starts, so a finished event sent quickly is
        // not missed.
        final FinalizationTracker tracker = new FinalizationTracker(this);
        tracker.register();
        finalizationTracker = Optional.of(tracker);
        tracker.events.asObservable()
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(t -> FinalizationTracker.FinishedEvent.class.isInstance(t))
                .subscribe(finalizationEvent -> onFinalizationComplete(dialog, finalizationEvent));

        // The service is given the draft's id, not the draft, so the draft must already be saved,
        // which saveCaption and validateAndSave do first.
        currentMelribex.ifPresent(current -> FinalizationService.startFinalization(this, current.getId(), null));
    }

    private void onProgressCancelled(DialogInterface dialog) {
        releaseTracker();
    }

    private void onFinalizationComplete(ProgressDialog dialog, FinalizationTracker.FinalizationEvent finalizationEvent) {
        // The tracker is released before anything else, so no further event reaches this screen.
        releaseTracker();
        dialog.dismiss();
        // The melribex last passed to onMelribexSet is the one finalized; it is now the post, so it
        // is no longer kept as the current draft.
        creationApi.removeMelribex(melribex.getId());
        finish();
    }

    private void validateAndSave(@NonNull CreationMelribex melribex) {
        String caption = captionEditText.getText().toString();
        // The limit counts UTF-16 chars; a 2001-char caption shows the dialog with 2001 and 2000
        // and nothing is saved or finalized.
        if (caption.length() > 2000) {
            Dialogs.createMessageDialog(this, getString(R.string.fg_string_your_caption_is_too_long, caption.length(), 2000));
        } else {
            // The caption is stored on the draft and saved before finalization so the service
            // reads the final text.
            melribex.setCaption(new RichText(captionEditText.getText().toString()));
            creationApi.saveMelribex(melribex);
            KeyboardUtil.hideKeyboard(captionEditText);
            startFinalization();
        }
    }

    /**
     * Saves the edited caption of an uploaded post on the server, then closes the screen. The
     * same length limit as in the creation flow applies.
     */
    private void saveEditedCaption() {
        final String caption = captionEditText.getText().toString();
        if (caption.length() > 2000) {
            // The screen stays open so the user can shorten the caption and try again.
            Dialogs.createMessageDialog(this, getString(R.string.fg_string_your_caption_is_too_long, caption.length(), 2000));
            return;
        }
        KeyboardUtil.hideKeyboard(captionEditText);
        // On success the screen closes; on failure the error is shown and the screen stays open
        // for another try, and the request is dropped if the activity is destroyed first.
        new MelribexApi(this).editCaption(editedMelribexId, caption)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> finish(), error -> RxErrors.showError(this, error));
    }
}
