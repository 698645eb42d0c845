/*
 * Turns UploadInstructions into an Observable of the saved server Melribex. Both branches send the
 * same body from buildMelribexJson and retry with the shared limit, reporting each failure to
 * UploadMetrics.onSaveFailed. Both map the response to a Melribex and, on each emission, store it
 * on the UploadMetrics singleton and write its id as the cloud id of the local draft through the
 * DAO. Only the endpoint differs: updateMelribex with the cloud id, or createMelribex.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.creation.finalize.UploadMetrics;
import com.dalviza.melribex.rx.RxUtils;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Saves the melribex on the server with the upload id taken from UploadInstructions. A melribex
 * already in the cloud is updated by its cloud id; otherwise a new one is created.
 */
public final class SaveMelribexFunc implements Func1 {
    private final CreationMelribexUploadApi api;
    private final MelribexStatus status;
    private final CreationMelribex creationMelribex;

    private SaveMelribexFunc(CreationMelribexUploadApi creationMelribexUploadApi, MelribexStatus melribexStatus, CreationMelribex creationMelribex) {
        this.api = creationMelribexUploadApi;
        this.status = melribexStatus;
        this.creationMelribex = creationMelribex;
    }

    public static Func1 create(CreationMelribexUploadApi creationMelribexUploadApi, MelribexStatus melribexStatus, CreationMelribex creationMelribex) {
        return new SaveMelribexFunc(creationMelribexUploadApi, melribexStatus, creationMelribex);
    }

    @Override
    public final Object call(Object instructions) {
        Observable updateMelribex;
        // The cast fails with a ClassCastException unless the previous step emitted
        // UploadInstructions.
        String uploadId = ((UploadInstructions) instructions).getUploadId();
        if (this.creationMelribex.isInCloud()) {
            // The update is addressed by cloud id, so a melribex marked as in the cloud must
            // carry one.
            Objects.requireNonNull(this.creationMelribex.getCloudId(), "Melribex must have a cloud id to update it");
            // The save is given api.retryLimit as its retry count, half what the credentials
            // request gets.
            updateMelribex = this.api.uploadService.updateMelribex(this.creationMelribex.getCloudId(), CreationMelribexUploadApi.buildMelribexJson(uploadId, this.status, this.creationMelribex)).compose(RxUtils.retryWithBackoff(this.api.retryLimit, Optional.of((throwable, num) -> {
                UploadMetrics.getInstance().onSaveFailed(throwable, num.intValue());
            }))).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex")).doOnNext((melribex) -> {
                // Side effects in doOnNext run before the melribex reaches the next step, so
                // anything downstream that reads UploadMetrics.melribex already sees it.
                UploadMetrics instance = UploadMetrics.getInstance();
                instance.melribex = (Melribex) melribex;
                // The DAO record is found by the local id. The lambda's creationMelribex parameter
                // shadows the field; it is the record the DAO supplies, and it is returned with
                // the new cloud id set.
                this.api.melribexDao.updateMelribex(this.creationMelribex.getId(), (creationMelribex) -> {
                    creationMelribex.setCloudId(((Melribex) melribex).getId());
                    return creationMelribex;
                });
            });
        } else {
            updateMelribex = this.api.uploadService.createMelribex(CreationMelribexUploadApi.buildMelribexJson(uploadId, this.status, this.creationMelribex)).compose(RxUtils.retryWithBackoff(this.api.retryLimit, Optional.of((throwable, num) -> {
                UploadMetrics.getInstance().onSaveFailed(throwable, num.intValue());
            }))).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex")).doOnNext((melribex) -> {
                UploadMetrics instance = UploadMetrics.getInstance();
                instance.melribex = (Melribex) melribex;
                // After a create, the local record gains the server id, which is the id an update
                // call addresses.
                this.api.melribexDao.updateMelribex(this.creationMelribex.getId(), (creationMelribex) -> {
                    creationMelribex.setCloudId(((Melribex) melribex).getId());
                    return creationMelribex;
                });
            });
        }
        // Downstream steps receive the result on the io scheduler.
        return updateMelribex.observeOn(Schedulers.io());
    }
}
