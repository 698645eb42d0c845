package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Same check as the Melribex one, but the input is cast to User, so it belongs only in streams of
 * users.
 */
final class MelribexDetailViewAdapter$$Lambda$19 implements Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$19 instance = new MelribexDetailViewAdapter$$Lambda$19();

    private MelribexDetailViewAdapter$$Lambda$19() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isNotNull((User) obj);
    }
}
