/*
 * A single shared Consumer, reached through instance(), that casts its argument to
 * FlipVideoEncoder and calls release on it; an argument of another type throws ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.FlipVideoEncoder;


final class MelribexRenderer$$Lambda$64 implements Consumer {
    private static final MelribexRenderer$$Lambda$64 INSTANCE = new MelribexRenderer$$Lambda$64();

    private MelribexRenderer$$Lambda$64() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object encoder) {
        ((FlipVideoEncoder) encoder).release();
    }
}
