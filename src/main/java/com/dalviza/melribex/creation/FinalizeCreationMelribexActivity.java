/*
 * Drives the last stage of a creation: rendering it through a RenderJob, uploading it through
 * UploadService, and leaving the screen once it is in the cloud. Two FinalizationTracker
 * subscriptions feed one shared horizontal ProgressDialog on the main thread. One reacts to step 1
 * events for the render, and the other to step 3 progress plus finish and error events for the
 * upload. The creationMelribex field, the progressCanShow gate, the two AtomicBoolean flags and
 * the two callbacks are shared between the start methods and those subscriptions. Callers must set
 * creationMelribex before starting either job, because both start methods read its id.
 */
package com.dalviza.melribex.creation;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.creation.finalize.FinalizationService;
import com.dalviza.melribex.creation.finalize.FinalizationTracker;
import com.dalviza.melribex.creation.finalize.RenderJob;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.RatingPromptDialog;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.RenderBlockedEvent;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.crashlytics.android.Crashlytics;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorOnBackpressureBuffer;

/**
 * Subclasses inherit the render and upload flows. onCreate throws for a user who is not logged in,
 * so every later method runs only in an authenticated session.
 */
public abstract class FinalizeCreationMelribexActivity extends AbstractCreationActivity {

    /**
     * Bundle keys written in onSaveInstanceState and read back by restoreState, with defaults of 0
     * and false when absent.
     */
    private static final String KEY_LAST_PROGRESS = "lastProgress";
    private static final String KEY_PROGRESS_CAN_SHOW = "progressCanShow";
    private int lastProgress = 0;
    /**
     * Gates showProgressDialog: the dialog is only shown while this is true. Starting a job sets
     * it to true, and finishing or failing sets it back to false.
     */
    public boolean progressCanShow = false;
    /**
     * Built lazily by showProgressDialog and set to null by dismissProgressDialog, which is why
     * the event handlers check it for null before touching it.
     */
    ProgressDialog progressDialog;
    public CreationMelribex creationMelribex;
    public Melribex melribex;
    /**
     * Title passed to startUpload, kept so onResume can show the dialog again with the same title.
     */
    String pendingTitle;
    /**
     * Set by startRenderJob and cleared when step 1 finishes or fails; onDestroy cancels it if a
     * render is still flagged.
     */
    public RenderJob renderJob;
    /**
     * A non-null tracker means its subscription is live, so subscribeRenderEvents skips
     * registering a second one.
     */
    public FinalizationTracker renderTracker;
    private FinalizationTracker uploadTracker;
    Action1<Melribex> uploadCallback;
    public Action1<Boolean> renderCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for storage read access with request code 99 before the login check runs.
        permissionHelper.checkOrRequest(99, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        if(!AuthApi.isLoggedIn()) {
            throw new IllegalArgumentException("FinalizeMelribexActivity can only be used for authenticated users");
        }
        // savedInstanceState is null on a first launch; restoreState substitutes an empty bundle
        // in that case.
        restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAST_PROGRESS, lastProgress);
        outState.putBoolean(KEY_PROGRESS_CAN_SHOW, progressCanShow);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // restoreState also runs in onCreate with the same bundle, so these fields are read twice
        // with the same result.
        restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a finished job the trackers are null, so each resume registers fresh ones. If the
        // render tracker was null, this also resets progressCanShow to false.
        subscribeRenderEvents();
        subscribeUploadEvents();
        if(this.creationMelribex != null) {
            // first() takes only the current stored creation, and the filter lets it through only
            // while an upload is flagged. uploadInProgress lives in memory and is not saved to the
            // bundle, so a recreated activity starts with it false.
            CreationApi.getInstance().observeMelribex(creationMelribex.getId()).first()
                    .filter(melribex1 -> uploadInProgress.get())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(melribex1 -> {
                        if(melribex1.isInCloud()) {
                            navigateAfterFinalize(true);
                        } else {
                            progressCanShow = true;
                            showProgressDialog(pendingTitle);
                        }
                    });
        }

        // Finalization notifications stay off while this screen is resumed; onDestroy turns them
        // back on.
        UploadService.disableFinalizationNotifications(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadService.enableFinalizationNotifications(this);
        // Dismissing here keeps a shown dialog from outliving its activity window.
        dismissProgressDialog();
        releaseRenderTracker();
        releaseUploadTracker();
        // Only an in-flight render is cancelled; a finished render has already nulled renderJob.
        if (renderInProgress.get() && renderJob != null) {
            renderJob.cancel();
            renderJob = null;
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // A null bundle is replaced with an empty one before Bundles.getActivityExtras is called,
        // so the getInt and getBoolean calls below fall back to 0 and false.
        savedInstanceState = Bundles.getActivityExtras(this, Optional.ofNullable(savedInstanceState).orElseGet(() -> new Bundle()));
        lastProgress = savedInstanceState.getInt(KEY_LAST_PROGRESS, 0);
        progressCanShow = savedInstanceState.getBoolean(KEY_PROGRESS_CAN_SHOW, false);
    }


    /******
     RENDER STUFF
     ******/
    private boolean saveInProgress;
    private String progressTitle;
    /**
     * Each flag goes false to true when its job starts and true to false when it finishes or
     * fails; compareAndSet leaves a flag unchanged if it is already in the target state.
     */
    public AtomicBoolean renderInProgress = new AtomicBoolean(false);
    public AtomicBoolean uploadInProgress = new AtomicBoolean(false);

    /**
     * Same as startRenderJob with the progress dialog always shown.
     */
    public final void startRender(boolean saveToDevice, String creationMelribexId, boolean background, String progressTitle, Action1<Boolean> callback) {
        startRenderJob(saveToDevice, creationMelribexId, background, progressTitle, true, callback);
    }

    public final void startRenderJob(final boolean saveToDevice, final String creationMelribexId, boolean background, String progressTitle, boolean showProgressDialog, final Action1<Boolean> callback) {
        subscribeRenderEvents();
        saveInProgress = false;
        renderCallback = callback;
        // The dialog title is "saving to device" when saveToDevice is true and "preparing"
        // otherwise. RenderJob receives the caller's progressTitle argument, not this field.
        this.progressTitle = getString(R.string.fg_string_saving_melribex_to_device);

        if (!saveToDevice) {
            this.progressTitle = getString(R.string.fg_string_preparing);
        }

        // updateMelribex returns the updated creation, which replaces the field so later getId
        // calls see the same record.
        creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
            // Throw away old video render
            melribex.setVideoRender(null);
            return melribex;
        });

        progressCanShow = true;
        // Foreground renders get priority 3 and background ones get 1; for example,
        // background=false yields 3.
        int priority = !background ? 3 : 1;

        if (showProgressDialog) {
            showProgressDialog(this.progressTitle);
        }
        renderJob = new RenderJob(saveToDevice, creationMelribexId, progressTitle, this.creationMelribex.getId(), priority);
        renderJob.start();
        // The flag is raised only after start(), so onDestroy cancels only a job that has actually
        // been started.
        renderInProgress.compareAndSet(false, true);
    }

    public void subscribeRenderEvents() {
        if(renderTracker == null) {
            // With the gate closed, showProgressDialog builds or retitles the dialog without
            // showing it. progressTitle may still be null if no render has started yet.
            progressCanShow = false;
            showProgressDialog(progressTitle);
            renderTracker = new FinalizationTracker(MelribexApplication.getAppContext());
            // Events are bound until DESTROY and must match the current creation's id. Events for
            // other creations are ignored.
            renderTracker.register().events
                    .lift(OperatorAsObservable.instance())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .lift(OperatorOnBackpressureBuffer.instance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(melribexProgressEvent -> melribexProgressEvent.matchesMelribexId(creationMelribex.getId()))
                    .doOnNext(melribexProgressEvent -> {
                // Only step 1 events touch the dialog here. A started event switches the dialog to
                // determinate at 0 and shows it even when progressCanShow is false.
                if (melribexProgressEvent.matchesStep(1)) {
                    if (FinalizationTracker.StepStartedEvent.class.isInstance(melribexProgressEvent)) {
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    } else if (FinalizationTracker.ProgressEvent.class.isInstance(melribexProgressEvent)) {
                        // The percent is a fraction, scaled and clamped. For example, 0.426 gives
                        // 42.6, truncated to 42, and 1.3 gives 130, clamped to 100.
                        int current = (int) Math.min(100.0f, melribexProgressEvent.getPercent() * 100.0f);
                        progressDialog.setProgress(current);
                    }
                }
            })
            .filter(melribexProgressEvent -> FinalizationTracker.StepFinishedEvent.class.isInstance(melribexProgressEvent))
            .filter(melribexProgressEvent -> melribexProgressEvent.matchesStep(1))
            .subscribe(o -> {
                        // Only render type 1 closes the dialog here. For any other type, the
                        // dialog and progressCanShow are left as they are.
                        if (this.renderJob.getRenderType() == 1) {
                            dismissProgressDialog();
                            this.progressCanShow = false;
                        }
                        this.renderJob = null;
                        // Releasing the tracker lets the next subscribeRenderEvents register a new
                        // one. The flag is cleared before the callback runs, so the callback sees
                        // no render in progress.
                        releaseRenderTracker();
                        renderInProgress.compareAndSet(true, false);
                        this.renderCallback.call(true);
                    }, throwable -> {
                        // The failure path mirrors the success path but shows an alert and reports
                        // false to renderCallback.
                        Crashlytics.setString("Render Failure", "Render Failed");
                        Crashlytics.logException(throwable);
                        this.renderJob = null;
                        Dialogs.createAlertDialogByResIds(this, R.string.fg_creation_unable_to_render_title, R.string.fg_creation_unable_to_render_message);
                        dismissProgressDialog();
                        progressCanShow = false;
                        releaseRenderTracker();
                        renderInProgress.compareAndSet(true, false);
                        this.renderCallback.call(false);
                    });
        }
    }

    /**
     * Unregisters the tracker and nulls the field, so a later subscribe call starts fresh.
     */
    public final void releaseRenderTracker() {
        if (renderTracker != null) {
            renderTracker.unregister();
            renderTracker = null;
        }
    }

    /******
     UPLOAD STUFF
     ******/
    private void showProgressDialog(String title) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Style 1 is the horizontal bar, and a max of 100 lets the percent values from the
            // trackers be set directly.
            progressDialog.setProgressStyle(1);
            progressDialog.setProgressNumberFormat("");
            progressDialog.setMax(100);
        }

        progressDialog.setTitle(title);
        // The title is updated on every call, but the dialog appears only when progressCanShow
        // allows it.
        progressDialog.setCancelable(false);
        if(progressCanShow) progressDialog.show();
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            // Nulling after dismiss forces the next showProgressDialog to build a new dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void subscribeUploadEvents() {
        if(uploadTracker == null) {
            // Unlike the render stream, this stream has no creation-id filter, so it reacts to
            // upload events for any creation.
            this.uploadTracker = new FinalizationTracker(MelribexApplication.getAppContext());
            uploadTracker.register().events
                    .lift(OperatorAsObservable.instance())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .lift(OperatorOnBackpressureBuffer.instance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(melribexProgressEvent -> {
                        // Step 3 progress moves the bar only while a dialog exists, using the same
                        // scale-and-clamp as the render stream.
                        if (FinalizationTracker.ProgressEvent.class.isInstance(melribexProgressEvent) && melribexProgressEvent.matchesStep(3)) {
                            if (progressDialog != null) {
                                final int current = (int) Math.min(100.0f, melribexProgressEvent.getPercent() * 100.0f);
                                progressDialog.setProgress(current);
                            }
                        }
                        // Error handling runs in doOnNext so it happens before the takeWhile below
                        // ends the stream. The creation is marked as not uploading and as failed,
                        // and an alert is shown.
                        if (FinalizationTracker.ErrorEvent.class.isInstance(melribexProgressEvent)) {
                            dismissProgressDialog();
                            progressCanShow = false;
                            releaseUploadTracker();
                            uploadInProgress.compareAndSet(true, false);
                            creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
                                melribex.setUploading(false);
                                melribex.setUploadFailed(true);
                                return melribex;
                            });
                            Dialogs.createAlertDialogByResIds(this,
                                    R.string.fg_creation_unable_to_upload,
                                    R.string.fg_creation_please_check_internet_connection);
                        }
                    })
                    .takeWhile(melribexProgressEvent -> !FinalizationTracker.ErrorEvent.class.isInstance(melribexProgressEvent))
                    .filter(melribexProgressEvent -> FinalizationTracker.FinishedEvent.class.isInstance(melribexProgressEvent))
                    .map(melribexProgressEvent -> melribexProgressEvent.getMelribex())
                    .subscribe(result -> {
                        hideLoadingDialog();
                        if (this.progressDialog != null) {
                            // The dialog is retitled and set to 99 before the callback, then
                            // dismissed right after it.
                            this.progressDialog.setTitle(R.string.fg_string_finishing);
                            this.progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(99);
                        }
                        RatingPromptDialog.resetCreationCount();
                        // The tracker is released and the flag cleared before the callback, so the
                        // callback runs with no upload flagged.
                        releaseUploadTracker();
                        uploadInProgress.compareAndSet(true, false);
                        // Set before the callback, because navigateAfterFinalize reads
                        // this.melribex to choose the edit-button path.
                        this.melribex = result;
                        uploadCallback.call( result );
                        dismissProgressDialog();
                        progressCanShow = false;
                    }, throwable -> {
                        // This path handles errors raised by the stream itself, as opposed to
                        // ErrorEvent values. It marks the creation failed the same way as the
                        // ErrorEvent path.
                        Crashlytics.setString("Upload Failure", "Upload Failed");
                        Crashlytics.logException(throwable);
                        dismissProgressDialog();
                        progressCanShow = false;
                        releaseUploadTracker();
                        uploadInProgress.compareAndSet(true, false);
                        if (throwable != null) {
                            MetricsClient.logException(throwable);
                        }
                        Dialogs.createAlertDialogByResIds(this, R.string.fg_creation_unable_to_upload, R.string.fg_creation_please_check_internet_connection);
                        creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
                            melribex.setUploading(false);
                            melribex.setUploadFailed(true);
                            return melribex;
                        });
                    });
        }
    }

    public final void startUpload(String title, Action1<Melribex> callback) {
        boolean render;
        // render is true when the network monitor reports no connection; in that case no upload
        // starts.
        if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
            render = true;
        } else {
            render = false;
        }

        if(render) {
            // Offline attempts are reported with the reason "No Internet", and an alert asks the
            // user to check the connection.
            final RenderBlockedEvent event = new RenderBlockedEvent();
            event.reason = "No Internet";
            event.send();
            Dialogs.createAlertDialogByResIds(this, R.string.fg_string_no_internet_connection, R.string.fg_string_check_connection).show();
        }

        if(!render) {
            // Subscribing before UploadService starts means the tracker is already registered when
            // the first events arrive. Storing the callback first ensures the FinishedEvent
            // handler has one to call.
            uploadInProgress.compareAndSet(false, true);
            this.subscribeUploadEvents();
            progressCanShow = true;
            this.pendingTitle = title;
            this.showProgressDialog(title);
            // showProgressDialog always leaves a non-null dialog, so this call cannot hit a null.
            progressDialog.setProgress(0);
            uploadCallback = callback;
            UploadService.startUpload(this, creationMelribex.getId());
        } else {
            progressCanShow = false;
            dismissProgressDialog();
            // Without a connection, the creation is marked as failed and not uploading, so its
            // stored state matches the upload that never started.
            creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
                melribex.setUploadFailed(true);
                melribex.setUploading(false);
                return melribex;
            });
        }
    }
    public final void releaseUploadTracker() {
        // Same release pattern as releaseRenderTracker, so subscribeUploadEvents can register
        // again later.
        if (this.uploadTracker != null) {
            this.uploadTracker.unregister();
            this.uploadTracker = null;
        }
    }

    /******
     FINISH STUFF
     ******/
    public final void navigateAfterFinalize(final boolean showEditButton) {
        // Local files and the stored creation are removed before either navigation path, so
        // creationMelribex no longer has a backing record afterwards.
        CreationFlipagrams.deleteLocalFiles(this.creationMelribex.getId());
        CreationApi.getInstance().removeMelribex(this.creationMelribex.getId());
        // The edit-button path needs the uploaded melribex. Without it, the user returns to
        // MainActivity with clearTop.
        if (showEditButton && this.melribex != null) {
            final Melribex melribex = this.melribex;
            Objects.requireNonNull(melribex, "melribex can't be null");

            // The edit path stops FinalizationService, opens the finish screen with the uploaded
            // melribex and an empty SelectionState, and records that a melribex was created.
            FinalizationService.stop(this);
            finish();
            FinishMelribexAfterFinalizationActivity.start(this, melribex, new SelectionState(Optional.empty(), Collections.emptyList(), Collections.emptyList(), true, 0));
            Prefs.markMelribexCreated();
            finish();
        } else {
            (new MainActivity.Starter(getApplicationContext())).clearTop().start();
            finish();
        }
    }

    @Override
    public final boolean allowsBackgroundResume() {
        return false;
    }
}
