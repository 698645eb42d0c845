/*
 * Turns Facebook access-token changes into an Rx stream. Each subscriber gets its own
 * AccessTokenTracker, which emits the new token, possibly null, on every change. The stream never
 * completes or errors by itself and ends only when the subscriber unsubscribes, which stops the
 * tracker.
 */
package com.dalviza.melribex.fb;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * An {@link rx.Observable.OnSubscribe} implementation that monitors {@link AccessToken} for changes
 */
public class FacebookAccessTokenChangedOnSubscribe implements Observable.OnSubscribe<AccessToken> {
    @Override
    public void call(final Subscriber<? super AccessToken> subscriber) {
        // One tracker is created for each subscription; only the current token is forwarded, and
        // the old one is dropped.
        final AccessTokenTracker tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                subscriber.onNext(currentAccessToken);
            }
        };

        // Unsubscribing stops tracking, and isUnsubscribed reports true once the tracker is no
        // longer tracking.
        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                tracker.stopTracking();
            }

            @Override
            public boolean isUnsubscribed() {
                return !tracker.isTracking();
            }
        });
    }
}
