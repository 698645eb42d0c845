/*
 * Stateless predicate that ignores its input and reports whether the OPEN_SPEED_TEST A/B variable
 * is enabled.
 */
package com.dalviza.melribex;

import com.dalviza.melribex.util.ByteDanceABTest;

import rx.functions.Func1;

final class ByteDanceSpeedTesterHelper$$Lambda$1 implements Func1 {
    /**
     * The object holds no state, so one shared instance serves every caller.
     */
    private static final ByteDanceSpeedTesterHelper$$Lambda$1 instance = new ByteDanceSpeedTesterHelper$$Lambda$1();

    private ByteDanceSpeedTesterHelper$$Lambda$1() {
    }

    public static Func1 get$Lambda() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.OPEN_SPEED_TEST);
    }
}
