/*
 * A single shared Consumer, reached through instance(), that casts its argument to
 * AudioDecoderManager and calls release on it; an argument of any other type throws
 * ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.vortexGraph.AudioDecoderManager;


final class MelribexRenderer$$Lambda$66 implements Consumer {
    private static final MelribexRenderer$$Lambda$66 INSTANCE = new MelribexRenderer$$Lambda$66();

    private MelribexRenderer$$Lambda$66() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object decoderManager) {
        ((AudioDecoderManager) decoderManager).release();
    }
}
