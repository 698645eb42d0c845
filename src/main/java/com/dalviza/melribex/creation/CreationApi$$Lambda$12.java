/*
 * Wraps one transcode request as an RxJava OnSubscribe: the factory captures the CreationApi, the
 * source and output files and the progress action, and each subscription calls
 * CreationApi.transcode with them, passing on the subscriber that receives the output file or the
 * error.
 */
package com.dalviza.melribex.creation;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * OnSubscribe that transcodes a source video into an output file through CreationApi, reporting
 * progress to the captured action.
 */
public final class CreationApi$$Lambda$12 implements Observable.OnSubscribe {
    private final CreationApi arg$1;
    private final File arg$2;
    private final File arg$3;
    private final Action1 arg$4;

    private CreationApi$$Lambda$12(CreationApi creationApi, File sourceFile, File outputFile, Action1 progressAction) {
        this.arg$1 = creationApi;
        this.arg$2 = sourceFile;
        this.arg$3 = outputFile;
        this.arg$4 = progressAction;
    }

    public static Observable.OnSubscribe lambdaFactory$(CreationApi creationApi, File sourceFile, File outputFile, Action1 progressAction) {
        return new CreationApi$$Lambda$12(creationApi, sourceFile, outputFile, progressAction);
    }

    @Override
    public final void call(Object obj) {
        // The raw interface hands the subscriber over untyped, hence the cast; transcode registers
        // its cancel on this subscriber, so unsubscribing stops the transcode.
        this.arg$1.transcode(this.arg$2, this.arg$3, this.arg$4, (Subscriber) obj);
    }
}
