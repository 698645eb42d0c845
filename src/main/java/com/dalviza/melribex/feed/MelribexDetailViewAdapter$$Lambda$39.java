/*
 * Stateless Func1 returning Lambdas.isNotNull for each emitted User, and lambdaFactory$ always
 * hands back the one shared instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$39 implements rx.functions.Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$39 instance = new MelribexDetailViewAdapter$$Lambda$39();

    private MelribexDetailViewAdapter$$Lambda$39() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A null element passes the cast to User, so nulls reach isNotNull, while a non-User
        // element throws ClassCastException.
        return Lambdas.isNotNull((User) obj);
    }
}
