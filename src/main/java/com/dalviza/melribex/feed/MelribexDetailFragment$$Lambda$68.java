/*
 * One stateless shared instance whose call ignores its input and returns access$9300();
 * lambdaFactory$ always hands back that same object, and the input is never read.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$68 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$68 instance = new MelribexDetailFragment$$Lambda$68();

    private MelribexDetailFragment$$Lambda$68() {
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.access$9300();
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
