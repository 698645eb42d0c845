/*
 * Completion callback that ignores the emitted value and calls the static
 * MelribexShareHelper.onShareComplete with the captured helper, so every emission, including null,
 * has the same effect.
 */
package com.dalviza.melribex.widget;

import rx.functions.Action1;

final class MelribexShareHelper$$Lambda$34 implements Action1 {
    private final MelribexShareHelper helper;

    private MelribexShareHelper$$Lambda$34(MelribexShareHelper melribexShareHelper) {
        this.helper = melribexShareHelper;
    }

    public static Action1 create(MelribexShareHelper melribexShareHelper) {
        return new MelribexShareHelper$$Lambda$34(melribexShareHelper);
    }

    @Override
    public void call(Object obj) {
        MelribexShareHelper.onShareComplete(this.helper);
    }
}
