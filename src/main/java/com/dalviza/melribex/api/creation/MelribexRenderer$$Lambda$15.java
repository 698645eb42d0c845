/*
 * An Action0 that, when called, releases the FlipMuxer held by the captured Mutable through
 * releaseMuxer; Mutable.ifPresent skips the call when the held value is null.
 */
package com.dalviza.melribex.api.creation;


import rx.functions.Action0;

public final class MelribexRenderer$$Lambda$15 implements Action0 {
    private final MelribexRenderer.Mutable mutable;

    private MelribexRenderer$$Lambda$15(MelribexRenderer.Mutable mutable) {
        this.mutable = mutable;
    }

    public static Action0 of(MelribexRenderer.Mutable mutable) {
        return new MelribexRenderer$$Lambda$15(mutable);
    }

    @Override
    public final void call() {
        this.mutable.ifPresent(MelribexRenderer$$Lambda$72.instance());
    }
}
