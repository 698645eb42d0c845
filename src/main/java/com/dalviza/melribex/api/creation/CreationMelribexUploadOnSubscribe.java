package com.dalviza.melribex.api.creation;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.creation.finalize.UploadMetrics;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action2;
import rx.observers.SerializedSubscriber;
import rx.schedulers.Schedulers;

/**
 * Uploads one creation melribex: upload credentials, the S3 upload of its rendered video, then the
 * create or update call with the given status. Each upload progress step is emitted as an event
 * without a server melribex; the last event carries the saved server melribex.
 */
public final class CreationMelribexUploadOnSubscribe implements Observable.OnSubscribe<CreationMelribexUploadEvent> {
    private final CreationMelribexUploadApi api;
    private final CreationMelribex melribex;
    private final MelribexStatus status;

    private CreationMelribexUploadOnSubscribe(CreationMelribexUploadApi api, CreationMelribex melribex, MelribexStatus status) {
        this.api = api;
        this.melribex = melribex;
        this.status = status;
    }

    public static CreationMelribexUploadOnSubscribe create(CreationMelribexUploadApi api, CreationMelribex melribex, MelribexStatus status) {
        return new CreationMelribexUploadOnSubscribe(api, melribex, status);
    }

    /**
     * A hidden melribex counts as private; one sent into a chat room counts as shared.
     */
    @Override
    public void call(Subscriber<? super CreationMelribexUploadEvent> s) {
        // Progress arrives on the upload thread and the result on the save thread, so the calls to
        // the subscriber are serialized.
        final Subscriber<? super CreationMelribexUploadEvent> subscriber = new SerializedSubscriber<>(s);
        final boolean isPrivate = this.status == MelribexStatus.HIDDEN;
        final boolean isShared = this.melribex.getChatRoomId() != null;
        final UploadMetrics metrics = UploadMetrics.create(this.melribex);
        final Action2<Long, Long> progress = (sent, total) -> {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(new CreationMelribexUploadEvent(this.melribex, null,
                        new S3UploadEvent(null, -1, TransferState.IN_PROGRESS, sent, total), isPrivate, isShared));
            }
        };
        subscriber.add(Observable.<Object>just(this.melribex)
                .doOnNext(UploadStartedAction.create(metrics))
                .doOnNext(ObtainCredentialsStartedAction.create(metrics))
                .flatMap(ObtainCredentialsFunc.create(this.api, this.melribex))
                .doOnNext(ObtainCredentialsFinishedAction.create(metrics))
                .doOnNext(UploadToS3StartedAction.create(metrics))
                .flatMap(UploadToS3Func.create(this.api, this.melribex, progress, Schedulers.immediate()))
                .last()
                .doOnNext(UploadToS3FinishedAction.create(metrics))
                .doOnNext(SaveMelribexStartedAction.create(metrics))
                .flatMap(SaveMelribexFunc.create(this.api, this.status, this.melribex))
                .doOnNext(SaveMelribexFinishedAction.create(metrics))
                .subscribe(
                        saved -> subscriber.onNext(new CreationMelribexUploadEvent(this.melribex, (Melribex) saved,
                                new S3UploadEvent(null, -1, TransferState.COMPLETED), isPrivate, isShared)),
                        error -> {
                            metrics.transitionTo(UploadMetrics.Step.OnError);
                            subscriber.onError((Throwable) error);
                        },
                        subscriber::onCompleted));
    }
}
