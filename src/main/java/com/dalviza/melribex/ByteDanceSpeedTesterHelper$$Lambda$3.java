/*
 * Action that accepts any value and does nothing; get$Lambda hands out one shared instance.
 */
package com.dalviza.melribex;

import rx.functions.Action1;

final class ByteDanceSpeedTesterHelper$$Lambda$3 implements Action1 {
    private static final ByteDanceSpeedTesterHelper$$Lambda$3 instance = new ByteDanceSpeedTesterHelper$$Lambda$3();

    private ByteDanceSpeedTesterHelper$$Lambda$3() {
    }

    public static Action1 get$Lambda() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
    }
}
