/*
 * Stateless Func1 with one shared instance that returns whatever Lambdas.isNotEmpty gives for a
 * List, viewed as a Collection.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$53 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$53 instance = new AddMomentsActivityV2$$Lambda$53();

    private AddMomentsActivityV2$$Lambda$53() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // Casting to List and then to Collection picks the isNotEmpty variant that takes a
        // Collection. A non-list input throws ClassCastException.
        return Lambdas.isNotEmpty((Collection) (List) obj);
    }
}
