/*
 * Turns a TabLayout's selection callbacks into an RxJava stream of tabs. Each subscription
 * installs a listener that wraps the selected, unselected and reselected callbacks as TabEvent
 * values with types 0, 1 and 2. It first emits the currently selected tab, if there is one.
 * tabSelectionEvents keeps only type 0 events and unwraps them to the Tab. Subscribing must happen
 * on the main thread, and unsubscribing clears the layout's listener.
 */
package com.dalviza.melribex.rx;

import android.support.design.widget.TabLayout;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class RxTabLayouts {

    public static Observable<TabLayout.Tab> tabSelectionEvents(final TabLayout layout) {
        return Observable.create(new TabLayoutTabEventsOnSubscribe(layout))
                .filter(Lambdas::isNotNull)
                // only type 0 passes, which is also the type emitted for the initially selected tab
                .filter(e -> e.type == 0)
                .map(e -> e.tab);
    }

    /**
     * Pairs a callback kind (0 selected, 1 unselected, 2 reselected) with the tab it concerns.
     */
    public static class TabEvent {

        public final int type;
        public final TabLayout.Tab tab;

        public TabEvent(int type, TabLayout.Tab tab) {
            this.type = type;
            this.tab = tab;
        }
    }

    public static class TabLayoutTabEventsOnSubscribe implements Observable.OnSubscribe<TabEvent> {

        final TabLayout layout;

        public TabLayoutTabEventsOnSubscribe(TabLayout layout) {
            this.layout = layout;
        }

        @Override
        public void call(final Subscriber<? super TabEvent> subscriber) {
            // Throws unless called on the main thread, because the layout's listener is set here.
            Preconditions.checkUiThread();
            final TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Callbacks that arrive after unsubscription are dropped rather than
                    // delivered.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new TabEvent(2, tab));
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new TabEvent(1, tab));
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new TabEvent(0, tab));
                    }
                }
            };

            // Registered before the initial emission, so cleanup is attached even if the
            // subscriber unsubscribes while handling that first event.
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    // Passing null removes whichever selection listener the layout holds at that
                    // moment.
                    layout.setOnTabSelectedListener(null);
                }
            });

            // When a tab is selected, a type 0 event is sent at once, before the listener is
            // set. A new subscriber therefore starts with one event even if no callback ever
            // fires.
            if (layout.getSelectedTabPosition() >= 0) {
                // With the third tab selected the position is 2, so the event carries getTabAt(2).
                subscriber.onNext(new TabEvent(0, layout.getTabAt(layout.getSelectedTabPosition())));
            }
            layout.setOnTabSelectedListener(listener);
        }
    }
}
