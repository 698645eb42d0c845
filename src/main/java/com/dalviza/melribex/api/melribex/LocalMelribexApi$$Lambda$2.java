/*
 * Wraps each encode OnSubscribe in an Observable; the encoding inside it starts only when flatMap
 * subscribes, and its encoder events then form the stream.
 */
package com.dalviza.melribex.api.melribex;

import rx.Observable;
import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$2 implements Func1 {
    private static final LocalMelribexApi$$Lambda$2 instance = new LocalMelribexApi$$Lambda$2();

    private LocalMelribexApi$$Lambda$2() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object onSubscribe) {
        return Observable.create((MelribexEncoderEncodeOnSubscribe) onSubscribe);
    }
}
