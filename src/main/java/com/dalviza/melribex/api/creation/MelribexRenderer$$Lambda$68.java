/*
 * A single shared Consumer, reached through instance(), that casts its argument to
 * VideoDecoderManager and calls releaseDecoder on it; an argument of any other type throws
 * ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.vortexGraph.VideoDecoderManager;


final class MelribexRenderer$$Lambda$68 implements Consumer {
    private static final MelribexRenderer$$Lambda$68 INSTANCE = new MelribexRenderer$$Lambda$68();

    private MelribexRenderer$$Lambda$68() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object decoderManager) {
        ((VideoDecoderManager) decoderManager).releaseDecoder();
    }
}
