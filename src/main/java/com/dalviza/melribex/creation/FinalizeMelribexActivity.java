/*
 * Tracks a melribex's finalization through a FinalizationTracker, mirrors its events in a progress
 * dialog, and then hands the finished melribex on. onResume either hands off a melribex already
 * found in Prefs or calls startTracking, which registers a tracker and subscribes to its events.
 * onPause and onDestroy release the tracker, and onPause also drops the dialog, so each resume
 * begins with a fresh tracker and subscription. The event stream updates the dialog and the
 * rendering and uploading flags on the main thread. It stops at the first error and passes a
 * FinishedEvent's melribex to finishWithMelribex unless the activity is paused. lastProgress and
 * progressCanShow survive recreation through the saved-instance bundle.
 */
package com.dalviza.melribex.creation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.creation.finalize.FinalizationService;
import com.dalviza.melribex.creation.finalize.FinalizationTracker;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.RatingPromptDialog;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.ActivityPausedWhileRenderingEvent;
import com.dalviza.melribex.metrics.events.creation.ActivityPausedWhileUploadingEvent;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorOnBackpressureBuffer;

/**
 * Shows finalization progress in a single progress dialog. Step 1 is rendering and step 3 is
 * uploading. When a finished melribex arrives, this activity hands off to
 * FinishMelribexAfterFinalizationActivity; subclasses choose publishing through shouldPublish().
 */
public abstract class FinalizeMelribexActivity extends AbstractCreationActivity {
    /**
     * Created by the first event that arrives while not paused, and set back to null on dismissal
     * so that a later event builds a fresh dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Whole percent from 0 to 100 of the current step's progress, shared by steps 1 and 3; it is
     * saved in onSaveInstanceState and shown again when step 1 starts.
     */
    int lastProgress = 0;
    boolean paused = false;
    /**
     * Gate for the whole event stream: while it is false, startTracking's filter drops every
     * event. Only restoreState assigns it, from the bundle it reads, with false as the default.
     */
    boolean progressCanShow = false;
    FinalizationTracker tracker;
    /**
     * Set by the first step-3 progress event that reaches 100 and cleared when step 3 finishes; it
     * switches the bar from the 0.9 weighting to the final tenth.
     */
    AtomicBoolean uploadComplete = new AtomicBoolean(false);
    /**
     * This flag and uploadingActive are read in onPause to choose which paused-while metrics event
     * to send.
     */
    AtomicBoolean renderingActive = new AtomicBoolean(false);
    AtomicBoolean uploadingActive = new AtomicBoolean(false);

    /**
     * Share of the bar given to step-3 progress before uploadComplete is set; the remaining 0.1
     * covers the final stretch.
     */
    private final float preparingWeight = 0.9f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionHelper.checkOrRequest(99, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        // Restores lastProgress and progressCanShow before any event can arrive, since tracking
        // starts only in onResume.
        this.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastProgress", this.lastProgress);
        outState.putBoolean("progressCanShow", this.progressCanShow);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        // Notifications stay off while the activity is in front and are turned back on in onPause.
        FinalizationService.disableNotifications(this);

        // A finalized melribex in Prefs means the work finished while the activity was away, so
        // the activity hands off at once instead of tracking.
        Melribex finished = Prefs.getLastMelribexCreated();
        if (finished != null) {
            this.finishWithMelribex(finished);
        } else {
            this.startTracking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        FinalizationService.enableNotifications(this);
        // Releasing here lets startTracking in onResume create a new tracker, because
        // startTracking does nothing while one exists.
        this.releaseTracker();
        this.dismissProgressDialog();
        // A flag is still set only if its step started and neither finished nor failed.
        if (renderingActive.get()) {
            new ActivityPausedWhileRenderingEvent().send();
        }
        if (uploadingActive.get()) {
            new ActivityPausedWhileUploadingEvent().send();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releaseTracker();
    }

    final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            // Nulling the field makes the next event recreate the dialog.
            this.progressDialog = null;
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Reads from the bundle that Bundles.getActivityExtras returns for the saved state, or for
        // an empty bundle when there is none; missing keys give 0 and false.
        Bundle state = Bundles.getActivityExtras(this, Optional.ofNullable(savedInstanceState).orElseGet(() -> new Bundle()));
        this.lastProgress = state.getInt("lastProgress", 0);
        this.progressCanShow = state.getBoolean("progressCanShow", false);
    }

    private void releaseTracker() {
        if (this.tracker != null) {
            this.tracker.unregister();
            this.tracker = null;
        }
    }

    final void startTracking() {
        // Does nothing while a tracker exists, so repeated resumes do not stack subscriptions.
        if (this.tracker == null) {
            this.tracker = new FinalizationTracker(this);
            tracker.register();

            // Events pass only while progressCanShow is true and only until DESTROY, are buffered
            // under backpressure, and are handled on the main thread. doOnNext does all dialog
            // work for every event, and the chain after it ends at the first ErrorEvent and keeps
            // only FinishedEvent melribexes.
            tracker.events.lift(OperatorAsObservable.<FinalizationTracker.FinalizationEvent>instance()).filter(o -> progressCanShow).compose(this.<FinalizationTracker.FinalizationEvent>bindUntilEvent(ActivityEvent.DESTROY)).lift(OperatorOnBackpressureBuffer.<FinalizationTracker.FinalizationEvent>instance()).observeOn(AndroidSchedulers.mainThread()).doOnNext(event -> {
                // Returning skips only the dialog update; the event still continues down the
                // chain, so a FinishedEvent during a pause still reaches the subscriber.
                if (paused) {
                    return;
                }
                float weight;
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(this);
                    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    this.progressDialog.setTitle(getString(R.string.fg_string_preparing));
                    this.progressDialog.setProgressNumberFormat("");
                    this.progressDialog.setCancelable(false);
                    this.progressDialog.setMax(100);
                    this.progressDialog.show();
                }

                // step 1: rendering
                if (FinalizationTracker.StepStartedEvent.class.isInstance(event) && event.matchesStep(1)) {
                    renderingActive.set(true);
                    this.progressDialog.setIndeterminate(false);
                    this.progressDialog.setTitle(getString(R.string.fg_string_preparing));
                    this.progressDialog.setProgress(this.lastProgress);
                } else if (FinalizationTracker.ProgressEvent.class.isInstance(event) && event.matchesStep(1)) {
                    // getPercent() is a fraction scaled to a whole percent and capped, so 0.456
                    // gives 45 and 1.2 gives 100.
                    this.lastProgress = (int) Math.min(100.0f, event.getPercent() * 100.0f);
                    // At 100, rendering is done, so the bar is reset to 0 under the uploading
                    // title.
                    if (this.lastProgress >= 100) {
                        this.progressDialog.setTitle(getString(R.string.fg_string_uploading));
                        this.progressDialog.setProgress(0);
                    } else {
                        this.progressDialog.setTitle(getString(R.string.fg_string_preparing));
                        this.progressDialog.setProgress(this.lastProgress);
                    }
                } else if (FinalizationTracker.StepFinishedEvent.class.isInstance(event) && event.matchesStep(1)) {
                   renderingActive.set(false);
                   this.progressDialog.setTitle(getString(R.string.fg_string_uploading));
                }

                // step 3: uploading
                if (FinalizationTracker.StepStartedEvent.class.isInstance(event) && event.matchesStep(3)) {
                   this.progressDialog.setTitle(getString(R.string.fg_string_uploading));
                   uploadingActive.set(true);
                   this.progressDialog.setIndeterminate(false);
                   this.progressDialog.setProgress(0);
                } else if (FinalizationTracker.ProgressEvent.class.isInstance(event) && event.matchesStep(3)) {
                    this.lastProgress = (int) Math.min(100.0f, event.getPercent() * 100.0f);

                    // The first event that reaches 100 only sets uploadComplete; a second one,
                    // with the flag already set, turns the bar indeterminate and hides the percent
                    // text.
                    if (this.lastProgress >= 100) {
                        if (this.uploadComplete.get()) {
                            this.progressDialog.setTitle(R.string.fg_string_uploading);
                            this.progressDialog.setIndeterminate(true);
                            this.progressDialog.setProgressPercentFormat(null);
                        }
                        this.uploadComplete.set(true);
                    } else {
                        this.progressDialog.setTitle(getString(R.string.fg_string_uploading));
                    }

                    // Before completion the bar shows 0.9 of the percent, so 50 shows 45; once
                    // uploadComplete is set, including by this same event, it shows 90 plus a
                    // tenth of the percent, so 100 shows 100.
                    if (this.uploadComplete.get()) {
                        weight = 90.0f + ((1f - preparingWeight) * this.lastProgress);
                    } else {
                        weight = preparingWeight * this.lastProgress;
                    }
                    this.progressDialog.setProgress((int) weight);
                } else if (FinalizationTracker.StepFinishedEvent.class.isInstance(event) && event.matchesStep(3)) {
                   this.progressDialog.setTitle(R.string.fg_string_uploading);
                   this.uploadingActive.set(false);
                   // Clearing uploadComplete makes a later step-3 run start with the 0.9 weighting
                   // again.
                   this.uploadComplete.set(false);
                   this.progressDialog.setIndeterminate(true);
                   this.progressDialog.setMessage(null);
                }

                if (FinalizationTracker.ErrorEvent.class.isInstance(event)) {
                    this.renderingActive.set(false);
                    this.uploadingActive.set(false);
                    this.dismissProgressDialog();
                    int titleRes;
                    int contentRes;
                    // A step-1 failure gets the render message; any other step gets the upload and
                    // connection message.
                    if (event.step == 1) {
                        titleRes = R.string.fg_creation_unable_to_render_title;
                        contentRes = R.string.fg_creation_unable_to_render_message;
                    } else {
                        titleRes = R.string.fg_creation_unable_to_upload;
                        contentRes = R.string.fg_creation_please_check_internet_connection;
                    }
                    Dialogs.createAlertDialogByResIds(this, titleRes, contentRes);
                    // Dropping the tracker lets a later startTracking build a new one; takeWhile
                    // below then ends this stream.
                    this.tracker.unregister();
                    this.tracker = null;
                }
            } ).takeWhile(
                    event -> !FinalizationTracker.ErrorEvent.class.isInstance(event))
                    .filter(event -> FinalizationTracker.FinishedEvent.class.isInstance(event))
                    .map(event -> event.getMelribex())
                    .subscribe(melribex -> {
                        // The dialog may already be gone after a dismissal in onPause.
                        if (this.progressDialog != null) {
                            this.progressDialog.setTitle(R.string.fg_string_finishing);
                            this.progressDialog.setIndeterminate(false);
                            this.progressDialog.setProgress(99);
                        }

                        RatingPromptDialog.resetCreationCount();
                        // When paused, the hand-off is left to onResume, which checks Prefs for a
                        // finalized melribex.
                        if (!this.paused) {
                            finishWithMelribex(melribex);
                        }
                        // The tracker is unregistered whether or not the hand-off ran.
                        this.releaseTracker();
                    },
                error -> {
                       // Any stream failure is reported as an upload failure, after which
                       // startTracking restarts tracking with a new tracker and subscription.
                       this.dismissProgressDialog();
                       if (error != null) {
                           MetricsClient.logException(error);
                    }

                    Dialogs.createAlertDialogByResIds(this, R.string.fg_creation_unable_to_upload, R.string.fg_creation_please_check_internet_connection);

                    this.releaseTracker();
                    startTracking();
                });
        }
    }

    private void finishWithMelribex(@NonNull Melribex melribex) {
        // The precondition is a non-null melribex; a null value fails here.
        Objects.requireNonNull(melribex, "melribex can't be null");

        FinalizationService.disableNotifications(this);
        this.finish();
        // The activity finishes before the next one starts with the melribex and a SelectionState
        // built from an empty Optional, two empty lists, the shouldPublish() result and 0.
        FinishMelribexAfterFinalizationActivity.start(this, melribex, new SelectionState(Optional.empty(), Collections.emptyList(), Collections.emptyList(), shouldPublish(), 0));
        Prefs.getLastMelribexCreated();
    }

    /**
     * Called once per hand-off from finishWithMelribex; its result is carried into the
     * SelectionState given to FinishMelribexAfterFinalizationActivity.
     */
    protected abstract boolean shouldPublish();
}
