/*
 * Uris reach the queue through action intents handled in onStartCommand: one Uri goes to the head,
 * every pending upload from LocalMelribexRepository is appended when the network allows uploads,
 * or the whole queue is cleared. A single UploadWorker thread, created in onCreate, shares the
 * queue, and onDestroy stops it and drops whatever is still queued. Events from an upload go
 * through post to both the app's EventBus and a static PublishRelay, which getUploadEvents filters
 * per Uri.
 */
package com.dalviza.melribex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Logger;
import com.dalviza.melribex.upload.UploadQueue;
import com.dalviza.melribex.data.LocalMelribexRepository;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.IntentKeys;
import com.dalviza.melribex.util.NetworkState;
import com.dalviza.melribex.util.StringUtil;

import com.jakewharton.rxrelay.PublishRelay;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Started service that holds a queue of melribex data Uris drained by worker threads. The static
 * helpers only send it action intents.
 */
public class MelribexUploadService extends Service {

    public static void uploadMelribex(Uri uri) {
        Context context = MelribexApplication.getContext();
        // startService creates the service first if needed, so onCreate has built the queue before
        // onStartCommand adds the Uri.
        context.startService(new Intent(context, MelribexUploadService.class)
                .setAction(ACTION_UPLOAD_MELRIBEX)
                .setData(uri));
    }

    /**
     * The upload events of one melribex, from now on.
     */
    public static Observable<UploadEvent> getUploadEvents(final Uri melribexUri) {
        // Events are matched with Uri.equals, so a subscriber must pass a Uri equal to the one
        // carried in the events.
        return uploadEvents.filter(event -> melribexUri.equals(event.melribexUri));
    }

    /**
     * It is static, so it outlives any single service instance and keeps its subscribers across
     * restarts of the service.
     */
    private static final PublishRelay<UploadEvent> uploadEvents = PublishRelay.create();

    /**
     * Sends an upload event to the app's event bus (a failure stays there until the next upload
     * starts) and to getUploadEvents.
     */
    static void post(UploadEvent event) {
        final EventBus bus = MelribexApplication.getInstance().eventBus;
        // Only failures are posted sticky; every event is also passed to the relay.
        if (event instanceof UploadFailedEvent) {
            bus.postSticky(event);
        } else {
            bus.post(event);
        }
        uploadEvents.call(event);
    }

    public abstract static class UploadEvent {
        public final Uri melribexUri;

        UploadEvent(Uri melribexUri) {
            this.melribexUri = melribexUri;
        }
    }

    public static class UploadStartedEvent extends UploadEvent {
        UploadStartedEvent(Uri melribexUri) {
            super(melribexUri);
        }
    }

    public static class UploadProgressEvent extends UploadEvent {
        public final long bytesUploaded;
        public final long totalBytes;

        UploadProgressEvent(Uri melribexUri, long bytesUploaded, long totalBytes) {
            // Progress is bytesUploaded out of totalBytes, as reported by the sender.
            super(melribexUri);
            this.bytesUploaded = bytesUploaded;
            this.totalBytes = totalBytes;
        }
    }

    public static class UploadSucceededEvent extends UploadEvent {
        /** The id of the local melribex that was uploaded. */
        public final Long localId;
        /** The melribex as the server saved it. */
        public final CloudMelribex melribex;
        public final boolean isPublic;
        /** A public melribex appears on its owner's profile. */
        public final boolean showOnProfile;

        /**
         * showOnProfile is always set equal to isPublic.
         */
        UploadSucceededEvent(Uri melribexUri, Long localId, CloudMelribex melribex, boolean isPublic) {
            super(melribexUri);
            this.localId = localId;
            this.melribex = melribex;
            this.isPublic = isPublic;
            this.showOnProfile = isPublic;
        }
    }

    public static class UploadFailedEvent extends UploadEvent {
        public final Throwable error;

        UploadFailedEvent(Uri melribexUri, Throwable error) {
            super(melribexUri);
            this.error = error;
        }
    }

    public static void uploadAll() {
        Context context = MelribexApplication.getContext();
        context.startService(new Intent(context, MelribexUploadService.class).setAction(ACTION_UPLOAD_ALL));
    }

    public static void cancelUploads() {
        Context context = MelribexApplication.getContext();
        // It is sent as a start command, so it too creates the service if it is not running.
        context.startService(new Intent(context, MelribexUploadService.class).setAction(ACTION_CANCEL_UPLOAD));
    }

    private static final String ACTION_UPLOAD_ALL = IntentKeys.action("PERFORM_ALL_UPLOAD");
    private static final String ACTION_UPLOAD_MELRIBEX = IntentKeys.action("PERFORM_MELRIBEX_UPLOAD");
    private static final String ACTION_CANCEL_UPLOAD = IntentKeys.action("PERFORM_CANCEL_UPLOAD");

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this START_STICKY service with no pending
        // command, and it is ignored.
        if (intent != null) {
            // Network state is read on every command, but only the upload-all branch checks it.
            NetworkState network = NetworkState.current(true);
            if (!StringUtil.isEmpty(intent.getAction()) && intent.getAction().equals(ACTION_CANCEL_UPLOAD)) {
                uploadQueue.clear();
            } else if (!StringUtil.isEmpty(intent.getAction()) && intent.getAction().equals(ACTION_UPLOAD_MELRIBEX)) {
                Logger.log(3, "Fg/MelribexUploadService", "Queueing: " + intent.getData() + " for prioritized upload");
                // addFirst puts a single requested upload ahead of everything already queued.
                uploadQueue.addFirst(intent.getData());
            } else if (!StringUtil.isEmpty(intent.getAction()) && intent.getAction().equals(ACTION_UPLOAD_ALL) && network.isUploadAllowed()) {
                Logger.log(3, "Fg/MelribexUploadService", "Looking for new flipagrams to upload");
                for (LocalMelribex melribex : localMelribexRepo.findPendingUploads()) {
                    Logger.log(3, "Fg/MelribexUploadService", "Queueing: " + melribex.getDataUri() + " for upload");
                    uploadQueue.add(melribex.getDataUri());
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, which is when
        // the null intent above occurs.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = MelribexApplication.getInstance().eventBus;
        localMelribexRepo = new LocalMelribexRepository();
        uploadQueue = new UploadQueue<Uri>();
        handler = new Handler();
        workers = new ArrayList<UploadWorker>();
        // The bounds 0..0 run the loop once, which gives the single worker the log line reports.
        for (int i=0; i<=0; ++i) {
            UploadWorker worker = new UploadWorker(this, uploadQueue);
            workers.add(worker);
            worker.start();
        }

        Logger.log(4, "Fg/MelribexUploadService", "Started with 1 threads");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);

        // Each worker is flagged to stop, interrupted, and given up to 5 seconds to exit; only if
        // join throws does it fall back to Thread.stop.
        for (UploadWorker worker : workers) {
            worker.running = false;
            worker.interrupt();
            try { worker.join(5000); } catch(Throwable e) { worker.stop(); }
        }
        workers = null;
        handler = null;
        // Uris still queued are counted in the log and then discarded, and they are not re-queued
        // later by this instance.
        Logger.log(4, "Fg/MelribexUploadService", "Abandoned " + uploadQueue.size() + " upload tasks onDestroy()");
        uploadQueue.clear();
        uploadQueue = null;
    }

    LocalMelribexRepository localMelribexRepo;

    Handler handler;

    private UploadQueue<Uri> uploadQueue;

    private List<UploadWorker> workers;

    EventBus eventBus;
}
