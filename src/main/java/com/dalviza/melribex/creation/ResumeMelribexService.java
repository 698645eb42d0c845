package com.dalviza.melribex.creation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribexDao;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.metrics.events.creation.ReminderNotificationShownEvent;
import com.dalviza.melribex.notifications.BaseReminderService;
import com.dalviza.melribex.notifications.NotificationsHelper;
import com.dalviza.melribex.notifications.handlers.CreationMelribexReminderHandler;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;

/**
 * Used to resume a saved Melribex. Saved Melribex should have no rendered video.
 * Right now this is used to trigger a reminder for a saved melribex.
 */
public class ResumeMelribexService extends BaseReminderService {
    private static final String     TAG               = ResumeMelribexService.class.getSimpleName();
    static final String melribexIdExtra  = ActivityConstants.extraName("MELRIBEX_ID");
    static final String reminderNumExtra  = ActivityConstants.extraName("REMINDER_NUM");
    @Override
    protected void onHandleIntent(final Intent intent) {
        final CreationMelribexDao melribexDao = new CreationMelribexDao(getApplicationContext());
        final String melribexId = intent.getStringExtra(melribexIdExtra);
        // An intent without this extra counts as the first reminder.
        reminderId = intent.getIntExtra(reminderNumExtra, 1);

        // A notification goes out only while the saved melribex still exists, has no rendered
        // video and has at least one moment; otherwise nothing is shown and no further reminder is
        // scheduled.
        melribexDao
                .getMelribex(melribexId)
                .filter(Lambdas::isNotNull)
                .filter(melribex -> !CreationFlipagrams.hasRenderedVideo(melribex))
                .filter(melribex -> melribex.hasMoments())
                .map(melribex -> melribex.getId())
                .take(1)
                .subscribe(id -> this.notifyUser(id));
    }

    private void notifyUser(String melribexId) {
        ReminderNotificationShownEvent reminderNotificationShownEvent = new ReminderNotificationShownEvent();
        reminderNotificationShownEvent.attemptNumber = reminderId;
        reminderNotificationShownEvent.send();

        // Counts 1 and 2 schedule the next reminder, so at most three are shown. The content
        // intent below gets the count of the reminder shown.
        if (reminderId < 3){
            Intent notificationIntent = new Intent(getApplicationContext(), ResumeMelribexService.class);
            notificationIntent.putExtra(melribexIdExtra, melribexId);
            notificationIntent.putExtra(reminderNumExtra, reminderId + 1);
            // The same 1111 is used in startResume, in cancelResumeReminder and as the
            // notification id, so keep all four equal.
            setReminder(getApplicationContext(), notificationIntent,reminderId + 1, 1111);
        }

        PendingIntent contentIntent = CreationMelribexReminderHandler.createPendingIntent(this.getApplicationContext(), melribexId, reminderId);

        NotificationsHelper notifications = new NotificationsHelper(this);
        notifications.applyDefaults()
                .setText(getString(R.string.fg_string_melribex_reminder_title))
                .setTitle(getString(R.string.fg_string_melribex_reminder_subtitle))
                .setWhen(System.currentTimeMillis())
                .showNotificationWithIntent(1111, contentIntent);
    }

    /**
     * Pass in the melribexId to remind the user to finish this melribex.
     */
    public static void startResume(Context context, String melribexId) {
        // Always restarts the chain at reminder 1.
        Intent intent = new Intent(context, ResumeMelribexService.class);
        intent.putExtra(melribexIdExtra, melribexId);
        intent.putExtra(reminderNumExtra, 1);
        setReminder(context, intent, 1, 1111);
    }

    public static void cancelResumeReminder(Context context) {
        // Only cancels the pending reminder; it schedules nothing.
        cancelReminder(context, ResumeMelribexService.class, 1111);
    }

}
