/*
 * Uploads the rendered video file to S3 using the UploadInstructions it receives. The upload goes
 * through an UploadFileToS3UsingS3ClientOnSubscribe, which is also handed the callback action and
 * scheduler given at creation. Each failed attempt updates the retry count on the UploadMetrics
 * singleton and sends an UploadToS3FailedEvent.
 */
package com.dalviza.melribex.api.creation;

import android.util.Log;

import com.annimon.stream.Optional;
import com.dalviza.melribex.creation.finalize.UploadMetrics;
import com.dalviza.melribex.metrics.events.creation.UploadToS3FailedEvent;
import com.dalviza.melribex.rx.RxUtils;

import java.io.File;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.internal.operators.OperatorOnBackpressureLatest;
import rx.schedulers.Schedulers;

public final class UploadToS3Func implements Func1 {
    private final CreationMelribexUploadApi api;
    private final CreationMelribex creationMelribex;
    private final Action2 action;
    private final Scheduler scheduler;

    private UploadToS3Func(CreationMelribexUploadApi creationMelribexUploadApi, CreationMelribex creationMelribex, Action2 action, Scheduler scheduler) {
        this.api = creationMelribexUploadApi;
        this.creationMelribex = creationMelribex;
        this.action = action;
        this.scheduler = scheduler;
    }

    public static Func1 create(CreationMelribexUploadApi creationMelribexUploadApi, CreationMelribex creationMelribex, Action2 action, Scheduler scheduler) {
        return new UploadToS3Func(creationMelribexUploadApi, creationMelribex, action, scheduler);
    }

    @Override
    public final Object call(Object object) {
        File videoRender = this.creationMelribex.getVideoRender();
        // The content type is fixed to video/mp4. OperatorOnBackpressureLatest keeps only the
        // newest item when downstream requests fall behind. The retry transformer is applied after
        // the subscribe and backpressure steps, so it wraps the whole upload.
        return Observable.create(new UploadFileToS3UsingS3ClientOnSubscribe(videoRender, "video/mp4", (UploadInstructions) object, this.action, this.scheduler)).subscribeOn(Schedulers.io()).lift(OperatorOnBackpressureLatest.instance()).compose(RxUtils.retryWithBackoff(this.api.retryLimit, Optional.of((Throwable throwable, Integer num) -> {
            UploadMetrics instance = UploadMetrics.getInstance();
            Log.i("UploadMetrics", "s3Failed retries=" + num + " throwable=" + throwable);
            // retryCount keeps the latest attempt number, and the event also carries the message
            // and size stored on the metrics.
            instance.retryCount = num.intValue();
            new UploadToS3FailedEvent(instance.creationMelribex, throwable, num.intValue(), instance.message, instance.size).send();
        })));
    }
}
