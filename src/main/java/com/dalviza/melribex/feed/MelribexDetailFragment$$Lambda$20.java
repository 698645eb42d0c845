/*
 * Maps a Drawable to the result of the fragment's static getIntrinsicSize. It is a stateless
 * shared Function, and the cast is the only check it makes on its input.
 */
package com.dalviza.melribex.feed;

import android.graphics.drawable.Drawable;

import com.annimon.stream.function.Function;

final class MelribexDetailFragment$$Lambda$20 implements Function {
    private static final MelribexDetailFragment$$Lambda$20 INSTANCE = new MelribexDetailFragment$$Lambda$20();

    private MelribexDetailFragment$$Lambda$20() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return MelribexDetailFragment.getIntrinsicSize((Drawable) obj);
    }
}
