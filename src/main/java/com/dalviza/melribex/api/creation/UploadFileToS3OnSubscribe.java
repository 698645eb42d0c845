/*
 * Wraps an S3 upload as an RxJava Observable of S3UploadEvent. On each subscription, call builds a
 * TransferUtility and looks for an earlier upload record with the same key, bucket and file path.
 * It resumes that record or starts a fresh upload, then turns transfer callbacks into events.
 * Unsubscribing cancels the transfer and stops emission.
 */
package com.dalviza.melribex.api.creation;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class UploadFileToS3OnSubscribe implements Observable.OnSubscribe<S3UploadEvent>
{
    final File file;
    private final String contentType;
    final UploadInstructions instructions;
    final boolean active;

    public UploadFileToS3OnSubscribe(File file, String contentType, UploadInstructions instructions)
    {
        this.file = file;
        this.contentType = contentType;
        this.instructions = instructions;
        this.active = true;
    }

    @Override
    public void call(Subscriber<? super S3UploadEvent> subscriber)
    {
        // The credential getters query instructions.getUploadCredentials() on each call rather
        // than copying values once.
        final TransferUtility utility = new TransferUtility(new AmazonS3Client(new AWSSessionCredentials() {
            @Override
            public String getSessionToken() {
                return instructions.getUploadCredentials().getSessionToken();
            }

            @Override
            public String getAWSAccessKeyId() {
                return instructions.getUploadCredentials().getAccessKey();
            }

            @Override
            public String getAWSSecretKey() {
                return instructions.getUploadCredentials().getSecretAccessKey();
            }
        }), MelribexApplication.getAppContext());

        final ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(contentType);

        // Shared by the listener and the Subscription below; after unsubscribe clears it, late
        // transfer callbacks are dropped instead of reaching the subscriber.
        final AtomicBoolean isActive = new AtomicBoolean(true);

        // If we are resuming a previous upload, pick up where we left off
        TransferObserver uploadObserver = Stream.of(utility.getTransfersWithType(TransferType.UPLOAD))
                .filter(value -> active)
                .filter(value -> value.getKey().equals(instructions.getUploadId()))
                .filter(value -> value.getBucket().equals(instructions.getBucketName()))
                .filter(value -> value.getAbsoluteFilePath().equals(file.getAbsolutePath()))
                .findFirst()
                .orElse(null);
        if (uploadObserver != null) {
            // PAUSED, CANCELED and FAILED records are resumed with the same observer. Any other
            // state has its record deleted and the observer nulled, so a new upload starts below.
            switch (uploadObserver.getState()) {
                case PAUSED:
                case CANCELED:
                case FAILED:
                    Log.i("FG/UploadFileToS3OnSubscribe", "Resuming old upload");
                    utility.resume(uploadObserver.getId());
                    break;
                default:
                    Log.i("FG/UploadFileToS3OnSubscribe", "Deleting old upload");
                    utility.deleteTransferRecord(uploadObserver.getId());
                    uploadObserver = null;
                    break;
            }
        }

        // Otherwise start the upload from scratch
        if (uploadObserver == null) {
            Log.i("FG/UploadFileToS3OnSubscribe", "Starting new upload");
            uploadObserver = utility.upload(instructions.getBucketName(),
                                            instructions.getUploadId(),
                                            file,
                                            metadata);
        }

        // Final copy needed because uploadObserver is reassigned above and the anonymous
        // Subscription must capture a final variable.
        final TransferObserver uploadObserver2 = uploadObserver;

        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (isActive.get()) {
                    subscriber.onNext(new S3UploadEvent(utility, id, state));

                    // Only COMPLETED and CANCELED end the stream here; a FAILED state is passed on
                    // as an event only, and onError ends the stream.
                    if (state == TransferState.COMPLETED || state == TransferState.CANCELED) {
                        subscriber.onCompleted();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesTransferred, long bytesTotal) {
                if (isActive.get()) {
                    // Progress callbacks carry no state, so they are reported as IN_PROGRESS; for
                    // example, 512 of 2048 bytes gives bytesTransferred 512 and bytesTotal 2048.
                    subscriber.onNext(new S3UploadEvent(utility, id, TransferState.IN_PROGRESS, bytesTransferred, bytesTotal));
                }
            }

            @Override
            public void onError(int id, Exception error) {
                if (isActive.get()) {
                    subscriber.onNext(new S3UploadEvent(utility, id, TransferState.FAILED, error));
                    subscriber.onError(error);
                }
            }
        });

        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                // The flag is cleared before cancel, so callbacks triggered by the cancel are
                // ignored.
                isActive.set(false);
                utility.cancel(uploadObserver2.getId());
                uploadObserver2.cleanTransferListener();
            }

            @Override
            public boolean isUnsubscribed() {
                return !isActive.get();
            }
        });
    }
}
