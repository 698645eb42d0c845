/*
 * Adapts RichEditText match callbacks into an Observable of strings. Each match found is emitted,
 * and null stands for no current match. Subscribing installs the listener, and unsubscribing
 * removes it.
 */
package com.dalviza.melribex.rx;

import com.dalviza.melribex.view.RichEditText;
import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 *  Utilities for working with {@link RichEditText} and Rx API.
 */
public class RxRichEditTexts {

    /**
     * editText is not set by a constructor and must be assigned before subscribing.
     */
    public static class RichEditTextMatchesOnSubscribe implements Observable.OnSubscribe<String> {
        RichEditText editText;

        @Override
        public void call(final Subscriber<? super String> subscriber) {
            // Subscribing must happen on the main thread, because it attaches a listener to a
            // view.
            Preconditions.checkUiThread();
            final RichEditText.OnMatch match = new RichEditText.OnMatch() {
                @Override
                public void onMatch(String match) {
                    // Callbacks that arrive after unsubscribing are dropped.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(match);
                    }
                }

                @Override
                public void onMatchCleared() {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                }
            };
            editText.setOnMatchListener(match);
            // Unsubscribing detaches the listener on the main thread, so the view no longer calls
            // this subscriber.
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    editText.setOnMatchListener(null);
                }
            });
            // Emits null at once, so subscribers start in the no-match state before any callback
            // arrives.
            subscriber.onNext(null);
        }
    }
}
