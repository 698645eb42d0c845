/*
 * Handles taps on the resume-creation reminder notification. It first calls
 * ResumeMelribexService.cancelResumeReminder and logs which reminder number was tapped. It then
 * takes only the first value CreationMelribexDao emits for the id and sends the user back into the
 * creation flow or, if they are logged out, to the first-launch screen. createPendingIntent puts
 * the id and reminder number into an intent routed through NotificationInteractionService to this
 * class, and handle reads both back under the same keys.
 */
package com.dalviza.melribex.notifications.handlers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribexDao;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.creation.AddMomentsActivity;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.OrganizeMomentsActivity;
import com.dalviza.melribex.creation.ResumeMelribexService;
import com.dalviza.melribex.metrics.events.creation.ReminderNotificationTappedEvent;
import com.dalviza.melribex.metrics.events.user.NotLoggedInEvent;
import com.dalviza.melribex.notifications.NotificationInteractionHandler;
import com.dalviza.melribex.notifications.NotificationInteractionService;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

public class CreationMelribexReminderHandler implements NotificationInteractionHandler {

    /**
     * This is the id that handle passes to CreationMelribexDao.getMelribex when the notification
     * is tapped.
     */
    public static final String melribexIdExtraKey = ActivityConstants.extraName("MELRIBEX_ID");

    public static final String reminderNumExtraKey = ActivityConstants.extraName("REMINDER_NUM");

    public static PendingIntent createPendingIntent(final Context context,
                                                    final String melribexId,
                                                    final int reminderNum) {
        // Request code 1111 is fixed. With FLAG_UPDATE_CURRENT, each new reminder overwrites the
        // melribex id and reminder number of the one before, so a tap reports only the latest.
        return PendingIntent.getService(context,
                1111,
                NotificationInteractionService.createIntent(context, CreationMelribexReminderHandler.class)
                        .putExtra(melribexIdExtraKey, melribexId)
                        .putExtra(reminderNumExtraKey, reminderNum),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void handle(final Context context, final Intent intent) {
        // On intent receipt, IMMEDIATELY launch new resume melribex service
        ResumeMelribexService.cancelResumeReminder(context);

        final String melribexId = intent.getStringExtra(melribexIdExtraKey);
        // A missing extra defaults to 1, so the tap metric then reports the first attempt.
        final int reminderNum = intent.getIntExtra(reminderNumExtraKey, 1);

        final ReminderNotificationTappedEvent event = new ReminderNotificationTappedEvent();
        event.attemptNumber = reminderNum;
        event.send();

        // The predicates below pass only a stored melribex that is non-null and has no rendered
        // video. For anything else no screen is opened, though the resume service has already been
        // started.
        new CreationMelribexDao(context)
                .getMelribex(melribexId)
                .first()
                // Make sure that the melribex hasn't already been created
                .filter(Lambdas::isNotNull)
                .filter(creationMelribex -> !CreationFlipagrams.hasRenderedVideo(creationMelribex))
                .subscribe(creationMelribex -> {
                    // Login is checked when the notification is tapped, not when the reminder was
                    // built. A logged-out user gets a NotLoggedInEvent and the first-launch screen
                    // instead of the draft.
                    if (AuthApi.isLoggedIn()) {
                        // A draft with moments opens with AddMomentsActivity and
                        // OrganizeMomentsActivity beneath it as the back stack. A draft without
                        // moments launches the helper with no back stack set.
                        if (creationMelribex.hasMoments()) {
                            // The null lifecycle provider matches the other handlers. NEW_TASK is
                            // required to start an activity from a non-activity context. CLEAR_TOP
                            // closes any activities above an existing instance of the target in
                            // that task rather than stacking a new copy.
                            final CreationFlowHelper creationFlowHelper = new CreationFlowHelper(context, (ActivityLifecycleProvider) null);
                            creationFlowHelper.melribexId = melribexId;
                            creationFlowHelper.backToMain = true;
                            creationFlowHelper.launchFlags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP;
                            creationFlowHelper
                                    .setBackStack(AddMomentsActivity.class, OrganizeMomentsActivity.class)
                                    .launch();
                        } else {
                            // Same setup as the branch above except that setBackStack is not
                            // called, so launch runs without the AddMoments and OrganizeMoments
                            // screens beneath it.
                            final CreationFlowHelper creationFlowHelper = new CreationFlowHelper(context, (ActivityLifecycleProvider) null);
                            creationFlowHelper.melribexId = melribexId;
                            creationFlowHelper.launchFlags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP;
                            creationFlowHelper.backToMain = true;
                            creationFlowHelper
                                    .launch();
                        }
                    } else {
                        final NotLoggedInEvent notLoggedInEvent = new NotLoggedInEvent();
                        notLoggedInEvent.location = "ResumeFlipNotif";
                        notLoggedInEvent.send();
                        // NEW_TASK is added here because handle may be given a non-activity
                        // context.
                        Activities.startActivity(context, new Intent(context, FirstLaunchActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                });
    }
}
