/*
 * An Action0 that, when called, calls releaseDecoder on the VideoDecoderManager held by the
 * captured Mutable; Mutable.ifPresent skips the call when the held value is null.
 */
package com.dalviza.melribex.api.creation;


import rx.functions.Action0;

public final class MelribexRenderer$$Lambda$57 implements Action0 {
    private final MelribexRenderer.Mutable mutable;

    private MelribexRenderer$$Lambda$57(MelribexRenderer.Mutable mutable) {
        this.mutable = mutable;
    }

    public static Action0 of(MelribexRenderer.Mutable mutable) {
        return new MelribexRenderer$$Lambda$57(mutable);
    }

    @Override
    public final void call() {
        this.mutable.ifPresent(MelribexRenderer$$Lambda$67.instance());
    }
}
