/*
 * Binds a helper and a Context, and maps any input to an Observable that runs the helper's speed
 * test when subscribed.
 */
package com.dalviza.melribex;

import android.content.Context;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

final class ByteDanceSpeedTesterHelper$$Lambda$2 implements Func1 {
    private final ByteDanceSpeedTesterHelper arg$1;
    private final Context arg$2;

    private ByteDanceSpeedTesterHelper$$Lambda$2(ByteDanceSpeedTesterHelper byteDanceSpeedTesterHelper, Context context) {
        this.arg$1 = byteDanceSpeedTesterHelper;
        this.arg$2 = context;
    }

    public static Func1 lambdaFactory$(ByteDanceSpeedTesterHelper byteDanceSpeedTesterHelper, Context context) {
        return new ByteDanceSpeedTesterHelper$$Lambda$2(byteDanceSpeedTesterHelper, context);
    }

    @Override
    public final Object call(Object obj) {
        // fromCallable defers the test so it does not run here. subscribeOn(io) moves the blocking
        // work off the subscribing thread. An exception thrown by runSpeedTest reaches subscribers
        // as onError.
        return Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return arg$1.runSpeedTest(arg$2);
            }
        }).subscribeOn(Schedulers.io());
    }
}
