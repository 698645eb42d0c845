/*
 * Wraps an S3 upload of one file as an RxJava source that emits its upload instructions once the
 * transfer completes. On each subscribe it lazily builds a shared S3 client and TransferUtility,
 * then looks for a stored upload with the same upload id, bucket and file path. A paused, canceled
 * or failed match is resumed; any other match is canceled and its record deleted, and a fresh
 * upload is started. Transfer events become onNext/onCompleted or onError, and progress runs on a
 * scheduler worker. Because the static client's credentials read currentInstructions, every
 * transfer signs requests with the instructions of the most recent subscribe.
 */
package com.dalviza.melribex.api.creation;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.util.ABTest;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action2;

/**
 * Runs once per subscribe, and each subscribe may resume or restart the transfer for the same
 * upload id.
 */
public class UploadFileToS3UsingTransferUtilityOnSubscribe implements Observable.OnSubscribe<UploadInstructions> {
    // Shared by all uploads, created lazily on first use
    private static TransferUtility transferUtility;

    // Shared client; its credentials come from the instructions of the latest upload
    private static AmazonS3Client s3Client;

    // Instructions of the latest upload, read by the shared client's credentials on every request
    private static volatile UploadInstructions currentInstructions;

    /**
     * Must be an existing non-directory file whenever a new upload has to be started; otherwise
     * call throws IllegalArgumentException.
     */
    final File file;
    /**
     * Supplies the bucket, the upload id used as the object key, and the temporary credentials.
     */
    final UploadInstructions instructions;
    /**
     * Receives (bytesCurrent, bytesTotal) for each progress event while the subscription is
     * active.
     */
    final Action2<Long, Long> progressListener;
    final boolean enabled;

    /**
     * Each subscribe creates its own worker from this scheduler to deliver progress callbacks.
     */
    private final Scheduler scheduler;
    /**
     * Applied through ObjectMetadata only when a new upload is started here.
     */
    private final String contentType;

    @Override
    public void call(Subscriber subscriber) {
        // Local copy for this upload. The shared credentials read the latest instructions on every
        // request, not just at creation.
        final UploadInstructions instructions = this.instructions;
        // Must be set before the client can be built below, because the credential getters read it
        // on every request and would otherwise find it null.
        currentInstructions = instructions;

        if (transferUtility == null) {
            if (s3Client == null) {
                AWSSessionCredentials credentials = new AWSSessionCredentials() {
                    @Override public final String getSessionToken() {
                        return currentInstructions.getUploadCredentials().getSessionToken();
                    }

                    @Override public final String getAWSAccessKeyId() {
                        return currentInstructions.getUploadCredentials().getAccessKey();
                    }

                    @Override public final String getAWSSecretKey() {
                        return currentInstructions.getUploadCredentials().getSecretAccessKey();
                    }
                };

                s3Client = new AmazonS3Client(credentials);

                // With the test on, the client targets us-east-1 with transfer acceleration;
                // otherwise the client's default region is kept.
                if (ABTest.useUsEastS3Region()) {
                    s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));

                    S3ClientOptions.Builder options = S3ClientOptions.builder();
                    options.setAccelerateModeEnabled(true);
                    s3Client.setS3ClientOptions(options.build());
                }
            }

            transferUtility = new TransferUtility(s3Client, MelribexApplication.getAppContext());
        }

        // Local copy so that the unsubscribe hook cancels through the same utility that started
        // the transfer.
        final TransferUtility transferUtility = UploadFileToS3UsingTransferUtilityOnSubscribe.transferUtility;

        final ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(contentType);

        // Gates every callback and is cleared on unsubscribe, so no event reaches a subscriber
        // that has left.
        final AtomicBoolean active = new AtomicBoolean(true);

        final Scheduler.Worker worker = scheduler.createWorker();

        // Finds a stored upload for this exact upload id, bucket and absolute path. enabled is
        // always true as set by the constructor, and orElse(null) yields null when nothing matches.
        TransferObserver observer = Stream.of(transferUtility.getTransfersWithType(TransferType.UPLOAD))
                .filter(o -> enabled)
                .filter(o -> o.getKey().equals(instructions.getUploadId()))
                .filter(o -> o.getBucket().equals(instructions.getBucketName()))
                .filter(o -> o.getAbsoluteFilePath().equals(file.getAbsolutePath()))
                .findFirst().orElse(null);

        if (observer != null) {
            // For example, a stored IN_PROGRESS or COMPLETED record for the same id falls to
            // default, is canceled and deleted, and the file is uploaded again below.
            switch (observer.getState()) {
                case PAUSED:
                case CANCELED:
                case FAILED:
                    // Resuming keeps the stored transfer id, so the unsubscribe hook cancels the
                    // resumed transfer.
                    observer = transferUtility.resume(observer.getId());
                    break;
                default: {
                    int transferId = observer.getId();
                    transferUtility.cancel(transferId);

                    // Drop the stale transfer's record
                    transferUtility.deleteTransferRecord(transferId);

                    observer = null;
                    break;
                }
            }
        }

        if (observer == null) {
            String bucketName = instructions.getBucketName();
            String uploadId = instructions.getUploadId();

            // Checked only on this path, so a resumed transfer is never validated against the
            // file.
            if (file == null || file.isDirectory() || !file.exists()) {
                throw new IllegalArgumentException("Invalid file: " + file);
            }

            // The transfer utility stores the record (as multipart parts for files over 5 MB)
            // and starts the transfer.
            observer = transferUtility.upload(bucketName, uploadId, file, metadata);
        }

        // Attached after resume or upload, so the same handling covers both reused and new
        // transfers.
        observer.setTransferListener(new TransferListener() {
            @Override public final void onStateChanged(int id, TransferState state) {
                if (active.get()) {
                    // Only terminal states are acted on; intermediate states such as IN_PROGRESS
                    // or WAITING are ignored.
                    if (state == TransferState.COMPLETED) {
                        subscriber.onNext(instructions);
                        subscriber.onCompleted();
                    } else if (state == TransferState.CANCELED) {
                        Exception e = new Exception("Upload canceled");

                        Crashlytics.logException(e);

                        subscriber.onError(e);
                    } else if (state == TransferState.FAILED) {
                        Exception e = new Exception("Upload failed");

                        Crashlytics.logException(e);

                        subscriber.onError(e);
                    }
                }
            }

            @Override public final void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (active.get()) {
                    // Hops to the worker so the listener runs on the caller's scheduler rather
                    // than the transfer thread.
                    worker.schedule(() -> progressListener.call(bytesCurrent, bytesTotal));
                }
            }

            @Override public final void onError(int id, Exception ex) {
                // Logged before the active check, so errors are recorded even after unsubscribe.
                Crashlytics.logException(ex);

                if (active.get()) {
                    subscriber.onError(ex);
                }
            }
        });

        final TransferObserver finalObserver = observer;

        // Ties teardown to the subscriber: unsubscribing stops callbacks, cancels the transfer by
        // id and releases the progress worker.
        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                active.set(false);
                transferUtility.cancel(finalObserver.getId());
                worker.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return !active.get();
            }
        });
    }

    /**
     * Nothing starts here; the upload begins only when the Observable built from this source is
     * subscribed.
     */
    public UploadFileToS3UsingTransferUtilityOnSubscribe(File file, String contentType, UploadInstructions instructions, Action2<Long, Long> progressListener, Scheduler scheduler) {
        this.file = file;
        this.contentType = contentType;
        this.instructions = instructions;
        this.progressListener = progressListener;
        this.scheduler = scheduler;
        this.enabled = true;
    }
}
