/*
 * Turns FinalizationTracker events into Android notifications. start subscribes three streams over
 * tracker.events, one each for progress, finished and error events, into one CompositeSubscription
 * and then registers the tracker. stop undoes this by unregistering, unsubscribing, nulling the
 * subscription and cancelling notifications. Each handler treats a null subscription as stopped
 * and only logs the event. Progress and error notifications share a fixed id, while each finished
 * notification gets a random id. start, stop and cancelNotifications are synchronized on the
 * instance.
 */
package com.dalviza.melribex.creation;

import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.metrics.events.creation.MelribexCompletedNotificationShownEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexCompletedShareNotificationShownEvent;
import com.dalviza.melribex.notifications.NotificationsHelper;
import com.dalviza.melribex.notifications.handlers.CreationMelribexCompletedHandler;
import com.dalviza.melribex.notifications.handlers.CreationMelribexCompletedShareHandler;
import com.dalviza.melribex.notifications.handlers.CreationMelribexErrorHandler;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class FinalizationServiceNotificationHelper {

    final Context context;

    final NotificationsHelper notificationsHelper;

    final private FinalizationTracker tracker;

    /**
     * This is null until start and again after stop. The handlers read it as the flag for whether
     * they are active.
     */
    Subscription subscription;

    public FinalizationServiceNotificationHelper(Context context) {
        super();
        this.context = context;
        this.notificationsHelper = new NotificationsHelper(context);

        this.tracker = new FinalizationTracker(context);
    }

    public synchronized final void start() {
        // Stopping first means a second start tears down the earlier streams and registration
        // instead of adding a duplicate set.
        stop();

        // Wrapping all three streams in one CompositeSubscription lets stop end them with a single
        // unsubscribe.
        subscription = new CompositeSubscription(

                tracker.events.asObservable()
                .filter(FinalizationTracker.ProgressEvent.class::isInstance)
                .map(FinalizationTracker.ProgressEvent.class::cast)
                .subscribe(event -> {
                    // When active, step 1 shows the render text and any other step shows the
                    // upload text. The progress value is getProgress()*100, truncated by the cast,
                    // so 0.376 gives 37 out of 100.
                    if (subscription == null) {
                        Log.d("FG/FinalizationServiceNotificationHelper",
                                "Not showing progress notification for: " + event.melribexId);
                    } else {
                        // 42069187 is the fixed id shared by the progress and error notifications
                        notificationsHelper.newNotification()
                            .title(R.string.fg_string_processing_melribex)
                            .text(event.step == 1 ? R.string.fg_string_processing_render_in_progress : R.string.fg_string_processing_upload_in_progress)
                            .progress(100, (int) (event.getProgress() * 100))
                            .sound((Uri) null)
                            .vibrate((long[]) null)
                            .show(42069187, (PendingIntent) null);
                    }
                }),

                tracker.events.asObservable()
                .filter(FinalizationTracker.FinishedEvent.class::isInstance)
                .map(FinalizationTracker.FinishedEvent.class::cast)
                .subscribe(event -> {
                    if (subscription == null) {
                        Log.d("FG/FinalizationServiceNotificationHelper",
                                "Not showing finished notification for: " + event.melribexId);
                    } else {
                        // Only a SelectionState payload is used here. Any other payload, or null,
                        // gives an empty Optional, and only the view notification below is shown.
                        Optional.ofNullable(SelectionState.class.isInstance(event.payload) ? SelectionState.class.cast(event.payload) : null)
                            .ifPresent(d -> {
                                // The share notification appears only when the selection has a
                                // room or has users or contacts.
                                if (d.hasRoom() || d.hasUsersOrContacts()) {
                                    // Math.random() is below 1, so the code is in [0,
                                    // Integer.MAX_VALUE). It serves as both the PendingIntent
                                    // request code and the notification id, so each completion
                                    // posts its own notification.
                                    final int requestCode = (int) (Math.random() * Integer.MAX_VALUE);
                                    final PendingIntent pendingIntent = CreationMelribexCompletedShareHandler.createPendingIntent(context, requestCode, event.melribex, d);

                                    notificationsHelper.newNotification()
                                        .title(R.string.fg_string_melribex_complete)
                                        .text(R.string.fg_string_tap_here_to_send_as_private_message)
                                        .progress(0, 0)
                                        .sound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        .vibrate(NotificationsHelper.VIBRATE_SUCCESS)
                                        .show(requestCode, pendingIntent);

                                    new MelribexCompletedShareNotificationShownEvent().send();

                                }
                            });

                        {
                            // This code is drawn independently of the share one, so the view
                            // notification is posted under its own id next to the share
                            // notification.
                            final int requestCode = (int) (Math.random() * Integer.MAX_VALUE);
                            final PendingIntent pendingIntent = CreationMelribexCompletedHandler.createPendingIntent(context, requestCode, event.melribex);

                            notificationsHelper.newNotification()
                                .title(R.string.fg_string_melribex_complete)
                                .text(R.string.fg_string_tap_here_to_view_your_melribex)
                                .progress(0, 0)
                                .sound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .vibrate(NotificationsHelper.VIBRATE_SUCCESS)
                                .show(requestCode, pendingIntent);

                            notificationsHelper.cancel();

                            new MelribexCompletedNotificationShownEvent().send();
                        }
                    }
                }),

                tracker.events.asObservable()
                .filter(FinalizationTracker.ErrorEvent.class::isInstance)
                .map(FinalizationTracker.ErrorEvent.class::cast)
                .subscribe(event -> {
                    if (subscription == null) {
                        Log.d("FG/FinalizationServiceNotificationHelper",
                                "Not showing error notification for: " + event.melribexId);
                    } else {
                        // The retry intent is built from melribexId alone, unlike the completed
                        // intents, which also take the melribex.
                        final PendingIntent pendingIntent = CreationMelribexErrorHandler.createPendingIntent(context, event.melribexId);

                        notificationsHelper.newNotification()
                            .title(R.string.fg_string_error_processing_melribex)
                            .text(R.string.fg_string_tap_here_to_try_again)
                            .progress(0, 0)
                            .sound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .vibrate(NotificationsHelper.VIBRATE_ERROR)
                            .show(42069187, pendingIntent);
                    }
                })
                );
        // Registration comes last, so all three streams are already subscribed when the tracker is
        // registered.
        tracker.register();
    }

    public synchronized final void stop() {
        // The tracker is unregistered before the subscriptions are ended, the reverse of the order
        // in start.
        tracker.unregister();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            // Clearing the field makes any handler that still runs log the event instead of
            // posting a notification.
            subscription = null;

        }
        // This runs even if start was never called, and since start calls stop, starting also
        // cancels notifications.
        cancelNotifications();
    }

    /**
     * Callers can use this to cancel notifications while keeping the tracker and streams running.
     */
    public synchronized final void cancelNotifications() {
        notificationsHelper.cancel();
    }

}
