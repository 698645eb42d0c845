/*
 * The constructor's file and the argument of call are both given to the transcoder; progress
 * values of type 0 events go to action, and the argument file is emitted for each non-progress
 * event.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.melribex.EncoderEvent;
import com.dalviza.melribex.api.melribex.MelribexExoPlayerTranscodeOnSubscribe;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/*
 * Transcodes the source file into the given output file,
 * reporting progress, and emits the output file when done.
 */
public final class TranscodeFunc implements Func1 {
    private final Action1 action;
    private final File file;
    private final CreationManager manager;

    private TranscodeFunc(CreationManager manager, File file, Action1 action) {
        this.manager = manager;
        this.file = file;
        this.action = action;
    }

    public static Func1 create(CreationManager manager, File file, Action1 action) {
        return new TranscodeFunc(manager, file, action);
    }

    @Override // rx.functions.Func1
    public final Object call(Object obj) {
        // This local shadows the field: the field is only passed to the transcoder, while the
        // argument is what the chain emits.
        final File file = (File) obj;
        // Subscribed and observed on the main thread, so action is also called there.
        return Observable.create(new MelribexExoPlayerTranscodeOnSubscribe(this.file, file)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<EncoderEvent>() {
            @Override // rx.functions.Action1
            public void call(EncoderEvent encoderEvent) {
                if (encoderEvent.type == 0) {
                    TranscodeFunc.this.action.call(encoderEvent.progress);
                }
            }
        }).filter(new Func1<EncoderEvent, Boolean>() {
            @Override // rx.functions.Func1
            public Boolean call(EncoderEvent encoderEvent) {
                // Unlike EncodeMelribexFunc, any non-zero type passes; two such events would emit
                // the argument file twice.
                return Boolean.valueOf(encoderEvent.type != 0);
            }
        }).flatMap(new Func1<EncoderEvent, Observable<File>>() {
            @Override // rx.functions.Func1
            public Observable<File> call(EncoderEvent encoderEvent) {
                // The event's own contents are ignored.
                return Observable.just(file);
            }
        });
    }
}
