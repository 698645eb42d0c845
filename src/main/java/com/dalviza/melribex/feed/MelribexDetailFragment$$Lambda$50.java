/*
 * Maps each String item to the result of fetchCommentsFor on the captured fragment, passing the
 * string as its argument. A non-String item throws ClassCastException, while null reaches
 * fetchCommentsFor unchanged.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$50 implements Func1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$50(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Func1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$50(melribexDetailFragment);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.fetchCommentsFor(this.arg$1, (String) obj);
    }
}
