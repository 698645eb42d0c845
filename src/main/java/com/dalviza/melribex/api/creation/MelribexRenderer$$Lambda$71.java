/*
 * A single shared Consumer, reached through instance(), that casts its argument to FlipTexturePool
 * and calls deleteTextures on it; an argument of another type throws ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.FlipTexturePool;


final class MelribexRenderer$$Lambda$71 implements Consumer {
    private static final MelribexRenderer$$Lambda$71 INSTANCE = new MelribexRenderer$$Lambda$71();

    private MelribexRenderer$$Lambda$71() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object texturePool) {
        ((FlipTexturePool) texturePool).deleteTextures();
    }
}
