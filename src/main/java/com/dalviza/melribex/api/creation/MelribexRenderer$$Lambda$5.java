/*
 * An Action0 that calls stopEngine on the captured MelribexRenderer, which calls Engine.stop only
 * while the engine's stopped flag reads false; the renderer must be non-null.
 */
package com.dalviza.melribex.api.creation;


import rx.functions.Action0;

public final class MelribexRenderer$$Lambda$5 implements Action0 {
    private final MelribexRenderer renderer;

    private MelribexRenderer$$Lambda$5(MelribexRenderer melribexRenderer) {
        this.renderer = melribexRenderer;
    }

    public static Action0 of(MelribexRenderer melribexRenderer) {
        return new MelribexRenderer$$Lambda$5(melribexRenderer);
    }

    @Override
    public final void call() {
        this.renderer.stopEngine();
    }
}
