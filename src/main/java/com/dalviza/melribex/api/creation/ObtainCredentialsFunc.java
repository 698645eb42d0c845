/*
 * Requests upload credentials for the rendered video and emits the response data as
 * UploadInstructions, the type that UploadToS3Func and SaveMelribexFunc cast their input to. The
 * value this function is called with is ignored.
 */
package com.dalviza.melribex.api.creation;

import android.util.Log;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.creation.finalize.UploadMetrics;
import com.dalviza.melribex.metrics.events.creation.ObtainVideoUploadCredentialsFailedEvent;
import com.dalviza.melribex.rx.RxUtils;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class ObtainCredentialsFunc implements Func1 {
    private final CreationMelribexUploadApi api;
    private final CreationMelribex creationMelribex;

    private ObtainCredentialsFunc(CreationMelribexUploadApi creationMelribexUploadApi, CreationMelribex creationMelribex) {
        this.api = creationMelribexUploadApi;
        this.creationMelribex = creationMelribex;
    }

    public static Func1 create(CreationMelribexUploadApi creationMelribexUploadApi, CreationMelribex creationMelribex) {
        return new ObtainCredentialsFunc(creationMelribexUploadApi, creationMelribex);
    }

    @Override
    public final Object call(Object obj) {
        // Only the file name of the render is sent, not its path.
        final String fileName = this.creationMelribex.getVideoRender().getName();
        // Credentials get twice the shared retry limit, so a limit of 3 gives 6 here. Each failure
        // is logged and reported with the melribex held by the UploadMetrics singleton, not the
        // one held by this function. The request runs on the io scheduler, and results are
        // delivered on it too.
        return this.api.uploadService.getUploadCredentials(fileName).compose(RxUtils.retryWithBackoff(this.api.retryLimit * 2, Optional.of((throwable, num) -> {
            UploadMetrics metrics = UploadMetrics.getInstance();
            Log.i("UploadMetrics", "credentialsFailed retries=" + num + " throwable=" + throwable);
            new ObtainVideoUploadCredentialsFailedEvent(metrics.creationMelribex, throwable, num.intValue()).send();
        }))).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(response -> ((ApiResponse) response).getDataAs(UploadInstructions.class)).observeOn(Schedulers.io());
    }
}
