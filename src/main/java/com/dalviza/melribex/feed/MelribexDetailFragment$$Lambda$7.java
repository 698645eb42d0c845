/*
 * One shared, stateless Func1 that maps each Integer through the static access$4800 and returns
 * that result; input of any other type fails the cast with ClassCastException.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$7 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$7 instance = new MelribexDetailFragment$$Lambda$7();

    private MelribexDetailFragment$$Lambda$7() {
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.access$4800((Integer) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
