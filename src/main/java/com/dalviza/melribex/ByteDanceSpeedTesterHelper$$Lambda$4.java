/*
 * Error handler that casts its argument to Throwable, logs it under the speed-test helper's TAG
 * and reports it to Crashlytics.
 */
package com.dalviza.melribex;

import com.crashlytics.android.Crashlytics;

import rx.functions.Action1;

final class ByteDanceSpeedTesterHelper$$Lambda$4 implements Action1 {
    private static final ByteDanceSpeedTesterHelper$$Lambda$4 instance = new ByteDanceSpeedTesterHelper$$Lambda$4();

    private ByteDanceSpeedTesterHelper$$Lambda$4() {
    }

    public static Action1 get$Lambda() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        // An argument that is not a Throwable fails here with ClassCastException.
        Throwable th = (Throwable) obj;
        Log.error(ByteDanceSpeedTesterHelper.TAG, "error about speed test" + th);
        Crashlytics.logException(th);
    }
}
