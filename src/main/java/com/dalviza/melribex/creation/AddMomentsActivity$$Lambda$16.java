/*
 * Stateless Rx combiner that casts both arguments to Integer and returns access$5700 applied to
 * them in the order received; the factory hands out one shared instance.
 */
package com.dalviza.melribex.creation;


import rx.functions.Func2;

final /* synthetic */ class AddMomentsActivity$$Lambda$16 implements Func2 {
    private static final AddMomentsActivity$$Lambda$16 instance = new AddMomentsActivity$$Lambda$16();

    private AddMomentsActivity$$Lambda$16() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return AddMomentsActivity.access$5700((Integer) obj, (Integer) obj2);
    }
}
