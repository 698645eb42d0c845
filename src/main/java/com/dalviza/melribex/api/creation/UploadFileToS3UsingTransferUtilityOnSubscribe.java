package com.dalviza.melribex.api.creation;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferDBBase;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferDBUtil;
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
 * Uploads the file to S3 and emits the instructions once the transfer completes, then completes. A
 * canceled or failed transfer ends in onError. A stored upload with the same upload id, bucket and
 * path is resumed or replaced instead of duplicated.
 */
public class UploadFileToS3UsingTransferUtilityOnSubscribe implements Observable.OnSubscribe<UploadInstructions> {
    // Shared by all uploads, created lazily on first use
    private static TransferUtility transferUtility;

    // Shared client; its credentials come from the instructions of the first upload
    private static AmazonS3Client s3Client;

    final File file;
    final UploadInstructions instructions;
    final Action2<Long, Long> progressListener;
    final boolean enabled;

    private final Scheduler scheduler;
    private final String contentType;

    @Override
    public void call(Subscriber subscriber) {
        // Local copy so the anonymous credentials below can capture it. The credentials keep
        // reading it on every request, not just at creation.
        final UploadInstructions instructions = this.instructions;

        if (transferUtility == null) {
            if (s3Client == null) {
                AWSSessionCredentials credentials = new AWSSessionCredentials() {
                    @Override public final String c() {
                        return instructions.getUploadCredentials().getSessionToken();
                    }

                    @Override public final String a() {
                        return instructions.getUploadCredentials().getAccessKey();
                    }

                    @Override public final String b() {
                        return instructions.getUploadCredentials().getSecretAccessKey();
                    }
                };

                s3Client = new AmazonS3Client(credentials);

                // Checked only when the shared client is first built, so the region choice holds
                // for the rest of the process.
                if (ABTest.useUsEastS3Region()) {
                    s3Client.a(Region.a(Regions.US_EAST_1));

                    S3ClientOptions.Builder options = S3ClientOptions.a();
                    options.a = true;
                    s3Client.a(options.a());
                }
            }

            transferUtility = new TransferUtility(s3Client, MelribexApplication.getAppContext());
        }

        final TransferUtility transferUtility = UploadFileToS3UsingTransferUtilityOnSubscribe.transferUtility;

        final ObjectMetadata metadata = new ObjectMetadata();
        metadata.f(contentType);

        // Shared by the listener and the subscription. Once false, no further events reach the
        // subscriber.
        final AtomicBoolean active = new AtomicBoolean(true);

        final Scheduler.Worker worker = scheduler.a();

        // Finds a stored upload for this exact upload id, bucket and absolute path. enabled is
        // always true as set by the constructor, and c(null) yields null when nothing matches.
        TransferObserver observer = Stream.a(transferUtility.a(TransferType.UPLOAD))
                .a((o -> enabled))
                .a(o -> o.c.equals(instructions.getUploadId()))
                .a(o -> o.b.equals(instructions.getBucketName()))
                .a(o -> o.e.equals(file.getAbsolutePath()))
                .b().c(null);

        if (observer != null) {
            // A paused, canceled or failed upload is resumed and its observer reused. Any other
            // state is stopped, its record deleted and the observer cleared so a fresh upload is
            // created below.
            switch (observer.d) {
                case PAUSED:
                case CANCELED:
                case FAILED:
                    transferUtility.a("resume_transfer", observer.a);
                    transferUtility.a(observer.a);
                    break;
                default: {
                    int transferId = observer.a;
                    transferUtility.b(transferId);

                    // Drop the stale transfer's record
                    TransferDBBase dbBase = TransferDBUtil.b;
                    Uri uri = TransferDBUtil.e(transferId);
                    int match = dbBase.b.match(uri);
                    dbBase.a();
                    switch (match) {
                        // Code 10 deletes every row of awstransfer, not only this transfer's row.
                        case 10:
                            dbBase.d.delete("awstransfer", null, null);
                            break;
                        case 20: {
                            String lastPathSegment = uri.getLastPathSegment();
                            String selection = null;
                            if (TextUtils.isEmpty(selection)) {
                                dbBase.d.delete("awstransfer", "_id=" + lastPathSegment, null);
                                break;
                            }
                            dbBase.d.delete("awstransfer", "_id=" + lastPathSegment + " and " + selection, null);
                            break;
                        }
                        default:
                            throw new IllegalArgumentException("Unknown URI: " + uri);
                    }

                    observer = null;
                    break;
                }
            }
        }

        if (observer == null) {
            String bucketName = instructions.getBucketName();
            String uploadId = instructions.getUploadId();

            // Checked only when a new upload is created, so a resumed upload skips this check.
            if (file == null || file.isDirectory() || !file.exists()) {
                throw new IllegalArgumentException("Invalid file: " + file);
            }

            int transferId;
            // Files over 5 MB go through the multipart records
            if (file != null && file.length() > 5242880L) {
                transferId = TransferUtility.a(bucketName, uploadId, file, metadata);
            } else {
                TransferType type = TransferType.UPLOAD;
                ContentValues values = new ContentValues();
                values.put("type", type.toString());
                values.put("state", TransferState.WAITING.toString());
                values.put("bucket_name", bucketName);
                values.put("key", uploadId);
                values.put("file", file.getAbsolutePath());
                values.put("bytes_current", 0L);
                if (type.equals(TransferType.UPLOAD)) {
                    values.put("bytes_total", file == null ? 0L : file.length());
                }
                values.put("is_multipart", 0);
                values.put("part_num", 0);
                values.put("is_encrypted", 0);
                values.putAll(TransferDBUtil.a(metadata));

                TransferDBBase dbBase = TransferDBUtil.b;
                Uri contentUri = dbBase.a;
                int match = dbBase.b.match(contentUri);
                dbBase.a();
                switch (match) {
                    case 10:
                        // The new row id becomes the transfer id. Row 42 gives "transfers/42",
                        // which parses to 42. A row id above Integer.MAX_VALUE would throw
                        // NumberFormatException.
                        transferId = Integer.parseInt(Uri.parse("transfers/" + dbBase.d.insertOrThrow("awstransfer", null, values))
                                .getLastPathSegment());
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + contentUri);
                }
            }

            // The row must already exist, because the id is passed here to locate it.
            transferUtility.a("add_transfer", transferId);
            observer = new TransferObserver(transferId, transferUtility.a, bucketName, uploadId, file, (byte) 0);
        }

        // Only COMPLETED, CANCELED and FAILED end the stream; other states are ignored. State and
        // error events call the subscriber on the listener's thread, while progress is posted to
        // the scheduler's worker.
        observer.a(new TransferListener() {
            @Override public final void a(TransferState state) {
                if (active.get()) {
                    if (state == TransferState.COMPLETED) {
                        subscriber.onNext(instructions);
                        subscriber.onCompleted();
                    } else if (state == TransferState.CANCELED) {
                        Exception e = new Exception("Upload canceled");

                        Crashlytics.a(e);

                        subscriber.onError(e);
                    } else if (state == TransferState.FAILED) {
                        Exception e = new Exception("Upload failed");

                        Crashlytics.a(e);

                        subscriber.onError(e);
                    }
                }
            }

            @Override public final void a(long bytesCurrent, long bytesTotal) {
                if (active.get()) {
                    worker.a(() -> progressListener.a(bytesCurrent, bytesTotal));
                }
            }

            @Override public final void a(Exception ex) {
                // Reported even after unsubscribe, unlike the state and progress events.
                Crashlytics.a(ex);

                if (active.get()) {
                    subscriber.onError(ex);
                }
            }
        });

        // Effectively final copy for the subscription below.
        final TransferObserver finalObserver = observer;

        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                // Cleared before the upload is stopped so callbacks caused by stopping it are
                // dropped.
                active.set(false);
                transferUtility.b(finalObserver.a);
            }

            @Override
            public boolean isUnsubscribed() {
                return !active.get();
            }
        });
    }

    /**
     * enabled is always true here, so the lookup filter on it never excludes a stored upload.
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
