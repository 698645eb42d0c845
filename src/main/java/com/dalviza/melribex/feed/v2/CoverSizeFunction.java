/*
 * Maps a Drawable to a Pair of its intrinsic width and height, through one shared instance that
 * holds no state.
 */
package com.dalviza.melribex.feed.v2;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.annimon.stream.function.Function;

public final class CoverSizeFunction implements Function {
    private static final CoverSizeFunction INSTANCE = new CoverSizeFunction();

    private CoverSizeFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(final Object o) {
        // The raw Function takes Object, so any input that is not a Drawable fails here with a
        // ClassCastException. A drawable with no intrinsic size reports -1 for both values.
        final Drawable drawable = (Drawable)o;
        return new Pair<Integer, Integer>(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
