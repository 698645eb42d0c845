/*
 * Stateless singleton Function, obtained through get$Lambda, that casts its argument to
 * VideoPlayer and returns that player's URI; any other argument type fails with
 * ClassCastException.
 */
package com.dalviza.melribex.player;

import com.annimon.stream.function.Function;

public final class VideoAssetView$$Lambda$3 implements Function {
    private static final VideoAssetView$$Lambda$3 instance = new VideoAssetView$$Lambda$3();

    private VideoAssetView$$Lambda$3() {
    }

    public static Function get$Lambda() {
        return instance;
    }

    @Override
    public final Object apply(Object player) {
        return ((VideoPlayer) player).getUri();
    }
}
