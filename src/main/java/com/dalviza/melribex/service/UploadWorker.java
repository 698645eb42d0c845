package com.dalviza.melribex.service;

import android.net.Uri;

import com.dalviza.melribex.Logger;
import com.dalviza.melribex.client.command.UploadMelribexToCloudCommand;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.upload.UploadQueue;

/**
 * One upload thread of MelribexUploadService: takes the next melribex Uri from the queue and
 * uploads it (cover and video to storage, then the melribex to the server), reporting each step
 * as an upload event. It stops when running is cleared and it is interrupted.
 */
class UploadWorker extends Thread {

    volatile boolean running = true;

    private final MelribexUploadService service;

    private final UploadQueue<Uri> queue;

    UploadWorker(MelribexUploadService service, UploadQueue<Uri> queue) {
        super("MelribexUploadWorker");
        this.service = service;
        this.queue = queue;
    }

    @Override
    public void run() {
        while (running) {
            final Uri uri;
            try {
                uri = queue.take();
            } catch (InterruptedException e) {
                // Interrupted by onDestroy; the loop ends once running is cleared.
                continue;
            }
            try {
                upload(uri);
            } catch (RuntimeException e) {
                Logger.error("Fg/UploadWorker", "Upload of " + uri + " failed", e);
                MelribexUploadService.post(new MelribexUploadService.UploadFailedEvent(uri, e));
            }
        }
    }

    private void upload(final Uri uri) {
        final MelribexDao dao = new MelribexDao();
        final LocalMelribex melribex = dao.getByUri(uri);
        if (melribex == null) {
            Logger.log(5, "Fg/UploadWorker", "No melribex at " + uri + "; nothing to upload");
            return;
        }
        Logger.log(4, "Fg/UploadWorker", "Uploading " + uri);
        MelribexUploadService.post(new MelribexUploadService.UploadStartedEvent(uri));

        final UploadMelribexToCloudCommand command = new UploadMelribexToCloudCommand(melribex);
        command.callbacks = new UploadMelribexToCloudCommand.Callbacks() {
            @Override
            public void onCoverUploadProgress(long bytesUploaded, long bytesTotal) {
                MelribexUploadService.post(new MelribexUploadService.UploadProgressEvent(uri, bytesUploaded, bytesTotal));
            }

            @Override
            public void onVideoUploadProgress(long bytesUploaded, long bytesTotal) {
                MelribexUploadService.post(new MelribexUploadService.UploadProgressEvent(uri, bytesUploaded, bytesTotal));
            }

            @Override
            public void onUploaded(CloudMelribex cloudMelribex) {
                // The local copy now points at its cloud twin, so it is not queued again.
                melribex.cloudId = cloudMelribex.getCloudId();
                melribex.uploadState = LocalMelribex.UploadState.UPLOADED;
                dao.update(melribex);
                MelribexUploadService.post(new MelribexUploadService.UploadSucceededEvent(
                        uri, melribex.id, cloudMelribex, cloudMelribex.isPublic()));
            }

            @Override
            public void handleError(Throwable throwable) {
                MelribexUploadService.post(new MelribexUploadService.UploadFailedEvent(uri, throwable));
            }
        };
        try {
            command.execute(HttpClient.getInstance());
        } catch (Exception e) {
            MelribexUploadService.post(new MelribexUploadService.UploadFailedEvent(uri, e));
        }
    }
}
