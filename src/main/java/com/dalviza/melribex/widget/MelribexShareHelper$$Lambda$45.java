/*
 * Shared stateless Action1 that ignores the value it receives and calls
 * MelribexShareHelper.resetShareState, so one instance serves any emission.
 */
package com.dalviza.melribex.widget;


import rx.functions.Action1;

final class MelribexShareHelper$$Lambda$45 implements Action1 {
    private static final MelribexShareHelper$$Lambda$45 instance = new MelribexShareHelper$$Lambda$45();

    private MelribexShareHelper$$Lambda$45() {
    }

    public static Action1 $default$instance() {
        return instance;
    }

    @Override
    public final void call(Object arg0) {
        MelribexShareHelper.resetShareState();
    }
}
