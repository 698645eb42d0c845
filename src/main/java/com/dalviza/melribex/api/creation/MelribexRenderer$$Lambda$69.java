/*
 * A single shared Consumer, reached through instance(), that casts its argument to
 * SurfaceTextureSynchronizer and calls release on it; an argument of any other type throws a
 * ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.vortexGraph.SurfaceTextureSynchronizer;


final class MelribexRenderer$$Lambda$69 implements Consumer {
    private static final MelribexRenderer$$Lambda$69 INSTANCE = new MelribexRenderer$$Lambda$69();

    private MelribexRenderer$$Lambda$69() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object synchronizer) {
        ((SurfaceTextureSynchronizer) synchronizer).release();
    }
}
