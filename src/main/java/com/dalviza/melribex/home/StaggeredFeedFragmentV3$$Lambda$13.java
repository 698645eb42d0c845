/*
 * Func1 bound to one fragment that casts its argument to String and returns what access$5300 gives
 * for that fragment and string.
 */
package com.dalviza.melribex.home;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$$Lambda$13 implements Func1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$13(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    public static Func1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$13(staggeredFeedFragmentV3);
    }

    @Override
    public final Object call(Object obj) {
        // A non-String argument fails at the cast, and a null string reaches access$5300 as null.
        return StaggeredFeedFragmentV3.access$5300(this.fragment, (String) obj);
    }
}
