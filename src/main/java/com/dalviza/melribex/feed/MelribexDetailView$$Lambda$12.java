/*
 * Feeds each item of an RxJava stream into a captured BehaviorRelay, casting it to Pair first so
 * the relay only receives Pair values.
 */
package com.dalviza.melribex.feed;

import android.util.Pair;

import com.jakewharton.rxrelay.BehaviorRelay;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$12 implements Action1 {
    private final BehaviorRelay arg$1;

    private MelribexDetailView$$Lambda$12(BehaviorRelay behaviorRelay) {
        this.arg$1 = behaviorRelay;
    }

    public static Action1 lambdaFactory$(BehaviorRelay behaviorRelay) {
        return new MelribexDetailView$$Lambda$12(behaviorRelay);
    }

    @Override
    public final void call(Object obj) {
        // A non-Pair item throws ClassCastException, while null passes the cast and goes on to the
        // relay.
        this.arg$1.call((Pair) obj);
    }
}
