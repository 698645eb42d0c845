/*
 * Wraps each finish OnSubscribe in an Observable so flatMap can subscribe to it; the finish work
 * for a file runs only on that subscription.
 */
package com.dalviza.melribex.api.melribex;

import rx.Observable;
import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$6 implements Func1 {
    private static final LocalMelribexApi$$Lambda$6 instance = new LocalMelribexApi$$Lambda$6();

    private LocalMelribexApi$$Lambda$6() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Observable.create((MelribexFinishOnSubscribe) obj);
    }
}
