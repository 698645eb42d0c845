/*
 * Func1 with no captured state that casts its argument to String and returns Lambdas.isNotEmpty,
 * not Strings.isNotEmpty.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$2 implements Func1 {
    /**
     * One instance is built when the class loads and returned by every lambdaFactory$ call.
     */
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$2 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$2();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$2() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isNotEmpty((String) obj);
    }
}
