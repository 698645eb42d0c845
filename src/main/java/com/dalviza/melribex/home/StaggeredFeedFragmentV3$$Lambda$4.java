/*
 * Func1 with no captured state that casts its argument to Promotion and returns
 * Lambdas.isValidPromotion for it.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.melribex.Promotion;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$$Lambda$4 implements Func1 {
    /**
     * One instance is made when the class loads and shared by every lambdaFactory$ call.
     */
    private static final StaggeredFeedFragmentV3$$Lambda$4 instance = new StaggeredFeedFragmentV3$$Lambda$4();

    private StaggeredFeedFragmentV3$$Lambda$4() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isValidPromotion((Promotion) obj);
    }
}
