/*
 * Tests activity lifecycle events: call() casts each event to ActivityEvent and returns, as an
 * Object, whatever MelribexShareHelper.isPauseEvent gives.
 */
package com.dalviza.melribex.widget;

import com.trello.rxlifecycle.ActivityEvent;

import rx.functions.Func1;

public final class MelribexShareHelper$$Lambda$16 implements Func1 {
    /**
     * Nothing is captured, so create() always returns this one shared instance.
     */
    private static final MelribexShareHelper$$Lambda$16 instance = new MelribexShareHelper$$Lambda$16();

    private MelribexShareHelper$$Lambda$16() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object event) {
        return MelribexShareHelper.isPauseEvent((ActivityEvent) event);
    }
}
