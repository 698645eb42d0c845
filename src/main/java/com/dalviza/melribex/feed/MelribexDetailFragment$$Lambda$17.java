/*
 * Reads the public posterView field from a PosterAssetView, as a Function shared through one
 * stateless instance; a null input throws NullPointerException.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.view.PosterAssetView;

final class MelribexDetailFragment$$Lambda$17 implements Function {
    private static final MelribexDetailFragment$$Lambda$17 INSTANCE = new MelribexDetailFragment$$Lambda$17();

    private MelribexDetailFragment$$Lambda$17() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return ((PosterAssetView) obj).posterView;
    }
}
