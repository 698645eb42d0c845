/*
 * Adapts a MelribexRenderer.Listener to the ProgressNode.Listener interface, forwarding each
 * onProgress(value, max) call unchanged to the wrapped listener; instances are built only through
 * the static of factory.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.render.vortexGraph.ProgressNode;


public final class MelribexRenderer$$Lambda$1 implements ProgressNode.Listener {
    private final MelribexRenderer.Listener listener;

    private MelribexRenderer$$Lambda$1(MelribexRenderer.Listener listener) {
        this.listener = listener;
    }

    public static ProgressNode.Listener of(MelribexRenderer.Listener listener) {
        return new MelribexRenderer$$Lambda$1(listener);
    }

    @Override
    public final void onProgress(long value, long max) {
        this.listener.onProgress(value, max);
    }
}
