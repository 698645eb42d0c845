/*
 * An Action0 that passes the captured AtomicReference to MelribexRenderer.releaseSurface, which
 * reads its value at call time as a Surface and releases it, doing nothing when it holds null.
 */
package com.dalviza.melribex.api.creation;

import java.util.concurrent.atomic.AtomicReference;

import rx.functions.Action0;

public final class MelribexRenderer$$Lambda$38 implements Action0 {
    private final AtomicReference reference;

    private MelribexRenderer$$Lambda$38(AtomicReference atomicReference) {
        this.reference = atomicReference;
    }

    public static Action0 of(AtomicReference atomicReference) {
        return new MelribexRenderer$$Lambda$38(atomicReference);
    }

    @Override
    public final void call() {
        MelribexRenderer.releaseSurface(this.reference);
    }
}
