/*
 * Turns FinalizationTracker events into system notifications for a running finalization job.
 * subscribe() builds four filtered streams over tracker.events, one each for progress,
 * step-finished, finished and error events, and then registers the tracker. unsubscribe()
 * unregisters it, disposes the streams and clears the shared notification. Progress,
 * render-complete and error notifications share one fixed id, so each replaces the last, while
 * completion notifications get random ids so they stay alongside. Public methods are synchronized
 * on the instance, and every handler checks the subscription field as its on/off flag.
 */
package com.dalviza.melribex.creation.finalize;

import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.metrics.events.creation.MelribexCompletedNotificationShownEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexCompletedShareNotificationShownEvent;
import com.dalviza.melribex.notifications.NotificationsHelper;
import com.dalviza.melribex.notifications.handlers.CreationMelribexCompletedHandler;
import com.dalviza.melribex.notifications.handlers.CreationMelribexCompletedShareHandler;
import com.dalviza.melribex.notifications.handlers.CreationMelribexErrorHandler;

import rx.Subscription;
import rx.internal.operators.OperatorAsObservable;
import rx.subscriptions.CompositeSubscription;

public class FinalizationServiceNotificationHelper {

    /**
     * Created with the same context and owned by this helper, and its register and unregister
     * calls are paired by subscribe and unsubscribe.
     */
    private final FinalizationTracker tracker;

    /**
     * Read by the step-finished handler, which shows the render-complete notification only while
     * this equals 1.
     */
    int renderStage = 0;
    /**
     * Set while subscribed, and each handler checks it so that an event delivered while it is null
     * shows nothing.
     */
    Subscription subscription;
    final Context context;
    final NotificationsHelper notificationsHelper;

    public FinalizationServiceNotificationHelper(Context context) {
        this.context = context;
        notificationsHelper = new NotificationsHelper(context);
        this.tracker = new FinalizationTracker(context);
    }

    public synchronized final void subscribe() {
        // Tearing down first keeps a second subscribe call from stacking another set of handlers
        // or a second tracker registration.
        unsubscribe();

        // Each stream lifts tracker.events through OperatorAsObservable, which hides the source's
        // own type, then keeps only one event class and casts to it.
        subscription = new CompositeSubscription(

                tracker.events.lift(OperatorAsObservable.instance())
                        .filter(e -> FinalizationTracker.ProgressEvent.class.isInstance(e))
                        .map(FinalizationTracker.ProgressEvent.class::cast)
                        .subscribe(e -> {
                            if (subscription == null) {
                                new StringBuilder("Not showing progress notification for: ").append(e.melribexId);
                            } else {
                                // The title uses render wording for step 1 and upload wording for
                                // any other step. The 0 to 1 percent is scaled to a whole percent,
                                // so 0.375 becomes 37 after the int cast truncates. Sound and
                                // vibration are passed as null here, unlike in the completion
                                // notifications.
                                notificationsHelper.applyDefaults()
                                        .setTextRes(R.string.fg_string_processing_melribex)
                                        .setTitleRes(e.step == 1 ? R.string.fg_string_processing_render_in_progress : R.string.fg_string_processing_upload_in_progress)
                                        .setProgress(100, (int) (e.getPercent() * 100))
                                        .setSound(null)
                                        .setVibrate(null)
                                        .showNotificationWithIntent(42069187, null);
                            }
                        }),

                tracker.events.lift(OperatorAsObservable.instance())
                        .filter(e -> FinalizationTracker.StepFinishedEvent.class.isInstance(e))
                        .map(FinalizationTracker.StepFinishedEvent.class::cast)
                        .subscribe(e -> {
                            if (subscription == null) {
                                new StringBuilder("Not showing finished notification for: ").append(e.melribexId);
                            } else if (e.matchesStep(1) && renderStage == 1) {
                                // Reached only when the event matches step 1 and renderStage is 1,
                                // and it shows a full 100 of 100 bar under the shared id,
                                // replacing the last progress update.
                                notificationsHelper.applyDefaults()
                                        .setTextRes(R.string.fg_string_processing_render_complete)
                                        .setTitleRes(R.string.fg_string_saved_to_device)
                                        .setProgress(100, 100)
                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        .setVibrate(NotificationsHelper.LONG_VIBRATE_PATTERN)
                                        .showNotificationWithIntent(42069187, null);
                            }
                        }),

                tracker.events.lift(OperatorAsObservable.instance())
                        .filter(e -> FinalizationTracker.FinishedEvent.class.isInstance(e))
                        .map(FinalizationTracker.FinishedEvent.class::cast)
                        .subscribe(e -> {
                            if (subscription == null) {
                                new StringBuilder("Not showing finished notification for: ").append(e.melribexId);
                            } else {
                                (SelectionState.class.isInstance(e.data)
                                        ? Optional.ofNullable(SelectionState.class.cast(e.data))
                                        : Optional.<SelectionState>empty())
                                        .ifPresent(data -> {
                                            // The share notification appears only when the job's
                                            // data is a SelectionState with a room, users or
                                            // contacts. Any other data, including null, fails
                                            // isInstance and skips it.
                                            if (data.hasRoom() || data.hasUsersOrContacts()) {
                                                // Math.random is below 1, so the product is below
                                                // Integer.MAX_VALUE and the cast gives 0 to
                                                // MAX_VALUE - 1. For example, 0.5 gives 1073741823.
                                                // The random id keeps this notification from
                                                // replacing others, with a small chance of
                                                // collision.
                                                final int notificationId = (int)(Math.random() * (double)Integer.MAX_VALUE);
                                                final PendingIntent pendingIntent = CreationMelribexCompletedShareHandler.createPendingIntent(context, notificationId, e.melribex, data);
                                                notificationsHelper.applyDefaults()
                                                        .setTextRes(R.string.fg_string_melribex_complete)
                                                        .setTitleRes(R.string.fg_string_tap_here_to_send_as_private_message)
                                                        .setProgress(0, 0)
                                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                                        .setVibrate(NotificationsHelper.LONG_VIBRATE_PATTERN)
                                                        .showNotificationWithIntent(notificationId, pendingIntent);
                                                new MelribexCompletedShareNotificationShownEvent().send();
                                            }
                                        });

                                // The general completion notification is always shown, with its
                                // own random id separate from the share one, so both can appear
                                // together.
                                final int notificationId = (int)(Math.random() * (double)Integer.MAX_VALUE);
                                final PendingIntent pendingIntent = CreationMelribexCompletedHandler.createPendingIntent(context, notificationId, e.melribex);
                                notificationsHelper.applyDefaults()
                                        .setTextRes(R.string.fg_string_melribex_complete)
                                        .setTitleRes(R.string.fg_string_upload_finished_tap)
                                        .setProgress(0, 0)
                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        .setVibrate(NotificationsHelper.LONG_VIBRATE_PATTERN)
                                        .showNotificationWithIntent(notificationId, pendingIntent);
                                // Clears the shared progress notification once the completion
                                // notices are up.
                                notificationsHelper.cancelNotification(42069187);
                                new MelribexCompletedNotificationShownEvent().send();
                            }
                        }),

                tracker.events.lift(OperatorAsObservable.instance())
                        .filter(e -> FinalizationTracker.ErrorEvent.class.isInstance(e))
                        .map(FinalizationTracker.ErrorEvent.class::cast)
                        .subscribe(e -> {
                            if (subscription == null) {
                                new StringBuilder("Not showing error notification for: ").append(e.melribexId);
                            } else {
                                // Reuses the shared id, so the failure replaces the progress
                                // notification and tapping it opens the error handler for this
                                // melribex.
                                final PendingIntent pendingIntent = CreationMelribexErrorHandler.createPendingIntent(context, e.melribexId);
                                // Uses the default vibrate pattern rather than the long one used
                                // for completion.
                                notificationsHelper.applyDefaults()
                                        .setTextRes(R.string.fg_string_melribex)
                                        .setTitleRes(R.string.fg_string_upload_failed_tap)
                                        .setProgress(0, 0)
                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        .setVibrate(NotificationsHelper.DEFAULT_VIBRATE_PATTERN)
                                        .showNotificationWithIntent(42069187, pendingIntent);
                            }
                        })
        );

        // The tracker is registered only after the subscription field is assigned and all four
        // handlers are attached.
        tracker.register();
    }

    public synchronized final void unsubscribe() {
        // The tracker is unregistered before the streams are disposed, and the field is cleared
        // only when an active subscription was disposed.
        tracker.unregister();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }

        // Runs on every call, even with nothing subscribed, so unsubscribe also clears any
        // leftover shared notification.
        cancelNotification();
    }

    public synchronized final void cancelNotification() {
        // Cancels only the fixed shared id, so completion notifications with random ids stay in
        // place.
        notificationsHelper.cancelNotification(42069187);
    }

}
