/*
 * Rx OnSubscribe that uploads a file to S3 with the AWS SDK when subscribed, and emits the
 * UploadInstructions on success. Each subscription builds its own S3 client with 60-second
 * timeouts, session credentials read from the instructions on demand, a region chosen from
 * preferences, and transfer acceleration turned on. The blocking putObject call runs on the
 * subscribing thread. The SDK progress listener adds up bytes into the metrics and posts progress
 * callbacks onto a worker of the given scheduler, and it turns the completed, canceled and failed
 * events into onNext/onCompleted or onError. Exceptions thrown by putObject also reach the
 * subscriber as onError.
 */
package com.dalviza.melribex.api.creation;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.dalviza.melribex.creation.finalize.UploadMetrics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action2;

public class UploadFileToS3UsingS3ClientOnSubscribe implements Observable.OnSubscribe<UploadInstructions> {


    /**
     * Shared metrics singleton; its size field is overwritten with the running byte total as
     * progress arrives.
     */
    final UploadMetrics             metrics = UploadMetrics.getInstance();
    private final File file;
    private final String            key;
    final UploadInstructions instructions;
    /**
     * Called with (bytes uploaded so far, total file size) on the scheduler's worker.
     */
    final Action2<Long, Long>       progressCallback;
    private final Scheduler         scheduler;



    @Override
    public void call(final Subscriber<? super UploadInstructions> subscriber) {

        // Checked before every subscriber notification in the listener and in the catch block.
        final AtomicBoolean hasSubscribed = new AtomicBoolean(true);


        ClientConfiguration config = new ClientConfiguration();
        config.setConnectionTimeout(60 * 1000);
        config.setSocketTimeout(60 * 1000);

        // The SDK reads credentials from the instructions each time it asks for them, not once at
        // construction.
        AmazonS3Client s3client = new AmazonS3Client(new AWSSessionCredentials() {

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
        }, config);

        // Any region preference other than "us-east-1" selects us-west-1.
        if(Strings.equalsNullSafe(Prefs.getBucketRegion(), "us-east-1"))
            s3client.setRegion(Region.getRegion(Regions.US_EAST_1));
        else
            s3client.setRegion(Region.getRegion(Regions.US_WEST_1));


        S3ClientOptions.Builder s3ClientOptionsBuilder = S3ClientOptions.builder();
        // Acceleration sends the upload through the bucket's transfer-acceleration endpoint.
        s3ClientOptionsBuilder.setAccelerateModeEnabled(true);
        s3client.setS3ClientOptions(s3ClientOptionsBuilder.build());

        ObjectMetadata md = new ObjectMetadata();
        md.setContentType(key);


        final AtomicLong bytesSent = new AtomicLong(0);

        // Read once, so every progress callback reports the same total.
        final long size = file.length();
        // One worker serves all progress callbacks for this upload, so they run one after another
        // in the order scheduled.
        final Scheduler.Worker worker = scheduler.createWorker();



        // The S3 object key is the upload id from the instructions, not the key field.
        PutObjectRequest objectRequest = new PutObjectRequest(instructions.getBucketName(), instructions.getUploadId(), file).withMetadata(md)

                .withGeneralProgressListener(new ProgressListener() {


                    @Override
                    public void progressChanged(ProgressEvent event) {

                        if (hasSubscribed.get()) {

                            switch (event.getEventCode()) {

                                // bytes transferred
                                case 0:
                                    // Event code 0 carries a byte delta; adding it to bytesSent
                                    // gives the running total, e.g. deltas of 8192 and 4096 report
                                    // 12288.
                                    final long bytesUploaded = bytesSent.addAndGet(event.getBytesTransferred());

                                    metrics.size = bytesUploaded;

                                    // bytesUploaded is captured per event, so each scheduled
                                    // callback reports the total as it stood at its own event.
                                    worker.schedule(new Action0() {
                                        @Override
                                        public void call() {
                                            progressCallback.call(bytesUploaded, size);
                                        }
                                    });
                                    break;

                                case ProgressEvent.COMPLETED_EVENT_CODE:

                                    // Success emits the same instructions object passed in, then
                                    // completes.
                                    subscriber.onNext(instructions);
                                    subscriber.onCompleted();

                                    break;

                                case ProgressEvent.CANCELED_EVENT_CODE:

                                    subscriber.onError(new Exception("Upload canceled"));
                                    break;

                                case ProgressEvent.FAILED_EVENT_CODE:

                                    subscriber.onError(new Exception("Upload failed"));
                                    break;

                                default:
                                    break;

                            }
                        }
                    }


                });


        try {
            // Blocks until the upload ends; progress events, including completion, arrive through
            // the listener above.
            s3client.putObject(objectRequest);

        } catch (final Throwable error) {


            if (hasSubscribed.get()) {

                // Any exception from putObject, such as a network error, reaches the subscriber
                // here.
                subscriber.onError(error);
            }
        }

    }


    /**
     * Only stores its inputs; each subscription starts its own upload.
     */
    public UploadFileToS3UsingS3ClientOnSubscribe(File file, String key, UploadInstructions instructions, Action2<Long, Long> progressCallback, Scheduler scheduler) {
        this.file = file;
        this.key = key;
        this.instructions = instructions;
        this.progressCallback = progressCallback;
        this.scheduler = scheduler;
    }

}
