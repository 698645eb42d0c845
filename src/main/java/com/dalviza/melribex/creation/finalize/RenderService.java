/*
 * A started, non-bindable service that runs at most one RenderJob at a time and also handles
 * control actions. onStartCommand dispatches on the intent action: notification toggles, stop,
 * cancel, shutdown, and render. The render branch creates a job, makes this service its owner and
 * stores it in currentJob. The job later empties currentJob through clearJob() and stops the
 * service with its start id. requestCancel and requestShutdown send the matching action, and every
 * command returns START_REDELIVER_INTENT.
 */
package com.dalviza.melribex.creation.finalize;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MelribexRenderer;
import com.dalviza.melribex.util.Strings;

import java.util.concurrent.atomic.AtomicReference;

public class RenderService extends Service implements FinalizationServiceConstants {
    /**
     * Holds the running job or null; compareAndSet on it lets only one of two racing render
     * requests start a job.
     */
    protected final AtomicReference<RenderJob>   currentJob = new AtomicReference<>(null);
    private final FinalizationServiceNotificationHelper notificationHelper = new FinalizationServiceNotificationHelper(MelribexApplication.getAppContext());

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        (new StringBuilder()).append("onStartCommand(").append(intent).append(", ").append(flags).append(", ").append(startId).append(")");
        // A null intent or an empty action is only logged; the method still returns
        // START_REDELIVER_INTENT.
        if (intent == null || Strings.isEmpty(intent.getAction())) {
            android.util.Log.w("FG/RenderService", "Unknown intent: " + intent);
        } else if (intent.getAction().equals(enableNotificationsAction)) {
            Log.i("FG/RenderService", "ACTION_ENABLE_NOTIFICATIONS: " + intent);
            notificationHelper.subscribe();
        } else if (intent.getAction().equals(disableNotificationsAction)) {
            Log.i("FG/RenderService", "ACTION_DISABLE_NOTIFICATIONS: " + intent);
            notificationHelper.unsubscribe();
        } else if (intent.getAction().equals(stopAction)) {
            Log.i("FG/RenderService", "ACTION_STOP: " + intent);
            // getAndSet(null) takes the job out in one step; the service itself is not stopped in
            // this branch.
            RenderJob job = currentJob.getAndSet(null);
            if ( job != null) {
                job.cancel();
                notificationHelper.cancelNotification();
            }
        } else if (intent.getAction().equals(cancelRenderAction)) {
            // RenderService.requestCancel
            android.util.Log.i("FG/RenderService", "ACTION_CANCEL_RENDER: " + intent);
            // If the current job or the current renderer don't exist we can just shut the service down.
            if (!Optional.ofNullable(currentJob.get()).isPresent() || !Optional.ofNullable(MelribexRenderer.getCurrent()).isPresent()) {
                shutdownService();
            } else {
                MelribexRenderer.getCurrent().cancel();
            }
        } else if (intent.getAction().equals(shutdownRenderServiceAction)) {
            // RenderService.requestShutdown
            android.util.Log.i("FG/RenderService", "ACTION_SHUTDOWN_RENDER_SERVICE");
            shutdownService();
        } else if (Strings.isEmpty(intent.getStringExtra(melribexIdExtra))){
            android.util.Log.w("FG/RenderService", "Intent missing melribexId: " + intent);
        } else if (intent.getAction().equals(renderAction)) {
            String  actionName = renderAction.substring(renderAction.lastIndexOf(".") + 1);
            String  melribexId = intent.getStringExtra(melribexIdExtra);
            String  outputPath = intent.getStringExtra(renderPathExtra);
            boolean saveLocally = intent.getBooleanExtra(watermarkExtra, false);
            String  audioSource = intent.getStringExtra(usernameExtra);
            // Defaults to 1 when jobTypeExtra is absent.
            int renderType = intent.getIntExtra(jobTypeExtra, 1);
            android.util.Log.i("FG/RenderService", "ACTION_" + actionName + ": " + intent);
            RenderJob job = currentJob.get();
            if (job != null) {
                // A request for a different melribex is refused with a message broadcast, and the
                // running job continues.
                if (!melribexId.equals(job.melribexId)) {
                    android.util.Log.e("FG/RenderService", melribexId + " requested for " + actionName + " while processing another");
                    FinalizationServiceHelper.broadcastMessage(melribexId, null, 1, getString(R.string.fg_string_render_in_progress));
                } else {
                    (new StringBuilder()).append(melribexId).append(" making existing job process");
                    // A repeated request for the running melribex joins that job, so no second job
                    // starts.
                    job.startId = startId;
                }
            } else {
                job = new RenderJob(saveLocally, audioSource, outputPath, melribexId, renderType);
                if (saveLocally) {
                    // saveLocally=true gives notification stage 1, false gives 3.
                    this.notificationHelper.renderStage = 1;
                } else {
                    this.notificationHelper.renderStage = 3;
                }
                job.startId = startId;
                job.service = this;
                // If another request stored a job after get() returned null, this new job is
                // dropped without starting.
                if (currentJob.compareAndSet(null, job)) {
                    job.start();
                } else {
                    (new StringBuilder()).append(melribexId).append(" lost the race");
                }
            }
        } else {
            android.util.Log.w("FG/RenderService", "Intent with unknown action: " + intent);
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Cancels a running job but leaves it in currentJob.
        Optional.ofNullable(currentJob.get()).ifPresent(RenderJob::cancel);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        (new StringBuilder()).append("onBind(").append(intent).append(")");
        // Binding always throws, so the service can be driven only through startService intents.
        throw new UnsupportedOperationException("Can't bind to FG/RenderService");
    }

    public static void requestCancel(Context context) {
        context.startService(new Intent(context, RenderService.class).setAction(cancelRenderAction));
    }

    public static void requestShutdown(Context context) {
        context.startService(new Intent(context, RenderService.class).setAction(shutdownRenderServiceAction));
    }

    public final void clearJob() {
        currentJob.set(null);
    }

    /**
     * Cancels and clears any job, then calls stopSelf() with no start id, which stops the service
     * whatever requests are pending. It then broadcasts the idle action, which FinalizationTracker
     * turns into a RenderIdleEvent.
     */
    private void shutdownService() {
        Optional.ofNullable(currentJob.get()).ifPresent(presentJob -> {
            presentJob.cancel();
            currentJob.set(null);
        });
        stopSelf();
        // RenderService is calling FinalizationServiceHelper.broadcast
        FinalizationServiceHelper.broadcast(new Intent(renderIdleAction));
    }
}
