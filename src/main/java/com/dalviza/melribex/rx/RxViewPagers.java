/*
 * Turns a ViewPager's page selections into an RxJava stream of page indices. Subscribing must
 * happen on the main thread. It first emits the current page, then adds a listener that forwards
 * each onPageSelected position until unsubscription removes that same listener.
 */
package com.dalviza.melribex.rx;

import android.support.v4.view.ViewPager;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class RxViewPagers {

    public static Observable<Integer> pageChangeEvents(ViewPager view) {
        return Observable.create(new ViewPagerOnSubscribe(view));
    }

    public static class ViewPagerOnSubscribe implements Observable.OnSubscribe<Integer> {

        final ViewPager view;

        public ViewPagerOnSubscribe(ViewPager view) {
            this.view = view;
        }

        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Preconditions.checkUiThread();
            // Only onPageSelected(position) emits. The other callbacks are ignored.
            final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Skips delivery once unsubscribed, because the listener stays attached until
                    // the main-thread cleanup runs.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(position);
                    }
                }
            };

            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    // Removes only this subscription's listener, so other listeners on the pager,
                    // including those of other subscriptions, stay in place.
                    view.removeOnPageChangeListener(listener);
                }
            });

            // A pager showing page 3 gives a new subscriber 3 at once, before any swipe happens.
            if (view.getCurrentItem() >= 0) {
                subscriber.onNext(view.getCurrentItem());
            }
            view.addOnPageChangeListener(listener);
        }
    }
}
