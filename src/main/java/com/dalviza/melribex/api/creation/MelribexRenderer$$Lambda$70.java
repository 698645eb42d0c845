/*
 * A single shared Consumer, reached through instance(), that casts its argument to
 * SurfaceTextureSynchronizer and calls release on it; an argument of any other type throws a
 * ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.vortexGraph.SurfaceTextureSynchronizer;


final class MelribexRenderer$$Lambda$70 implements Consumer {
    private static final MelribexRenderer$$Lambda$70 INSTANCE = new MelribexRenderer$$Lambda$70();

    private MelribexRenderer$$Lambda$70() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object synchronizer) {
        ((SurfaceTextureSynchronizer) synchronizer).release();
    }
}
