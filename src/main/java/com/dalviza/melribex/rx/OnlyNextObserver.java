package com.dalviza.melribex.rx;

import com.dalviza.melribex.Log;

import rx.Observer;
import rx.functions.Action1;

/**
 * An Observer that hands each item to one action and does nothing on completion. An error ends
 * the stream quietly: it is logged instead of being thrown as OnErrorNotImplementedException.
 */
public final class OnlyNextObserver<T> implements Observer<T> {
    private static final String TAG = "FG/OnlyNextObserver";

    private final Action1<? super T> onNext;

    private OnlyNextObserver(final Action1<? super T> onNext) {
        this.onNext = onNext;
    }

    public static <T> OnlyNextObserver<T> create(final Action1<? super T> onNext) {
        return new OnlyNextObserver<>(onNext);
    }

    /** Same as {@link #create(Action1)}. */
    public static <T> OnlyNextObserver<T> of(final Action1<? super T> onNext) {
        return create(onNext);
    }

    /** Same as {@link #create(Action1)}. */
    public static <T> OnlyNextObserver<T> next(final Action1<? super T> onNext) {
        return create(onNext);
    }

    /** Same as {@link #create(Action1)}. */
    public static <T> OnlyNextObserver<T> via(final Action1<? super T> onNext) {
        return create(onNext);
    }

    /** An observer that ignores its items: for streams subscribed only for their side effects. */
    public static <T> OnlyNextObserver<T> noop() {
        return create(null);
    }

    @Override
    public void onNext(final T t) {
        if (onNext != null) {
            onNext.call(t);
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(final Throwable e) {
        Log.w(TAG, "Stream ended with an error", e);
    }
}
