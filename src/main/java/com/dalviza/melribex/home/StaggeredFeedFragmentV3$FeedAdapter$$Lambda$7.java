/*
 * Func1 with no captured state that maps each Promotion to the value returned by its getDeepLink.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.melribex.Promotion;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$7 implements Func1 {
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$7 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$7();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$7() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A null Promotion passes the cast and then throws NullPointerException at getDeepLink.
        return ((Promotion) obj).getDeepLink();
    }
}
