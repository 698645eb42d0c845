/*
 * Wraps one GraphRequest as an Rx stream that emits its response and completes. Subscribing
 * installs a callback on the request and then runs it asynchronously. A flag shared with the
 * subscription drops the response if the subscriber has already unsubscribed. Failures arrive as
 * an ordinary response, never through onError.
 */
package com.dalviza.melribex.fb;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * An {@link rx.Observable.OnSubscribe} implementation that monitors {@link GraphRequest} for completion
 */
public class GraphRequestCallbackOnSubscribe implements Observable.OnSubscribe<GraphResponse> {
    private GraphRequest graphRequest;

    public GraphRequestCallbackOnSubscribe(GraphRequest graphRequest) {
        this.graphRequest = graphRequest;
    }

    @Override
    public void call(final Subscriber<? super GraphResponse> subscriber) {
        // Stays true until unsubscribe; a response arriving after that is dropped.
        final AtomicBoolean ab = new AtomicBoolean(true);

        // Setting the callback replaces any callback already on the request, so the request should
        // not be shared with other listeners.
        graphRequest.setCallback(response -> {
            if (ab.get()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        });

        // Unsubscribing does not cancel the running request; it only stops the response from
        // reaching the subscriber.
        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                ab.set(false);
            }

            @Override
            public boolean isUnsubscribed() {
                return !ab.get();
            }
        });

        // Started only after the callback and subscription are set, so the response is not missed.
        graphRequest.executeAsync();
    }
}
