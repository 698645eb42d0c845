/*
 * Turns Facebook profile changes into an Rx stream. Each subscription creates a ProfileTracker
 * that emits the new profile, which may be null, on every change. The stream has no completion or
 * error of its own and stops when the subscriber unsubscribes, which stops the tracker.
 */
package com.dalviza.melribex.fb;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * An {@link rx.Observable.OnSubscribe} implementation that monitors {@link Profile} for changes
 */
public class FacebookProfileChangedOnSubscribe implements Observable.OnSubscribe<Profile> {
    @Override
    public void call(final Subscriber<? super Profile> subscriber) {
        // Only the new profile is forwarded, and oldProfile is ignored.
        final ProfileTracker tracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                subscriber.onNext(profile);
            }
        };

        // isUnsubscribed follows the tracker's state, so it is true once stopTracking has run.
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
