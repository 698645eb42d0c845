package com.dalviza.melribex.rx;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class RxSwipeRefreshLayout {


    /**
     * Create an observable of calls to {@link SwipeRefreshLayout.OnRefreshListener#onRefresh()}.
     * <p>
     * <em>Warning:</em> The created observable uses {@link SwipeRefreshLayout#setOnRefreshListener} to observe
     * refreshes on the observed {@link SwipeRefreshLayout}.
     * <p>
     * <em>Note:</em> The returned observable does <b>not</b> emit an initial value.
     * @param view the object you want to observe
     * @return an observable of calls to {@link SwipeRefreshLayout.OnRefreshListener#onRefresh()}.
     */
    @CheckResult
    @NonNull
    public static Observable<Void> refreshes(@NonNull SwipeRefreshLayout view) {
        return Observable.create(new SwipeRefreshLayoutOnRefreshOnSubscribe(view));
    }

    /**
     * Holds the layout's only refresh listener. A new subscription replaces the previous listener,
     * and unsubscribing any of them sets it to null.
     */
    public static class SwipeRefreshLayoutOnRefreshOnSubscribe implements Observable.OnSubscribe<Void> {
        final SwipeRefreshLayout view;

        public SwipeRefreshLayoutOnRefreshOnSubscribe(SwipeRefreshLayout view) {
            this.view = view;
        }

        @Override
        public void call(final Subscriber<? super Void> subscriber) {
            Preconditions.checkUiThread();
            SwipeRefreshLayout.OnRefreshListener listener = () -> {
                // A refresh can arrive after unsubscribing but before the listener is removed, so
                // this check is needed.
                if (!subscriber.isUnsubscribed()) {
                    // Void has no instances, so each refresh is signalled with null.
                    subscriber.onNext(null);
                }
            };
            view.setOnRefreshListener(listener);
            // MainThreadSubscription runs onUnsubscribe on the main thread, so the listener is
            // removed there even when unsubscribing happens elsewhere.
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.setOnRefreshListener(null);
                }
            });
        }
    }

    /**
     * Adjust the `refreshing` property of the SwipeRefreshLayout based on when an observed event is emitted.
     * @param swipeRefreshLayout layout to update
     * @param <T> Item
     * @return Transformer that takes in an observable of T and returns an observable of T that will update the refreshing
     */
    public static <T> Observable.Transformer<T, T> refreshingWhileLoading(SwipeRefreshLayout swipeRefreshLayout) {
        // Every hook here clears the indicator, and this transformer never sets refreshing to
        // true.
        return source ->
            source
                .doOnCompleted(Lambdas.toAction0(ignore -> swipeRefreshLayout.setRefreshing(false)))
                .doOnUnsubscribe(Lambdas.toAction0(ignore -> swipeRefreshLayout.setRefreshing(false)))
                .doOnError(item -> swipeRefreshLayout.setRefreshing(false))
                .doOnNext(item -> swipeRefreshLayout.setRefreshing(false));

    }

    public static <T> Observable.Transformer<T, T> refreshingOnEmission(SwipeRefreshLayout swipeRefreshLayout) {
        return source ->
                source
                    .doOnNext(item -> swipeRefreshLayout.setRefreshing(true));
    }

    public static <T> Observable.Transformer<T, T> finishRefreshWhenIdle(SwipeRefreshLayout view) {
        // An item passes only while the layout is not refreshing.
        return source -> source.filter(item -> !view.isRefreshing());
    }
}
