/*
 * Reports each received Throwable to Crashlytics through logException. getInstance hands out one
 * stateless instance, so nothing is kept between calls.
 */
package com.dalviza.melribex.feed;

import com.crashlytics.android.Crashlytics;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$26 implements Action1 {
    private static final MelribexDetailFragment$$Lambda$26 INSTANCE = new MelribexDetailFragment$$Lambda$26();

    private MelribexDetailFragment$$Lambda$26() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        Crashlytics.logException((Throwable) obj);
    }
}
