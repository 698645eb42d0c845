/*
 * Consumer with no captured state that passes its argument to
 * StaggeredFeedFragmentV3$1.access$4100, which casts it to String and cancels that key's preload
 * in VideoCache.
 */
package com.dalviza.melribex.home;

import com.annimon.stream.function.Consumer;


final class StaggeredFeedFragmentV3$1$$Lambda$2 implements Consumer {
    private static final StaggeredFeedFragmentV3$1$$Lambda$2 instance = new StaggeredFeedFragmentV3$1$$Lambda$2();

    private StaggeredFeedFragmentV3$1$$Lambda$2() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public final void accept(Object obj) {
        StaggeredFeedFragmentV3$1.access$4100(obj);
    }
}
