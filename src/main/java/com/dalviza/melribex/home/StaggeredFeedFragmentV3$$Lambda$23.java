/*
 * Func1 with no captured fragment that casts its argument to Integer and returns what the static
 * access$5900 gives for it.
 */
package com.dalviza.melribex.home;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$$Lambda$23 implements Func1 {
    private static final StaggeredFeedFragmentV3$$Lambda$23 instance = new StaggeredFeedFragmentV3$$Lambda$23();

    private StaggeredFeedFragmentV3$$Lambda$23() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A non-Integer argument fails at the cast, and a null Integer is passed on as null.
        return StaggeredFeedFragmentV3.access$5900((Integer) obj);
    }
}
