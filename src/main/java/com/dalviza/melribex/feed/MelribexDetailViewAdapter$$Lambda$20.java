/*
 * Shared filter over users, returning Users.isNotCurrentUser for each emitted value as the
 * predicate result.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;


import rx.functions.Func1;

final class MelribexDetailViewAdapter$$Lambda$20 implements Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$20 instance = new MelribexDetailViewAdapter$$Lambda$20();

    private MelribexDetailViewAdapter$$Lambda$20() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A value that is not a User throws ClassCastException here.
        return Users.isNotCurrentUser((User) obj);
    }
}
