/*
 * Runs one melribex upload at a time as a started Android service, driven by intents such as the
 * one startUpload sends. onStartCommand dispatches on the intent action: notification toggles go
 * to the notification helper, a stop action cancels the current job, and an upload request loads
 * the melribex and then either reports a conflict or starts an UploadJob. The job builds an RxJava
 * chain that broadcasts step start and finish, saves upload flags, uploads with progress
 * broadcasts, then completes the upload and reports success or failure. currentJob is shared
 * between onStartCommand and the job callbacks, which clear it only while it still points at their
 * own job.
 */
package com.dalviza.melribex.creation.finalize;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.UploadMelribexStepFailedEvent;
import com.dalviza.melribex.util.Strings;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UploadService extends Service implements FinalizationServiceConstants {

    private final FinalizationServiceNotificationHelper notificationHelper
            = new FinalizationServiceNotificationHelper(MelribexApplication.getContext());

    /**
     * Holds at most one running job; null means the service is idle and a new upload may start.
     */
    protected final AtomicReference<UploadJob> currentJob = new AtomicReference<UploadJob>(null);

    public static void startUpload(Context ctx, String melribexId) {
        ctx.startService(new Intent(ctx, UploadService.class)
                .setAction(uploadAction)
                .putExtra(melribexIdExtra, melribexId));
    }

    public static void enableFinalizationNotifications(Context ctx) {
        // The notification toggles start FinalizationService, not this class, so only the upload
        // and stop actions reach this class's handler from these helpers.
        ctx.startService(new Intent(ctx, FinalizationService.class)
                .setAction(enableNotificationsAction));
    }

    public static void disableFinalizationNotifications(Context ctx) {
        ctx.startService(new Intent(ctx, FinalizationService.class)
                .setAction(disableNotificationsAction));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.verbose("FG/UploadService", "onBind(" + intent + ")");
        // Binding is refused, so the service is reached only through started intents.
        throw new UnsupportedOperationException("Can't bind to FG/UploadService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.verbose("FG/UploadService", "onStartCommand(" + intent + ", " + flags + ", " + startId + ")");

        // Null or action-less intents are logged and ignored. The stop and notification actions
        // are checked before the melribexId test, so they work without an id extra.
        if (intent == null || Strings.isEmpty(intent.getAction())) {
            Log.warn("FG/UploadService", "Unknown intent: " + intent);

        } else if (intent.getAction().equals(enableNotificationsAction)) {
            Log.info("FG/UploadService", "ACTION_ENABLE_NOTIFICATIONS: " + intent);
            notificationHelper.subscribe();

        } else if (intent.getAction().equals(disableNotificationsAction)) {
            Log.info("FG/UploadService", "ACTION_DISABLE_NOTIFICATIONS: " + intent);
            notificationHelper.unsubscribe();

        } else if (intent.getAction().equals(stopAction)) {
            Log.info("FG/UploadService", "ACTION_STOP: " + intent);
            // getAndSet clears the slot before stopping, so a later upload request sees no job
            // even if stop finds the job already finished.
            UploadJob job = currentJob.getAndSet(null);
            if (job != null) {
                job.stop(false);
                notificationHelper.cancelNotification();
            }

        } else if (Strings.isEmpty(intent.getStringExtra(melribexIdExtra))) {
            // Any other action without an id extra ends here, including an upload request, so the
            // upload branch below always has a non-empty id.
            Log.warn("FG/UploadService", "Intent missing melribexId: " + intent);

        } else if (intent.getAction().equals(uploadAction)) {
            // Takes the text after the last dot of the action for log messages; with no dot,
            // lastIndexOf gives -1 and the whole action is used.
            String step = uploadAction.substring(uploadAction.lastIndexOf(".") + 1);
            String melribexId = intent.getStringExtra(melribexIdExtra);
            Log.info("FG/UploadService", "ACTION_" + step + ": " + intent);

            UploadJob job = currentJob.get();
            // Waits on the calling thread until the lookup emits its single result, so the
            // branches below decide on a loaded melribex or null.
            CreationMelribex melribex = CreationApi.getInstance()
                    .getMelribex(melribexId)
                    .toBlocking()
                    .single();

            if (melribex == null) {
                Log.debug("FG/UploadService", melribexId + " requested for " + step + " but not found");
                // Reports the missing melribex as a message for step number 3 and starts no job.
                FinalizationServiceHelper.broadcastMessage(melribexId, null, 3,
                        getString(R.string.fg_string_melribex_not_found));

            } else if (job != null && !job.melribex.getId().equals(melribexId)) {
                // Only one job may run; a request for a different id is rejected with a broadcast
                // while the current job keeps running.
                Log.debug("FG/UploadService", melribexId + " requested for " + step
                        + " while processing another");
                FinalizationServiceHelper.broadcastMessage(melribexId, null, 3,
                        getString(R.string.fg_string_render_in_progress));

            } else if (job != null && job.melribex.getId().equals(melribexId)) {
                // A repeat request for the running id only records the newer start id, so the
                // eventual stopSelf(startId) matches the latest start.
                Log.debug("FG/UploadService", melribexId + " making existing job process");
                job.startId = startId;
            } else {
                Log.debug("FG/UploadService", melribexId + " starting new upload job process");
                UploadJob newJob = new UploadJob(melribex);
                newJob.startId = startId;
                // compareAndSet from null guards the single-job rule; if another job was stored
                // since the get above, this throws instead of replacing it.
                if (!currentJob.compareAndSet(null, newJob)) {
                    throw new IllegalStateException("Current job is not null!");
                }
                newJob.start();

            }

        } else {
            Log.warn("FG/UploadService", "Intent with unknown action: " + intent);
        }

        // Asks the system to recreate the service and resend the last intent if the process is
        // killed before stopSelf.
        return START_REDELIVER_INTENT;
    }

    public class UploadJob {

        /**
         * The melribex this job uploads; its id identifies the job in every broadcast and in the
         * conflict checks.
         */
        protected final CreationMelribex melribex;

        protected Subscription subscription;

        /**
         * Start id passed to stopSelf; -1 until onStartCommand sets it.
         */
        protected int startId = -1;

        public UploadJob(CreationMelribex melribex) {
            this.melribex = melribex;
        }

        public boolean isFinished() {
            // A job that was never started has no subscription and counts as finished, so stop on
            // it does nothing.
            return subscription == null || subscription.isUnsubscribed();
        }

        public void stop(boolean publishEvent) {
            if (!isFinished()) {
                subscription.unsubscribe();
                if (publishEvent) {
                    FinalizationServiceHelper.broadcastMessage(melribex.getId(), null, 3, MelribexApplication.getContext().getString(R.string.fg_string_render_stopped_early));
                }
                // Clears the shared slot only if it still holds this job, so a newer job is never
                // dropped.
                currentJob.compareAndSet(this, null);
            }
        }

        public void start() {
            // A job can be started once; a second start throws rather than leaving a second upload
            // running.
            if (subscription != null) {
                throw new IllegalStateException("subscription != null");
            }
            subscription = createSubscription();
        }

        protected Subscription createSubscription() {
            final String melribexId = melribex.getId();

            // After observeOn, the callbacks and upload run on the io scheduler. The order is:
            // broadcast step 3 started, save the uploading flags, upload with progress, broadcast
            // step 3 finished, broadcast step 5 started.
            final Observable<CreationMelribex> upload = Observable.just(melribex)
                    .observeOn(Schedulers.io())
                    .doOnNext(createStepCallback(stepStartedAction, 3))
                    .doOnNext(this::markUploadStarted)
                    .compose(CreationApi.getInstance()
                            .upload(progress -> publishProgress(progress), Schedulers.computation()))
                    .doOnNext(createStepCallback(stepFinishedAction, 3))
                    .doOnNext(createStepCallback(stepStartedAction, 5));

            // Step 5 finishing is broadcast only from onUploadSuccess; an error anywhere in the
            // chain goes to onUploadFailure instead.
            return upload.compose(CreationApi.getInstance().completeUpload(true))
                    .subscribe(melribex -> onUploadSuccess(melribexId, melribex),
                            ex -> onUploadFailure(melribexId, ex));
        }

        void markUploadStarted(final CreationMelribex creationMelribex) {
            // Records the start time and clears any earlier failure flag before saving, so the
            // stored melribex shows an upload in progress.
            creationMelribex.setTimeUploadStarted(System.currentTimeMillis());
            creationMelribex.setUploadFailed(false);
            creationMelribex.setUploading(true);
            CreationApi.getInstance().saveMelribex(creationMelribex);
        }

        private void onUploadSuccess(String melribexId, Melribex melribex) {
            // The slot is cleared before the success broadcasts, so a receiver that starts another
            // upload is not rejected as busy.
            currentJob.compareAndSet(this, null);

            Log.debug("FG/UploadService", uploadAction + " completed for: "
                    + melribexId);

            // stopSelf with an id stops the service only if no later start has arrived since.
            stopSelf(startId);

            createStepCallback(stepFinishedAction, 5).call(melribex);
            // The final broadcast uses the overload without a step, so it carries no stepExtra.
            createStepCallback(finishedAction).call(melribex);
        }

        private void onUploadFailure(String melribexId, Throwable ex) {
            // The failure event is sent before anything else, so it is recorded even if a later
            // step throws.
            new UploadMelribexStepFailedEvent().send();

            currentJob.compareAndSet(this, null);

            Log.w("FG/UploadService", uploadAction + " failed for: "
                    + melribexId, ex);

            MetricsClient.logException(ex);

            // A failed upload saved no server melribex, so completeUpload ends in its "was not
            // uploaded" error once the flags are stored; the failure is already logged above.
            Observable.just(melribex)
                    .compose(CreationApi.getInstance().completeUpload(false))
                    .subscribe(result -> { }, ignored -> { });

            // Receivers get the error for step number 3, whichever stage actually failed.
            FinalizationServiceHelper.broadcastError(melribexId, null, 3, ex);

            stopSelf(startId);
        }

        protected void publishProgress(float progress) {
            // Progress is always reported under step number 3 with the value the upload passes in.
            FinalizationServiceHelper.broadcast(new Intent(progressAction)
                    .putExtra(melribexIdExtra, melribex.getId())
                    .putExtra(stepExtra, 3)
                    .putExtra(percentExtra, progress));
        }

        protected <T> Action1<T> createStepCallback(final String action, final int step) {
            // Broadcasts carry stepExtra; the overload without a step leaves it out.
            return data -> broadcastStep(action, step, data);
        }

        final void broadcastStep(final String action, final int step, final Object data) {
            // Every step broadcast carries the melribex id so receivers can match it to their own
            // melribex.
            Intent intent = new Intent(action)
                    .putExtra(melribexIdExtra, melribex.getId());
            // -1 means no stepExtra extra.
            if (step != -1) {
                intent.putExtra(stepExtra, step);
            }
            // Only Melribex data is attached; other data types are sent without it.
            if (data != null && Melribex.class.isInstance(data)) {
                intent.putExtra(melribexExtra, (Parcelable) Melribex.class.cast(data));
            }
            FinalizationServiceHelper.broadcast(intent);
        }

        protected <T> Action1<T> createStepCallback(final String action) {
            return (data) -> broadcastEvent(action, data);
        }

        private void broadcastEvent(String action, Object data) {
            // Same as broadcastStep with no stepExtra at all.
            Intent intent = new Intent(action)
                    .putExtra(melribexIdExtra, melribex.getId());
            if (data != null && Melribex.class.isInstance(data)) {
                intent.putExtra(melribexExtra, (Parcelable) Melribex.class.cast(data));
            }
            FinalizationServiceHelper.broadcast(intent);
        }
    }

}
