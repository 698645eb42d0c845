package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.LocalMelribex;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

/**
 * Finishes a working melribex with its rendered video file: the manager stores the file, makes
 * the cover and saves the melribex. Emits the finished melribex once and completes, or emits the
 * error. The work runs on the subscribing thread.
 */
public class MelribexFinishOnSubscribe implements Observable.OnSubscribe<LocalMelribex> {
    private final LocalMelribex melribex;
    private final File renderedFile;
    private final WorkingMelribexManager workingMelribexManager;

    public MelribexFinishOnSubscribe(final LocalMelribex melribex, final File renderedFile,
                                     final WorkingMelribexManager workingMelribexManager) {
        this.melribex = melribex;
        this.renderedFile = renderedFile;
        this.workingMelribexManager = workingMelribexManager;
    }

    @Override
    public void call(final Subscriber<? super LocalMelribex> subscriber) {
        final LocalMelribex finished;
        try {
            finished = workingMelribexManager.finishRender(melribex, renderedFile);
        } catch (IOException | RuntimeException e) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(e);
            }
            return;
        }
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(finished);
            subscriber.onCompleted();
        }
    }
}
