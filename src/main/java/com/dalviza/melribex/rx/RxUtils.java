package com.dalviza.melribex.rx;

import android.support.v4.util.Pair;

import com.annimon.stream.Optional;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.internal.operators.OnSubscribeRedo;
import rx.internal.util.InternalObservableUtils;
import rx.observables.BlockingObservable;

public class RxUtils {

    /**
     * Returns the stream unchanged, so callers can always pass a transformer even when none is
     * wanted.
     */
    public static <T> Observable.Transformer<T, T> identityTransformer() {
        return (o) -> o;
    }

    /**
     * Retry a given observable up to `n` times with a growing delay, optionally executing a callback on each error.
     *
     * @param n        The number of times to retry.
     * @param callback An optional callback receiving the error and the attempt number
     * @param <T>      The type of this transform
     * @return The retrying transformer
     */
    public static <T> Observable.Transformer<T, T> retryWithBackoff(final int n, final Optional<Action2<Throwable, Integer>> callback) {
        // The delay grows linearly: attempt k waits k × 2500 ms, so attempt 3 waits 7500 ms.
        final long backoffMillis = 2500;
        final TimeUnit backoffMillisTimeUnit = TimeUnit.MILLISECONDS;
        return (Observable<T> o) ->
                OnSubscribeRedo.retry(o, InternalObservableUtils.createRetryDematerializer(notificationHandler ->
                        Observable.zip(
                                notificationHandler,
                                Observable.range(1, n + 1),
                                (throwable, attempt) -> new Pair<>(throwable, attempt)
                        ).flatMap(pair -> {
                            // The callback runs on every error, including the one that exceeds the
                            // limit, and before the limit check.
                            callback.ifPresent((action) -> {
                                action.call(pair.first, pair.second);
                            });
                            // Attempt numbers above n take no further delay.
                            if (pair.second > n) {
                                return Observable.error(BlockingObservable.from(Observable.concat(notificationHandler,
                                        Observable.just(new RuntimeException("Unknown Error")))).first());
                            }
                            return Observable.timer(pair.second * backoffMillis, backoffMillisTimeUnit);
                        })
                ));
    }

    /**
     * Turns a fixed value into an action that calls whatever action it is given with that value.
     */
    public static <T> Action1<Action1<T>> callWith(final T value) {
        return v -> v.call(value);
    }
}
