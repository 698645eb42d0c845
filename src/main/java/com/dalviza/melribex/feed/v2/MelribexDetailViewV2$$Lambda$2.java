/*
 * Supplies one shared, stateless video tap listener whose onTap has an empty body. Registering it
 * means a single tap on the video triggers no action through this listener.
 */
package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.feed.GesturePlayerControlHelper;

final class MelribexDetailViewV2$$Lambda$2 implements GesturePlayerControlHelper.OnVideoTapListener {
    private static final MelribexDetailViewV2$$Lambda$2 instance = new MelribexDetailViewV2$$Lambda$2();

    private MelribexDetailViewV2$$Lambda$2() {
    }

    public static GesturePlayerControlHelper.OnVideoTapListener getInstance() {
        return instance;
    }

    @Override
    public final void onTap() {
        // A single tap on the detail video does nothing.
    }
}
