/*
 * Predicate with no captured state that returns whether its argument is a String, through
 * StaggeredFeedFragmentV3$1.access$4000; a null argument gives false.
 */
package com.dalviza.melribex.home;

import com.annimon.stream.function.Predicate;


final class StaggeredFeedFragmentV3$1$$Lambda$1 implements Predicate {
    /**
     * One shared instance is made when the class loads and returned by every lambdaFactory$ call.
     */
    private static final StaggeredFeedFragmentV3$1$$Lambda$1 instance = new StaggeredFeedFragmentV3$1$$Lambda$1();

    private StaggeredFeedFragmentV3$1$$Lambda$1() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        return StaggeredFeedFragmentV3$1.access$4000(obj);
    }
}
