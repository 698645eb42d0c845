/*
 * A single shared Consumer, reached through instance(), that casts its argument to
 * FlipAudioEncoder and calls release on it; an argument of another type throws ClassCastException.
 */
package com.dalviza.melribex.api.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.render.FlipAudioEncoder;


final class MelribexRenderer$$Lambda$63 implements Consumer {
    private static final MelribexRenderer$$Lambda$63 INSTANCE = new MelribexRenderer$$Lambda$63();

    private MelribexRenderer$$Lambda$63() {
    }

    public static Consumer instance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object encoder) {
        ((FlipAudioEncoder) encoder).release();
    }
}
