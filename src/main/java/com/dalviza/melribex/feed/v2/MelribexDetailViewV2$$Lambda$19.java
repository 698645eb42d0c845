/*
 * Maps a View to its current height, boxed as an Integer. getInstance always returns one shared
 * stateless instance, and an argument that is not a View fails the cast.
 */
package com.dalviza.melribex.feed.v2;

import android.view.View;

import com.annimon.stream.function.Function;

final class MelribexDetailViewV2$$Lambda$19 implements Function {
    private static final MelribexDetailViewV2$$Lambda$19 instance = new MelribexDetailViewV2$$Lambda$19();

    private MelribexDetailViewV2$$Lambda$19() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return Integer.valueOf(((View) obj).getHeight());
    }
}
