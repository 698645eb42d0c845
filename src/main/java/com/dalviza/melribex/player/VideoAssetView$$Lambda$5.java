/*
 * Stateless singleton Consumer, handed out by get$Lambda, whose accept ignores its argument and
 * does nothing, usable wherever a Consumer without effect is needed.
 */
package com.dalviza.melribex.player;

import com.annimon.stream.function.Consumer;

public final class VideoAssetView$$Lambda$5 implements Consumer {
    private static final VideoAssetView$$Lambda$5 instance = new VideoAssetView$$Lambda$5();

    private VideoAssetView$$Lambda$5() {
    }

    public static Consumer get$Lambda() {
        return instance;
    }

    @Override
    public final void accept(Object obj) {
    }
}
