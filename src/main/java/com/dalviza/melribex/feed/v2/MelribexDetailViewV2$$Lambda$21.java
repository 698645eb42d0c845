/*
 * Adds 8 dp, converted to pixels by Graphics.dpToPx, to a boxed Integer and returns the sum. For
 * example, if dpToPx(8) gives 24, an input of 100 yields 124.
 */
package com.dalviza.melribex.feed.v2;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.util.Graphics;

final class MelribexDetailViewV2$$Lambda$21 implements Function {
    private static final MelribexDetailViewV2$$Lambda$21 instance = new MelribexDetailViewV2$$Lambda$21();

    private MelribexDetailViewV2$$Lambda$21() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return Integer.valueOf(((Integer) obj).intValue() + Graphics.dpToPx(8));
    }
}
