/*
 * Predicate that casts each element to Integer and passes it, with a boolean fixed when the
 * factory runs, to access$5500, whose result decides the test.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;


final /* synthetic */ class AddMomentsActivity$$Lambda$14 implements Predicate {
    /**
     * The same flag applies to every element this predicate tests; another flag needs a new
     * instance.
     */
    private final boolean arg$1;

    private AddMomentsActivity$$Lambda$14(boolean flag) {
        this.arg$1 = flag;
    }

    public static Predicate lambdaFactory$(boolean flag) {
        return new AddMomentsActivity$$Lambda$14(flag);
    }

    @Override
    public boolean test(Object obj) {
        return AddMomentsActivity.access$5500(this.arg$1, (Integer) obj);
    }
}
