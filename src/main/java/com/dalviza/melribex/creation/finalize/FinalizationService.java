/*
 * Runs one finalization job at a time for a creation. The static helpers send action intents to
 * this started service, and onStartCommand dispatches them. A FinJob subscribes twice to the
 * tracker's event stream. The first subscription waits for step 1 of the matching item to finish
 * and then starts the upload. Once the shared uploaded flag is set, the second waits for the
 * finished event, deletes local files, broadcasts the finished action and stops the service.
 * currentJob holds the running job and is cleared on completion, error, cancel or destroy.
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
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.finalize.FinalizationTracker.FinalizationEvent;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.CreationMelribexFinalizationFailedEvent;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class FinalizationService extends Service implements FinalizationServiceConstants {
    /**
     * Either starts a job for melribexId or re-attaches to the running one. The extra is passed
     * along with every broadcast this job sends.
     */
    public static void startFinalization(Context context, String melribexId, Parcelable extra) {
        Intent intent = new Intent(context, FinalizationService.class)
                .setAction(finalizeAction)
                .putExtra(melribexIdExtra, melribexId)
                .putExtra(infoExtra, extra);
        context.startService(intent);
    }

    /**
     * Asks the service to stop its current job.
     */
    public static void stop(Context context) {
        // Handled in onStartCommand: the running job is cancelled without the render-stopped
        // broadcast, its notification is cleared and the service stops. With no job running,
        // nothing happens.
        Intent intent = new Intent(context, FinalizationService.class)
                .setAction(stopAction);
        context.startService(intent);
    }

    /**
     * Makes the notification helper subscribe; disableNotifications undoes this by calling
     * unsubscribe.
     */
    public static void enableNotifications(Context context) {
        Intent intent = new Intent(context, FinalizationService.class)
                .setAction(enableNotificationsAction);
        context.startService(intent);
    }

    public static void disableNotifications(Context context) {
        Intent intent = new Intent(context, FinalizationService.class)
                .setAction(disableNotificationsAction);
        context.startService(intent);
    }

    private final FinalizationServiceNotificationHelper notificationHelper
            = new FinalizationServiceNotificationHelper(MelribexApplication.getAppContext());
    /**
     * Holds the single running job or null. It is swapped atomically because job callbacks run on
     * the computation scheduler while commands arrive on the main thread.
     */
    private final AtomicReference<FinJob> currentJob = new AtomicReference<>(null);
    /**
     * register() is called once per stream in buildSubscription, and unregister() is called only
     * in onDestroy.
     */
    private final FinalizationTracker tracker = new FinalizationTracker(MelribexApplication.getAppContext());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The job is taken out first, so the compareAndSet inside cancel finds nothing to clear;
        // cancel(true) then broadcasts the render-stopped message.
        final FinJob current = currentJob.getAndSet(null);
        if (current != null) {
            current.cancel(true);
        }
        tracker.unregister();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("FG/FinalizationService", "onBind(" + intent + ")");
        // The service is meant to be started only; any bind attempt throws.
        throw new UnsupportedOperationException("Can't bind to FG/FinalizationService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("FG/FinalizationService", "onStartCommand(" + intent + ", " + flags + ", " + startId + ")");
        // The notification and stop actions are checked before the melribexId test, so they need
        // no id. A finalize intent without an id is only logged.
        if (intent == null || Strings.isEmpty(intent.getAction())) {
            Log.d("FG/FinalizationService", "Unknown intent: " + intent);
        } else if (intent.getAction().equals(enableNotificationsAction)) {
            Log.w("FG/FinalizationService", "ACTION_ENABLE_NOTIFICATIONS: " + intent);
            notificationHelper.subscribe();
        } else if (intent.getAction().equals(disableNotificationsAction)) {
            Log.w("FG/FinalizationService", "ACTION_DISABLE_NOTIFICATIONS: " + intent);
            notificationHelper.unsubscribe();
        } else if (intent.getAction().equals(stopAction)) {
            Log.w("FG/FinalizationService", "ACTION_STOP: " + intent);
            final FinJob job = currentJob.getAndSet(null);
            if (job != null) {
                job.cancel(false);
                notificationHelper.cancelNotification();
                stopSelf(startId);
            }
        } else if (Strings.isEmpty(intent.getStringExtra(melribexIdExtra))) {
            Log.d("FG/FinalizationService", "Intent missing melribexId: " + intent);
        } else if (intent.getAction().equals(finalizeAction)) {
            // rest is the text after the last dot of the action string and is used only in log
            // messages.
            final String rest = finalizeAction.substring(finalizeAction.lastIndexOf(".") + 1);
            final String melribexId = intent.getStringExtra(melribexIdExtra);
            final Parcelable extra = intent.getParcelableExtra(infoExtra);
            Log.w("FG/FinalizationService", "ACTION_" + rest + ": " + intent);
            final FinJob oldJob = currentJob.get();
            // Blocks the calling thread until the API emits; toBlocking().single() throws if the
            // observable emits no item or more than one.
            final CreationMelribex result = CreationApi.getInstance().getMelribex(melribexId).toBlocking().single();
            // No job is created and stopSelf is not called; the caller only receives the not-found
            // message with code 0.
            if (result == null) {
                Log.e("FG/FinalizationService", melribexId +" requested for " + rest + " but not found");
                FinalizationServiceHelper.broadcastMessage(melribexId,
                        extra,
                        0,
                        getString(R.string.fg_string_melribex_not_found));
            } else if (oldJob != null && !oldJob.melribex.getId().equals(melribexId)) {
                // The running job for the other id keeps going; this request is answered with
                // render-in-progress and dropped.
                Log.e("FG/FinalizationService", melribexId + " requested for " + rest + " while processing another");
                FinalizationServiceHelper.broadcastMessage(melribexId,
                        extra,
                        0,
                        getString(R.string.fg_string_render_in_progress));
            } else if (oldJob != null && oldJob.melribex.getId().equals(melribexId)) {
                Log.i("FG/FinalizationService", melribexId +" making existing job process");
                // Re-requesting the running melribex reuses its job, and the newest startId is
                // stored so that the job's stopSelf(startId) matches the latest start request;
                // stopSelf with an older id does not stop the service.
                oldJob.startId = startId;
                // Replaces the extra so later broadcasts from this job carry the newest caller's
                // extra.
                oldJob.extra = extra;
            } else {
                // Reached only when currentJob was null at the earlier read. compareAndSet throws
                // if a job was stored in between rather than overwriting it.
                final FinJob newJob = new FinJob(result);
                newJob.startId = startId;
                newJob.extra = extra;
                if (!currentJob.compareAndSet(null, newJob)) {
                    throw new IllegalStateException("Current job is not null!");
                }
                newJob.start();
            }
        } else {
            Log.d("FG/FinalizationService", "Intent with unknown action: " + intent);
        }
        // Returned for every intent, including ignored ones. If the process is killed, the system
        // restarts the service and redelivers the last intent, so a finalize request runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * One finalization run for a fixed creation. startId and extra stay mutable because a repeated
     * request for the same id updates them.
     */
    public class FinJob {
        protected Subscription subscription;

        protected final CreationMelribex melribex;
        protected Parcelable extra;
        protected int startId = -1;

        public FinJob(CreationMelribex melribex) {
            this.melribex = melribex;
        }

        /**
         * A job is idle before start() builds its subscription and again after that subscription
         * is unsubscribed.
         */
        public boolean isIdle() {
            return (subscription == null || subscription.isUnsubscribed());
        }

        /**
         * Does nothing when idle, so a second call sends no extra broadcast. currentJob is cleared
         * only if it still points to this job.
         */
        public void cancel(boolean notify) {
            if (!isIdle()) {
                subscription.unsubscribe();
                if (notify) {
                    // notify of CANCEL on rendering
                    FinalizationServiceHelper.broadcastMessage(melribex.getId(),
                            extra,
                            0,
                            MelribexApplication.getAppContext().getString(R.string.fg_string_render_stopped_early));
                }
                currentJob.compareAndSet(this, null);
            }
        }

        /**
         * May be called once. A later call throws even after the job has ended, because
         * subscription is never reset to null.
         */
        public void start() {
            if (subscription != null) {
                throw new IllegalStateException("subscription != null");
            }
            subscription = buildSubscription();
        }

        protected Subscription buildSubscription() {
            final String melribexId = melribex.getId();
            // Splits events into a render phase (false) and an upload phase (true); both streams
            // read this flag.
            final AtomicBoolean uploaded = new AtomicBoolean(false);

            // Wrapping both streams in one CompositeSubscription lets cancel stop both with a
            // single unsubscribe.
            CompositeSubscription cs = new CompositeSubscription(
                    tracker.register().events
                            .asObservable()
                            .onBackpressureBuffer()
                            .observeOn(Schedulers.computation())
                            .filter(event -> {
                                // Once the upload has started, the render-phase stream ignores
                                // every further event.
                                return !uploaded.get();
                            })
                            .flatMap(event -> {
                                // The conversion happens before the id filter, so an ErrorEvent
                                // for any id ends this stream and fails the job.
                                if (event instanceof FinalizationTracker.ErrorEvent) {
                                    return Observable.error(new IllegalStateException("Error on render causes error in Finalization." + event.getErrorClass() + " - " + event.getErrorMessage()));
                                } else {
                                    return Observable.just(event);
                                }
                            })
                            .filter(event -> {
                                // Of the events for this creation, only a StepFinishedEvent for
                                // step 1 triggers the upload.
                                return event.matchesMelribexId(melribex.getId());
                            })
                            .filter(FinalizationTracker.StepFinishedEvent.class::isInstance)
                            .filter(event -> event.matchesStep(1))
                            .subscribe(event -> {
                                // The flag is set before the upload starts, so the second stream
                                // begins passing events and this stream drops the rest.
                                uploaded.set(true);
                                UploadService.startUpload(MelribexApplication.getAppContext(),
                                        melribex.getId());
                            }, e -> {
                                // Clears currentJob only if it is still this job. The error code
                                // is 3 if the upload had begun and 1 otherwise, e.g. a render
                                // ErrorEvent before step 1 finishes gives 1. stopSelf uses the
                                // latest startId.
                                currentJob.compareAndSet(FinJob.this, null);
                                Log.d("FG/FinalizationService", "Finalization failed for: " + melribexId, e);
                                MetricsClient.logException(e);
                                FinalizationServiceHelper.broadcastError(melribexId,
                                        extra,
                                        uploaded.get() ? 3 : 1,
                                        e);
                                CreationMelribexFinalizationFailedEvent.create().setError(e).send();
                                stopSelf(startId);
                            }),

                    tracker.register().events
                            .asObservable()
                            .onBackpressureBuffer()
                            .observeOn(Schedulers.computation())
                            .filter(event -> {
                                // The upload-phase stream passes nothing until the first stream
                                // has set uploaded.
                                return uploaded.get();
                            })
                            .flatMap(event -> {
                                if (event instanceof FinalizationTracker.ErrorEvent) {
                                    // As in the render stream, any ErrorEvent fails the job
                                    // regardless of id, but only after the upload has started.
                                    return Observable.error(new IllegalStateException("Error on upload causes error in Finalization. " + event.getErrorClass() + " - " + event.getErrorMessage()));
                                } else {
                                    return Observable.just(event);
                                }
                            })
                            .filter(event -> {
                                // Only a FinishedEvent for this creation completes the job; the
                                // event's Melribex becomes the value sent in the finished
                                // broadcast.
                                return event.matchesMelribexId(melribex.getId());
                            })
                            .filter(FinalizationTracker.FinishedEvent.class::isInstance)
                            .map(FinalizationEvent::getMelribex)
                            .subscribe(picked -> {
                                // Working and local files are deleted before the finished
                                // broadcast. currentJob is also cleared before it, so a finalize
                                // request handled afterward can start a new job.
                                Storage.clearWorkingDir();
                                CreationFlipagrams.deleteLocalFiles(melribex.getId());
                                currentJob.compareAndSet(FinJob.this, null);
                                Log.w("FG/FinalizationService", "Finalization completed for: " + melribexId);
                                broadcastAction(finishedAction)
                                        .call(picked);
                                stopSelf(startId);
                            }, e -> {
                                // Same failure path as the render stream. Here uploaded is already
                                // true, so the code sent is 3.
                                currentJob.compareAndSet(FinJob.this, null);
                                Log.d("FG/FinalizationService", "Finalization failed for: " + melribexId, e);
                                MetricsClient.logException(e);
                                FinalizationServiceHelper.broadcastError(melribexId,
                                        extra,
                                        uploaded.get() ? 3 : 1,
                                        e);
                                CreationMelribexFinalizationFailedEvent.create().setError(e).send();
                                stopSelf(startId);
                            })
            );

            // Sent once both streams are subscribed; carries no value, so no melribexExtra is
            // attached.
            broadcastAction(startedAction).call(null);
            return cs;
        }

        /**
         * Wraps broadcast as an Action1 for use as a callback; for example,
         * broadcastAction(finishedAction).call(picked) sends the finished intent with the picked
         * Melribex attached.
         */
        protected <T> Action1<T> broadcastAction(final String action) {
            return value -> FinJob.this.broadcast(action, value);
        }

        private void broadcast(String action, Object value) {
            // Every broadcast carries the creation id and the job's current extra, which may have
            // been replaced by a later request for the same id.
            Intent intent = new Intent(action)
                    .putExtra(melribexIdExtra, melribex.getId())
                    .putExtra(infoExtra, extra);
            // Only a Melribex value is attached; null or any other type sends just the id and
            // extra.
            if (value != null &&
                    Melribex.class.isInstance(value)) {
                intent.putExtra(melribexExtra, (Parcelable) Melribex.class.cast(value));
            }
            FinalizationServiceHelper.broadcast(intent);
        }
    }
}
