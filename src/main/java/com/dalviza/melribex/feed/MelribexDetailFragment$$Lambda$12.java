/*
 * Reports each received Throwable to Crashlytics with logException, as an rx Action1 that
 * getInstance hands out as one stateless instance.
 */
package com.dalviza.melribex.feed;

import com.crashlytics.android.Crashlytics;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$12 implements Action1 {
    private static final MelribexDetailFragment$$Lambda$12 INSTANCE = new MelribexDetailFragment$$Lambda$12();

    private MelribexDetailFragment$$Lambda$12() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        // A value that is not a Throwable fails the cast with ClassCastException.
        Crashlytics.logException((Throwable) obj);
    }
}
