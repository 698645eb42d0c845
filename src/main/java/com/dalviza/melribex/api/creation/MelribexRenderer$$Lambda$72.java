/*
 * A single shared Consumer, reached through instance(), that casts its argument to FlipMuxer and
 * calls releaseMuxer on it; an argument of another type throws ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.FlipMuxer;


final class MelribexRenderer$$Lambda$72 implements Consumer {
    private static final MelribexRenderer$$Lambda$72 INSTANCE = new MelribexRenderer$$Lambda$72();

    private MelribexRenderer$$Lambda$72() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object muxer) {
        ((FlipMuxer) muxer).releaseMuxer();
    }
}
