/*
 * Base Android service that runs at most one AbstractJob at a time and reports through local
 * broadcasts. Callers start it with an intent whose action selects a control command or the
 * subclass's own work action, named by getActionName. For the work action it loads the melribex by
 * id, then starts a job from createJob, reuses the running job for the same id, or refuses a
 * different id. The shared currentJob reference is set here and cleared by stop, by onDestroy or
 * by the job's own cancel; progress, step and error results go out through the static broadcast
 * helpers.
 */
package com.dalviza.melribex.creation.finalize;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Strings;

import java.util.concurrent.atomic.AtomicReference;

import rx.observables.BlockingObservable;

public abstract class AbstractFinalizationService extends Service {
    /**
     * Incoming command actions; the service compares them with the intent action in
     * onStartCommand.
     */
    public static final String actionEnableNotifications = ActivityConstants.actionName("ENABLE_NOTIFICATIONS");
    public static final String actionDisableNotifications = ActivityConstants.actionName("DISABLE_NOTIFICATIONS");
    public static final String actionRender = ActivityConstants.actionName("RENDER");
    public static final String actionUpload = ActivityConstants.actionName("UPLOAD");
    public static final String actionFinalize = ActivityConstants.actionName("FINALIZE");
    public static final String actionStop = ActivityConstants.actionName("STOP");
    /**
     * Outgoing broadcast actions and the extra keys below; receivers must use these same constants
     * to read the intents sent here.
     */
    public static final String actionStarted = ActivityConstants.actionName("STARTED");
    public static final String actionStepStarted = ActivityConstants.actionName("STEP_STARTED");
    public static final String actionStepFinished = ActivityConstants.actionName("STEP_FINISHED");
    public static final String actionProgress = ActivityConstants.actionName("PROGRESS");
    public static final String actionFinished = ActivityConstants.actionName("FINISHED");
    public static final String actionError = ActivityConstants.actionName("ERROR");
    public static final String extraMelribexId = ActivityConstants.extraName("MELRIBEX_ID");
    public static final String extraStep = ActivityConstants.extraName("STEP");
    public static final String extraProgress = ActivityConstants.extraName("PROGRESS");
    public static final String extraErrorMessage = ActivityConstants.extraName("ERROR_MESSAGE");
    public static final String extraErrorClass = ActivityConstants.extraName("ERROR_CLASS");
    public static final String extraMelribex = ActivityConstants.extraName("MELRIBEX");
    public static final String extraUserData = ActivityConstants.extraName("USER_DATA");
    private static final String tag = "fg/AbstractFinalizationService";
    /**
     * The notification helper is tied to the application context, so it outlives any single start
     * command.
     */
    protected final FinalizationServiceNotificationHelper notificationHelper = new FinalizationServiceNotificationHelper(MelribexApplication.getContext());
    /**
     * Holds the single running job or null; it is passed to jobs so they can clear it themselves
     * when cancelled.
     */
    protected final AtomicReference<AbstractJob> currentJob = new AtomicReference<>(null);

    protected abstract AbstractJob createJob(CreationMelribex creationMelribex);

    protected abstract String getActionName();

    /**
     * Each static helper targets FinalizationService by class, so these commands reach that
     * concrete service, not whatever subclass the caller may have in mind.
     */
    public static void stop(Context c) {
        c.startService(new Intent(c, FinalizationService.class).setAction(actionStop));
    }

    public static void enableNotifications(Context c) {
        c.startService(new Intent(c, FinalizationService.class).setAction(actionEnableNotifications));
    }

    public static void disableNotifications(Context c) {
        c.startService(new Intent(c, FinalizationService.class).setAction(actionDisableNotifications));
    }

    @Override
    public void onDestroy() {
        // getAndSet clears the slot first, so the later compareAndSet inside cancel finds nothing
        // to clear, and cancel(true) broadcasts a stopped-early error if the job was still active.
        AbstractJob job = this.currentJob.getAndSet(null);
        if (job != null) {
            job.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new StringBuilder("onStartCommand(").append(intent).append(", ").append(flags).append(", ").append(startId).append(")");
        // Control actions are matched before the id check, so they need no melribex id. Every
        // other action needs a non-empty id.
        if (intent == null || Strings.isEmpty(intent.getAction())) {
            Log.error(tag, "Unknown intent: " + intent);
        } else if (intent.getAction().equals(actionEnableNotifications)) {
            Log.debug(tag, "ACTION_ENABLE_NOTIFICATIONS: " + intent);
            this.notificationHelper.subscribe();
        } else if (intent.getAction().equals(actionDisableNotifications)) {
            Log.debug(tag, "ACTION_DISABLE_NOTIFICATIONS: " + intent);
            this.notificationHelper.unsubscribe();
        } else if (intent.getAction().equals(actionStop)) {
            Log.debug(tag, "ACTION_STOP: " + intent);
            cancelJob();
        } else if (Strings.isEmpty(intent.getStringExtra(extraMelribexId))) {
            Log.error(tag, "Intent missing melribexId: " + intent);
        } else if (intent.getAction().equals(getActionName())) {
            // The label is the text after the last dot: an action name of a.b.RENDER gives RENDER,
            // and a name with no dot gives the whole string.
            String actionLabel = getActionName().substring(getActionName().lastIndexOf(".") + 1);
            String melribexId = intent.getStringExtra(extraMelribexId);
            Parcelable userData = intent.getParcelableExtra(extraUserData);
            Log.debug(tag, "ACTION_" + actionLabel + ": " + intent);
            AbstractJob job = this.currentJob.get();
            // first() blocks this call until the melribex lookup emits its first item, so the job
            // decision waits on that lookup.
            CreationMelribex foundMelribex = BlockingObservable.from(CreationApi.getInstance().getMelribex(melribexId)).first();
            if (foundMelribex == null) {
                Log.warn(tag, melribexId + " requested for " + actionLabel + " but not found");
                broadcastError(melribexId, userData, getString(R.string.fg_string_melribex_not_found));
            } else if (job != null && !job.melribex.getId().equals(melribexId)) {
                Log.warn(tag, melribexId + " requested for " + actionLabel + " while processing another");
                broadcastError(melribexId, userData, getString(R.string.fg_string_render_in_progress));
            } else if (job == null || !job.melribex.getId().equals(melribexId)) {
                AbstractJob job2 = createJob(foundMelribex);
                job2.startId = startId;
                job2.userData = userData;
                // compareAndSet guards against another job having been stored since the get above;
                // in that case no second job is started and an exception is thrown.
                if (this.currentJob.compareAndSet(null, job2)) {
                    job2.start();
                } else {
                    throw new IllegalStateException("Current job is not null!");
                }
            } else {
                // The same melribex was requested again. The running job continues and only takes
                // the newer startId and userData.
                new StringBuilder().append(melribexId).append(" making existing job process");
                job.startId = startId;
                job.userData = userData;
            }
        } else {
            Log.error(tag, "Intent with unknown action: " + intent);
        }
        // 3 is Service.START_REDELIVER_INTENT, so if the process is killed the system restarts the
        // service and delivers the last intent again.
        return 3;
    }

    @Override
    public IBinder onBind(Intent intent) {
        new StringBuilder("onBind(").append(intent).append(")");
        // Only started commands are supported; any bind attempt throws.
        throw new UnsupportedOperationException("Can't bind to fg/AbstractFinalizationService");
    }

    /**
     * The slot is cleared before cancel(false), so no error is broadcast, and the notification is
     * removed only when a job was actually stored.
     */
    private synchronized void cancelJob() {
        AbstractJob currentJob = this.currentJob.getAndSet(null);
        if (currentJob != null) {
            currentJob.cancel(false);
            this.notificationHelper.cancelNotification();
        }
    }

    /**
     * Broadcasts are local to this app through LocalBroadcastManager, and the static lock means
     * only one broadcast is sent at a time.
     */
    public static synchronized void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MelribexApplication.getContext()).sendBroadcast(intent);
    }

    private static synchronized void broadcastError(String melribexId, Parcelable userData, String errorClass, String errorMessage) {
        // Every error broadcast carries the id, message, class name and userData, and any of these
        // may be null.
        broadcast(new Intent(actionError).putExtra(extraMelribexId, melribexId).putExtra(extraErrorMessage, errorMessage).putExtra(extraErrorClass, errorClass).putExtra(extraUserData, userData));
    }

    public static synchronized void broadcastError(String melribexId, Parcelable userData, Throwable error) {
        // A null error gives a null class and message; an IOException gives its class name,
        // java.io.IOException, and its message.
        broadcastError(melribexId, userData, (String) Optional.ofNullable(error).map(AbstractFinalizationService$$Lambda$1.get()).map(AbstractFinalizationService$$Lambda$2.get()).orElse(null), error == null ? null : error.getMessage());
    }

    public static synchronized void broadcastError(String melribexId, Parcelable userData, String errorMessage) {
        // Used when there is only text to report, so the error class extra is null.
        broadcastError(melribexId, userData, null, errorMessage);
    }
}
