/*
 * Returns Strings.isNotBlank for each item cast to String, with the boolean boxed as the Object
 * result. Nothing is captured, so lambdaFactory$ always hands out one shared instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.util.Strings;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$47 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$47 instance = new MelribexDetailFragment$$Lambda$47();

    private MelribexDetailFragment$$Lambda$47() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Strings.isNotBlank((String) obj);
    }
}
