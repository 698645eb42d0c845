/*
 * Func0 with no captured state that returns the result of the static access$4900 each time it is
 * called.
 */
package com.dalviza.melribex.home;


import rx.functions.Func0;

final class StaggeredFeedFragmentV3$$Lambda$6 implements Func0 {
    /**
     * The single instance is built when the class loads and returned by every lambdaFactory$ call.
     */
    private static final StaggeredFeedFragmentV3$$Lambda$6 instance = new StaggeredFeedFragmentV3$$Lambda$6();

    private StaggeredFeedFragmentV3$$Lambda$6() {
    }

    public static Func0 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call() {
        return StaggeredFeedFragmentV3.access$4900();
    }
}
