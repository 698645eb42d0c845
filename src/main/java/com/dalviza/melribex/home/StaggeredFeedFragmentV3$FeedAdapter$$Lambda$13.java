/*
 * Predicate with no captured state that casts its argument to OrphanState and returns
 * Lambdas.isOrphaned for it.
 */
package com.dalviza.melribex.home;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.rx.Lambdas;


final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$13 implements Predicate {
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$13 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$13();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$13() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        // A value that is not an OrphanState fails at the cast before isOrphaned is reached.
        return Lambdas.isOrphaned((OrphanState) obj);
    }
}
