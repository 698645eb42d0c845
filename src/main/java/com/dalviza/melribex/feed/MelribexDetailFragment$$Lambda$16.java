package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;

/**
 * Reads coverImage from a MelribexDetailView; stateless and shared, and a null view throws
 * NullPointerException.
 */
final class MelribexDetailFragment$$Lambda$16 implements Function {
    private static final MelribexDetailFragment$$Lambda$16 INSTANCE = new MelribexDetailFragment$$Lambda$16();

    private MelribexDetailFragment$$Lambda$16() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return ((MelribexDetailView) obj).coverImage;
    }
}
