/*
 * Func1 with no captured state that returns Lambdas.isNotNull for its argument.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$$Lambda$19 implements Func1 {
    /**
     * One instance is shared by every lambdaFactory$ call because the object holds no fields.
     */
    private static final StaggeredFeedFragmentV3$$Lambda$19 instance = new StaggeredFeedFragmentV3$$Lambda$19();

    private StaggeredFeedFragmentV3$$Lambda$19() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isNotNull(obj);
    }
}
