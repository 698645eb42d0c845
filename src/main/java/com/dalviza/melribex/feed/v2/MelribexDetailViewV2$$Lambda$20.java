/*
 * Combines two boxed Integers into the larger of the two, so 12 and 30 give 30. getInstance
 * returns one shared stateless instance, and a null or non-Integer argument fails.
 */
package com.dalviza.melribex.feed.v2;

import com.annimon.stream.function.BiFunction;

final class MelribexDetailViewV2$$Lambda$20 implements BiFunction {
    private static final MelribexDetailViewV2$$Lambda$20 instance = new MelribexDetailViewV2$$Lambda$20();

    private MelribexDetailViewV2$$Lambda$20() {
    }

    public static BiFunction getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object obj, Object obj2) {
        return Integer.valueOf(Math.max(((Integer) obj).intValue(), ((Integer) obj2).intValue()));
    }
}
