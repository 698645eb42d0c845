/*
 * Provides one shared, stateless Function mapping each Tag element to its getText() result.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Tag;


final /* synthetic */ class MelribexDetailView$$Lambda$47 implements Function {
    private static final MelribexDetailView$$Lambda$47 instance = new MelribexDetailView$$Lambda$47();

    private MelribexDetailView$$Lambda$47() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        // Any element that is not a Tag fails the cast with ClassCastException.
        return ((Tag) obj).getText();
    }
}
