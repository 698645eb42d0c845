/*
 * A transformer that takes and clears pendingError on each call. If an error was pending, the
 * stream is replaced by an error stream for it; otherwise the stream passes through with a no-op
 * doOnNext. A stored error is therefore used by one call only, and pendingError must be assigned
 * before call runs.
 */
package com.dalviza.melribex.api;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Actions;

final class AbstractApi$1 implements Observable.Transformer {
    AtomicReference<Throwable> pendingError;

    @Override // rx.functions.Func1
    public final Object call(Object apiResponseObservable) {
        Observable observable = (Observable) apiResponseObservable;
        Throwable error = this.pendingError.getAndSet(null);
        return error == null ? observable.doOnNext(Actions.empty()) : Observable.error(error);
    }
}
